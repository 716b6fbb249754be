/*
 * Spring service that sits between callers and the injected AlarmPersistence repository for
 * storing, updating, deleting, querying and counting alarms. Most methods check their arguments
 * first and then forward the call unchanged. When a check fails, the method ends early with null,
 * 0, an empty list or no write at all, depending on the method. Paged queries fill in a default
 * page number, page size and sort order before delegating. Two per-level summary methods call this
 * class's own counting and lookup methods once per severity. The class holds no state apart from
 * the repository reference.
 */
package com.drarano.dview8.database.service.alarm.impl;

import com.drarano.dview8.common.dto.alarm.AlarmQueryDTO;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmLevelSum;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.alarm.AlarmPersistence;
import com.drarano.dview8.database.service.alarm.AlarmDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AlarmDBServiceImpl implements AlarmDBService
{
    /**
     * Injected by Spring. Every method here delegates to this repository, so the service cannot be
     * used before injection.
     */
    @Autowired
    private AlarmPersistence alarmPersistence;

    @Override
    public void addAlarm(Alarm alarm)
    {
        // A null alarm is silently ignored rather than passed on as an insert.
        if (alarm != null)
        {
            alarmPersistence.insertAlarm(alarm);
        }
    }

    @Override
    public void addAlarms(List<Alarm> alarms)
    {
        // Batch insert runs only when Utils.isEmpty rejects nothing. An empty batch therefore
        // never reaches the repository.
        if (!Utils.isEmpty(alarms))
        {
            alarmPersistence.insertAlarms(alarms);
        }
    }

    @Override
    public Alarm queryAlarmById(String id)
    {
        // Returning null here means a caller cannot tell an invalid id from an alarm that does not
        // exist.
        if (Utils.isEmpty(id))
        {
            return null;
        }

        return alarmPersistence.selectAlarmById(id);
    }

    @Override
    public void modifyAlarm(Alarm alarm)
    {
        // The update is keyed by id, so an alarm whose id Utils.isEmpty rejects is skipped instead
        // of being updated.
        if (!Utils.isEmpty(alarm.getId()))
        {
            alarmPersistence.updateAlarm(alarm);
        }
    }

    @Override
    public void deleteAlarm(String id)
    {
        if (!Utils.isEmpty(id))
        {
            alarmPersistence.deleteAlarm(id);
        }
    }

    @Override
    public void deleteAlarms(List<String> ids)
    {
        // Batch delete is skipped when the id list is empty.
        if (!Utils.isEmpty(ids))
        {
            alarmPersistence.deleteAlarms(ids);
        }
    }

    @Override
    public List<Alarm> queryTopNAlarm(String deviceId, int n)
    {
        // Both a device id and a positive limit are required. For example, n = 0 returns null
        // without running a query.
        if (Utils.isEmpty(deviceId) || n < 1)
        {
            return null;
        }

        return alarmPersistence.selectTopNAlarm(deviceId, n);
    }

    @Override
    public Long queryCountByDeviceIdAndAlramLevel(String deviceId, String level)
    {
        // Both the device and the level must be present before counting. Otherwise the result is
        // null, not zero.
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(level))
        {
            return null;
        }

        return alarmPersistence.selectCountByDeviceIdAndAlramLevel(deviceId, level);
    }

    @Override
    public Alarm queryLatelyByDeviceIdAndAlarmId(String deviceId, String alarmRuleId)
            throws Exception
    {
        // Both ids are required. The exception declared by the repository call is propagated to
        // the caller.
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(alarmRuleId))
        {
            return null;
        }
        return alarmPersistence.queryLatelyByDeviceIdAndAlarmId(deviceId, alarmRuleId);
    }

    @Override
    public List<Alarm> queryByLevelAndCreateTime(String level, Date beginTime, Date endTime,
            Integer pageNo, Integer pageSize)
    {
        // Paging defaults: a missing or non-positive size becomes 10 and a missing or non-positive
        // page becomes 1. For example, pageNo = 0 with pageSize = -5 queries page 1 with 10 rows.
        // The level and time bounds are passed on without checks.
        if (pageSize == null || pageSize <= 0)
        {
            pageSize = 10;
        }

        if (pageNo == null || pageNo <= 0)
        {
            pageNo = 1;
        }
        return alarmPersistence.selectByLevelAndCreateTime(level, beginTime, endTime, pageNo,
                pageSize);
    }

    @Override
    public List<Alarm> queryHistoricalAlarm(Integer pageNo, Integer pageSize)
    {
        // Same paging defaults as the level query: size 10 and page 1 when missing or not
        // positive.
        if (pageSize == null || pageSize <= 0)
        {
            pageSize = 10;
        }

        if (pageNo == null || pageNo <= 0)
        {
            pageNo = 1;
        }

        return alarmPersistence.selectHistoricalAlarm(pageNo, pageSize);
    }

    @Override
    public List<Alarm> queryHistoricalAlarmByDeviceId(String deviceId, Integer pageNo,
            Integer pageSize)
    {
        // The device id is checked before the paging defaults are applied, so an empty id returns
        // null whatever the paging arguments are.
        if (Utils.isEmpty(deviceId))
        {
            return null;
        }

        if (pageSize == null || pageSize <= 0)
        {
            pageSize = 10;
        }

        if (pageNo == null || pageNo <= 0)
        {
            pageNo = 1;
        }

        return alarmPersistence.selectHistoricalAlarmByDeviceId(deviceId, pageNo, pageSize);
    }

    @Override
    public Alarm queryLatelyByDeviceIdAndTemplateId(String deviceId, String tmpltId)
    {
        // Both the device id and the template id are required to look up the most recent matching
        // alarm.
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(tmpltId))
        {
            return null;
        }

        return alarmPersistence.queryLatelyByDeviceIdAndTemplateId(deviceId, tmpltId);
    }

    @Override
    public List<Alarm> queryAlarmByAlarmRuleId(String alarmRuleId)
    {
        // A rule id rejected by Utils.isEmpty yields null rather than an empty list.
        if (Utils.isEmpty(alarmRuleId))
        {
            return null;
        }

        return alarmPersistence.queryAlarmByAlarmRuleId(alarmRuleId);
    }

    @Override
    public List<Alarm> queryAlarmBy(List<String> deviceIds, List<String> detailIds, String message,
            List<String> level, Date beginTime, Date endTime, Long duration, Integer pageNo,
            Integer pageSize, Map<String, String> sorts, List<Integer> ifIndexes, String... fileds)
    {
        // Paging defaults are size 10 and page 1. The filter lists, message, time range and
        // duration are forwarded as given.
        if (pageSize == null || pageSize <= 0)
        {
            pageSize = 10;
        }

        if (pageNo == null || pageNo <= 0)
        {
            pageNo = 1;
        }

        // When no sort is supplied, a new ordered map sorting by updateTime descending is used.
        // LinkedMap keeps insertion order, so with several sort keys the order of entries is the
        // order they were added. A caller's non-empty map is passed through untouched.
        if (sorts == null || sorts.isEmpty())
        {
            sorts = new LinkedMap<String, String>();
            sorts.put("updateTime", "DESC");
        }

        return alarmPersistence.selectAlarmBy(deviceIds, detailIds, message, level, beginTime,
                endTime, duration, pageNo, pageSize, sorts, ifIndexes, fileds);
    }

    @Override
    public Long countAlarmBy(List<String> deviceIds, List<String> detailIds, String message,
            List<String> level, Date beginTime, Date endTime, Long duration, List<Integer> ifIndexes)
    {
        // No argument checks here. All filtering, including how null filters are treated, is left
        // to the repository.
        return alarmPersistence.countAlarmBy(deviceIds, detailIds, message, level, beginTime,
                endTime, duration, ifIndexes);
    }

    @Override
    public Long countAlarmByLevelAndType(String level, List<String> deviceIds)
    {
        Long count = alarmPersistence.countAlarmByLevelAndType(level, deviceIds);
        // A null count from the repository is turned into 0, so callers can safely unbox the
        // result.
        if (count == null)
        {
            count = 0L;
        }
        return count;
    }

    @Override
    public List<Alarm> queryByAlarmRuleIdAndDeviceId(String alarmRuleId, String deviceId)
    {
        // The check uses AND, so null comes back only when both ids are empty. If just one is
        // present, the query runs with the other one empty.
        if (Utils.isEmpty(alarmRuleId) && Utils.isEmpty(deviceId))
        {
            return null;
        }

        return alarmPersistence.selectByAlarmRuleIdAndDeviceId(alarmRuleId, deviceId);
    }

    @Override
    public List<Alarm> queryByDeviceId(String deviceId)
    {
        if (Utils.isEmpty(deviceId))
        {
            return null;
        }

        return alarmPersistence.selectByDeviceId(deviceId);
    }

    @Override
    public Long countAlarmByDevices(List<String> deviceIds, String level)
    {
        // Forwarded without checks. countDeviceSumByAlarm calls this once per severity level.
        return alarmPersistence.countAlarmByDevices(deviceIds, level);
    }

    @Override
    public AlarmLevelSum countPortAlarmByDevices(List<String> deviceIds)
    {
        return alarmPersistence.countPortAlarmByDevices(deviceIds);
    }

    @Override
    public List<Alarm> queryAlarmByDevices(List<String> deviceIds, String level, Integer pageNo,
            Integer pageSize)
    {
        // Paging defaults are size 10 and page 1, as in the other paged queries.
        if (pageSize == null || pageSize <= 0)
        {
            pageSize = 10;
        }

        if (pageNo == null || pageNo <= 0)
        {
            pageNo = 1;
        }
        return alarmPersistence.selectAlarmByDevices(deviceIds, level, pageNo, pageSize);
    }

    @Override
    public List<Alarm> queryByDeviceIds(List<String> ruleType, List<String> deviceIds,
            String... fileds)
    {
        return alarmPersistence.selectByDeviceIds(ruleType, deviceIds, fileds);
    }

    @Override
    public List<Alarm> queryAlarmByIds(List<String> ids)
    {
        // Only null is rejected here. An empty id list is still sent to the repository.
        if (ids == null) {
            return null;
        }
        return alarmPersistence.selectAlarmByIds(ids);
    }

    @Override
    public Alarm queryAlarmByDeviceIdAndAlarmRuleId(String deviceId, String alarmRuleId)
    {
        // As in queryByAlarmRuleIdAndDeviceId, the lookup is skipped only when both ids are empty.
        if (Utils.isEmpty(deviceId) && Utils.isEmpty(alarmRuleId)) {
            return null;
        }

        return alarmPersistence.selectAlarmByDeviceIdAndAlarmRuleId(deviceId, alarmRuleId);
    }

    @Override
    public List<Alarm> queryByAlarmRuleIds(List<String> alarmRuleIds) {
        // A null list returns null, while an empty list is forwarded.
        if (alarmRuleIds == null) {
            return null;
        }
        return alarmPersistence.selectByAlarmRuleIds(alarmRuleIds);
    }
    
    @Override
    public Long countByDeviceIds(List<String> deviceIds)
    {
        // An empty or missing device list counts as 0 without querying.
        if (!Utils.isEmpty(deviceIds))
        {
            return alarmPersistence.countByDeviceIds(deviceIds);
        }
        return 0L;
    }

    @Override
    public Long countByNetworkIds(List<String> networkIds)
    {
        // Unlike countByDeviceIds, only null is short-circuited to 0. An empty network list still
        // reaches the repository.
        if (networkIds != null)
        {
            return alarmPersistence.countByNetworkIds(networkIds);
        }
        return 0L;
    }

    @Override
    public List<String> queryDeviceIdsBylevel(List<String> devcieIds, List<String> level)
    {
        // Returns an empty list rather than null, so countDeviceIdsByAlarm always stores a list
        // under each level.
        if (devcieIds == null || level == null)
        {
            return new ArrayList<>();
        }
        return alarmPersistence.selectDeviceIdsBylevel(devcieIds, level);
    }

    @Override
    public Alarm queryLatelyPortAlarm(String deviceId, String index, String temId)
    {
        // The device id, port index and template id must all be present. Otherwise the result is
        // null.
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(index) || Utils.isEmpty(temId))
        {
            return null;
        }

        return alarmPersistence.selectLatelyPortAlarm(deviceId, index, temId);
    }

    @Override
    public Long queryCountByDevicePortIdAndAlramLevel(String deviceId, String portId, String level)
    {
        // All three keys are required. A missing one gives null, not zero.
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(level) || Utils.isEmpty(portId))
        {
            return null;
        }
        return alarmPersistence.selectCountByDevicePortIdAndAlramLevel(deviceId, portId, level);
    }

    @Override
    public List<Alarm> queryAlarmBy(List<String> deviceIds, List<String> level, Date beginTime,
            Date endTime)
    {
        return alarmPersistence.queryAlarmBy(deviceIds, level, beginTime, endTime);
    }

    @Override
    public AlarmLevelSum countDeviceAlarmSum(List<String> deviceIds)
    {
        // An empty device list gives null instead of a summary object.
        if (Utils.isEmpty(deviceIds))
        {
            return null;
        }
        return alarmPersistence.countDeviceAlarmSum(deviceIds);
    }

    @Override
    public List<Map<String, Object>> countDeviceAlarms(List<String> deviceIds, String devCategory)
    {
        return alarmPersistence.countDeviceAlarms(deviceIds, devCategory);
    }

    @Override
    public long removeByDeviceIds(List<String> deviceIds)
    {
        // Returns the repository's deletion count, or 0 without touching storage when the list is
        // empty.
        if (Utils.isEmpty(deviceIds))
        {
            return 0;
        }
        return alarmPersistence.deleteByDeviceIds(deviceIds);
    }

    @Override
    public Long countAlarmSumByLinks(List<String> deviceIds, List<String> portIds, String level)
    {
        // The link count needs both device ids and port ids. If either list is empty the result is
        // 0 and the level is not checked.
        if (Utils.isEmpty(deviceIds) || Utils.isEmpty(portIds))
        {
            return 0L;
        }
        return alarmPersistence.countAlarmSumByLinks(deviceIds, portIds, level);
    }
    
    @Override
    public List<Alarm> queryByDeviceIdAndTemplateId(String deviceId, String templateId, String categoryId)
    {
        // The device id is mandatory and at least one of template and category must be present.
        // For example, device "d1" with both of the others empty returns null.
        if (Utils.isEmpty(deviceId) || (Utils.isEmpty(templateId) && Utils.isEmpty(categoryId)))
        {
            return null;
        }
        return alarmPersistence.queryByDeviceIdAndTemplateId(deviceId, templateId, categoryId);
    }

    @Override
    public Map<String,Long> countDeviceSumByAlarm(List<String> deviceIds) {
        // One count query is run for each of three levels through countAlarmByDevices. The map
        // holds the keys Critical, Warning and Info, each with whatever count the repository
        // returned.
        Map<String,Long>map=new HashMap<>();
        Long criticalSum = countAlarmByDevices(deviceIds, "Critical");
        map.put("Critical", criticalSum);
        Long warningSum = countAlarmByDevices(deviceIds, "Warning");
        map.put("Warning", warningSum);
        Long infoSum = countAlarmByDevices(deviceIds, "Info");
        map.put("Info", infoSum);
        return map;
    }

    @Override
    public Map<String, List<String>> countDeviceIdsByAlarm(List<String> deviceIds) {
        Map<String,List<String>>map=new HashMap<>();
        // A new single-element level list is built for each query, so each repository call gets
        // its own list. Null device ids give an empty list under each key through the guard in
        // queryDeviceIdsBylevel.
        List<String> levels = new ArrayList<>();
        levels.add("Critical");
        List<String> criticalDeviceIds = queryDeviceIdsBylevel(deviceIds, levels);
        map.put("Critical", criticalDeviceIds);
        levels = new ArrayList<>();
        levels.add("Warning");
        List<String> warningDeviceIds = queryDeviceIdsBylevel(deviceIds, levels);
        map.put("Warning", warningDeviceIds);
        levels = new ArrayList<>();
        levels.add("Info");
        List<String> infoDeviceIds = queryDeviceIdsBylevel(deviceIds, levels);
        map.put("Info", infoDeviceIds);
        return map;
    }
    
    @Override
    public List<Alarm> queryPortAlarms(String deviceId, Integer ifIndex,
            List<String> templateIds)
    {
        // Port indexes start at 1. A null or smaller index, such as 0, returns null before the
        // template list is considered.
        if (Utils.isEmpty(deviceId) || null == ifIndex || 1 > ifIndex)
        {
            return null;
        }
        return alarmPersistence.selectPortAlarms(deviceId, ifIndex, templateIds);
    }

	@Override
	public List<Alarm> queryMonitorAlarms(String deviceId, String categoryId,List<String> types) {
		// This overload requires a device, a category and a non-empty type list.
		if (Utils.isEmpty(deviceId)||Utils.isEmpty(categoryId)||Utils.isEmpty(types))
		{
			return null;
		}
		return alarmPersistence.selectMonitorAlarms(deviceId,categoryId,types);
	}

	@Override
	public List<Alarm> queryMonitorAlarms(List<String> deviceIds,
			String categoryId) {
		// This overload takes many devices and no type filter. It still requires both the devices
		// and the category.
		if (Utils.isEmpty(deviceIds)||Utils.isEmpty(categoryId))
		{
			return null;
		}
		return alarmPersistence.selectMonitorAlarms(deviceIds,categoryId);
	}

    @Override
    public List<Alarm> queryAlarms(AlarmQueryDTO condition)
    {
        // The whole condition object is forwarded. Its validation, if any, happens in the
        // repository.
        return alarmPersistence.selectAlarms(condition);
    }
    
    @Override
    public List<String> queryLevelsByDevId(String deviceId)
    {
        // A device id rejected by Utils.isEmpty yields null rather than an empty level list.
        if (Utils.isEmpty(deviceId))
        {
            return null;
        }
        return alarmPersistence.queryLevelsByDevId(deviceId);
    }
    
    @Override
    public void removeMigrationData()
    {
        // Forwarded with no arguments or checks. Any effect on stored data is decided by the
        // repository.
        alarmPersistence.removeMigrationData();
    }

    @Override
    public List<Alarm> queryByDeviceIds(List<String> deviceIds, String... fields)
    {
        return alarmPersistence.queryByDeviceIds(deviceIds,fields);
    }

    @Override
    public void dropData() {
        // Forwarded directly with no guard, so a call reaches the repository every time.
        alarmPersistence.dropData();
    }

    @Override
    public List<Alarm> queryAlarmByDeviceIdAndIndexes(Map<String, List<String>> deviceIdToIndexMap,
            String sFlow, String sflowAlertId) {
        // The map from device id to indexes and both sFlow arguments are forwarded without checks.
        return alarmPersistence.queryAlarmByDeviceIdAndIndexes(deviceIdToIndexMap,sFlow,sflowAlertId);
    }

    @Override
    public Long countByDeviceIdAndLevel(List<String> deviceIds, String level, String categoryId) {
        return alarmPersistence.countByDeviceIdAndLevel(deviceIds,level,categoryId);
    }
    @Override
    public List<Alarm> queryAlarmByDeviceIdsAndIndexsAndTemplateIds(String type,List<String> deviceIds,List<String> indexs,List<String> templateIds,String... fields){
        return alarmPersistence.queryAlarmByDeviceIdsAndIndexsAndTemplateIds(type,deviceIds,indexs,templateIds,fields);
    }
    @Override
    public void modifyAlarms(List<Alarm> alarms)
    {
        // Batch update is skipped when the list is empty, in the same way as addAlarms.
        if (!Utils.isEmpty(alarms))
        {
            alarmPersistence.updateAlarms(alarms);
        }
    }

    @Override
    public void retainAlarms(int num) throws Exception {
        // The count is forwarded unchecked, and the exception declared by this method can come
        // from the repository call.
        alarmPersistence.retainAlarms(num);
    }

    @Override
    public AlarmLevelSum statisticDeviceAlarmSum(String deviceId, List<Integer> portIdList) {
        // Only the device id is checked. The port id list may be null or empty when it reaches the
        // repository.
        if (Utils.isEmpty(deviceId)){
            return null;
        }
        return alarmPersistence.statisticDeviceAlarmSum(deviceId, portIdList);
    }

    @Override
    public Long countAlarmByLevelAndType(String level, List<String> deviceIds, String message) {
        // Unlike the two-argument overload, a null count is not replaced with 0 here.
        return alarmPersistence.countAlarmByLevelAndType(level,deviceIds,message);
    }

    @Override
    public List<Alarm> queryLatelyAlarm(List<String> deviceIds, Integer pageNo, Integer pageSize,
                                        Map<String, String> sorts, String... fields) {
        // This query uses a default page size of 20, not the 10 used elsewhere. The page defaults
        // to 1.
        if (pageSize == null || pageSize <= 0)
        {
            pageSize = 20;
        }

        if (pageNo == null || pageNo <= 0)
        {
            pageNo = 1;
        }

        // Default sort is updateTime descending, built in an insertion-ordered LinkedMap as in
        // queryAlarmBy.
        if (sorts == null || sorts.isEmpty())
        {
            sorts = new LinkedMap<String, String>();
            sorts.put("updateTime", "DESC");
        }

        return alarmPersistence.queryLatelyAlarm(deviceIds, pageNo, pageSize, sorts, fields);
    }

    @Override
    public Long countAlarm(List<String> deviceIds) {
        // Forwarded unchecked, so the result may differ from countByDeviceIds, which returns 0 for
        // an empty list.
        return alarmPersistence.countAlarm(deviceIds);
    }
}
