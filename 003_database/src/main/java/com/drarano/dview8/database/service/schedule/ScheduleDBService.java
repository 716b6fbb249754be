/*
 * Declares storage calls for Schedule records, from inserts and id or name lookups to paging,
 * modification and deletion.
 */
package com.drarano.dview8.database.service.schedule;

import com.drarano.dview8.common.model.schedule.Schedule;

import java.util.List;
import java.util.Map;

/**
 * Storage operations for Schedule records.
 */
public interface ScheduleDBService {

    void add(Schedule schedule);

    Schedule queryById(String scheduleId);

    long count();

    /**
     * countWithPage also takes a Schedule, so passing the same filter instance to both keeps a
     * page and its total in step.
     */
    List<Schedule> queryWithPage(Integer pageNum, Integer pageSize, Map<String, String> orderMap, Schedule poe);

    long countWithPage(Schedule schedule);

    Schedule modifyById(String id, Schedule schedule);

    void deleteById(String id);

    List<Schedule> queryAll();

    List<Schedule> queryByName(String name, String excludeId);

    void adds(List<Schedule> schedules);

    List<Schedule> queryByIds(List<String> ids);

    void removeMigrationData();
}
