/*
 * Declares the storage operations for hour-level ping records: inserts, deletion by date, device
 * ids or in full, status and online counts, response-time reads and top-N rankings, lookups of a
 * device's newest record or of a record by ping id, and a generic merge between time ranges and
 * record classes. One read returns PingDay objects for a device list and range.
 */
package com.drarano.dview8.database.repository.statistics;

import com.drarano.dview8.common.model.monitor.PingDay;
import com.drarano.dview8.common.model.monitor.PingHour;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface PingHourPersistence {

    void insertOne(PingHour pingHour);

    void insertBatch(List<PingHour> pingHours);

    /**
     * Remove by date.
     * @param createTime  the create time
     */
    void removeByDate(Date createTime);

    /**
     * Drop data.
     */
    void dropData();

    void removeByDeviceIds(List<String> deviceIds);

    void removeMigrationData();

    /**
     * Query ping hour stats
     */
    List<Map> selectPingStatusCount(List<String> deviceIds, Date start, Date end);

    /**
     * Returns raw Map rows, like selectPingStatusCount, so callers read values by key with no
     * compile-time type checks.
     */
    List<Map> selectOnlineCount(List<String> deviceIds, Date start, Date end);

    /**
     * This overload takes one createTime instead of a start and end range, and places limit before
     * desc; the next overload puts desc first and limit last.
     */
    List<PingHour> selectResponseTimeTopN(List<String> resIds, Integer limit, Boolean desc, Date createTime);

    List<PingHour> selectResponseTimeTopN(List<String> resIds, Boolean desc, Date startTime, Date endTime, Integer limit);

    List<PingHour>  selectResponseTimeByDevice(String id, Date startTime, Date endTime);

    List<PingHour> queryResponseTime(List<String> deviceIds, Date startTime, Date endTime, String... keys);

    /**
     * Boolean desc comes before the range, and limit comes last.
     */
    List<PingHour> queryHourResponseTimeTopN(List<String> deviceIds, Boolean desc, Date startTime, Date endTime, Integer limit);

    PingHour selectNewestPingByDeviceId(String id);

    PingHour selectByPingId(String pingId);

    <T,N> void dataMerge(List<String> deviceIds, Date sourceStartTime, Date sourceEndTime, Date targetTargetStartTime, Date targetTargetEndTime, Class<T> sourceClass, Class<N> targetClass);

    List<PingDay> selectPingDayByDeviceIdsAndCreateTime(List<String> deviceIds, Date startTime, Date endTime);
}
