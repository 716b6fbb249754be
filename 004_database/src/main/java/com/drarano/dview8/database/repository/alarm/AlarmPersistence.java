/*
 * Declares the storage contract for Alarm records: single and batch writes, lookups by id, device,
 * port, rule, template and level, paged and grouped queries, per-level sums and counts, and bulk
 * removal. Callers depend on these signatures only, so any implementation can be swapped in behind
 * them. Several queries accept trailing varargs (level, devGroupId, ruleId, isRetain), so callers
 * may leave these filters out. Counts come back as boxed Long, except deleteByDeviceIds, which
 * returns a primitive long.
 */
package com.drarano.dview8.database.repository.alarm;

import com.drarano.dview8.common.dto.alarm.AlarmQueryDTO;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmLevelSum;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface AlarmPersistence {
    void insertAlarm(Alarm alarmInfo);
    void insertAlarms(List<Alarm> alarmInfos);
    Alarm selectAlarmById(String id);
    void updateAlarm(Alarm alarmInfo);
    void deleteAlarm(String id);
    void deleteAlarms(List<String> ids);
    List<Alarm> selectTopNAlarm(String devId, int top);
    /**
     * The result is a boxed Long, so an implementation can legally return null; unboxing it into a
     * long without a check would throw a NullPointerException.
     */
    Long selectCountByDeviceIdAndAlramLevel(String devId,String level);
    Long selectCountByDevicePortIdAndAlramLevel(String devId,String level,String portId);
    AlarmLevelSum countPortAlarmByDevices(List<String> devIds);
    Alarm queryLatelyByDeviceIdAndAlarmId(String devId, String alarmId);
    List<Alarm> selectByLevelAndCreateTime(String level, Date headTime, Date tailTime, Integer mode, Integer ruleId);
    List<Alarm> selectHistoricalAlarm(Integer startLine,Integer offset);
    List<Alarm> selectHistoricalAlarmByDeviceId(String deviceId,Integer startLine,Integer offset);
    /**
     * devGroupId is varargs and must therefore come last; callers may pass no group ids. The
     * paging values start and offset come after limit in the list, so the two Integer arguments
     * are easy to swap by mistake.
     */
    List<Alarm> selectAlarmBy(List<String> devIds, List<String> levels, String key, List<String> ruleIds,Date headTime, Date tailTime, Long limit,
                              Integer start, Integer offset, Map<String,String> groupBy, List<Integer> alarmGroupbySearch,String... devGroupId);
    /**
     * This count takes nearly the same filters as selectAlarmBy, but its group filter is a List of
     * Integer rather than String varargs, and it has no paging or grouping arguments, so a caller
     * cannot pass its select arguments through unchanged.
     */
    Long countAlarmBy(List<String> devIds, List<String> levels, String key, List<String> ruleIds,Date headTime, Date tailTime, Long limit, List<Integer> devGroups);
    Alarm queryLatelyByDeviceIdAndTemplateId(String deviceId,String templateId);
    List<Alarm> queryAlarmByAlarmRuleId(String ruleId);
    Long countAlarmByLevelAndType(String level,List<String> devTypes);
    List<Alarm> selectByAlarmRuleIdAndDeviceId(String ruleId,String deviceId);
    List<Alarm> selectByDeviceId(String deviceId);
    Long countAlarmByDevices(List<String> deviceId,String level );
    List<Alarm> selectAlarmByDevices(List<String> deviceId,String level ,Integer startline,Integer limit);
    /**
     * level is varargs, so it can be left off, or given as several values, after the two list
     * filters.
     */
    List<Alarm> selectByDeviceIds(List<String> deviceIds,List<String> alarmUUIDs,String... level );
    List<Alarm> selectAlarmByIds(List<String> id);
    Alarm selectAlarmByDeviceIdAndAlarmRuleId(String deviceId, String alarmRuleId);
    List<Alarm> selectByAlarmRuleIds(List<String> ruleIds);
    Long countByDeviceIds(List<String> devIds);
    Long countByNetworkIds(List<String> networkId);
    List<String> selectDeviceIdsBylevel(List<String> deviceIds,List<String> alarmUUIDs);
    Alarm selectLatelyPortAlarm(String deviceId,String alarmCode, String portId);
    List<Alarm> queryAlarmBy(List<String> deviceIds,List<String> ruleIds,Date startTime,Date endTime);
    AlarmLevelSum countDeviceAlarmSum(List<String> devIds);
    List<Map<String,Object>> countDeviceAlarms(List<String> devIds,String level);
    /**
     * The primitive long return cannot be null, unlike the boxed Long counts declared elsewhere in
     * this interface.
     */
    long deleteByDeviceIds(List<String> devIds);
    Long countAlarmSumByLinks(List<String> deviceIds,List<String> levels,String name);
    List<Alarm> queryByDeviceIdAndTemplateId(String deviceId, String templateId, String level);
    List<Alarm> selectPortAlarms(String deviceId,Integer portIndex,List<String> sourceObjUUId); //查询接口所关联的告警信息
    List<Alarm> selectMonitorAlarms(String deviceId,String objUuid,List<String> templateUuid);
    /**
     * This overload of selectMonitorAlarms is chosen by its argument types, a List of ids followed
     * by one String level, whereas the other one takes a device id, an object uuid and a template
     * list.
     */
    List<Alarm> selectMonitorAlarms(List<String> intfIds, String level);
    List<Alarm> selectAlarms(AlarmQueryDTO alarmQueryInfo);
    List<String> queryLevelsByDevId(String deviceUuid);
    void removeMigrationData();
    /**
     * ruleId is the trailing varargs argument, so the call may carry only the device list.
     */
    List<Alarm> queryByDeviceIds(List<String> deviceIds, String... ruleId);
    void dropData();
    List<Alarm> queryAlarmByDeviceIdAndIndexes(Map<String,List<String>> devIdObj,String templateId,String objUuid);
    Long countByDeviceIdAndLevel(List<String> intfIds, String alarmLevel, String alarmName);
    void updateAlarms(List<Alarm> alarmInfos);
    List<Alarm> queryAlarmByDeviceIdsAndIndexsAndTemplateIds(String deviceId,List<String> indexUuids,List<String> templateUuids,List<String> ruleIds,String... isRetain);

    void retainAlarms(int days);

    /**
     * This overload adds a ruleId after the arguments of the two-argument
     * countAlarmByLevelAndType; the number of arguments given decides which one is called.
     */
    Long countAlarmByLevelAndType(String level, List<String> devTypes, String ruleId);

    AlarmLevelSum statisticDeviceAlarmSum(String deviceId, List<Integer> alarmStatus);

    /**
     * The String... isRetain parameter must come after the groupBy map, so callers that leave it
     * out pass only the four fixed arguments.
     */
    List<Alarm> queryLatelyAlarm(List<String> devIds, Integer startLine, Integer offset, Map<String, String> groupBy, String...isRetain);
    Long countAlarm(List<String> devId);
}
