/*
 * Contract for four data-merge steps, each taking no input and returning nothing.
 */
package com.drarano.dview8.coreserver.service.script;

public interface CoreServerScriptService {

	public void mergeDataHourToDay();
	public void mergeDataDayToWeek();
	public void mergeDataWeekToMonth();
	public void mergeDataMonthToQuarter();
}
