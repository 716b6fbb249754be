/*
 * Carries alarm settings for a single port of a device, identified by device id plus ifIndex. It
 * holds a switch, the per-interface alarm settings and the selected schedule ids. Accessors and
 * equality come from Lombok, and equality includes the inherited DViewDto fields.
 */
package com.drarano.dview8.common.dto.alarm;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.alarm.InterfaceAlarmSetting;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@EqualsAndHashCode(callSuper = true)
@Data
public class PortAlarmSettingDTO extends DViewDto {

  private static final long serialVersionUID = 1L;

  /** 设备ID */
  private String deviceId;

  /** 设备端口 */
  private Integer ifIndex;

  /** 是否开关 */
  private Boolean isOpen;

  /** 指标 */
  private List<InterfaceAlarmSetting> interfaceAlarmSettings;

  /** 排程id */
  private List<String> curbScheduleIds;

  /**
   * Assigns each argument directly to its field, in declaration order, without checks, so nulls
   * pass through unchanged.
   */
  public PortAlarmSettingDTO(String deviceId, Integer ifIndex, Boolean isOpen, List<InterfaceAlarmSetting> interfaceAlarmSettings, List<String> curbScheduleIds) {
    this.deviceId = deviceId;
    this.ifIndex = ifIndex;
    this.isOpen = isOpen;
    this.interfaceAlarmSettings = interfaceAlarmSettings;
    this.curbScheduleIds = curbScheduleIds;
  }

  /**
   * Leaves every field null, so callers fill the object through the generated setters.
   */
  public PortAlarmSettingDTO() {
  }
}
