package com.drarano.dview8.webapi.dto.input.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Transient;

/**
 * <pre xmlns="http://www.w3.org/1999/html">
 * 描述：设备查询入参对象
 * </pre>
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceFuzzyInDto {

    /**
     * 系统名称
     */
    private String sysName;

    /**
     * IP地址
     */
    private String ipAddr;

    /**
     * 在线状态
     */
    private String deviceRunType;

    /**
     * 网络ID
     */
    private String networkId;

    /**
     * 设备ID
     */
    private String deviceId;

    /**
     * 开始日期
     */
    private String startDate;

    /**
     * 结束日期
     */
    private String endDate;

    /**
     * 序列化
     */
    @Transient
    private static final long serialVersionUID = 1L;
}
