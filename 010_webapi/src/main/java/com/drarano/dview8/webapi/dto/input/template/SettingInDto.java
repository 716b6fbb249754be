/*
 * Input holding a device id and a template instance id; Lombok generates getters, setters,
 * equals/hashCode, toString, and both empty and all-field constructors.
 */
package com.drarano.dview8.webapi.dto.input.template;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SettingInDto extends DViewDto {

    private static final long serialVersionUID = 1L;

    /**
     * 设备id
     */
    private String deviceId;

    /**
     * 模板实例id
     */
    private String id;

}
