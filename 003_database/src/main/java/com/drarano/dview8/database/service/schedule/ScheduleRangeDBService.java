/*
 * Declares storage calls for ScheduleRange records, plus generateScheduleDate, which works on a
 * caller-supplied list of StartEndTime values.
 */
package com.drarano.dview8.database.service.schedule;

import com.drarano.dview8.common.model.schedule.ScheduleRange;
import com.drarano.dview8.common.model.schedule.StartEndTime;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage operations for ScheduleRange records.
 */
public interface ScheduleRangeDBService {

    void add(ScheduleRange scheduleRange);

    List<ScheduleRange> queryByName(String name, String excludeId);

    List<ScheduleRange> queryWithPage(Integer pageNum, Integer pageSize, Map<String, String> orderMap, Map<String, Object> searchInfo);

    long countWithPage(Map<String, Object> searchInfo);

    List<ScheduleRange> queryAll();

    long count();

    void modifyById(String id, ScheduleRange schedulerange);

    ScheduleRange queryById(String id);

    /**
     * Returns the ScheduleRange, unlike the void modifyById.
     */
    ScheduleRange deleteById(String id);

    List<ScheduleRange> queryByIds(List<String> ids);

    /**
     * Returns nothing; callers pass the list of StartEndTime values it works on, along with a date
     * window, start and end time strings, an int weekday and an isToday flag.
     */
    void generateScheduleDate(List<StartEndTime> list, Date startDate, Date endDate, String startTime, String endTime, int weekday, boolean isToday);
}
