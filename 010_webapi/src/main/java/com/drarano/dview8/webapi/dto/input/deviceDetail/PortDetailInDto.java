/*
 * Input data for one device port request, holding device ID, port index, date type and a
 * monitoring on/off flag, with accessors and both constructors generated by Lombok.
 */
package com.drarano.dview8.webapi.dto.input.deviceDetail;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 端口的详情
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PortDetailInDto implements Serializable {

    /**
     * A fixed value stops Java serialization from deriving one from the class shape.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * 设备唯一ID
     */
    private String deviceId;
    /**
     * 端口ID
     */
    private Integer index;
    /**
     * 日期类型
     */
    private String dateType;
    /**
     * 是否开启监控 true:开 false:关
     */
    private boolean open;

}
