/*
 * Wraps the list of ports to compare in a device view, so ports from two devices can be compared
 * in one request.
 */
package com.drarano.dview8.webapi.dto.input.deviceDetail;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 设备视图端口对比入参
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PortsComparisonInDto implements Serializable {
    private static final long serialVersionUID = 1L;
    /** 端口信息列表(参考查询端口列表里的AllPortDetailOutDto字段，必须传端口id)，一次可对比两个设备的端口 */
    @Valid
    private List<AllPortDetailInDto> devicePorts;
}
