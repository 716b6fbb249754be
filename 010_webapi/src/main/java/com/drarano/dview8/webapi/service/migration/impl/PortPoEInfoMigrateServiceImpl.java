/*
 * Copies PoE port records from the Snr_POE source table into the PoE info store, turning each
 * document into a PortPoEInfo. The table's migration statistics record is checked first: an
 * existing SUCCESS or Failure ends the call at once. Otherwise the table is marked RUN with its
 * source count, and the rows are read in pages of 100. Before each page the status is polled
 * again, then the page's documents are mapped, progress and elapsed seconds are recorded, and the
 * page is inserted in bulk. The record ends as SUCCESS, as Failure with the error message, or with
 * whatever end status another caller set.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.PortPoEInfo;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.monitor.PortPoEInfoDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.migration.PortPoEInfoMigrateService;

import java.util.Date;
import java.util.List;

import org.apache.commons.compress.utils.Lists;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PortPoEInfoMigrateServiceImpl implements PortPoEInfoMigrateService {

    private static final Logger log = LoggerFactory.getLogger(PortPoEInfoMigrateServiceImpl.class);

    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;
    @Autowired
    private PortPoEInfoDBService portPoEInfoDBService;
    @Autowired
    private MigrationStatisticsService migrationStatisticsService;


    /**
     * Returns true when the table was already ended, was empty, was ended by another caller or
     * finished. It returns false when an exception ends the table as Failure.
     */
    @Override
    public boolean migratePortPoEInfo(MongoURIParamsV2 input) {
        String tableName = "Snr_POE";

        try {

            log.debug("start migrate port poe info--{}", new Date());
            // migrationCount counts pages read, not rows. Reported progress is 100 times the page
            // count, so 250 source rows report 100, 200 and then 300.
            long migrationCount = 0;
            long sourceCount = 0;
            // Page size for selectByPage, and also the loop's countdown step.
            long everySuccess = 100;
            // Stays empty for the RUN and SUCCESS records; it is replaced by the exception message
            // on failure.
            String errorMsg = "";

            List<Document> portPOEList = Lists.newArrayList();
            // Basis for every duration written. Durations are whole seconds from integer division,
            // so 1999 ms gives 1.
            long startTime = System.currentTimeMillis();
            // This inner try turns errors in the main work into a Failure record carrying the
            // elapsed time and the progress reached.
            try {

                MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                if (tableStatus != null) {
                    if (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()) {
                        return true;
                    }
                }

                long count = dv7DataMovePersistence.count(input, tableName);
                // Marks the table RUN with a duration of 0, the source count and 0 migrated.
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, errorMsg, tableName, count, migrationCount);
                if (count <= 0) {
                    migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, errorMsg, tableName, count, migrationCount);
                    return true;
                }

                // Kept outside the inner try so the Failure record can report the total; it stays
                // 0 if the count call itself fails.
                sourceCount = count;

                int j = 1;
                // Pages through the source; 250 rows give i values of 250, 150 and 50, so pages 1,
                // 2 and 3 are read.
                for (long i = count; i > 0; i -= everySuccess) {
                    /** 检测是否被取消任务  */
                    tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                    if (tableStatus != null) {
                        // When another caller ends the table during the run, the end status found
                        // is kept (a stop sets Failure), with the progress reached so far.
                        if (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                            || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()) {
                            migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), 0L, null, tableName, count, everySuccess * migrationCount);
                            return true;
                        }
                    }

                    portPOEList = dv7DataMovePersistence.selectByPage(input, tableName, j, everySuccess);
                    j++;
                    // Incremented before mapping, so recorded progress already includes the page
                    // being processed.
                    migrationCount += 1;

                    List<PortPoEInfo> portPoEInfos = Lists.newArrayList();
                    for (Document bsonObject : portPOEList) {
                        PortPoEInfo portPoEInfo = new PortPoEInfo();
                        // _id is read as a String and used without an emptiness check. A
                        // non-string value makes getString throw a ClassCastException, which ends
                        // the table as Failure.
                        String id = bsonObject.getString("_id");
                        portPoEInfo.setId(StringUtils.resetId(id));

                        // An absent or empty string field is left unset on the new object instead
                        // of being copied.
                        String devId = bsonObject.getString("DevId");
                        if (!Utils.isEmpty(devId)) {
                            portPoEInfo.setDeviceId(StringUtils.resetId(devId));
                        }

                        // PortIndex must be stored as an integer, because getInteger casts the
                        // value.
                        Integer index = bsonObject.getInteger("PortIndex");
                        if (index != null) {
                            portPoEInfo.setPortIndex(index);
                        }

                        String priority = bsonObject.getString("Priority");
                        if (!Utils.isEmpty(priority)) {
                            portPoEInfo.setPriority(priority);
                        }

                        String powerLimit = bsonObject.getString("PowerLimit");
                        if (!Utils.isEmpty(powerLimit)) {
                            portPoEInfo.setPowerLimit(powerLimit);
                        }

                        String adminMode = bsonObject.getString("AdminMode");
                        if (!Utils.isEmpty(adminMode)) {
                            portPoEInfo.setAdminMode(adminMode);
                        }

                        String aClass = bsonObject.getString("Class");
                        if (!Utils.isEmpty(aClass)) {
                            portPoEInfo.setAClass(aClass);
                        }

                        String power = bsonObject.getString("Power");
                        if (!Utils.isEmpty(power)) {
                            // Power, Voltage and Current are stored as strings and parsed here. A
                            // non-numeric value throws a NumberFormatException, which fails the
                            // whole table.
                            portPoEInfo.setPower(Double.valueOf(power));
                        }

                        String voltage = bsonObject.getString("Voltage");
                        if (!Utils.isEmpty(voltage)) {
                            portPoEInfo.setVoltage(Double.valueOf(voltage));
                        }

                        String current = bsonObject.getString("Current");
                        if (!Utils.isEmpty(current)) {
                            portPoEInfo.setCurrent(Double.valueOf(current));
                        }

                        String status = bsonObject.getString("Status");
                        if (!Utils.isEmpty(status)) {
                            portPoEInfo.setStatus(status);
                        }

                        String timeRange = bsonObject.getString("TimeRange");
                        if (!Utils.isEmpty(timeRange)) {
                            portPoEInfo.setTimeRange(timeRange);
                        }

                        String operStatus = bsonObject.getString("OperStatus");
                        if (!Utils.isEmpty(operStatus)) {
                            portPoEInfo.setOperStatus(operStatus);
                        }

                        String userDefined = bsonObject.getString("UserDefined");
                        if (!Utils.isEmpty(userDefined)) {
                            portPoEInfo.setUserDefined(userDefined);
                        }

                        // Without CreateDate, the current time is used; the three separate new
                        // Date() calls can differ by a millisecond.
                        Date createDate = bsonObject.getDate("CreateDate");
                        if (createDate != null) {
                            portPoEInfo.setCreateTime(createDate);
                            portPoEInfo.setCreateTimestamp(createDate.getTime());
                            portPoEInfo.setUpdateTime(createDate);
                        } else {
                            portPoEInfo.setCreateTime(new Date());
                            portPoEInfo.setCreateTimestamp(new Date().getTime());
                            portPoEInfo.setUpdateTime(new Date());
                        }

                        portPoEInfos.add(portPoEInfo);
                    }
                    try {
                        long endTime = System.currentTimeMillis();
                        // Measured from the start of the whole table, not from the start of this
                        // page.
                        long duration = (endTime - startTime) / 1000;
                        // Progress is recorded before the insert. A ServiceException from adds
                        // ends the table as Failure.
                        migrationStatisticsService.modifyMigrationSum(null, null, tableName, everySuccess * migrationCount, null, duration);
                        portPoEInfoDBService.adds(portPoEInfos);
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
                // Failure keeps sourceCount (0 if the count never ran) and the page-based
                // progress, then returns false.
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration, errorMsg, tableName, sourceCount, everySuccess * migrationCount);
                return false;
            }
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime) / 1000;
            // The final success sets migrated equal to the source total, whatever was skipped.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, errorMsg, tableName, sourceCount, sourceCount);
            log.debug("end migrate port poe info --{},耗时 {} 秒", new Date(), duration);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
        }
        return false;
    }
}
