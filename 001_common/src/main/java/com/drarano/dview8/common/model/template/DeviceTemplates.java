/*
 * Serializable holder that pairs two lists of device templates, DeviceTemplate objects and
 * DeviceTemplateDTO objects; Lombok generates accessors, equality, hashing and both constructors.
 */
package com.drarano.dview8.common.model.template;

import com.drarano.dview8.common.dto.template.DeviceTemplateDTO;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceTemplates implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 设备模板内存对象 */
    private List<DeviceTemplate> deviceTemplateDomains;

    /** 设备模板 */
    private List<DeviceTemplateDTO> deviceTemplates;
}
