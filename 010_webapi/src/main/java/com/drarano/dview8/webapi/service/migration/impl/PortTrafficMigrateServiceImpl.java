/*
 * Copies port traffic statistics from a source MongoDB database, read through
 * Dv7DataMovePersistence, into the target stores. The Real table becomes hourly rows, HalfHour
 * becomes daily rows, TwoHour becomes both weekly and monthly rows, and Day becomes quarterly
 * rows. Each migration first loads the matching error-packet table into a map keyed by device id,
 * interface index and exec time to the second. It then pages through the source using the last
 * seen _id, converts each document and inserts the page. Per-table RUN, SUCCESS or Failure status,
 * progress and duration are kept through MigrationStatisticsService, which is re-read before each
 * page so an outside status change stops the run.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.PortTrafficDay;
import com.drarano.dview8.common.model.monitor.PortTrafficHour;
import com.drarano.dview8.common.model.monitor.PortTrafficMonth;
import com.drarano.dview8.common.model.monitor.PortTrafficQuarter;
import com.drarano.dview8.common.model.monitor.PortTrafficWeek;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.statistics.PortTrafficDayDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficHourDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficMonthDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficQuarterDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficWeekDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.migration.PortTrafficMigrateService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.utils.Lists;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PortTrafficMigrateServiceImpl implements PortTrafficMigrateService {
    private final static Logger log = LoggerFactory.getLogger(PortTrafficMigrateServiceImpl.class);

    /**
     * Source reader: supplies the row count, the paged traffic documents and the error-packet
     * documents, each call taking the connection parameters passed to the migration.
     */
    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;

    /**
     * Target for rows converted from Snr_PortTraffic_Real, written one page at a time with adds.
     */
    @Autowired
    private PortTrafficHourDBService portTrafficHourDBService;

    /**
     * Target for rows converted from Snr_PortTraffic_HalfHour.
     */
    @Autowired
    private PortTrafficDayDBService portTrafficDayDBService;

    /**
     * Receives the week list built from Snr_PortTraffic_TwoHour; on each page it is called before
     * the month store.
     */
    @Autowired
    private PortTrafficWeekDBService portTrafficWeekDBService;

    /**
     * Receives month rows built from the same TwoHour documents as the week rows.
     */
    @Autowired
    private PortTrafficMonthDBService portTrafficMonthDBService;

    /**
     * Target for rows converted from Snr_PortTraffic_Day.
     */
    @Autowired
    private PortTrafficQuarterDBService portTrafficQuarterDBService;

    /**
     * Holds migration state per source table name; every migration reads it at the start and
     * before each page, and writes RUN, progress, SUCCESS or Failure through it.
     */
    @Autowired
    private MigrationStatisticsService migrationStatisticsService;


    /**
     * Migrates Snr_PortTraffic_Real into hourly rows. Returns true when the table is already
     * marked SUCCESS or Failure, when the source has no rows, when a status change stops it
     * between pages, or when all pages are done. Returns false when an exception is caught, after
     * recording Failure.
     */
    @Override
    public boolean migratePortTrafficReal(MongoURIParamsV2 input) {
        // The same string is the source table passed to the reader and the key of the statistics
        // record, so both stay tied to one name.
        String tableName = "Snr_PortTraffic_Real";// 表名称
        try {
            log.debug("start migrate traffic real --{}", new Date());
            // Counts pages fetched, not documents; progress is reported as this value times the
            // batch size.
            long migrationCount = 0l;// 进度
            // Stays 0 until the source count is known, so a failure before that records a total of
            // 0.
            long sourceCount = 0l;// 总进度
            // Stays empty unless an exception is caught; the final SUCCESS record is written with
            // this empty string.
            String errorMsg = "";// 错误
            List<Document> trafficRealList = Lists.newArrayList();
            // Durations below are (now - startTime) / 1000 with integer division, so they are
            // whole seconds rounded down: 2999 ms gives 2.
            long startTime = System.currentTimeMillis(); //获取开始时间
            try {
                // Must use the same pattern as buildRealErrorPktsMap, since the formatted ExecTime
                // is part of the lookup key. Milliseconds are dropped, so times match to the
                // second. A fresh instance per call means no formatter is shared between threads.
                SimpleDateFormat formatYYYY = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Built before the status check, so the error table is read even when the run is
                // then skipped. If reading fails, the builder logs and returns what it gathered,
                // possibly nothing, and rows then get zero error counts.
                Map<String, Document> devIdIndex2ErrorsMap = buildRealErrorPktsMap(input);
                MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                // A finished table, whether SUCCESS or Failure, is not migrated again. Both cases
                // return true, so the caller also gets true for a table marked Failure earlier.
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                // Total source rows. It sizes the page loop and is stored as the total in each
                // statistics write of this run.
                long count = dv7DataMovePersistence.count(input, tableName);
                // Written before any page, so the table shows RUN with progress 0; the per-page
                // status check lets RUN continue.
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, errorMsg, tableName, count, migrationCount);
                // A zero or negative count ends at once: SUCCESS is written with the counted total
                // and progress 0, and no page is read.
                if (count <= 0) {
                    migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, errorMsg, tableName, count, migrationCount);
                    return true;
                }
                // Copied into the outer variable so the catch block and the final SUCCESS write
                // can report the total.
                sourceCount = count;
                // Page number handed to the reader, starting at 1 and advancing by one per fetched
                // page.
                int j = 1;
                // Cursor for the reader. It starts as "1" and afterwards holds the _id of the last
                // document converted, so each fetch continues after the previous page.
                String pageLastOneId = "1";
                // i only counts down, giving ceil(count / batch) pages. With count 2500 and batch
                // 1000, the loop runs with i = 2500, 1500 and 500, so three fetches. The batch
                // size is read again on each step.
                for (long i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                    // Status is read again before every page, so a SUCCESS or Failure status
                    // written elsewhere stops the run between pages. Such a stop keeps the status
                    // found (a stop sets Failure), with progress set to pages read times batch
                    // size.
                    tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                    if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                        migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), 0L, null, tableName, count, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                        return true;
                    }

                    // The fetch passes both page number j and the last _id. An empty page converts
                    // nothing, and the loop still runs its counted number of times.
                    trafficRealList = dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                    // Both counters advance right after the fetch and before conversion. A failure
                    // while converting or inserting therefore still counts this page in the
                    // progress the catch block writes: failing on the third page with batch 1000
                    // records 3000.
                    j++;
                    migrationCount++;

                    // A fresh list per page, so only this page's rows are inserted.
                    List<PortTrafficHour> portTrafficHours = Lists.newArrayList();
                    // 适配数据结构
                    for (Document bsonObject : trafficRealList) {
                        PortTrafficHour portTrafficHour = new PortTrafficHour();

                        // Document.getString casts, so an _id that is not a String throws
                        // ClassCastException and the run goes to the catch block as Failure.
                        String id = bsonObject.getString("_id");
                        pageLastOneId = id;
                        // The raw DevId is kept for the lookup key below, while the stored device
                        // id is the value returned by StringUtils.resetId. An empty DevId leaves
                        // the device id unset.
                        String devId = bsonObject.getString("DevId");
                        if (!Utils.isEmpty(devId)) {
                            portTrafficHour.setDeviceId(StringUtils.resetId(devId));
                        }
                        // Real rows read ifIndex as an Integer, the same type
                        // buildRealErrorPktsMap reads Index with, so both sides print it the same
                        // way in the key.
                        Integer ifIndex = bsonObject.getInteger("ifIndex");
                        if (ifIndex != null) {
                            portTrafficHour.setIfIndex(ifIndex);
                        }
                        // Provisional; replaced below by ExecTime, or by a new current time when
                        // ExecTime is missing.
                        portTrafficHour.setCreateTime(new Date());
                        // Counter fields from here on are copied only when present in the
                        // document; an absent field keeps the model's default.
                        Double ifInOctets = bsonObject.getDouble("ifInOctets");
                        if (ifInOctets != null) {
                            portTrafficHour.setIfInOctets(ifInOctets);
                        }
                        Double ifInOctetsDiff = bsonObject.getDouble("ifInOctetsDiff");
                        if (ifInOctetsDiff != null) {
                            portTrafficHour.setIfInOctetsDiff(ifInOctetsDiff);
                        }
                        Double ifOutOctets = bsonObject.getDouble("ifOutOctets");
                        if (ifOutOctets != null) {
                            portTrafficHour.setIfOutOctets(ifOutOctets);
                        }
                        Double ifOutOctetsDiff = bsonObject.getDouble("ifOutOctetsDiff");
                        if (ifOutOctetsDiff != null) {
                            portTrafficHour.setIfOutOctetsDiff(ifOutOctetsDiff);
                        }
                        // The source HC unicast counters fill the model's unicast packet fields.
                        Double ifHCInUcastPkts = bsonObject.getDouble("ifHCInUcastPkts");
                        if (ifHCInUcastPkts != null) {
                            portTrafficHour.setIfInUcastPkts(ifHCInUcastPkts);
                        }
                        Double ifHCOutUcastPkts = bsonObject.getDouble("ifHCOutUcastPkts");
                        if (ifHCOutUcastPkts != null) {
                            portTrafficHour.setIfOutUcastPkts(ifHCOutUcastPkts);
                        }
                        Double ifInDiscards = bsonObject.getDouble("ifInDiscards");
                        if (ifInDiscards != null) {
                            portTrafficHour.setIfInDiscards(ifInDiscards);
                        }
                        // Inbound non-unicast is multicast plus broadcast and is set only when
                        // both are present: 120.0 and 30.0 give 150.0. If either is missing, the
                        // field stays unset.
                        Double ifHCInMulticastPkts = bsonObject.getDouble("ifHCInMulticastPkts");
                        Double ifHCInBroadcastPkts = bsonObject.getDouble("ifHCInBroadcastPkts");
                        if (ifHCInMulticastPkts != null && ifHCInBroadcastPkts != null) {
                            portTrafficHour.setIfInNUcastPkts(ifHCInMulticastPkts + ifHCInBroadcastPkts);
                        }
                        // Outbound non-unicast follows the same rule: both counters must be
                        // present, and they are summed; otherwise the field stays unset.
                        Double ifHCOutMulticastPkts = bsonObject.getDouble("ifHCOutMulticastPkts");
                        Double ifHCOutBroadcastPkts = bsonObject.getDouble("ifHCOutBroadcastPkts");
                        if (ifHCOutBroadcastPkts != null && ifHCOutMulticastPkts != null) {
                            portTrafficHour.setIfOutNUcastPkts(ifHCOutMulticastPkts + ifHCOutBroadcastPkts);
                        }

                        Double ifOutDiscards = bsonObject.getDouble("ifOutDiscards");
                        if (ifOutDiscards != null) {
                            portTrafficHour.setIfOutDiscards(ifOutDiscards);
                        }
                        /// 3. 计算收、发流量，丢包和错包
                        Double receivedSpeed = bsonObject.getDouble("ReceivedSpeed");
                        // Speeds are stored as eight times the source value: 1250.0 becomes
                        // 10000.0.
                        if (receivedSpeed != null) {
                            portTrafficHour.setReceivedSpeed(receivedSpeed * 8);
                        }
                        Double transmittedSpeed = bsonObject.getDouble("TransmittedSpeed");
                        if (transmittedSpeed != null) {
                            portTrafficHour.setTransmittedSpeed(transmittedSpeed * 8);
                        }

                        // ExecTime drives both the stored time and the error lookup; without it
                        // the row gets the current time.
                        Date execTime = bsonObject.getDate("ExecTime");
                        if (execTime != null) {
                            portTrafficHour.setCreateTime(execTime);
                        } else {
                            portTrafficHour.setCreateTime(new Date());
                        }
                        // The key is the raw DevId, then ifIndex, then ExecTime formatted to the
                        // second: DevId "d1" with ifIndex 3 gives "d13" followed by the time text.
                        // A null ifIndex is concatenated as "null". Without ExecTime the key has
                        // no time part, and the builder never stores such keys, so the row gets
                        // zero errors.
                        String key = devId + ifIndex + (execTime != null ? formatYYYY.format(execTime) : "");
                        Document errorDoc = devIdIndex2ErrorsMap.get(key);
                        // A matched error document fills the four error fields, each falling back
                        // to 0 when its source field is absent, so none of them is left unset.
                        if (errorDoc != null) {// 错包（收包和发包）
                            // OutErrorsDiff   TransmittedDiff
                            Double TransmittedDiff = errorDoc.getDouble("TransmittedDiff");
                            if (TransmittedDiff != null) {
                                portTrafficHour.setIfOutErrorsDiff(TransmittedDiff);
                            } else {
                                portTrafficHour.setIfOutErrorsDiff(0d);
                            }
                            // OutErrors    Transmitted
                            Double Transmitted = errorDoc.getDouble("Transmitted");
                            if (Transmitted != null) {
                                portTrafficHour.setIfOutErrors(Transmitted);
                            } else {
                                portTrafficHour.setIfOutErrors(0d);
                            }
                            // -InErrorsDiff  ReceivedDiff
                            Double ReceivedDiff = errorDoc.getDouble("ReceivedDiff");
                            if (ReceivedDiff != null) {
                                portTrafficHour.setIfInErrorsDiff(ReceivedDiff);
                            } else {
                                portTrafficHour.setIfInErrorsDiff(0d);
                            }
                            // -InErrors   Received
                            Double Received = errorDoc.getDouble("Received");
                            if (Received != null) {
                                portTrafficHour.setIfInErrors(Received);
                            } else {
                                portTrafficHour.setIfInErrors(0d);
                            }
                        } else {
                            // With no matching error document, all four error fields are set to 0
                            // rather than left empty.
                            portTrafficHour.setIfOutErrors(0d);
                            portTrafficHour.setIfOutErrorsDiff(0d);
                            portTrafficHour.setIfInErrors(0d);
                            portTrafficHour.setIfInErrorsDiff(0d);
                        }

                        portTrafficHours.add(portTrafficHour);
                    }
                    // Progress and elapsed seconds are written before the insert, passing null for
                    // status and message. The recorded progress therefore already includes this
                    // page even if the insert then throws.
                    try {
                        long endTime = System.currentTimeMillis(); //获取结束时间
                        long duration = (endTime - startTime) / 1000;
                        migrationStatisticsService.modifyMigrationSum(null, null, tableName, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount, null, duration);
                        // Inserts the whole page in one call; the status is re-read before the
                        // next fetch.
                        portTrafficHourDBService.adds(portTrafficHours);
                    } catch (ServiceException e) {
                        // A ServiceException from the insert, like any other exception, reaches
                        // the outer catch and marks the table Failure.
                        log.error("migrate data: insert datas failed --{}", e);
                        throw e;
                    }
                }
            } catch (Exception e) {
                // 4. 异常处理
                log.error("migrate data fail --{}", e);
                // Any exception from counting, fetching, converting or inserting ends here.
                // Failure is written with elapsed seconds, the message (which may be null),
                // sourceCount (0 if the count had not been read) and progress equal to pages
                // fetched times batch size.
                errorMsg = e.getMessage();
                long endTime = System.currentTimeMillis(); //获取结束时间
                long duration = (endTime - startTime) / 1000;
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration, errorMsg, tableName, sourceCount, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                // In this method false comes only from the two catch blocks; every other exit
                // returns true.
                return false;
            }
            long endTime = System.currentTimeMillis(); //获取结束时间
            long duration = (endTime - startTime) / 1000;
            // SUCCESS replaces the page-rounded progress with the exact count: count 2500 with
            // batch 1000 stores 2500, not 3000.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, errorMsg, tableName, sourceCount, sourceCount);
            log.debug("end migrate port traffic real --{},consume {} 秒", new Date(), duration);
            return true;
        } catch (Exception e) {
            // Reached when code outside the inner try throws, for example the Failure write in the
            // inner catch or the final SUCCESS write. It records Failure with only status and
            // message, passing null for the rest.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
            return false;
        }

    }

    /**
     * Migrates Snr_PortTraffic_HalfHour into the daily store, using sums from
     * Snr_ErrorPacket_HalfHour. The flow, status checks, counters and return values follow
     * migratePortTrafficReal. The documents carry octet sums and max, min and average speeds
     * instead of raw counters.
     */
    @Override
    public boolean migratePortTrafficHalfHour(MongoURIParamsV2 input) {
        // Source table and statistics key, as in the real-time migration.
        String tableName = "Snr_PortTraffic_HalfHour";// 表名称
        try {
            log.debug("start migrate traffic half hour --{}", new Date());
            long migrationCount = 0l;// 进度
            long sourceCount = 0l;// 总进度
            String errorMsg = "";// 错误
            List<Document> trafficDayList = Lists.newArrayList();
            long startTime = System.currentTimeMillis(); //获取开始时间
            try {
                SimpleDateFormat formatYYYY = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Half-hour error map; its keys use Index converted with intValue, which matches
                // how ifIndex is read below.
                Map<String, Document> devIdIndex2ErrorsMap = buildHalfHourErrorPktsMap(input);
                MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                // If the table is already SUCCESS or Failure, nothing is read from the traffic
                // table and true is returned.
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                long count = dv7DataMovePersistence.count(input, tableName);
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, errorMsg, tableName, count, migrationCount);
                // An empty source ends as SUCCESS with zero progress and no pages.
                if (count <= 0) {
                    migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, errorMsg, tableName, count, migrationCount);
                    return true;
                }
                sourceCount = count;
                int j = 1;
                String pageLastOneId = "1";
                // The page count is ceil(count / batch): count 1000 with batch 1000 gives one
                // page, and 1001 gives two.
                for (long i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                    // Re-read before every page. A SUCCESS or Failure written elsewhere stops the
                    // run here, keeping that status and writing pages times batch as progress.
                    tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                    if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                        migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), 0L, null, tableName, count, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                        return true;
                    }

                    trafficDayList = dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                    j++;
                    // Counted before conversion, so a failing page is included in the progress the
                    // catch block records.
                    migrationCount++;

                    List<PortTrafficDay> portTrafficDays = Lists.newArrayList();
                    // 适配数据结构
                    for (Document bsonObject : trafficDayList) {
                        PortTrafficDay portTrafficDay = new PortTrafficDay();

                        String id = bsonObject.getString("_id");
                        // The last _id of the page becomes the cursor for the next fetch.
                        pageLastOneId = id;
                        String devId = bsonObject.getString("DevId");
                        if (!Utils.isEmpty(devId)) {
                            portTrafficDay.setDeviceId(StringUtils.resetId(devId));
                        }
                        // ifIndex is read as a Double and truncated with intValue, so 3.0 becomes
                        // 3. An absent ifIndex makes getDouble return null and intValue throw
                        // NullPointerException, and a non-Double value throws ClassCastException.
                        // Either one ends the run as Failure.
                        Integer ifIndex = bsonObject.getDouble("ifIndex").intValue();
                        if (ifIndex != null) {
                            portTrafficDay.setIfIndex(ifIndex);
                        }
                        // Octet sums are copied only when present.
                        Double ifInOctetsSum = bsonObject.getDouble("ifInOctetsSum");
                        if (ifInOctetsSum != null) {
                            portTrafficDay.setIfInOctetsSum(ifInOctetsSum);
                        }
                        Double ifOutOctetsSum = bsonObject.getDouble("ifOutOctetsSum");
                        if (ifOutOctetsSum != null) {
                            portTrafficDay.setIfOutOctetsSum(ifOutOctetsSum);
                        }

                        /// 3. 计算收、发流量，丢包和错包
                        Double receivedSpeedMax = bsonObject.getDouble("ReceivedSpeedMax");
                        if (receivedSpeedMax != null) {
                            // Max, min and average speeds are each stored as eight times the
                            // source value: a max of 500.0 becomes 4000.0.
                            portTrafficDay.setReceivedSpeedMax(receivedSpeedMax * 8);
                        }
                        Double receivedSpeedMin = bsonObject.getDouble("ReceivedSpeedMin");
                        if (receivedSpeedMin != null) {
                            portTrafficDay.setReceivedSpeedMin(receivedSpeedMin * 8);
                        }
                        Double receivedSpeedAvg = bsonObject.getDouble("ReceivedSpeedAvg");
                        if (receivedSpeedAvg != null) {
                            portTrafficDay.setReceivedSpeedAvg(receivedSpeedAvg * 8);
                        }

                        Double transmittedSpeedMax = bsonObject.getDouble("TransmittedSpeedMax");
                        if (transmittedSpeedMax != null) {
                            portTrafficDay.setTransmittedSpeedMax(transmittedSpeedMax * 8);
                        }
                        Double transmittedSpeedMin = bsonObject.getDouble("TransmittedSpeedMin");
                        if (transmittedSpeedMin != null) {
                            portTrafficDay.setTransmittedSpeedMin(transmittedSpeedMin * 8);
                        }
                        Double transmittedSpeedAvg = bsonObject.getDouble("TransmittedSpeedAvg");
                        if (transmittedSpeedAvg != null) {
                            portTrafficDay.setTransmittedSpeedAvg(transmittedSpeedAvg * 8);
                        }
                        // ExecTime, or the current time when it is absent, becomes the create
                        // time.
                        Date execTime = bsonObject.getDate("ExecTime");
                        if (execTime != null) {
                            portTrafficDay.setCreateTime(execTime);
                        } else {
                            portTrafficDay.setCreateTime(new Date());
                        }
                        // ifIndex.toString() on the truncated Integer gives "3", not "3.0",
                        // matching index.intValue() in buildHalfHourErrorPktsMap. DevId "d1" with
                        // ifIndex 3.0 gives "d13" plus the formatted time.
                        String key = devId + ifIndex.toString() + (execTime != null ? formatYYYY.format(execTime) : "");
                        Document errorDoc = devIdIndex2ErrorsMap.get(key);
                        // TransmittedSum maps to the outbound sum and ReceivedSum to the inbound
                        // sum. An absent value, or no matching document, gives 0.
                        if (errorDoc != null) {// 错包（收包和发包）
                            Double TransmittedSum = errorDoc.getDouble("TransmittedSum");
                            if (TransmittedSum != null) {
                                portTrafficDay.setIfOutErrorsSum(TransmittedSum);
                            } else {
                                portTrafficDay.setIfOutErrorsSum(0d);
                            }
                            Double ReceivedSum = errorDoc.getDouble("ReceivedSum");
                            if (ReceivedSum != null) {
                                portTrafficDay.setIfInErrorsSum(ReceivedSum);
                            } else {
                                portTrafficDay.setIfInErrorsSum(0d);
                            }
                        } else {
                            portTrafficDay.setIfOutErrorsSum(0d);
                            portTrafficDay.setIfInErrorsSum(0d);
                        }
                        portTrafficDays.add(portTrafficDay);
                    }
                    try {
                        long endTime = System.currentTimeMillis(); //获取结束时间
                        long duration = (endTime - startTime) / 1000;
                        // Progress is written first with null status and message, then the page is
                        // inserted through addDevicePortTrafficDays.
                        migrationStatisticsService.modifyMigrationSum(null, null, tableName, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount, null, duration);
                        portTrafficDayDBService.addDevicePortTrafficDays(portTrafficDays);
                    } catch (ServiceException e) {
                        log.error("migrate data: insert datas failed --{}", e);
                        // Rethrown to the outer catch, which records Failure with this page
                        // counted.
                        throw e;
                    }
                }
            } catch (Exception e) {
                // 4. 异常处理
                log.error("migrate data fail --{}", e);
                // Any exception ends the half-hour run: Failure is written with elapsed seconds,
                // the message, the total (0 if the count was not read) and pages times batch size.
                errorMsg = e.getMessage();
                long endTime = System.currentTimeMillis(); //获取结束时间
                long duration = (endTime - startTime) / 1000;
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration, errorMsg, tableName, sourceCount, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                return false;
            }
            long endTime = System.currentTimeMillis(); //获取结束时间
            long duration = (endTime - startTime) / 1000;
            // SUCCESS is written with progress equal to the exact total.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, errorMsg, tableName, sourceCount, sourceCount);
            log.debug("end migrate port traffic half hour --{},consume {} 秒", new Date(), duration);
            return true;
        } catch (Exception e) {
            // Covers failures outside the inner try, such as a failed statistics write, recording
            // Failure with status and message only.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
            return false;
        }
    }

    /**
     * Delegates to startMigratePortTrafficWeekAndMonth and returns its result unchanged: true when
     * finished, skipped or stopped, and false after a caught failure.
     */
    @Override
    public boolean migratePortTrafficTwoHour(MongoURIParamsV2 input) throws Exception {
        boolean isMigrateWeek = startMigratePortTrafficWeekAndMonth(input);// 用于迁移 周 和 月

        if (isMigrateWeek) {
            return true;
        }
        return false;
    }

    /**
     * Migrates Snr_PortTraffic_TwoHour into two stores at once. Each fetched page is converted
     * twice, once into week rows and once into month rows with identical field values, and both
     * lists are inserted before the next page. Status handling and return values follow
     * migratePortTrafficReal.
     */
    private boolean startMigratePortTrafficWeekAndMonth(MongoURIParamsV2 input) {
        // One statistics record covers both the week and the month output.
        String tableName = "Snr_PortTraffic_TwoHour";// 表名称
        try {
            log.debug("start migrate traffic two hour --{}", new Date());
            long migrationCount = 0l;// 进度
            long sourceCount = 0l;// 总进度
            String errorMsg = "";// 错误
            List<Document> trafficWeekList = Lists.newArrayList();
            long startTime = System.currentTimeMillis(); //获取开始时间
            try {
                SimpleDateFormat formatYYYY = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Two-hour error map, shared by the week and month passes, so both get the same
                // error sums.
                Map<String, Document> devIdIndex2ErrorsMap = buildTwoHourErrorPktsMap(input);
                MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                // A finished table is skipped with true, so neither week nor month rows are
                // written.
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                long count = dv7DataMovePersistence.count(input, tableName);
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, errorMsg, tableName, count, migrationCount);
                // An empty source ends as SUCCESS without touching either store.
                if (count <= 0) {
                    migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, errorMsg, tableName, count, migrationCount);
                    return true;
                }
                sourceCount = count;
                int j = 1;
                String pageLastOneId = "1";
                // Runs ceil(count / batch) pages; each page writes one week row and one month row
                // per source document.
                for (long i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                    tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                    // Stops between pages when the stored status is SUCCESS or Failure, writing
                    // that status back with pages times batch as progress.
                    if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                        migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), 0L, null, tableName, count, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                        return true;
                    }

                    trafficWeekList = dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                    j++;
                    // Counted before both passes, so a failure in either pass is included in the
                    // recorded progress.
                    migrationCount++;

                    List<PortTrafficWeek> portTrafficWeeks = Lists.newArrayList();
                    // 1. PortTrafficWeek 信息
                    for (Document bsonObject : trafficWeekList) {
                        PortTrafficWeek portTrafficWeek = new PortTrafficWeek();
                        String id = bsonObject.getString("_id");
                        // Only this first pass moves the cursor; the month pass reads the same
                        // documents and leaves the cursor as it is.
                        pageLastOneId = id;
                        String devId = bsonObject.getString("DevId");
                        if (!Utils.isEmpty(devId)) {
                            portTrafficWeek.setDeviceId(StringUtils.resetId(devId));
                        }
                        // The same Double-to-int read as in the half-hour migration; a missing or
                        // non-Double ifIndex throws, and the run ends as Failure.
                        Integer ifIndex = bsonObject.getDouble("ifIndex").intValue();
                        if (ifIndex != null) {
                            portTrafficWeek.setIfIndex(ifIndex);
                        }
                        Double ifInOctetsSum = bsonObject.getDouble("ifInOctetsSum");
                        if (ifInOctetsSum != null) {
                            portTrafficWeek.setIfInOctetsSum(ifInOctetsSum);
                        }
                        Double ifOutOctetsSum = bsonObject.getDouble("ifOutOctetsSum");
                        if (ifOutOctetsSum != null) {
                            portTrafficWeek.setIfOutOctetsSum(ifOutOctetsSum);
                        }

                        /// 3. 计算收、发流量，丢包和错包
                        Double receivedSpeedMax = bsonObject.getDouble("ReceivedSpeedMax");
                        if (receivedSpeedMax != null) {
                            // Stored as eight times the source value, as in the other migrations.
                            portTrafficWeek.setReceivedSpeedMax(receivedSpeedMax * 8);
                        }
                        Double receivedSpeedMin = bsonObject.getDouble("ReceivedSpeedMin");
                        if (receivedSpeedMin != null) {
                            portTrafficWeek.setReceivedSpeedMin(receivedSpeedMin * 8);
                        }
                        Double receivedSpeedAvg = bsonObject.getDouble("ReceivedSpeedAvg");
                        if (receivedSpeedAvg != null) {
                            portTrafficWeek.setReceivedSpeedAvg(receivedSpeedAvg * 8);
                        }

                        Double transmittedSpeedMax = bsonObject.getDouble("TransmittedSpeedMax");
                        if (transmittedSpeedMax != null) {
                            portTrafficWeek.setTransmittedSpeedMax(transmittedSpeedMax * 8);
                        }
                        Double transmittedSpeedMin = bsonObject.getDouble("TransmittedSpeedMin");
                        if (transmittedSpeedMin != null) {
                            portTrafficWeek.setTransmittedSpeedMin(transmittedSpeedMin * 8);
                        }
                        Double transmittedSpeedAvg = bsonObject.getDouble("TransmittedSpeedAvg");
                        if (transmittedSpeedAvg != null) {
                            portTrafficWeek.setTransmittedSpeedAvg(transmittedSpeedAvg * 8);
                        }
                        Date execTime = bsonObject.getDate("ExecTime");
                        if (execTime != null) {
                            portTrafficWeek.setCreateTime(execTime);
                        } else {
                            portTrafficWeek.setCreateTime(new Date());
                        }
                        // The key matches buildTwoHourErrorPktsMap: raw DevId, integer index, and
                        // ExecTime to the second.
                        String key = devId + ifIndex.toString() + (execTime != null ? formatYYYY.format(execTime) : "");
                        Document errorDoc = devIdIndex2ErrorsMap.get(key);
                        // TransmittedSum fills the outbound sum and ReceivedSum the inbound sum;
                        // absent values and unmatched rows get 0.
                        if (errorDoc != null) {// 错包（收包和发包）
                            Double TransmittedSum = errorDoc.getDouble("TransmittedSum");
                            if (TransmittedSum != null) {
                                portTrafficWeek.setIfOutErrorsSum(TransmittedSum);
                            } else {
                                portTrafficWeek.setIfOutErrorsSum(0d);
                            }
                            Double ReceivedSum = errorDoc.getDouble("ReceivedSum");
                            if (ReceivedSum != null) {
                                portTrafficWeek.setIfInErrorsSum(ReceivedSum);
                            } else {
                                portTrafficWeek.setIfInErrorsSum(0d);
                            }
                        } else {
                            portTrafficWeek.setIfOutErrorsSum(0d);
                            portTrafficWeek.setIfInErrorsSum(0d);
                        }
                        portTrafficWeeks.add(portTrafficWeek);
                    }
                    // 2. PortTrafficMonth  信息
                    List<PortTrafficMonth> portTrafficMonths = Lists.newArrayList();
                    // The second pass over the same page builds month rows with the same fields,
                    // the same lookup and the same conversions as the week pass.
                    for (Document bsonObject : trafficWeekList) {
                        PortTrafficMonth portTrafficMonth = new PortTrafficMonth();

                        // The raw DevId is reused for the key; the stored id goes through resetId,
                        // as in the week pass.
                        String devId = bsonObject.getString("DevId");
                        if (!Utils.isEmpty(devId)) {
                            portTrafficMonth.setDeviceId(StringUtils.resetId(devId));
                        }
                        // Re-read from the document rather than taken from the week row, with the
                        // same truncation and the same exceptions.
                        Integer ifIndex = bsonObject.getDouble("ifIndex").intValue();
                        if (ifIndex != null) {
                            portTrafficMonth.setIfIndex(ifIndex);
                        }
                        Double ifInOctetsSum = bsonObject.getDouble("ifInOctetsSum");
                        if (ifInOctetsSum != null) {
                            portTrafficMonth.setIfInOctetsSum(ifInOctetsSum);
                        }
                        Double ifOutOctetsSum = bsonObject.getDouble("ifOutOctetsSum");
                        if (ifOutOctetsSum != null) {
                            portTrafficMonth.setIfOutOctetsSum(ifOutOctetsSum);
                        }

                        /// 3. 计算收、发流量，丢包和错包
                        Double receivedSpeedMax = bsonObject.getDouble("ReceivedSpeedMax");
                        if (receivedSpeedMax != null) {
                            portTrafficMonth.setReceivedSpeedMax(receivedSpeedMax * 8);
                        }
                        Double receivedSpeedMin = bsonObject.getDouble("ReceivedSpeedMin");
                        if (receivedSpeedMin != null) {
                            portTrafficMonth.setReceivedSpeedMin(receivedSpeedMin * 8);
                        }
                        Double receivedSpeedAvg = bsonObject.getDouble("ReceivedSpeedAvg");
                        if (receivedSpeedAvg != null) {
                            portTrafficMonth.setReceivedSpeedAvg(receivedSpeedAvg * 8);
                        }

                        Double transmittedSpeedMax = bsonObject.getDouble("TransmittedSpeedMax");
                        if (transmittedSpeedMax != null) {
                            portTrafficMonth.setTransmittedSpeedMax(transmittedSpeedMax * 8);
                        }
                        Double transmittedSpeedMin = bsonObject.getDouble("TransmittedSpeedMin");
                        if (transmittedSpeedMin != null) {
                            portTrafficMonth.setTransmittedSpeedMin(transmittedSpeedMin * 8);
                        }
                        Double transmittedSpeedAvg = bsonObject.getDouble("TransmittedSpeedAvg");
                        if (transmittedSpeedAvg != null) {
                            portTrafficMonth.setTransmittedSpeedAvg(transmittedSpeedAvg * 8);
                        }
                        // When ExecTime is missing, the current time is created separately from
                        // the week row's, so the two times may differ slightly.
                        Date execTime = bsonObject.getDate("ExecTime");
                        if (execTime != null) {
                            portTrafficMonth.setCreateTime(execTime);
                        } else {
                            portTrafficMonth.setCreateTime(new Date());
                        }
                        // The same key as in the week pass, so both rows get the same error
                        // document.
                        String key = devId + ifIndex.toString() + (execTime != null ? formatYYYY.format(execTime) : "");
                        Document errorDoc = devIdIndex2ErrorsMap.get(key);
                        if (errorDoc != null) {// 错包（收包和发包）
                            Double TransmittedSum = errorDoc.getDouble("TransmittedSum");
                            if (TransmittedSum != null) {
                                portTrafficMonth.setIfOutErrorsSum(TransmittedSum);
                            } else {
                                portTrafficMonth.setIfOutErrorsSum(0d);
                            }
                            Double ReceivedSum = errorDoc.getDouble("ReceivedSum");
                            if (ReceivedSum != null) {
                                portTrafficMonth.setIfInErrorsSum(ReceivedSum);
                            } else {
                                portTrafficMonth.setIfInErrorsSum(0d);
                            }
                        } else {
                            portTrafficMonth.setIfOutErrorsSum(0d);
                            portTrafficMonth.setIfInErrorsSum(0d);
                        }
                        portTrafficMonths.add(portTrafficMonth);
                    }
                    try {
                        long endTime = System.currentTimeMillis(); //获取结束时间
                        long duration = (endTime - startTime) / 1000;
                        // Progress is written, then weeks are inserted, then months. If the month
                        // insert throws, the week insert for this page has already been called,
                        // and the run ends as Failure.
                        migrationStatisticsService.modifyMigrationSum(null, null, tableName, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount, null, duration);
                        portTrafficWeekDBService.addDevicePortTrafficWeeks(portTrafficWeeks);
                        portTrafficMonthDBService.addDevicePortTrafficMonths(portTrafficMonths);
                    } catch (ServiceException e) {
                        log.error("migrate data: insert datas failed --{}", e);
                        // Rethrown so the outer catch records Failure.
                        throw e;
                    }
                }
            } catch (Exception e) {
                // 4. 异常处理
                log.error("migrate data fail --{}", e);
                // Failure is written with elapsed seconds, the message, the total and pages times
                // batch size.
                errorMsg = e.getMessage();
                long endTime = System.currentTimeMillis(); //获取结束时间
                long duration = (endTime - startTime) / 1000;
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration, errorMsg, tableName, sourceCount, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                return false;
            }
            long endTime = System.currentTimeMillis(); //获取结束时间
            long duration = (endTime - startTime) / 1000;
            // SUCCESS is written with the exact total as progress, covering both outputs under one
            // table name.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, errorMsg, tableName, sourceCount, sourceCount);
            log.debug("end migrate port traffic two hour --{},consume {} 秒", new Date(), duration);
            return true;
        } catch (Exception e) {
            // Failures outside the inner try, such as a failing statistics write, end here with
            // status and message only.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
            return false;
        }
    }


    /**
     * Migrates Snr_PortTraffic_Day into the quarterly store, using sums from Snr_ErrorPacket_Day.
     * Steps and return values match the half-hour migration; only the source table, error map and
     * target store differ.
     */
    @Override
    public boolean migratePortTrafficDay(MongoURIParamsV2 input) {
        // Source table and statistics key.
        String tableName = "Snr_PortTraffic_Day";// 表名称
        try {
            log.debug("start migrate traffic day --{}", new Date());
            long migrationCount = 0l;// 进度
            long sourceCount = 0l;// 总进度
            String errorMsg = "";// 错误
            List<Document> trafficQuarterList = Lists.newArrayList();
            long startTime = System.currentTimeMillis(); //获取开始时间
            try {
                SimpleDateFormat formatYYYY = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Day error map, using the same key scheme as the half-hour and two-hour maps.
                Map<String, Document> devIdIndex2ErrorsMap = buildDayErrorPktsMap(input);
                MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                // Finished tables are not run again, and true is returned.
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                long count = dv7DataMovePersistence.count(input, tableName);
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, errorMsg, tableName, count, migrationCount);
                // With no rows, SUCCESS is written and nothing is fetched.
                if (count <= 0) {
                    migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, errorMsg, tableName, count, migrationCount);
                    return true;
                }
                sourceCount = count;
                int j = 1;
                String pageLastOneId = "1";
                // The page count is ceil(count / batch): 2001 rows with batch 1000 give 3.
                for (long i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                    tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                    // Status is re-read before each page, as in the other migrations.
                    if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                        migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), 0L, null, tableName, count, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                        return true;
                    }

                    // Fetches the next page after pageLastOneId, with j as the page number.
                    trafficQuarterList = dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                    j++;
                    // The page is counted before conversion.
                    migrationCount++;
                    List<PortTrafficQuarter> portTrafficQuarters = Lists.newArrayList();
                    // 适配数据结构
                    for (Document bsonObject : trafficQuarterList) {
                        PortTrafficQuarter portTrafficQuarter = new PortTrafficQuarter();

                        String id = bsonObject.getString("_id");
                        // The cursor advances to each document's _id, so the last one on the page
                        // becomes the cursor.
                        pageLastOneId = id;
                        String devId = bsonObject.getString("DevId");
                        if (!Utils.isEmpty(devId)) {
                            portTrafficQuarter.setDeviceId(StringUtils.resetId(devId));
                        }
                        // A Double read truncated to int; a missing or non-Double value throws and
                        // ends the run as Failure.
                        Integer ifIndex = bsonObject.getDouble("ifIndex").intValue();
                        if (ifIndex != null) {
                            portTrafficQuarter.setIfIndex(ifIndex);
                        }
                        Double ifInOctetsSum = bsonObject.getDouble("ifInOctetsSum");
                        if (ifInOctetsSum != null) {
                            portTrafficQuarter.setIfInOctetsSum(ifInOctetsSum);
                        }
                        Double ifOutOctetsSum = bsonObject.getDouble("ifOutOctetsSum");
                        if (ifOutOctetsSum != null) {
                            portTrafficQuarter.setIfOutOctetsSum(ifOutOctetsSum);
                        }

                        /// 3. 计算收、发流量，丢包和错包
                        Double receivedSpeedMax = bsonObject.getDouble("ReceivedSpeedMax");
                        if (receivedSpeedMax != null) {
                            // Stored as eight times the source speed: 0.5 becomes 4.0.
                            portTrafficQuarter.setReceivedSpeedMax(receivedSpeedMax * 8);
                        }
                        Double receivedSpeedMin = bsonObject.getDouble("ReceivedSpeedMin");
                        if (receivedSpeedMin != null) {
                            portTrafficQuarter.setReceivedSpeedMin(receivedSpeedMin * 8);
                        }
                        Double receivedSpeedAvg = bsonObject.getDouble("ReceivedSpeedAvg");
                        if (receivedSpeedAvg != null) {
                            portTrafficQuarter.setReceivedSpeedAvg(receivedSpeedAvg * 8);
                        }

                        Double transmittedSpeedMax = bsonObject.getDouble("TransmittedSpeedMax");
                        if (transmittedSpeedMax != null) {
                            portTrafficQuarter.setTransmittedSpeedMax(transmittedSpeedMax * 8);
                        }
                        Double transmittedSpeedMin = bsonObject.getDouble("TransmittedSpeedMin");
                        if (transmittedSpeedMin != null) {
                            portTrafficQuarter.setTransmittedSpeedMin(transmittedSpeedMin * 8);
                        }
                        Double transmittedSpeedAvg = bsonObject.getDouble("TransmittedSpeedAvg");
                        if (transmittedSpeedAvg != null) {
                            portTrafficQuarter.setTransmittedSpeedAvg(transmittedSpeedAvg * 8);
                        }
                        // ExecTime, or now when it is absent.
                        Date execTime = bsonObject.getDate("ExecTime");
                        if (execTime != null) {
                            portTrafficQuarter.setCreateTime(execTime);
                        } else {
                            portTrafficQuarter.setCreateTime(new Date());
                        }
                        // The key must match buildDayErrorPktsMap: DevId, truncated index, and
                        // time to the second.
                        String key = devId + ifIndex.toString() + (execTime != null ? formatYYYY.format(execTime) : "");
                        Document errorDoc = devIdIndex2ErrorsMap.get(key);
                        // Sums are copied from the match, with 0 when a field is absent; unmatched
                        // rows get 0 for both.
                        if (errorDoc != null) {// 错包（收包和发包）
                            Double TransmittedSum = errorDoc.getDouble("TransmittedSum");
                            if (TransmittedSum != null) {
                                portTrafficQuarter.setIfOutErrorsSum(TransmittedSum);
                            } else {
                                portTrafficQuarter.setIfOutErrorsSum(0d);
                            }
                            Double ReceivedSum = errorDoc.getDouble("ReceivedSum");
                            if (ReceivedSum != null) {
                                portTrafficQuarter.setIfInErrorsSum(ReceivedSum);
                            } else {
                                portTrafficQuarter.setIfInErrorsSum(0d);
                            }
                        } else {
                            portTrafficQuarter.setIfOutErrorsSum(0d);
                            portTrafficQuarter.setIfInErrorsSum(0d);
                        }
                        portTrafficQuarters.add(portTrafficQuarter);
                    }
                    try {
                        long endTime = System.currentTimeMillis(); //获取结束时间
                        long duration = (endTime - startTime) / 1000;
                        // Progress is written first, then this page is inserted into the quarterly
                        // store.
                        migrationStatisticsService.modifyMigrationSum(null, null, tableName, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount, null, duration);
                        portTrafficQuarterDBService.adds(portTrafficQuarters);
                    } catch (ServiceException e) {
                        log.error("migrate data: insert datas failed --{}", e);
                        // Rethrown to the outer catch.
                        throw e;
                    }
                }
            } catch (Exception e) {
                // 4. 异常处理
                log.error("migrate data fail --{}", e);
                // Failure is written with elapsed seconds, the message, the total and pages times
                // batch size.
                errorMsg = e.getMessage();
                long endTime = System.currentTimeMillis(); //获取结束时间
                long duration = (endTime - startTime) / 1000;
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration, errorMsg, tableName, sourceCount, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                return false;
            }
            long endTime = System.currentTimeMillis(); //获取结束时间
            long duration = (endTime - startTime) / 1000;
            // SUCCESS is written with the exact total.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, errorMsg, tableName, sourceCount, sourceCount);
            log.debug("end migrate port traffic day --{},consume {} 秒", new Date(), duration);
            return true;
        } catch (Exception e) {
            // Failures outside the inner try record Failure with status and message only.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
            return false;
        }
    }

    /**
     * Loads Snr_ErrorPacket_HalfHour into a map for the half-hour migration. It keeps entries that
     * have DevId, Index and ExecTime, keyed as DevId, Index truncated to int, and ExecTime to the
     * second. A later document with the same key replaces an earlier one. Any exception is logged
     * and the entries gathered so far are returned, so the migration still runs, with zero error
     * counts for missing keys.
     */
    private Map<String, Document> buildHalfHourErrorPktsMap(MongoURIParamsV2 input) {
        String tableName = "Snr_ErrorPacket_HalfHour";// 表名称
        Map<String, Document> devIdIndex2ErrorsMap = new HashMap<>();// 错包缓存
        // The pattern must stay identical to the one the half-hour migration uses to build its
        // lookup key.
        SimpleDateFormat formatYYYY = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long startTime = System.currentTimeMillis(); //获取开始时间
            // A single call for page 1 with size 30000; no later pages are requested. The last
            // argument is false here, as for the two-hour and day maps, and true for the real-time
            // map.
            List<Document> trafficRealList = dv7DataMovePersistence.selectErrorsByPage(input, tableName, 1L, 30000L, false);
            for (Document bsonObject : trafficRealList) {
                String devId = bsonObject.getString("DevId");
                // Index is read as a Double; a non-Double value throws ClassCastException and ends
                // the load through the catch below.
                Double index = bsonObject.getDouble("Index");
                Date execTime = bsonObject.getDate("ExecTime");
                // Entries missing any key part are skipped and never enter the map.
                if (!Utils.isEmpty(devId) && index != null && execTime != null) {
                    String strDate = formatYYYY.format(execTime);

                    // Index 3.0 becomes "3", so the key matches the traffic side's
                    // ifIndex.toString().
                    devIdIndex2ErrorsMap.put(devId + index.intValue() + strDate, bsonObject);
                }
            }
            long endTime = System.currentTimeMillis(); //获取结束时间
            // Whole seconds, logged at info level.
            long duration = (endTime - startTime) / 1000;
            log.info("DV7 data upgrade SNR_ERRORPACKET_HALFHOUR. build cache consume time: " + duration);
        } catch (Exception e) {
            // A failed read is not propagated; the migration proceeds with whatever the map holds.
            log.error("migrate data fail --{}", e);
        }
        return devIdIndex2ErrorsMap;
    }

    /**
     * Same steps as the half-hour builder, over Snr_ErrorPacket_TwoHour; the result feeds both the
     * week and the month passes.
     */
    private Map<String, Document> buildTwoHourErrorPktsMap(MongoURIParamsV2 input) {
        String tableName = "Snr_ErrorPacket_TwoHour";// 表名称
        Map<String, Document> devIdIndex2ErrorsMap = new HashMap<>();// 错包缓存
        SimpleDateFormat formatYYYY = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long startTime = System.currentTimeMillis(); //获取开始时间
            // One call for page 1 with size 30000 and false as the last argument; no further
            // pages.
            List<Document> trafficRealList = dv7DataMovePersistence.selectErrorsByPage(input, tableName, 1L, 30000L, false);
            for (Document bsonObject : trafficRealList) {
                String devId = bsonObject.getString("DevId");
                // Read as a Double, matching the truncated ifIndex used by the two-hour migration.
                Double index = bsonObject.getDouble("Index");
                Date execTime = bsonObject.getDate("ExecTime");
                if (!Utils.isEmpty(devId) && index != null && execTime != null) {
                    String strDate = formatYYYY.format(execTime);

                    // DevId "d1" with Index 3.0 gives "d13" followed by the formatted time.
                    devIdIndex2ErrorsMap.put(devId + index.intValue() + strDate, bsonObject);
                }
            }
            long endTime = System.currentTimeMillis(); //获取结束时间
            long duration = (endTime - startTime) / 1000;
            log.info("DV7 data upgrade SNR_ERRORPACKET_TWOHOUR. build cache consume time: " + duration);
        } catch (Exception e) {
            // Logged only; the two-hour migration continues with the entries already added.
            log.error("migrate data fail --{}", e);
        }
        return devIdIndex2ErrorsMap;
    }

    /**
     * Same steps over Snr_ErrorPacket_Day, for the quarterly migration.
     */
    private Map<String, Document> buildDayErrorPktsMap(MongoURIParamsV2 input) {
        String tableName = "Snr_ErrorPacket_Day";// 表名称
        Map<String, Document> devIdIndex2ErrorsMap = new HashMap<>();// 错包缓存
        SimpleDateFormat formatYYYY = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long startTime = System.currentTimeMillis(); //获取开始时间
            // One call for page 1 with size 30000 and false as the last argument.
            List<Document> trafficRealList = dv7DataMovePersistence.selectErrorsByPage(input, tableName, 1L, 30000L, false);
            for (Document bsonObject : trafficRealList) {
                String devId = bsonObject.getString("DevId");
                Double index = bsonObject.getDouble("Index");
                Date execTime = bsonObject.getDate("ExecTime");
                // All three key parts are required; incomplete entries are dropped.
                if (!Utils.isEmpty(devId) && index != null && execTime != null) {
                    String strDate = formatYYYY.format(execTime);

                    // A later document with the same device, index and second replaces the earlier
                    // one in the map.
                    devIdIndex2ErrorsMap.put(devId + index.intValue() + strDate, bsonObject);
                }
            }
            long endTime = System.currentTimeMillis(); //获取结束时间
            long duration = (endTime - startTime) / 1000;
            log.info("DV7 data upgrade SNR_ERRORPACKET_DAY. build cache consume time: " + duration);
        } catch (Exception e) {
            // Logged only; the day migration proceeds with a partial or empty map.
            log.error("migrate data fail --{}", e);
        }
        return devIdIndex2ErrorsMap;
    }


    /**
     * 为了计算接口错包（收包和发包）返回缓存
     */
    private Map<String, Document> buildRealErrorPktsMap(MongoURIParamsV2 input) {
        // Differs from the other builders in two ways: the reader is called with true as the last
        // argument, and Index is read as an Integer and printed with toString, matching the
        // Integer ifIndex of the real-time migration. Missing key parts are skipped, duplicates
        // are overwritten, and errors are logged as in the others.
        String tableName = "Snr_ErrorPacket_Real";// 表名称
        Map<String, Document> devIdIndex2ErrorsMap = new HashMap<>();// 错包缓存
        SimpleDateFormat formatYYYY = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long startTime = System.currentTimeMillis(); //获取开始时间
            // A single call for page 1 with size 30000; no later pages are read.
            List<Document> trafficRealList = dv7DataMovePersistence.selectErrorsByPage(input, tableName, 1L, 30000L, true);
            for (Document bsonObject : trafficRealList) {
                String devId = bsonObject.getString("DevId");
                // An Index stored as a non-Integer throws ClassCastException here, and the map
                // keeps only the entries added before it.
                Integer index = bsonObject.getInteger("Index");
                Date execTime = bsonObject.getDate("ExecTime");
                if (!Utils.isEmpty(devId) && index != null && execTime != null) {
                    String strDate = formatYYYY.format(execTime);

                    // DevId "d1" with Index 3 gives "d13" plus ExecTime to the second.
                    devIdIndex2ErrorsMap.put(devId + index.toString() + strDate, bsonObject);
                }
            }
            long endTime = System.currentTimeMillis(); //获取结束时间
            long duration = (endTime - startTime) / 1000;
            log.info("DV7 data upgrade SNR_ERRORPACKET_REAL. build cache consume time: " + duration);
        } catch (Exception e) {
            // Not propagated; migratePortTrafficReal runs with whatever the map holds, and
            // unmatched rows get zero errors.
            log.error("migrate data fail --{}", e);
        }
        return devIdIndex2ErrorsMap;
    }
}
