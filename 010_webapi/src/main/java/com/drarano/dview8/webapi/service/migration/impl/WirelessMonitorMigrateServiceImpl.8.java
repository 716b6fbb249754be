package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesQuarter;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsDay;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsHour;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesQuarterDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsDayDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsHourDBService;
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
 * Moves wireless utilization history from a v7 MongoDB source into the current stores, one source
 * collection per method. Progress for each is kept in the migration statistics under the source
 * collection name. A table already ended as SUCCESS or Failure is skipped. A table left in RUN
 * starts again from the first page, with the migrated count reset to zero.
 */
@Service
public class WirelessMonitorMigrateServiceImpl implements WirelessMonitorMigrateService {
    private static final Logger log = LoggerFactory.getLogger(WirelessMonitorMigrateServiceImpl.class);

    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;
    @Autowired
    private MigrationStatisticsService migrationStatisticsService;
    @Autowired
    private WLANUtiliBytesQuarterDBService wlanUtiliBytesQuarterDBService;
    @Autowired
    private WLANUtiliPacketsHourDBService wlanUtiliPacketsHourDBService;
    @Autowired
    private WLANUtiliPacketsDayDBService wlanUtiliPacketsDayDBService;
    @Autowired
    private DeviceDBService deviceDBService;


    /**
     * Copies Snr_WLANByte_Day documents into WLANUtiliBytesQuarter rows page by page. Returns
     * false only when an exception escapes the per-page insert; every skip or finish returns true.
     */
    @Override
    public boolean migrateWLANUtilizationBytesDay(MongoURIParamsV2 v7) {
        try {
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WLANByte_Day");
            // SUCCESS and Failure are both final here: neither is migrated again, and both return
            // true.
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()) ) {
                return true;
            }
            long count = dv7DataMovePersistence.count(v7,"Snr_WLANByte_Day");
            long migrationWlanUtiliBytesCount = 0;
            // RUN is recorded with the source total before any rows are read, so the statistics
            // show the expected count from the start.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),0L,null,"Snr_WLANByte_Day",count,migrationWlanUtiliBytesCount);
            // An empty source collection is marked SUCCESS at once, with zero migrated.
            if (count <= 0){
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,null,"Snr_WLANByte_Day",count,migrationWlanUtiliBytesCount);
                return true;
            }
            WLANUtiliBytesQuarter wlanUtiliBytesQuarter = null;
            List<Document> wlanUtiliBytesList;
            int j = 1;
            // Starting cursor for the first page. It is replaced by the _id of the last accepted
            // record on each page, and j is passed with it as the page number.
            String pageLastOneId = "1";
            // The loop runs once per page, ceil(count / batch size) times, with count taken once
            // before the loop. With 2500 source rows and a batch size of 1000, i takes 2500, 1500
            // and 500, giving three pages. The batch size is read again on each pass.
            for (long i = count; i > 0; i = i - MigrationDataServiceImpl.getBatchMigrationCount()) {
                // Status is read again before each page. A table set to SUCCESS or Failure
                // elsewhere stops after the page in progress and still returns true.
                tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WLANByte_Day");
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()) ) {
                    return true;
                }
                wlanUtiliBytesList = dv7DataMovePersistence.selectFastByPage(v7,"Snr_WLANByte_Day",j,MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                j++;
                List<WLANUtiliBytesQuarter> wlanUtiliBytesQuarters= Lists.newArrayList();
                for (Document wlanUtili : wlanUtiliBytesList) {
                    if (wlanUtili.get("_id") != null
                            && wlanUtili.get("DevId") != null
                    ) {
                        // The cursor moves forward before the device check, so the next page query
                        // also passes over a record whose device is unknown. A record lacking _id
                        // or DevId leaves the cursor where it was.
                        pageLastOneId = wlanUtili.get("_id").toString();

                        String deviceId = StringUtils.resetId(wlanUtili.getString("DevId"));
                        // 判断deviceId是否有效
                        if (!deviceDBService.checkDevice(deviceId)) {
                            log.error("Object: {}, wlanUtiliBytes device doesn't exist", wlanUtili);
                            continue;
                        }
                            wlanUtiliBytesQuarter = new WLANUtiliBytesQuarter();
                            wlanUtiliBytesQuarter.setDeviceId(deviceId);
                            // Source sum fields map onto the diff-sum fields. A missing value is
                            // stored as null, not 0.
                            wlanUtiliBytesQuarter.setReceivedDiffSum(wlanUtili.get("ReceivedSum") == null ? null : wlanUtili.getDouble("ReceivedSum"));
                            wlanUtiliBytesQuarter.setTransmittedDiffSum(wlanUtili.get("TransmittedSum") == null ? null : wlanUtili.getDouble("TransmittedSum"));
                            wlanUtiliBytesQuarter.setRxSpeedAvg(wlanUtili.get("ReceivedSpeedAvg") == null ? null : wlanUtili.getDouble("ReceivedSpeedAvg"));
                            wlanUtiliBytesQuarter.setRxSpeedMax(wlanUtili.get("ReceivedSpeedMax") == null ? null : wlanUtili.getDouble("ReceivedSpeedMax"));
                            wlanUtiliBytesQuarter.setRxSpeedMin(wlanUtili.get("ReceivedSpeedMin") == null ? null : wlanUtili.getDouble("ReceivedSpeedMin"));
                            wlanUtiliBytesQuarter.setTxSpeedMin(wlanUtili.get("TransmittedSpeedMin") == null ? null : wlanUtili.getDouble("TransmittedSpeedMin"));
                            wlanUtiliBytesQuarter.setTxSpeedMax(wlanUtili.get("TransmittedSpeedMax") == null ? null : wlanUtili.getDouble("TransmittedSpeedMax"));
                            wlanUtiliBytesQuarter.setTxSpeedAvg(wlanUtili.get("TransmittedSpeedAvg") == null ? null : wlanUtili.getDouble("TransmittedSpeedAvg"));
                            // A missing ExecTime leaves the creation time null; it does not fall
                            // back to the current time.
                            Date now = (wlanUtili.get("ExecTime") == null) ? null : wlanUtili.getDate("ExecTime");
                            wlanUtiliBytesQuarter.setCreateTime(now);
                            migrationWlanUtiliBytesCount++;
                            wlanUtiliBytesQuarters.add(wlanUtiliBytesQuarter);
                    } else  {
                        log.error("Object: {}, Data abnormity", wlanUtili);
                    }
                }
                // A failed insert is logged and the loop goes on to the next page. Only exceptions
                // outside this block mark the table as Failure.
                try {
                    wlanUtiliBytesQuarterDBService.adds(wlanUtiliBytesQuarters);
                    // The value passed is the running total over all pages so far, not this page's
                    // count.
                    migrationStatisticsService.modifyMigrationSum(null,null,"Snr_WLANByte_Day",
                            migrationWlanUtiliBytesCount,null,null);
                } catch (Exception e) {
                    log.error("Object: {}, add wlanUtiliBytesQuarter failed , Exception : {}", wlanUtiliBytesQuarter, e);
                }
            }
            // The migrated total can end below count, because records missing _id or DevId, or
            // with an unknown device, are skipped without being counted.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,null,"Snr_WLANByte_Day",count,migrationWlanUtiliBytesCount);
            return true;
        } catch (Exception e) {
            // Any exception outside the per-page insert marks the table Failure with its message
            // and returns false. After that, the check at the top makes later calls return true
            // without migrating.
            log.error("migrate data fail --{}",e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(),e.getMessage(),"Snr_WLANByte_Day",null,null,null);
            return false;
        }
    }

    /**
     * Copies Snr_WLANPacket_Real documents into WLANUtiliPacketsHour rows, with the same status,
     * paging and skip rules as the byte migration.
     */
    @Override
    public boolean migrateWLANUtilizationPktsReal(MongoURIParamsV2 v7) {
        try {
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WLANPacket_Real");
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()) ) {
                return true;
            }
            long count = dv7DataMovePersistence.count(v7,"Snr_WLANPacket_Real");
            long migrationWLANUtiliPacketsCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),0L,null,"Snr_WLANPacket_Real",count,migrationWLANUtiliPacketsCount);
            if (count <= 0){
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,null,"Snr_WLANPacket_Real",count,migrationWLANUtiliPacketsCount);
                return true;
            }
            WLANUtiliPacketsHour wlanUtiliPacketsHour = null;
            List<Document> wlanUtiliPacketsList;
            int j = 1;
            String pageLastOneId = "1";
            for (long i = count; i > 0; i = i - MigrationDataServiceImpl.getBatchMigrationCount()) {
                tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WLANPacket_Real");
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()) ) {
                    return true;
                }
                wlanUtiliPacketsList = dv7DataMovePersistence.selectFastByPage(v7,"Snr_WLANPacket_Real",j,MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                j++;
                List<WLANUtiliPacketsHour> wlanUtiliPacketsHours = Lists.newArrayList();
                for (Document wlanUtiliPacket : wlanUtiliPacketsList) {
                    if (wlanUtiliPacket.get("_id") != null
                            && wlanUtiliPacket.get("DevId") != null
                    ) {
                        pageLastOneId = wlanUtiliPacket.get("_id").toString();

                        String deviceId = StringUtils.resetId(wlanUtiliPacket.getString("DevId"));
                        // 判断deviceId是否有效
                        if (!deviceDBService.checkDevice(deviceId)) {
                            log.error("Object: {}, wlanUtiliPackets device doesn't exist", wlanUtiliPacket);
                            continue;
                        }
                            wlanUtiliPacketsHour = new WLANUtiliPacketsHour();
                            wlanUtiliPacketsHour.setDeviceId(deviceId);
                            wlanUtiliPacketsHour.setReceivedDiff(wlanUtiliPacket.get("ReceivedDiff") == null ? null : wlanUtiliPacket.getDouble("ReceivedDiff"));
                            // getLong casts the stored value, so a Received or Transmitted field
                            // held as a 32-bit integer throws. The outer catch then marks the
                            // whole table Failure. getDouble on the other fields behaves the same
                            // way.
                            wlanUtiliPacketsHour.setRxPkts(wlanUtiliPacket.get("Received") == null ? null : wlanUtiliPacket.getLong("Received").doubleValue());
                            wlanUtiliPacketsHour.setRxSpeed(wlanUtiliPacket.get("ReceivedSpeed") == null ? null : wlanUtiliPacket.getDouble("ReceivedSpeed"));
                            // No previous sample is looked up, so the timestamp difference is
                            // always 0.
                            wlanUtiliPacketsHour.setTimestampDiff(0L);
                            wlanUtiliPacketsHour.setTransmittedDiff(wlanUtiliPacket.get("TransmittedDiff") == null ? null : wlanUtiliPacket.getDouble("TransmittedDiff"));
                            wlanUtiliPacketsHour.setTxPkts(wlanUtiliPacket.get("Transmitted") == null ? null : wlanUtiliPacket.getLong("Transmitted").doubleValue());
                            wlanUtiliPacketsHour.setTxSpeed(wlanUtiliPacket.get("TransmittedSpeed") == null ? null : wlanUtiliPacket.getDouble("TransmittedSpeed"));
                            Date now = (wlanUtiliPacket.get("ExecTime") == null) ? null : wlanUtiliPacket.getDate("ExecTime");
                            wlanUtiliPacketsHour.setCreateTime(now);
                            // The creation timestamp is ExecTime in epoch milliseconds, or null
                            // when ExecTime is missing.
                            wlanUtiliPacketsHour.setCreateTimestamp((now == null) ? null : now.getTime());
                            migrationWLANUtiliPacketsCount++;
                            wlanUtiliPacketsHours.add(wlanUtiliPacketsHour);
                    } else  {
                        log.error("Object: {}, Data abnormity", wlanUtiliPacket);
                    }
                }
                try {
                    wlanUtiliPacketsHourDBService.adds(wlanUtiliPacketsHours);
                    migrationStatisticsService.modifyMigrationSum(null,null,"Snr_WLANPacket_Real",
                            migrationWLANUtiliPacketsCount,null,null);
                } catch (Exception e) {
                    log.error("Object: {}, add WLANUtiliPacketsHour failed , Exception : {}", wlanUtiliPacketsHour, e);
                }
            }
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,null,"Snr_WLANPacket_Real",count,migrationWLANUtiliPacketsCount);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}",e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(),e.getMessage(),"Snr_WLANPacket_Real",null,null,null);
            return false;
        }
    }

    /**
     * Copies Snr_WLANPacket_HalfHour documents into WLANUtiliPacketsDay rows, with the same
     * status, paging and skip rules as the byte migration.
     */
    @Override
    public boolean migrateWLANUtilizationPktsHalfHour(MongoURIParamsV2 v7) {
        try {
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WLANPacket_HalfHour");
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()) ) {
                return true;
            }
            long count = dv7DataMovePersistence.count(v7,"Snr_WLANPacket_HalfHour");
            long migrationWLANUtiliPacketsCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),0L,null,"Snr_WLANPacket_HalfHour",count,migrationWLANUtiliPacketsCount);
            if (count <= 0){
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,null,"Snr_WLANPacket_HalfHour",count,migrationWLANUtiliPacketsCount);
                return true;
            }
            WLANUtiliPacketsDay wlanUtiliPacketsDay = null;
            List<Document> wlanUtiliPacketsList;
            int j = 1;
            String pageLastOneId = "1";
            for (long i = count; i > 0; i = i - MigrationDataServiceImpl.getBatchMigrationCount()) {
                tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WLANPacket_HalfHour");
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()) ) {
                    return true;
                }
                wlanUtiliPacketsList = dv7DataMovePersistence.selectFastByPage(v7,"Snr_WLANPacket_HalfHour",j,MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                j++;
                List<WLANUtiliPacketsDay> wlanUtiliPacketsDays = Lists.newArrayList();
                for (Document wlanUtiliPacket : wlanUtiliPacketsList) {
                    if (wlanUtiliPacket.get("_id") != null
                            && wlanUtiliPacket.get("DevId") != null
                    ) {
                        pageLastOneId = wlanUtiliPacket.get("_id").toString();

                        String deviceId = StringUtils.resetId(wlanUtiliPacket.getString("DevId"));
                        // 判断deviceId是否有效
                        if (!deviceDBService.checkDevice(deviceId)) {
                            log.error("Object: {}, wlanUtiliPackets device doesn't exist", wlanUtiliPacket);
                            continue;
                        }
                            wlanUtiliPacketsDay = new WLANUtiliPacketsDay();
                            wlanUtiliPacketsDay.setDeviceId(deviceId);
                            wlanUtiliPacketsDay.setReceivedDiffSum(wlanUtiliPacket.get("ReceivedSum") == null ? null : wlanUtiliPacket.getDouble("ReceivedSum"));
                            wlanUtiliPacketsDay.setTransmittedDiffSum(wlanUtiliPacket.get("TransmittedSum") == null ? null : wlanUtiliPacket.getDouble("TransmittedSum"));
                            wlanUtiliPacketsDay.setRxSpeedAvg(wlanUtiliPacket.get("ReceivedSpeedAvg") == null ? null : wlanUtiliPacket.getDouble("ReceivedSpeedAvg"));
                            wlanUtiliPacketsDay.setRxSpeedAvg(wlanUtiliPacket.get("ReceivedSpeedAvg") == null ? null : wlanUtiliPacket.getDouble("ReceivedSpeedAvg"));
                            wlanUtiliPacketsDay.setRxSpeedMax(wlanUtiliPacket.get("ReceivedSpeedMax") == null ? null : wlanUtiliPacket.getDouble("ReceivedSpeedMax"));
                            wlanUtiliPacketsDay.setRxSpeedMin(wlanUtiliPacket.get("ReceivedSpeedMin") == null ? null : wlanUtiliPacket.getDouble("ReceivedSpeedMin"));
                            wlanUtiliPacketsDay.setTxSpeedAvg(wlanUtiliPacket.get("TransmittedSpeedAvg") == null ? null : wlanUtiliPacket.getDouble("TransmittedSpeedAvg"));
                            wlanUtiliPacketsDay.setTxSpeedMax(wlanUtiliPacket.get("TransmittedSpeedMax") == null ? null : wlanUtiliPacket.getDouble("TransmittedSpeedMax"));
                            wlanUtiliPacketsDay.setTxSpeedMin(wlanUtiliPacket.get("TransmittedSpeedMin") == null ? null : wlanUtiliPacket.getDouble("TransmittedSpeedMin"));
                            Date now = (wlanUtiliPacket.get("ExecTime") == null) ? null : wlanUtiliPacket.getDate("ExecTime");
                            wlanUtiliPacketsDay.setCreateTime(now);
                            migrationWLANUtiliPacketsCount++;
                            wlanUtiliPacketsDays.add(wlanUtiliPacketsDay);
                    } else  {
                        log.error("Object: {}, Data abnormity", wlanUtiliPacket);
                    }
                }
                try {
                    wlanUtiliPacketsDayDBService.adds(wlanUtiliPacketsDays);
                    migrationStatisticsService.modifyMigrationSum(null,null,"Snr_WLANPacket_HalfHour",
                            migrationWLANUtiliPacketsCount,null,null);
                } catch (Exception e) {
                    log.error("Object: {}, add WLANUtiliPacketsDay failed , Exception : {}", wlanUtiliPacketsDay, e);
                }
            }
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,null,"Snr_WLANPacket_HalfHour",count,migrationWLANUtiliPacketsCount);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}",e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(),e.getMessage(),"Snr_WLANPacket_HalfHour",null,null,null);
            return false;
        }
    }
}
