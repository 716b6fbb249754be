package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 自定义监控指标分类model
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class CustomMonitorTemplateOutDto {

	/**
	 * 指标分类id
	 */
	private String categoryId;
	
	/**
	 * 指标分类名称 (tag)
	 */
	private String categoryName;
	
	/**
	 * 是否支持数据合并展示
	 */
	private boolean isSupportDataMerge;
	
	/**
	 * 指标分类名称(tag)描述
	 */
	private String categoryNameDescrition;
	
}
