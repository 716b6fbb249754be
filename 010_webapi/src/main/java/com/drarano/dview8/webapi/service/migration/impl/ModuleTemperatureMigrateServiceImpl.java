/*
 * Copies modem temperature records from four source tables, read through Dv7DataMovePersistence,
 * into the hour, day, week, month and quarter temperature stores, and keeps a status row for each
 * source table up to date. Each copy takes the same path: read the table's status row and skip the
 * table if it is SUCCESS or Failure, count the source rows, mark the row RUN, then read the source
 * page by page, map each BSON Document to an entity and pass the batch to the matching DB service.
 * Before each page the status row is read again, so a stop set elsewhere ends the copy, and after
 * mapping each page the running progress and elapsed seconds are written. An exception marks the
 * table Failure and makes the method return false. The two-hour table alone feeds two stores, week
 * and month, from the same page.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.TemperatureDay;
import com.drarano.dview8.common.model.monitor.TemperatureHour;
import com.drarano.dview8.common.model.monitor.TemperatureMonth;
import com.drarano.dview8.common.model.monitor.TemperatureQuarter;
import com.drarano.dview8.common.model.monitor.TemperatureWeek;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.monitor.TemperatureDayDBService;
import com.drarano.dview8.database.service.monitor.TemperatureHourDBService;
import com.drarano.dview8.database.service.monitor.TemperatureMonthDBService;
import com.drarano.dview8.database.service.monitor.TemperatureQuarterDBService;
import com.drarano.dview8.database.service.monitor.TemperatureWeekDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.migration.ModuleTemperatureMigrateService;

import java.util.Date;
import java.util.List;

import org.apache.commons.compress.utils.Lists;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Holds no per-run state of its own: counters, page ids and timers live in locals of each method,
 * so copies of different tables share only the status rows kept by MigrationStatisticsService.
 */
@Service
public class ModuleTemperatureMigrateServiceImpl implements ModuleTemperatureMigrateService {

    private static final Logger log = LoggerFactory.getLogger(ModuleTemperatureMigrateServiceImpl.class);

    /**
     * Source side: gives the row count and the pages of BSON Documents for a named table, using
     * the connection parameters passed into each method.
     */
    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;

    /**
     * Receives the TemperatureHour entities built from Snr_ModemTemperature_Real.
     */
    @Autowired
    private TemperatureHourDBService temperatureHourDBService;

    /**
     * Receives the TemperatureDay entities built from the half-hour table.
     */
    @Autowired
    private TemperatureDayDBService temperatureDayDBService;

    /**
     * Receives week entities from the two-hour table; each page's week batch is written before its
     * month batch.
     */
    @Autowired
    private TemperatureWeekDBService temperatureWeekDBService;

    /**
     * Receives month entities built from the same two-hour rows as the week batch.
     */
    @Autowired
    private TemperatureMonthDBService temperatureMonthDBService;

    /**
     * Receives TemperatureQuarter entities built from Snr_ModemTemperature_Day.
     */
    @Autowired
    private TemperatureQuarterDBService temperatureQuarterDBService;

    /**
     * Keeps one status row per table name. It is read to decide skip or stop, upserted for RUN,
     * SUCCESS or Failure, and patched with progress after each page.
     */
    @Autowired
    private MigrationStatisticsService migrationStatisticsService;


    /**
     * Copies Snr_ModemTemperature_Real into the hour store. Returns true when the table is
     * skipped, empty, stopped between pages or fully copied. Returns false after any exception,
     * and the status row is then left as Failure.
     */
    @Override
    public boolean migrateModuleTemperatureReal(MongoURIParamsV2 input) {
        // Source table name; it is also the key of this copy's status row.
        String tableName = "Snr_ModemTemperature_Real";
        try {
            log.debug("start migrate temperature real --{}", new Date());
            // i counts the rows still expected and j is the page number passed to the reader.
            // migrationCount counts pages fetched, and the in-loop progress values are batch size
            // times migrationCount.
            long i;
            int j;
            long migrationCount = 0;
            // Stays 0 until the count is read, so a failure before then records a source count of
            // 0.
            long sourceCount = 0;
            String errorMsg = "";
            TemperatureHour temperatureHour;
            List<TemperatureHour> temperatureHours;
            List<Document> temperatureRealList = Lists.newArrayList();
            // Start of the whole run. Every duration written below is measured from here in whole
            // seconds, so 2999 ms elapsed is stored as 2.
            long startTime = System.currentTimeMillis();
            try {
                //get migration status
                MigrationStatistics migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                // A null row means the table was never started. Both finished states end the
                // method with true and no write, so a table that failed before is not retried here
                // until its status row holds another value.
                if (migrationStatistics != null && (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() ||
                        migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                } else {
                    // Counted once, up front. The number of passes through the page loop follows
                    // from this count and the batch size, and it becomes the source total written
                    // at the end.
                    long count = dv7DataMovePersistence.count(input, tableName);
                    //插入新数据
                    migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0, errorMsg, tableName, count, migrationCount);
                    // An empty source, or any non-positive count, goes straight from RUN to
                    // SUCCESS with duration 0 and no page read.
                    if (count <= 0) {
                        //modify status
                        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0, errorMsg, tableName, count, migrationCount);
                        return true;
                    }
                    sourceCount = count;
                    j = 1;
                    // Id of the last document of the previous page, passed to the reader together
                    // with the page number. This literal is only the value sent before the first
                    // page.
                    String pageLastOneId = "1";
                    // Runs once per batch-sized slice of the count, rounded up. With 2500 rows and
                    // a batch of 1000, i takes 2500, 1500 and 500, so three pages are fetched.
                    for (i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                        // Status is re-read before every page, so a SUCCESS or Failure set
                        // elsewhere stops the copy at a page boundary. The row then keeps the
                        // status found (a stop sets Failure), with the progress reached so far.
                        migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                        if (migrationStatistics != null && (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() ||
                                migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                            // Duration is written as 0 and progress as batch size times pages
                            // fetched. With a batch of 1000, a stop before the third page records
                            // 2000.
                            migrationStatisticsService.upsertMgrationStatistics(migrationStatistics.getStatus(), 0, null, tableName, count, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                            return true;
                        }
                        // The page is used as returned. If it is empty, pageLastOneId keeps its
                        // old value, migrationCount still rises and an empty list is passed to
                        // adds.
                        temperatureRealList = dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                        j++;
                        temperatureHours = Lists.newArrayList();
                        // Incremented before the page is inserted, so the progress written below
                        // already includes the current page.
                        migrationCount++;
                        for (Document bsonObject : temperatureRealList) {
                            temperatureHour = new TemperatureHour();
                            // Overwritten for every document, so after the loop it holds the
                            // page's last _id. Document.getString throws ClassCastException if _id
                            // is not a String, and the handler below then records Failure.
                            pageLastOneId = bsonObject.getString("_id");
                            String devId = bsonObject.getString("DevId");
                            // A missing or empty DevId leaves the device id unset instead of
                            // failing the row. Present ids pass through StringUtils.resetId.
                            if (!Utils.isEmpty(devId)) {
                                temperatureHour.setDeviceId(StringUtils.resetId(devId));
                            }
                            // getDate returns null when ExecTime is absent, and such rows are
                            // stamped with the migration time instead.
                            Date execTime = bsonObject.getDate("ExecTime");
                            if (execTime != null) {
                                temperatureHour.setCreateTime(execTime);
                                temperatureHour.setCreateTimestamp(execTime.getTime());
                            } else {
                                // In this fallback both the time and the timestamp come from the
                                // moment of migration, not from the record.
                                temperatureHour.setCreateTime(new Date());
                                temperatureHour.setCreateTimestamp(new Date().getTime());
                            }
                            // Every migrated row gets the same fixed temperature and unit ids.
                            temperatureHour.setTemperatureId(1L);
                            temperatureHour.setUnitId(1L);
                            // getDouble casts the stored value, so a value stored under another
                            // numeric type throws ClassCastException and fails the table.
                            Double modemTemperature = bsonObject.getDouble("ModemTemperature");
                            if (modemTemperature != null) {
                                // longValue drops the fraction toward zero: 41.7 is stored as 41
                                // and -3.9 as -3.
                                temperatureHour.setCurrentValue(modemTemperature.longValue());
                            }
                            temperatureHours.add(temperatureHour);
                        }
                        try {
                            // Progress and elapsed seconds are written before the insert, so a
                            // failed insert leaves this page counted. The handler below then
                            // overwrites the row with Failure.
                            long endTime = System.currentTimeMillis();
                            long duration = (endTime - startTime) / 1000;
                            migrationStatisticsService.modifyMigrationSum(null, null, tableName, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount, null, duration);
                            temperatureHourDBService.adds(temperatureHours);
                        } catch (ServiceException e) {
                            // Logged and rethrown so the page loop ends here and the enclosing
                            // handler records the failure.
                            log.error("migrate data: insert datas failed --{}", e);
                            throw e;
                        }
                    }//end for
                }
            } catch (Exception e) {
                // Catches failures from counting, reading, mapping or inserting. The row becomes
                // Failure with the message, elapsed seconds, source count and page-based progress.
                log.error("migrate data fail --{}", e);
                errorMsg = e.getMessage();
                long endTime = System.currentTimeMillis();
                long duration = (endTime - startTime) / 1000;//in seconds
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration, errorMsg, tableName, sourceCount, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                return false;
            }
            // Reached only after every pass of the page loop has run with no stop and no
            // exception.
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime) / 1000;
            // On normal completion, migrated is set to the source count. This replaces the
            // batch-based estimate.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, errorMsg, tableName, sourceCount, sourceCount);
            log.debug("end migrate temperature real --{},consume {} 秒", new Date(), duration);
            return true;
        } catch (Exception e) {
            // Handles what the inner handler cannot, such as an exception thrown by one of the
            // status writes themselves. It sets only the Failure status and the message.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
            return false;
        }
    }

    /**
     * Copies Snr_ModemTemperature_HalfHour into the day store, keeping max, min and average as
     * doubles. Skip, stop, progress and failure handling match the real-time copy.
     */
    @Override
    public boolean migrateModuleTemperatureHalfHour(MongoURIParamsV2 input) {
        String tableName = "Snr_ModemTemperature_HalfHour";
        try {
            log.debug("start migrate temperature half hour --{}", new Date());
            long i;
            int j;
            long migrationCount = 0;
            long sourceCount = 0;
            String errorMsg = "";
            TemperatureDay temperatureDay;
            List<TemperatureDay> temperatureDays;
            List<Document> temperatureDayList = Lists.newArrayList();
            long startTime = System.currentTimeMillis();
            try {
                //get migration status
                MigrationStatistics migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                if (migrationStatistics != null && (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() ||
                        migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                } else {
                    // The single up-front count fixes both the number of pages fetched and the
                    // source total written on success.
                    long count = dv7DataMovePersistence.count(input, tableName);
                    //插入新数据
                    migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0, errorMsg, tableName, count, migrationCount);
                    if (count <= 0) {
                        //modify status
                        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0, errorMsg, tableName, count, migrationCount);
                        return true;
                    }
                    sourceCount = count;
                    j = 1;
                    String pageLastOneId = "1";
                    // With a batch of 1000, 999 or 1000 rows give one pass and 1001 rows give two,
                    // since i goes 1001 and then 1.
                    for (i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                        migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                        if (migrationStatistics != null && (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() ||
                                migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                            // Stop requested between pages. The progress written here is batch
                            // size times pages fetched, not the source count.
                            migrationStatisticsService.upsertMgrationStatistics(migrationStatistics.getStatus(), 0, null, tableName, count, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                            return true;
                        }
                        temperatureDayList = dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                        j++;
                        temperatureDays = Lists.newArrayList();
                        migrationCount++;
                        for (Document bsonObject : temperatureDayList) {
                            temperatureDay = new TemperatureDay();
                            // Keeps the page's last _id for the next read, as in the real-time
                            // copy.
                            pageLastOneId = bsonObject.getString("_id");
                            String devId = bsonObject.getString("DevId");
                            if (!Utils.isEmpty(devId)) {
                                temperatureDay.setDeviceId(StringUtils.resetId(devId));
                            }
                            // Only createTime is set; unlike the hour entity, no separate
                            // timestamp is written.
                            Date execTime = bsonObject.getDate("ExecTime");
                            if (execTime != null) {
                                temperatureDay.setCreateTime(execTime);
                            } else {
                                temperatureDay.setCreateTime(new Date());
                            }
                            temperatureDay.setTemperatureId(1L);
                            temperatureDay.setUnitId(1l);
                            // Each of max, min and avg is copied only when present. An absent
                            // field leaves that setter uncalled rather than writing a zero.
                            Double modemTemperatureMax = bsonObject.getDouble("ModemTemperatureMax");
                            if (modemTemperatureMax != null) {
                                temperatureDay.setMaxValue(modemTemperatureMax);
                            }
                            Double modemTemperatureMin = bsonObject.getDouble("ModemTemperatureMin");
                            if (modemTemperatureMin != null) {
                                temperatureDay.setMinValue(modemTemperatureMin);
                            }
                            Double modemTemperatureAvg = bsonObject.getDouble("ModemTemperatureAvg");
                            if (modemTemperatureAvg != null) {
                                temperatureDay.setAvgValue(modemTemperatureAvg);
                            }
                            temperatureDays.add(temperatureDay);
                        }
                        try {
                            long endTime = System.currentTimeMillis();
                            long duration = (endTime - startTime) / 1000;
                            // Progress is written before adds. A ServiceException from adds
                            // reaches the enclosing handler, whose Failure row then already counts
                            // this page.
                            migrationStatisticsService.modifyMigrationSum(null, null, tableName, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount, null, duration);
                            temperatureDayDBService.adds(temperatureDays);
                        } catch (ServiceException e) {
                            log.error("migrate data: insert datas failed --{}", e);
                            throw e;
                        }
                    }
                }
            } catch (Exception e) {
                log.error("migrate data fail --{}", e);
                errorMsg = e.getMessage();
                long endTime = System.currentTimeMillis();
                long duration = (endTime - startTime) / 1000;//in seconds
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration, errorMsg, tableName, sourceCount, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                return false;
            }
            // Duration covers the whole run, from the first status read to the last page.
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime) / 1000;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, errorMsg, tableName, sourceCount, sourceCount);
            log.debug("end migrate temperature half hour --{},consume {} 秒", new Date(), duration);
            return true;
        } catch (Exception e) {
            // Fallback when writing the Failure or SUCCESS row itself throws. Only the status and
            // message are set.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
            return false;
        }
    }

    /**
     * Delegates to the private week-and-month copy and returns its result unchanged.
     */
    @Override
    public boolean migrateModuleTemperatureTwoHour(MongoURIParamsV2 input) throws Exception {
        boolean isMigrateWeek = startMigrateTemperatureWeekAndMonth(input);
        if (isMigrateWeek) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies Snr_ModemTemperature_TwoHour by mapping each page twice, once to week entities and
     * once to month entities with the same fields, and then inserting both. One status row, keyed
     * on the two-hour table, tracks both targets, so progress and failure are not kept per store.
     */
    private boolean startMigrateTemperatureWeekAndMonth(MongoURIParamsV2 input) {
        String tableName = "Snr_ModemTemperature_TwoHour";
        try {
            log.debug("start migrate temperature week --{}", new Date());
            long i;
            int j;
            long migrationCount = 0;
            long sourceCount = 0;
            String errorMsg = "";
            TemperatureWeek temperatureWeek;
            List<TemperatureWeek> temperatureWeeks;

            TemperatureMonth temperatureMonth;
            List<TemperatureMonth> temperatureMonths;
            List<Document> temperatureWeekList = Lists.newArrayList();
            long startTime = System.currentTimeMillis();
            try {
                //get migration status
                MigrationStatistics migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                if (migrationStatistics != null && (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() ||
                        migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                } else {
                    long count = dv7DataMovePersistence.count(input, tableName);
                    //插入新数据
                    migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0, errorMsg, tableName, count, migrationCount);
                    if (count <= 0) {
                        //modify status
                        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0, errorMsg, tableName, count, migrationCount);
                        return true;
                    }
                    sourceCount = count;
                    j = 1;
                    String pageLastOneId = "1";
                    // Each pass re-reads the status row, fetches one page and writes it to two
                    // stores. For example, 3000 rows in batches of 1000 mean three passes and six
                    // insert calls.
                    for (i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                        migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                        if (migrationStatistics != null && (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() ||
                                migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                            migrationStatisticsService.upsertMgrationStatistics(migrationStatistics.getStatus(), 0, null, tableName, count, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                            return true;
                        }
                        temperatureWeekList = dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                        j++;
                        temperatureWeeks = Lists.newArrayList();
                        migrationCount++;
                        for (Document bsonObject : temperatureWeekList) {
                            temperatureWeek = new TemperatureWeek();
                            // Only the week pass advances pageLastOneId; the month pass reads the
                            // same Documents and leaves it alone.
                            pageLastOneId = bsonObject.getString("_id");
                            String devId = bsonObject.getString("DevId");
                            if (!Utils.isEmpty(devId)) {
                                temperatureWeek.setDeviceId(StringUtils.resetId(devId));
                            }
                            Date execTime = bsonObject.getDate("ExecTime");
                            if (execTime != null) {
                                temperatureWeek.setCreateTime(execTime);
                            } else {
                                temperatureWeek.setCreateTime(new Date());
                            }
                            temperatureWeek.setTemperatureId(1L);
                            temperatureWeek.setUnitId(1l);
                            Double modemTemperatureMax = bsonObject.getDouble("ModemTemperatureMax");
                            if (modemTemperatureMax != null) {
                                temperatureWeek.setMaxValue(modemTemperatureMax);
                            }
                            Double modemTemperatureMin = bsonObject.getDouble("ModemTemperatureMin");
                            if (modemTemperatureMin != null) {
                                temperatureWeek.setMinValue(modemTemperatureMin);
                            }
                            Double modemTemperatureAvg = bsonObject.getDouble("ModemTemperatureAvg");
                            if (modemTemperatureAvg != null) {
                                temperatureWeek.setAvgValue(modemTemperatureAvg);
                            }
                            temperatureWeeks.add(temperatureWeek);
                        }
                        temperatureMonths = Lists.newArrayList();
                        // Second pass over the same page. It repeats the week mapping field for
                        // field, so the two stores hold matching rows only while both mappings are
                        // changed together.
                        for (Document bsonObject : temperatureWeekList) {
                            temperatureMonth = new TemperatureMonth();
                            String devId = bsonObject.getString("DevId");
                            if (!Utils.isEmpty(devId)) {
                                temperatureMonth.setDeviceId(StringUtils.resetId(devId));
                            }
                            Date execTime = bsonObject.getDate("ExecTime");
                            if (execTime != null) {
                                temperatureMonth.setCreateTime(execTime);
                            } else {
                                temperatureMonth.setCreateTime(new Date());
                            }
                            temperatureMonth.setTemperatureId(1L);
                            temperatureMonth.setUnitId(1l);
                            Double modemTemperatureMax = bsonObject.getDouble("ModemTemperatureMax");
                            if (modemTemperatureMax != null) {
                                temperatureMonth.setMaxValue(modemTemperatureMax);
                            }
                            Double modemTemperatureMin = bsonObject.getDouble("ModemTemperatureMin");
                            if (modemTemperatureMin != null) {
                                temperatureMonth.setMinValue(modemTemperatureMin);
                            }
                            Double modemTemperatureAvg = bsonObject.getDouble("ModemTemperatureAvg");
                            if (modemTemperatureAvg != null) {
                                temperatureMonth.setAvgValue(modemTemperatureAvg);
                            }
                            temperatureMonths.add(temperatureMonth);
                        }

                        try {
                            long endTime = System.currentTimeMillis();
                            long duration = (endTime - startTime) / 1000;
                            // Progress counts the page once, even though it is written to two
                            // stores.
                            migrationStatisticsService.modifyMigrationSum(null, null, tableName, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount, null, duration);
                            // Week rows go in first. If the month insert then throws, this page's
                            // week rows stay written while the table is marked Failure.
                            temperatureWeekDBService.adds(temperatureWeeks);
                            temperatureMonthDBService.adds(temperatureMonths);
                        } catch (ServiceException e) {
                            log.error("migrate data: insert datas failed --{}", e);
                            throw e;
                        }
                    }
                }
            } catch (Exception e) {
                log.error("migrate data fail --{}", e);
                errorMsg = e.getMessage();
                long endTime = System.currentTimeMillis();
                long duration = (endTime - startTime) / 1000;//in seconds
                // The Failure row carries the two-hour table name only, so it does not show which
                // of the two stores failed.
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration, errorMsg, tableName, sourceCount, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                return false;
            }
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime) / 1000;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, errorMsg, tableName, sourceCount, sourceCount);
            log.debug("end migrate temperature week --{},consume {} 秒", new Date(), duration);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
            return false;
        }
    }

    /**
     * Copies Snr_ModemTemperature_Day into the quarter store as TemperatureQuarter entities, with
     * max, min and average copied as doubles. Flow and status handling match the other copies.
     */
    @Override
    public boolean migrateModuleTemperatureDay(MongoURIParamsV2 input) {
        String tableName = "Snr_ModemTemperature_Day";
        try {
            log.debug("start migrate temperature quarter --{}", new Date());
            long i;
            int j;
            long migrationCount = 0;
            long sourceCount = 0;
            String errorMsg = "";
            TemperatureQuarter temperatureQuarter;
            List<TemperatureQuarter> temperatureQuarters;
            List<Document> temperatureQuarterList = Lists.newArrayList();
            long startTime = System.currentTimeMillis();
            try {
                //get migration status
                MigrationStatistics migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                if (migrationStatistics != null && (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() ||
                        migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                } else {
                    long count = dv7DataMovePersistence.count(input, tableName);
                    //插入新数据
                    migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0, errorMsg, tableName, count, migrationCount);
                    if (count <= 0) {
                        //modify status
                        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0, errorMsg, tableName, count, migrationCount);
                        return true;
                    }
                    sourceCount = count;
                    j = 1;
                    String pageLastOneId = "1";
                    // With a batch of 1000, a count of 2001 gives three passes, the last reading
                    // the page after the 2000th row.
                    for (i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                        migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                        if (migrationStatistics != null && (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() ||
                                migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                            migrationStatisticsService.upsertMgrationStatistics(migrationStatistics.getStatus(), 0, null, tableName, count, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                            return true;
                        }
                        temperatureQuarterList = dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                        j++;
                        temperatureQuarters = Lists.newArrayList();
                        migrationCount++;
                        for (Document bsonObject : temperatureQuarterList) {
                            temperatureQuarter = new TemperatureQuarter();
                            // Kept for the next page read; a non-String _id throws here and fails
                            // the table.
                            pageLastOneId = bsonObject.getString("_id");
                            String devId = bsonObject.getString("DevId");
                            if (!Utils.isEmpty(devId)) {
                                temperatureQuarter.setDeviceId(StringUtils.resetId(devId));
                            }
                            Date execTime = bsonObject.getDate("ExecTime");
                            if (execTime != null) {
                                temperatureQuarter.setCreateTime(execTime);
                            } else {
                                temperatureQuarter.setCreateTime(new Date());
                            }
                            // Both ids are fixed for every row, as in the other copies; the order
                            // of these two setters has no effect.
                            temperatureQuarter.setUnitId(1L);
                            temperatureQuarter.setTemperatureId(1L);
                            Double modemTemperatureMax = bsonObject.getDouble("ModemTemperatureMax");
                            if (modemTemperatureMax != null) {
                                temperatureQuarter.setMaxValue(modemTemperatureMax);
                            }
                            Double modemTemperatureMin = bsonObject.getDouble("ModemTemperatureMin");
                            if (modemTemperatureMin != null) {
                                temperatureQuarter.setMinValue(modemTemperatureMin);
                            }
                            Double modemTemperatureAvg = bsonObject.getDouble("ModemTemperatureAvg");
                            if (modemTemperatureAvg != null) {
                                temperatureQuarter.setAvgValue(modemTemperatureAvg);
                            }
                            temperatureQuarters.add(temperatureQuarter);
                        }

                        try {
                            long endTime = System.currentTimeMillis();
                            long duration = (endTime - startTime) / 1000;
                            migrationStatisticsService.modifyMigrationSum(null, null, tableName, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount, null, duration);
                            // A ServiceException here ends the table as Failure.
                            temperatureQuarterDBService.adds(temperatureQuarters);
                        } catch (ServiceException e) {
                            log.error("migrate data: insert datas failed --{}", e);
                            throw e;
                        }
                    }
                }
            } catch (Exception e) {
                log.error("migrate data fail --{}", e);
                errorMsg = e.getMessage();
                long endTime = System.currentTimeMillis();
                long duration = (endTime - startTime) / 1000;//in seconds
                // Progress on failure is batch size times pages started. If the third page of 1000
                // fails, 3000 is recorded even though only 2000 rows were stored.
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration, errorMsg, tableName, sourceCount, MigrationDataServiceImpl.getBatchMigrationCount() * migrationCount);
                return false;
            }
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime) / 1000;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, errorMsg, tableName, sourceCount, sourceCount);
            log.debug("end migrate temperature quarter --{},consume {} 秒", new Date(), duration);
            return true;
        } catch (Exception e) {
            // Fallback when a status write above throws; only the Failure status and the message
            // reach the row.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
            return false;
        }
    }


}
