/*
 * Carries a batch binding request: the devices, the batch setting, and PortDevicesRef entries
 * linking ports to devices. Lombok's generated equals and hashCode ignore DViewDto's fields.
 */
package com.drarano.dview8.webapi.dto.input.alarm;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.alarm.PortDevicesRef;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 设备绑定批量设置的入参类
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class BindDevicesInDto extends DViewDto {

    /**
     * A fixed version lets Java serialization read instances written before compatible changes.
     */
    private static final long serialVersionUID = 1L;

    /***
     * 设备ID
     */
    private List<String> deviceIds;

    /***
     * 批量设置ID
     */
    private String batchSettingId;
    /***
     * 端口与设备对应关联关系
     */
    private List<PortDevicesRef> portDevicesRefs;
}
