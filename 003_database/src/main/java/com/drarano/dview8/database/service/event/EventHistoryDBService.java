/*
 * Keeps event history records with single and batch create and remove, lookup by id, and paged
 * searches each paired with a count.
 */
package com.drarano.dview8.database.service.event;

import com.drarano.dview8.common.model.event.EventHistory;

import java.util.Date;
import java.util.List;

/**
 * Storage operations for EventHistory records.
 */
public interface EventHistoryDBService {

    void createEventHistory(EventHistory eventHistory);

    void createMatchEventHistory(List<EventHistory> eventHistories);

    void removeEventHistoryByid(String id);

    void removeMatchEventHistory(List<String> ids);

    EventHistory queryEventHistoryByid(String id);

    /**
     * Filters by owner and device lists, a keyword, a range string and a start and end time, then
     * pages by pageIndex and pageSize.
     */
    List<EventHistory> queryEventHistoryBy(List<String> owners, List<String> devices, String keyWord, String range, Date start, Date end, Integer pageIndex, Integer pageSize);

    List<EventHistory> queryEventHistoryPageByAlarm(String alarmId, Integer pageIndex, Integer pageSize);

    Long countEventHistoryByAlarm(String alarmId);

    List<EventHistory> queryNoAlarmByDevice(String owner, String device, String status, String level, Date time, Integer pageNum, Integer pageSize);

    Long countNoAlarmByDevice(String owner, String device, String status, String level, Date time);

    /**
     * Its count partner takes the same eleven filters without the two paging arguments.
     */
    List<EventHistory> queryEventHistoryByPage(String keyword, String owner, String device, String status, String level, String type, String source, String remark, Boolean isHandle, Date start, Date end, Integer pageIndex, Integer pageSize);

    Long countEventHistoryByPage(String keyword, String owner, String device, String status, String level, String type, String source, String remark, Boolean isHandle, Date start, Date end);

    /**
     * Takes the ids as one String rather than a list, and returns a Long.
     */
    Long countEventHistoryByLevel(String ids);
}
