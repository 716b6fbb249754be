/*
 * Forwards event history writes, reads, counts and deletions to the injected persistence layer
 * without checking ids or lists. Three of the four paged queries replace a missing or non-positive
 * page index or size with page 1 of 10 rows; queryEventHistoryByPage passes its paging through
 * untouched, and none of them takes an ordering map.
 */
package com.drarano.dview8.database.service.event.impl;

import com.drarano.dview8.common.model.event.EventHistory;
import com.drarano.dview8.database.repository.event.EventHistoryPersistence;
import com.drarano.dview8.database.service.event.EventHistoryDBService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EventHistoryDBServiceImpl implements EventHistoryDBService {
    /**
     * Injected by Spring and the only collaborator, so each method is a single call on it.
     */
    @Autowired
    private EventHistoryPersistence eventHistoryPersistence;

    @Override
    public void createEventHistory(EventHistory eventHistory) {
        eventHistoryPersistence.insertEventHistory(eventHistory);
    }
    @Override
    public void createMatchEventHistory(List<EventHistory> eventHistories) {
        // The whole list is written in one persistence call rather than item by item.
        eventHistoryPersistence.insertMatchEventHistory(eventHistories);
    }
    @Override
    public void removeEventHistoryByid(String id) {
        eventHistoryPersistence.deleteEventHistoryByid(id);
    }

    @Override
    public void removeMatchEventHistory(List<String> ids) {
        eventHistoryPersistence.deleteMatchEventHistory(ids);
    }

    @Override
    public EventHistory queryEventHistoryByid(String id) {
        return eventHistoryPersistence.selectEventHistoryByid(id);
    }

    @Override
    public List<EventHistory> queryEventHistoryBy(List<String> owners, List<String> devices, String keyWord, String range, Date start, Date end, Integer pageIndex, Integer pageSize) {
        // For example, pageIndex null and pageSize 0 become 1 and 10 before the query.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (pageIndex == null || pageIndex <= 0) {
            pageIndex = 1;
        }
        return eventHistoryPersistence.selectEventHistoryBy(owners,devices,keyWord,range,start,end,pageIndex,pageSize);
    }

    @Override
    public List<EventHistory> queryEventHistoryPageByAlarm(String alarmId, Integer pageIndex, Integer pageSize) {
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (pageIndex == null || pageIndex <= 0) {
            pageIndex = 1;
        }
        // The alarm id is not checked here, so an empty or null id is passed on to the query.
        return eventHistoryPersistence.selectEventHistoryPageByAlarm(alarmId,pageIndex,pageSize);
    }
    @Override
    public Long countEventHistoryByAlarm(String alarmId) {
        return eventHistoryPersistence.countEventHistoryByAlarm(alarmId);
    }
    @Override
    public List<EventHistory> queryNoAlarmByDevice(String owner, String device, String status, String level,
                                            Date time, Integer pageNum, Integer pageSize) {
        // Status comes before level in this signature and in the call below, the reverse of the
        // event service's queryNoAlarmByDevice, so callers must pass them in this order.
        if(pageSize==null||pageSize<=0){
            pageSize=10;
        }
        if(pageNum==null||pageNum<=0){
            pageNum=1;
        }
        return eventHistoryPersistence.selectNoAlarmByDevice(owner,device,status,level,time,pageNum, pageSize);
    }
    @Override
    public Long countNoAlarmByDevice(String owner, String device, String status, String level, Date time) {
        return eventHistoryPersistence.countNoAlarmByDevice(owner,device,status,level,time);
    }
    @Override
    public List<EventHistory> queryEventHistoryByPage(String keyword, String owner, String device, String status,
                                                      String level, String type, String source, String remark, Boolean isHandle,
                                                      Date start, Date end, Integer pageIndex, Integer pageSize) {
        // No paging defaults here, so a null or zero pageIndex or pageSize reaches
        // selectEventHistoryByPage as given.
        return eventHistoryPersistence.selectEventHistoryByPage(keyword, owner, device, status, level, type, source,
                remark, isHandle, start, end, pageIndex, pageSize);
    }
    @Override
    public Long countEventHistoryByPage(String keyword, String owner, String device, String status, String level,
                                        String type, String source, String remark, Boolean isHandle, Date start,
                                        Date end) {
        // Takes the same filters as queryEventHistoryByPage without the paging pair.
        return eventHistoryPersistence.countEventHistoryByPage(keyword, owner, device, status, level, type, source,
                remark, isHandle, start, end);
    }
    @Override
    public Long countEventHistoryByLevel(String ids) {
        // The ids arrive as one String rather than a list and are forwarded unchanged.
        return eventHistoryPersistence.countEventHistoryByLevel(ids);
    }
}
