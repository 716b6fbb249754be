/*
 * Declares storage for weekly custom monitor data keyed by String ids, with the same grouping,
 * lookup and deletion methods as the day, month and quarter repositories.
 */
package com.drarano.dview8.database.repository.monitor;

import com.drarano.dview8.common.model.monitor.CustomMonitorDataWeek;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;

/**
 * Storage of CustomMonitorDataWeek documents.
 */
public interface CustomMonitorDataWeekPersistence extends DViewPersistenceRepository<CustomMonitorDataWeek, String> {

	void removeByDate(Date date);

	long deleteByDeviceIds(List<String> devIds);

	long deleteByCategoryAndDevId(List<CustomMonitorDataWeek> dataWeekList);

	/**
	 * Returns CustomMonitorDataWeek objects, the type that deleteByCategoryAndDevId accepts, so a
	 * grouped result can be passed on for deletion.
	 */
	List<CustomMonitorDataWeek> groupByDevAndCategoryId();

	List<CustomMonitorDataWeek> queryByDevOrCategoryId(String devId, String categoryId);

	CustomMonitorDataWeek queryByDevAndCategoryId(String devId, String categoryId);

	/**
	 * beforeTime is a single Date that goes with the category id list in one call, and the call
	 * returns a long, unlike the void removeByDate.
	 */
	long deleteByCategoryIdsOrDate(List<String> categoryIds, Date beforeTime);

	void removeByDeviceIds(List<String> devIds);
}
