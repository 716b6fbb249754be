/*
 * Holds the setting of one monitor category for a device: the interval, whether monitoring is on,
 * and whether the interval may be set at all.
 */
package com.drarano.dview8.common.dto.monitor;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class GeneralMonitorSettingV2DTO extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String deviceId;
    private String categoryId;
    private String categoryName;
    /**
     * Boxed, so null when unset.
     */
    private Integer interval;
    private Boolean isOpen;
    /** 响应时间不支持设置监控间隔 */
    private Boolean isSupportInterval;
}
