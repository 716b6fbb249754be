/*
 * Declares storage for daily custom monitor data keyed by String ids. Records are found by device
 * id, by category id or by both, and can be removed by date, by device ids, by category ids or by
 * a list of records.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.CustomMonitorDataDay;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of CustomMonitorDataDay documents.
 */
public interface CustomMonitorDataDayPersistence extends DViewPersistenceRepository<CustomMonitorDataDay, String> {

	void removeByDate(Date date);

	long deleteByDeviceIds(List<String> deviceIds);

	/**
	 * Takes whole CustomMonitorDataDay records, the element type that groupByDevAndCategoryId
	 * returns, instead of separate id lists.
	 */
	long deleteByCategoryAndDevId(List<CustomMonitorDataDay> cmds);

	List<CustomMonitorDataDay> groupByDevAndCategoryId();

	/**
	 * Has Or in its name and returns a list, whereas queryByDevAndCategoryId returns a single
	 * record.
	 */
	List<CustomMonitorDataDay> queryByDevOrCategoryId(String deviceId, String categoryId);

	CustomMonitorDataDay queryByDevAndCategoryId(String deviceId, String categoryId);

	long deleteByCategoryIdsOrDate(List<String> categoryIds, Date time);

	void removeByDeviceIds(List<String> deviceIds);
}
