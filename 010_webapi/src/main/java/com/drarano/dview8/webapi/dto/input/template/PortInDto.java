/*
 * Names one port on a device and the kind of port setting requested; Lombok generates the
 * accessors and both constructors.
 */
package com.drarano.dview8.webapi.dto.input.template;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class PortInDto extends DViewDto {

    /**
     * Because ifIndex is a primitive int, a missing value becomes 0 rather than null.
     */
    private static final long serialVersionUID = 1L;
    /**
     *  设备实例ID
     */
    private String deviceId;
    /**
     *  端口号索引
     */
    private int ifIndex;
    /**
     *  端口参数配置类型
     */
    private String ifSettingType;
}
