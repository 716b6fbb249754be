/*
 * Describes one port-rule setup: the rule type, which device ports to watch, which severity levels
 * are active, relief and escalation options, a schedule id and the actions for each level. Unlike
 * the other alarm DTOs it does not extend DViewDto.
 */
package com.drarano.dview8.common.dto.alarm;

import com.drarano.dview8.common.model.alarm.AlarmToAction;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PortRuleSettingDto {

  /** 规则集模板、运行全部设备、运行选中设备、自由规则 */
  private String type;

  /** 选择需要监控的设备 */
  private List<DeviceToPortsDto> deviceIdToPorts;

  /** 规则设置 */
  private Boolean isOpenCritical = Boolean.TRUE;

  /**
   * Like isOpenCritical, this defaults to true only through the no-argument constructor, because
   * the all-argument constructor overwrites every field.
   */
  private Boolean isOpenWarning = Boolean.TRUE;

  private Boolean isOpenInfo = Boolean.TRUE;

  /** 缓解的事件状态 */
  private String reliefEventStatus;

  /** 持续时间 TIMES是次数，MINUTES是分钟 */
  private Integer reliefRepeatTimes;

  /**
   * Escalation from info is off by default, and infoUpTimes starts at 0 alongside it.
   */
  private Boolean isOpenUpInfo = Boolean.FALSE;

  private Integer infoUpTimes = 0;

  /**
   * Warning escalation mirrors the info pair: it is off by default, with a count of 0.
   */
  private Boolean isOpenUpWarning = Boolean.FALSE;

  private Integer warningUpTimes = 0;

  private String curbScheduleId;

  private List<AlarmToAction> levelsToActions;

}
