/*
 * Declares a query for OnlineStatisticsQuarter rows from an execute time and a list of neTypes,
 * plus dropData.
 */
package com.drarano.dview8.database.service.statistics;

import com.drarano.dview8.common.model.monitor.OnlineStatisticsQuarter;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for OnlineStatisticsQuarter records.
 */
public interface OnlineStatisticsQuarterDBService {

	List<OnlineStatisticsQuarter> queryAfterExcuteTime(Date executeTime, List<String> neTypes);

	void dropData();
}
