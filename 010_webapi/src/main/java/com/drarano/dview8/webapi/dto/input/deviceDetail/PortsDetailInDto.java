/*
 * Carries a port detail query between a source and a target device: each side has a device id, a
 * list of port indexes and an optional custom port group id, plus one shared time range.
 */
package com.drarano.dview8.webapi.dto.input.deviceDetail;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 设备视图端口详细信息输入DTO
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PortsDetailInDto implements Serializable {
    /**
     * The lists are stored as passed, so null or empty index lists reach callers unchanged; the
     * all-args constructor takes fields in declaration order.
     */
    private static final long serialVersionUID = 1L;
    /** 源设备id */
    private String sourceDeviceId;
    /** 源设备下标 */
    private List<Integer> sourceIndexs;
    /** 目标设备id */
    private String targetDeviceId;
    /** 目标设备下标 */
    private List<Integer> targetIndexs;
    /** hour：最近1小时。day：最近24小时。week：最近一周。month：最近一个月。自定义： yyyy-MM-dd HH:mm:ss-yyyy-MM-dd HH:mm:ss(开始时间-结束时间) */
    private String dateType;
    /** 目标端口分组, 自定义端口分组生成的 groupId,查询全部端口时可不传 */
    private String targetGroupId;
    /** 指标性能-流入：源端口分组，自定义端口分组生成的 groupId */
    private String sourceGroupId;
}
