/*
 * Class with no fields; Lombok adds a no-args constructor, equals, hashCode and toString.
 */
package com.drarano.dview8.common.model.report;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ConfigProfileReport {
}
