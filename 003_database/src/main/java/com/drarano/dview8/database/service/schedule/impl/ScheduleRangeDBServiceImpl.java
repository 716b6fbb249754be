/*
 * Stores and reads schedule ranges through the injected ScheduleRangePersistence, and expands a
 * weekly time window into dated entries. Most methods forward directly; queryById returns null for
 * an empty id, and queryWithPage uses page 1, size 10 and updateTime DESC ordering when those are
 * missing or non-positive. generateScheduleDate works only on its arguments: it walks day by day
 * from startDate to the end of endDate's day and appends a StartEndTime to the caller's list for
 * each day whose weekday matches.
 */
package com.drarano.dview8.database.service.schedule.impl;

import com.drarano.dview8.common.model.schedule.ScheduleRange;
import com.drarano.dview8.common.model.schedule.StartEndTime;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.schedule.ScheduleRangePersistence;
import com.drarano.dview8.database.service.schedule.ScheduleRangeDBService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Schedule range
 */
@Service
public class ScheduleRangeDBServiceImpl implements ScheduleRangeDBService {

    @Autowired
    private ScheduleRangePersistence scheduleRangePersistence;
    
    @Override
    public void add(ScheduleRange scheduleRange) {
        this.scheduleRangePersistence.insertOne(scheduleRange);
    }

    @Override
    public List<ScheduleRange> queryByName(String name, String excludeId) {
        return this.scheduleRangePersistence.queryByName(name, excludeId);
    }

    @Override
    public List<ScheduleRange> queryWithPage(Integer pageNum, Integer pageSize, Map<String, String> orderMap, Map<String, Object> searchInfo) {
        // Same defaults as the schedule service: null or non-positive paging values become page 1
        // of size 10, and a null or empty orderMap is replaced locally by updateTime DESC.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (pageNum == null || pageNum <= 0) {
            pageNum = 1;
        }
        if (orderMap == null || orderMap.isEmpty()) {
            orderMap = new LinkedMap<>();
            orderMap.put("updateTime", "DESC");
        }
        return this.scheduleRangePersistence.queryWithPage(pageNum, pageSize, orderMap, searchInfo);
    }

    @Override
    public long countWithPage(Map<String, Object> searchInfo) {
        return this.scheduleRangePersistence.countWithPage(searchInfo);
    }

    @Override
    public List<ScheduleRange> queryAll() {
        return this.scheduleRangePersistence.queryAll();
    }

    @Override
    public long count() {
        return this.scheduleRangePersistence.count();
    }

    @Override
    public void modifyById(String id, ScheduleRange schedulerange) {
        this.scheduleRangePersistence.modifyById(id, schedulerange);
    }

    @Override
    public ScheduleRange queryById(String id) {
        if (Utils.isEmpty(id)) {
            return null;
        }
        return this.scheduleRangePersistence.queryById(id);
    }

    @Override
    public ScheduleRange deleteById(String id) {
        return this.scheduleRangePersistence.deleteById(id);
    }

    @Override
    public List<ScheduleRange> queryByIds(List<String> ids) {
        return this.scheduleRangePersistence.queryByIds(ids);
    }

    /**
     * Appends to the caller-owned list rather than returning one, so calls for several weekdays
     * can fill one list. weekday runs 0 for Sunday to 6 for Saturday, so a value outside that
     * range adds nothing. With startDate on a Monday, endDate the following Monday and weekday 1,
     * two entries are added, one per Monday. With isToday set, only the entry whose day equals
     * today is kept.
     */
    @Override
    public void generateScheduleDate(List<StartEndTime> list, Date startDate, Date endDate, String startTime,
            String endTime, int weekday, boolean isToday) {
        Calendar calendar = Calendar.getInstance();
        // today and currentDay are both built by the same format-then-parse round trip, so the
        // isToday check compares the two on equal terms.
        Date today = Utils.string2Date(Utils.convertDate2String(new Date()));
        // The end bound is inclusive. If startDate falls on a later day than endDate, nothing is added.
        Calendar endCalendar = Calendar.getInstance();
        // endDate is copied into its own Calendar, so setting the time fields here leaves the
        // caller's Date unchanged.
        endCalendar.setTime(endDate);
        endCalendar.set(Calendar.HOUR_OF_DAY, 23);
        endCalendar.set(Calendar.MINUTE, 59);
        endCalendar.set(Calendar.SECOND, 59);
        endCalendar.set(Calendar.MILLISECOND, 999);
        Date lastMoment = endCalendar.getTime();
        while (startDate.compareTo(lastMoment) <= 0) {
            calendar.setTime(startDate);
            Date currentDay = Utils.string2Date(Utils.convertDate2String(startDate));
            // only days matching the weekday (Sunday = 0)
            if ((calendar.get(Calendar.DAY_OF_WEEK) - 1) == weekday) {
                // Each entry joins the formatted day and the caller's time string with one space;
                // with startTime 08:00 the start is that day's text followed by " 08:00". The time
                // strings are not parsed or checked.
                String dateStr = Utils.dateToString(startDate);
                String vStartTime = dateStr + " " + startTime;
                String vEndTime = dateStr + " " + endTime;
                StartEndTime tm = new StartEndTime();
                tm.setStartTime(vStartTime);
                tm.setEndTime(vEndTime);
                if (isToday) {
                    if (today.getTime() == currentDay.getTime()) {
                        list.add(tm);
                    }
                }
                else {
                    list.add(tm);
                }
            }
            // next day
            calendar.add(Calendar.DATE, 1);
            // Stepping one calendar day keeps startDate's time of day, so the loop bound is the
            // last moment of endDate's day and the final day is always reached.
            startDate = calendar.getTime();
        }
    }

}
