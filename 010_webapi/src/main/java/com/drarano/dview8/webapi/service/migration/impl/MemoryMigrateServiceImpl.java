/*
 * Copies memory readings from four source tables, read through Dv7DataMovePersistence, into the
 * hour, day, week, month and quarter memory stores, with one source table per public method. Every
 * method takes the same path: it reads the table's status row from MigrationStatisticsService and
 * skips the table if that row is already SUCCESS or Failure. Otherwise it counts the source rows,
 * marks the row RUN, then fetches pages of the batch size from MigrationDataServiceImpl, converts
 * each document and inserts the converted page. Progress and elapsed seconds are written to the
 * status row before each page insert. The row ends as SUCCESS with the source count, or as Failure
 * with the exception message, and a SUCCESS or Failure written elsewhere and found between pages
 * stops the run.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.MemoryUtiliDay;
import com.drarano.dview8.common.model.monitor.MemoryUtiliHour;
import com.drarano.dview8.common.model.monitor.MemoryUtiliMonth;
import com.drarano.dview8.common.model.monitor.MemoryUtiliQuarter;
import com.drarano.dview8.common.model.monitor.MemoryUtiliWeek;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.monitor.MemoryUtiliDayDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliMonthDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliQuarterDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliWeekDBService;
import com.drarano.dview8.webapi.service.migration.MemoryMigrateService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;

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
 * 内存利用率数据迁移
 */
@Service
public class MemoryMigrateServiceImpl implements MemoryMigrateService {
    /**
     * Debug lines mark the start and end of each table with elapsed seconds, and error lines
     * record the exception that ended a page or a table.
     */
    private static final Logger log = org.slf4j.LoggerFactory.getLogger(MemoryMigrateServiceImpl.class);

    /**
     * Source side: count gives the row total that sizes each page loop, and selectFastByPage
     * returns each page of documents.
     */
    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;
    /**
     * Receives one MemoryUtiliHour per document read from Snr_MemoryFree_Real.
     */
    @Autowired
    private MemoryUtiliHourDBService memoryUtiliHourDBService;
    /**
     * Receives one MemoryUtiliDay per document read from Snr_MemoryFree_HalfHour.
     */
    @Autowired
    private MemoryUtiliDayDBService memoryUtiliDayDBService;
    /**
     * The week and month stores are both filled from Snr_MemoryFree_TwoHour, and each source
     * document gives one row in each store.
     */
    @Autowired
    private MemoryUtiliWeekDBService memoryUtiliWeekDBService;
    @Autowired
    private MemoryUtiliMonthDBService memoryUtiliMonthDBService;
    /**
     * Receives one MemoryUtiliQuarter per document read from Snr_MemoryFree_Day.
     */
    @Autowired
    private MemoryUtiliQuarterDBService memoryUtiliQuarterDBService;
    /**
     * Holds one status row per source table name. Every method reads it before starting and before
     * each page, and writes RUN, progress, SUCCESS or Failure to it.
     */
    @Autowired
    private MigrationStatisticsService migrationStatisticsService;


    /**
     * Migrates Snr_MemoryFree_Real into the hour store. Returns true when the table was already
     * SUCCESS or Failure, was empty, was stopped by a status change between pages, or finished.
     * Returns false only when an exception ended it, so a true result alone does not show that
     * rows were copied in this call.
     */
    @Override
    public boolean migrateMemoryReal(MongoURIParamsV2 input) {
        // The same name is used to count and page the source and as the key of the status row, so
        // changing it moves both.
        String tableName = "Snr_MemoryFree_Real";
        try {
            log.debug("start migrate memory real --{}", new Date());
            // Counts pages fetched, not documents; every progress figure below is this value times
            // the batch size.
            long migrationCount = 0;
            // Stays 0 until the count is known, so a failure inside count() writes a Failure row
            // with a source total of 0.
            long sourceCount = 0;
            // Stays empty unless the inner catch sets it; the RUN, empty-table and SUCCESS writes
            // pass it unchanged.
            String errorMsg = "";
            List<Document> memRealList = Lists.newArrayList();
            // All durations below are whole seconds since this point, by integer division: 2999 ms
            // gives 2.
            long startTime = System.currentTimeMillis();
            try {
                MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                // A table that has already ended either way is left untouched and reported as
                // done. A RUN or missing row lets the migration start, and since the page number
                // and cursor are local, a table left in RUN starts again from the first page.
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                long count = dv7DataMovePersistence.count(input, tableName);
                // RUN is written before the empty check, so even an empty table passes through RUN
                // before SUCCESS; this write also sets the row's source total from the fresh
                // count.
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0, errorMsg, tableName, count, migrationCount);
                if (count <= 0) {
                    migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0, errorMsg, tableName, count, migrationCount);
                    return true;
                }
                sourceCount = count;
                // The page number passed to each fetch, starting at 1 and raised after every
                // fetch.
                int j = 1;
                // Passed to the first fetch. After each page it holds the _id of that page's last
                // document, which the next fetch receives.
                String pageLastOneId = "1";
                // Runs once per batch-sized slice of the count: with count 2500 and a batch of
                // 1000, i takes 2500, 1500 and 500, giving three pages. The page total comes from
                // the count taken at the start, not from what the fetches return, so rows added or
                // removed during the run do not change it.
                for (long i = count; i > 0; i = i - MigrationDataServiceImpl.getBatchMigrationCount()) {
                    // The status row is read again on every page, so a SUCCESS or Failure written
                    // elsewhere during the run stops this loop before the next fetch. The row
                    // then keeps the status found (a stop sets Failure), with the progress
                    // counted so far.
                    tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                    if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                            || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                        migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), 0, null, tableName, count,
                                MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                        return true;
                    }
                    memRealList = dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                    j++;
                    // Raised before the page is converted or stored, so the progress written below
                    // already includes the current page.
                    migrationCount += 1;
                    List<MemoryUtiliHour> memoryUtiliHours = Lists.newArrayList();
                    for (Document bsonObject : memRealList) {
                        MemoryUtiliHour memoryUtiliHour = new MemoryUtiliHour();
                        // Overwritten by each document, so after the loop it is the last
                        // document's _id; an empty page leaves the previous value for the next
                        // fetch.
                        pageLastOneId = bsonObject.get("_id").toString();
                        // Parsing the _id text as an ObjectId throws IllegalArgumentException when
                        // it is not a 24-digit hex string, which ends the table as Failure through
                        // the outer catch.
                        ObjectId id = new ObjectId(pageLastOneId);
                        memoryUtiliHour.setId(id.toString());

                        // getString casts the field, so a DevId stored with a non-string type
                        // throws ClassCastException and fails the table; an empty DevId leaves the
                        // device id unset.
                        String devId = bsonObject.getString("DevId");
                        if (!Utils.isEmpty(devId)) {
                            memoryUtiliHour.setDeviceId(StringUtils.resetId(devId));
                        }

                        // Rows without ExecTime are stamped with the moment of migration instead
                        // of a time of their own.
                        Date execTime = bsonObject.getDate("ExecTime");
                        if (execTime != null) {
                            memoryUtiliHour.setCreateTime(execTime);
                            // Only the hour rows also carry the time as epoch milliseconds; the
                            // other stores get createTime alone.
                            memoryUtiliHour.setCreateTimestamp(execTime.getTime());
                        } else {
                            Date current = new Date();
                            memoryUtiliHour.setCreateTime(current);
                            memoryUtiliHour.setCreateTimestamp(current.getTime());
                        }

                        // getDouble casts, so a value stored as an integer type throws
                        // ClassCastException; a missing field leaves both value and avgValue
                        // unset.
                        Double memoryFreeReal = bsonObject.getDouble("MemoryFreeReal");
                        if (memoryFreeReal != null) {
                            // longValue drops the fraction toward zero, so 1234.9 becomes 1234,
                            // and the average is copied from that truncated value so the two
                            // always match.
                            memoryUtiliHour.setValue(memoryFreeReal.longValue());
                            memoryUtiliHour.setAvgValue(memoryUtiliHour.getValue());
                        }
                        // Every migrated row in every method gets unit id 1.
                        memoryUtiliHour.setUnitId(1l);
                        memoryUtiliHours.add(memoryUtiliHour);
                    }
                    try {
                        long endTime = System.currentTimeMillis();
                        long duration = (endTime - startTime) / 1000;
                        // Progress is pages times batch size and is written before the insert: on
                        // the third page of 2500 rows with a batch of 1000 it records 3000. The
                        // final SUCCESS write replaces it with the source count.
                        migrationStatisticsService.modifyMigrationSum(null, null, tableName, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount, null, duration);
                        memoryUtiliHourDBService.adds(memoryUtiliHours);
                    } catch (ServiceException e) {
                        // A failed insert ends the table as Failure.
                        log.error("migrate data: insert datas failed --{}", e);
                        throw e;
                    }
                }
            } catch (Exception e) {
                // Any exception from the status reads, fetches, conversion or inserts lands here
                // and ends the table.
                log.error("migrate data fail --{}", e);
                // getMessage can return null, and then null is stored as the error text.
                errorMsg = e.getMessage();
                long endTime = System.currentTimeMillis();
                long duration = (endTime - startTime) / 1000;
                // The progress figure counts every page fetched, including a page whose insert
                // failed.
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), Long.valueOf(duration), errorMsg, tableName, sourceCount,
                        MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                return false;
            }
            // Reached only after the loop has run its full page count with no stop and no
            // exception.
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime) / 1000;
            // On success the migrated total is set to the source count, not to the page-based
            // figure.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), Long.valueOf(duration), errorMsg, tableName, sourceCount, sourceCount);
            log.debug("end migrate mem real --{},consume {} 秒", new Date(), duration);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            // Only the status and error text are passed here; the count, progress and duration
            // arguments are null.
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
            return false;
        }
    }

    /**
     * Migrates Snr_MemoryFree_HalfHour into the day store with the same skip rules, stop check and
     * return values as the hour migration, but keeps max, min and average as doubles with no
     * truncation and sets no epoch timestamp.
     */
    @Override
    public boolean migrateMemoryHalfHour(MongoURIParamsV2 input) {
        String tableName = "Snr_MemoryFree_HalfHour";
        try {
            log.debug("start migrate memory half hour --{}", new Date());
            long migrationCount = 0;
            long sourceCount = 0;
            String errorMsg = "";
            List<Document> memHalfHourList = Lists.newArrayList();
            long startTime = System.currentTimeMillis();
            try {
                MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                long count = dv7DataMovePersistence.count(input, tableName);
                // As in the other methods, the status row is marked RUN with the fresh count
                // before an empty table is finished as SUCCESS.
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0, errorMsg, tableName, count, migrationCount);
                if (count <= 0) {
                    migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0, errorMsg, tableName, count, migrationCount);
                    return true;
                }
                sourceCount = count;
                int j = 1;
                String pageLastOneId = "1";
                // Even a count of 1 with a batch of 1000 runs one page: i is 1, then -999, so the
                // loop ends after a single fetch.
                for (long i = count; i > 0; i = i - MigrationDataServiceImpl.getBatchMigrationCount()) {
                    // A SUCCESS or Failure found here returns true with duration 0 and a null
                    // error text, so the caller sees the same result as for a finished run.
                    tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                    if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                            || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                        migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), 0, null, tableName, count,
                                MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                        return true;
                    }
                    memHalfHourList = dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                    j++;
                    migrationCount += 1;
                    List<MemoryUtiliDay> memoryUtiliDays = Lists.newArrayList();
                    for (Document bsonObject : memHalfHourList) {
                        MemoryUtiliDay memoryUtiliDay = new MemoryUtiliDay();
                        // Cursor for the next fetch, taken from the last document of this page.
                        pageLastOneId = bsonObject.get("_id").toString();
                        ObjectId id = new ObjectId(pageLastOneId);
                        memoryUtiliDay.setId(id.toString());

                        String devId = bsonObject.getString("DevId");
                        if (!Utils.isEmpty(devId)) {
                            memoryUtiliDay.setDeviceId(StringUtils.resetId(devId));
                        }

                        // getDate casts the field, so an ExecTime stored as text fails the table
                        // with ClassCastException; a missing one falls back to the current time.
                        Date execTime = bsonObject.getDate("ExecTime");
                        if (execTime != null) {
                            memoryUtiliDay.setCreateTime(execTime);
                        } else {
                            memoryUtiliDay.setCreateTime(new Date());
                        }

                        // Each of the three statistics is copied only when present, so a document
                        // missing one leaves that field as a new MemoryUtiliDay holds it.
                        Double memoryFreeRealMax = bsonObject.getDouble("MemoryFreeRealMax");
                        if (memoryFreeRealMax != null) {
                            memoryUtiliDay.setMaxValue(memoryFreeRealMax);
                        }

                        Double memoryFreeRealMin = bsonObject.getDouble("MemoryFreeRealMin");
                        if (memoryFreeRealMin != null) {
                            memoryUtiliDay.setMinValue(memoryFreeRealMin);
                        }

                        Double memoryFreeRealAvg = bsonObject.getDouble("MemoryFreeRealAvg");
                        if (memoryFreeRealAvg != null) {
                            memoryUtiliDay.setAvgValue(memoryFreeRealAvg);
                        }

                        memoryUtiliDay.setUnitId(1L);
                        memoryUtiliDays.add(memoryUtiliDay);
                    }
                    try {
                        long endTime = System.currentTimeMillis();
                        long duration = (endTime - startTime) / 1000;
                        // Written before the insert, so when the insert throws, the stored
                        // progress already counts this page, and the Failure write in the catch
                        // below records the same figure.
                        migrationStatisticsService.modifyMigrationSum(null, null, tableName, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount, null, duration);
                        memoryUtiliDayDBService.adds(memoryUtiliDays);
                    } catch (ServiceException e) {
                        log.error("migrate data: insert datas failed --{}", e);
                        throw e;
                    }
                }
            } catch (Exception e) {
                log.error("migrate data fail --{}", e);
                errorMsg = e.getMessage();
                long endTime = System.currentTimeMillis();
                long duration = (endTime - startTime) / 1000;
                // sourceCount is the count taken at the start, or 0 when the failure came before
                // it was set.
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), Long.valueOf(duration), errorMsg, tableName, sourceCount,
                        MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                return false;
            }
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime) / 1000;
            // Only reached after every counted page was fetched and inserted.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), Long.valueOf(duration), errorMsg, tableName, sourceCount, sourceCount);
            log.debug("end migrate mem half hour --{},consume {} 秒", new Date(), duration);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            // A failure in the error handling itself still marks the table Failure, with the other
            // figures passed as null.
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
            return false;
        }

    }

    /**
     * Delegates to the week-and-month migration and passes its result through unchanged.
     */
    @Override
    public boolean migrateMemoryTwoHour(MongoURIParamsV2 input) throws Exception {
        boolean isMigrateWeek = startMigrateMemoryWeekAndMonth(input);
        if (isMigrateWeek) {
            return true;
        }
        return false;

    }

    /**
     * Migrates Snr_MemoryFree_TwoHour into two stores at once: each page is converted twice, once
     * to week rows and once to month rows, and both lists are inserted before the next page is
     * fetched. A single status row, keyed by the source table, covers both targets.
     */
    private boolean startMigrateMemoryWeekAndMonth(MongoURIParamsV2 input) {
        String tableName = "Snr_MemoryFree_TwoHour";
        try {
            log.debug("start migrate memory week --{}", new Date());
            String errorMsg = "";
            long migrationCount = 0;
            long sourceCount = 0;
            List<Document> memWeeklList = Lists.newArrayList();
            long startTime = System.currentTimeMillis();
            try {
                MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                long count = dv7DataMovePersistence.count(input, tableName);
                // The RUN row's source total is the document count, not the number of rows
                // written, which is twice that across both stores.
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0, errorMsg, tableName, count, migrationCount);
                if (count <= 0) {
                    migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0, errorMsg, tableName, count, migrationCount);
                    return true;
                }
                sourceCount = count;
                int j = 1;
                String pageLastOneId = "1";
                for (long i = count; i > 0; i = i - MigrationDataServiceImpl.getBatchMigrationCount()) {
                    // The stop check runs once per page, so a stop never falls between the week
                    // and month inserts of one page.
                    tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                    if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                            || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                        migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), 0, null, tableName, count,
                                MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                        return true;
                    }
                    memWeeklList = dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                    j++;
                    migrationCount += 1;
                    List<MemoryUtiliWeek> memoryUtiliWeeks = Lists.newArrayList();
                    for (Document bsonObject : memWeeklList) {
                        MemoryUtiliWeek memoryUtiliWeek = new MemoryUtiliWeek();
                        // Only the week pass advances the page cursor; the month pass below reads
                        // the same list and leaves the cursor alone.
                        pageLastOneId = bsonObject.get("_id").toString();
                        ObjectId id = new ObjectId(pageLastOneId);
                        memoryUtiliWeek.setId(id.toString());

                        String devId = bsonObject.getString("DevId");
                        if (!Utils.isEmpty(devId)) {
                            memoryUtiliWeek.setDeviceId(StringUtils.resetId(devId));
                        }

                        Date execTime = bsonObject.getDate("ExecTime");
                        if (execTime != null) {
                            memoryUtiliWeek.setCreateTime(execTime);
                        } else {
                            memoryUtiliWeek.setCreateTime(new Date());
                        }

                        Double memoryFreeRealMax = bsonObject.getDouble("MemoryFreeRealMax");
                        if (memoryFreeRealMax != null) {
                            memoryUtiliWeek.setMaxValue(memoryFreeRealMax);
                        }

                        Double memoryFreeRealMin = bsonObject.getDouble("MemoryFreeRealMin");
                        if (memoryFreeRealMin != null) {
                            memoryUtiliWeek.setMinValue(memoryFreeRealMin);
                        }

                        Double memoryFreeRealAvg = bsonObject.getDouble("MemoryFreeRealAvg");
                        if (memoryFreeRealAvg != null) {
                            memoryUtiliWeek.setAvgValue(memoryFreeRealAvg);
                        }
                        memoryUtiliWeek.setUnitId(1L);
                        memoryUtiliWeeks.add(memoryUtiliWeek);
                    }

                    // Second pass over the same page. A document that fails to convert in the week
                    // pass ends the table before this loop runs, so the two lists are built from
                    // the same documents.
                    List<MemoryUtiliMonth> memoryUtiliMonths = Lists.newArrayList();
                    for (Document bsonObject : memWeeklList) {
                        MemoryUtiliMonth memoryUtiliMonth = new MemoryUtiliMonth();
                        // The _id is parsed again here, with the same IllegalArgumentException for
                        // a malformed value.
                        ObjectId id = new ObjectId(bsonObject.get("_id").toString());
                        memoryUtiliMonth.setId(id.toString());

                        String devId = bsonObject.getString("DevId");
                        if (!Utils.isEmpty(devId)) {
                            memoryUtiliMonth.setDeviceId(StringUtils.resetId(devId));
                        }

                        Date execTime = bsonObject.getDate("ExecTime");
                        if (execTime != null) {
                            memoryUtiliMonth.setCreateTime(execTime);
                        } else {
                            memoryUtiliMonth.setCreateTime(new Date());
                        }

                        Double memoryFreeRealMax = bsonObject.getDouble("MemoryFreeRealMax");
                        if (memoryFreeRealMax != null) {
                            memoryUtiliMonth.setMaxValue(memoryFreeRealMax);
                        }

                        Double memoryFreeRealMin = bsonObject.getDouble("MemoryFreeRealMin");
                        if (memoryFreeRealMin != null) {
                            memoryUtiliMonth.setMinValue(memoryFreeRealMin);
                        }

                        Double memoryFreeRealAvg = bsonObject.getDouble("MemoryFreeRealAvg");
                        if (memoryFreeRealAvg != null) {
                            memoryUtiliMonth.setAvgValue(memoryFreeRealAvg);
                        }
                        memoryUtiliMonth.setUnitId(1L);
                        memoryUtiliMonths.add(memoryUtiliMonth);
                    }
                    try {
                        long endTime = System.currentTimeMillis();
                        long duration = (endTime - startTime) / 1000;
                        // Progress counts source documents by page, not the rows written to the
                        // two stores.
                        migrationStatisticsService.modifyMigrationSum(null, null, tableName, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount, null, duration);
                        // Week rows are inserted before month rows; when the month insert throws,
                        // the week insert for that page has already been called, and the table
                        // still ends as Failure.
                        memoryUtiliWeekDBService.adds(memoryUtiliWeeks);
                        memoryUtiliMonthDBService.adds(memoryUtiliMonths);
                    } catch (ServiceException e) {
                        log.error("migrate data: insert datas failed --{}", e);
                        throw e;
                    }
                }
            } catch (Exception e) {
                log.error("migrate data fail --{}", e);
                errorMsg = e.getMessage();
                long endTime = System.currentTimeMillis();
                long duration = (endTime - startTime) / 1000;
                // The duration is passed as a primitive here, while the other methods box it with
                // Long.valueOf; the value is the same.
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration, errorMsg, tableName, sourceCount,
                        MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                return false;
            }
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime) / 1000;
            // Both stores are recorded under the one SUCCESS row with the source count as the
            // migrated total.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, errorMsg, tableName, sourceCount, sourceCount);
            log.debug("end migrate mem week --{},consume {} seconds", new Date(), duration);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
            return false;
        }
    }

    /**
     * Migrates Snr_MemoryFree_Day into the quarter store, mapping max, min and average as the
     * half-hour migration does; skip, stop and failure handling match the other methods.
     */
    @Override
    public boolean migrateMemoryDay(MongoURIParamsV2 input) {
        String tableName = "Snr_MemoryFree_Day";
        try {
            log.debug("start migrate memory quarter--{}", new Date());
            long migrationCount = 0;
            long sourceCount = 0;
            String errorMsg = "";
            List<Document> memQuarterlList = Lists.newArrayList();
            long startTime = System.currentTimeMillis();
            try {
                // A table already in SUCCESS or Failure is skipped and reported as done, without a
                // fresh count.
                MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                long count = dv7DataMovePersistence.count(input, tableName);
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0, errorMsg, tableName, count, migrationCount);
                if (count <= 0) {
                    migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0, errorMsg, tableName, count, migrationCount);
                    return true;
                }
                sourceCount = count;
                int j = 1;
                String pageLastOneId = "1";
                for (long i = count; i > 0; i = i - MigrationDataServiceImpl.getBatchMigrationCount()) {
                    // Re-read before every fetch, so a status written elsewhere stops this table
                    // at the next page boundary.
                    tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                    if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                            || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                        migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), 0, null, tableName, count,
                                MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                        return true;
                    }
                    // Each call passes the batch size from MigrationDataServiceImpl, the running
                    // page number and the last _id of the previous page.
                    memQuarterlList = dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                    j++;
                    migrationCount += 1;
                    List<MemoryUtiliQuarter> memoryUtiliQuarters = Lists.newArrayList();
                    for (Document bsonObject : memQuarterlList) {
                        MemoryUtiliQuarter memoryUtiliQuarter = new MemoryUtiliQuarter();
                        // Updated per document so the next fetch receives the _id of the last
                        // document on this page.
                        pageLastOneId = bsonObject.get("_id").toString();
                        ObjectId id = new ObjectId(pageLastOneId);
                        memoryUtiliQuarter.setId(id.toString());

                        String devId = bsonObject.getString("DevId");
                        if (!Utils.isEmpty(devId)) {
                            memoryUtiliQuarter.setDeviceId(StringUtils.resetId(devId));
                        }

                        Date execTime = bsonObject.getDate("ExecTime");
                        if (execTime != null) {
                            memoryUtiliQuarter.setCreateTime(execTime);
                        } else {
                            memoryUtiliQuarter.setCreateTime(new Date());
                        }

                        Double memoryFreeRealMax = bsonObject.getDouble("MemoryFreeRealMax");
                        if (memoryFreeRealMax != null) {
                            memoryUtiliQuarter.setMaxValue(memoryFreeRealMax);
                        }

                        Double memoryFreeRealMin = bsonObject.getDouble("MemoryFreeRealMin");
                        if (memoryFreeRealMin != null) {
                            memoryUtiliQuarter.setMinValue(memoryFreeRealMin);
                        }

                        Double memoryFreeRealAvg = bsonObject.getDouble("MemoryFreeRealAvg");
                        if (memoryFreeRealAvg != null) {
                            memoryUtiliQuarter.setAvgValue(memoryFreeRealAvg);
                        }
                        // Unit id 1, as for every other store.
                        memoryUtiliQuarter.setUnitId(1L);
                        memoryUtiliQuarters.add(memoryUtiliQuarter);
                    }
                    try {
                        long endTime = System.currentTimeMillis();
                        long duration = (endTime - startTime) / 1000;
                        // Progress and elapsed seconds are written before the quarter insert, so a
                        // failed insert still leaves the page counted.
                        migrationStatisticsService.modifyMigrationSum(null, null, tableName, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount, null, duration);
                        memoryUtiliQuarterDBService.adds(memoryUtiliQuarters);
                    } catch (ServiceException e) {
                        log.error("migrate data: insert datas failed --{}", e);
                        throw e;
                    }
                }
            } catch (Exception e) {
                log.error("migrate data fail --{}", e);
                errorMsg = e.getMessage();
                long endTime = System.currentTimeMillis();
                long duration = (endTime - startTime) / 1000;
                // The Failure write carries the elapsed seconds, the exception text, the source
                // total and pages fetched times batch size.
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration, errorMsg, tableName, sourceCount,
                        MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                return false;
            }
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime) / 1000;
            // The final write sets both the source total and the migrated total to the same count.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, errorMsg, tableName, sourceCount, sourceCount);
            log.debug("end migrate mem quarter --{},consume {} seconds", new Date(), duration);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            // Only the status and message are sent; the count, progress and duration are passed as
            // null.
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
            return false;
        }
    }

}
