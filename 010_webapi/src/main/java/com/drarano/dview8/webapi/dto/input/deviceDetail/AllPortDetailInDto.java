/*
 * Carries the request for detail charts of several ports on one device: the device id, the ifIndex
 * values to chart, the time dimension and the chart names, with accessors and constructors
 * generated by Lombok.
 */
package com.drarano.dview8.webapi.dto.input.deviceDetail;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description: 所有端口的详情图入参
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AllPortDetailInDto implements Serializable {

    /**
     * Serialization version fixed at 1, so serialized forms stay compatible while the fields are
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 设备id
     */
    private String deviceId;

    /**
     * ifIndex数组
     */
    private List<Integer> indexes;

    /**
     * 时间维度
     */
    private String dateType;

    /**
     * chart数组
     */
    private List<String> charts;

}
