/*
 * Declares ScheduleRange storage on the shared repository. It adds a single insert, lookup by name
 * and user, a paged query and a count over the same filter map, a listing of all ranges, a
 * modification by id and lookups by one or many ids.
 */
package com.drarano.dview8.database.repository.schedule;

import com.drarano.dview8.common.model.schedule.ScheduleRange;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;
import java.util.Map;

/**
 * Storage of ScheduleRange documents.
 */
public interface ScheduleRangePersistence extends DViewPersistenceRepository<ScheduleRange, String> {

	void insertOne(ScheduleRange scheduleRange);

	List<ScheduleRange> queryByName(String name, String userId);

	/**
	 * The sort and filter arrive as separate maps, String-to-String and String-to-Object, and the
	 * count below takes only the filter map.
	 */
	List<ScheduleRange> queryWithPage(Integer pageNum, Integer pageSize, Map<String, String> sortMap, Map<String, Object> filterMap);

	long countWithPage(Map<String, Object> filterMap);

	List<ScheduleRange> queryAll();

	void modifyById(String scheduleRangeId, ScheduleRange scheduleRange);

	ScheduleRange queryById(String scheduleRangeId);

	List<ScheduleRange> queryByIds(List<String> ids);
}
