package com.drarano.dview8.webapi.dto.output.monitor;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/** 设备自定义项属性对象
 */
@Data
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class DeviceCustomAttributeOutDto {

    /**
     * 是否为多值类型
     */
        private Boolean isMultiValue = false;
    /**
     * 名称
     */
        private String name;

    /**
     * 单值类型场景下存储设备自定义项的值
     * isMultiValue 为 false 时有效
     */
        private String value;

    /**
     * 多值类型场景下存储设备自定义项的值
     * isMultiValue 为 true 时有效
     */
        private List<String> multiValue;

}
