/*
 * Declares a query for OnlineStatisticsWeek rows from an execute time and a list of neTypes, plus
 * dropData.
 */
package com.drarano.dview8.database.service.statistics;

import com.drarano.dview8.common.model.monitor.OnlineStatisticsWeek;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for OnlineStatisticsWeek records.
 */
public interface OnlineStatisticsWeekDBService {

	List<OnlineStatisticsWeek> queryAfterExcuteTime(Date executeTime, List<String> neTypes);

	void dropData();
}
