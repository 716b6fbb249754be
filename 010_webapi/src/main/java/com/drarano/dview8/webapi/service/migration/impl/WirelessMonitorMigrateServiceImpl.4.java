package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.ManagedAPRadioStatistics;
import com.drarano.dview8.common.model.monitor.ManagedAPRadioStatus;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPRadioStatisticsDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPRadioStatusDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.migration.WirelessMonitorMigrateService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.compress.utils.Lists;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Copies managed-AP radio status and statistics records page by page from the source collections
 * into the target stores. Progress for each table name is tracked through
 * MigrationStatisticsService, and that record decides whether a run starts, continues or stops.
 */
@Service
public class WirelessMonitorMigrateServiceImpl implements WirelessMonitorMigrateService {

    private final static Logger                     log                                    = LoggerFactory.getLogger(WirelessMonitorMigrateServiceImpl.class);
    @Autowired
    private Dv7DataMovePersistence                  dv7DataMovePersistence;
    @Autowired
    private MigrationStatisticsService              migrationStatisticsService;

    @Autowired
    private ManagedAPRadioStatusDBService           managedAPRadioStatusDBService;

    @Autowired
    private ManagedAPRadioStatisticsDBService       managedAPRadioStatisticsDBService;

    @Autowired
    private DeviceDBService                         deviceDBService;

    /**
     * Returns true when the table was already finished or failed, was stopped between pages, or
     * was copied. Returns false only when an exception escapes the page loop; that case is
     * recorded as Failure.
     */
    @Override
    public boolean migrateManagedAPRadioStatus(MongoURIParamsV2 input) {
        try {
            MigrationStatistics migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_MngAP_Radio_Status");
            if (migrationStatistics != null) {
                // A table already marked SUCCESS or Failure is never rerun. Because the outer
                // catch writes Failure, a failed table is also skipped by later calls.
                if (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue()) {
                    return true;
                }
            }

            long count = dv7DataMovePersistence.count(input, "Snr_MngAP_Radio_Status");
            long migrationManagedAPRadioStatusCount = 0L;
            // Writes RUN with the source total and a migrated count of zero before any page is
            // read.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, "Snr_MngAP_Radio_Status", count, migrationManagedAPRadioStatusCount);
            // An empty source table goes straight to SUCCESS without paging.
            if (count <= 0L) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Snr_MngAP_Radio_Status", count, migrationManagedAPRadioStatusCount);
                return true;
            }
            long pageSize = 100L;
            // Taken once, so every record copied in this run gets the same create time and
            // timestamp.
            Date now = new Date();
            ManagedAPRadioStatus managedAPRadioStatus = null;
            List<Document> managedAPRadioStatusList = null;
            int j = 1;
            // The number of pages is the page count rounded up. For example, count 250 gives i =
            // 250, 150, 50, so three pages with j = 1, 2, 3.
            for (long i = count; i > 0L; i -= pageSize) {
                // The status is checked again before each page. If SUCCESS or Failure is set
                // elsewhere while the copy runs, it stops and returns true.
                migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_MngAP_Radio_Status");
                if (migrationStatistics != null) {
                    if (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue()) {
                        return true;
                    }
                }
                managedAPRadioStatusList = dv7DataMovePersistence.selectByPage(input, "Snr_MngAP_Radio_Status", j, pageSize);
                j++;
                List<ManagedAPRadioStatus> managedAPRadioStatuses = Lists.newArrayList();
                for (Document managedAP : managedAPRadioStatusList) {
                    // Records without _id, ApId or SwitchId are logged and skipped, and they are
                    // not counted.
                    if (managedAP.get("_id") == null || managedAP.get("ApId") == null || managedAP.get("SwitchId") == null) {
                        log.error("Object: {}, Data abnormity", managedAP);
                        continue;
                    }

                    // Ids pass through resetId before the existence check. A record is skipped
                    // unless both the AP and the switch exist in the target, and the AP is checked
                    // first.
                    String apId = StringUtils.resetId(managedAP.getString("ApId"));
                    if (!deviceDBService.checkDevice(apId)) {
                        log.error("Object: {}, managedAPRadioStatus switch device doesn't exist", apId);
                        continue;
                    }

                    String switchId = StringUtils.resetId(managedAP.getString("SwitchId"));
                    if (!deviceDBService.checkDevice(switchId)) {
                        log.error("Object: {}, managedAPRadioStatus switch device doesn't exist", managedAP);
                        continue;
                    }

                    managedAPRadioStatus = new ManagedAPRadioStatus();
                    managedAPRadioStatus.setSwitchId(switchId);
                    managedAPRadioStatus.setApId(apId);
                    managedAPRadioStatus.setApMac(managedAP.get("ManagedAPMacAddress") == null ? null : managedAP.getString("ManagedAPMacAddress"));
                    managedAPRadioStatus.setAuthClients(managedAP.get("RadioAuthenticatedClients") == null ? null : managedAP.getString("RadioAuthenticatedClients"));
                    managedAPRadioStatus.setBandwidth(managedAP.get("RadioBandwidth") == null ? null : managedAP.getString("RadioBandwidth"));
                    // getInteger and getBoolean cast the stored value. A value of another BSON
                    // type throws, which goes to the outer catch and fails the whole table, not
                    // just this record.
                    managedAPRadioStatus.setChannel(managedAP.get("RadioChannel") == null ? 0 : managedAP.getInteger("RadioChannel"));
                    managedAPRadioStatus.setFixedChannelAction(managedAP.get("RadioFixedChannelAction") == null ? null : managedAP.getString("RadioFixedChannelAction"));
                    managedAPRadioStatus.setFixedChannelIndicator(managedAP.get("RadioFixedChannelIndicator") == null ? null : managedAP.getBoolean("RadioFixedChannelIndicator").toString());
                    managedAPRadioStatus.setFixedPower(managedAP.get("RadioFixedPower") == null ? null : managedAP.getString("RadioFixedPower"));
                    managedAPRadioStatus.setFixedPowerAction(managedAP.get("RadioFixedPowerAction") == null ? null : managedAP.getString("RadioFixedPowerAction"));
                    managedAPRadioStatus.setFixedPowerIndicator(managedAP.get("RadioFixedPowerIndicator") == null ? null : managedAP.getBoolean("RadioFixedPowerIndicator").toString());
                    managedAPRadioStatus.setMac(managedAP.get("RadioMacAddress") == null ? null : managedAP.getString("RadioMacAddress"));
                    managedAPRadioStatus.setMcaStatus(managedAP.get("RadioMCAStatus") == null ? null : managedAP.getString("RadioMCAStatus"));
                    managedAPRadioStatus.setMpaStatus(managedAP.get("RadioMPAStatus") == null ? null : managedAP.getString("RadioMPAStatus"));
                    // The count is stored as a string and parsed here. A non-numeric value throws
                    // and fails the table.
                    managedAPRadioStatus.setNeighborCount(managedAP.get("RadioNeighborCount") == null ? 0 : Integer.valueOf(managedAP.getString("RadioNeighborCount")));
                    managedAPRadioStatus.setRadioInterface(managedAP.get("RadioInterface") == null ? null : managedAP.getString("RadioInterface"));

                    List<Integer> supportedChannels = new ArrayList<>();
                    // For example, "1,6,11" becomes [1, 6, 11]. Integer.valueOf does not trim, so
                    // "1, 6" throws. A missing or empty value leaves an empty list.
                    String supportedChannelsString = managedAP.get("SupportedChannels") == null ? null : managedAP.getString("SupportedChannels");
                    if (!Utils.isEmpty(supportedChannelsString)) {
                        String[] supportedChannelArray = supportedChannelsString.split(",");
                        for (int idx = 0; idx < supportedChannelArray.length; ++idx) {
                            supportedChannels.add(Integer.valueOf(supportedChannelArray[idx]));
                        }
                    }
                    managedAPRadioStatus.setSupportedChannels(supportedChannels);
                    managedAPRadioStatus.setTxPower(managedAP.get("RadioTxPower") == null ? null : managedAP.getString("RadioTxPower"));
                    managedAPRadioStatus.setWlanUtilization(managedAP.get("RadioWLANUtilization") == null ? 0 : Integer.valueOf(managedAP.getString("RadioWLANUtilization")));
                    managedAPRadioStatus.setCreateTime(now);
                    managedAPRadioStatus.setCreateTimestamp(now.getTime());
                    // This is a running total since the start of the run, not a per-page count.
                    ++migrationManagedAPRadioStatusCount;

                    managedAPRadioStatuses.add(managedAPRadioStatus);
                }
                // A failed insert only logs and moves to the next page. The running total already
                // includes that page's records, and the next page still runs.
                try {
                    managedAPRadioStatusDBService.adds(managedAPRadioStatuses);
                    // Passes the cumulative total so far for this table, not the size of this
                    // page.
                    migrationStatisticsService.modifyMigrationSum(null, null, "Snr_MngAP_Radio_Status", migrationManagedAPRadioStatusCount, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add ManagedAPRadioStatus failed , Exception : {}", managedAPRadioStatus, e);
                }
            }

            // Written after the last page with the source total and the final running total,
            // whether or not any page insert failed.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Snr_MngAP_Radio_Status", count, migrationManagedAPRadioStatusCount);

            return true;
        } catch (Exception e) {
            // Any exception outside the per-page insert lands here, including bad field types in
            // one record. The table is marked Failure with the message.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), "Snr_MngAP_Radio_Status", null, null, null);
            return false;
        }
    }

    @Override
    public boolean migrateManagedAPRadioStatistics(MongoURIParamsV2 input) {
        try {
            // The same skip rule applies: SUCCESS or Failure means this table is not migrated
            // again.
            MigrationStatistics migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_MngAP_Radio_Statistics");
            if (migrationStatistics != null) {
                if (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue()) {
                    return true;
                }
            }

            long count = dv7DataMovePersistence.count(input, "Snr_MngAP_Radio_Statistics");
            long migrationmanagedAPCount = 0L;
            // Records RUN with the source total before paging, and an empty table is marked
            // SUCCESS right away.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, "Snr_MngAP_Radio_Statistics", count, migrationmanagedAPCount);
            if (count <= 0L) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Snr_MngAP_Radio_Statistics", count, migrationmanagedAPCount);
                return true;
            }
            long pageSize = 100L;
            // One timestamp is shared by every record copied in this run.
            Date now = new Date();
            ManagedAPRadioStatistics managedAPRadioStatistics = null;
            List<Document> managedAPRadioList = null;
            int j = 1;
            // Same paging as the status copy: 100 per page, and j is the 1-based page number
            // passed to selectByPage.
            for (long i = count; i > 0L; i -= pageSize) {
                // Re-checked per page so an external status change stops the loop with true.
                migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_MngAP_Radio_Statistics");
                if (migrationStatistics != null) {
                    if (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue()) {
                        return true;
                    }
                }
                managedAPRadioList = dv7DataMovePersistence.selectByPage(input, "Snr_MngAP_Radio_Statistics", j, pageSize);
                j++;
                List<ManagedAPRadioStatistics> managedAPRadioStatisticsList = Lists.newArrayList();
                for (Document managedAP : managedAPRadioList) {
                    // Incomplete records and records whose AP or switch is absent from the target
                    // are skipped without counting.
                    if (managedAP.get("_id") == null || managedAP.get("ApId") == null || managedAP.get("SwitchId") == null) {
                        log.error("Object: {}, Data abnormity", managedAP);
                        continue;
                    }

                    String apId = StringUtils.resetId(managedAP.getString("ApId"));
                    if (!deviceDBService.checkDevice(apId)) {
                        log.error("Object: {}, ManagedAPRadioStatistics ap device doesn't exist", managedAP);
                        continue;
                    }

                    String switchId = StringUtils.resetId(managedAP.getString("SwitchId"));
                    if (!deviceDBService.checkDevice(switchId)) {
                        log.error("Object: {}, ManagedAPRadioStatistics switch device doesn't exist", managedAP);
                        continue;
                    }

                    managedAPRadioStatistics = new ManagedAPRadioStatistics();
                    managedAPRadioStatistics.setSwitchId(switchId);
                    managedAPRadioStatistics.setApId(apId);
                    // getLong casts, so a counter stored as a 32-bit integer or a double throws
                    // and fails the whole table through the outer catch.
                    managedAPRadioStatistics.setAckFailure(managedAP.get("ManagedAPRadioACKFailureCount") == null ? 0L : managedAP.getLong("ManagedAPRadioACKFailureCount"));
                    managedAPRadioStatistics.setApMac(managedAP.get("ManagedAPMacAddress") == null ? null : managedAP.getString("ManagedAPMacAddress"));
                    // Mixing 0.0 with a Long in the conditional unboxes the Long and widens it to
                    // double, so a stored 42 becomes 42.0. A missing field gives 0.0.
                    managedAPRadioStatistics.setFailedCount(managedAP.get("ManagedAPRadioFailedCount") == null ? 0.0 : managedAP.getLong("ManagedAPRadioFailedCount"));
                    managedAPRadioStatistics.setFcsError(managedAP.get("ManagedAPRadioFCSErrorCount") == null ? 0L : managedAP.getLong("ManagedAPRadioFCSErrorCount"));
                    managedAPRadioStatistics.setFrameDuplicateCount(managedAP.get("ManagedAPRadioFrameDuplicateCount") == null ? 0.0 : managedAP.getLong("ManagedAPRadioFrameDuplicateCount"));
                    managedAPRadioStatistics.setMcastRecvdFrameCount(managedAP.get("ManagedAPRadioMcastRecvdFrameCount") == null ? 0.0 : managedAP.getLong("ManagedAPRadioMcastRecvdFrameCount"));
                    managedAPRadioStatistics.setMcastTxFrameCount(managedAP.get("ManagedAPRadioMcastTxFrameCount") == null ? 0.0 : managedAP.getLong("ManagedAPRadioMcastTxFrameCount"));
                    managedAPRadioStatistics.setMultipleRetry(managedAP.get("ManagedAPRadioMultipleRetryCount") == null ? 0L : managedAP.getLong("ManagedAPRadioMultipleRetryCount"));
                    managedAPRadioStatistics.setRadioInterface(managedAP.get("RadioInterface") == null ? null : managedAP.getString("RadioInterface"));
                    managedAPRadioStatistics.setRecvdFragmentCount(managedAP.get("ManagedAPRadioRecvdFragmentCount") == null ? 0.0 : managedAP.getLong("ManagedAPRadioRecvdFragmentCount"));
                    managedAPRadioStatistics.setRetryCount(managedAP.get("ManagedAPRadioRetryCount") == null ? 0.0 : managedAP.getLong("ManagedAPRadioRetryCount"));
                    managedAPRadioStatistics.setRtsFailure(managedAP.get("ManagedAPRadioRTSFailureCount") == null ? 0L : managedAP.getLong("ManagedAPRadioRTSFailureCount"));
                    managedAPRadioStatistics.setRtsSuccess(managedAP.get("ManagedAPRadioRTSSuccessCount") == null ? 0L : managedAP.getLong("ManagedAPRadioRTSSuccessCount"));
                    managedAPRadioStatistics.setTxFragmentCount(managedAP.get("ManagedAPRadioTxFragmentCount") == null ? 0.0 : managedAP.getLong("ManagedAPRadioTxFragmentCount"));
                    managedAPRadioStatistics.setTxFrameCount(managedAP.get("ManagedAPRadioTxFrameCount") == null ? 0.0 : managedAP.getLong("ManagedAPRadioTxFrameCount"));
                    managedAPRadioStatistics.setWepUndecryptable(managedAP.get("ManagedAPRadioWEPUndecryptableCount") == null ? 0L : managedAP.getLong("ManagedAPRadioWEPUndecryptableCount"));
                    managedAPRadioStatistics.setWlanBytesRecvd(managedAP.get("ManagedAPRadioWLANBytesRecvd") == null ? 0.0 : managedAP.getLong("ManagedAPRadioWLANBytesRecvd"));
                    managedAPRadioStatistics.setWlanBytesRecvDropped(managedAP.get("ManagedAPRadioWLANBytesRecvDropped") == null ? 0.0 : managedAP.getLong("ManagedAPRadioWLANBytesRecvDropped"));
                    managedAPRadioStatistics.setWlanBytesTransmitDropped(managedAP.get("ManagedAPRadioWLANBytesTransmitDropped") == null ? 0.0 : managedAP.getLong("ManagedAPRadioWLANBytesTransmitDropped"));
                    managedAPRadioStatistics.setWlanBytesTransmitted(managedAP.get("ManagedAPRadioWLANBytesTransmitted") == null ? 0.0 : managedAP.getLong("ManagedAPRadioWLANBytesTransmitted"));
                    managedAPRadioStatistics.setWlanPktsRecvd(managedAP.get("ManagedAPRadioWLANPktsRecvd") == null ? 0.0 : managedAP.getLong("ManagedAPRadioWLANPktsRecvd"));
                    managedAPRadioStatistics.setWlanPktsRecvDropped(managedAP.get("ManagedAPRadioWLANPktsRecvDropped") == null ? 0.0 : managedAP.getLong("ManagedAPRadioWLANPktsRecvDropped"));
                    managedAPRadioStatistics.setWlanPktsTransmitDropped(managedAP.get("ManagedAPRadioWLANPktsTransmitDropped") == null ? 0.0 : managedAP.getLong("ManagedAPRadioWLANPktsTransmitDropped"));
                    managedAPRadioStatistics.setWlanPktsTransmitted(managedAP.get("ManagedAPRadioWLANPktsTransmitted") == null ? 0.0 : managedAP.getLong("ManagedAPRadioWLANPktsTransmitted"));
                    managedAPRadioStatistics.setCreateTime(now);
                    managedAPRadioStatistics.setCreateTimestamp(now.getTime());
                    // Cumulative for the run, and also passed as such to modifyMigrationSum after
                    // each page.
                    ++migrationmanagedAPCount;

                    managedAPRadioStatisticsList.add(managedAPRadioStatistics);

                }

                // A failed page insert is logged and skipped, and paging continues.
                try {
                    managedAPRadioStatisticsDBService.adds(managedAPRadioStatisticsList);
                    migrationStatisticsService.modifyMigrationSum(null, null, "Snr_MngAP_Radio_Statistics", migrationmanagedAPCount, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add wirelessClient failed , Exception : {}", managedAPRadioStatistics, e);
                }
            }

            // SUCCESS is written after the final page with the total and the final running count.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Snr_MngAP_Radio_Statistics", count, migrationmanagedAPCount);

            return true;
        } catch (Exception e) {
            // Errors outside the page insert mark the table Failure with the exception message.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), "Snr_MngAP_Radio_Statistics", null, null, null);
            return false;
        }
    }

}
