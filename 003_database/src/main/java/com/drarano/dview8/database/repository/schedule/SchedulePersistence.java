/*
 * Declares Schedule storage on the shared repository. It adds single and bulk inserts, a paged
 * query whose filter is a Schedule object and a count over that same object, lookups by name and
 * user, by ids or all, a migration cleanup and an update by id.
 */
package com.drarano.dview8.database.repository.schedule;

import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;
import java.util.Map;

/**
 * Storage of Schedule documents.
 */
public interface SchedulePersistence extends DViewPersistenceRepository<Schedule, String> {

	void insertOne(Schedule schedule);

	List<Schedule> selectWithPage(Integer pageNum, Integer pageSize, Map<String, String> sorter, Schedule schedule);

	long countWithPage(Schedule schedule);

	List<Schedule> queryAll();

	List<Schedule> queryByName(String name, String userId);

	List<Schedule> queryByIds(List<String> ids);

	void removeMigrationData();

	void adds(List<Schedule> schedules);

	/**
	 * Unlike the other writes here, this returns a Schedule, so the caller receives an object back
	 * from the update.
	 */
	Schedule updateById(String scheduleId, Schedule schedule);
}
