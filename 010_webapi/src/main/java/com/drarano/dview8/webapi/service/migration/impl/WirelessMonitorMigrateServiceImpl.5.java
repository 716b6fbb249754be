package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.ManagedAPVAPStatistics;
import com.drarano.dview8.common.model.monitor.ManagedAPVAPStatus;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsHour;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPVAPStatisticsDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPVAPStatusDBService;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsHourDBService;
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
 * Migration routines that copy wireless access point VAP status, VAP statistics and
 * wireless error packet records from the source store into the target database.
 */
@Service
public class WirelessMonitorMigrateServiceImpl implements WirelessMonitorMigrateService {

    private static final Logger log = LoggerFactory.getLogger(WirelessMonitorMigrateServiceImpl.class);

    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;

    @Autowired
    private MigrationStatisticsService migrationStatisticsService;

    @Autowired
    private ManagedAPVAPStatusDBService managedAPVAPStatusDBService;

    @Autowired
    private ManagedAPVAPStatisticsDBService managedAPVAPStatisticsDBService;

    @Autowired
    private WirelessErrorPacketsHourDBService wirelessErrorPacketsHourDBService;

    @Autowired
    private DeviceDBService deviceDBService;

    /**
     * Copies Snr_MngAP_VAP_Status in pages of 100 and keeps only records whose AP and switch both
     * exist as devices. A table already marked SUCCESS or Failure is skipped and reported as true,
     * so calling this again does not retry a failed table. Returns false only when an exception
     * escapes the page loop.
     */
    @Override
    public boolean migrateManagedAPVAPStatus(MongoURIParamsV2 input) {

        try {
            MigrationStatistics s = migrationStatisticsService
                    .queryMigrationStatisticsByTableName("Snr_MngAP_VAP_Status");
            // Both finished states count as done. Any other stored status, or no row at all, lets
            // the migration start.
            if (s != null && (s.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                    || s.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            long count = dv7DataMovePersistence.count(input, "Snr_MngAP_VAP_Status");
            long migrationManagedAPCount = 0;
            // RUN is stored with the source total before any page is read, so progress can be
            // shown against count.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),
                                                          0L, null, "Snr_MngAP_VAP_Status", count,
                                                          migrationManagedAPCount);
            // An empty or uncountable source table is closed as SUCCESS straight away.
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                                                                    "Snr_MngAP_VAP_Status", count, migrationManagedAPCount);
                return true;
            }
            // All records of one run share this single creation time.
            Date now = new Date();
            ManagedAPVAPStatus managedAPVAPStatus = null;
            List<Document> managedAPVAPList = null;
            int j = 1;
            // i counts down the records still to read, and j is the 1-based page number. A count
            // of 250 gives pages 1, 2 and 3 (i = 250, 150, 50).
            for (long i = count; i > 0; i -= 100) {
                // Status is read again before every page. If the table is marked SUCCESS or
                // Failure elsewhere, the loop stops and the method returns true.
                s = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_MngAP_VAP_Status");
                if (s != null && (s.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || s.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                managedAPVAPList = dv7DataMovePersistence.selectByPage(input, "Snr_MngAP_VAP_Status", j, 100L);
                j++;
                List<ManagedAPVAPStatus> managedAPVAPStatuses = Lists.newArrayList();
                String apId;
                String switchId;
                for (Document managedAP : managedAPVAPList) {
                    // Records lacking _id, ApId or SwitchId, or whose AP or switch device is not
                    // found, are logged and skipped. They are not counted.
                    if ((managedAP.get("_id") == null || managedAP.get("ApId") == null
                            || managedAP.get("SwitchId") == null)) {
                        log.error("Object: {}, Data abnormity", managedAP);
                        continue;
                    }
                    apId = StringUtils.resetId(managedAP.getString("ApId"));
                    if (!deviceDBService.checkDevice(apId)) {
                        log.error("Object: {}, ManagedAPVAPStatus ap device doesn't exist", managedAP);
                        continue;
                    }
                    switchId = StringUtils.resetId(managedAP.getString("SwitchId"));
                    if (!deviceDBService.checkDevice(switchId)) {
                        log.error("Object: {}, ManagedAPVAPStatus switch device doesn't exist", managedAP);
                        continue;
                    }
                    managedAPVAPStatus = new ManagedAPVAPStatus();
                    managedAPVAPStatus.setSwitchId(switchId);
                    managedAPVAPStatus.setApId(apId);
                    managedAPVAPStatus.setApMac(
                            managedAP.get("ManagedAPMacAddress") == null ? null : managedAP.getString("ManagedAPMacAddress"));
                    // A missing VAPAuthenticatedClients becomes 0. A present one is parsed from a
                    // string, so a non-numeric value throws NumberFormatException, reaches the
                    // outer catch and fails the whole table.
                    managedAPVAPStatus.setAuthClientsCount(managedAP.get("VAPAuthenticatedClients") == null ? 0 : Integer.valueOf(managedAP.getString("VAPAuthenticatedClients")));
                    managedAPVAPStatus.setMac(
                            managedAP.get("VAPMacAddress") == null ? null : managedAP.getString("VAPMacAddress"));
                    managedAPVAPStatus.setRadioInterface(
                            managedAP.get("RadioInterface") == null ? null : managedAP.getString("RadioInterface"));
                    managedAPVAPStatus.setSsid(
                            managedAP.get("VAPSSID") == null ? null : managedAP.getString("VAPSSID"));
                    managedAPVAPStatus.setVapId(
                            managedAP.get("VAPId") == null ? null : managedAP.getString("VAPId"));
                    managedAPVAPStatus.setCreateTime(now);
                    managedAPVAPStatus.setCreateTimestamp(now.getTime());
                    managedAPVAPStatuses.add(managedAPVAPStatus);
                    // This is a running total for the whole table, not a per-page count, so
                    // modifyMigrationSum always receives the sum so far.
                    migrationManagedAPCount++;
                }
                // A failed batch insert is only logged. The loop continues with the next page, and
                // the table can still end as SUCCESS.
                try {
                    managedAPVAPStatusDBService.adds(managedAPVAPStatuses);
                    migrationStatisticsService.modifyMigrationSum(null, null, "Snr_MngAP_VAP_Status", migrationManagedAPCount, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add managedAPVAPStatus failed , Exception : {}", managedAPVAPStatus, e);
                }
            }
            // Stores the source total next to the migrated count. The two differ by the number of
            // skipped records.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Snr_MngAP_VAP_Status", count,
                                                          migrationManagedAPCount);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                                                          "Snr_MngAP_VAP_Status", null, null, null);
            return false;
        }
    }

    /**
     * Same flow as the VAP status migration, for Snr_MngAP_VAP_Statistics in pages of 100. Only
     * records whose AP and switch devices exist are kept, and a table already marked SUCCESS or
     * Failure is skipped and reported as true.
     */
    @Override
    public boolean migrateManagedAPVAPStatistics(MongoURIParamsV2 input) {
        try {
            MigrationStatistics s = migrationStatisticsService
                    .queryMigrationStatisticsByTableName("Snr_MngAP_VAP_Statistics");
            if (s != null && (s.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                    || s.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            long count = dv7DataMovePersistence.count(input, "Snr_MngAP_VAP_Statistics");
            long migrationManagedAPVAPCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),
                                                          0L, null, "Snr_MngAP_VAP_Statistics", count,
                                                          migrationManagedAPVAPCount);
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Snr_MngAP_VAP_Statistics", count,
                                                                    migrationManagedAPVAPCount);
                return true;
            }
            Date now = new Date();
            ManagedAPVAPStatistics managedAPVAPStatistics = null;
            List<Document> managedAPVAPList = null;
            int j = 1;
            // i counts down the remaining records and j is the 1-based page number, so a count of
            // 250 reads pages 1 to 3.
            for (long i = count; i > 0; i -= 100) {
                // Re-checked each page so a status set elsewhere ends the loop early.
                s = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_MngAP_VAP_Statistics");
                if (s != null && (s.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || s.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                managedAPVAPList = dv7DataMovePersistence.selectByPage(input, "Snr_MngAP_VAP_Statistics", j, 100L);
                j++;
                String apId;
                String switchId;
                List<ManagedAPVAPStatistics> managedAPVAPStatisticsList = Lists.newArrayList();
                for (Document managedAP : managedAPVAPList) {
                    if ((managedAP.get("_id") == null || managedAP.get("ApId") == null
                            || managedAP.get("SwitchId") == null)) {
                        log.error("Object: {}, Data abnormity", managedAP);
                        continue;
                    }
                    apId = StringUtils.resetId(managedAP.getString("ApId"));
                    if (!deviceDBService.checkDevice(apId)) {
                        log.error("Object: {}, ManagedAPVAPStatistics switch device doesn't exist", apId);
                        continue;
                    }
                    switchId = StringUtils.resetId(managedAP.getString("SwitchId"));
                    if (!deviceDBService.checkDevice(switchId)) {
                        log.error("Object: {}, ManagedAPVAPStatistics switch device doesn't exist", managedAP);
                        continue;
                    }
                    managedAPVAPStatistics = new ManagedAPVAPStatistics();
                    managedAPVAPStatistics.setApId(apId);
                    managedAPVAPStatistics.setSwitchId(switchId);
                    managedAPVAPStatistics.setApMac(
                            managedAP.get("ManagedAPMacAddress") == null ? null : managedAP.getString("ManagedAPMacAddress"));
                    // Missing failure counters stay null, unlike the byte and packet counters
                    // below, which default to zero. getLong casts the stored value, so a value
                    // held as another type throws and fails the whole table through the outer
                    // catch.
                    managedAPVAPStatistics.setClientAssociationFailures(
                            managedAP.get("ManagedVAPAssociationFailures") == null ? null : managedAP.getLong("ManagedVAPAssociationFailures"));
                    managedAPVAPStatistics.setClientAuthenticationFailures(
                            managedAP.get("ManagedVAPAuthenticationFailures") == null ? null : managedAP.getLong("ManagedVAPAuthenticationFailures"));
                    managedAPVAPStatistics.setRadioInterface(
                            managedAP.get("RadioInterface") == null ? null : managedAP.getString("RadioInterface"));
                    managedAPVAPStatistics.setVapId(
                            managedAP.get("ManagedVAPId") == null ? null : managedAP.getString("ManagedVAPId"));
                    // Counters missing in the source record are stored as zero
                    managedAPVAPStatistics.setWlanBytesRecvd(
                            managedAP.get("ManagedVAPWLANBytesRecvd") == null ? 0L : managedAP.getLong("ManagedVAPWLANBytesRecvd"));
                    managedAPVAPStatistics.setWlanBytesRecvDropped(
                            managedAP.get("ManagedVAPWLANBytesRecvDropped") == null ? 0L : managedAP.getLong("ManagedVAPWLANBytesRecvDropped"));
                    managedAPVAPStatistics.setWlanBytesTransmitDropped(
                            managedAP.get("ManagedVAPWLANBytesTransmitDropped") == null ? 0L : managedAP.getLong("ManagedVAPWLANBytesTransmitDropped"));
                    managedAPVAPStatistics.setWlanBytesTransmitted(
                            managedAP.get("ManagedVAPWLANBytesTransmitted") == null ? 0L : managedAP.getLong("ManagedVAPWLANBytesTransmitted"));
                    managedAPVAPStatistics.setWlanPktsRecvd(
                            managedAP.get("ManagedVAPWLANPktsRecvd") == null ? 0L : managedAP.getLong("ManagedVAPWLANPktsRecvd"));
                    managedAPVAPStatistics.setWlanPktsRecvDropped(
                            managedAP.get("ManagedVAPWLANPktsRecvDropped") == null ? 0L : managedAP.getLong("ManagedVAPWLANPktsRecvDropped"));
                    managedAPVAPStatistics.setWlanPktsTransmitDropped(
                            managedAP.get("ManagedVAPWLANPktsTransmitDropped") == null ? 0L : managedAP.getLong("ManagedVAPWLANPktsTransmitDropped"));
                    managedAPVAPStatistics.setWlanPktsTransmitted(
                            managedAP.get("ManagedVAPWLANPktsTransmitted") == null ? 0L : managedAP.getLong("ManagedVAPWLANPktsTransmitted"));
                    managedAPVAPStatistics.setCreateTime(now);
                    managedAPVAPStatistics.setCreateTimestamp(now.getTime());
                    managedAPVAPStatisticsList.add(managedAPVAPStatistics);
                    // Running total for the table, passed whole to modifyMigrationSum after each
                    // page.
                    migrationManagedAPVAPCount++;
                }
                // A failed insert is logged and the next page is still read.
                try {
                    managedAPVAPStatisticsDBService.adds(managedAPVAPStatisticsList);
                    migrationStatisticsService.modifyMigrationSum(null, null, "Snr_MngAP_VAP_Statistics", migrationManagedAPVAPCount, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add wirelessClient failed , Exception : {}", managedAPVAPStatistics, e);
                }
            }
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Snr_MngAP_VAP_Statistics", count,
                                                          migrationManagedAPVAPCount);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                                                          "Snr_MngAP_VAP_Statistics", null, null, null);
            return false;
        }
    }

    /**
     * Copies Snr_WLErrorPacket_Real using keyset paging. Page size comes from
     * MigrationDataServiceImpl.getBatchMigrationCount(), and each read continues after
     * pageLastOneId. Skip and status rules match the other migrations, except that only DevId must
     * name an existing device.
     */
    @Override
    public boolean migrateWirelessErrorPktsReal(MongoURIParamsV2 input) {

        try {
            MigrationStatistics s = migrationStatisticsService
                    .queryMigrationStatisticsByTableName("Snr_WLErrorPacket_Real");
            if (s != null && (s.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                    || s.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            long count = dv7DataMovePersistence.count(input, "Snr_WLErrorPacket_Real");
            long migrationWirelessCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),
                                                          0L, null, "Snr_WLErrorPacket_Real", count,
                                                          migrationWirelessCount);
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Snr_WLErrorPacket_Real", count,
                                                                    migrationWirelessCount);
                return true;
            }
            WirelessErrorPacketsHour wirelessErrorPacketsHour = null;
            List<Document> wirelessErrorPacketsList = null;
            int j = 1;
            // Id of the last record read, used as the cursor for the next page
            String pageLastOneId = "1";
            // With batch size B the loop reads ceil(count / B) pages. For example, a count of 2500
            // with B of 1000 gives three reads.
            for (long i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                // Re-checked each page so a status set elsewhere ends the loop early.
                s = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WLErrorPacket_Real");
                if (s != null && (s.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || s.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                wirelessErrorPacketsList = dv7DataMovePersistence.selectFastByPage(input, "Snr_WLErrorPacket_Real", j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                j++;
                List<WirelessErrorPacketsHour> wirelessErrorPacketsHours = Lists.newArrayList();
                String deviceId;
                for (Document wireless : wirelessErrorPacketsList) {
                    if ((wireless.get("_id") == null || wireless.get("DevId") == null)) {
                        log.error("Object: {}, Data abnormity", wireless);
                        continue;
                    }
                    // The cursor moves before the device check, so records of unknown devices
                    // still advance it. Records missing _id or DevId leave it where it was.
                    pageLastOneId = wireless.get("_id").toString();
                    deviceId = StringUtils.resetId(wireless.getString("DevId"));
                    if (!deviceDBService.checkDevice(deviceId)) {
                        log.error("Object: {}, wirelessErrorPackets device doesn't exist", wireless);
                        continue;
                    }
                    wirelessErrorPacketsHour = new WirelessErrorPacketsHour();
                    wirelessErrorPacketsHour.setDeviceId(deviceId);
                    // getDouble casts the stored value, so these fields must be held as doubles.
                    // Any other type throws and fails the whole table.
                    wirelessErrorPacketsHour.setReceivedDiff(wireless.get("ReceivedDiff") ==null ? null : wireless.getDouble("ReceivedDiff"));
                    wirelessErrorPacketsHour.setRxErrorPkts(wireless.get("Received") ==null ? null : wireless.getDouble("Received"));
                    wirelessErrorPacketsHour.setRxSpeed(wireless.get("ReceivedSpeed") ==null ? null : wireless.getDouble("ReceivedSpeed"));
                    // Migrated records always carry a zero timestampDiff.
                    wirelessErrorPacketsHour.setTimestampDiff(0L);
                    wirelessErrorPacketsHour.setTransmittedDiff(wireless.get("TransmittedDiff") ==null ? null : wireless.getDouble("TransmittedDiff"));
                    wirelessErrorPacketsHour.setTxErrorPkts(wireless.get("Transmitted") ==null ? null : wireless.getDouble("Transmitted"));
                    wirelessErrorPacketsHour.setTxSpeed(wireless.get("TransmittedSpeed") ==null ? null : wireless.getDouble("TransmittedSpeed"));
                    // The creation time comes from the source ExecTime, not from the run time. A
                    // missing ExecTime leaves both time and timestamp null.
                    Date now =  wireless.get("ExecTime") ==null ? null : wireless.getDate("ExecTime");
                    wirelessErrorPacketsHour.setCreateTime(now);
                    wirelessErrorPacketsHour.setCreateTimestamp(now == null ? null : now.getTime());
                    // Running total for the table, passed whole to modifyMigrationSum after each
                    // page.
                    migrationWirelessCount++;
                    wirelessErrorPacketsHours.add(wirelessErrorPacketsHour);
                }
                // A failed insert is logged and the loop moves on. The cursor has already advanced
                // past that page.
                try {
                    wirelessErrorPacketsHourDBService.adds(wirelessErrorPacketsHours);
                    migrationStatisticsService.modifyMigrationSum(null, null, "Snr_WLErrorPacket_Real",  migrationWirelessCount, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add wirelessErrorPackets failed , Exception : {}", wirelessErrorPacketsHour, e);
                }
            }
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Snr_WLErrorPacket_Real", count,
                    migrationWirelessCount);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                                                          "Snr_WLErrorPacket_Real", null, null, null);
            return false;
        }
    }
}
