/*
 * Describes a recurring schedule on top of DViewDto: an interval, weekday, month and day choices,
 * specific dates and time windows.
 */
package com.drarano.dview8.common.dto.schedule;

import com.drarano.dview8.common.core.base.DViewDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * The generated equals and hashCode also compare the fields inherited from DViewDto.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class PeriodicPlanDto extends DViewDto {


	/**
	 * A fixed value keeps serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = -9172909188649888624L;


	private String type;
	//每(count)年或（count）月或（count）周或（count）天 全部类型
	private Integer recursInterval;
	//每(count)周或（count）天 周或天 类型
	private Boolean isRange;
	//每(count)周或（count）天 周类型 周几周期执行
	private List<String> validWeeks;
	//每(count)月或（count）年 每月的天
	private Boolean isMonthlyDate;
	private Integer monthDay;
	private String monthWeek;
	//每天(count)或（count）周或（count）年 每天或（count）周或（count）年
	private List<StartEndTimeDto> timePeriods;

	//每(count)月或（count）年 每月哪几月
	private boolean allMonthed;
	/**
	 * The flag above is a primitive boolean, so it defaults to false, and Lombok names its getter
	 * isAllMonthed, unlike the nullable Boolean flags.
	 */
	private List<String> months;
	//allMonthed=true的时候，更具monthDays范围确定具体周几周期执行
	private boolean allMonthDayed;
	private List<String> monthDays;
	//allMonthDayed=false的时候，更具specificDates确定具体周几周期执行
	private List<String> specificDates;



}
