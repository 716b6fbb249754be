/*
 * Empty class: Lombok adds only toString, equality and a no-argument constructor.
 */
package com.drarano.dview8.common.model.migration;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class MongoClientParams {

}
