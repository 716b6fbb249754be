/*
 * Defines the storage contract for alarm records. Callers can add, modify and delete alarms one at
 * a time or in batches. They can look alarms up by device, port, rule or template, level, time
 * range and network, and count or aggregate them by level for summaries. Paged queries take pageNo
 * and pageSize as boxed Integers. Several methods accept trailing String varargs for extra
 * options. retainAlarms, removeMigrationData and dropData cover bulk cleanup.
 */
package com.drarano.dview8.database.service.alarm;

import com.drarano.dview8.common.dto.alarm.AlarmQueryDTO;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmLevelSum;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 告警表 操作接口
 */
public interface AlarmDBService {


    void addAlarm(Alarm proxy);

    void addAlarms(List<Alarm> alarms);

    Alarm queryAlarmById(String proxyId);

    void modifyAlarm(Alarm alarm);

    void deleteAlarm(String proxyId);

    void deleteAlarms(List<String> proxyIds);

    /**
     * Returns a boxed Long count for one device at one alarm level.
     */
    Long queryCountByDeviceIdAndAlramLevel(String deviceId, String alarmLevel);

    /**
     * Narrows the device count to a single port on that device.
     */
    Long queryCountByDevicePortIdAndAlramLevel(String deviceId, String devicePort, String alarmLevel);

    /**
     * topN is a primitive int, so the caller must always supply a limit.
     */
    List<Alarm> queryTopNAlarm(String alarmLevel, int topN);

    /**
     * 物理端口告警种类和数量统计
     * 第一个集合：告警种类
     * 第二个映射：告警级别及其数量
     *
     * @param portIds 物理端口ID
     * @return
     */
    AlarmLevelSum countPortAlarmByDevices(List<String> portIds);

    /**
     * 设备性能告警
     *
     * @param devId: 设备ID
     * @param indexs: 性能、指标ID
     * @return
     * @throws Exception
     */
    Alarm queryLatelyByDeviceIdAndAlarmId(String devId, String indexs) throws Exception;

    /**
     * 根据告警级别和创建时间查询告警
     *
     * @param alarmLevel: 告警级别
     * @param beginTime: 开始创建时间
     * @param endTime: 结束时间
     * @param pageNo: 当前页
     * @param pageSize: 分页大小
     * @return List<Alarm>: 告警集合
     */
    List<Alarm> queryByLevelAndCreateTime(String alarmLevel, Date beginTime, Date endTime, Integer pageNo,
                                          Integer pageSize);

    /**
     * 查询历史告警
     *
     * @param pageNo: 当前页
     * @param pageSize: 分页大小
     * @return
     */
    List<Alarm> queryHistoricalAlarm(Integer pageNo, Integer pageSize);

    /**
     * 查询历史告警
     *
     * @param deviceId: 设备ID
     * @param pageNo: 当前页
     * @param pageSize: 分页大小
     * @return
     */
    List<Alarm> queryHistoricalAlarmByDeviceId(String deviceId, Integer pageNo, Integer pageSize);

    /**
     * 根据查询条件查询告警
     *
     * @return
     */
    List<Alarm> queryAlarmBy(List<String> devIds, List<String> portIds, String alarmLevel, List<String> alarmRuleIds, Date beginTime, Date endTime, Long alarmId, Integer pageNo, Integer pageSize, Map<String, String> sorts, List<Integer> alarmTypes, String... args);

    /**
     * A lighter overload with only device, port and time bounds: no level, rule, paging, sort or
     * type filter.
     */
    List<Alarm> queryAlarmBy(List<String> devIds, List<String> portIds, Date beginTime, Date endTime);

    /**
     * 根据查询条件查询告警
     *
     * @return
     */
    Long countAlarmBy(List<String> devIds, List<String> portIds, String alarmLevel, List<String> alarmRuleIds, Date beginTime, Date endTime, Long alarmId, List<Integer> alarmTypes);

    /**
     * 获取设备最近一条告警
     * @param devId
     * @param alarmRuleId
     * @return
     */
    Alarm queryLatelyByDeviceIdAndTemplateId(String devId, String alarmRuleId);

    /**
     * 根据告警模版ID获取设备告警
     * @param alarmRuleId
     * @return
     */
    List<Alarm> queryAlarmByAlarmRuleId(String alarmRuleId);

    /**
     * 统计告警
     * @param level
     * @param ids
     * @return
     */
    Long countAlarmByLevelAndType(String level, List<String> ids);

    /**
     * Overload of the count above with an additional alarmType given as a String.
     */
    Long countAlarmByLevelAndType(String level, List<String> ids, String alarmType);

    List<Alarm> queryByAlarmRuleIdAndDeviceId(String alarmRuleId, String deviceId);

    List<Alarm> queryByDeviceId(String id);

    /**
     * Pairs with queryAlarmByDevices, which takes the same device list and level plus paging.
     */
    Long countAlarmByDevices(List<String> devIds, String alarmLevel);

    List<Alarm> queryAlarmByDevices(List<String> devIds, String alarmLevel, Integer pageNo, Integer pageSize);

    /**
     * Takes rule ids to filter by, plus optional String arguments passed as varargs.
     */
    List<Alarm> queryByDeviceIds(List<String> devIds, List<String> alarmRuleIds,String... extraArgs);

    List<Alarm> queryAlarmByIds(List<String> ids);

    Alarm queryAlarmByDeviceIdAndAlarmRuleId(String devId, String AlarmRuleId);

    List<Alarm> queryByAlarmRuleIds(List<String> alarmRuleTemplateIds);

    /**
     * Counts over a list of device ids; countByNetworkIds does the same keyed by network ids.
     */
    Long countByDeviceIds(List<String> ids);

    Long countByNetworkIds(List<String> ids);

    /**
     * Takes a set of levels and a candidate device list, and returns device ids as plain Strings
     * rather than alarms.
     */
    List<String> queryDeviceIdsBylevel(List<String> levels, List<String> allDeviceIds);

    Alarm queryLatelyPortAlarm(String devId, String portId, String kpiId);

    AlarmLevelSum countDeviceAlarmSum(List<String> ids);

    List<Map<String, Object>> countDeviceAlarms(List<String> ids, String alarmType);

    /**
     * Returns a primitive long rather than the boxed Long used by the count methods, so a null
     * result cannot be returned.
     */
    long removeByDeviceIds(List<String> alarmRelationDevIds);

    /**
     * queryByKey is passed as a String beside the link ids and levels.
     */
    Long countAlarmSumByLinks(List<String> linkIDs, List<String> alarmLevels, String queryByKey);

    List<Alarm> queryByDeviceIdAndTemplateId(String devId, String templateId, String templateType);

    /**
     * Returns a map from String keys to Long values for the given devices.
     */
    Map<String,Long> countDeviceSumByAlarm(List<String> devId);

    /**
     * Returns a map from String keys to lists of String ids for the given levels.
     */
    Map<String,List<String>> countDeviceIdsByAlarm(List<String> levels);

    List<Alarm> queryPortAlarms(String devId, Integer alarmType, List<String> portIds);

    List<Alarm> queryMonitorAlarms(String devId, String templateId, List<String> indexIds);

    /**
     * Overload that searches across many devices by a single keyword instead of a template and
     * index list.
     */
    List<Alarm> queryMonitorAlarms(List<String> devIds, String keyword);

    /**
     * Takes all of its filters in one AlarmQueryDTO instead of separate parameters.
     */
    List<Alarm> queryAlarms(AlarmQueryDTO queryDTO);

    List<String> queryLevelsByDevId(String id);

    void removeMigrationData();

    /**
     * Overload of queryByDeviceIds without the rule-id list, keeping the String varargs.
     */
    List<Alarm> queryByDeviceIds(List<String> deviceIds, String... extraArgs);

    void dropData();

    /**
     * 根据设备ID和性能指标ID查询最近一条告警
     *
     * @param deviceIds
     * @param mapKey
     * @param alarmType
     * @return
     */
    List<Alarm> queryAlarmByDeviceIdAndIndexes(Map<String, List<String>> deviceIds, String mapKey, String alarmType);

    /**
     * 根据设备ID和告警等级统计告警数量
     * @param deviceIds
     * @param severity
     * @param alarmType
     * @return
     */
    Long countByDeviceIdAndLevel(List<String> deviceIds, String severity, String alarmType);

    /**
     * Batch counterpart of modifyAlarm, taking a list of alarms.
     */
    void modifyAlarms(List<Alarm> handleAlarmOperations);

    /**
     * A mapKey and three id lists select the alarms, and optional String varargs follow.
     */
    List<Alarm> queryAlarmByDeviceIdsAndIndexsAndTemplateIds(String mapKey, List<String> deviceIds, List<String> alarmTemplateIds, List<String> DviceTemplateIds,String... orders);

    /**
     * Takes a retention period in days and can throw a checked Exception, which callers must
     * handle.
     */
    void retainAlarms(int days) throws Exception;

    /**
     * Returns an AlarmLevelSum for one device library, limited to the given Integer alarm types.
     */
    AlarmLevelSum statisticDeviceAlarmSum(String deviceLibraryId, List<Integer> alarmTypes);

    /**
     * Paged like the other queries, with a sorts map and optional String varargs.
     */
    List<Alarm> queryLatelyAlarm(List<String> networkIds, Integer pageNo, Integer pageSize, Map<String, String> sorts,String... extraArgs);

    /**
     * Counts alarms over network ids, without the paging arguments of queryLatelyAlarm.
     */
    Long countAlarm(List<String> networkIds);
}
