/*
 * Holds one port's alarm thresholds (upgrade switch, repeat count, set, double and single values)
 * plus the device and server commands to run; Lombok generates accessors, constructors and an
 * equals over every field, while thresholdEquals compares only the threshold part.
 */
package com.drarano.dview8.common.model.alarm;

import com.drarano.dview8.common.model.template.DoubleValue;
import com.drarano.dview8.common.model.template.SetValue;
import com.drarano.dview8.common.model.template.SingleValue;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Objects;

@NoArgsConstructor
@AllArgsConstructor
@Data
public class PortAlarmCondition {

    /**
     * 为true时，表示是升级阈值
     */
    private Boolean isOpenUpgrade;

    /**
     * 升级重复次数（例：isOpenUpgrade为true时，值为3：表示经过3次循环后该端口此刻的事件等级还是告警才触发）
     */
    private Integer repeatTimes;

    /**
     * 离散量告警阈值设定
     */
    private SetValue setValue;

    private DoubleValue doubleValue;

    private SingleValue singleValue;

    private AlarmDeviceCmd deviceCmd;

    private AlarmServerCmd serverCmd;

    /**
     * 只比较阈值相关字段（不含deviceCmd和serverCmd）来判断两个PortAlarmCondition是否相等
     */
    public boolean thresholdEquals(PortAlarmCondition portAlarmCondition) {
        // The same instance returns true before any field is read.
        if (this == portAlarmCondition) {
            return true;
        }

        if (portAlarmCondition == null) {
            return false;
        }

        // Objects.equals counts two nulls as equal, so conditions that both leave a field unset
        // still match; unlike the generated equals, deviceCmd and serverCmd are ignored.
        return (Objects.equals(this.isOpenUpgrade, portAlarmCondition.isOpenUpgrade)
                && Objects.equals(this.repeatTimes, portAlarmCondition.repeatTimes)
                && Objects.equals(this.setValue, portAlarmCondition.setValue)
                && Objects.equals(this.doubleValue, portAlarmCondition.doubleValue))
                && Objects.equals(this.singleValue, portAlarmCondition.singleValue);
    }
}
