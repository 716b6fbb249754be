/*
 * Copies SIM traffic rows from five source collections, read through Dv7DataMovePersistence, into
 * the SIMTraffic models, one page at a time, and keeps one status record per source table in
 * MigrationStatisticsService. Each migration follows the same steps. It skips a table whose record
 * already says SUCCESS or Failure, counts the source and marks the table RUN. It then loops over
 * pages, re-reading the status before each page, mapping each Document field by field, writing
 * progress and inserting the batch. Snr_SIMTraffic_TwoHour is read twice, into week records and
 * then month records, and both passes share one status record, so their order matters. Errors are
 * caught in each method and become a Failure status and a false result instead of being thrown.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.SIMTrafficDay;
import com.drarano.dview8.common.model.monitor.SIMTrafficHour;
import com.drarano.dview8.common.model.monitor.SIMTrafficMonth;
import com.drarano.dview8.common.model.monitor.SIMTrafficQuarter;
import com.drarano.dview8.common.model.monitor.SIMTrafficWeek;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.monitor.SIMTrafficDBService;
import com.drarano.dview8.database.service.monitor.SIMTrafficDayDBService;
import com.drarano.dview8.database.service.monitor.SIMTrafficMonthDBService;
import com.drarano.dview8.database.service.monitor.SIMTrafficQuarterDBService;
import com.drarano.dview8.database.service.monitor.SIMTrafficWeekDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.migration.SIMTrafficMigrateService;

import java.util.Date;
import java.util.List;

import org.apache.commons.compress.utils.Lists;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service whose collaborators are all injected into private fields, so an instance made
 * with new has them all null and fails on its first call.
 */
@Service
public class SIMTrafficMigrateServiceImpl implements SIMTrafficMigrateService {
    private static final Logger log = LoggerFactory.getLogger(SIMTrafficMigrateServiceImpl.class);

    /**
     * Source side: gives the row count and pages of raw Documents for a table name and the
     * connection parameters in MongoURIParamsV2.
     */
    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;

    /**
     * Target for Snr_SIMTraffic_Real rows, which are stored as SIMTrafficHour.
     */
    @Autowired
    private SIMTrafficDBService simTrafficDBService;

    /**
     * Target for Snr_SIMTraffic_HalfHour rows, which are stored as SIMTrafficDay.
     */
    @Autowired
    private SIMTrafficDayDBService simTrafficDayDBService;

    /**
     * Target of the first Snr_SIMTraffic_TwoHour pass, which writes SIMTrafficWeek.
     */
    @Autowired
    private SIMTrafficWeekDBService simTrafficWeekDBService;

    /**
     * Target of the second Snr_SIMTraffic_TwoHour pass, which writes SIMTrafficMonth.
     */
    @Autowired
    private SIMTrafficMonthDBService simTrafficMonthDBService;

    /**
     * Target for Snr_SIMTraffic_Day rows, which are stored as SIMTrafficQuarter.
     */
    @Autowired
    private SIMTrafficQuarterDBService simTrafficQuarterDBService;

    /**
     * Holds the status record for each source table name. It is read before a run and again before
     * every page, so it also acts as the signal that stops a running loop.
     */
    @Autowired
    private MigrationStatisticsService migrationStatisticsService;


    /**
     * Migrates Snr_SIMTraffic_Real into SIMTrafficHour records. Returns true when the table is
     * done or skipped. Returns false when any exception ends the run, and the status record is
     * then set to Failure with the exception message.
     */
    @Override
    public boolean migrateSIMTrafficReal(MongoURIParamsV2 input) {
        // The same string names the collection to read and keys the status record, so changing it
        // moves both.
        String tableName = "Snr_SIMTraffic_Real";
        try {
            log.debug("start migrate sim traffic real --{}", new Date());
            // Counts pages fetched, not rows. It rises before a page is mapped or inserted, so a
            // page that fails part way is still counted.
            long migrationCount = 0;
            // Stays 0 until the count is known, so a failure before counting records a source
            // count of 0.
            long sourceCount = 0;
            // Empty on every path except the inner catch, which replaces it with the exception
            // message.
            String errorMsg = "";

            List<Document> simTrafficRealList = Lists.newArrayList();
            // All durations below are whole seconds since this point, by integer division; for
            // example, 2,999 ms gives 2.
            long startTime = System.currentTimeMillis();
            try {
                MigrationStatistics tableStatus = this.migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                // A table already marked SUCCESS or Failure is skipped and reported as true
                // without writing anything. A failed table is therefore not retried until its
                // record is changed elsewhere.
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                long count = this.dv7DataMovePersistence.count(input, tableName);
                // RUN is written before the empty check, so the record exists and holds the source
                // count even for an empty table.
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, errorMsg, tableName, count, migrationCount);
                // A count of zero or less finishes the table at once with SUCCESS, zero progress
                // and no page read.
                if (count <= 0) {
                    migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, errorMsg, tableName, count, migrationCount);
                    return true;
                }
                sourceCount = count;
                // Page number passed to selectFastByPage, starting at 1 and rising by one per
                // loop.
                int j = 1;
                // Passed with every page request. After each page it holds the _id of that page's
                // last Document, so the next request continues from there.
                String pageLastOneId = "1";
                // The number of pages is fixed by the count taken above. With 2,500 rows and a
                // batch size of 1,000, i runs 2,500, 1,500, 500 and then stops at -500, giving
                // three pages. Rows added after the count do not add pages.
                for (long i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                    // The status is read again before every page so that a SUCCESS or Failure
                    // written elsewhere stops the loop. The run then keeps the status found (a
                    // stop sets Failure), with the pages read so far.
                    tableStatus = this.migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                    if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                        // The progress figure passed here is the page count itself, while the
                        // TwoHour and Day migrations pass pages times the batch size.
                        migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), 0L, null, tableName, count, migrationCount);
                        return true;
                    }
                    // The request is made even when the previous page came back short. An empty
                    // page leaves pageLastOneId unchanged, still counts as a page and leads to an
                    // insert of an empty list.
                    simTrafficRealList = this.dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                    j++;
                    migrationCount++;
                    List<SIMTrafficHour> simTraffics = Lists.newArrayList();
                    for (Document bsonObject : simTrafficRealList) {
                        SIMTrafficHour simTraffic = new SIMTrafficHour();
                        pageLastOneId = bsonObject.get("_id").toString();
                        // The round trip through ObjectId makes a _id that is not valid ObjectId
                        // hex throw IllegalArgumentException, and a missing _id throws
                        // NullPointerException at the line above. Either ends the whole run as a
                        // Failure.
                        ObjectId id = new ObjectId(pageLastOneId);
                        simTraffic.setId(id.toString());
                        String devId = bsonObject.getString("DevId");
                        // An empty or missing DevId leaves deviceId unset instead of being passed
                        // to resetId.
                        if (!Utils.isEmpty(devId)) {
                            simTraffic.setDeviceId(StringUtils.resetId(devId));
                        }
                        // A missing ExecTime falls back to the current time, so such rows carry
                        // the migration moment as both creation time and timestamp.
                        Date execTime = bsonObject.getDate("ExecTime");
                        if (execTime != null) {
                            simTraffic.setCreateTime(execTime);
                            simTraffic.setCreateTimestamp(execTime.getTime());
                        } else {
                            simTraffic.setCreateTime(new Date());
                            simTraffic.setCreateTimestamp(new Date().getTime());
                        }
                        // Sums are stored as long, and longValue drops the fraction; for example,
                        // 1234.9 becomes 1234.
                        Double simTotalDLSum = bsonObject.getDouble("SIMTotalDLSum");
                        if (simTotalDLSum != null) {
                            simTraffic.setStatSIMTotalDL(simTotalDLSum.longValue());
                        }
                        Double simTotalULSum = bsonObject.getDouble("SIMTotalULSum");
                        if (simTotalULSum != null) {
                            simTraffic.setStatSIMTotalUL(simTotalULSum.longValue());
                        }
                        // Only this migration reads StatSIMUseStatus as an Integer; the others
                        // read it as a Double and cut it to int. Document getters cast the stored
                        // value, so a field held as a different BSON number type throws
                        // ClassCastException and fails the run.
                        Integer statSIMUseStatus = bsonObject.getInteger("StatSIMUseStatus");
                        if (statSIMUseStatus != null) {
                            simTraffic.setStatSIMUseStatus(statSIMUseStatus);
                        }
                        // The diff and speed values keep their Double form with no rounding.
                        Double statSIMTotalULDiff = bsonObject.getDouble("SIMTotalULDiff");
                        if (statSIMTotalULDiff != null) {
                            simTraffic.setStatSIMTotalULDiff(statSIMTotalULDiff);
                        }
                        Double statSIMTotalDLDiff = bsonObject.getDouble("SIMTotalDLDiff");
                        if (statSIMTotalDLDiff != null) {
                            simTraffic.setStatSIMTotalDLDiff(statSIMTotalDLDiff);
                        }
                        Double statSIMTotalULSpeed = bsonObject.getDouble("SIMTotalULSpeed");
                        if (statSIMTotalULSpeed != null) {
                            simTraffic.setStatSIMTotalULSpeed(statSIMTotalULSpeed);
                        }
                        Double statSIMTotalDLSpeed = bsonObject.getDouble("SIMTotalDLSpeed");
                        if (statSIMTotalDLSpeed != null) {
                            simTraffic.setStatSIMTotalDLSpeed(statSIMTotalDLSpeed);
                        }
                        simTraffics.add(simTraffic);
                    }
                    try {
                        long endTime = System.currentTimeMillis();
                        // Seconds since the run began, covering every page so far, not only this
                        // one.
                        long duration = (endTime - startTime) / 1000;
                        // Progress is written before the insert, as batch size times pages. With a
                        // batch of 1,000, the third page reports 3,000 even when only 2,500 rows
                        // exist. If the insert then fails, the stored figure already includes this
                        // page until the catch below overwrites the record.
                        this.migrationStatisticsService.modifyMigrationSum(null, null, tableName, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount, null, duration);
                        this.simTrafficDBService.adds(simTraffics);
                    } catch (ServiceException e) {
                        // Rethrown so the catch below records Failure. Only ServiceException is
                        // logged here; any other exception goes straight to that catch.
                        log.error("migrate data: insert datas failed --{}", e);
                        throw e;
                    }
                }
            } catch (Exception e) {
                // Any exception from counting, paging, mapping or inserting lands here. Nothing in
                // this method removes pages inserted before it. The record then gets Failure, the
                // message, the source count and the page count.
                log.error("migrate data fail --{}", e);
                errorMsg = e.getMessage();
                long endTime = System.currentTimeMillis();
                long duration = (endTime - startTime) / 1000;
                this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration, errorMsg, tableName, sourceCount, migrationCount);
                return false;
            }
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime) / 1000;
            // For this table the last figure is the source count, as in the TwoHour and Day
            // migrations.
            this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, errorMsg, tableName, sourceCount, sourceCount);
            log.debug("end migrate sim traffic real --{},consume {} 秒", new Date(), duration);

            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            this.migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
            return false;
        }
    }

    /**
     * Runs the same steps as migrateSIMTrafficReal for Snr_SIMTraffic_HalfHour. Each row becomes a
     * SIMTrafficDay carrying the sums, the use status and the Max, Min and Avg speeds for both
     * directions, and no createTimestamp is set.
     */
    @Override
    public boolean migrateSIMTrafficHalfHour(MongoURIParamsV2 input) {
        String tableName = "Snr_SIMTraffic_HalfHour";
        try {
            log.debug("start migrate sim traffic half hour{}", new Date());
            long migrationCount = 0;
            long sourceCount = 0;
            String errorMsg = "";

            List<Document> simTrafficDayList = Lists.newArrayList();
            long startTime = System.currentTimeMillis();
            try {
                MigrationStatistics tableStatus = this.migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                // Counts the source before RUN is written, so the RUN record starts with the full
                // row count and zero progress.
                long count = this.dv7DataMovePersistence.count(input, tableName);
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, errorMsg, tableName, count, migrationCount);
                if (count <= 0) {
                    migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, errorMsg, tableName, count, migrationCount);
                    return true;
                }
                sourceCount = count;
                int j = 1;
                String pageLastOneId = "1";
                // The page count comes from the row count in the same way as the Real loop, and
                // the status is re-read before every page.
                for (long i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                    tableStatus = this.migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                    // A missing record (null) does not stop the loop; only SUCCESS or Failure do.
                    // In that case the status found is written back with the page count as
                    // progress.
                    if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                        migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), 0L, null, tableName, count, migrationCount);
                        return true;
                    }
                    simTrafficDayList = this.dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                    j++;
                    migrationCount++;
                    // A fresh list is built for every page, so each adds call receives exactly one
                    // page of mapped records.
                    List<SIMTrafficDay> simTrafficDays = Lists.newArrayList();
                    for (Document bsonObject : simTrafficDayList) {
                        SIMTrafficDay simTrafficDay = new SIMTrafficDay();
                        // The cursor moves to each Document's _id in turn, so after the loop it
                        // holds the last one of the page.
                        pageLastOneId = bsonObject.get("_id").toString();
                        ObjectId id = new ObjectId(pageLastOneId);
                        simTrafficDay.setId(id.toString());
                        String devId = bsonObject.getString("DevId");
                        if (!Utils.isEmpty(devId)) {
                            simTrafficDay.setDeviceId(StringUtils.resetId(devId));
                        }
                        // Unlike the Real migration, only createTime is set here, with the current
                        // time used when ExecTime is missing.
                        Date execTime = bsonObject.getDate("ExecTime");
                        if (execTime != null) {
                            simTrafficDay.setCreateTime(execTime);
                        } else {
                            simTrafficDay.setCreateTime(new Date());
                        }
                        Double simTotalDLSum = bsonObject.getDouble("SIMTotalDLSum");
                        if (simTotalDLSum != null) {
                            simTrafficDay.setStatSIMTotalDLSum(simTotalDLSum.longValue());
                        }
                        Double simTotalULSum = bsonObject.getDouble("SIMTotalULSum");
                        if (simTotalULSum != null) {
                            simTrafficDay.setStatSIMTotalULSum(simTotalULSum.longValue());
                        }
                        // StatSIMUseStatus is read as a Double and cut to int; for example, 2.0
                        // becomes 2 and 2.7 also becomes 2.
                        Double statSIMUseStatus = bsonObject.getDouble("StatSIMUseStatus");
                        if (statSIMUseStatus != null) {
                            simTrafficDay.setStatSIMUseStatus(statSIMUseStatus.intValue());
                        }
                        // Each speed value is copied only when present, so absent fields keep
                        // whatever default SIMTrafficDay gives them.
                        Double simTotalDLSpeedMax = bsonObject.getDouble("SIMTotalDLSpeedMax");
                        if (simTotalDLSpeedMax != null) {
                            simTrafficDay.setStatSIMTotalDLSpeedMax(simTotalDLSpeedMax);
                        }
                        Double simTotalDLSpeedMin = bsonObject.getDouble("SIMTotalDLSpeedMin");
                        if (simTotalDLSpeedMin != null) {
                            simTrafficDay.setStatSIMTotalDLSpeedMin(simTotalDLSpeedMin);
                        }
                        Double simTotalDLSpeedAvg = bsonObject.getDouble("SIMTotalDLSpeedAvg");
                        if (simTotalDLSpeedAvg != null) {
                            simTrafficDay.setStatSIMTotalDLSpeedAvg(simTotalDLSpeedAvg);
                        }
                        Double simTotalULSpeedMax = bsonObject.getDouble("SIMTotalULSpeedMax");
                        if (simTotalULSpeedMax != null) {
                            simTrafficDay.setStatSIMTotalULSpeedMax(simTotalULSpeedMax);
                        }
                        Double simTotalULSpeedMin = bsonObject.getDouble("SIMTotalULSpeedMin");
                        if (simTotalULSpeedMin != null) {
                            simTrafficDay.setStatSIMTotalULSpeedMin(simTotalULSpeedMin);
                        }
                        Double simTotalULSpeedAvg = bsonObject.getDouble("SIMTotalULSpeedAvg");
                        if (simTotalULSpeedAvg != null) {
                            simTrafficDay.setStatSIMTotalULSpeedAvg(simTotalULSpeedAvg);
                        }
                        simTrafficDays.add(simTrafficDay);
                    }
                    try {
                        long endTime = System.currentTimeMillis();
                        long duration = (endTime - startTime) / 1000;
                        // Progress is recorded as batch size times pages before the insert, as in
                        // the Real migration.
                        this.migrationStatisticsService.modifyMigrationSum(null, null, tableName, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount, null, duration);
                        this.simTrafficDayDBService.adds(simTrafficDays);
                    } catch (ServiceException e) {
                        log.error("migrate data: insert datas failed --{}", e);
                        throw e;
                    }
                }
            } catch (Exception e) {
                // The Failure record gets the page count, not pages times batch size, as its
                // progress figure.
                log.error("migrate data fail --{}", e);
                errorMsg = e.getMessage();
                long endTime = System.currentTimeMillis();
                long duration = (endTime - startTime) / 1000;
                this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration, errorMsg, tableName, sourceCount, migrationCount);
                return false;
            }
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime) / 1000;
            // As in the Real migration, the last figure here is the source count.
            this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, errorMsg, tableName, sourceCount, sourceCount);
            log.debug("end migrate sim traffic day --{},consume {} 秒", new Date(), duration);

            return true;
        } catch (Exception e) {
            // Reached only when code outside the inner try throws; it tries to mark Failure once
            // more.
            log.error("migrate data fail --{}", e);
            this.migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
            return false;
        }
    }

    /**
     * Runs two passes over Snr_SIMTraffic_TwoHour, week first and then month, and returns true
     * only when both return true. The week pass ends in RUN rather than SUCCESS, which lets the
     * month pass start. If the month pass ran first, its SUCCESS would make the week pass skip.
     * Neither helper lets an Exception out, although the signature declares one.
     */
    @Override
    public boolean migrateSIMTrafficTwoHour(MongoURIParamsV2 input) throws Exception {
        // Both helpers are always called, in this order. If the week pass fails, it writes
        // Failure, so the month pass skips and returns true, and the result is false.
        boolean isMigrateWeek = startMigrateSIMTrafficWeek(input);
        boolean isMigrateMonth = startMigrateSIMTrafficMonth(input);
        if (isMigrateWeek && isMigrateMonth) {
            return true;
        }
        return false;
    }

    /**
     * Second pass over Snr_SIMTraffic_TwoHour, writing SIMTrafficMonth records. It starts again
     * from the first page with its own cursor, and its SUCCESS closes the status record that the
     * week pass left in RUN.
     */
    private boolean startMigrateSIMTrafficMonth(MongoURIParamsV2 input) {
        String tableName = "Snr_SIMTraffic_TwoHour";
        try {
            log.debug("start migrate sim traffic two hour --{}", new Date());
            long migrationCount = 0;
            long sourceCount = 0;
            String errorMsg = "";

            List<Document> simTrafficMonthList = Lists.newArrayList();
            long startTime = System.currentTimeMillis();
            try {
                MigrationStatistics tableStatus = this.migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                // After a week pass that completed, the record is RUN, so this check lets the
                // month pass proceed. After a week pass that failed or was stopped, it returns
                // true at once.
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                // The source is counted again, and the RUN upsert below replaces the figures the
                // week pass left, resetting progress to zero.
                long count = this.dv7DataMovePersistence.count(input, tableName);
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, errorMsg, tableName, count, migrationCount);
                if (count <= 0) {
                    migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, errorMsg, tableName, count, migrationCount);
                    return true;
                }
                sourceCount = count;
                int j = 1;
                // The cursor is local to this method, so paging restarts from the beginning rather
                // than where the week pass ended.
                String pageLastOneId = "1";
                for (long i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                    tableStatus = this.migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                    if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                        // Here and in the catch below, progress is batch size times pages; for
                        // example, 3 pages of 1,000 give 3,000.
                        migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), 0L, null, tableName, count, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                        return true;
                    }
                    simTrafficMonthList = this.dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                    j++;
                    migrationCount++;
                    List<SIMTrafficMonth> simTrafficMonths = Lists.newArrayList();
                    for (Document bsonObject : simTrafficMonthList) {
                        SIMTrafficMonth simTrafficMonth = new SIMTrafficMonth();
                        // The _id of each Document becomes the id of its month record, so the week
                        // pass and this pass give records from the same row the same id string.
                        pageLastOneId = bsonObject.get("_id").toString();
                        ObjectId id = new ObjectId(pageLastOneId);
                        simTrafficMonth.setId(id.toString());
                        String devId = bsonObject.getString("DevId");
                        if (!Utils.isEmpty(devId)) {
                            simTrafficMonth.setDeviceId(StringUtils.resetId(devId));
                        }
                        Date execTime = bsonObject.getDate("ExecTime");
                        if (execTime != null) {
                            simTrafficMonth.setCreateTime(execTime);
                        } else {
                            simTrafficMonth.setCreateTime(new Date());
                        }
                        Double simTotalDLSum = bsonObject.getDouble("SIMTotalDLSum");
                        if (simTotalDLSum != null) {
                            simTrafficMonth.setStatSIMTotalDLSum(simTotalDLSum.longValue());
                        }
                        Double simTotalULSum = bsonObject.getDouble("SIMTotalULSum");
                        if (simTotalULSum != null) {
                            simTrafficMonth.setStatSIMTotalULSum(simTotalULSum.longValue());
                        }
                        // Read as a Double and cut to int, the same as in the week and Day passes.
                        Double statSIMUseStatus = bsonObject.getDouble("StatSIMUseStatus");
                        if (statSIMUseStatus != null) {
                            simTrafficMonth.setStatSIMUseStatus(statSIMUseStatus.intValue());
                        }
                        Double simTotalDLSpeedMax = bsonObject.getDouble("SIMTotalDLSpeedMax");
                        if (simTotalDLSpeedMax != null) {
                            simTrafficMonth.setStatSIMTotalDLSpeedMax(simTotalDLSpeedMax);
                        }
                        Double simTotalDLSpeedMin = bsonObject.getDouble("SIMTotalDLSpeedMin");
                        if (simTotalDLSpeedMin != null) {
                            simTrafficMonth.setStatSIMTotalDLSpeedMin(simTotalDLSpeedMin);
                        }
                        Double simTotalDLSpeedAvg = bsonObject.getDouble("SIMTotalDLSpeedAvg");
                        if (simTotalDLSpeedAvg != null) {
                            simTrafficMonth.setStatSIMTotalDLSpeedAvg(simTotalDLSpeedAvg);
                        }
                        Double simTotalULSpeedMax = bsonObject.getDouble("SIMTotalULSpeedMax");
                        if (simTotalULSpeedMax != null) {
                            simTrafficMonth.setStatSIMTotalULSpeedMax(simTotalULSpeedMax);
                        }
                        Double simTotalULSpeedMin = bsonObject.getDouble("SIMTotalULSpeedMin");
                        if (simTotalULSpeedMin != null) {
                            simTrafficMonth.setStatSIMTotalULSpeedMin(simTotalULSpeedMin);
                        }
                        Double simTotalULSpeedAvg = bsonObject.getDouble("SIMTotalULSpeedAvg");
                        if (simTotalULSpeedAvg != null) {
                            simTrafficMonth.setStatSIMTotalULSpeedAvg(simTotalULSpeedAvg);
                        }
                        simTrafficMonths.add(simTrafficMonth);
                    }
                    try {
                        long endTime = System.currentTimeMillis();
                        long duration = (endTime - startTime) / 1000;
                        // Progress for this pass is written to the same record the week pass used,
                        // so it counts from the start again.
                        this.migrationStatisticsService.modifyMigrationSum(null, null, tableName, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount, null, duration);
                        this.simTrafficMonthDBService.adds(simTrafficMonths);
                    } catch (ServiceException e) {
                        log.error("migrate data: insert datas failed --{}", e);
                        throw e;
                    }
                }
            } catch (Exception e) {
                // A failure here marks the shared record Failure. The week records already written
                // stay, and a later call skips both passes.
                log.error("migrate data fail --{}", e);
                errorMsg = e.getMessage();
                long endTime = System.currentTimeMillis();
                long duration = (endTime - startTime) / 1000;
                this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration, errorMsg, tableName, sourceCount, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                return false;
            }
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime) / 1000;
            // SUCCESS here is the point at which both TwoHour passes count as done for later
            // calls.
            this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, errorMsg, tableName, sourceCount, sourceCount);
            log.debug("end migrate sim traffic two hour --{},consume {} 秒", new Date(), duration);

            return true;
        } catch (Exception e) {
            // Reached when code outside the inner try throws, such as the inner catch's upsert or
            // the final SUCCESS upsert.
            log.error("migrate data fail --{}", e);
            this.migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
            return false;
        }
    }

    /**
     * First pass over Snr_SIMTraffic_TwoHour, writing SIMTrafficWeek records with the same paging
     * and field mapping as the month pass. It must end in RUN, not SUCCESS, for the month pass to
     * run.
     */
    private boolean startMigrateSIMTrafficWeek(MongoURIParamsV2 input) {
        String tableName = "Snr_SIMTraffic_TwoHour";
        try {
            log.debug("start migrate sim traffic two hour --{}", new Date());
            long migrationCount = 0;
            long sourceCount = 0;
            String errorMsg = "";

            List<Document> simTrafficWeekList = Lists.newArrayList();
            long startTime = System.currentTimeMillis();
            try {
                MigrationStatistics tableStatus = this.migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                // On a fresh table the record is missing or RUN, so the pass runs. Once the month
                // pass has written SUCCESS, later calls skip both passes.
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                long count = this.dv7DataMovePersistence.count(input, tableName);
                // RUN is written here as in every method; the month pass writes it again with a
                // fresh count.
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, errorMsg, tableName, count, migrationCount);
                if (count <= 0) {
                    migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, errorMsg, tableName, count, migrationCount);
                    return true;
                }
                sourceCount = count;
                int j = 1;
                String pageLastOneId = "1";
                for (long i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                    tableStatus = this.migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                    // A SUCCESS or Failure written elsewhere during this pass stops it with a true
                    // result and also makes the month pass skip, since both read the same record.
                    if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                        migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), 0L, null, tableName, count, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                        return true;
                    }
                    simTrafficWeekList = this.dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                    j++;
                    migrationCount++;
                    List<SIMTrafficWeek> simTrafficWeeks = Lists.newArrayList();
                    for (Document bsonObject : simTrafficWeekList) {
                        SIMTrafficWeek simTrafficWeek = new SIMTrafficWeek();
                        // Each page continues after the _id of the last Document mapped on the
                        // previous page.
                        pageLastOneId = bsonObject.get("_id").toString();
                        ObjectId id = new ObjectId(pageLastOneId);
                        simTrafficWeek.setId(id.toString());
                        String devId = bsonObject.getString("DevId");
                        if (!Utils.isEmpty(devId)) {
                            simTrafficWeek.setDeviceId(StringUtils.resetId(devId));
                        }
                        Date execTime = bsonObject.getDate("ExecTime");
                        if (execTime != null) {
                            simTrafficWeek.setCreateTime(execTime);
                        } else {
                            simTrafficWeek.setCreateTime(new Date());
                        }
                        Double simTotalDLSum = bsonObject.getDouble("SIMTotalDLSum");
                        if (simTotalDLSum != null) {
                            simTrafficWeek.setStatSIMTotalDLSum(simTotalDLSum.longValue());
                        }
                        Double simTotalULSum = bsonObject.getDouble("SIMTotalULSum");
                        if (simTotalULSum != null) {
                            simTrafficWeek.setStatSIMTotalULSum(simTotalULSum.longValue());
                        }
                        // Read as a Double and cut to int; a value stored as a BSON integer fails
                        // the cast and ends the pass as a Failure.
                        Double statSIMUseStatus = bsonObject.getDouble("StatSIMUseStatus");
                        if (statSIMUseStatus != null) {
                            simTrafficWeek.setStatSIMUseStatus(statSIMUseStatus.intValue());
                        }
                        Double simTotalDLSpeedMax = bsonObject.getDouble("SIMTotalDLSpeedMax");
                        if (simTotalDLSpeedMax != null) {
                            simTrafficWeek.setStatSIMTotalDLSpeedMax(simTotalDLSpeedMax);
                        }
                        Double simTotalDLSpeedMin = bsonObject.getDouble("SIMTotalDLSpeedMin");
                        if (simTotalDLSpeedMin != null) {
                            simTrafficWeek.setStatSIMTotalDLSpeedMin(simTotalDLSpeedMin);
                        }
                        Double simTotalDLSpeedAvg = bsonObject.getDouble("SIMTotalDLSpeedAvg");
                        if (simTotalDLSpeedAvg != null) {
                            simTrafficWeek.setStatSIMTotalDLSpeedAvg(simTotalDLSpeedAvg);
                        }
                        Double simTotalULSpeedMax = bsonObject.getDouble("SIMTotalULSpeedMax");
                        if (simTotalULSpeedMax != null) {
                            simTrafficWeek.setStatSIMTotalULSpeedMax(simTotalULSpeedMax);
                        }
                        Double simTotalULSpeedMin = bsonObject.getDouble("SIMTotalULSpeedMin");
                        if (simTotalULSpeedMin != null) {
                            simTrafficWeek.setStatSIMTotalULSpeedMin(simTotalULSpeedMin);
                        }
                        Double simTotalULSpeedAvg = bsonObject.getDouble("SIMTotalULSpeedAvg");
                        if (simTotalULSpeedAvg != null) {
                            simTrafficWeek.setStatSIMTotalULSpeedAvg(simTotalULSpeedAvg);
                        }
                        simTrafficWeeks.add(simTrafficWeek);
                    }
                    try {
                        long endTime = System.currentTimeMillis();
                        long duration = (endTime - startTime) / 1000;
                        // Progress is batch size times pages, written before the insert of this
                        // page.
                        this.migrationStatisticsService.modifyMigrationSum(null, null, tableName, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount, null, duration);
                        this.simTrafficWeekDBService.adds(simTrafficWeeks);
                    } catch (ServiceException e) {
                        log.error("migrate data: insert datas failed --{}", e);
                        throw e;
                    }
                }
            } catch (Exception e) {
                // A Failure written here makes the month pass that follows skip and return true,
                // so the combined result is false.
                log.error("migrate data fail --{}", e);
                errorMsg = e.getMessage();
                long endTime = System.currentTimeMillis();
                long duration = (endTime - startTime) / 1000;
                this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration, errorMsg, tableName, sourceCount, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                return false;
            }
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime) / 1000;
            // status stays RUN so the month migration of the same table is not skipped
            this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), duration, errorMsg, tableName, sourceCount, sourceCount);
            log.debug("end migrate sim traffic two hour --{},consume {} 秒", new Date(), duration);

            return true;
        } catch (Exception e) {
            // Reached when the inner catch's upsert or the final RUN upsert throws; it tries to
            // mark the shared record Failure.
            log.error("migrate data fail --{}", e);
            this.migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
            return false;
        }
    }

    /**
     * Migrates Snr_SIMTraffic_Day into SIMTrafficQuarter records through
     * simTrafficQuarterDBService. It uses the same field mapping as the TwoHour passes and the
     * same batch size times pages progress figure, and it ends in SUCCESS.
     */
    @Override
    public boolean migrateSIMTrafficDay(MongoURIParamsV2 input) {
        String tableName = "Snr_SIMTraffic_Day";
        try {
            log.debug("start migrate sim traffic day --{}", new Date());
            long migrationCount = 0;
            long sourceCount = 0;
            String errorMsg = "";

            List<Document> simTrafficQuarterList = Lists.newArrayList();
            long startTime = System.currentTimeMillis();
            try {
                MigrationStatistics tableStatus = this.migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                // If the count fails, sourceCount is still 0, so the Failure record written by the
                // catch shows a source count of 0.
                long count = this.dv7DataMovePersistence.count(input, tableName);
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, errorMsg, tableName, count, migrationCount);
                if (count <= 0) {
                    migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, errorMsg, tableName, count, migrationCount);
                    return true;
                }
                sourceCount = count;
                int j = 1;
                String pageLastOneId = "1";
                // With a count of 1 and any positive batch size, the loop runs once and fetches a
                // single page.
                for (long i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                    tableStatus = this.migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                    // A stop writes back the status found with progress as batch size times pages
                    // completed so far.
                    if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                        migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), 0L, null, tableName, count, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                        return true;
                    }
                    simTrafficQuarterList = this.dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                    j++;
                    migrationCount++;
                    List<SIMTrafficQuarter> simTrafficQuarters = Lists.newArrayList();
                    // Each Document is mapped with no filter, so every row returned in a page
                    // becomes one quarter record.
                    for (Document bsonObject : simTrafficQuarterList) {
                        SIMTrafficQuarter simTrafficQuarter = new SIMTrafficQuarter();
                        pageLastOneId = bsonObject.get("_id").toString();
                        ObjectId id = new ObjectId(pageLastOneId);
                        simTrafficQuarter.setId(id.toString());
                        String devId = bsonObject.getString("DevId");
                        if (!Utils.isEmpty(devId)) {
                            simTrafficQuarter.setDeviceId(StringUtils.resetId(devId));
                        }
                        Date execTime = bsonObject.getDate("ExecTime");
                        if (execTime != null) {
                            simTrafficQuarter.setCreateTime(execTime);
                        } else {
                            simTrafficQuarter.setCreateTime(new Date());
                        }
                        Double simTotalDLSum = bsonObject.getDouble("SIMTotalDLSum");
                        if (simTotalDLSum != null) {
                            simTrafficQuarter.setStatSIMTotalDLSum(simTotalDLSum.longValue());
                        }
                        Double simTotalULSum = bsonObject.getDouble("SIMTotalULSum");
                        if (simTotalULSum != null) {
                            simTrafficQuarter.setStatSIMTotalULSum(simTotalULSum.longValue());
                        }
                        // StatSIMUseStatus is truncated toward zero by intValue, the same as in
                        // the HalfHour and TwoHour mappings.
                        Double statSIMUseStatus = bsonObject.getDouble("StatSIMUseStatus");
                        if (statSIMUseStatus != null) {
                            simTrafficQuarter.setStatSIMUseStatus(statSIMUseStatus.intValue());
                        }
                        Double simTotalDLSpeedMax = bsonObject.getDouble("SIMTotalDLSpeedMax");
                        if (simTotalDLSpeedMax != null) {
                            simTrafficQuarter.setStatSIMTotalDLSpeedMax(simTotalDLSpeedMax);
                        }
                        Double simTotalDLSpeedMin = bsonObject.getDouble("SIMTotalDLSpeedMin");
                        if (simTotalDLSpeedMin != null) {
                            simTrafficQuarter.setStatSIMTotalDLSpeedMin(simTotalDLSpeedMin);
                        }
                        Double simTotalDLSpeedAvg = bsonObject.getDouble("SIMTotalDLSpeedAvg");
                        if (simTotalDLSpeedAvg != null) {
                            simTrafficQuarter.setStatSIMTotalDLSpeedAvg(simTotalDLSpeedAvg);
                        }
                        Double simTotalULSpeedMax = bsonObject.getDouble("SIMTotalULSpeedMax");
                        if (simTotalULSpeedMax != null) {
                            simTrafficQuarter.setStatSIMTotalULSpeedMax(simTotalULSpeedMax);
                        }
                        Double simTotalULSpeedMin = bsonObject.getDouble("SIMTotalULSpeedMin");
                        if (simTotalULSpeedMin != null) {
                            simTrafficQuarter.setStatSIMTotalULSpeedMin(simTotalULSpeedMin);
                        }
                        Double simTotalULSpeedAvg = bsonObject.getDouble("SIMTotalULSpeedAvg");
                        if (simTotalULSpeedAvg != null) {
                            simTrafficQuarter.setStatSIMTotalULSpeedAvg(simTotalULSpeedAvg);
                        }
                        simTrafficQuarters.add(simTrafficQuarter);
                    }
                    try {
                        long endTime = System.currentTimeMillis();
                        long duration = (endTime - startTime) / 1000;
                        // Duration and progress are written before the insert; for example, after
                        // 2 pages of 1,000 the record shows 2,000.
                        this.migrationStatisticsService.modifyMigrationSum(null, null, tableName, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount, null, duration);
                        this.simTrafficQuarterDBService.adds(simTrafficQuarters);
                    } catch (ServiceException e) {
                        log.error("migrate data: insert datas failed --{}", e);
                        throw e;
                    }

                }
            } catch (Exception e) {
                // Any exception from counting, paging, mapping or inserting ends the run here with
                // Failure. Pages already inserted are not removed by this method.
                log.error("migrate data fail --{}", e);
                errorMsg = e.getMessage();
                long endTime = System.currentTimeMillis();
                long duration = (endTime - startTime) / 1000;
                this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration, errorMsg, tableName, sourceCount, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                return false;
            }
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime) / 1000;
            // The final progress figure is the source count, not the page-based sum written during
            // the loop.
            this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, errorMsg, tableName, sourceCount, sourceCount);
            log.debug("end migrate sim traffic day--{},consume {} 秒", new Date(), duration);

            return true;
        } catch (Exception e) {
            // Reached when code outside the inner try throws; it marks Failure with the message
            // and leaves the counts as null.
            log.error("migrate data fail --{}", e);
            this.migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
            return false;
        }
    }

}
