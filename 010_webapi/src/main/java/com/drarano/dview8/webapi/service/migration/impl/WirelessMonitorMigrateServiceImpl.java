package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.ClusterInfo;
import com.drarano.dview8.common.model.monitor.ClusterPeerSwitch;
import com.drarano.dview8.common.model.monitor.RougeAP;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.RougeAPDBService;
import com.drarano.dview8.database.service.wireless.ClusterInfoDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPRadioStatisticsDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPRadioStatusDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPStatisticsDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPStatusDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPVAPStatisticsDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPVAPStatusDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesDayDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesHourDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesMonthDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesQuarterDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesWeekDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsDayDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsHourDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsMonthDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsQuarterDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsWeekDBService;
import com.drarano.dview8.database.service.wireless.WirelessAccessPointsDayDBService;
import com.drarano.dview8.database.service.wireless.WirelessAccessPointsHourDBService;
import com.drarano.dview8.database.service.wireless.WirelessAccessPointsMonthDBService;
import com.drarano.dview8.database.service.wireless.WirelessAccessPointsQuarterDBService;
import com.drarano.dview8.database.service.wireless.WirelessAccessPointsWeekDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientDayDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientHourDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientMonthDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientQuarterDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientWeekDBService;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsDayDBService;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsHourDBService;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsMonthDBService;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsQuarterDBService;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsWeekDBService;
import com.drarano.dview8.database.service.wireless.WirelessSSIDDBService;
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
 * Copies the wireless monitor tables Snr_Cluster_Info and Snr_RougeAP_Info into the local stores,
 * 100 source documents per page, and records progress in the migration statistics under the source
 * table name.
 */
@Service
public class WirelessMonitorMigrateServiceImpl implements WirelessMonitorMigrateService {

    private static final Logger log = LoggerFactory.getLogger(WirelessMonitorMigrateServiceImpl.class);

    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;

    @Autowired
    private MigrationStatisticsService migrationStatisticsService;

    @Autowired
    private ClusterInfoDBService clusterInfoDBService;

    @Autowired
    private RougeAPDBService rougeAPDBService;

    @Autowired
    private WirelessClientDBService wirelessClientDBService;

    @Autowired
    private WirelessSSIDDBService wirelessSSIDDBService;

    @Autowired
    private ManagedAPStatusDBService managedAPStatusDBService;

    @Autowired
    private ManagedAPStatisticsDBService managedAPStatisticsDBService;

    @Autowired
    private ManagedAPRadioStatusDBService managedAPRadioStatusDBService;

    @Autowired
    private ManagedAPRadioStatisticsDBService managedAPRadioStatisticsDBService;

    @Autowired
    private ManagedAPVAPStatusDBService managedAPVAPStatusDBService;

    @Autowired
    private ManagedAPVAPStatisticsDBService managedAPVAPStatisticsDBService;

    @Autowired
    private WirelessErrorPacketsHourDBService wirelessErrorPacketsHourDBService;

    @Autowired
    private WirelessErrorPacketsDayDBService wirelessErrorPacketsDayDBService;

    @Autowired
    private WirelessErrorPacketsWeekDBService wirelessErrorPacketsWeekDBService;

    @Autowired
    private WirelessErrorPacketsMonthDBService wirelessErrorPacketsMonthDBService;

    @Autowired
    private WirelessErrorPacketsQuarterDBService wirelessErrorPacketsQuarterDBService;

    @Autowired
    private WLANUtiliBytesHourDBService wlanUtiliBytesHourDBService;

    @Autowired
    private WLANUtiliBytesDayDBService wlanUtiliBytesDayDBService;

    @Autowired
    private WLANUtiliBytesWeekDBService wlanUtiliBytesWeekDBService;

    @Autowired
    private WLANUtiliBytesMonthDBService wlanUtiliBytesMonthDBService;

    @Autowired
    private WLANUtiliBytesQuarterDBService wlanUtiliBytesQuarterDBService;

    @Autowired
    private WLANUtiliPacketsHourDBService wlanUtiliPacketsHourDBService;

    @Autowired
    private WLANUtiliPacketsDayDBService wlanUtiliPacketsDayDBService;

    @Autowired
    private WLANUtiliPacketsWeekDBService wlanUtiliPacketsWeekDBService;

    @Autowired
    private WLANUtiliPacketsMonthDBService wlanUtiliPacketsMonthDBService;

    @Autowired
    private WLANUtiliPacketsQuarterDBService wlanUtiliPacketsQuarterDBService;

    @Autowired
    private WirelessClientHourDBService wirelessClientHourDBService;

    @Autowired
    private WirelessClientDayDBService wirelessClientDayDBService;

    @Autowired
    private WirelessClientWeekDBService wirelessClientWeekDBService;

    @Autowired
    private WirelessClientMonthDBService wirelessClientMonthDBService;

    @Autowired
    private WirelessClientQuarterDBService wirelessClientQuarterDBService;

    @Autowired
    private WirelessAccessPointsHourDBService wirelessAccessPointsHourDBService;

    @Autowired
    private WirelessAccessPointsDayDBService wirelessAccessPointsDayDBService;

    @Autowired
    private WirelessAccessPointsWeekDBService wirelessAccessPointsWeekDBService;

    @Autowired
    private WirelessAccessPointsMonthDBService wirelessAccessPointsMonthDBService;

    @Autowired
    private WirelessAccessPointsQuarterDBService wirelessAccessPointsQuarterDBService;

    @Autowired
    private DeviceDBService deviceDBService;

    /**
     * Migrates Snr_Cluster_Info. Returns false only when an exception escapes the paging loop.
     * Skipped records and failed batch inserts still end in true.
     */
    @Override
    public boolean migrateClusterInfo(MongoURIParamsV2 input) {
        try {
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_Cluster_Info");
            // A table already marked SUCCESS or Failure is not migrated again, and the call
            // returns true in both cases. The status check is therefore what makes a repeated call
            // a no-op.
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }

            long count = dv7DataMovePersistence.count(input, "Snr_Cluster_Info");
            long migrationClusterInfoCount = 0L;
            // The table is marked RUN with the source total before any copying, so progress can be
            // reported against that total.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null,
                    "Snr_Cluster_Info", count, migrationClusterInfoCount);
            // An empty source is marked SUCCESS at once with zero migrated, and no page is read.
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                        "Snr_Cluster_Info", count, migrationClusterInfoCount);
                return true;
            }
            // Every record of one run shares this instant, so CreateTime and CreateTimestamp agree
            // across the whole table.
            Date now = new Date();
            ClusterInfo cluster = null;
            List<Document> clusterInfoList = null;
            int j = 1;
            // i only counts pages down. j is the 1-based page number. For count 250, i takes the
            // values 250, 150 and 50, so pages 1, 2 and 3 are read.
            for (long i = count; i > 0; i = i - 100) {
                // The status is read again before each page. If it is set to SUCCESS or Failure
                // during the run, the loop stops between pages and returns true.
                tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_Cluster_Info");
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                clusterInfoList = dv7DataMovePersistence.selectByPage(input, "Snr_Cluster_Info", j, 100L);
                j++;

                List<ClusterInfo> clusterInfos = Lists.newArrayList();
                for (Document clusterInfo : clusterInfoList) {
                    // Records missing any of these four fields are logged and dropped, and they do
                    // not count as migrated.
                    if (clusterInfo.get("_id") != null && clusterInfo.get("DevId") != null && clusterInfo.get("ClusterController") != null && clusterInfo.get("PeerGroupId") != null) {
                        String deviceId = StringUtils.resetId(clusterInfo.getString("DevId"));
                        // Cluster rows are kept only for devices that already exist locally, so
                        // devices must be migrated before this runs.
                        if (!this.deviceDBService.checkDevice(deviceId)) {
                            log.error("Object: {}, clusterInfo device doesn't exist", clusterInfo);
                            continue;
                        }
                        cluster = new ClusterInfo();
                        cluster.setDeviceId(deviceId);
                        cluster.setClusterId(clusterInfo.getString("PeerGroupId"));
                        cluster.setClusterMatser(clusterInfo.getString("ClusterController"));
                        // A missing indicator is stored as false rather than left null.
                        cluster.setClusterControllerIndicator(clusterInfo.get("ClusterControllerIndicator") == null ? false : clusterInfo.getBoolean("ClusterControllerIndicator"));
                        List<ClusterPeerSwitch> peerSwitchs = new ArrayList<>();
                        // Without a PeerList the cluster is stored with an empty peer list, never
                        // null.
                        if (clusterInfo.get("PeerList") != null) {
                            List<Document> peerSwitchList = (List<Document>) clusterInfo.get("PeerList", List.class);
                            peerSwitchs = getClusterPeerSwitch(peerSwitchList);
                        }
                        cluster.setPeerSwitchs(peerSwitchs);
                        cluster.setCreateTime(now);
                        cluster.setCreateTimestamp(now.getTime());
                        migrationClusterInfoCount += 1L;
                        clusterInfos.add(cluster);
                    } else {
                        log.error("Object: {}, Data abnormity", clusterInfo);
                    }
                }
                // A failed batch insert is only logged. The loop moves on to the next page, and
                // the table can still end as SUCCESS.
                try {
                    clusterInfoDBService.adds(clusterInfos);
                    // The running total since the first page is passed here, not this page's
                    // count.
                    migrationStatisticsService.modifyMigrationSum(null, null, "Snr_Cluster_Info",
                            migrationClusterInfoCount, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add Cluster failed , Exception : {}", cluster, e);
                }
            }
            // count is the source total. The migrated count can be lower because of records
            // dropped above.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                    "Snr_Cluster_Info", count, migrationClusterInfoCount);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                    "Snr_Cluster_Info", null, null, null);
            return false;
        }
    }

    /**
     * Migrates Snr_RougeAP_Info with the same paging, status checks and counting as
     * migrateClusterInfo.
     */
    @Override
    public boolean migrateRougeAP(MongoURIParamsV2 input) {
        try {
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_RougeAP_Info");
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }

            long count = dv7DataMovePersistence.count(input, "Snr_RougeAP_Info");
            long migrationRougeAPCount = 0L;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null,
                    "Snr_RougeAP_Info", count, migrationRougeAPCount);
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                        "Snr_RougeAP_Info", count, migrationRougeAPCount);
                return true;
            }
            Date now = new Date();
            RougeAP rougeAP = null;
            List<Document> rougeAPList = null;
            int j = 1;
            for (long i = count; i > 0; i = i - 100) {
                tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_RougeAP_Info");
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                rougeAPList = dv7DataMovePersistence.selectByPage(input, "Snr_RougeAP_Info", j, 100L);
                j++;

                List<RougeAP> rougeAPS = Lists.newArrayList();
                for (Document rouge : rougeAPList) {
                    // Only _id and DevId are required here. Every other field falls back to a
                    // default below.
                    if (rouge.get("_id") != null && rouge.get("DevId") != null) {
                        String deviceId = StringUtils.resetId(rouge.getString("DevId"));
                        if (!this.deviceDBService.checkDevice(deviceId)) {
                            log.error("Object: {}, rouge device doesn't exist", rouge);
                            continue;
                        }
                        rougeAP = new RougeAP();
                        rougeAP.setDeviceId(deviceId);
                        // Absent fields become 0 or an empty string. A present APChannel that is
                        // not an Integer makes getInteger throw, which fails the whole table in
                        // the outer catch.
                        rougeAP.setChannel(rouge.get("APChannel") == null ? 0 : rouge.getInteger("APChannel"));
                        rougeAP.setConnectionTime(rouge.get("APAge") == null ? "" : rouge.getString("APAge"));
                        rougeAP.setMac(rouge.get("APMacAddress") == null ? "" : rouge.getString("APMacAddress"));
                        rougeAP.setPhysicalMode(rouge.get("APPhysicalMode") == null ? "" : rouge.getString("APPhysicalMode"));
                        rougeAP.setSsid(rouge.get("APSSID") == null ? "" : rouge.getString("APSSID"));
                        rougeAP.setStatus(rouge.get("APStatus") == null ? "" : rouge.getString("APStatus"));
                        rougeAP.setCreateTime(now);
                        rougeAP.setCreateTimestamp(now.getTime());
                        migrationRougeAPCount += 1L;
                        rougeAPS.add(rougeAP);
                    } else {
                        log.error("Object: {}, Data abnormity", rouge);
                    }
                }
                // As with clusters, a failed page insert is logged and skipped, and the next page
                // is still read.
                try {
                    rougeAPDBService.adds(rougeAPS);
                    migrationStatisticsService.modifyMigrationSum(null, null, "Snr_RougeAP_Info",
                            migrationRougeAPCount, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add rougeAP failed , Exception : {}", rougeAP, e);
                }
            }
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                    "Snr_RougeAP_Info", count, migrationRougeAPCount);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                    "Snr_RougeAP_Info", null, null, null);
            return false;
        }
    }

}
