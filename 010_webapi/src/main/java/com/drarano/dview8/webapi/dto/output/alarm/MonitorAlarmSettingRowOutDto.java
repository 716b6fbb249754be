/*
 * Carries one monitoring alarm-setting table row for a device and category: whether alarms are
 * open, the linked batch setting name and a description. Lombok generates accessors and
 * constructors, and its equals/hashCode also use DViewDto's.
 */
package com.drarano.dview8.webapi.dto.output.alarm;

import com.drarano.dview8.common.core.base.DViewDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 监测-表格行对象 Dto对象
 */
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class MonitorAlarmSettingRowOutDto extends DViewDto {

    /**
     * The all-args constructor takes the six instance fields below in declaration order, so
     * reordering them changes its signature.
     */
    private static final long serialVersionUID = 1L;

    // 设备ID
    private String deviceId;
    // 分类ID
    private String categoryId;
    // 分类名称
    private String categoryName;
    // 是否开启
    private Boolean isOpen;
    // 批量配置名称
    private String batchSettingName;
    // 设置描述
    private String description;
}
