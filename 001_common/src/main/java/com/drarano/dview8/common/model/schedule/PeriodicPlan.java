/*
 * Plain holder for a recurring schedule, covering type, repeat interval, week and month filters,
 * time periods and specific dates; Lombok generates accessors, equality and constructors, the
 * all-args one taking fields in declaration order.
 */
package com.drarano.dview8.common.model.schedule;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 定期计划时间表 【计划类型】
 * 
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PeriodicPlan {

	/** 计划类型 */
	private String type;

	/** 定期计划属性 信息 */
	/** 循环周期 */
	private Integer recursInterval;

	/**
	 * Boxed, so it stays null when unset, unlike the primitive month flags below, which default to
	 * false.
	 */
	private Boolean isRange;

	/** 周属性 */
	private List<String> validWeeks;

	/** 月属性 */
	private Boolean isMonthlyDate;
	private Integer monthDay;
	private String monthWeek;

	/** 不同计划类型执行时间 */
	private List<StartEndTime> timePeriods;

	/** 月类型:[全月/指定月] */
	private boolean allMonthed;

	/** 指定月时,月份集合 */
	private List<String> months;

	/** 月天类型:[每天 /指定天] */
	private boolean allMonthDayed;

	/** 指定天时,天数集合 */
	private List<String> monthDays;

	/** 指定的具体日期(yyyy-MM-dd),可为跨天 */
	private List<String> specificDates;
}
