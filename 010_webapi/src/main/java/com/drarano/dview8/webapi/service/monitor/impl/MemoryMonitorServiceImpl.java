/*
 * Serves memory-utilization data by forwarding each query to the DB service for its time
 * granularity: hour, day, week, month or quarter. Per-device queries, grouped-by-unit queries,
 * newest-record lookups and top-N rankings all pass their arguments through unchanged. mergeMemory
 * is the only method with its own logic: it derives missing used and free memory from a total and
 * a utilization percentage, in place on the record. The injected services are the only shared
 * state.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.MemoryUtiliDay;
import com.drarano.dview8.common.model.monitor.MemoryUtiliHour;
import com.drarano.dview8.common.model.monitor.MemoryUtiliMonth;
import com.drarano.dview8.common.model.monitor.MemoryUtiliQuarter;
import com.drarano.dview8.common.model.monitor.MemoryUtiliWeek;
import com.drarano.dview8.database.service.monitor.MemoryUtiliDayDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliMonthDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliQuarterDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliWeekDBService;
import com.drarano.dview8.webapi.service.monitor.MemoryMonitorService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MemoryMonitorServiceImpl implements MemoryMonitorService {

    /**
     * Hour-level records back the per-device, grouped, newest-record and both top-N hour queries.
     */
    @Autowired
    private MemoryUtiliHourDBService memoryUtilizationHourDBService;

    @Autowired
    private MemoryUtiliDayDBService memoryUtilizationDayDBService;

    @Autowired
    private MemoryUtiliWeekDBService memoryUtilizationWeekDBService;

    @Autowired
    private MemoryUtiliMonthDBService memoryUtilizationMonthDBService;

    @Override
    public List<MemoryUtiliHour> queryMonitorHour(String deviceId, Date startTime, Date endTime) {
        return this.memoryUtilizationHourDBService.queryMemoryByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public List<MemoryUtiliDay> queryMonitorDay(String deviceId, Date startTime, Date endTime) {
        return this.memoryUtilizationDayDBService.queryMemoryByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public List<MemoryUtiliWeek> queryMonitorWeek(String deviceId, Date startTime, Date endTime) {
        return this.memoryUtilizationWeekDBService.queryMemoryByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public List<MemoryUtiliMonth> queryMonitorMonth(String deviceId, Date startTime, Date endTime) {
        return this.memoryUtilizationMonthDBService.queryMemoryByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    /**
     * Grouped variants call queryMemoryGroupDeviceIdAndUnitId on the matching service rather than
     * the per-device time query.
     */
    @Override
    public List<MemoryUtiliHour> queryGroupMonitorHour(String deviceId, Date startTime, Date endTime) {
        return this.memoryUtilizationHourDBService.queryMemoryGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
    }

    @Override
    public List<MemoryUtiliDay> queryGroupMonitorDay(String deviceId, Date startTime, Date endTime) {        
        return this.memoryUtilizationDayDBService.queryMemoryGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
    }

    @Override
    public List<MemoryUtiliWeek> queryGroupMonitorWeek(String deviceId, Date startTime, Date endTime) {
        return this.memoryUtilizationWeekDBService.queryMemoryGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
    }

    @Override
    public List<MemoryUtiliMonth> queryGroupMonitorMonth(String deviceId, Date startTime, Date endTime) {
        return this.memoryUtilizationMonthDBService.queryMemoryGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
    }
    /**
     * Returns a single newest hour record; the overload taking a time returns a list instead.
     */
    @Override
    public MemoryUtiliHour queryNewestMonitorByDeviceId(String deviceId) {
        return this.memoryUtilizationHourDBService.queryNewestMemoryByDeviceId(deviceId);
    }

    @Autowired
    private MemoryUtiliQuarterDBService memoryUtilizationQuarterDBService;

    /**
     * Takes no count argument, unlike queryHourMonitorTopN, which passes topN to a different
     * hour-service method.
     */
    @Override
    public List<MemoryUtiliHour> queryMonitorTopN(List<String> deviceIds, Date startTime, Date endTime) {
        return this.memoryUtilizationHourDBService.queryMonitorTopN(deviceIds, startTime, endTime);
    }

    @Override
    public List<MemoryUtiliQuarter> queryMonitorQuarter(String deviceId, Date startTime, Date endTime) {
        return this.memoryUtilizationQuarterDBService.queryMemoryByDeviceIdAndTime(deviceId, startTime, endTime);
    }

    @Override
    public List<MemoryUtiliQuarter> queryGroupMonitorQuarter(String deviceId, Date startTime, Date endTime) {
        return this.memoryUtilizationQuarterDBService.queryMemoryGroupDeviceIdAndUnitId(deviceId, startTime, endTime);
    }

    /**
     * Fills missing used and free values in place and never overwrites values that are present.
     * For example, a total of 8000 with value 25 gives used 8000*25/100 = 2000 and free 6000. Long
     * division truncates, so a total of 1001 at 37 gives 370.
     */
    @Override
    public void mergeMemory(MemoryUtiliHour memory) {
        if (null == memory) {
            return;
        }


        if (null != memory.getTotalMemory()) {
            Long utilization = memory.getValue();
            // A null utilization returns from the whole method, so the aggregate block below is
            // skipped as well.
            if (null == utilization) {
                return;
            }
        
            long totalMemory = memory.getTotalMemory();
            if (null == memory.getUsedMemory()) {
                memory.setUsedMemory(totalMemory * utilization / 100);
            }

            if (null == memory.getFreeMemory()) {
                // Free is computed from the used value as it stands, whether it was supplied or
                // was just derived above.
                memory.setFreeMemory(totalMemory - memory.getUsedMemory());
            }
        }

        // The same derivation for the aggregate totals, using avgValue as the percentage. For
        // example, a total of 16000 at 50 gives used 8000 and free 8000.
        if (null != memory.getTotalTotalMemory()) {
            Long avgUtilization = memory.getAvgValue();
            if (null == avgUtilization) {
                return;
            }

            long totalTotalMemory = memory.getTotalTotalMemory();
            if (null == memory.getTotalUsedMemory()) {
                memory.setTotalUsedMemory(totalTotalMemory * avgUtilization / 100);
            }

            if (null == memory.getTotalFreeMemory()) {
                memory.setTotalFreeMemory(totalTotalMemory - memory.getTotalUsedMemory());
            }
        }
    }

    @Override
    public List<MemoryUtiliHour> queryNewestMonitorByDeviceId(String deviceId, Long time) {
       return this.memoryUtilizationHourDBService.queryNewestMemoryByDeviceId(deviceId, time);
    }

    @Override
    public List<MemoryUtiliHour> queryNewestMonitorByDeviceIds(List<String> deviceIds) {
        return this.memoryUtilizationHourDBService.queryNewestMonitorByDeviceIds(deviceIds);
    }

    /**
     * Top-N queries for day, week, month and quarter all forward topN to selectMonitorTopN on
     * their own granularity's service.
     */
    @Override
    public List<MemoryUtiliDay> queryDayMonitorTopN(List<String> deviceIds, Date startTime, Date endTime, Integer topN) {
        return this.memoryUtilizationDayDBService.selectMonitorTopN(deviceIds, startTime, endTime, topN);
    }

    @Override
    public List<MemoryUtiliWeek> queryWeekMonitorTopN(List<String> deviceIds, Date startTime, Date endTime,
            Integer topN) {
        return this.memoryUtilizationWeekDBService.selectMonitorTopN(deviceIds, startTime, endTime, topN);
    }

    @Override
    public List<MemoryUtiliMonth> queryMonthMonitorTopN(List<String> deviceIds, Date startTime, Date endTime,
            Integer topN) {
        return this.memoryUtilizationMonthDBService.selectMonitorTopN(deviceIds, startTime, endTime, topN);
    }

    @Override
    public List<MemoryUtiliQuarter> queryQuarterMonitorTopN(List<String> deviceIds, Date startTime, Date endTime,
            Integer topN) {
        return this.memoryUtilizationQuarterDBService.selectMonitorTopN(deviceIds, startTime, endTime, topN);
    }

    @Override
    public List<MemoryUtiliHour> queryHourMonitorTopN(List<String> deviceIds, Date startTime, Date endTime,
            Integer topN) {
        return this.memoryUtilizationHourDBService.queryHourMonitorTopN(deviceIds, startTime, endTime, topN);
    }
}
