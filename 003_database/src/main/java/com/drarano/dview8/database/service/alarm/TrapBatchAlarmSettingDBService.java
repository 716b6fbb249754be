/*
 * Declares storage for TrapBatchAlarmSetting records. It covers single and batch add and modify,
 * deletion by id or ids, lookups by id, name, ids, device ids and schedule range, and both paged
 * and unpaged queries filtered by a TrapBatchAlarmSetting.
 */
package com.drarano.dview8.database.service.alarm;

import com.drarano.dview8.common.dto.basic.PageResultDto;
import com.drarano.dview8.common.model.alarm.TrapBatchAlarmSetting;

import java.util.List;

import org.apache.commons.collections4.map.LinkedMap;

/**
 * Storage operations for TrapBatchAlarmSetting records.
 */
public interface TrapBatchAlarmSettingDBService {

	void add(TrapBatchAlarmSetting trapBatchAlarmSetting);

	void batchAdd(List<TrapBatchAlarmSetting> trapBatchAlarmSettingList);

	TrapBatchAlarmSetting queryById(String id);

	List<TrapBatchAlarmSetting> queryAll();

	/**
	 * Pages with a TrapBatchAlarmSetting as the filter and a LinkedMap for ordering, returning a
	 * PageResultDto.
	 */
	PageResultDto<TrapBatchAlarmSetting> listPage(Integer pageNum, Integer pageSize, LinkedMap<String, String> order, TrapBatchAlarmSetting param);

	void deleteById(String id);

	void deleteAll(List<String> ids);

	void modify(TrapBatchAlarmSetting trapBatchAlarmSetting);

	void batchModify(List<TrapBatchAlarmSetting> trapBatchAlarmSettingList);

	TrapBatchAlarmSetting queryByName(String batchName);

	/**
	 * Unpaged form that takes the same kind of filter object as listPage, with no ordering
	 * argument.
	 */
	List<TrapBatchAlarmSetting> queryByCondition(TrapBatchAlarmSetting param);

	void removeMigrationData();

	void dropData();

	List<TrapBatchAlarmSetting> queryInIds(List<String> ids, String... columns);

	/**
	 * Returns a long for the schedule range id, whereas queryAllByRangeScheduleId returns the
	 * matching settings.
	 */
	long queryByScheduleRangeId(String id);

	List<TrapBatchAlarmSetting> queryAllByRangeScheduleId(String id, String... columns);

	List<TrapBatchAlarmSetting> queryInDeviceIds(List<String> ids, String... columns);
}
