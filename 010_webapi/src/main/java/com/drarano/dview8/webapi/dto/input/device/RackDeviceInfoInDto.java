/*
 * Input data object describing where one device sits in a rack: rack, index, height, stacking
 * group, stack and vertical orientation; Lombok generates accessors, equality and both
 * constructors.
 */
package com.drarano.dview8.webapi.dto.input.device;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RackDeviceInfoInDto implements Serializable {
    /**
     * Fixed so that serialized instances stay readable after the class is recompiled.
     */
    private static final long serialVersionUID = 3502805347179180770L;

    /**
     * 机架ID
     */
    private String rackId;
    private Integer index;
    /**
     * 设备高度
     */
    private Integer height;
    /**
     *  叠服对应的变量的唯一oid,每个唯一服务器都应该不同
     */
    private String groupId;
    /**
     * 设备指定
     */
    private String deviceId;
    /**
     * 堆叠数量
     */
    private Integer stackId;
    /**
     * 是否竖向摆放
     */
    private Boolean verticalPendulum;

}
