/*
 * Carries the criteria for an alarm count as a plain Lombok bean, and every field starts null with
 * the no-argument constructor.
 */
package com.drarano.dview8.webapi.dto.input.device;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class AlarmCountInDto {
    private String type;
    // IP集合或者设备ID集合
    private List<String> ids;
    // 设备类型过滤
    private List<String> deviceCategorys;
    // 设备运行模式过滤
    private String deviceRunType;
    // 二类设备过滤
    private List<String> deviceSecondaryTypes;
}
