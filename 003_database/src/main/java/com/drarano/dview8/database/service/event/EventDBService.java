/*
 * Stores events and serves the event views: single and batch writes, paged searches paired with
 * count methods over the same filters, lookups by alarm id, and lists of unhandled or alarm-free
 * events.
 */
package com.drarano.dview8.database.service.event;

import com.drarano.dview8.common.model.event.Event;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage operations for Event records.
 */
public interface EventDBService {

    Event queryById(String id);

    Event add(Event event);

    List<Event> adds(List<Event> events);

    List<Map<String, Object>> countTemplateByDeviceId(String deviceId);

    /**
     * queryByPage and queryHistoryEventCount take the same five filters, so a page and its total
     * agree only when both receive the same values.
     */
    List<Event> queryByPage(String keyword, List<String> deviceIds, List<String> levels, Date startTime, Date endTime, Integer pageNum, Integer pageSize, Map<String, String> orderBy);

    Long queryHistoryEventCount(String keyword, List<String> deviceIds, List<String> levels, Date startTime, Date endTime);

    Long countHistoryEventcByLevel(String keyword, String deviceId, List<String> levels);

    Long countHistoryEventcByTemplateInstanceId(String templateId, String instanceId);

    List<Event> queryPageByAlarmId(String alarmId, Integer pageNum, Integer pageSize, Map<String, String> orderBy);

    List<Event> queryByAlarmId(String alarmId);

    void removeByAlarmId(String alarmId);

    void removeById(String id);

    void modifyEvent(Event event);

    Long countByAlarmId(String alarmId);

    List<Event> queryUnhandleEvents(Integer limit);

    /**
     * The widest search, with sixteen arguments that include paging, a String-to-String sort map
     * and a device id list; countEventByPage repeats the filters without paging or sorting.
     */
    List<Event> queryEventByPage(String keyword, String deviceId, String deviceName, String level, String status, String type, String source, String owner, String remark, Boolean handled, Date startTime, Date endTime, Integer pageNum, Integer pageSize, Map<String, String> orderBy, List<String> deviceIds);

    Long countEventByPage(String keyword, String deviceId, String deviceName, String level, String status, String type, String source, String owner, String remark, Boolean handled, Date startTime, Date endTime, List<String> ids);

    /**
     * trap is a list of Integers that both this query and its count take, alongside owner, device,
     * level, status and a time.
     */
    List<Event> queryNoAlarmByDevice(String owner, String device, String level, String status, Date time, Integer pageNum, Integer pageSize, List<Integer> trap);

    Long countNoAlarmByDevice(String owner, String device, String level, String status, Date time, List<Integer> trap);

    void modifyByAlarmIdAndUserId(String alarmId, String userId);

    void modifyByDeviceIdsAndUserId(List<String> deviceIds, String userId);

    List<Event> queryByAlarmIds(List<String> ids);

    /**
     * The batch update and delete return an int, while the single-record forms return nothing.
     */
    int modifysById(List<Event> events);

    int deleteByIds(List<String> ids);

    List<Event> queryEventBy(List<String> ids, List<String> levels, Date startTime, Date endTime);

    List<Event> queryUnhandleAndUnAlarmEvents(Integer limit);
}
