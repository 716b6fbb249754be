/*
 * Declares a query for OnlineStatisticsMonth rows from an execute time and a list of neTypes, plus
 * dropData.
 */
package com.drarano.dview8.database.service.statistics;

import com.drarano.dview8.common.model.monitor.OnlineStatisticsMonth;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for OnlineStatisticsMonth records.
 */
public interface OnlineStatisticsMonthDBService {

	List<OnlineStatisticsMonth> queryAfterExcuteTime(Date executeTime, List<String> neTypes);

	void dropData();
}
