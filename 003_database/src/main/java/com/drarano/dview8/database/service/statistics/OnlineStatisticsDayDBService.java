/*
 * Declares a query for OnlineStatisticsDay rows from an execute time and a list of neTypes, plus
 * dropData.
 */
package com.drarano.dview8.database.service.statistics;

import com.drarano.dview8.common.model.monitor.OnlineStatisticsDay;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for OnlineStatisticsDay records.
 */
public interface OnlineStatisticsDayDBService {

	List<OnlineStatisticsDay> queryAfterExcuteTime(Date executeTime, List<String> neTypes);

	void dropData();
}
