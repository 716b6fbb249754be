/*
 * Declares Event queries and updates on top of DViewPersistenceRepository with Event and String
 * type arguments. Most paged selects take pageNo, pageSize and a String-to-String sorts map. Each
 * paged select has a count method with the same filters minus paging and sorting: selectByPage
 * with selectHistoryEventCount, selectEventByPage with countEventByPage, selectNoAlarmByDevice
 * with countNoAlarmByDevice, and selectPageByAlarmId with countByAlarmId.
 */
package com.drarano.dview8.database.repository.event;

import com.drarano.dview8.common.model.event.Event;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage of Event documents.
 */
public interface EventPersistence extends DViewPersistenceRepository<Event, String> {

    List<Event> selectByPage(String deviceId, List<String> templateInstanceIds, List<String> levels, Date startTime, Date endTime, Integer pageNo, Integer pageSize, Map<String, String> sorts);

    Long selectHistoryEventCount(String deviceId, List<String> templateInstanceIds, List<String> levels, Date startTime, Date endTime);

    /**
     * Takes one device id and returns generic String-to-Object maps instead of Event objects.
     */
    List<Map<String, Object>> countTemplateByDeviceId(String deviceId);

    Long countEventByStartTime(String deviceId, Date startTime, String level);

    List<Event> queryEventByConditon(String deviceId, Date startTime, Date endTime, String level);

    Long countHistoryEventcByLevel(String deviceId, String level, List<String> networkIds);

    Long countHistoryEventcByTemplateInstanceId(String deviceId, String templateInstanceId);

    List<Event> selectPageByAlarmId(String alarmId, Integer pageNo, Integer pageSize, Map<String, String> sorts);

    List<Event> selectByAlarmId(String alarmId);

    void removeByAlarmId(String alarmId);

    void removeById(String id);

    void updateEvent(Event event);

    /**
     * queryUnhandleEvents and selectUnhandleAndUnAlarmEvents both bound their result with an
     * Integer limit instead of page parameters.
     */
    List<Event> queryUnhandleEvents(Integer limit);

    Long countByAlarmId(String alarmId);

    /**
     * The networkIds list comes in addition to the single networkId filter, and countEventByPage
     * takes both as well.
     */
    List<Event> selectEventByPage(String type, String monitorType, String deviceName, String deviceIp, String siteId, String networkId, String message, String level, String deviceCategory, Boolean noAlarm, Date startTime, Date endTime, Integer pageNo, Integer pageSize, Map<String, String> sorts, List<String> networkIds);

    Long countEventByPage(String type, String monitorType, String deviceName, String deviceIp, String siteId, String networkId, String message, String level, String deviceCategory, Boolean noAlarm, Date startTime, Date endTime, List<String> networkIds);

    List<Event> selectNoAlarmByDevice(String deviceId, String level, String monitorType, String message, Date endTime, Integer pageNo, Integer pageSize, List<Integer> indexes);

    Long countNoAlarmByDevice(String deviceId, String level, String monitorType, String message, Date endTime, List<Integer> indexes);

    /**
     * Both update methods take a user id, paired with either one alarm id or a list of device ids.
     */
    void updateByAlarmIdAndUserId(String alarmId, String userId);

    void updateByDeviceIdsAndUserId(List<String> deviceIds, String userId);

    List<Event> selectByAlarmIds(List<String> alarmIds);

    List<Event> queryEventBy(List<String> deviceIds, List<String> levels, Date startTime, Date endTime);

    List<Event> selectUnhandleAndUnAlarmEvents(Integer limit);
}
