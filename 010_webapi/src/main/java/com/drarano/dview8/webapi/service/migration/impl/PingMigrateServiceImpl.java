/*
 * Copies ping monitoring documents from four source tables, read through Dv7DataMovePersistence,
 * into the ping statistics stores, with one public method per source table. Each method checks the
 * table's status record, counts the source rows and records RUN. It then reads the documents page
 * by page, turns each valid document into one or more target entities and batch-inserts them,
 * storing the running migrated count after each page. Between calls the only shared state is the
 * status record in MigrationStatisticsService, keyed by table name. Snr_Ping_Real goes to
 * PingHour, HalfHour to two PingDay rows, TwoHour to PingWeek plus PingMonth, and Day to
 * PingQuarter.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.PingDay;
import com.drarano.dview8.common.model.monitor.PingHour;
import com.drarano.dview8.common.model.monitor.PingMonth;
import com.drarano.dview8.common.model.monitor.PingQuarter;
import com.drarano.dview8.common.model.monitor.PingWeek;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.repository.statistics.PingDayPersistence;
import com.drarano.dview8.database.repository.statistics.PingMonthPersistence;
import com.drarano.dview8.database.repository.statistics.PingQuarterPersistence;
import com.drarano.dview8.database.repository.statistics.PingWeekPersistence;
import com.drarano.dview8.database.service.statistics.PingHourDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.migration.PingMigrateService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.compress.utils.Lists;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * All four methods follow the same shape: status gate, count, RUN upsert, paged loop with a status
 * re-check, convert, insert, then SUCCESS. A change to that flow usually has to be made in each
 * method.
 */
@Service
public class PingMigrateServiceImpl implements PingMigrateService {

    private static final Logger log = LoggerFactory.getLogger(PingMigrateServiceImpl.class);

    /**
     * Holds the per-table status record that each method reads before starting and again before
     * every page, and updates after every page.
     */
    @Autowired
    private MigrationStatisticsService migrationStatisticsService;
    /**
     * Source reader that gives both the row count that bounds the paging loop and the pages of raw
     * Document objects.
     */
    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;
    /**
     * Target for Snr_Ping_Real. It is written through adds() rather than an insertBatch call like
     * the other targets.
     */
    @Autowired
    private PingHourDBService pingHourDBService;
    /**
     * Receives both PingDay rows built from each Snr_Ping_HalfHour document.
     */
    @Autowired
    private PingDayPersistence pingDayPersistence;
    /**
     * Written before pingMonthPersistence for every Snr_Ping_TwoHour page.
     */
    @Autowired
    private PingWeekPersistence pingWeekPersistence;
    @Autowired
    private PingMonthPersistence pingMonthPersistence;
    /**
     * Target for Snr_Ping_Day documents.
     */
    @Autowired
    private PingQuarterPersistence pingQuarterPersistence;

    /**
     * Moves Snr_Ping_Real rows into PingHour. Returns true when the table is finished or was
     * already marked SUCCESS or Failure. Returns false when an insert fails or an exception
     * reaches the outer catch.
     */
    @Override
    public boolean migratePingReal(MongoURIParamsV2 input) {
        // The table name is also the key of the status record, so every status read and write in
        // this method uses it.
        String tableName = "Snr_Ping_Real";
        try{
            // Counts only accepted documents and accumulates across all pages. Skipped documents
            // are not counted, so it can finish below count.
            long migrationCount = 0;
            String errorMsg = "";
            List<Document> pingList = Lists.newArrayList();
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
            // A null status means no record exists yet, so the table is handled as a fresh
            // migration.
            if(tableStatus != null){
                if(tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()){
                    return true;
                }
            }
            // This count fixes the number of pages up front. Rows added to the source after this
            // call do not change the loop bound.
            long count = this.dv7DataMovePersistence.count(input,tableName);
            // RUN is written with the total count and zero migrated before the zero check. An
            // empty table therefore passes through RUN and then SUCCESS in two upserts.
            this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, errorMsg,tableName,count,migrationCount);
            if(count <= 0){
                this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, errorMsg,tableName,count,migrationCount);
                return true;
            }else{
                int j=1;
                // The first page is requested with "1". After that, this holds the _id of the last
                // accepted document and is passed to selectFastByPage together with page number j.
                String pageLastOneId = "1";
                // The loop runs ceil(count / batch size) times. For example, count 2500 with a
                // batch of 1000 gives i = 2500, 1500, 500, and then -500 ends it, so three pages
                // are read. The size of each returned page is never checked.
                for(long i = count; i > 0; i-=MigrationDataServiceImpl.getBatchMigrationCount()) {
                    //判断数据迁移状态，如果迁移完成，结束任务
                    tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                    if(tableStatus != null){
                        if(tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()){
                            // Writes back the status it just read and returns true, so another
                            // writer can stop this loop by marking the record SUCCESS or Failure.
                            migrationStatisticsService.modifyMigrationSum(tableStatus.getStatus(), null,tableName,null,null,null);
                            return true;
                        }
                    }

                    pingList = this.dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                    // j starts at 1 and goes up by exactly one per page, whether or not the page
                    // held any valid documents.
                    j++;

                    List<PingHour> pings = new ArrayList<>();
                    for (Document bsonObject : pingList) {
                        // A skipped document leaves pageLastOneId unchanged, so the next page uses
                        // the _id of the last accepted document.
                        if(bsonObject.get("_id")==null || bsonObject.get("DevId")==null || bsonObject.get("ResponseTime")==null){
                            log.error("Object: {}, Data abnormity", bsonObject);
                            continue;
                        }
                        pageLastOneId = bsonObject.get("_id").toString();
                        // Document.getString casts the value, so a DevId that is not a string
                        // throws ClassCastException, which the outer catch turns into Failure.
                        String deviceId = StringUtils.resetId(bsonObject.getString("DevId"));
                        PingHour ping = new PingHour();
                        ping.setDeviceId(deviceId);
                        // Negative times are clamped to zero: -1 becomes 0, and 35 becomes 35.0.
                        // Document.getInteger also casts, so a ResponseTime stored as another
                        // numeric type throws and is caught by the outer catch.
                        ping.setResponseTime(bsonObject.getInteger("ResponseTime") < 0 ? 0 : bsonObject.getInteger("ResponseTime").doubleValue());
                        Date date = bsonObject.getDate("ExecTime");
                        // With ExecTime missing, the row is stamped with the moment of migration
                        // rather than a source time.
                        if (date == null)
                            date = new Date();
                        ping.setCreateTime(date);
                        pings.add(ping);
                        migrationCount++;
                    }
                    // A failed insert records Failure and returns false without reading further
                    // pages.
                    try {
                        // Called even when every document on the page was skipped and pings is
                        // empty.
                        pingHourDBService.adds(pings);
                        // Sends the cumulative migrationCount with only the table name; the status
                        // and message arguments are null.
                        this.migrationStatisticsService.modifyMigrationSum(null, null,tableName,migrationCount,null,null);
                    } catch (Exception e) {
                        log.error("migrate data fail --{}", e);
                        errorMsg = e.getMessage();
                        this.migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), errorMsg,tableName,null,null,null);
                        return false;
                    }
                }
            }
            // Reached only after every page was read and inserted without a status change or
            // exception.
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.SUCCESS.getValue(), null,tableName,null,null,null);
        }catch (Exception e) {
            // Catches failures from counting, paging, the status service and document conversion,
            // records Failure with the exception message, and returns false.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),tableName,null,null,null);
            return false;
        }
        return true;
    }

    @Override
    public boolean migratePingHalfHour(MongoURIParamsV2 input) {
        // Same status gate, count and paging flow as migratePingReal, but each accepted document
        // becomes two PingDay rows.
        String tableName = "Snr_Ping_HalfHour";
        try{
            long migrationCount = 0;
            String errorMsg = "";
            List<Document> pingList = Lists.newArrayList();
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
            if(tableStatus != null){
                if(tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()){
                    return true;
                }
            }
            long count = this.dv7DataMovePersistence.count(input,tableName);
            this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, errorMsg,tableName,count,migrationCount);
            if(count <= 0){
                this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, errorMsg,tableName,count,migrationCount);
                return true;
            }else{
                //判断数据迁移状态，如果迁移完成，结束任务
                int j=1;
                String pageLastOneId = "1";
                for(long i = count; i > 0; i-=MigrationDataServiceImpl.getBatchMigrationCount()) {
                    tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                    if(tableStatus != null){
                        if(tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()){
                            migrationStatisticsService.modifyMigrationSum(tableStatus.getStatus(), null,tableName,null,null,null);
                            return true;
                        }
                    }

                    pingList = this.dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                    j++;
                    List<PingDay> pings = new ArrayList<>();
                    for (Document bsonObject : pingList) {

                        // All three response-time fields are required here. PingCount and
                        // OnlineCount may be absent and then default to zero.
                        if(bsonObject.get("_id")==null || bsonObject.get("DevId")==null || bsonObject.get("ResponseTimeMax")==null || bsonObject.get("ResponseTimeMin")==null || bsonObject.get("ResponseTimeAvg")==null){
                            log.error("Object: {}, Data abnormity", bsonObject);
                            continue;
                        }

                        pageLastOneId = bsonObject.get("_id").toString();
                        String deviceId = StringUtils.resetId(bsonObject.getString("DevId"));
                        PingDay ping = new PingDay();
                        ping.setDeviceId(deviceId);
                        // The average is read as a double and truncated by longValue before
                        // clamping: 12.7 becomes 12, and -3.2 becomes -3 and then 0.
                        ping.setResponseTimeAvg(bsonObject.getDouble("ResponseTimeAvg").longValue() < 0 ? 0 : bsonObject.getDouble("ResponseTimeAvg").longValue());
                        // Max and min are read with getInteger, so they must be stored as Integer,
                        // while the average must be a Double; a mismatch throws into the outer
                        // catch.
                        ping.setResponseTimeMax(bsonObject.getInteger("ResponseTimeMax").longValue() < 0 ? 0 : bsonObject.getInteger("ResponseTimeMax").longValue());
                        ping.setResponseTimeMin(bsonObject.getInteger("ResponseTimeMin").longValue() < 0 ? 0 : bsonObject.getInteger("ResponseTimeMin").longValue());
                        // Counts are stored as doubles in the source and truncated: 4.9 becomes 4,
                        // and a missing value becomes 0.
                        ping.setPingCount(bsonObject.getDouble("PingCount") == null ? 0 : bsonObject.getDouble("PingCount").intValue());
                        ping.setOnlineCount(bsonObject.getDouble("OnlineCount") == null ? 0 : bsonObject.getDouble("OnlineCount").intValue());
                        Date date = bsonObject.getDate("ExecTime");
                        if (date == null)
                            date = new Date();
                        ping.setCreateTime(date);
                        pings.add(ping);
                        // The second row copies every value from the first, including the device
                        // and the already clamped times.
                        PingDay ping2 = new PingDay();
                        ping2.setResponseTimeAvg(ping.getResponseTimeAvg());
                        ping2.setResponseTimeMax(ping.getResponseTimeMax());
                        ping2.setResponseTimeMin(ping.getResponseTimeMin());
                        ping2.setOnlineCount(ping.getOnlineCount());
                        ping2.setPingCount(ping.getPingCount());
                        ping2.setDeviceId(ping.getDeviceId());
                        // 15 * 60 * 1000 is 900000 ms, so an ExecTime of 10:30:00 gives a second
                        // row at 10:15:00 alongside the original at 10:30:00.
                        ping2.setCreateTime(new Date(ping.getCreateTime().getTime() - (15 * 60 * 1000)));
                        // Only this second row gets a pingId set in this method, a fresh random
                        // UUID each time.
                        ping2.setPingId(UUID.randomUUID().toString());
                        pings.add(ping2);
                        // Counted once per source document even though two rows are added: 100
                        // accepted documents insert 200 rows but report 100.
                        migrationCount++;
                    }
                    // As in migratePingReal, a failed insert here returns false immediately after
                    // Failure is recorded.
                    try{
                        // Both rows of every document on the page go in one insertBatch call.
                        pingDayPersistence.insertBatch(pings);
                        this.migrationStatisticsService.modifyMigrationSum(null, null,tableName,migrationCount,null,null);
                    } catch (Exception e) {
                        log.error("migrate data fail --{}", e);
                        errorMsg = e.getMessage();
                        this.migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), errorMsg,tableName,null,null,null);
                        return false;
                    }
                }
            }
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.SUCCESS.getValue(), null,tableName,null,null,null);
        }catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),tableName,null,null,null);
            return false;
        }
        return true;
    }

    @Override
    public boolean migratePingTwoHour(MongoURIParamsV2 input) {
        // Same flow again, but each accepted document becomes one PingWeek and one PingMonth row
        // with the same values.
        String tableName = "Snr_Ping_TwoHour";
        try{
            long migrationCount = 0;
            String errorMsg = "";
            List<Document> pingList = Lists.newArrayList();
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
            if(tableStatus != null){
                if(tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()){
                    return true;
                }
            }
            long count = this.dv7DataMovePersistence.count(input,tableName);
            this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, errorMsg,tableName,count,migrationCount);
            if(count <= 0){
                this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, errorMsg,tableName,count,migrationCount);
                return true;
            }else{
                //判断数据迁移状态，如果迁移完成，结束任务
                int j=1;
                String pageLastOneId = "1";
                for(long i = count; i > 0; i-=MigrationDataServiceImpl.getBatchMigrationCount()){

                    tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                    if(tableStatus != null){
                        if(tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()){
                            migrationStatisticsService.modifyMigrationSum(tableStatus.getStatus(), null,tableName,null,null,null);
                            return true;
                        }
                    }

                    pingList = this.dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                    j++;

                    // The two lists grow in step, one entry each per accepted document, and are
                    // inserted separately.
                    List<PingWeek> pingWeeks = new ArrayList<>();
                    List<PingMonth> pingMonths = new ArrayList<>();
                    for (Document bsonObject : pingList) {

                        // Uses the same required-field rule as the half-hour table: the id, the
                        // device and all three response times.
                        if(bsonObject.get("_id")==null || bsonObject.get("DevId")==null || bsonObject.get("ResponseTimeMax")==null || bsonObject.get("ResponseTimeMin")==null || bsonObject.get("ResponseTimeAvg")==null){
                            log.error("Object: {}, Data abnormity", bsonObject);
                            continue;
                        }

                        pageLastOneId = bsonObject.get("_id").toString();
                        String deviceId = StringUtils.resetId(bsonObject.getString("DevId"));
                        PingWeek pingWeek = new PingWeek();
                        pingWeek.setDeviceId(deviceId);
                        // Same conversion as the half-hour method: the average is truncated to a
                        // long, max and min are read as Integer, and negatives become 0.
                        pingWeek.setResponseTimeAvg(bsonObject.getDouble("ResponseTimeAvg").longValue() < 0 ? 0 : bsonObject.getDouble("ResponseTimeAvg").longValue());
                        pingWeek.setResponseTimeMax(bsonObject.getInteger("ResponseTimeMax").longValue() < 0 ? 0 : bsonObject.getInteger("ResponseTimeMax").longValue());
                        pingWeek.setResponseTimeMin(bsonObject.getInteger("ResponseTimeMin").longValue() < 0 ? 0 : bsonObject.getInteger("ResponseTimeMin").longValue());
                        pingWeek.setPingCount(bsonObject.getDouble("PingCount") == null ? 0 : bsonObject.getDouble("PingCount").intValue());
                        pingWeek.setOnlineCount(bsonObject.getDouble("OnlineCount") == null ? 0 : bsonObject.getDouble("OnlineCount").intValue());
                        Date date = bsonObject.getDate("ExecTime");
                        if (date == null)
                            date = new Date();
                        pingWeek.setCreateTime(date);

                        // The month row repeats every conversion instead of copying from pingWeek,
                        // so both rows get identical values from the same document.
                        PingMonth pingMonth = new PingMonth();
                        pingMonth.setDeviceId(deviceId);
                        pingMonth.setResponseTimeAvg(bsonObject.getDouble("ResponseTimeAvg").longValue() < 0 ? 0 : bsonObject.getDouble("ResponseTimeAvg").longValue());
                        pingMonth.setResponseTimeMax(bsonObject.getInteger("ResponseTimeMax").longValue() < 0 ? 0 : bsonObject.getInteger("ResponseTimeMax").longValue());
                        pingMonth.setResponseTimeMin(bsonObject.getInteger("ResponseTimeMin").longValue() < 0 ? 0 : bsonObject.getInteger("ResponseTimeMin").longValue());
                        pingMonth.setPingCount(bsonObject.getDouble("PingCount") == null ? 0 : bsonObject.getDouble("PingCount").intValue());
                        pingMonth.setOnlineCount(bsonObject.getDouble("OnlineCount") == null ? 0 : bsonObject.getDouble("OnlineCount").intValue());
                        // ExecTime is read again. When it is missing, a second new Date() is
                        // taken, so the week and month rows can differ by a few milliseconds.
                        date = bsonObject.getDate("ExecTime");
                        if (date == null)
                            date = new Date();
                        pingMonth.setCreateTime(date);

                        pingWeeks.add(pingWeek);
                        pingMonths.add(pingMonth);
                        migrationCount++;
                    }
                    try {
                        // Week rows are written first. If the month insert then throws, this
                        // page's week rows are already stored when Failure is recorded.
                        pingWeekPersistence.insertBatch(pingWeeks);
                        pingMonthPersistence.insertBatch(pingMonths);
                        // Like the other methods, it reports the cumulative count of source
                        // documents, not the number of rows written to the two targets.
                        this.migrationStatisticsService.modifyMigrationSum(null, null,tableName,migrationCount,null,null);
                    } catch (Exception e) {
                        log.error("migrate data fail --{}", e);
                        errorMsg = e.getMessage();
                        this.migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), errorMsg,tableName,null,null,null);
                        return false;
                    }
                }
            }
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.SUCCESS.getValue(), null,tableName,null,null,null);
        }catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),tableName,null,null,null);
            return false;
        }
        return true;
    }

    @Override
    public boolean migratePingDay(MongoURIParamsV2 input) {
        // Same flow as the other methods, with each accepted Snr_Ping_Day document becoming one
        // PingQuarter row.
        String tableName = "Snr_Ping_Day";
        try{
            long migrationCount = 0;
            String errorMsg = "";
            List<Document> pingList = Lists.newArrayList();
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
            if(tableStatus != null){
                if(tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()){
                    return true;
                }
            }
            long count = this.dv7DataMovePersistence.count(input,tableName);
            this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, errorMsg,tableName,count,migrationCount);
            if(count <= 0){
                this.migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, errorMsg,tableName,count,migrationCount);
                return true;
            }else{
                //判断数据迁移状态，如果迁移完成，结束任务
                int j=1;
                String pageLastOneId = "1";
                // The page count follows the same ceil(count / batch) rule as the other methods,
                // with the batch size read again on each step.
                for(long i = count; i > 0; i-=MigrationDataServiceImpl.getBatchMigrationCount()){

                    tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                    if(tableStatus != null){
                        if(tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()){
                            migrationStatisticsService.modifyMigrationSum(tableStatus.getStatus(), null,tableName,null,null,null);
                            return true;
                        }
                    }

                    pingList = this.dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                    j++;
                    List<PingQuarter> pings = new ArrayList<>();
                    for (Document bsonObject : pingList) {

                        // Documents without an id, device or any of the three response times are
                        // logged and skipped without advancing pageLastOneId.
                        if(bsonObject.get("_id")==null || bsonObject.get("DevId")==null || bsonObject.get("ResponseTimeMax")==null || bsonObject.get("ResponseTimeMin")==null || bsonObject.get("ResponseTimeAvg")==null){
                            log.error("Object: {}, Data abnormity", bsonObject);
                            continue;
                        }

                        pageLastOneId = bsonObject.get("_id").toString();
                        String deviceId = StringUtils.resetId(bsonObject.getString("DevId"));
                        PingQuarter ping = new PingQuarter();
                        ping.setDeviceId(deviceId);
                        // Uses the same average, max and min conversion as the other aggregate
                        // tables, with negatives clamped to zero.
                        ping.setResponseTimeAvg(bsonObject.getDouble("ResponseTimeAvg").longValue() < 0 ? 0 : bsonObject.getDouble("ResponseTimeAvg").longValue());
                        ping.setResponseTimeMax(bsonObject.getInteger("ResponseTimeMax").longValue() < 0 ? 0 : bsonObject.getInteger("ResponseTimeMax").longValue());
                        ping.setResponseTimeMin(bsonObject.getInteger("ResponseTimeMin").longValue() < 0 ? 0 : bsonObject.getInteger("ResponseTimeMin").longValue());
                        ping.setPingCount(bsonObject.getDouble("PingCount") == null ? 0 : bsonObject.getDouble("PingCount").intValue());
                        ping.setOnlineCount(bsonObject.getDouble("OnlineCount") == null ? 0 : bsonObject.getDouble("OnlineCount").intValue());
                        // A missing ExecTime falls back to the migration time, so those rows
                        // cannot be told apart by source time.
                        Date date = bsonObject.getDate("ExecTime");
                        if (date == null)
                            date = new Date();
                        ping.setCreateTime(date);
                        // Incremented before the add, unlike the other methods; the per-page total
                        // is the same either way.
                        migrationCount++;
                        pings.add(ping);
                    }
                    try {
                        // The whole page is inserted in one call, and any exception sets Failure
                        // and stops further pages.
                        pingQuarterPersistence.insertBatch(pings);
                        this.migrationStatisticsService.modifyMigrationSum(null, null,tableName,migrationCount,null,null);
                    } catch (Exception e) {
                        log.error("migrate data fail --{}", e);
                        errorMsg = e.getMessage();
                        this.migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), errorMsg,tableName,null,null,null);
                        return false;
                    }
                }
            }
            // SUCCESS is written only after the loop has finished every computed page.
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.SUCCESS.getValue(), null,tableName,null,null,null);
        }catch (Exception e) {
            // Any exception outside the insert block lands here, is recorded as Failure with its
            // message, and makes the method return false.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),tableName,null,null,null);
            return false;
        }
        return true;
    }

}
