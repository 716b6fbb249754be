/*
 * Declares queries over CPU utilization records at hour, day, week, month and quarter granularity,
 * each granularity with its own model type. Range queries take a device id or a device-group id
 * together with a start and end Date. Top-N queries take a list of device ids, and each
 * granularity also has a drop method with no arguments.
 */
package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.common.model.monitor.CPUUtiliDay;
import com.drarano.dview8.common.model.monitor.CPUUtiliHour;
import com.drarano.dview8.common.model.monitor.CPUUtiliMonth;
import com.drarano.dview8.common.model.monitor.CPUUtiliQuarter;
import com.drarano.dview8.common.model.monitor.CPUUtiliWeek;

import java.util.Date;
import java.util.List;

public interface CPUMonitorService{

    List<CPUUtiliHour> queryMonitorHour(String deviceId, Date startTime, Date endTime);

    List<CPUUtiliDay> queryMonitorDay(String deviceId, Date startTime, Date endTime);

    List<CPUUtiliWeek> queryMonitorWeek(String deviceId, Date startTime, Date endTime);

    List<CPUUtiliMonth>queryMonitorMonth(String deviceId, Date startTime, Date endTime);

    List<CPUUtiliQuarter> queryMonitorQuarter(String deviceId, Date startTime, Date endTime);

    List<CPUUtiliHour> queryGroupMonitorHour(String deviceGroupId, Date startTime, Date endTime);

    List<CPUUtiliDay> queryGroupMonitorDay(String deviceGroupId, Date startTime, Date endTime);

    List<CPUUtiliWeek> queryGroupMonitorWeek(String deviceGroupId, Date startTime, Date endTime);

    List<CPUUtiliMonth>queryGroupMonitorMonth(String deviceGroupId, Date startTime, Date endTime);

    List<CPUUtiliQuarter> queryGroupMonitorQuarter(String deviceGroupId, Date startTime, Date endTime);

    /**
     * Three forms fetch the newest records: one hourly record for a device, hourly records for
     * several devices, and up to a given count for one device.
     */
    CPUUtiliHour queryNewestMonitorByDeviceId(String deviceId);

    List<CPUUtiliHour> queryNewestMonitorByDeviceIds(List<String> deviceIds);

    List<CPUUtiliHour> queryNewestMonitorByDeviceId(String deviceId, final Long topNum);

    /**
     * Unlike the other top-N queries, this one takes no limit argument.
     */
    List<CPUUtiliHour> queryMonitorTopN(List<String> deviceIds, Date start, Date end);
    
    List<CPUUtiliDay> queryDayMonitorTopN(List<String> deviceIds, Date start, Date end, Integer limit);
    
    /**
     * The drop methods take no arguments and return nothing, one for each granularity.
     */
    void dropHourData();

    void dropDayData();

    void dropWeekData();

    void dropMonthData();

    void dropQuarterData();

    List<CPUUtiliWeek> queryWeekMonitorTopN(List<String> deviceIds, Date start, Date end, Integer limit);
    
    List<CPUUtiliMonth> queryMonthMonitorTopN(List<String> deviceIds, Date start, Date end, Integer limit);
    
    List<CPUUtiliQuarter> queryQuarterMonitorTopN(List<String> deviceIds, Date start, Date end, Integer limit);

    /**
     * This hourly top-N overload adds the Integer limit that the other granularities also take.
     */
    List<CPUUtiliHour> queryHourMonitorTopN(List<String> deviceIds, Date start, Date end, Integer limit);

}
