/*
 * Bundles a category's open flag, its alarm items, curbScheduleIds and a batch setting id. Lombok
 * @Data gives field-wise equality.
 */
package com.drarano.dview8.common.model.alarm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MonitorAlarmSetting {
    private String categoryId;
    private Boolean isOpen;
    private List<MonitorAlarmItem> alarmItems;
    private List<String> curbScheduleIds;
    private String batchSettingId;
}
