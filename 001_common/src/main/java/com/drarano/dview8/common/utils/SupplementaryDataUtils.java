/*
 * Fills gaps in time-ordered monitoring data with placeholder records, so that a series shows a
 * break where samples are missing. The four period methods walk a statistics list and keep the
 * last record seen for each network ID in a map. When the next record for that network comes more
 * than a fixed interval later, they add an empty record. The other helpers apply the same gap test
 * to one pair of timestamps through buildMonitorOutDto. They either return a filler DTO or add one
 * to a map or list the caller passes in. They keep no state of their own, so the caller must
 * supply the previous record for each key.
 */
package com.drarano.dview8.common.utils;

import com.drarano.dview8.common.dto.monitor.BaseMonitorOutDto;
import com.drarano.dview8.common.model.monitor.OnlineStatisticsDay;
import com.drarano.dview8.common.model.monitor.OnlineStatisticsMonth;
import com.drarano.dview8.common.model.monitor.OnlineStatisticsQuarter;
import com.drarano.dview8.common.model.monitor.OnlineStatisticsWeek;
import com.drarano.dview8.common.model.report.PerformanceData;
import com.drarano.dview8.common.model.report.WirelessClientNumber;
import com.drarano.dview8.common.model.report.WirelessErrorData;
import com.drarano.dview8.common.model.report.WirelessPacketData;
import com.drarano.dview8.common.model.report.WirelessSflowData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupplementaryDataUtils {

    /**
     * Gap threshold and filler offset for the day method. It is compared with differences of
     * Date.getTime values, so it is in milliseconds.
     */
    public static final Long DAY_1000000 = 1000000L;

    public static final Long DAY_2000000 = 2000000L;

    public static final Long DAY_2100000 = 2100000L;

    public static final Long DAY_8000000 = 8000000L;

    /**
     * Gap threshold and filler offset for the week method, in milliseconds.
     */
    public static final Long WEEK_7300000 = 7300000L;

    public static final Long WEEK_7500000 = 7500000L;

    /**
     * Gap threshold and filler offset for the month method, in milliseconds.
     */
    public static final Long MONTH_28900000 = 28900000L;

    public static final Long MONTH_29800000 = 29800000L;

    /**
     * Gap threshold and filler offset for the quarter method, in milliseconds.
     */
    public static final Long QUARTER_86500000 = 86500000L;

    public static final Long QUARTER_87400000 = 87400000L;

    // Inserts an empty record per network wherever two consecutive records are further apart than the interval
    public static List<OnlineStatisticsDay> supplementaryDayOfflineStatistics(List<OnlineStatisticsDay> statisticsesOneDay) {
        // When Utils.isEmpty reports the list empty, the same list comes back unchanged. Otherwise
        // a new list is built and the input list itself is not modified.
        if(!Utils.isEmpty(statisticsesOneDay)) {
            // Holds the last kept record for each network ID. Networks may interleave in the
            // input, and each record is compared only with the previous record of its own network.
            Map<String, OnlineStatisticsDay> name2OldData = new HashMap<>();
            List<OnlineStatisticsDay> returns = new ArrayList<>();
            for(OnlineStatisticsDay newData : statisticsesOneDay) {
                OnlineStatisticsDay oldData = name2OldData.get(newData.getNetworkId());
                // A record without a create time is left out of the result and does not become the
                // predecessor for its network.
                if(newData != null && newData.getCreateTime() != null) {
                    OnlineStatisticsDay out = null;
                    if(oldData != null && oldData.getCreateTime() != null) {
                        Long oldTime = oldData.getCreateTime().getTime();
                        Long newTime = newData.getCreateTime().getTime();
                        // Example: previous record at 0 ms and current at 2,500,000 ms; the gap
                        // exceeds 1,000,000, so one filler is made at 1,000,000. Only one filler
                        // is added per gap, however wide it is. A gap of exactly 1,000,000, or a
                        // step backwards in time, adds none.
                        if(newTime - oldTime > DAY_1000000) {
                            out = new OnlineStatisticsDay();
                            out.setNetworkId(newData.getNetworkId());
                            // The filler carries only the network ID and a time one interval after
                            // the predecessor; its other fields stay at their defaults.
                            out.setCreateTime(new Date(oldData.getCreateTime().getTime() + DAY_1000000));
                        }
                    }
                    // The filler is placed after the current record, not between the two records,
                    // so the result is out of time order at that point.
                    returns.add(newData);
                    if(out != null) {
                        returns.add(out);
                    }
                    // Stored after the check so that the current record becomes the predecessor
                    // for the next record of this network.
                    name2OldData.put(newData.getNetworkId(), newData);
                }
            }
            return returns;
        }
        return statisticsesOneDay;
    }

    /**
     * Same gap filling as the day method, with WEEK_7300000 as both the threshold and the filler
     * offset.
     */
    public static List<OnlineStatisticsWeek> supplementaryWeekOfflineStatistics(List<OnlineStatisticsWeek> statisticsOneWeek) {
        if(!Utils.isEmpty(statisticsOneWeek)) {
            Map<String, OnlineStatisticsWeek> name2OldData = new HashMap<>();
            List<OnlineStatisticsWeek> returns = new ArrayList<>();
            for(OnlineStatisticsWeek newData : statisticsOneWeek) {
                OnlineStatisticsWeek oldData = name2OldData.get(newData.getNetworkId());
                if(newData != null && newData.getCreateTime() != null) {
                    OnlineStatisticsWeek out = null;
                    if(oldData != null && oldData.getCreateTime() != null) {
                        Long oldTime = oldData.getCreateTime().getTime();
                        Long newTime = newData.getCreateTime().getTime();
                        if(newTime - oldTime > WEEK_7300000) {
                            out = new OnlineStatisticsWeek();
                            out.setNetworkId(newData.getNetworkId());
                            out.setCreateTime(new Date(oldData.getCreateTime().getTime() + WEEK_7300000));
                        }
                    }
                    returns.add(newData);
                    if(out != null) {
                        returns.add(out);
                    }
                    name2OldData.put(newData.getNetworkId(), newData);
                }
            }
            return returns;
        }
        return statisticsOneWeek;
    }

    /**
     * Same gap filling as the day method, with MONTH_28900000 as both the threshold and the filler
     * offset.
     */
    public static List<OnlineStatisticsMonth> supplementaryMonthOfflineStatistics(List<OnlineStatisticsMonth> statisticsOneMonth) {
        if(!Utils.isEmpty(statisticsOneMonth)) {
            Map<String, OnlineStatisticsMonth> name2OldData = new HashMap<>();
            List<OnlineStatisticsMonth> returns = new ArrayList<>();
            for(OnlineStatisticsMonth newData : statisticsOneMonth) {
                OnlineStatisticsMonth oldData = name2OldData.get(newData.getNetworkId());
                if(newData != null && newData.getCreateTime() != null) {
                    OnlineStatisticsMonth out = null;
                    if(oldData != null && oldData.getCreateTime() != null) {
                        Long oldTime = oldData.getCreateTime().getTime();
                        Long newTime = newData.getCreateTime().getTime();
                        if(newTime - oldTime > MONTH_28900000) {
                            out = new OnlineStatisticsMonth();
                            out.setNetworkId(newData.getNetworkId());
                            out.setCreateTime(new Date(oldData.getCreateTime().getTime() + MONTH_28900000));
                        }
                    }
                    returns.add(newData);
                    if(out != null) {
                        returns.add(out);
                    }
                    name2OldData.put(newData.getNetworkId(), newData);
                }
            }
            return returns;
        }
        return statisticsOneMonth;
    }

    /**
     * Same gap filling as the day method, with QUARTER_86500000 as both the threshold and the
     * filler offset.
     */
    public static List<OnlineStatisticsQuarter> supplementaryQuarterOfflineStatistics(List<OnlineStatisticsQuarter> statisticsOneQuarter) {
        if(!Utils.isEmpty(statisticsOneQuarter)) {
            Map<String, OnlineStatisticsQuarter> name2OldData = new HashMap<>();
            List<OnlineStatisticsQuarter> returns = new ArrayList<>();
            for(OnlineStatisticsQuarter newData : statisticsOneQuarter) {
                OnlineStatisticsQuarter oldData = name2OldData.get(newData.getNetworkId());
                if(newData != null && newData.getCreateTime() != null) {
                    OnlineStatisticsQuarter out = null;
                    if(oldData != null && oldData.getCreateTime() != null) {
                        Long oldTime = oldData.getCreateTime().getTime();
                        Long newTime = newData.getCreateTime().getTime();
                        if(newTime - oldTime > QUARTER_86500000) {
                            out = new OnlineStatisticsQuarter();
                            out.setNetworkId(newData.getNetworkId());
                            out.setCreateTime(new Date(oldData.getCreateTime().getTime() + QUARTER_86500000));
                        }
                    }
                    returns.add(newData);
                    if(out != null) {
                        returns.add(out);
                    }
                    name2OldData.put(newData.getNetworkId(), newData);
                }
            }
            return returns;
        }
        return statisticsOneQuarter;
    }

    /**
     * Returns a filler DTO timed one interval after oldData when the pair passes
     * buildMonitorOutDto, and null otherwise or when either record is null. The filler takes its
     * name and unitMax from newData and leaves its value unset. Example: old time 60,000, new time
     * 200,000 and an interval of 60,000 give a filler at 120,000.
     */
    public static BaseMonitorOutDto supplementaryData(BaseMonitorOutDto newData, BaseMonitorOutDto oldData, Long time) {
        if(oldData != null && newData != null) {
            BaseMonitorOutDto out = null;
            Long oldTime = oldData.getTime();
            Long newTime = newData.getTime();
            Double oldValue = oldData.getValue();
            Double newValue = newData.getValue();
            boolean isExceed = buildMonitorOutDto(oldTime, newTime, time, oldValue, newValue);
            if(isExceed) {
                out = new BaseMonitorOutDto();
                out.setName(newData.getName());
                out.setTime(oldData.getTime() + time);
                out.setUnitMax(newData.getUnitMax());
            }
            return out;
        }
        return null;
    }

    // True when both values are present and the gap between the two times exceeds the positive interval
    public static boolean buildMonitorOutDto(Long oldTime, Long newTime, Long time, Double oldValue, Double newValue) {
        // A missing time, a missing interval, or a zero or negative interval means no gap can be
        // judged, so nothing is filled.
        if(oldTime == null || newTime == null || time == null || time <= 0) {
            return false;
        }
        // A missing value on either side also stops filling. Callers that only care about time
        // pass 0 for both values.
        if(oldValue == null) {
            return false;
        }
        if(newValue == null) {
            return false;
        }
        // The test is strictly greater than: old 1,000, new 3,000 and interval 2,000 give false,
        // while new 3,001 gives true.
        if(newTime - oldTime > time) {
            return true;
        }
        return false;
    }

    /**
     * Records a gap in dataMap as a key one interval after oldTimeStamp mapped to null. Nothing
     * changes when there is no gap or when a timestamp or the interval is null.
     */
    public static void buildDeviceHealthSupDataV1(final Long oldTimeStamp, final Long createTimeStamp,
            final HashMap<Long, Double> dataMap, final Long timeInterval) {
        // The zero values make the check depend on the timestamps and the interval alone.
        boolean isExceed = buildMonitorOutDto(oldTimeStamp, createTimeStamp, timeInterval, (double) 0, (double) 0);
        if(isExceed) {
            dataMap.put(oldTimeStamp + timeInterval, null);
        }

    }

    /**
     * Gives the same result as supplementaryData, but writes the null, interval and value checks
     * inline instead of calling buildMonitorOutDto.
     */
    public static BaseMonitorOutDto supplementaryDataV1(BaseMonitorOutDto newData, BaseMonitorOutDto oldData, Long time) {
        BaseMonitorOutDto out = null;
        if(oldData == null || oldData.getTime() == null || newData == null || newData.getTime() == null
                || time == null || time <= 0) {
            return out;
        }
        if(oldData != null && oldData.getValue() == null) {
            return out;
        }
        if(newData != null && newData.getValue() == null) {
            return out;
        }

        if(newData.getTime() - oldData.getTime() > time) {
            out = new BaseMonitorOutDto();
            out.setName(newData.getName());
            out.setTime(oldData.getTime() + time);
            out.setUnitMax(newData.getUnitMax());
        }
        return out;
    }

    /**
     * Adds a filler PerformanceData with a null value when the previous sample for id in
     * key2OldData is more than timeInterval older than createTimeStamp. With no previous sample,
     * nothing is added. The method only reads key2OldData, so the caller must store the current
     * sample there afterwards.
     */
    public static void buildDeviceHealthSupData(final HashMap<String, PerformanceData> key2OldData,
                                         String id, final long unitId, final long fanId, final Long createTimeStamp,
                                         final HashMap<String, List<PerformanceData>> map, final Long timeInterval) {
        PerformanceData oldPerformanceData = key2OldData.get(id);
        Long oldTime = null;
        if(oldPerformanceData != null) {
            oldTime = oldPerformanceData.getTime();
        }
        boolean isExceed = buildMonitorOutDto(oldTime, createTimeStamp, timeInterval, (double) 0, (double) 0);
        if(isExceed) {
            PerformanceData performanceDataSup = new PerformanceData();
            performanceDataSup.setTime(oldTime + timeInterval);
            performanceDataSup.setVaule(null);
            // The previous sample is looked up under the full id, but the target list is found
            // under the part before the first '#'. For example, 'dev1#3' becomes 'dev1'. The
            // filler then gets the unit and fan IDs, which are also copied into the temperature
            // fields.
            if(id.contains("#")) {
                id = id.substring(0, id.indexOf("#"));
                performanceDataSup.setUnitId(unitId);
                performanceDataSup.setFanId(fanId);
                performanceDataSup.setTempUnitId(unitId);
                performanceDataSup.setTemperatureId(fanId);
            }
            // map must already hold a list under the resulting key; otherwise map.get returns null
            // and this call throws.
            map.get(id).add(performanceDataSup);
        }

    }


    /**
     * Adds a filler with a fresh UUID and a create time one interval after the previous record for
     * devId, when the gap to createTimeStamp exceeds timeInterval. With no previous record nothing
     * is added. dataMap must already hold a list for devId.
     */
    public static void buildWirelessPacketSupData(final Map<String, WirelessPacketData> devId2OldData,
                                                  final String devId, final Long createTimeStamp, final HashMap<String, List<Object>> dataMap,
                                                  final Long timeInterval) {
        WirelessPacketData preWirelessPacketData = devId2OldData.get(devId);
        Long oldTime = null;
        if(preWirelessPacketData != null) {
            oldTime = preWirelessPacketData.getCreateTime();
        }
        boolean isExceed = buildMonitorOutDto(oldTime, createTimeStamp, timeInterval, (double) 0, (double) 0);
        if(isExceed) {
            WirelessPacketData wirelessPacketDataSup = new WirelessPacketData();
            wirelessPacketDataSup.setId(Utils.getUUID());
            wirelessPacketDataSup.setCreateTime(oldTime + timeInterval);
            dataMap.get(devId).add(wirelessPacketDataSup);
        }
    }

    /**
     * Same as buildWirelessPacketSupData, but for WirelessSflowData records.
     */
    public static void buildWirelessSflowSupData(final Map<String, WirelessSflowData> devId2OldData,
                                                 final String devId, final Long createTimeStamp, final HashMap<String, List<Object>> dataMap,
                                                 final Long timeInterval) {
        WirelessSflowData preWirelessSflowData = devId2OldData.get(devId);
        Long oldTime = null;
        if(preWirelessSflowData != null) {
            oldTime = preWirelessSflowData.getCreateTime();
        }
        boolean isExceed = buildMonitorOutDto(oldTime, createTimeStamp, timeInterval, (double) 0, (double) 0);
        if(isExceed) {
            WirelessSflowData wirelessSflowDataSup = new WirelessSflowData();
            wirelessSflowDataSup.setId(Utils.getUUID());
            wirelessSflowDataSup.setCreateTime(oldTime + timeInterval);
            dataMap.get(devId).add(wirelessSflowDataSup);
        }
    }

    /**
     * Same as buildWirelessPacketSupData, but for WirelessErrorData records.
     */
    public static void buildWirelessErrorSupData(final Map<String, WirelessErrorData> devId2OldData,
                                                 final String devId, final Long createTimeStamp, final HashMap<String, List<Object>> dataMap,
                                                 final Long timeInterval) {
        WirelessErrorData preWirelessErrorData = devId2OldData.get(devId);
        Long oldTime = null;
        if(preWirelessErrorData != null) {
            oldTime = preWirelessErrorData.getCreateTime();
        }
        boolean isExceed = buildMonitorOutDto(oldTime, createTimeStamp, timeInterval, (double) 0, (double) 0);
        if(isExceed) {
            WirelessErrorData wirelessErrorDataSup = new WirelessErrorData();
            wirelessErrorDataSup.setId(Utils.getUUID());
            wirelessErrorDataSup.setCreateTime(oldTime + timeInterval);
            dataMap.get(devId).add(wirelessErrorDataSup);
        }
    }

    /**
     * Same pattern keyed by devId, except that the previous time comes from getTime and the filler
     * also gets ssidName.
     */
    public static void buildWirelessClientSupData(
            final Map<String, WirelessClientNumber> devId2WirelessClientNumber,
            final String devId, final Long createTimeStamp, final String ssidName,
            final HashMap<String, List<Object>> dataMap, final Long timeInterval) {
        WirelessClientNumber wirelessClientNumber = devId2WirelessClientNumber.get(devId);
        Long oldTime = null;
        if(wirelessClientNumber != null) {
            oldTime = wirelessClientNumber.getTime();
        }
        boolean isExceed = buildMonitorOutDto(oldTime, createTimeStamp, timeInterval, (double) 0, (double) 0);
        if(isExceed) {
            WirelessClientNumber wClientNumberSup = new WirelessClientNumber();
            wClientNumberSup.setId(Utils.getUUID());
            wClientNumberSup.setTime(oldTime + timeInterval);
            wClientNumberSup.setSsidName(ssidName);
            dataMap.get(devId).add(wClientNumberSup);
        }
    }
}
