package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.ManagedAPStatistics;
import com.drarano.dview8.common.model.monitor.ManagedAPStatus;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPStatisticsDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPStatusDBService;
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
 * Copies managed-AP status and statistics from the old Mongo tables into the new store, one table
 * per method, recording progress in the migration statistics under the old table name.
 */
@Service
public class WirelessMonitorMigrateServiceImpl implements WirelessMonitorMigrateService {
    private static final Logger log = LoggerFactory.getLogger(WirelessMonitorMigrateServiceImpl.class);
    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;
    @Autowired
    private MigrationStatisticsService migrationStatisticsService;
    @Autowired
    private ManagedAPStatusDBService managedAPStatusDBService;
    @Autowired
    private ManagedAPStatisticsDBService managedAPStatisticsDBService;
    @Autowired
    private DeviceDBService deviceDBService;

    /**
     * Migrates "Snr_MngAP_Status" in pages of 100. It returns true when the table is finished,
     * already finished, or stopped by a status change, and false only when an exception reaches
     * the outer catch.
     */
    @Override
    public boolean migrateManagedAPStatus(MongoURIParamsV2 input) {
        try {
            //查询数据是否已经迁移完成
            MigrationStatistics migrationStatisticsQuery = migrationStatisticsService
                    .queryMigrationStatisticsByTableName("Snr_MngAP_Status");
            // A table already marked SUCCESS or Failure is skipped and still reports true. Because
            // the outer catch records Failure, a failed table is not retried by later calls.
            if (migrationStatisticsQuery != null && (migrationStatisticsQuery.getStatus() == MigrationStatusEnum.SUCCESS
                    .getValue() || migrationStatisticsQuery.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            //获取旧数据总量
            long countOld = dv7DataMovePersistence.count(input, "Snr_MngAP_Status");
            // Running total of records built across all pages. It is never reset per page, so the
            // per-page sum update always receives the cumulative count.
            long countNew = 0;
            //初始化迁移统计
            migrationStatisticsService
                    .upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null,
                            "Snr_MngAP_Status", countOld, countNew);
            //检查数据无需迁移，直接保存迁移结果并返回
            if (countOld <= 0) {
                // An empty or negative source count finishes straight away as SUCCESS with both
                // counts zero, so no page is read.
                migrationStatisticsService
                        .upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                                "Snr_MngAP_Status", countOld, countNew);
                return true;
            }
            // 分页迁移数据
            long dv7PageSize = 100;
            int pageNo = 1;
            ManagedAPStatus managedAPStatus = null;
            List<Document> documents = null;
            // Taken once so every migrated row shares the same create time and timestamp. It is
            // also the fallback connection time below.
            Date date = new Date();
            long time = date.getTime();
            // The page count is fixed from the initial count as ceil(countOld / 100). For example,
            // 250 records gives i = 250, 150, 50, which is three pages. Rows added to the source
            // during the run beyond that are not read.
            for (long i = countOld; i > 0; i -= dv7PageSize) {
                // Re-read before each page so that a SUCCESS or Failure status written elsewhere
                // stops the loop between pages. It then returns true without the final SUCCESS
                // upsert.
                migrationStatisticsQuery = migrationStatisticsService
                        .queryMigrationStatisticsByTableName("Snr_MngAP_Status");
                if (migrationStatisticsQuery != null && (migrationStatisticsQuery
                        .getStatus() == MigrationStatusEnum.SUCCESS.getValue() || migrationStatisticsQuery.getStatus()
                        == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                documents = dv7DataMovePersistence.selectByPage(input, "Snr_MngAP_Status", pageNo++, dv7PageSize);
                List<ManagedAPStatus> managedAPStatuses = Lists.newArrayList();
                for (Document document : documents) {
                    // Records without an id, AP id or switch id are logged and left out of
                    // countNew.
                    if (document.get("_id") == null || document.get("APId") == null || document.get("SwitchId") == null) {
                        log.error("Object: {}, Data abnormity", document);
                        continue;
                    }
                    // Both the AP and its switch must already exist as devices after resetId,
                    // otherwise the record is skipped.
                    String apId = StringUtils.resetId(document.getString("APId"));
                    if (!deviceDBService.checkDevice(apId)) {
                        log.error("Object: {}, managedAPStatus ap device doesn't exist", document);
                        continue;
                    }
                    String switchId = StringUtils.resetId(document.getString("SwitchId"));
                    if (!deviceDBService.checkDevice(switchId)) {
                        log.error("Object: {}, managedAPStatus switch device doesn't exist", document);
                        continue;
                    }
                    managedAPStatus = new ManagedAPStatus();
                    managedAPStatus.setSwitchId(switchId);
                    managedAPStatus.setApId(apId);
                    // getInteger casts the stored value. A field stored as another numeric type
                    // throws, which aborts the whole table through the outer catch.
                    managedAPStatus.setAuthClientsCount(document.get("ManagedAPAuthenticatedClients") == null ? 0L : document.getInteger("ManagedAPAuthenticatedClients"));
                    managedAPStatus.setCodeDownloadStatus(document.get("ManagedAPCodeDownloadStatus") == null ? null : document.getString("ManagedAPCodeDownloadStatus"));
                    managedAPStatus.setConfigFailureErrMsg(document.get("ManagedAPConfigFailureErrMsg") == null ? null : document.getString("ManagedAPConfigFailureErrMsg"));
                    String connetionTime = document.get("ManagedAPAge") == null ? null : document.getString("ManagedAPAge");
                    // A missing age falls back to the migration start time in milliseconds, while
                    // a missing sysUpTime below falls back to 0.
                    managedAPStatus.setConnetionTime(connetionTime == null ? time : Utils.formatSysUpTime(connetionTime));
                    managedAPStatus.setDebugStatus(document.get("ManagedAPDebugStatus") == null ? null : document.getString("ManagedAPDebugStatus"));
                    managedAPStatus.setDiscoveryReason(document.get("ManagedAPDiscoveryReason") == null ? null : document.getString("ManagedAPDiscoveryReason"));
                    managedAPStatus.setHardwareType(document.get("ManagedAPHWType") == null ? null : document.getString("ManagedAPHWType"));
                    managedAPStatus.setIp(document.get("ManagedAPIpAddress") == null ? null : document.getString("ManagedAPIpAddress"));
                    managedAPStatus.setIpMask(document.get("ManagedAPIpMask") == null ? null : document.getString("ManagedAPIpMask"));
                    managedAPStatus.setLastFailingConfigElement(document.get("ManagedAPLastFailingConfigElement") == null ? null : document.getString("ManagedAPLastFailingConfigElement"));
                    managedAPStatus.setLocation(document.get("ManagedAPLocation") == null ? null : document.getString("ManagedAPLocation"));
                    managedAPStatus.setMac(document.get("ManagedAPMacAddress") == null ? null : document.getString("ManagedAPMacAddress"));
                    managedAPStatus.setManagingSwitch(document.get("ManagedAPManagingSwitch") == null ? null : document.getString("ManagedAPManagingSwitch"));
                    managedAPStatus.setPartNumber(document.get("ManagedAPPartNumber") == null ? null : document.getString("ManagedAPPartNumber"));
                    managedAPStatus.setProfileId(document.get("ManagedAPProfileId") == null ? null : document.getString("ManagedAPProfileId"));
                    managedAPStatus.setProfileName(document.get("ManagedAPProfileName") == null ? null : document.getString("ManagedAPProfileName"));
                    managedAPStatus.setProtocolVersion(document.get("ManagedAPProtocolVersion") == null ? null : document.getString("ManagedAPProtocolVersion"));
                    managedAPStatus.setSerialNumber(document.get("ManagedAPSerialNumber") == null ? null : document.getString("ManagedAPSerialNumber"));
                    managedAPStatus.setSoftwareVersion(document.get("ManagedAPSoftwareVersion") == null ? null : document.getString("ManagedAPSoftwareVersion"));
                    managedAPStatus.setStatus(document.get("ManagedAPStatus") == null ? null : document.getString("ManagedAPStatus"));
                    managedAPStatus.setSwitchIpAddress(document.get("ManagedAPSwitchIpAddress") == null ? null : document.getString("ManagedAPSwitchIpAddress"));
                    managedAPStatus.setSwitchMacAddress(document.get("ManagedAPSwitchMacAddress") == null ? null : document.getString("ManagedAPSwitchMacAddress"));
                    String sysUpTime = document.get("ManagedAPSysUpTime") == null ? null : document.getString("ManagedAPSysUpTime");
                    managedAPStatus.setSysUpTime(sysUpTime == null ?  0L : Utils.formatSysUpTime(sysUpTime));
                    managedAPStatus.setVendorId(document.get("ManagedAPVendorId") == null ? null : document.getString("ManagedAPVendorId"));
                    managedAPStatus.setCreateTime(date);
                    managedAPStatus.setCreateTimestamp(time);
                    countNew++;
                    managedAPStatuses.add(managedAPStatus);
                }
                // A failed batch insert is only logged, so the loop moves on to the next page. The
                // logged object is the last record built, not the whole batch.
                try {
                    managedAPStatusDBService.adds(managedAPStatuses);
                    migrationStatisticsService
                            .modifyMigrationSum(null, null,
                                    "Snr_MngAP_Status", countNew, null, null);
                } catch (Exception e) {
                    // A failed batch leaves the progress sum at its previous value, but countNew
                    // keeps the rows that were built. The final SUCCESS upsert therefore still
                    // includes them.
                    log.error("Object: {}, add managedAPStatus failed , Exception : {}", managedAPStatus, e);
                }
            }
            // Reached after every page has been attempted, whatever the per-page insert outcomes
            // were.
            migrationStatisticsService
                    .upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                            "Snr_MngAP_Status", countOld, countNew);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService
                    .modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                            "Snr_MngAP_Status", null, null, null);
            return false;
        }
    }

    /**
     * Same flow as migrateManagedAPStatus, for "Snr_MngAP_Statistics": pages of 100, the same skip
     * rules, the same progress and failure recording.
     */
    @Override
    public boolean migrateManagedAPStatistics(MongoURIParamsV2 input) {
        try {
            //查询数据是否已经迁移完成
            MigrationStatistics migrationStatisticsQuery = migrationStatisticsService
                    .queryMigrationStatisticsByTableName("Snr_MngAP_Statistics");
            // A recorded Failure also counts as done here and returns true.
            if (migrationStatisticsQuery != null && (migrationStatisticsQuery.getStatus() == MigrationStatusEnum.SUCCESS
                    .getValue() || migrationStatisticsQuery.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            //获取旧数据总量
            long countOld = dv7DataMovePersistence.count(input, "Snr_MngAP_Statistics");
            long countNew = 0;
            //初始化迁移统计
            migrationStatisticsService
                    .upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null,
                            "Snr_MngAP_Statistics", countOld, countNew);
            //检查数据无需迁移，直接保存迁移结果并返回
            if (countOld <= 0) {
                migrationStatisticsService
                        .upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                                "Snr_MngAP_Statistics", countOld, countNew);
                return true;
            }
            // 分页迁移数据
            long dv7PageSize = 100;
            int pageNo = 1;
            ManagedAPStatistics managedAPStatistics = null;
            List<Document> documents = null;
            Date date = new Date();
            long time = date.getTime();
            // Iterates ceil(countOld / 100) pages. For example, 101 records gives two pages.
            for (long i = countOld; i > 0; i -= dv7PageSize) {
                // Checked again per page so an external SUCCESS or Failure stops the copy between
                // pages.
                migrationStatisticsQuery = migrationStatisticsService
                        .queryMigrationStatisticsByTableName("Snr_MngAP_Statistics");
                if (migrationStatisticsQuery != null && (migrationStatisticsQuery
                        .getStatus() == MigrationStatusEnum.SUCCESS.getValue() || migrationStatisticsQuery.getStatus()
                        == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                documents = dv7DataMovePersistence.selectByPage(input, "Snr_MngAP_Statistics", pageNo++, dv7PageSize);
                List<ManagedAPStatistics> managedAPStatisticsLists = Lists.newArrayList();
                for (Document document : documents) {
                    // This table spells the key "ApId", unlike "APId" in the status table.
                    if (document.get("_id") == null || document.get("ApId") == null || document.get("SwitchId") == null) {
                        log.error("Object: {}, Data abnormity", document);
                        continue;
                    }
                    String apId = StringUtils.resetId(document.getString("ApId"));
                    if (!deviceDBService.checkDevice(apId)) {
                        // This logs only the reset AP id, not the whole document.
                        log.error("Object: {}, managedAPStatistics ap device doesn't exist", apId);
                        continue;
                    }
                    String switchId = StringUtils.resetId(document.getString("SwitchId"));
                    if (!deviceDBService.checkDevice(switchId)) {
                        log.error("Object: {}, managedAPStatistics switch device doesn't exist", document);
                        continue;
                    }
                    managedAPStatistics = new ManagedAPStatistics();
                    managedAPStatistics.setApId(apId);
                    managedAPStatistics.setSwitchId(switchId);
                    managedAPStatistics.setApMac(document.get("ManagedAPMacAddress") == null ? null : document.getString("ManagedAPMacAddress"));
                    // The two ARP request counters are read with getInteger and default to 0L. A
                    // non-Integer stored value throws and fails the whole table.
                    managedAPStatistics.setArpReqsFromBcastToUcast(document.get("ManagedAPARPReqsFromBcastToUcast") == null ? 0L : document.getInteger("ManagedAPARPReqsFromBcastToUcast"));
                    managedAPStatistics.setBroadcastedArpReqs(document.get("ManagedAPFilteredARPRequest") == null ? 0L : document.getInteger("ManagedAPFilteredARPRequest"));
                    // Byte and packet counters are read with getLong and default to 0.0 when
                    // absent. A value stored as another type throws and sends the table to
                    // Failure.
                    managedAPStatistics.setEthernetBytesRecvd(document.get("ManagedAPEthernetBytesRecvd") == null ? 0.0 : document.getLong("ManagedAPEthernetBytesRecvd"));
                    managedAPStatistics.setEthernetBytesTransmitted(document.get("ManagedAPEthernetBytesTransmitted") == null ? 0.0 : document.getLong("ManagedAPEthernetBytesTransmitted"));
                    managedAPStatistics.setEthernetMcastPktsRecvd(document.get("ManagedAPEthernetMcastPktsRecvd") == null ? 0.0 : document.getLong("ManagedAPEthernetMcastPktsRecvd"));
                    managedAPStatistics.setEthernetPktsRecvd(document.get("ManagedAPEthernetPktsRecvd") == null ? 0.0 : document.getLong("ManagedAPEthernetPktsRecvd"));
                    managedAPStatistics.setEthernetPktsTransmitted(document.get("ManagedAPEthernetPktsTransmitted") == null ? 0.0 : document.getLong("ManagedAPEthernetPktsTransmitted"));
                    managedAPStatistics.setEthernetRecvdErrorCount(document.get("ManagedAPEthernetRecvdErrorCount") == null ? 0.0 : document.getLong("ManagedAPEthernetRecvdErrorCount"));
                    managedAPStatistics.setEthernetTransmitErrorCount(document.get("ManagedAPEthernetTransmitErrorCount") == null ? 0.0 : document.getLong("ManagedAPEthernetTransmitErrorCount"));
                    managedAPStatistics.setFilteredArpReqs(document.get("ManagedAPBroadcastedARPRequests") == null ? 0L : document.getInteger("ManagedAPBroadcastedARPRequests"));
                    managedAPStatistics.setWlanBytesRecvd(document.get("ManagedAPWLANBytesRecvd") == null ? 0.0 : document.getLong("ManagedAPWLANBytesRecvd"));
                    managedAPStatistics.setWlanBytesRecvDropped(document.get("ManagedAPWLANBytesRecvDropped") == null ? 0.0 : document.getLong("ManagedAPWLANBytesRecvDropped"));
                    managedAPStatistics.setWlanBytesTransmitDropped(document.get("ManagedAPWLANBytesTransmitDropped") == null ? 0.0 : document.getLong("ManagedAPWLANBytesTransmitDropped"));
                    managedAPStatistics.setWlanBytesTransmitted(document.get("ManagedAPWLANBytesTransmitted") == null ? 0.0 : document.getLong("ManagedAPWLANBytesTransmitted"));
                    managedAPStatistics.setWlanPktsRecvd(document.get("ManagedAPWLANPktsRecvd") == null ? 0.0 : document.getLong("ManagedAPWLANPktsRecvd"));
                    managedAPStatistics.setWlanPktsRecvDropped(document.get("ManagedAPWLANPktsRecvDropped") == null ? 0.0 : document.getLong("ManagedAPWLANPktsRecvDropped"));
                    managedAPStatistics.setWlanPktsTransmitDropped(document.get("ManagedAPWLANPktsTransmitDropped") == null ? 0.0 : document.getLong("ManagedAPWLANPktsTransmitDropped"));
                    managedAPStatistics.setWlanPktsTransmitted(document.get("ManagedAPWLANPktsTransmitted") == null ? 0.0 : document.getLong("ManagedAPWLANPktsTransmitted"));
                    managedAPStatistics.setCreateTime(date);
                    managedAPStatistics.setCreateTimestamp(time);
                    countNew++;
                    managedAPStatisticsLists.add(managedAPStatistics);
                }
                // Insert failures per page are logged and skipped. The cumulative countNew is
                // still used for the final SUCCESS counts.
                try {
                    managedAPStatisticsDBService.adds(managedAPStatisticsLists);
                    migrationStatisticsService
                            .modifyMigrationSum(null, null,
                                    "Snr_MngAP_Statistics", countNew, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add managedAPStatistics failed , Exception : {}", managedAPStatistics, e);
                }
            }
            migrationStatisticsService
                    .upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                            "Snr_MngAP_Statistics", countOld, countNew);
            return true;
        } catch (Exception e) {
            // Marks the table Failure with the exception message, which blocks later runs through
            // the check at line 159.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService
                    .modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                            "Snr_MngAP_Statistics", null, null, null);
            return false;
        }
    }
}
