/*
 * Serializable alarm setting for one interface keyed by ifIndex, with a monitoring switch, its
 * threshold settings, suppression schedule ids and a batch setting id.
 */
package com.drarano.dview8.common.model.alarm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PortAlarmSetting implements Serializable {
    /**
     * Instances serialized under this id stay readable while it is left unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 接口索引
     */
    private Integer ifIndex;

    /**
     * 是否监测
     */
    private Boolean isOpen;

    /**
     * 各阈值信息
     */
    private List<InterfaceAlarmSetting> interfaceAlarmSettings;

    /**
     * 抑制计划id
     */
    private List<String> curbScheduleIds;

    /**
     * 批量设置id
     */
    private String batchSettingId;
}
