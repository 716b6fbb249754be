/*
 * Copies power, fan and temperature entries from source Mongo collections into the PowerHour,
 * FanHour and TemperatureHour stores, and keeps progress in migration statistics records keyed by
 * a table name. Power and fan migration share one record, named Dvc_BaseSysInfo. Powers run first
 * and leave that record in RUN; fans run second and write SUCCESS, so the two must run in that
 * order. Powers and fans are first gathered whole from three device collections into memory, then
 * inserted in batches of 100. Temperatures are read from the source a page of 100 at a time and
 * inserted one by one. A record already in SUCCESS or Failure makes a step skip its work and
 * return true, and each loop re-reads its record before every batch so that such a status stops
 * it.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.FanHour;
import com.drarano.dview8.common.model.monitor.PowerHour;
import com.drarano.dview8.common.model.monitor.TemperatureHour;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.monitor.FanHourDBService;
import com.drarano.dview8.database.service.monitor.PowerHourDBService;
import com.drarano.dview8.database.service.monitor.TemperatureHourDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.migration.PowerFanMigrateService;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.compress.utils.Lists;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PowerFanMigrateServiceImpl implements PowerFanMigrateService {
    private static final Logger log = LoggerFactory.getLogger(PowerFanMigrateServiceImpl.class);

    /**
     * Source reader. selectAll loads whole collections for powers and fans, while count and
     * selectByPage drive the paged temperature migration.
     */
    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;
    
    @Autowired
    private PowerHourDBService powerHourDBService;
    
    @Autowired
    private FanHourDBService fanHourDBService;
    
    /**
     * Holds the progress records. upsertMgrationStatistics takes status, duration, message, table,
     * total and migrated count together. modifyMigrationSum is called here with only some
     * arguments non-null: either a Failure status with a message, or a migrated count alone.
     */
    @Autowired
    private MigrationStatisticsService migrationStatisticsService;
    
    @Autowired
    private TemperatureHourDBService temperatureHourDBService;

    /**
     * Both steps always run, even when powers fail. The fan step then finds the shared record in
     * Failure and returns true at once, so the result is false. It is true only when neither step
     * caught an exception.
     */
    @Override
    public boolean migratePowerFanInfo(MongoURIParamsV2 input) throws Exception {
        log.debug("start migrate power info--{}", new Date());

        //  获取设备信息，并且迁移电源和风扇信息
        boolean isPowerMigrate = startMigratePowers(input);

        boolean isFanMigrate = startMigrateFans(input);

        if(isPowerMigrate && isFanMigrate){
            return true;
        }

        return false;
    }

    /**
     * Returns false only when an exception was caught. On completion it writes no SUCCESS; the
     * record is left in RUN with the last progress, for the fan step to finish.
     */
    private boolean startMigratePowers(MongoURIParamsV2 input){
        /**
         * 需要迁移的表的名称，用于记录迁移状态
         */
        String tableName = "Dvc_BaseSysInfo";
        try{
            long migrationCount = 0;
            long sourceCount   = 0;             // 源数据总量
            String errorMsg = "";               // 迁移错误信息
            // Durations are whole seconds, since integer division drops the rest: 2999 ms gives 2.
            long startTime = System.currentTimeMillis();

            try{
                // V8 表迁移状态信息
                MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                // 已经迁移或者迁移失败的,跳过不再迁移了
                if(tableStatus != null && (tableStatus.getStatus()== MigrationStatusEnum.SUCCESS.getValue() ||
                        tableStatus.getStatus()== MigrationStatusEnum.Failure.getValue())){
                    // Returning true here counts as success for migratePowerFanInfo, so a record
                    // left in Failure by an earlier run is not retried by this method.
                    return true;
                }
                // 获取所有电源设备的信息
                List<PowerHour> powerHours = collectPowers(input);

                // The number of power entries over all three collections; it is the total passed
                // in every progress write below.
                long count = powerHours.size();
                // 更新当前迁移的进度
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),
                        0,
                        errorMsg,
                        tableName,
                        count,
                        migrationCount);

                // With nothing to migrate, the shared record stays RUN, as after migrated powers,
                // so the fan migration still runs and ends it.
                if (count<=0){
                    // 更新迁移表的状态
                    migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),
                            0,
                            errorMsg,
                            tableName,
                            count,
                            migrationCount);
                    return true;
                }
                // sourceCount stays 0 until here, so a failure while collecting reports a total of
                // 0 in the catch below.
                sourceCount =   count;

                int j=1;
                // i only counts down the remaining rows, giving ceil(count/100) passes; the slice
                // itself comes from j. For count 250, i is 250, 150 and 50, and j picks rows 0-99,
                // 100-199 and 200-249.
                for (long i = count; i > 0; i = i - 100) {
                    // The status is read again before every batch so the run can be stopped from
                    // outside. If the record turns to SUCCESS or Failure (a stop sets Failure), that
                    // status is kept with the progress so far and the method returns true.
                    tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                    if(tableStatus != null && (tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue() ||
                            tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())){
                        // migrationCount has not yet been raised for this pass, and only the last
                        // batch can be short. So 100 * migrationCount is exactly the rows already
                        // sent, e.g. 200 after two batches.
                        migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(),
                                0,
                                null,
                                tableName,
                                count,
                                100 * migrationCount);
                        return true;
                    }
                    migrationCount =  migrationCount + 1;
                    // The slice is rebuilt from the whole in-memory list on each pass; the last
                    // slice may hold fewer than 100 rows.
                    List<PowerHour> powerHourList = powerHours.stream().skip(100L * (j - 1)).limit(100).collect(Collectors.toList());
                    j = j + 1;
                    try{
                        // Progress is written before adds, so it counts the current batch as done:
                        // for 250 rows the writes show 100, 200, then 300.
                        long endTime = System.currentTimeMillis();
                        long duration = (endTime - startTime) / 1000;
                        // 更新迁移信息
                        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),
                                duration,
                                errorMsg,
                                tableName,
                                count,
                                100 * migrationCount);

                        powerHourDBService.adds(powerHourList);
                    }catch (ServiceException e){
                        log.error("migrate data: insert datas failed --{}", e);
                        // Rethrown so that the enclosing catch records Failure with the progress
                        // so far and the method returns false; this code does not undo batches
                        // inserted earlier.
                        throw e;
                    }
                }
            }catch (Exception e){
                log.error("migrate data fail --{}", e);
                errorMsg = e.getMessage();
                // Failure here makes later runs of both the power and the fan step skip, since
                // both read the same record.
                long endTime = System.currentTimeMillis();
                long duration = (endTime - startTime) / 1000;
                // 更新迁移信息
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(),
                        duration,
                        errorMsg,
                        tableName,
                        sourceCount,
                        100 * migrationCount);
                return false;
            }

            // No status write on success: the record stays RUN with the last batch's progress
            // until the fan step overwrites it.
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime) / 1000;
            log.debug("end migrate power info --{},耗时 {} 秒", new Date(),duration);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            // Reached when the Failure write in the inner catch itself throws. Only status and
            // message are passed; the counts are left null.
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(),
                    e.getMessage(),
                    tableName,
                    null,
                    null,
                    null);
            return false;
        }
    }

    /**
     * Same flow as startMigratePowers on the same record, but this step closes the run: it writes
     * SUCCESS both when there is nothing to migrate and after the last batch.
     */
    private boolean startMigrateFans(MongoURIParamsV2 input){
        /**
         * 需要迁移的表的名称，用于记录迁移状态
         */
        String tableName = "Dvc_BaseSysInfo";
        try{
            long migrationCount = 0;
            long sourceCount   = 0;             // 源数据总量
            String errorMsg = "";               // 迁移错误信息
            long startTime = System.currentTimeMillis();

            try{
                // V8 表迁移状态信息
                MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                // 已经迁移或者迁移失败的,跳过不再迁移了
                if(tableStatus != null && (tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue() ||
                        tableStatus.getStatus()== MigrationStatusEnum.Failure.getValue())){
                    return true;
                }

                // 获取所有风扇的信息
                List<FanHour> fanHours = collectFans(input);

                // From here on, every upsert passes the fan count as the total of the shared
                // record, not the power count written earlier.
                long count = fanHours.size();
                // 更新当前迁移的进度
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),
                        0,
                        errorMsg,
                        tableName,
                        count,
                        migrationCount);

                // Unlike the power step, an empty fan list ends the record as SUCCESS, written
                // with a total of 0.
                if (count<=0){
                    // 更新迁移表的状态
                    migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),
                            0,
                            errorMsg,
                            tableName,
                            0,
                            migrationCount);
                    return true;
                }
                sourceCount =   count;

                int j=1;
                for (long i = count; i > 0; i = i - 100) {
                    // Same stop check as the power loop. A stop keeps the status found, with the
                    // progress of the batches already sent, and returns true.
                    tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                    if(tableStatus != null && (tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue() ||
                            tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())){
                        migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(),
                                0,
                                null,
                                tableName,
                                count,
                                100 * migrationCount);
                        return true;
                    }
                    migrationCount =  migrationCount + 1;
                    // Same slicing as the power loop: pass j takes rows 100*(j-1) onward, at most
                    // 100 of them.
                    List<FanHour> fanHourList = fanHours.stream().skip(100 * (j - 1)).limit(100).collect(Collectors.toList());
                    j = j + 1;
                    try{
                        // As with powers, progress is written before the insert and so counts the
                        // current batch.
                        long endTime = System.currentTimeMillis();
                        long duration = (endTime - startTime) / 1000;
                        // 更新迁移信息
                        migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),
                                duration,
                                errorMsg,
                                tableName,
                                count,
                                100 * migrationCount);
                        fanHourDBService.adds(fanHourList);
                    }catch (ServiceException e){
                        log.error("migrate data: insert datas failed --{}", e);
                        throw e;
                    }
                }
            }catch (Exception e){
                log.error("migrate data fail --{}", e);
                errorMsg = e.getMessage();
                long endTime = System.currentTimeMillis();
                long duration = (endTime - startTime) / 1000;
                // 更新迁移信息
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(),
                        duration,
                        errorMsg,
                        tableName,
                        sourceCount,
                        100 * migrationCount);
                return false;
            }
            // Completion writes sourceCount as both total and migrated, so the final record shows
            // full progress even though the batch writes overshot it: 250 of 250 after a last
            // write of 300.
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime) / 1000;
            // 更新迁移表的状态
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),
                    duration,
                    errorMsg,
                    tableName,
                    sourceCount,
                    sourceCount);
            log.debug("end migrate fan info --{},耗时 {} 秒", new Date(),duration);
            return true;
        }catch (Exception e){
            log.error("migrate data fail --{}", e);
            // Reached when the inner catch's Failure write itself throws. Status and message are
            // recorded, the counts left null, and the step returns false.
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(),
                    e.getMessage(),
                    tableName,
                    null,
                    null,
                    null);
            return false;
        }
    }

    /**
     * Loads Dvc_BaseSysInfo, Dvc_SwitchSysInfo and Dvc_WLSwitchSysInfo in full, in that order, and
     * appends the fans of each device document. Any exception from reading or converting reaches
     * startMigrateFans, which records Failure.
     */
    private List<FanHour> collectFans(MongoURIParamsV2 input) throws Exception {
        List<FanHour> fanHours = Lists.newArrayList();
        // 一、Dvc_BaseSysInfo集合：FanInfo
        String tableName = "Dvc_BaseSysInfo";
        List<Document> baseList = dv7DataMovePersistence.selectAll(input, tableName);
        for (Document bsonObject : baseList) {
            // A document without FanInfo adds nothing. DevId is read with getString, so a DevId
            // that is not a string throws ClassCastException.
            Object fanInfos = bsonObject.get("FanInfo");
            if (fanInfos == null) {
                continue;
            }
            String deviceId = StringUtils.resetId(bsonObject.getString("DevId"));

            List<FanHour> fanHourList = generateFanInfos(fanInfos, deviceId);
            fanHours.addAll(fanHourList);
        }
        // 二、Dvc_SwitchSysInfo集合：FanInfo
        tableName = "Dvc_SwitchSysInfo";
        List<Document> switchList = dv7DataMovePersistence.selectAll(input, tableName);
        for (Document bsonObject : switchList) {
            Object fanInfos = bsonObject.get("FanInfo");
            if (fanInfos == null) {
                continue;
            }
            String deviceId = StringUtils.resetId(bsonObject.getString("DevId"));

            List<FanHour> fanHourList = generateFanInfos(fanInfos, deviceId);
            fanHours.addAll(fanHourList);
        }
        // 三、Dvc_WLSwitchSysInfo集合：FanInfo
        tableName = "Dvc_WLSwitchSysInfo";
        List<Document> wlSwitchList = dv7DataMovePersistence.selectAll(input, tableName);
        for (Document bsonObject : wlSwitchList) {
            Object fanInfos = bsonObject.get("FanInfo");
            if (fanInfos == null) {
                continue;
            }
            String deviceId = StringUtils.resetId(bsonObject.getString("DevId"));
            List<FanHour> fanHourList = generateFanInfos(fanInfos, deviceId);
            fanHours.addAll(fanHourList);
        }
        return fanHours;
    }

    /**
     * Mirrors collectFans for PowerInfo. It reads the same three collections again rather than
     * sharing the documents loaded for fans.
     */
    private List<PowerHour> collectPowers(MongoURIParamsV2 input) throws Exception {
        List<PowerHour> powerHours = Lists.newArrayList();
        // 一、Dvc_BaseSysInfo集合：PowerInfo
        String tableName = "Dvc_BaseSysInfo";
        List<Document> baseList = dv7DataMovePersistence.selectAll(input, tableName);
        for (Document bsonObject : baseList) {
            // A document without PowerInfo adds nothing; DevId must be a string, as in
            // collectFans.
            Object powerInfos = bsonObject.get("PowerInfo");
            if (powerInfos == null) {
                continue;
            }

            String deviceId = StringUtils.resetId(bsonObject.getString("DevId"));

            List<PowerHour> powerHourList = generatePowerInfos(powerInfos, deviceId);
            powerHours.addAll(powerHourList);
        }
        // 二、Dvc_SwitchSysInfo集合：PowerInfo
        tableName = "Dvc_SwitchSysInfo";
        List<Document> switchList = dv7DataMovePersistence.selectAll(input, tableName);
        for (Document bsonObject : switchList) {
            Object powerInfos = bsonObject.get("PowerInfo");
            if (powerInfos == null) {
                continue;
            }
            String deviceId = StringUtils.resetId(bsonObject.getString("DevId"));
            List<PowerHour> powerHourList = generatePowerInfos(powerInfos, deviceId);
            powerHours.addAll(powerHourList);
        }
        // 三、Dvc_WLSwitchSysInfo集合：PowerInfo
        tableName = "Dvc_WLSwitchSysInfo";
        List<Document> wlSwitchList = dv7DataMovePersistence.selectAll(input, tableName);
        for (Document bsonObject : wlSwitchList) {
            Object powerInfos = bsonObject.get("PowerInfo");
            if (powerInfos == null) {
                continue;
            }
            String deviceId = StringUtils.resetId(bsonObject.getString("DevId"));
            List<PowerHour> powerHourList = generatePowerInfos(powerInfos, deviceId);
            powerHours.addAll(powerHourList);
        }
        return powerHours;
    }

    /**
     * Turns one device's FanInfo array into FanHour rows tagged with deviceId. Each element must
     * be a Document, or the cast throws ClassCastException.
     */
    private List<FanHour> generateFanInfos(Object fanInfos, String deviceId) {
        List<FanHour> fanHourList = Lists.newArrayList();
        if (fanInfos != null) {
            // A value for which Utils.castList returns null yields an empty list rather than an
            // error.
            List<Object> listTemp = Utils.castList(fanInfos, Object.class);
            if (listTemp == null) {
                return fanHourList;
            }
            for (int k = 0; k < listTemp.size(); k++) {
                Document document = (Document) listTemp.get(k);
                FanHour fanHour = new FanHour();
                // _id
                String id = document.getString("_id");
                // A missing or empty _id gets a fresh ObjectId. Otherwise the string is parsed as
                // an ObjectId, which throws IllegalArgumentException unless it is 24 hex digits,
                // and that fails the whole fan step.
                if (Utils.isEmpty(id)){
                    fanHour.setId(new ObjectId().toString());
                } else{
                    ObjectId objectId = new ObjectId(id);
                    fanHour.setId(objectId.toString());
                }
                // FanDescr
                String fanDescr = document.getString("FanDescr");
                // Description and status are set only for non-empty values; otherwise the FanHour
                // keeps what it had.
                if (!Utils.isEmpty(fanDescr)) {
                    fanHour.setDescription(fanDescr);
                }
                // FanStatus
                String fanStatus = document.getString("FanStatus");
                if (!Utils.isEmpty(fanStatus)) {
                    fanHour.setStatus(fanStatus);
                }
                fanHour.setDeviceId(deviceId);

                // FanUnitId
                Integer fanUnitId = document.getInteger("FanUnitId");
                // getInteger casts, so a FanUnitId or FanIndex stored as a long or floating value
                // throws ClassCastException; a missing one leaves the field unset.
                if (fanUnitId != null) {
                    fanHour.setUnitId(fanUnitId.longValue());
                }
                // FanIndex
                Integer fanIndex = document.getInteger("FanIndex");
                if (fanIndex != null) {
                    fanHour.setFanId(fanIndex.longValue());
                }
                // 创建时间
                Date execTime = document.getDate("ExecTime");
                // Without ExecTime, both times are taken from two separate new Date objects, so
                // they can differ by a millisecond.
                if (execTime != null) {
                    fanHour.setCreateTime(execTime);
                    fanHour.setCreateTimestamp(execTime.getTime());
                } else {
                    fanHour.setCreateTime(new Date());
                    fanHour.setCreateTimestamp(new Date().getTime());
                }
                fanHourList.add(fanHour);
            }
        }
        return fanHourList;
    }

    /**
     * Same mapping as generateFanInfos for PowerInfo, except that the _id string is stored as
     * given, without ObjectId parsing, and a missing one is replaced by Utils.getUUID().
     */
    private List<PowerHour> generatePowerInfos(Object powerInfos, String deviceId) {
        List<PowerHour> powerHours = Lists.newArrayList();

        if (powerInfos != null) {
            List<Object> listTemp = Utils.castList(powerInfos, Object.class);
            if (listTemp == null) {
                return powerHours;
            }
            for (int k = 0; k < listTemp.size(); k++) {
                Document document = (Document) listTemp.get(k);
                PowerHour powerHour = new PowerHour();
                // _id
                String id = document.getString("_id");
                if (Utils.isEmpty(id)){
                    powerHour.setId(Utils.getUUID());
                } else{
                    powerHour.setId(id);
                }
                // PowerDescr
                String powerDescr = document.getString("PowerDescr");
                if (!Utils.isEmpty(powerDescr)) {
                    powerHour.setDescription(powerDescr);
                }
                // PowerStatus
                String powerStatus = document.getString("PowerStatus");
                if (!Utils.isEmpty(powerStatus)) {
                    powerHour.setStatus(powerStatus);
                }
                powerHour.setDeviceId(deviceId);

                // PowerUnitId
                Integer powerUnitId = document.getInteger("PowerUnitId");
                if (powerUnitId != null) {
                    powerHour.setUnitId(powerUnitId.longValue());
                }

                // PowerIndex
                Integer powerIndex = document.getInteger("PowerIndex");
                if (powerIndex != null) {
                    powerHour.setPowerId(powerIndex.longValue());
                }
                // 创建时间
                Date execTime = document.getDate("ExecTime");
                if (execTime != null) {
                    powerHour.setCreateTime(execTime);
                    powerHour.setCreateTimestamp(execTime.getTime());
                } else {
                    powerHour.setCreateTime(new Date());
                    powerHour.setCreateTimestamp(new Date().getTime());
                }
                powerHours.add(powerHour);
            }
        }
        return powerHours;
    }


    /**
     * Migrates Snr_Temprature_Real under its own record, apart from the Dvc_BaseSysInfo record.
     * Unlike powers and fans, it reads the source page by page and inserts one row at a time,
     * counting only the inserts that succeed.
     */
    @Override
    public boolean migrateTemperatureInfo(MongoURIParamsV2 mongoURIParams) {
        try{
            // V8 表迁移状态信息
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_Temprature_Real");
            // 已经迁移或者迁移失败的,跳过不再迁移了
            if(tableStatus != null && (tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue() ||
                    tableStatus.getStatus()== MigrationStatusEnum.Failure.getValue())){
                return true;
            }
            // count is taken once. The loop makes ceil(count/100) page reads, e.g. pages 1, 2 and
            // 3 for 250 rows.
            long count = dv7DataMovePersistence.count(mongoURIParams, "Snr_Temprature_Real");
            long migrationTemperatureCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),
                    0,
                    null,
                    "Snr_Temprature_Real",
                    count,
                    migrationTemperatureCount);
            if (count<=0){
                // 更新迁移表的状态
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),
                        0,
                        null,
                        "Snr_Temprature_Real",
                        count,
                        migrationTemperatureCount);
                return true;
            }

            Date now = new Date();
            TemperatureHour temperature = null;
            List<Document> temperatureList = null;
            int j=1;
            for (long i = count; i > 0; i = i - 100) {
                tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_Temprature_Real");
                if(tableStatus != null && (tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue() ||
                        tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())){
                    // Stopping here writes nothing back, so the record keeps the status that
                    // stopped it and the migrated count already stored row by row.
                    return true;
                }
                temperatureList = dv7DataMovePersistence.selectByPage(mongoURIParams, "Snr_Temprature_Real",j, 100);
                j = j + 1;
                for (Document info : temperatureList) {
                    // A row missing any of the five fields used below is logged and skipped. It is
                    // not counted, so the final migrated count falls short of count.
                    if (info.get("_id") == null || info.get("DevId") == null || info.get("TempCurrent") == null|| info.get("TempUnitId") == null|| info.get("TempIndex") == null) {
                        log.error("Object: {}, Data abnormity", info);
                        continue;
                    }
                    String deviceId = StringUtils.resetId(info.getString("DevId"));
                    temperature = new TemperatureHour();
                    // A new id is made for every row; the source _id is only checked for presence.
                    temperature.setId(StringUtils.resetId(Utils.getUUID()));
                    temperature.setDeviceId(deviceId);
                    // TempIndex, TempUnitId and TempCurrent are read with getInteger, so a value
                    // stored as another numeric type throws ClassCastException. That escapes to
                    // the outer catch and fails the whole table.
                    temperature.setTemperatureId(info.getInteger("TempIndex"));
                    temperature.setUnitId(info.getInteger("TempUnitId"));
                    temperature.setCurrentValue(info.getInteger("TempCurrent").longValue());
                    Integer tempHigh = info.getInteger("TempThresholdHigh");
                    // The thresholds are optional and stay null when absent.
                    temperature.setHighValue(tempHigh == null ? null : tempHigh.longValue());
                    Integer tempLow = info.getInteger("TempThresholdLow");
                    temperature.setLowValue(tempLow == null ? null : tempLow.longValue());
                    temperature.setDescription(info.getString("TempDescr"));
                    Date execTime = info.getDate("ExecTime");
                    if (execTime != null) {
                        temperature.setCreateTime(execTime);
                        temperature.setCreateTimestamp(execTime.getTime());
                    } else {
                        // now was fixed before the loop, so every row without ExecTime gets the
                        // same time.
                        temperature.setCreateTime(now);
                        temperature.setCreateTimestamp(now.getTime());
                    }
                    try{
                        temperatureHourDBService.add(temperature);
                        // The count rises only after add returns and is saved after every row, so
                        // the record holds current progress even if a later page throws.
                        migrationTemperatureCount = migrationTemperatureCount + 1;
                        migrationStatisticsService.modifyMigrationSum(null,
                                null,
                                "Snr_Temprature_Real",
                                migrationTemperatureCount,
                                null,
                                null);
                    }catch (Exception e){
                        // A failed insert is logged and skipped without stopping the page or
                        // raising the count.
                        log.error("Object: {}, add TemperatureHour failed , Exception : {}", temperature, e);
                    }
                }
            }
            // 更新迁移表的状态
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),
                    0,
                    null,
                    "Snr_Temprature_Real",
                    count,
                    migrationTemperatureCount);
            // The record was just written as SUCCESS with count as total and the inserted rows as
            // migrated, e.g. 250 and 247 after three skipped or failed rows, so skipped rows do
            // not fail the table.
            return true;
        }catch (Exception e){
            log.error("migrate data fail --{}", e);
            // Failure is recorded with status and message only, the counts left null, and the
            // method returns false.
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(),
                    e.getMessage(),
                    "Snr_Temprature_Real",
                    null,
                    null,
                    null);
            return false;
        }
    }
}
