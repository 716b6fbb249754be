/*
 * Declares the operations for adding, changing, removing, counting and querying Alarm objects.
 * They take single objects, id lists, device and port keys, rule and template ids, levels,
 * subtypes, Date ranges and boxed Integer paging values. Results come back as Alarm lists, boxed
 * Long counts, AlarmLevelSum totals or maps. Every method is abstract, so callers share no state
 * through this type and depend only on these signatures. Several queries end in a String... one
 * varargs parameter, which a caller may leave out entirely.
 */
package com.drarano.dview8.database.service.alarm;

import com.drarano.dview8.common.dto.alarm.AlarmQueryDTO;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmLevelSum;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface AlarmDBService {
	void addAlarm(Alarm alarm);
	/**
	 * Batch form of addAlarm; deleteAlarms and modifyAlarms give matching batch forms that take an
	 * id list and an Alarm list.
	 */
	void addAlarms(List<Alarm> alarms);
	Alarm queryAlarmById(String id);
	void modifyAlarm(Alarm alarm);
	void deleteAlarm(String id);
	void deleteAlarms(List<String> ids);
	Long queryCountByDeviceIdAndAlramLevel(String deviceId, String alramLevel);
	Long queryCountByDevicePortIdAndAlramLevel(String deviceId, String portId, String alramLevel);
	/**
	 * Unlike queryByLevelAndCreateTime, start is a String rather than a Date, and limit is a
	 * primitive int, so it cannot be null.
	 */
	List<Alarm> queryTopNAlarm(String start, int limit);
	AlarmLevelSum countPortAlarmByDevices(List<String> deviceIds);
	Alarm queryLatelyByDeviceIdAndAlarmId(String deviceId, String ruleId);
	List<Alarm> queryByLevelAndCreateTime(String alramLevel, Date startTime, Date endTime, Integer pageNo, Integer pageSize);
	List<Alarm> queryHistoricalAlarm(Integer pageNo, Integer pageSize);
	List<Alarm> queryHistoricalAlarmByDeviceId(String deviceId, Integer pageNo, Integer pageSize);
	/**
	 * Widest filter query, taking device ids, levels, a device name, subtypes, a Date range, a
	 * Long port bandwidth, paging, a tag map and Integer notice statuses, then the varargs one.
	 * countAlarmBy takes the same filters, with a device name prefix instead and without paging,
	 * tags or varargs.
	 */
	List<Alarm> queryAlarmBy(List<String> deviceIds, List<String> levels, String deviceName, List<String> subtypes,
	                         Date startTime, Date endTime, Long portIfbw, Integer pageNo, Integer pageSize, Map<String,String> tagsFilter, List<Integer> includeNoticeStatus, String... one);
	/**
	 * Overload with a different argument order: severities first, then device ids and a Date
	 * range, with no paging.
	 */
	List<Alarm> queryAlarmBy(List<String> severities, List<String> deviceIds, Date startTime, Date endTime);
	Long countAlarmBy(List<String> deviceIds, List<String> levels, String deviceNamePrefix, List<String> subtypes,
	                  Date startTime, Date endTime, Long portIfbw, List<Integer> includeStatus);
	Alarm queryLatelyByDeviceIdAndTemplateId(String deviceId, String templateId);
	List<Alarm> queryAlarmByAlarmRuleId(String ruleId);
	Long countAlarmByLevelAndType(String alramLevel,  List<String> subtypes);
	/**
	 * Same as the two-argument form, plus a deviceId after the subtypes list.
	 */
	Long countAlarmByLevelAndType(String alramLevel, List<String> subtypes, String deviceId );
	List<Alarm> queryByAlarmRuleIdAndDeviceId(String ruleId, String deviceId);

	List<Alarm> queryByDeviceId(String deviceId);

	Long countAlarmByDevices(List<String> deviceIds, String level);

	List<Alarm> queryAlarmByDevices(List<String> deviceIds, String level, Integer pageNo, Integer pageSize);

	/**
	 * The other queryByDeviceIds overload has no levels list. A call that passes only a device
	 * list resolves to that overload, since this form needs a second List argument.
	 */
	List<Alarm> queryByDeviceIds(List<String> deviceIds, List<String> alramLevel, String... one);

	List<Alarm> queryAlarmByIds(List<String> alarmIds);

    Alarm queryAlarmByDeviceIdAndAlarmRuleId(String deviceId, String ruleId);

    List<Alarm> queryByAlarmRuleIds(List<String> alarmRuleIds);

    Long countByDeviceIds(List<String> deviceIds);

    Long countByNetworkIds(List<String> networkIds);

    List<String> queryDeviceIdsBylevel(List<String> levels, List<String> subTypes);

    Alarm queryLatelyPortAlarm(String srcDev, String srcPort, String level);

    AlarmLevelSum countDeviceAlarmSum(List<String> devIds);

    List<Map<String, Object>> countDeviceAlarms(List<String> devIds, String level);

	/**
	 * Returns a primitive long, unlike the boxed Long counts elsewhere here, so the result cannot
	 * be null.
	 */
	long removeByDeviceIds(List<String> deviceIds);

	Long countAlarmSumByLinks(List<String> linkIds, List<String> subtypes, String severity);

	List<Alarm> queryByDeviceIdAndTemplateId(String deviceId, String templateId, String severity);

	Map<String,Long> countDeviceSumByAlarm(List<String> deviceIds);

	/**
	 * Both maps are keyed by String: countDeviceSumByAlarm maps to Long values, and this one maps
	 * to lists of strings.
	 */
	Map<String,List<String>> countDeviceIdsByAlarm(List<String> deviceIds);

	List<Alarm> queryPortAlarms(String deviceId, Integer portIndex, List<String> levels);

	List<Alarm> queryMonitorAlarms(String deviceId, String moAlarmSettingId, List<String> severities);

	List<Alarm> queryMonitorAlarms(List<String> deviceIds, String moAlarmSettingId);

	List<Alarm> queryAlarms(AlarmQueryDTO alarmQueryDTO);

	List<String> queryLevelsByDevId(String deviceId);

	/**
	 * removeMigrationData and dropData take no arguments and return nothing; the same pair appears
	 * in AlarmHistoryDBService and DeviceAlarmSettingDBService.
	 */
	void removeMigrationData();

	List<Alarm> queryByDeviceIds(List<String> devIds, String... one);

	void dropData();

	List<Alarm> queryAlarmByDeviceIdAndIndexes(Map<String, List<String>> collect, String deviceId, String severites);

	Long countByDeviceIdAndLevel(List<String> subTypes, String deviceId, String level);

	void modifyAlarms(List<Alarm> alarms);

	List<Alarm> queryAlarmByDeviceIdsAndIndexsAndTemplateIds(String deviceId, List<String> portIndexs, List<String> templateIds, List<String> severities, String... one);

	/**
	 * timeframe is a primitive int whose unit the signature does not state;
	 * AlarmHistoryDBService.retainHistoryAlarms has the same shape.
	 */
	void retainAlarms(int timeframe);

	/**
	 * statuses is a List of Integer, like the status lists passed to queryAlarmBy and
	 * countAlarmBy.
	 */
	AlarmLevelSum statisticDeviceAlarmSum(String deviceId, List<Integer> statuses);

	List<Alarm> queryLatelyAlarm(List<String> deviceIds, Integer pageNo, Integer pageSize, Map<String, String> tagsFilter, String... one);

	Long countAlarm(List<String> deviceIds);
}
