package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsMonth;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsQuarter;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsWeek;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.wireless.WirelessAccessPointsMonthDBService;
import com.drarano.dview8.database.service.wireless.WirelessAccessPointsQuarterDBService;
import com.drarano.dview8.database.service.wireless.WirelessAccessPointsWeekDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.migration.WirelessMonitorMigrateService;
import com.google.common.collect.Maps;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.utils.Lists;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Migration routines that copy wireless access point statistics from the
 * source store into the quarterly (from daily data) and the week and month
 * (from two-hour data) tables, tracking progress through the migration
 * statistics service.
 */
@Service
public class WirelessMonitorMigrateServiceImpl implements WirelessMonitorMigrateService {
    
    private static final Logger log = LoggerFactory.getLogger(WirelessMonitorMigrateServiceImpl.class);

    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;

    @Autowired
    private MigrationStatisticsService migrationStatisticsService;

    @Autowired
    private WirelessAccessPointsWeekDBService wirelessAccessPointsWeekDBService;

    @Autowired
    private WirelessAccessPointsMonthDBService wirelessAccessPointsMonthDBService;

    @Autowired
    private WirelessAccessPointsQuarterDBService wirelessAccessPointsQuarterDBService;

    @Autowired
    private DeviceDBService deviceDBService;

    /**
     * Copies every daily record into the quarter table one page at a time and returns true when
     * the table is done, was already finished, or was already marked failed. It returns false only
     * when an exception reaches the outer catch, and that catch records the failure.
     */
    @Override
    public boolean migrateWirelessAccessPointsDay(MongoURIParamsV2 input) {
        MigrationStatistics tableStatus;
        try {
            List<Document> wirelessAPsList;
            // A table whose status is SUCCESS or Failure is treated as final and is never run
            // again. A later call after a failure therefore returns true without doing any work.
            tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WirelessAP_Day");
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() ||
                    tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            long count = dv7DataMovePersistence.count(input, "Snr_WirelessAP_Day");
            long migrationWirelessAPCount = 0;
            // The status is set to RUN with the source total before the empty check, so an empty
            // table still moves from RUN to SUCCESS.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, "Snr_WirelessAP_Day", count, migrationWirelessAPCount);
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Snr_WirelessAP_Day", count, migrationWirelessAPCount);
                return true;
            }
            WirelessAccessPointsQuarter wirelessAPQuarter = null;
            wirelessAPsList = null;
            // j is the page number and pageLastOneId is the last _id seen. Both go to
            // selectFastByPage together; the id starts at "1" before any record has been read.
            int j = 1;
            String pageLastOneId = "1";
            // Holds only device ids that passed checkDevice, so each valid device is looked up
            // once. Ids that fail are not stored and are checked again each time they appear. The
            // stored value is never read.
            Map<String, String> deviceId2Value = Maps.newHashMap();
            // Runs once per page: ceil(count / batch size) times. For example, with 2500 records
            // and a batch size of 1000, i takes the values 2500, 1500 and 500, giving three pages.
            for (long i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                // The status is read again before each page, so setting SUCCESS or Failure
                // elsewhere stops the copy between pages.
                tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WirelessAP_Day");
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() ||
                        tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                wirelessAPsList = dv7DataMovePersistence.selectFastByPage(input, "Snr_WirelessAP_Day", j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                j++;
                List<WirelessAccessPointsQuarter> wirelessAccessPointsQuarters = Lists.newArrayList();
                for (Document wirelessAP : wirelessAPsList) {
                    // Records without _id or DevId are skipped before pageLastOneId is updated, so
                    // they do not move the page cursor.
                    if (wirelessAP.get("_id") == null || wirelessAP.get("DevId") == null) {
                        log.error("Object: {}, Data abnormity", wirelessAP);
                        continue;
                    }
                    // The cursor moves before the device check, so a record for an unknown device
                    // still counts as the last one seen.
                    pageLastOneId = wirelessAP.get("_id").toString();
                    String deviceId = StringUtils.resetId(wirelessAP.getString("DevId"));
                    if (!deviceId2Value.containsKey(deviceId)) {
                        boolean isValid = deviceDBService.checkDevice(deviceId);
                        if (!isValid) {
                            log.error("Object: {}, wirelessAP device doesn't exist", wirelessAP);
                            continue;
                        }
                        deviceId2Value.put(deviceId, "value");
                    }
                    wirelessAPQuarter = new WirelessAccessPointsQuarter();
                    wirelessAPQuarter.setDeviceId(deviceId);
                    wirelessAPQuarter.setManagedAccessPointsCountAvg(wirelessAP.getDouble("ManagedAccessPointsCountAvg"));
                    // The Max and Min fields must be stored as 32-bit integers. If one is missing,
                    // the null unboxing throws; if it has another type, the cast fails. Either
                    // exception escapes the per-batch catch and marks the whole table as Failure.
                    wirelessAPQuarter.setManagedAccessPointsCountMax(wirelessAP.getInteger("ManagedAccessPointsCountMax").doubleValue());
                    wirelessAPQuarter.setManagedAccessPointsCountMin(wirelessAP.getInteger("ManagedAccessPointsCountMin").doubleValue());
                    wirelessAPQuarter.setRogueAccessPointsCountAvg(wirelessAP.getDouble("RogueAccessPointsCountAvg"));
                    wirelessAPQuarter.setRogueAccessPointsCountMax(wirelessAP.getInteger("RogueAccessPointsCountMax").doubleValue());
                    wirelessAPQuarter.setRogueAccessPointsCountMin(wirelessAP.getInteger("RogueAccessPointsCountMin").doubleValue());
                    wirelessAPQuarter.setStandaloneAccessPointsCountAvg(wirelessAP.getDouble("StandaloneAccessPointsCountAvg"));
                    wirelessAPQuarter.setStandaloneAccessPointsCountMax(wirelessAP.getInteger("StandaloneAccessPointsCountMax").doubleValue());
                    wirelessAPQuarter.setStandaloneAccessPointsCountMin(wirelessAP.getInteger("StandaloneAccessPointsCountMin").doubleValue());
                    wirelessAPQuarter.setTotalAccessPointsCountAvg(wirelessAP.getDouble("TotalAccessPointsCountAvg"));
                    wirelessAPQuarter.setTotalAccessPointsCountMax(wirelessAP.getInteger("TotalAccessPointsCountMax").doubleValue());
                    wirelessAPQuarter.setTotalAccessPointsCountMin(wirelessAP.getInteger("TotalAccessPointsCountMin").doubleValue());
                    wirelessAPQuarter.setCreateTime(wirelessAP.getDate("ExecTime"));
                    // The counter goes up when the record is built, before it is inserted. Records
                    // from a batch whose insert fails are still counted.
                    migrationWirelessAPCount++;
                    wirelessAccessPointsQuarters.add(wirelessAPQuarter);
                }
                // A failed insert for a page is only logged and the loop moves on to the next
                // page. Progress is sent as the running total, so a later successful page brings
                // the stored sum up to date.
                try {
                    wirelessAccessPointsQuarterDBService.adds(wirelessAccessPointsQuarters);
                    migrationStatisticsService.modifyMigrationSum(null, null, "Snr_WirelessAP_Day", migrationWirelessAPCount, null, null);
                } catch (Exception e) {
                    // Only the last record built in the batch is logged, not the whole batch.
                    log.error("Object: {}, add wirelessAPQuarter failed , Exception : {}", wirelessAPQuarter, e);
                }
            }
            // The final status stores the source total and the number of records built. These can
            // differ because of skipped records.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Snr_WirelessAP_Day", count, migrationWirelessAPCount);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            // Only the status and message are passed here, leaving the migrated sum as it was
            // after the last successful page.
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), "Snr_WirelessAP_Day", null, null, null);
            return false;
        }
    }

    /**
     * Copies each two-hour record into both the week and the month tables, using the same paging,
     * status checks and skip rules as the daily migration.
     */
    @Override
    public boolean migrateWirelessAccessPointsTwoHour(MongoURIParamsV2 input) {
        MigrationStatistics tableStatus;
        try {
            List<Document> wirelessAPList;
            tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WirelessAP_TwoHour");
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() ||
                    tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            long count = dv7DataMovePersistence.count(input, "Snr_WirelessAP_TwoHour");
            long migrationWirelessClientCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, "Snr_WirelessAP_TwoHour", count, migrationWirelessClientCount);
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Snr_WirelessAP_TwoHour", count, migrationWirelessClientCount);
                return true;
            }
            WirelessAccessPointsWeek wirelessAccessPointsWeek = null;
            WirelessAccessPointsMonth wirelessAccessPointsMonth = null;
            wirelessAPList = null;
            int j = 1;
            String pageLastOneId = "1";
            Map<String, String> deviceId2Value = Maps.newHashMap();
            for (long i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WirelessAP_TwoHour");
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() ||
                        tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                wirelessAPList = dv7DataMovePersistence.selectFastByPage(input, "Snr_WirelessAP_TwoHour", j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                j++;
                List<WirelessAccessPointsWeek> wirelessAccessPointsWeeks = Lists.newArrayList();
                List<WirelessAccessPointsMonth> wirelessAccessPointsMonths = Lists.newArrayList();
                for (Document wirelessAP : wirelessAPList) {
                    if (wirelessAP.get("_id") == null || wirelessAP.get("DevId") == null) {
                        log.error("Object: {}, Data abnormity", wirelessAP);
                        continue;
                    }
                    pageLastOneId = wirelessAP.get("_id").toString();
                    String deviceId = StringUtils.resetId(wirelessAP.getString("DevId"));
                    if (!deviceId2Value.containsKey(deviceId)) {
                        boolean isValid = deviceDBService.checkDevice(deviceId);
                        if (!isValid) {
                            log.error("Object: {}, wirelessAP device doesn't exist", wirelessAP);
                            continue;
                        }
                        deviceId2Value.put(deviceId, "value");
                    }
                    // Each value is converted once and shared by the week and month rows, so both
                    // always hold identical numbers.
                    Double managedAccessPointsCountAvg = wirelessAP.getDouble("ManagedAccessPointsCountAvg");
                    Double managedAccessPointsCountMax = wirelessAP.getInteger("ManagedAccessPointsCountMax").doubleValue();
                    Double managedAccessPointsCountMin = wirelessAP.getInteger("ManagedAccessPointsCountMin").doubleValue();
                    Double rogueAccessPointsCountAvg = wirelessAP.getDouble("RogueAccessPointsCountAvg");
                    Double rogueAccessPointsCountMax = wirelessAP.getInteger("RogueAccessPointsCountMax").doubleValue();
                    Double rogueAccessPointsCountMin = wirelessAP.getInteger("RogueAccessPointsCountMin").doubleValue();
                    Double standaloneAccessPointsCountAvg = wirelessAP.getDouble("StandaloneAccessPointsCountAvg");
                    Double standaloneAccessPointsCountMax = wirelessAP.getInteger("StandaloneAccessPointsCountMax").doubleValue();
                    Double standaloneAccessPointsCountMin = wirelessAP.getInteger("StandaloneAccessPointsCountMin").doubleValue();
                    Double totalAccessPointsCountAvg = wirelessAP.getDouble("TotalAccessPointsCountAvg");
                    Double totalAccessPointsCountMax = wirelessAP.getInteger("TotalAccessPointsCountMax").doubleValue();
                    Double totalAccessPointsCountMin = wirelessAP.getInteger("TotalAccessPointsCountMin").doubleValue();
                    wirelessAccessPointsWeek = new WirelessAccessPointsWeek();
                    wirelessAccessPointsWeek.setDeviceId(deviceId);
                    wirelessAccessPointsWeek.setManagedAccessPointsCountAvg(managedAccessPointsCountAvg);
                    wirelessAccessPointsWeek.setManagedAccessPointsCountMax(managedAccessPointsCountMax);
                    wirelessAccessPointsWeek.setManagedAccessPointsCountMin(managedAccessPointsCountMin);
                    wirelessAccessPointsWeek.setRogueAccessPointsCountAvg(rogueAccessPointsCountAvg);
                    wirelessAccessPointsWeek.setRogueAccessPointsCountMax(rogueAccessPointsCountMax);
                    wirelessAccessPointsWeek.setRogueAccessPointsCountMin(rogueAccessPointsCountMin);
                    wirelessAccessPointsWeek.setStandaloneAccessPointsCountAvg(standaloneAccessPointsCountAvg);
                    wirelessAccessPointsWeek.setStandaloneAccessPointsCountMax(standaloneAccessPointsCountMax);
                    wirelessAccessPointsWeek.setStandaloneAccessPointsCountMin(standaloneAccessPointsCountMin);
                    wirelessAccessPointsWeek.setTotalAccessPointsCountAvg(totalAccessPointsCountAvg);
                    wirelessAccessPointsWeek.setTotalAccessPointsCountMax(totalAccessPointsCountMax);
                    wirelessAccessPointsWeek.setTotalAccessPointsCountMin(totalAccessPointsCountMin);
                    // ExecTime must be stored as a date; it becomes the row's create time.
                    wirelessAccessPointsWeek.setCreateTime(wirelessAP.getDate("ExecTime"));
                    wirelessAccessPointsWeeks.add(wirelessAccessPointsWeek);
                    wirelessAccessPointsMonth = new WirelessAccessPointsMonth();
                    wirelessAccessPointsMonth.setDeviceId(deviceId);
                    wirelessAccessPointsMonth.setManagedAccessPointsCountAvg(managedAccessPointsCountAvg);
                    wirelessAccessPointsMonth.setManagedAccessPointsCountMax(managedAccessPointsCountMax);
                    wirelessAccessPointsMonth.setManagedAccessPointsCountMin(managedAccessPointsCountMin);
                    wirelessAccessPointsMonth.setRogueAccessPointsCountAvg(rogueAccessPointsCountAvg);
                    wirelessAccessPointsMonth.setRogueAccessPointsCountMax(rogueAccessPointsCountMax);
                    wirelessAccessPointsMonth.setRogueAccessPointsCountMin(rogueAccessPointsCountMin);
                    wirelessAccessPointsMonth.setStandaloneAccessPointsCountAvg(standaloneAccessPointsCountAvg);
                    wirelessAccessPointsMonth.setStandaloneAccessPointsCountMax(standaloneAccessPointsCountMax);
                    wirelessAccessPointsMonth.setStandaloneAccessPointsCountMin(standaloneAccessPointsCountMin);
                    wirelessAccessPointsMonth.setTotalAccessPointsCountAvg(totalAccessPointsCountAvg);
                    wirelessAccessPointsMonth.setTotalAccessPointsCountMax(totalAccessPointsCountMax);
                    wirelessAccessPointsMonth.setTotalAccessPointsCountMin(totalAccessPointsCountMin);
                    wirelessAccessPointsMonth.setCreateTime(wirelessAP.getDate("ExecTime"));
                    wirelessAccessPointsMonths.add(wirelessAccessPointsMonth);
                    migrationWirelessClientCount++;
                }
                try {
                    // The week rows are inserted before the month rows. If the month insert fails,
                    // the week rows for that page stay and the progress update for the page is
                    // skipped.
                    wirelessAccessPointsWeekDBService.adds(wirelessAccessPointsWeeks);
                    wirelessAccessPointsMonthDBService.adds(wirelessAccessPointsMonths);
                    migrationStatisticsService.modifyMigrationSum(null, null, "Snr_WirelessAP_TwoHour", migrationWirelessClientCount, null, null);
                } catch (Exception e) {
                    // Both messages are logged for any failure in the batch, whichever insert
                    // actually threw.
                    log.error("Object: {}, add wirelessAccessPointsWeek failed , Exception : {}", wirelessAccessPointsWeek, e);
                    log.error("Object: {}, add wirelessAccessPointsMonth failed , Exception : {}", wirelessAccessPointsMonth, e);
                }
            }
            // The migrated count here is the number of access point records, each of which
            // produced one week row and one month row.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Snr_WirelessAP_TwoHour", count, migrationWirelessClientCount);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), "Snr_WirelessAP_TwoHour", null, null, null);
            return false;
        }
    }
}
