package com.drarano.dview8.webapi.dto.input.report;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description 下载私有化报告 
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ReportDownloadInDto {
	/**
	 * 需要下载的设备
	 */
	private String deviceId;
	
	/**
	 * 所选报告因子
	 */
	private String contentKey;

	/**
	 * 图片
	 */
	private String image;
}
