/*
 * Wraps the event persistence layer for Spring callers, adding light argument checks and defaults
 * before each call reaches the store. Paged queries fill in missing inputs first: page 1, 10 rows
 * per page, and a one-entry ordering map on a timestamp field when none is given. Several lookups,
 * counts and updates keyed by an id, alarm id or list skip the persistence call and return null, 0
 * or nothing when that key is missing. The remaining methods forward their arguments unchanged.
 */
package com.drarano.dview8.database.service.event.impl;

import com.drarano.dview8.common.model.event.Event;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.event.EventPersistence;
import com.drarano.dview8.database.service.event.EventDBService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EventDBServiceImpl implements EventDBService {

    /**
     * Injected by Spring and the only field, so every method delegates to it and the class keeps
     * no state of its own.
     */
    @Autowired
    private EventPersistence eventPersistence;

    @Override
    public Event queryById(String id) {
        // A null id short-circuits to null without a query; an empty string still reaches
        // selectById.
        if (id == null)
            return null;
        return eventPersistence.selectById(id);
    }

    @Override
    public Event add(Event event) {
        if (event == null)
            return null;
        return eventPersistence.insert(event);
    }
    @Override
    public List<Event> adds(List<Event> events) {
        // Whatever Utils.isEmpty treats as empty is returned as it came in, without calling
        // batchInsert.
        if (Utils.isEmpty(events))
            return events;
        return eventPersistence.batchInsert(events);
    }

    @Override
    public List<Map<String,Object>> countTemplateByDeviceId(String deviceId) {
        // Only a null device id is rejected, returning null rather than an empty list.
        if (deviceId == null)
            return null;
        return eventPersistence.countTemplateByDeviceId(deviceId);
    }

    @Override
    public List<Event> queryByPage(String keyword, List<String> deviceIds, List<String> levels,
                                 Date startTime, Date endTime, Integer pageNum, Integer pageSize,
                                 Map<String, String> orderBy) {
        // Missing or non-positive paging falls back to page 1 of 10 rows; for example pageNum 0
        // and pageSize -5 become 1 and 10.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (pageNum == null || pageNum <= 0) {
            pageNum = 1;
        }

        // LinkedMap keeps insertion order, so the ordering keys reach the persistence layer in the
        // order they were added; the default is a single createTime entry set to DESC.
        if (orderBy == null || orderBy.isEmpty()) {
            orderBy = new LinkedMap<>();
            orderBy.put("createTime", "DESC");
        }
        return eventPersistence.selectByPage(keyword, deviceIds, levels, startTime, endTime, pageNum,
                pageSize, orderBy);
    }

    @Override
    public Long queryHistoryEventCount(String keyword, List<String> deviceIds, List<String> levels, Date startTime, Date endTime) {
        return eventPersistence.selectHistoryEventCount(keyword,deviceIds,levels,startTime,endTime);
    }

    @Override
    public Long countHistoryEventcByLevel(String keyword, String deviceId, List<String> levels) {
        return eventPersistence.countHistoryEventcByLevel(keyword,deviceId,levels);
    }

    @Override
    public Long countHistoryEventcByTemplateInstanceId(String templateId, String instanceId) {
        // The count is forced to 0 only when both ids are empty; either one alone is enough to run
        // the query.
        if(Utils.isEmpty(templateId)&&Utils.isEmpty(instanceId)){
            return 0L;
        }
        return eventPersistence.countHistoryEventcByTemplateInstanceId(templateId,instanceId);
    }
    @Override
    public List<Event> queryPageByAlarmId(String alarmId, Integer pageNum, Integer pageSize, Map<String, String> orderBy) {
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (pageNum == null || pageNum <= 0) {
            pageNum = 1;
        }
        // The paging defaults are applied first, but an empty alarm id still returns null before
        // any query runs.
        if(Utils.isEmpty(alarmId)){
            return null;
        }
        // This default orders by updateTime, whereas queryByPage defaults to createTime.
        if (orderBy == null || orderBy.isEmpty()) {
            orderBy = new LinkedMap<>();
            orderBy.put("updateTime", "DESC");
        }
        return eventPersistence.selectPageByAlarmId(alarmId, pageNum, pageSize, orderBy);
    }
    @Override
    public List<Event> queryByAlarmId(String alarmId) {
        if (!Utils.isEmpty(alarmId)){
            return eventPersistence.selectByAlarmId(alarmId);
        }
        return null;
    }

    @Override
    public void removeByAlarmId(String alarmId) {
        if (!Utils.isEmpty(alarmId)){
            eventPersistence.removeByAlarmId(alarmId);
        }
    }

    @Override
    public void removeById(String id) {
        // No guard here: the id is passed to removeById as given, null included.
        eventPersistence.removeById(id);

    }

    @Override
    public void modifyEvent(Event event) {
        // Only events whose id is non-empty are updated; one without an id is skipped silently.
        if (!Utils.isEmpty(event.getId())){
            eventPersistence.updateEvent(event);
        }
    }
    @Override
    public Long countByAlarmId(String alarmId) {
        if(Utils.isEmpty(alarmId)){
            return 0L;
        }
        return eventPersistence.countByAlarmId(alarmId);
    }
    @Override
    public List<Event> queryUnhandleEvents(Integer limit) {
        // The limit is forwarded as given, so a null or zero limit is left to the persistence
        // layer to interpret.
        return eventPersistence.queryUnhandleEvents(limit);
    }
    @Override
    public List<Event> queryEventByPage(String keyword, String deviceId, String deviceName, String level, String status,
                                        String type,String source,String owner, String remark, Boolean handled, Date startTime, Date endTime,
                                        Integer pageNum, Integer pageSize, Map<String, String> orderBy, List<String> deviceIds) {
        // These checks replace only missing or negative values, so a pageSize or pageNum of 0
        // reaches selectEventByPage unchanged, unlike the other paged queries in this class.
        if (pageSize == null || pageSize < 0) {
            pageSize = 10;
        }
        if (pageNum == null || pageNum < 0) {
            pageNum = 1;
        }
        if (orderBy == null || orderBy.isEmpty()) {
            orderBy = new LinkedMap<>();
            orderBy.put("updateTime", "DESC");
        }
        return eventPersistence.selectEventByPage(keyword, deviceId,deviceName, level, status, type,source, owner,remark,
                handled, startTime, endTime, pageNum, pageSize, orderBy, deviceIds);
    }
    @Override
    public Long countEventByPage(String keyword, String deviceId, String deviceName, String level, String status,
                                 String type, String source, String owner, String remark, Boolean handled, Date startTime, Date endTime, List<String> ids) {
        return eventPersistence.countEventByPage(keyword,deviceId,deviceName, level, status, type, source,owner,remark,handled, startTime, endTime, ids);
    }
    @Override
    public List<Event> queryNoAlarmByDevice(String owner, String device, String level, String status,
                                            Date time, Integer pageNum, Integer pageSize, List<Integer> trap) {
        // Same paging defaults as queryByPage; this query takes no ordering map, so none is
        // defaulted.
        if(pageSize==null||pageSize<=0){
            pageSize=10;
        }
        if(pageNum==null||pageNum<=0){
            pageNum=1;
        }
        return eventPersistence.selectNoAlarmByDevice(owner,device,level,status,time,pageNum, pageSize,trap);
    }

    @Override
    public Long countNoAlarmByDevice(String owner, String device, String level, String status, Date time, List<Integer> trap) {

        return eventPersistence.countNoAlarmByDevice(owner,device,level,status,time,trap);
    }
    @Override
    public void modifyByAlarmIdAndUserId(String alarmId, String userId) {
        // The bulk update runs only when both the alarm id and the user id are non-empty;
        // otherwise the call does nothing.
        if (!Utils.isEmpty(alarmId)&&!Utils.isEmpty(userId)){
            eventPersistence.updateByAlarmIdAndUserId(alarmId,userId);
        }
    }

    @Override
    public void modifyByDeviceIdsAndUserId(List<String> deviceIds, String userId) {
        // Needs a non-empty device id list and user id, otherwise nothing is updated.
        if (!Utils.isEmpty(deviceIds)&&!Utils.isEmpty(userId)){
            eventPersistence.updateByDeviceIdsAndUserId(deviceIds,userId);
        }
    }

    @Override
    public List<Event> queryByAlarmIds(List<String> ids) {
        // Only null short-circuits; an empty list is still sent to selectByAlarmIds.
        if(ids==null)
            return null;
        return eventPersistence.selectByAlarmIds(ids);
    }
    @Override
    public int modifysById(List<Event> events) {
        return eventPersistence.batchUpdateById(events);
    }
    @Override
    public int deleteByIds(List<String> ids) {
        // An empty id list reports 0 deleted without calling deleteAll; otherwise the int from
        // deleteAll is returned.
        if (Utils.isEmpty(ids)){
            return 0;
        }
        return eventPersistence.deleteAll(ids);
    }

    @Override
    public List<Event> queryEventBy(List<String> ids, List<String> levels, Date startTime, Date endTime) {
        return eventPersistence.queryEventBy(ids, levels, startTime, endTime);
    }

    @Override
    public List<Event> queryUnhandleAndUnAlarmEvents(Integer limit) {
        return eventPersistence.selectUnhandleAndUnAlarmEvents(limit);
    }
}
