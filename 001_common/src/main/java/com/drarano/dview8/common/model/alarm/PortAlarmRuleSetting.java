/*
 * Carries one port alarm rule: the ports of each device it covers, which event levels raise
 * alarms, when an alarm is relieved, optional info-to-warning and warning-to-critical escalation,
 * an optional suppression schedule and the actions per level.
 */
package com.drarano.dview8.common.model.alarm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * The field initializers below hold for the no-args constructor; the all-args constructor
 * overwrites every field with its arguments, including null.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class PortAlarmRuleSetting {

    /**
     * 告警规则类别
     */
    private String type;

    /**
     * 设备与端口的对应关系
     */
    private List<DeviceToPorts> deviceIdToPorts;

    /**
     * 当critical事件出现时，是否告警，默认：true
     */
    private Boolean isOpenCritical = true;

    /**
     * 当warning事件出现时，是否告警，默认：true
     */
    private Boolean isOpenWarning = true;

    /**
     * 当info事件出现时，是否告警，默认：true
     */
    private Boolean isOpenInfo = true;

    /**
     * 告警事件状态满足关闭
     */
    private String reliefEventStatus;

    private Integer reliefRepeatTimes;

    /**
     * 提升info告警等级开关，默认false
     */
    private Boolean isOpenUpInfo = false;

    /**
     * info告警到warning升级次数，默认0
     */
    private Integer infoUpTimes = 0;

    /**
     * 提升warning告警等级开关，默认false
     */
    private Boolean isOpenUpWarning = false;

    /**
     * warning告警到critical升级次数，默认0
     */
    private Integer warningUpTimes = 0;

    /**
     * 抑制计划id，可为空
     */
    private String curbScheduleId;

    /**
     * 流程
     */
    private List<AlarmToAction> levelsToActions;
}
