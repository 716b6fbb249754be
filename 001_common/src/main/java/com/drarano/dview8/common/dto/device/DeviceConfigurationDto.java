/*
 * Carries one configurable function of a device (its name, value and target interface port), plus
 * whether the item may be edited and whether the device is managed.
 */
package com.drarano.dview8.common.dto.device;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.springframework.data.annotation.Transient;

@Data
@AllArgsConstructor
public class DeviceConfigurationDto  {

    @Transient
    private static final long serialVersionUID = 1L;
    
    private String deviceId;//设备ID
    private String configurationName;//配置功能名称
    private String configurationVaule;//配置功能属性值
    private String configurationPort;//接口ifIndex-{IfEntry}.1
    private boolean canConfig;//配置功能项属性是否可设置[true-可设置,false-为灰色不可设置]
    /**
     * Boxed Boolean, so unlike canConfig, which defaults to false, this can stay null when the
     * state is unknown.
     */
    private Boolean managed; //是否属于被管理设备状态

    public DeviceConfigurationDto() {
    }
}
