/*
 * Holds an event threshold: the event type, the logical relationship and the bound variables that
 * define the trigger, plus single and multiple device and server linkage commands. Lombok
 * generates the accessors, equals/hashCode and both constructors. thresholdEquals compares only
 * the first three fields, so thresholds that differ only in commands count as equal.
 */
package com.drarano.dview8.common.model.alarm;

import com.drarano.dview8.common.model.template.BindingVariable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Objects;

/**
 * 描述: 事件阈值模型
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class EventThresholdV2 {
    /** 事件类型 */
    private String eventType;
    /** 逻辑关系 */
    private String logicalRelationship;
    /** 绑定变量 */
    private List<BindingVariable> bindingVariables;
    /** 设备触发联动 单个 */
    private AlarmDeviceCmd deviceCmd;
    /** 指定其他设备触发联动 多个 */
    private List<BasicAlarmDeviceCmd> deviceCmds;
    /** 服务端动作 单个 */
    private AlarmServerCmd serverCmd;
    /** 服务端动作 多个 */
    private List<BasicAlarmServerCmd> serverCmds;

    /**
     * 功能描述:判断与当前阈值的值是否一致
     *
     */
    public boolean thresholdEquals(EventThresholdV2 other) {
        if (this == other) {
            return true;
        }
        // A null argument never matches, because this is never null.
        if (other == null) {
            return false;
        }
        // Objects.equals treats two nulls as equal, and the list comparison follows List.equals,
        // which compares elements pairwise in order.
        return Objects.equals(getEventType(), other.getEventType())
                && Objects.equals(getLogicalRelationship(), other.getLogicalRelationship())
                && Objects.equals(getBindingVariables(), other.getBindingVariables());
    }
}
