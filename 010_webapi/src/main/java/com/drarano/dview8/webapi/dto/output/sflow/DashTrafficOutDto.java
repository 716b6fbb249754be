package com.drarano.dview8.webapi.dto.output.sflow;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @description: 流量
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DashTrafficOutDto {

	/**
	 * ip
	 */
    private String deviceIp;
    /**
     * 端口号
     */
    private String ifIndex;
    /**
     * 流入带宽
     */
    private Double inTraffic;
    /**
     * 流出带宽
     */
    private Double outTraffic;
    /**
     * 时间
     */
    private Long time;
}
