/*
 * Declares the storage contract for SflowAlarm records: a filtered paged query with its count,
 * detail by id, single add, bulk reads scoped by user device ids or by device ids, rule ids and a
 * time span, and a count per device-id list.
 */
package com.drarano.dview8.database.service.sflow;

import com.drarano.dview8.common.model.sflow.SflowAlarm;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage operations for SflowAlarm records.
 */
public interface SflowAlarmDBService {

	/**
	 * Shares its first eight filter parameters with querySflowAlarmCount in the same order, then
	 * adds page number, page size and an orderBy map.
	 */
	List<SflowAlarm> querySflowAlarmByPage(String deviceIP, String dataType, String user, String nm, String proto, Date start, Date end, List<String> userDeviceIds, Integer pageNum, Integer pageSize, Map<String, String> orderBy);

	/**
	 * Takes exactly the filters of querySflowAlarmByPage without paging, and returns a primitive
	 * long.
	 */
	long querySflowAlarmCount(String deviceIP, String dataType, String user, String nm, String proto, Date start, Date end, List<String> userDeviceIds);

	SflowAlarm queryAlarmDetail(String id);

	void addSflowAlarm(SflowAlarm sflowAlarm);

	List<SflowAlarm> queryAll(List<String> usderDeviceIds);

	/**
	 * Takes two id lists and a start and end Date.
	 */
	List<SflowAlarm> querySflowAlarmBy(List<String> deviceIds, List<String> ruleIds, Date start, Date end);

	Long countByDeviceIds(List<String> deviceIds);
}
