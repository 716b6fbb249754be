/*
 * Holds device totals split by management state: managed, discovered but unmanaged, ignored and
 * conflicted. Equality and hash code ignore the inherited DViewDto fields.
 */
package com.drarano.dview8.common.dto.device;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

/**
 * DeviceCountDTO
 * 设备统计信息
 **/
@Data
@EqualsAndHashCode(callSuper = false)
@AllArgsConstructor
@NoArgsConstructor
public class DeviceCountDTO extends DViewDto {
    
    @Transient
    private static final long serialVersionUID = 1L;

    //按设备管理状态管理设备
    private long managedDeviceCount;//解析出来的管理设备
    /**
     * Counts are primitive longs, so any count never set reads as 0 rather than null.
     */
    private long discoveryDeviceCount;//解析出来的未管理设备
    private long ignoreDeviceCount;//解析出来的忽略设备
    private long conflictedDeviceCount;//解析出来的冲突设备
}
