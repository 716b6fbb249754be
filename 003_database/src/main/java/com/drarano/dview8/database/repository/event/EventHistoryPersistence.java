/*
 * Declares writes, deletes and filtered queries over EventHistory records, with single and list
 * forms of insert and delete keyed by cnid strings. Each alarm, device or page query pairs with a
 * count method that takes the same filters minus page and pageSize, so a page and its total use
 * matching criteria.
 */
package com.drarano.dview8.database.repository.event;

import com.drarano.dview8.common.model.event.EventHistory;

import java.util.Date;
import java.util.List;

/**
 * Storage of EventHistory documents.
 */
public interface EventHistoryPersistence {

    void insertEventHistory(EventHistory eventHistory);

    void insertMatchEventHistory(List<EventHistory> eventHistoryList);

    void deleteEventHistoryByid(String cnid);

    void deleteMatchEventHistory(List<String> cnids);

    EventHistory selectEventHistoryByid(String cnid);

    /**
     * Filters by device and template id lists, keyword, level and a start and end time, then
     * returns one page; no count method takes this filter set.
     */
    List<EventHistory> selectEventHistoryBy(List<String> deviceIds, List<String> deviceTemplateIds, String keyword, String level, Date startTime, Date endTime, Integer page, Integer pageSize);

    List<EventHistory> selectEventHistoryPageByAlarm(String alarmId, Integer page, Integer pageSize);

    Long countEventHistoryByAlarm(String alarmId);

    List<EventHistory> selectNoAlarmByDevice(String deviceId, String level, String type, String keyword, Date endTime, Integer page, Integer pageSize);

    Long countNoAlarmByDevice(String deviceId, String level, String type, String keyword, Date endTime);

    List<EventHistory> selectEventHistoryByPage(String type, String deviceName, String deviceIP, String siteId, String networkId, String message, String level, String deviceType, Boolean isAlarm, Date startTime, Date endTime, Integer page, Integer pageSize);

    Long countEventHistoryByPage(String type, String deviceName, String deviceIP, String siteId, String networkId, String message, String level, String deviceType, Boolean isAlarm, Date startTime, Date endTime);

    Long countEventHistoryByLevel(String level);
}
