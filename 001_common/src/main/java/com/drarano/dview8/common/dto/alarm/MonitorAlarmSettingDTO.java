/*
 * Carries one device's alarm-monitoring settings: the on/off switch, the selected rule definition
 * and category, the menu entries, the chosen alarm items and schedule ids. Lombok generates the
 * accessors and both constructors.
 */
package com.drarano.dview8.common.dto.alarm;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.alarm.AlarmRuleMenu;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * Equality and hash code also compare the inherited DViewDto fields, so two settings with equal
 * own fields can still differ.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class MonitorAlarmSettingDTO extends DViewDto {
  private static final long serialVersionUID = 1L;

  /** 设备ID */
  private String deviceId;

  /** 指标的ID */
  private String alarmRuleDefineId;

  /** 分类的ID 品牌，系列 */
  private String categoryId;

  /** 是否打开功能 */
  private Boolean isOpen;

  /** 菜单 */
  private List<AlarmRuleMenu> ruleMenus;

  /** 选中的指标 */
  private List<MonitorAlarmItemDTO> alarmItems;

  /** 选中的排程id */
  private List<String> curbScheduleIds;
}
