/*
 * Declares storage for SflowAlarm records. The contract covers a paged, multi-filter search with
 * its count, one alarm's detail, single adds, and device-scoped listing and counting. It also
 * reads alarms by levels, device ids and a date range.
 */
package com.drarano.dview8.database.repository.sflow;

import com.drarano.dview8.common.model.sflow.SflowAlarm;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage of SflowAlarm documents.
 */
public interface SflowAlarmPersistence {

	/**
	 * Takes the same eight filters as likeCount, in the same order, plus offset, limit and sortBy.
	 * A page and its total therefore come from one set of arguments.
	 */
	List<SflowAlarm> querySflowAlarmByPage(String sflowAlertName, String message, String category, String level, String source, Date startDate, Date endDate, List<String> deviceIds, Integer offset, Integer limit, Map<String, String> sortBy);

	long likeCount(String sflowAlertName, String message, String category, String level, String source, Date startDate, Date endDate, List<String> deviceIds);

	SflowAlarm queryAlarmDetail(String sflowAlarmId);

	void addSflowAlarm(SflowAlarm sflowAlarm);

	List<SflowAlarm> queryAll(List<String> deviceIds);

	/**
	 * Filters on a list of levels together with device ids and a start and end date.
	 */
	List<SflowAlarm> querySflowAlarmBy(List<String> levels, List<String> deviceIds, Date startDate, Date endDate);

	Long countByDeviceIds(List<String> deviceIds);
}
