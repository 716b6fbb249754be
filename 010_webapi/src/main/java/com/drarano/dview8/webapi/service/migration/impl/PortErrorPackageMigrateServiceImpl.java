/*
 * Copies port error-packet rows from three source tables (half-hour, two-hour and day) into port
 * traffic statistics stores, and keeps a per-table migration statistics record up to date. All
 * three methods follow the same path. Each first returns early if the table's record already shows
 * SUCCESS or Failure. It then counts the source rows, marks the table RUN and reads the rows page
 * by page, polling the record before each page so that an end status set elsewhere stops the run.
 * Each valid row's received and transmitted sums go to the day, week and month, or quarter store,
 * depending on the source table.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.statistics.PortTrafficDayDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficMonthDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficQuarterDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficWeekDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.migration.PortErrorPackageMigrateService;

import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PortErrorPackageMigrateServiceImpl implements PortErrorPackageMigrateService {

    private static final Logger log = LoggerFactory.getLogger(PortErrorPackageMigrateServiceImpl.class);
    /**
     * Source reader; gives each method its row count and its numbered pages.
     */
    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;
    /**
     * Each of the four traffic stores below is fed by one method, except week and month, which are
     * both fed from the two-hour table.
     */
    @Autowired
    private PortTrafficDayDBService portTrafficDayDBService;
    @Autowired
    private PortTrafficWeekDBService portTrafficWeekDBService;
    @Autowired
    private PortTrafficMonthDBService portTrafficMonthDBService;
    @Autowired
    private PortTrafficQuarterDBService portTrafficQuarterDBService;
    /**
     * Holds one status record per table name; it is written as progress and also read as the stop
     * signal.
     */
    @Autowired
    private MigrationStatisticsService migrationStatisticsService;


    /**
     * Returns true when the table was already ended, was empty, was ended by another caller
     * mid-run, or finished. It returns false only when an exception reaches the outer catch, after
     * marking the table Failure with the exception message.
     */
    @Override
    public boolean migratePortErrorPackageHalfHour(MongoURIParamsV2 input) {
        String table = "Snr_ErrorPacket_HalfHour";
        try {

            // A null record or any other status, such as RUN, lets the migration start or restart
            // from page 1.
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(table);
            if (tableStatus != null) {
                if (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                    || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()) {
                    return true;
                }
            }

            long count = dv7DataMovePersistence.count(input, table);
            long migrationErrorPacketsCount = 0;

            // Marks the table RUN with 0 migrated and the source count as the expected total.
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.RUN.getValue(), null, table, migrationErrorPacketsCount, count, null);

            // An empty source is marked SUCCESS at once, so the paging loop never runs.
            if (count <= 0) {
                migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.SUCCESS.getValue(), null, table, migrationErrorPacketsCount, count, null);
                return true;
            }
            List<Document> portErrorPacketsList = null;

            // j is the 1-based page number and i counts the remaining rows down by the batch size.
            // With 2500 rows and a batch of 1000, i takes the values 2500, 1500 and 500, so pages
            // 1, 2 and 3 are read.
            int j = 1;
            for (long i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                /** 检测是否被取消任务  */
                tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(table);
                // If another caller has set SUCCESS or Failure, the method returns true and leaves
                // the counters as they stand.
                if (tableStatus != null) {
                    if (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()) {
                        return true;
                    }
                }

                portErrorPacketsList = dv7DataMovePersistence.selectByPage(input, table, j, MigrationDataServiceImpl.getBatchMigrationCount());
                j++;
                for (Document portErrorPacket : portErrorPacketsList) {
                    // Rows missing any of these four keys are logged and skipped, and they are not
                    // counted as migrated.
                    if (portErrorPacket.get("_id") == null
                        || portErrorPacket.get("DevId") == null
                        || portErrorPacket.get("Index") == null
                        || portErrorPacket.get("ExecTime") == null) {
                        log.error("Object: {}, Data abnormity", portErrorPacket);
                        continue;
                    }

                    String deviceId = StringUtils.resetId(portErrorPacket.getString("DevId"));
                    Date time = portErrorPacket.getDate("ExecTime");
                    // Index must be stored as a double, which is truncated here (3.0 becomes 3).
                    // Any other stored type makes getDouble throw a ClassCastException, which this
                    // inner try does not catch, so the whole table ends as Failure.
                    Integer index = portErrorPacket.getDouble("Index").intValue();
                    // A missing sum counts as 0.
                    Double receivedSum = portErrorPacket.get("ReceivedSum") == null ? 0 : portErrorPacket.getDouble("ReceivedSum").doubleValue();
                    Double transmittedSum = portErrorPacket.get("TransmittedSum") == null ? 0 : portErrorPacket.getDouble("TransmittedSum").doubleValue();
                    // A row is written only if at least one sum is positive. Received 0 with
                    // transmitted 5 is kept; 0 and 0 is skipped without being counted.
                    if (receivedSum <= 0 && transmittedSum <= 0) {
                        continue;
                    }

                    // A failed write is logged and the row is skipped, so one bad row does not
                    // stop the table. The counter advances only after a successful write, and each
                    // success stores the new running count.
                    try {
                        portTrafficDayDBService.updatePortErrorPackage(deviceId, index, time, receivedSum, transmittedSum);
                        migrationErrorPacketsCount += 1;
                        migrationStatisticsService.modifyMigrationSum(null, null, table, migrationErrorPacketsCount, null, null);
                    } catch (Exception e) {
                        log.error("Object: {}, add WLANUtiliPacketsDay failed , Exception : {}", portErrorPacket, e);
                    }
                }
            }

            // Reached once every page has been read.
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.SUCCESS.getValue(), null, table, null, null, null);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), table, null, null, null);
        }
        return false;
    }

    /**
     * Follows the same steps and return rules as the half-hour method, but reads the two-hour
     * table and writes each row to both the week and the month store.
     */
    @Override
    public boolean migratePortErrorPackageTwoHour(MongoURIParamsV2 input) {
        String table = "Snr_ErrorPacket_TwoHour";
        try {

            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(table);
            if (tableStatus != null) {
                if (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                    || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()) {
                    return true;
                }
            }

            long count = dv7DataMovePersistence.count(input, table);
            long migrationErrorPacketsCount = 0;
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.RUN.getValue(), null, table, migrationErrorPacketsCount, count, null);

            if (count <= 0) {
                migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.SUCCESS.getValue(), null, table, migrationErrorPacketsCount, count, null);
                return true;
            }
            List<Document> portErrorPacketsList = null;
            int j = 1;
            for (long i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                /** 检测是否被取消任务  */
                tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(table);
                if (tableStatus != null) {
                    if (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()) {
                        return true;
                    }
                }
                portErrorPacketsList = dv7DataMovePersistence.selectByPage(input, table, j, MigrationDataServiceImpl.getBatchMigrationCount());
                j++;
                for (Document portErrorPacket : portErrorPacketsList) {
                    if (portErrorPacket.get("_id") == null
                        || portErrorPacket.get("DevId") == null
                        || portErrorPacket.get("Index") == null
                        || portErrorPacket.get("ExecTime") == null) {
                        log.error("Object: {}, Data abnormity", portErrorPacket);
                        continue;
                    }

                    String deviceId = StringUtils.resetId(portErrorPacket.getString("DevId"));
                    Date time = portErrorPacket.getDate("ExecTime");
                    Integer index = portErrorPacket.getDouble("Index").intValue();
                    Double receivedSum = portErrorPacket.get("ReceivedSum") == null ? 0 : portErrorPacket.getDouble("ReceivedSum").doubleValue();
                    Double transmittedSum = portErrorPacket.get("TransmittedSum") == null ? 0 : portErrorPacket.getDouble("TransmittedSum").doubleValue();
                    if (receivedSum <= 0 && transmittedSum <= 0) {
                        continue;
                    }

                    try {
                        // The week store is written first. If the month write then throws, the row
                        // is logged and not counted, but the week update has already been made.
                        portTrafficWeekDBService.updatePortErrorPackage(deviceId, index, time, receivedSum, transmittedSum);
                        portTrafficMonthDBService.updatePortErrorPackage(deviceId, index, time, receivedSum, transmittedSum);
                        migrationErrorPacketsCount += 1;
                        migrationStatisticsService.modifyMigrationSum(null, null, table, migrationErrorPacketsCount, null, null);
                    } catch (Exception e) {
                        log.error("Object: {}, add WLANUtiliPacketsDay failed , Exception : {}", portErrorPacket, e);
                    }
                }
            }

            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.SUCCESS.getValue(), null, table, null, null, null);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), table, null, null, null);
        }
        return false;
    }

    /**
     * Follows the same steps and return rules as the other two methods, but reads the day table
     * and feeds only the quarter store.
     */
    @Override
    public boolean migratePortErrorPackageDay(MongoURIParamsV2 input) {
        String table = "Snr_ErrorPacket_Day";
        try {
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(table);
            if (tableStatus != null) {
                if (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                    || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()) {
                    return true;
                }
            }

            long count = dv7DataMovePersistence.count(input, table);
            long migrationErrorPacketsCount = 0;
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.RUN.getValue(), null, table, migrationErrorPacketsCount, count, null);

            if (count <= 0) {
                migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.SUCCESS.getValue(), null, table, migrationErrorPacketsCount, count, null);
                return true;
            }
            List<Document> portErrorPacketsList = null;
            int j = 1;
            for (long i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                /** 检测是否被取消任务  */
                tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(table);
                if (tableStatus != null) {
                    if (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()) {
                        return true;
                    }
                }
                portErrorPacketsList = dv7DataMovePersistence.selectByPage(input, table, j, MigrationDataServiceImpl.getBatchMigrationCount());
                j++;
                for (Document portErrorPacket : portErrorPacketsList) {
                    if (portErrorPacket.get("_id") == null
                        || portErrorPacket.get("DevId") == null
                        || portErrorPacket.get("Index") == null
                        || portErrorPacket.get("ExecTime") == null) {
                        log.error("Object: {}, Data abnormity", portErrorPacket);
                        continue;
                    }

                    String deviceId = StringUtils.resetId(portErrorPacket.getString("DevId"));
                    Date time = portErrorPacket.getDate("ExecTime");
                    Integer index = portErrorPacket.getDouble("Index").intValue();
                    Double receivedSum = portErrorPacket.get("ReceivedSum") == null ? 0 : portErrorPacket.getDouble("ReceivedSum").doubleValue();
                    Double transmittedSum = portErrorPacket.get("TransmittedSum") == null ? 0 : portErrorPacket.getDouble("TransmittedSum").doubleValue();
                    if (receivedSum <= 0 && transmittedSum <= 0) {
                        continue;
                    }

                    try {
                        portTrafficQuarterDBService.updatePortErrorPackage(deviceId, index, time, receivedSum, transmittedSum);
                        migrationErrorPacketsCount += 1;
                        migrationStatisticsService.modifyMigrationSum(null, null, table, migrationErrorPacketsCount, null, null);
                    } catch (Exception e) {
                        log.error("Object: {}, add WLANUtiliPacketsDay failed , Exception : {}", portErrorPacket, e);
                    }
                }
            }
            // The closing SUCCESS passes null for the counts, leaving the last running count as
            // the migrated total.
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.SUCCESS.getValue(), null, table, null, null, null);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), table, null, null, null);
        }
        return false;
    }
}
