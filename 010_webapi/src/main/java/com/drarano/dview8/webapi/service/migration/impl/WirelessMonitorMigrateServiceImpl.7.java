package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesDay;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesHour;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesMonth;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesWeek;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesDayDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesHourDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesMonthDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesWeekDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.migration.WirelessMonitorMigrateService;
import java.util.Date;
import java.util.List;

import org.apache.commons.compress.utils.Lists;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Migrates wireless utilization byte records from the legacy store into the hour,
 * day, week and month tables, and records progress for each migration run.
 */
@Service
public class WirelessMonitorMigrateServiceImpl implements WirelessMonitorMigrateService {

    private static final Logger log = LoggerFactory.getLogger(WirelessMonitorMigrateServiceImpl.class);

    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;
    @Autowired
    private MigrationStatisticsService migrationStatisticsService;
    @Autowired
    private WLANUtiliBytesHourDBService wlanUtiliBytesHourDBService;
    @Autowired
    private WLANUtiliBytesDayDBService wlanUtiliBytesDayDBService;
    @Autowired
    private WLANUtiliBytesWeekDBService wlanUtiliBytesWeekDBService;
    @Autowired
    private WLANUtiliBytesMonthDBService wlanUtiliBytesMonthDBService;
    @Autowired
    private DeviceDBService deviceDBService;

    /**
     * Copies legacy Snr_WLANByte_Real documents into the hour table, one page at a time. It
     * returns true when the table is already marked SUCCESS or Failure, and false only when an
     * exception reaches the outer catch.
     */
    @Override
    public boolean migrateWLANUtilizationBytesReal(MongoURIParamsV2 input) {
		try {

            // A table already marked SUCCESS or Failure is not migrated again. After a failed run,
            // later calls also return true here until that status is reset.
            MigrationStatistics tableStatus = migrationStatisticsService
                    .queryMigrationStatisticsByTableName("Snr_WLANByte_Real");
            if (null != tableStatus && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                    || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            // The source count is taken once and decides how many pages are read, not how many
            // rows are written.
            long count = dv7DataMovePersistence.count(input, "Snr_WLANByte_Real");

            long migrationWlanUtiliBytesCount = 0;
            // The RUN record carries the total count so progress can be set against it. Later
            // batches update only the migrated sum.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null,
                    "Snr_WLANByte_Real", count, migrationWlanUtiliBytesCount);

            // With an empty source the table goes straight to SUCCESS, so no page is ever
            // requested.
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                        "Snr_WLANByte_Real", count, migrationWlanUtiliBytesCount);
                return true;
            }

            WLANUtiliBytesHour wlanUtiliBytesHour = null;
            List<Document> wlanUtiliBytesList = null;
            // j is the 1-based page number. pageLastOneId is the last _id taken from the previous
            // page, and both are passed on every page request.
            int j = 1;
            String pageLastOneId = "1";
            // The loop runs ceil(count / batch) times. With count 2500 and batch 1000, i runs
            // 2500, 1500, 500, so three pages are read.
            for (long i = count; i > 0; i -= MigrationDataServiceImpl
                    .getBatchMigrationCount()) {
                // The status is re-read before each page, so marking the table SUCCESS or Failure
                // from elsewhere stops the loop on the next page.
                tableStatus = migrationStatisticsService
                        .queryMigrationStatisticsByTableName("Snr_WLANByte_Real");
                if (null != tableStatus && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                wlanUtiliBytesList = dv7DataMovePersistence.selectFastByPage(input,
                        "Snr_WLANByte_Real", j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                j++;

                // A new list is built per page, so each adds call only sees rows from the current
                // page.
                List<WLANUtiliBytesHour> wlanUtiliBytesHours = Lists.newArrayList();
                for (Document wlanUtili : wlanUtiliBytesList) {
                    // 跳过 _id 或 DevId 为空的异常数据
					if (wlanUtili.get("_id") == null || wlanUtili.get("DevId") == null) {
						log.error("Object: {}, Data abnormity", wlanUtili);
						continue;
					}
                    // The cursor moves forward before the device check, so rows of unknown devices
                    // still advance it. Rows without _id or DevId do not.
                    pageLastOneId = wlanUtili.get("_id").toString();
                    String deviceId = StringUtils.resetId(wlanUtili.getString("DevId"));
                    // Rows whose device is not found are dropped and are not counted as migrated.
                    if (!deviceDBService.checkDevice(deviceId)) {
                        log.error("Object: {}, wlanUtiliBytes device doesn't exist", wlanUtili);
                        continue;
                    }
                    wlanUtiliBytesHour = new WLANUtiliBytesHour();
                    wlanUtiliBytesHour.setDeviceId(deviceId);
                    wlanUtiliBytesHour.setReceivedDiff(wlanUtili.get("ReceivedDiff") == null ? null : wlanUtili.getDouble("ReceivedDiff"));
                    // Document.getLong casts the stored value. A Received or Transmitted stored as
                    // another number type throws, which fails the whole table in the outer catch.
                    wlanUtiliBytesHour.setRxBytes(wlanUtili.get("Received") == null ? null : wlanUtili.getLong("Received").doubleValue());
                    wlanUtiliBytesHour.setRxSpeed(wlanUtili.get("ReceivedSpeed") == null ? null : wlanUtili.getDouble("ReceivedSpeed"));
                    // The legacy row has no time difference, so it is always written as 0.
                    wlanUtiliBytesHour.setTimestampDiff(0L);
                    wlanUtiliBytesHour.setTransmittedDiff(wlanUtili.get("TransmittedDiff") == null ? null : wlanUtili.getDouble("TransmittedDiff"));
                    wlanUtiliBytesHour.setTxBytes(wlanUtili.get("Transmitted") == null ? null : wlanUtili.getLong("Transmitted").doubleValue());
                    wlanUtiliBytesHour.setTxSpeed(wlanUtili.get("TransmittedSpeed") == null ? null : wlanUtili.getDouble("TransmittedSpeed"));
                    Date now = wlanUtili.get("ExecTime") == null ? null : wlanUtili.getDate("ExecTime");
                    wlanUtiliBytesHour.setCreateTime(now);
                    // A missing ExecTime leaves both the date and the epoch-millisecond timestamp
                    // null.
                    wlanUtiliBytesHour.setCreateTimestamp(now == null ? null : now.getTime());
                    // The counter counts rows built, before insertion. It is cumulative over all
                    // pages, not per page.
                    migrationWlanUtiliBytesCount++;
                    wlanUtiliBytesHours.add(wlanUtiliBytesHour);
                }

                // An insert failure is only logged. The page is not retried and the loop moves on
                // to the next page.
                try {
                	wlanUtiliBytesHourDBService.adds(wlanUtiliBytesHours);
                    // The running total is written, not the page's own count. After three pages of
                    // 1000 valid rows, 3000 is sent.
                    migrationStatisticsService.modifyMigrationSum(null, null,
                            "Snr_WLANByte_Real", migrationWlanUtiliBytesCount, null, null);
                } catch (Exception e) {
                    // Only the last row built is logged, not the whole page. On a page with no
                    // valid rows it is the previous page's row, or null.
                    log.error("Object: {}, add wlanUtiliBytesHour failed , Exception : {}", wlanUtiliBytesHour, e);
                }
            }

            // 更新状态 为成功
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                    "Snr_WLANByte_Real", count, migrationWlanUtiliBytesCount);
            // SUCCESS is written with the final total even when some page inserts failed.
            return true;
		} catch (Exception e) {
			log.error("migrate data fail --{}", e);
            // Only exceptions outside the per-page insert land here. They mark the table Failure
            // with the message, and the start-of-method check then skips it on later calls.
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                    "Snr_WLANByte_Real", null, null, null);
			return false;
		}
    }

    /**
     * Copies legacy Snr_WLANByte_HalfHour documents into the day table. It keeps the same status
     * checks, paging and counting as the Real migration.
     */
    @Override
    public boolean migrateWLANUtilizationBytesHalfHour(MongoURIParamsV2 input) {
        try {
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WLANByte_HalfHour");
            if (null != tableStatus && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                    || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            long count = dv7DataMovePersistence.count(input, "Snr_WLANByte_HalfHour");

            long migrationWlanUtiliBytesCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null,
                    "Snr_WLANByte_HalfHour", count, migrationWlanUtiliBytesCount);

            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                        "Snr_WLANByte_HalfHour", count, migrationWlanUtiliBytesCount);
                return true;
            }

            // Declared outside the loop so the insert-failure log can show the last row built.
            WLANUtiliBytesDay wlanUtiliBytesDay = null;
            List<Document> wlanUtiliBytesList = null;
            int j = 1;
            String pageLastOneId = "1";
            for (long i = count; i > 0; i -= MigrationDataServiceImpl
                    .getBatchMigrationCount()) {
                tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WLANByte_HalfHour");
                if (null != tableStatus && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                wlanUtiliBytesList = dv7DataMovePersistence.selectFastByPage(input,
                        "Snr_WLANByte_HalfHour", j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                j++;
                List<WLANUtiliBytesDay> wlanUtiliBytesDays = Lists.newArrayList();
                for (Document wlanUtili : wlanUtiliBytesList) {
                    // 跳过 _id 或 DevId 为空的异常数据
                    if (wlanUtili.get("_id") == null || wlanUtili.get("DevId") == null) {
                        log.error("Object: {}, Data abnormity", wlanUtili);
                        continue;
                    }
                    pageLastOneId = wlanUtili.get("_id").toString();
                    String deviceId = StringUtils.resetId(wlanUtili.getString("DevId"));
                    if (!deviceDBService.checkDevice(deviceId)) {
                        log.error("Object: {}, wlanUtiliBytes device doesn't exist", wlanUtili);
                        continue;
                    }
                    wlanUtiliBytesDay = new WLANUtiliBytesDay();
                    wlanUtiliBytesDay.setDeviceId(deviceId);
                    wlanUtiliBytesDay.setReceivedDiffSum(wlanUtili.get("ReceivedSum") == null ? null : wlanUtili.getDouble("ReceivedSum"));
                    wlanUtiliBytesDay.setTransmittedDiffSum(wlanUtili.get("TransmittedSum") == null ? null : wlanUtili.getDouble("TransmittedSum"));
                    wlanUtiliBytesDay.setRxSpeedAvg(wlanUtili.get("ReceivedSpeedAvg") == null ? null : wlanUtili.getDouble("ReceivedSpeedAvg"));
                    wlanUtiliBytesDay.setRxSpeedMax(wlanUtili.get("ReceivedSpeedMax") == null ? null : wlanUtili.getDouble("ReceivedSpeedMax"));
                    wlanUtiliBytesDay.setRxSpeedMin(wlanUtili.get("ReceivedSpeedMin") == null ? null : wlanUtili.getDouble("ReceivedSpeedMin"));
                    wlanUtiliBytesDay.setTxSpeedMin(wlanUtili.get("TransmittedSpeedMin") == null ? null : wlanUtili.getDouble("TransmittedSpeedMin"));
                    wlanUtiliBytesDay.setTxSpeedMax(wlanUtili.get("TransmittedSpeedMax") == null ? null : wlanUtili.getDouble("TransmittedSpeedMax"));
                    wlanUtiliBytesDay.setTxSpeedAvg(wlanUtili.get("TransmittedSpeedAvg") == null ? null : wlanUtili.getDouble("TransmittedSpeedAvg"));
                    // Only the date is set here. Unlike the hour rows, no epoch-millisecond
                    // timestamp is filled in.
                    Date now = wlanUtili.get("ExecTime") == null ? null : wlanUtili.getDate("ExecTime");
                    wlanUtiliBytesDay.setCreateTime(now);
                    migrationWlanUtiliBytesCount++;
                    wlanUtiliBytesDays.add(wlanUtiliBytesDay);
                }

                try {
                    wlanUtiliBytesDayDBService.adds(wlanUtiliBytesDays);
                    migrationStatisticsService.modifyMigrationSum(null, null,
                            "Snr_WLANByte_HalfHour", migrationWlanUtiliBytesCount, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add wlanUtiliBytesDay failed , Exception : {}", wlanUtiliBytesDay, e);
                }
            }

            // 更新状态 为成功
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                    "Snr_WLANByte_HalfHour", count, migrationWlanUtiliBytesCount);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                    "Snr_WLANByte_HalfHour", null, null, null);
            return false;
        }
    }

    /**
     * Copies legacy Snr_WLANByte_TwoHour documents into both the week and the month tables. Each
     * valid row becomes one week row and one month row with the same values.
     */
    @Override
    public boolean migrateWLANUtilizationBytesTwoHour(MongoURIParamsV2 input) {
        try {
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WLANByte_TwoHour");
            if (null != tableStatus && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                    || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            long count = dv7DataMovePersistence.count(input, "Snr_WLANByte_TwoHour");

            long migrationWlanUtiliBytesCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null,
                    "Snr_WLANByte_TwoHour", count, migrationWlanUtiliBytesCount);

            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                        "Snr_WLANByte_TwoHour", count, migrationWlanUtiliBytesCount);
                return true;
            }

            // Both holders live outside the loop so the insert-failure logs can show the last pair
            // built.
            WLANUtiliBytesWeek wlanUtiliBytesWeek = null;
            WLANUtiliBytesMonth wlanUtiliBytesMonth = null;
            List<Document> wlanUtiliBytesList = null;
            int j = 1;
            String pageLastOneId = "1";
            for (long i = count; i > 0; i -= MigrationDataServiceImpl
                    .getBatchMigrationCount()) {
                tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WLANByte_TwoHour");
                if (null != tableStatus && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                wlanUtiliBytesList = dv7DataMovePersistence.selectFastByPage(input,
                        "Snr_WLANByte_TwoHour", j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                j++;
                List<WLANUtiliBytesWeek> wlanUtiliBytesWeeks = Lists.newArrayList();
                List<WLANUtiliBytesMonth> wlanUtiliBytesMonths = Lists.newArrayList();
                for (Document wlanUtili : wlanUtiliBytesList) {
                    // 跳过 _id 或 DevId 为空的异常数据
                    if (wlanUtili.get("_id") == null || wlanUtili.get("DevId") == null) {
                        log.error("Object: {}, Data abnormity", wlanUtili);
                        continue;
                    }
                    pageLastOneId = wlanUtili.get("_id").toString();
                    String deviceId = StringUtils.resetId(wlanUtili.getString("DevId"));
                    if (!deviceDBService.checkDevice(deviceId)) {
                        log.error("Object: {}, wlanUtiliBytes device doesn't exist", wlanUtili);
                        continue;
                    }
                    // Each field is read once and reused for both targets, so the week and month
                    // rows always carry the same speeds and time.
                    Date now = wlanUtili.get("ExecTime") == null ? null : wlanUtili.getDate("ExecTime");
                    Double receivedSpeedAvg = wlanUtili.get("ReceivedSpeedAvg") == null ? null : wlanUtili.getDouble("ReceivedSpeedAvg");
                    Double receivedSpeedMax = wlanUtili.get("ReceivedSpeedMax") == null ? null : wlanUtili.getDouble("ReceivedSpeedMax");
                    Double receivedSpeedMin = wlanUtili.get("ReceivedSpeedMin") == null ? null : wlanUtili.getDouble("ReceivedSpeedMin");
                    Double transmittedSpeedMin = wlanUtili.get("TransmittedSpeedMin") == null ? null : wlanUtili.getDouble("TransmittedSpeedMin");
                    Double transmittedSpeedMax = wlanUtili.get("TransmittedSpeedMax") == null ? null : wlanUtili.getDouble("TransmittedSpeedMax");
                    Double transmittedSpeedAvg = wlanUtili.get("TransmittedSpeedAvg") == null ? null : wlanUtili.getDouble("TransmittedSpeedAvg");

                    wlanUtiliBytesWeek = new WLANUtiliBytesWeek();
                    wlanUtiliBytesWeek.setDeviceId(deviceId);
                    wlanUtiliBytesWeek.setRxSpeedAvg(receivedSpeedAvg);
                    wlanUtiliBytesWeek.setRxSpeedMax(receivedSpeedMax);
                    wlanUtiliBytesWeek.setRxSpeedMin(receivedSpeedMin);
                    wlanUtiliBytesWeek.setTxSpeedMin(transmittedSpeedMin);
                    wlanUtiliBytesWeek.setTxSpeedMax(transmittedSpeedMax);
                    wlanUtiliBytesWeek.setTxSpeedAvg(transmittedSpeedAvg);
                    wlanUtiliBytesWeek.setReceivedDiffSum(wlanUtili.get("ReceivedSum") == null ? null : wlanUtili.getDouble("ReceivedSum"));
                    wlanUtiliBytesWeek.setTransmittedDiffSum(wlanUtili.get("TransmittedSum") == null ? null : wlanUtili.getDouble("TransmittedSum"));
                    wlanUtiliBytesWeek.setCreateTime(now);

                    wlanUtiliBytesMonth = new WLANUtiliBytesMonth();
                    wlanUtiliBytesMonth.setDeviceId(deviceId);
                    wlanUtiliBytesMonth.setRxSpeedAvg(receivedSpeedAvg);
                    wlanUtiliBytesMonth.setRxSpeedMax(receivedSpeedMax);
                    wlanUtiliBytesMonth.setRxSpeedMin(receivedSpeedMin);
                    wlanUtiliBytesMonth.setTxSpeedMin(transmittedSpeedMin);
                    wlanUtiliBytesMonth.setTxSpeedMax(transmittedSpeedMax);
                    wlanUtiliBytesMonth.setTxSpeedAvg(transmittedSpeedAvg);
                    wlanUtiliBytesMonth.setReceivedDiffSum(wlanUtili.get("ReceivedSum") == null ? null : wlanUtili.getDouble("ReceivedSum"));
                    wlanUtiliBytesMonth.setTransmittedDiffSum(wlanUtili.get("TransmittedSum") == null ? null : wlanUtili.getDouble("TransmittedSum"));
                    wlanUtiliBytesMonth.setCreateTime(now);

                    // One increment covers both the week row and the month row, so the sum counts
                    // source rows, not rows written.
                    migrationWlanUtiliBytesCount++;
                    wlanUtiliBytesWeeks.add(wlanUtiliBytesWeek);
                    wlanUtiliBytesMonths.add(wlanUtiliBytesMonth);
                }

                try {
                    // Week rows are inserted before month rows. If the month insert throws, that
                    // page's week rows stay and the sum is not updated for the page.
                    wlanUtiliBytesWeekDBService.adds(wlanUtiliBytesWeeks);
                    wlanUtiliBytesMonthDBService.adds(wlanUtiliBytesMonths);
                    migrationStatisticsService.modifyMigrationSum(null, null,
                            "Snr_WLANByte_TwoHour", migrationWlanUtiliBytesCount, null, null);
                } catch (Exception e) {
                    // Both messages are logged for any failure, whichever of the two inserts
                    // threw.
                    log.error("Object: {}, add wlanUtiliBytesWeek failed , Exception : {}", wlanUtiliBytesWeek, e);
                    log.error("Object: {}, add wlanUtiliBytesMonth failed , Exception : {}", wlanUtiliBytesMonth, e);
                }
            }
            // 更新状态 为成功
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                    "Snr_WLANByte_TwoHour", count, migrationWlanUtiliBytesCount);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                    "Snr_WLANByte_TwoHour", null, null, null);
            return false;
        }
    }
}
