/*
 * Stores, reads, pages and deletes trap batch alarm settings by handing each call to
 * TrapBatchAlarmSettingPersistence, which holds all the real work. Most write methods check their
 * input first and return without a call when it is null or when Utils.isEmpty reports it empty, so
 * bad input never raises an error here. Single-key and filter lookups return null for an empty
 * key, so callers must check for null. listPage fills in defaults for paging and sort order before
 * it queries. The other methods pass their arguments through unchanged.
 */
package com.drarano.dview8.database.service.alarm.impl;

import com.drarano.dview8.common.dto.basic.PageResultDto;
import com.drarano.dview8.common.model.alarm.TrapBatchAlarmSetting;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.alarm.TrapBatchAlarmSettingPersistence;
import com.drarano.dview8.database.service.alarm.TrapBatchAlarmSettingDBService;

import java.util.List;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TrapBatchAlarmSettingDBServiceImpl implements TrapBatchAlarmSettingDBService {

	/**
	 * The only collaborator and the only state; every method below reaches the database through
	 * it.
	 */
	@Autowired
	private TrapBatchAlarmSettingPersistence trapBatchAlarmSettingPersistence;

	@Override
	public void add(TrapBatchAlarmSetting trapBatchAlarmSetting) {
		// A null setting is skipped without notice, so the caller cannot tell that nothing was
		// inserted.
		if (null != trapBatchAlarmSetting) {
			trapBatchAlarmSettingPersistence.insert(trapBatchAlarmSetting);
		}
	}

	@Override
	public void batchAdd(List<TrapBatchAlarmSetting> trapBatchAlarmSettingList) {
		if (!Utils.isEmpty(trapBatchAlarmSettingList)) {
			trapBatchAlarmSettingPersistence.batchInsert(trapBatchAlarmSettingList);
		}
	}

	@Override
	public TrapBatchAlarmSetting queryById(String id) {
		// An empty id returns null without querying, the same result as a missing row.
		if (Utils.isEmpty(id)) {
			return null;
		}
		return trapBatchAlarmSettingPersistence.selectById(id);
	}

	@Override
	public List<TrapBatchAlarmSetting> queryAll() {
		return trapBatchAlarmSettingPersistence.selectAll();
	}

	@Override
	public PageResultDto<TrapBatchAlarmSetting> listPage(Integer pageNum, Integer pageSize, LinkedMap<String, String> order,
			TrapBatchAlarmSetting param) {
		// Only null is replaced here, so pageNum 0 or a negative pageSize reaches the persistence
		// layer unchanged; listPage(null, null, null, p) asks for page 1 with 10 rows.
		if (null == pageNum) {
			pageNum = 1;
		}
		if (null == pageSize) {
			pageSize = 10;
		}
		if (Utils.isEmpty(order)) {
			// A new map is built only when the caller's is empty; LinkedMap keeps insertion order,
			// so updateTime descending becomes the single sort key.
			order = new LinkedMap<String, String>();
			order.put("updateTime", "DESC");
		}
		return trapBatchAlarmSettingPersistence.selectPage(pageNum, pageSize, order, param);
	}

	@Override
	public void deleteById(String id) {
		if (!Utils.isEmpty(id)) {
			trapBatchAlarmSettingPersistence.deleteById(id);
		}
	}

	@Override
	public void deleteAll(List<String> ids) {
		if (!Utils.isEmpty(ids)) {
			trapBatchAlarmSettingPersistence.deleteAll(ids);
		}
	}

	@Override
	public void modify(TrapBatchAlarmSetting trapBatchAlarmSetting) {
		// A setting with no id is skipped, as is a null one, so nothing is written for either.
		if (null != trapBatchAlarmSetting && !Utils.isEmpty(trapBatchAlarmSetting.getId())) {
			trapBatchAlarmSettingPersistence.update(trapBatchAlarmSetting);
		}
	}

	@Override
	public void batchModify(List<TrapBatchAlarmSetting> trapBatchAlarmSettingList) {
		// An empty batch returns early, so batchUpdateById is never called with nothing to update.
		if (Utils.isEmpty(trapBatchAlarmSettingList)) {
			return;
		}
		trapBatchAlarmSettingPersistence.batchUpdateById(trapBatchAlarmSettingList);
	}

	@Override
	public TrapBatchAlarmSetting queryByName(String batchName) {
		if (Utils.isEmpty(batchName)) {
			return null;
		}
		return trapBatchAlarmSettingPersistence.selectByName(batchName);
	}

	@Override
	public List<TrapBatchAlarmSetting> queryByCondition(TrapBatchAlarmSetting param) {
		// A null filter returns null rather than every row.
		if (null == param) {
			return null;
		}
		return trapBatchAlarmSettingPersistence.selectByCondition(param);
	}

	@Override
	public void removeMigrationData() {
		trapBatchAlarmSettingPersistence.removeMigrationData();
	}

	@Override
	public void dropData() {
		trapBatchAlarmSettingPersistence.dropData();
	}

	@Override
	public List<TrapBatchAlarmSetting> queryInIds(List<String> ids, String... columns) {
		// An empty id list returns null; the column names are passed through unchanged to limit
		// the fields that are loaded.
		if(Utils.isEmpty(ids)) {
			return null;
		}
		return trapBatchAlarmSettingPersistence.queryInIds(ids,columns);
	}

	@Override
	public long queryByScheduleRangeId(String id) {
		// The id is not checked here; the count comes straight from persistence.
		return trapBatchAlarmSettingPersistence.queryByScheduleRangeId(id);
	}

	@Override
	public List<TrapBatchAlarmSetting> queryAllByRangeScheduleId(String id, String... columns) {
		return trapBatchAlarmSettingPersistence.queryAllByRangeScheduleId(id, columns);
	}

	@Override
	public List<TrapBatchAlarmSetting> queryInDeviceIds(List<String> ids, String... columns) {
		// Unlike queryInIds, this passes the id list to persistence as given, with no empty check.
		return trapBatchAlarmSettingPersistence.queryInDeviceIds(ids,columns);
	}

}
