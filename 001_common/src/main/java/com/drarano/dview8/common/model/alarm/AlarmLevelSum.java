/*
 * Carries alarm counts per level; the no-arg constructor starts each at 0, while the all-args
 * constructor sets them as passed.
 */
package com.drarano.dview8.common.model.alarm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class AlarmLevelSum {

    private Long infoSum = 0l;
    private Long warnungSum = 0l;
    private Long criticalSum = 0l;
}
