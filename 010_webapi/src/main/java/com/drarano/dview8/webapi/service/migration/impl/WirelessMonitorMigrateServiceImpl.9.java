package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsMonth;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsQuarter;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsWeek;
import com.drarano.dview8.common.model.monitor.WirelessClientQuarter;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsMonthDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsQuarterDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsWeekDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientQuarterDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.migration.WirelessMonitorMigrateService;
import com.google.common.collect.Maps;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.utils.Lists;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Moves wireless monitoring documents into the new tables, one source collection per method. Each
 * method uses the collection name as its key in the migration statistics and runs at most once to
 * a terminal status.
 */
@Service
public class WirelessMonitorMigrateServiceImpl implements WirelessMonitorMigrateService {
    private static final Logger log = LoggerFactory.getLogger(WirelessMonitorMigrateServiceImpl.class);

    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;
    @Autowired
    private MigrationStatisticsService migrationStatisticsService;
    @Autowired
    private WLANUtiliPacketsWeekDBService wlanUtiliPacketsWeekDBService;
    @Autowired
    private WLANUtiliPacketsMonthDBService wlanUtiliPacketsMonthDBService;
    @Autowired
    private WLANUtiliPacketsQuarterDBService wlanUtiliPacketsQuarterDBService;
    @Autowired
    private WirelessClientQuarterDBService wirelessClientQuarterDBService;
    @Autowired
    private DeviceDBService deviceDBService;

    /**
     * Copies every two-hour WLAN packet document into both a week record and a month record with
     * identical values. Returns true when finished or already terminal, and false after marking
     * the table Failure.
     */
    @Override
    public boolean migrateWLANUtilizationPktsTwoHour(MongoURIParamsV2 paramsV2) {
        final String SNR_WLANPACKET_TWOHOUR = "Snr_WLANPacket_TwoHour";
        long migrationWLANUtiliPacketsCount = 0;
        int j = 1;
        long i;
        // Starting value for the page query before any document has been read.
        String pageLastOneId = "1";
        List<Document> wlanUtiliPonitsList = null;
        MigrationStatistics migrationStatistics;
        WLANUtiliPacketsWeek wlanUtiliPacketsWeek = null;
        WLANUtiliPacketsMonth wlanUtiliPacketsMonth = null;

        try {
            // 查询表状态
            migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName(SNR_WLANPACKET_TWOHOUR);
            // SUCCESS and Failure are both terminal. Either one makes the call return true without
            // reading anything, so a table that failed is not retried by calling again.
            if (migrationStatistics != null &&
                    (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue()))
            {
                return true;
            }
            // 查询总的数据量
            long count = dv7DataMovePersistence.count(paramsV2, SNR_WLANPACKET_TWOHOUR);
            // 修改表的状态
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, SNR_WLANPACKET_TWOHOUR, count, migrationWLANUtiliPacketsCount);
            // An empty or missing source is marked SUCCESS at once, with zero migrated. RUN has
            // already been written just above.
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, SNR_WLANPACKET_TWOHOUR, count, migrationWLANUtiliPacketsCount);
                return true;
            }
            // 开始MongoDb文档迁移
            for (i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                //查询表状态
                migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName(SNR_WLANPACKET_TWOHOUR);
                // Re-read before every batch, so a status set to SUCCESS or Failure elsewhere
                // stops the loop between batches. Rows inserted by earlier batches stay in place.
                if (migrationStatistics != null &&
                        (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue()))
                {
                    return true;
                }
                //批量迁移
                wlanUtiliPonitsList = dv7DataMovePersistence.selectFastByPage(paramsV2, SNR_WLANPACKET_TWOHOUR, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                // Advances once per pass, even when every document in the page was skipped.
                ++j;
                // Fresh lists per batch. They may be empty when every document in the page was
                // skipped.
                List<WLANUtiliPacketsWeek> wlanUtiliPacketsWeeks = Lists.newArrayList();
                List<WLANUtiliPacketsMonth> wlanUtiliPacketsMonths = Lists.newArrayList();
                for (Document wlanUtiliPacket : wlanUtiliPonitsList) {
                    if (wlanUtiliPacket.get("_id") == null || wlanUtiliPacket.get("DevId") == null) {
                        log.error("Object: {}, Data abnormity", wlanUtiliPacket);
                        continue;
                    }
                    // Set before the device check, so a document whose device is skipped still
                    // moves the value passed to the next selectFastByPage call. Documents without
                    // _id or DevId never change it.
                    pageLastOneId = wlanUtiliPacket.get("_id").toString();

                    // The converted id is the one checked against the devices and stored.
                    String deviceId = StringUtils.resetId(wlanUtiliPacket.getString("DevId"));
                    // 设备是否存在dview8中
                    if (!deviceDBService.checkDevice(deviceId)) {
                        log.error("Object: {}, wlanUtiliPackets device doesn't exist", wlanUtiliPacket);
                        continue;
                    }
                    // Each source field keeps null when absent. A value stored as a non-double
                    // type throws on getDouble and ends the migration through the outer catch.
                    Double receivedSpeedAvg = wlanUtiliPacket.get("ReceivedSpeedAvg") == null ? null : wlanUtiliPacket.getDouble("ReceivedSpeedAvg");
                    Double receivedSpeedMax = wlanUtiliPacket.get("ReceivedSpeedMax") == null ? null : wlanUtiliPacket.getDouble("ReceivedSpeedMax");
                    Double receivedSpeedMin = wlanUtiliPacket.get("ReceivedSpeedMin") == null ? null : wlanUtiliPacket.getDouble("ReceivedSpeedMin");
                    Double transmittedSpeedMax = wlanUtiliPacket.get("TransmittedSpeedMax") == null ? null : wlanUtiliPacket.getDouble("TransmittedSpeedMax");
                    Double transmittedSpeedAvg = wlanUtiliPacket.get("TransmittedSpeedAvg") == null ? null : wlanUtiliPacket.getDouble("TransmittedSpeedAvg");
                    Double transmittedSpeedMin = wlanUtiliPacket.get("TransmittedSpeedMin") == null ? null : wlanUtiliPacket.getDouble("TransmittedSpeedMin");

                    // ExecTime becomes the creation time of both records and stays null when
                    // absent.
                    Date now = wlanUtiliPacket.get("ExecTime") == null ? null : wlanUtiliPacket.getDate("ExecTime");
                    wlanUtiliPacketsWeek = new WLANUtiliPacketsWeek();
                    wlanUtiliPacketsWeek.setDeviceId(deviceId);
                    wlanUtiliPacketsWeek.setRxSpeedAvg(receivedSpeedAvg);
                    wlanUtiliPacketsWeek.setRxSpeedMax(receivedSpeedMax);
                    wlanUtiliPacketsWeek.setRxSpeedMin(receivedSpeedMin);
                    wlanUtiliPacketsWeek.setTxSpeedAvg(transmittedSpeedAvg);
                    wlanUtiliPacketsWeek.setTxSpeedMax(transmittedSpeedMax);
                    wlanUtiliPacketsWeek.setTxSpeedMin(transmittedSpeedMin);
                    // The source ReceivedSum and TransmittedSum are stored as the diff sums.
                    wlanUtiliPacketsWeek.setReceivedDiffSum(wlanUtiliPacket.get("ReceivedSum") == null ? null : wlanUtiliPacket.getDouble("ReceivedSum"));
                    wlanUtiliPacketsWeek.setTransmittedDiffSum(wlanUtiliPacket.get("TransmittedSum") == null ? null : wlanUtiliPacket.getDouble("TransmittedSum"));
                    wlanUtiliPacketsWeek.setCreateTime(now);

                    wlanUtiliPacketsMonth = new WLANUtiliPacketsMonth();
                    wlanUtiliPacketsMonth.setDeviceId(deviceId);
                    wlanUtiliPacketsMonth.setRxSpeedAvg(receivedSpeedAvg);
                    wlanUtiliPacketsMonth.setRxSpeedMax(receivedSpeedMax);
                    wlanUtiliPacketsMonth.setRxSpeedMin(receivedSpeedMin);
                    wlanUtiliPacketsMonth.setTxSpeedAvg(transmittedSpeedAvg);
                    wlanUtiliPacketsMonth.setTxSpeedMax(transmittedSpeedMax);
                    wlanUtiliPacketsMonth.setTxSpeedMin(transmittedSpeedMin);
                    wlanUtiliPacketsMonth.setReceivedDiffSum(wlanUtiliPacket.get("ReceivedSum") == null ? null : wlanUtiliPacket.getDouble("ReceivedSum"));
                    wlanUtiliPacketsMonth.setTransmittedDiffSum(wlanUtiliPacket.get("TransmittedSum") == null ? null : wlanUtiliPacket.getDouble("TransmittedSum"));

                    wlanUtiliPacketsMonth.setCreateTime(now);
                    ++migrationWLANUtiliPacketsCount;
                    wlanUtiliPacketsWeeks.add(wlanUtiliPacketsWeek);
                    wlanUtiliPacketsMonths.add(wlanUtiliPacketsMonth);
                }
                // 批量入库
                try {
                    // The week rows are written before the month rows. If the month insert throws,
                    // the week rows of this batch remain and the statistics update below is
                    // skipped.
                    wlanUtiliPacketsWeekDBService.adds(wlanUtiliPacketsWeeks);
                    wlanUtiliPacketsMonthDBService.adds(wlanUtiliPacketsMonths);
                    // 修改迁移统计表数值
                    migrationStatisticsService.modifyMigrationSum(null, null, SNR_WLANPACKET_TWOHOUR,
                            migrationWLANUtiliPacketsCount, null, null);
                } catch (Exception e) {
                    // Only the last record built in this batch is logged, not the whole batch.
                    log.error("Object: {}, add WLANUtiliPacketsWeek failed , Exception : {}", wlanUtiliPacketsWeek, e);
                    log.error("Object: {}, add wlanUtiliPacketsMonth failed , Exception : {}", wlanUtiliPacketsMonth, e);
                }
            }
            //修改数据表状态：成功
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, SNR_WLANPACKET_TWOHOUR, count, migrationWLANUtiliPacketsCount);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), SNR_WLANPACKET_TWOHOUR,
                    null, null, null);
        }
        return false;
    }

    /**
     * Copies every daily WLAN packet document into one quarter record. Return values follow the
     * same rules as the two-hour migration.
     */
    @Override
    public boolean migrateWLANUtilizationPktsDay(MongoURIParamsV2 paramsV2) {
        final String SNR_WLANPACKET_DAY = "Snr_WLANPacket_Day";
        long migrationWLANUtiliPacketsCount = 0;
        int j = 1;
        long i;
        MigrationStatistics migrationStatistics;
        WLANUtiliPacketsQuarter wlanUtiliPacketsQuarter = null;
        String pageLastOneId = "1";
        List<Document> wlanUtiliPonitsList = null;
        try {
            // 查询表状态
            migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName(SNR_WLANPACKET_DAY);
            if (migrationStatistics != null &&
                    (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue()))
            {
                return true;
            }
            // 查询总的数据量
            long count = dv7DataMovePersistence.count(paramsV2, SNR_WLANPACKET_DAY);

            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, SNR_WLANPACKET_DAY, count, migrationWLANUtiliPacketsCount);
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, SNR_WLANPACKET_DAY, count, migrationWLANUtiliPacketsCount);
                return true;
            }
            // 开始MongoDb文档迁移
            for (i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                //查询表状态
                migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName(SNR_WLANPACKET_DAY);
                if (migrationStatistics != null &&
                        (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue()))
                {
                    return true;
                }
                //批量迁移
                wlanUtiliPonitsList = dv7DataMovePersistence.selectFastByPage(paramsV2, SNR_WLANPACKET_DAY, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                ++j;
                List<WLANUtiliPacketsQuarter> wlanUtiliPacketsQuarters = Lists.newArrayList();
                for (Document wlanUtiliPacket : wlanUtiliPonitsList) {
                    if (wlanUtiliPacket.get("_id") == null || wlanUtiliPacket.get("DevId") == null) {
                        log.error("Object: {}, Data abnormity", wlanUtiliPacket);
                        continue;
                    }
                    // Set before the device check, so skipped documents still move the value
                    // passed to the next page query.
                    pageLastOneId = wlanUtiliPacket.get("_id").toString();

                    String deviceId = StringUtils.resetId(wlanUtiliPacket.getString("DevId"));
                    // 设备是否存在dview8中
                    if (!deviceDBService.checkDevice(deviceId)) {
                        log.error("Object: {}, wlanUtiliPacket device doesn't exist", wlanUtiliPacket);
                        continue;
                    }
                    wlanUtiliPacketsQuarter = new WLANUtiliPacketsQuarter();
                    wlanUtiliPacketsQuarter.setDeviceId(deviceId);
                    wlanUtiliPacketsQuarter.setReceivedDiffSum(wlanUtiliPacket.get("ReceivedSum") == null ? null : wlanUtiliPacket.getDouble("ReceivedSum"));
                    wlanUtiliPacketsQuarter.setTransmittedDiffSum(wlanUtiliPacket.get("TransmittedSum") == null ? null : wlanUtiliPacket.getDouble("TransmittedSum"));
                    wlanUtiliPacketsQuarter.setRxSpeedAvg(wlanUtiliPacket.get("ReceivedSpeedAvg") == null ? null : wlanUtiliPacket.getDouble("ReceivedSpeedAvg"));
                    wlanUtiliPacketsQuarter.setRxSpeedMax(wlanUtiliPacket.get("ReceivedSpeedMax") == null ? null : wlanUtiliPacket.getDouble("ReceivedSpeedMax"));
                    wlanUtiliPacketsQuarter.setRxSpeedMin(wlanUtiliPacket.get("ReceivedSpeedMin") == null ? null : wlanUtiliPacket.getDouble("ReceivedSpeedMin"));
                    wlanUtiliPacketsQuarter.setTxSpeedAvg(wlanUtiliPacket.get("TransmittedSpeedAvg") == null ? null : wlanUtiliPacket.getDouble("TransmittedSpeedAvg"));
                    wlanUtiliPacketsQuarter.setTxSpeedMax(wlanUtiliPacket.get("TransmittedSpeedMax") == null ? null : wlanUtiliPacket.getDouble("TransmittedSpeedMax"));
                    wlanUtiliPacketsQuarter.setTxSpeedMin(wlanUtiliPacket.get("TransmittedSpeedMin") == null ? null : wlanUtiliPacket.getDouble("TransmittedSpeedMin"));
                    Date now = wlanUtiliPacket.get("ExecTime") == null ? null : wlanUtiliPacket.getDate("ExecTime");
                    wlanUtiliPacketsQuarter.setCreateTime(now);

                    wlanUtiliPacketsQuarters.add(wlanUtiliPacketsQuarter);
                    ++migrationWLANUtiliPacketsCount;
                }
                // 批量入库
                try {
                    wlanUtiliPacketsQuarterDBService.adds(wlanUtiliPacketsQuarters);
                    // 修改迁移统计表数值
                    migrationStatisticsService.modifyMigrationSum(null, null, SNR_WLANPACKET_DAY,
                            migrationWLANUtiliPacketsCount, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add WLANUtiliPacketsQuarter failed , Exception : {}", wlanUtiliPacketsQuarter, e);
                }
            }
            //修改数据表状态：成功
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, SNR_WLANPACKET_DAY, count, migrationWLANUtiliPacketsCount);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), SNR_WLANPACKET_DAY,
                    null, null, null);
        }
        return false;
    }

    /**
     * Copies daily wireless client statistics into quarter records, skipping documents whose
     * ClientCountAvg is null or zero. Return values follow the same rules as the other migrations.
     */
    @Override
    public boolean migrateWirelessClientStaticDay(MongoURIParamsV2 paramsV2) {
        final String SNR_WIRELESSCLIENTSTATIC_DAY = "Snr_WirelessClientStatic_Day";
        long migrationWirelessClientCount = 0;
        MigrationStatistics migrationStatistics;
        int j = 1;
        long i;
        WirelessClientQuarter wirelessClientQuarter = null;
        String pageLastOneId = "1";
        List<Document> wirelessClientsList = null;
        Map<String, String> deviceId2Value = Maps.newHashMap();
        try {
            // 查询表状态
            migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName(SNR_WIRELESSCLIENTSTATIC_DAY);
            if (migrationStatistics != null &&
                    (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue()))
            {
                return true;
            }
            // 查询总的数据量
            long count = dv7DataMovePersistence.count(paramsV2, SNR_WIRELESSCLIENTSTATIC_DAY);

            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, SNR_WIRELESSCLIENTSTATIC_DAY, count, migrationWirelessClientCount);
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, SNR_WIRELESSCLIENTSTATIC_DAY, count, migrationWirelessClientCount);
                return true;
            }

            // 开始MongoDb文档迁移
            for (i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                //查询表状态
                migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName(SNR_WIRELESSCLIENTSTATIC_DAY);
                if (migrationStatistics != null &&
                        (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue()))
                {
                    return true;
                }
                //批量迁移
                wirelessClientsList = dv7DataMovePersistence.selectFastByPage(paramsV2, SNR_WIRELESSCLIENTSTATIC_DAY, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                ++j;
                List<WirelessClientQuarter> wirelessClientQuarters = Lists.newArrayList();
                for (Document wirelessClient : wirelessClientsList) {
                    if (wirelessClient.get("_id") == null || wirelessClient.get("DevId") == null) {
                        log.error("Object: {}, Data abnormity", wirelessClient);
                        continue;
                    }
                    // Document.getDouble casts the stored value, so a ClientCountAvg stored as
                    // another numeric type throws here and the outer catch marks the table
                    // Failure.
                    Double clientCountAvg = wirelessClient.getDouble("ClientCountAvg");
                    // Set before the ClientCountAvg filter, so filtered documents still move the
                    // value passed to the next page query.
                    pageLastOneId = wirelessClient.get("_id").toString();
                    // ClientCountAvg为null或0的数据不入库
                    if (clientCountAvg == null || clientCountAvg == 0) {
                        continue;
                    }
                    String deviceId = StringUtils.resetId(wirelessClient.getString("DevId"));
                    // Acts as a per-call set of device ids already confirmed by checkDevice; the
                    // stored value is never read. Only confirmed ids are cached, so a missing
                    // device is looked up again each time it appears.
                    if (!deviceId2Value.containsKey(deviceId)) {
                        boolean isValid = deviceDBService.checkDevice(deviceId);
                        if (!isValid) {
                            log.error("Object: {}, wirelessClient device doesn't exist", wirelessClient);
                            continue;
                        }
                        // Cached only after checkDevice succeeds.
                        deviceId2Value.put(deviceId, "value");
                    }
                    wirelessClientQuarter = new WirelessClientQuarter();
                    wirelessClientQuarter.setDeviceId(deviceId);
                    wirelessClientQuarter.setSsidName(wirelessClient.getString("SSID"));
                    // getInteger returns null for a missing field, and longValue then throws, so a
                    // document without ClientCountMax or ClientCountMin fails the whole table
                    // through the outer catch.
                    wirelessClientQuarter.setAuthenticatedClientsCountMax(wirelessClient.getInteger("ClientCountMax").longValue());
                    wirelessClientQuarter.setAuthenticatedClientsCountMin(wirelessClient.getInteger("ClientCountMin").longValue());
                    wirelessClientQuarter.setAuthenticatedClientsCountAvg(clientCountAvg);
                    // No null check here, so the creation time is null when ExecTime is absent.
                    wirelessClientQuarter.setCreateTime(wirelessClient.getDate("ExecTime"));

                    wirelessClientQuarters.add(wirelessClientQuarter);

                    ++migrationWirelessClientCount;
                }
                // 批量入库
                try {
                    wirelessClientQuarterDBService.adds(wirelessClientQuarters);
                    // 修改迁移统计表数值
                    migrationStatisticsService.modifyMigrationSum(null, null, SNR_WIRELESSCLIENTSTATIC_DAY,
                            migrationWirelessClientCount, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add wirelessClientQuarter failed , Exception : {}", wirelessClientQuarter, e);
                }
            }
            //修改数据表状态：成功
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, SNR_WIRELESSCLIENTSTATIC_DAY, count, migrationWirelessClientCount);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), SNR_WIRELESSCLIENTSTATIC_DAY,
                    null, null, null);
        }
        return false;
    }

}
