/*
 * Groups device counts by status with the matching device list; the no-args constructor keeps the
 * zero and empty-list defaults, while the all-args constructor overwrites them with whatever is
 * passed, including null.
 */
package com.drarano.dview8.webapi.dto.output.dashboard;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class OneStatusDeviceOutDto {

	/**
	 *在线数量 
	 */
	private Long onlineCount=0L;
	/**
	 *离线数量
	 */
	private Long offlineCount=0L;
	/**
	 * 无法获取MO状态，仅获取到设备
	 */
	private Long unknownCount=0L;
	/**
	 * 状态总数
	 */
	private Long total=0L;


	/**
	 *   获取对应的设备值
	 */

	private List<StatusDeviceOutDto>  values=new ArrayList<StatusDeviceOutDto>();
}
