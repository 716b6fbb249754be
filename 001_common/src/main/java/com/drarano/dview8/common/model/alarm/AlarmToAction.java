/*
 * Has no fields; Lombok adds only a no-args constructor, equals, hashCode and toString.
 */
package com.drarano.dview8.common.model.alarm;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class AlarmToAction {

}
