/*
 * Carries one interface instance's panel settings for output: its id, interface index, monitor
 * flag, threshold unit, alarm type and event conditions. ifIndex is a primitive int, so it
 * defaults to 0, while isNeedMonitor is a Boolean and stays null if never set.
 */
package com.drarano.dview8.webapi.dto.output.deviceDetail.deviceInterface;

import com.drarano.dview8.common.model.template.EventCondition;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.annotation.Transient;

/** @描述 面板实例 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class PanelInstanceOutDto {

    /**
     * Because it is static, Lombok leaves it out of every generated member.
     */
    @Transient private static final long serialVersionUID = 1L;

    /** 端口实例Id */
    private String interfaceMonitorInstanceId;

    /** 索引 */
    private int ifIndex;

    /** 监控状态 */
    private Boolean isNeedMonitor;

    /** 监控阈值单位 */
    private String thresholdUnit;

    /** 告警类型 */
    private String type;

    /** 事件条件 */
    private List<EventCondition> eventConditions;
}
