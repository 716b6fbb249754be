/*
 * Holds the filter criteria for a report query: name, type and status lists, recurrence flags,
 * owner and creator, frequency, and Long bounds for the creation and execution time ranges.
 */
package com.drarano.dview8.common.dto.report;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The generated all-args constructor takes the fields in declaration order, so reordering them
 * changes its parameters.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReportInDto {
	// 名字
	private String reportName;

	// 报表类型
	private List<String> type;

	// 是否有周期
	private Boolean recurrent;

	// 是否执行过一次
	private Boolean immediatelyExecute;
	// 用户id
	private String userId;
	// 创建人账号
	private String creator;
	// 状态
	private List<String> status;
	// 周期
	private String frequency;
	// 创建时间起始值
	private Long startTimeTamp;
	// 创建时间结束值
	private Long endTimeTamp;
	// 执行时间起始值
	private Long executeStartTimeTamp;
	// 执行时间结束值
	private Long executeEndTimeTamp;
}
