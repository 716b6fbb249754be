/*
 * Holds a rule item parameter id plus the same four per-severity conditions, with Lombok-generated
 * accessors, equality and hashing over all five fields.
 */
package com.drarano.dview8.common.model.alarm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MonitorAlarmItemParameter {
    private String ruleItemParamId;
    private MonitorAlarmCondition normalCond;
    private MonitorAlarmCondition infoCond;
    private MonitorAlarmCondition warningCond;
    private MonitorAlarmCondition criticalCond;
}
