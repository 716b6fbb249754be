/*
 * Copies wireless monitoring data from source collections, read as BSON Documents through
 * dv7DataMovePersistence, into the target DB services, one source table per public method. Each
 * method keys a statistics row by table name. It returns at once if that row says SUCCESS or
 * Failure. Otherwise it records RUN with the source count and pages through the source,
 * re-checking the status before each page. It drops records missing required fields or whose
 * device fails checkDevice, writes each page, publishes a running total and finally records
 * SUCCESS. An exception outside a page write records Failure and returns false. The client
 * migration reads stored SSID records, so the SSID migrations must run first for it to find them.
 */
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
import com.drarano.dview8.common.model.monitor.WirelessClient;
import com.drarano.dview8.common.model.monitor.WirelessSSID;
import com.drarano.dview8.common.utils.Utils;
import java.util.HashMap;
import java.util.Map;
import com.drarano.dview8.common.model.monitor.ManagedAPStatistics;
import com.drarano.dview8.common.model.monitor.ManagedAPStatus;
import com.drarano.dview8.common.model.monitor.ManagedAPRadioStatistics;
import com.drarano.dview8.common.model.monitor.ManagedAPRadioStatus;
import com.drarano.dview8.common.model.monitor.ManagedAPVAPStatistics;
import com.drarano.dview8.common.model.monitor.ManagedAPVAPStatus;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsHour;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsDay;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsMonth;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsQuarter;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsWeek;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesDay;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesHour;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesMonth;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesWeek;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesQuarter;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsDay;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsHour;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsMonth;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsQuarter;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsWeek;
import com.drarano.dview8.common.model.monitor.WirelessClientQuarter;
import com.google.common.collect.Maps;
import com.drarano.dview8.common.model.monitor.WirelessClientDay;
import com.drarano.dview8.common.model.monitor.WirelessClientHour;
import com.drarano.dview8.common.model.monitor.WirelessClientMonth;
import com.drarano.dview8.common.model.monitor.WirelessClientWeek;
import org.bson.types.ObjectId;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsMonth;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsQuarter;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsWeek;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsDay;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsHour;

/**
 * Holds no mutable state of its own: counters, caches and cursors are all locals, so calls for
 * different tables share nothing but the injected services. Each public method returns true when
 * it finished, found its table already finished, or stopped on a status change between pages. It
 * returns false only when an exception reached its outer catch.
 */
@Service
public class WirelessMonitorMigrateServiceImpl implements WirelessMonitorMigrateService {

    private static final Logger log = LoggerFactory.getLogger(WirelessMonitorMigrateServiceImpl.class);

    /**
     * Source reader. count bounds each paging loop, selectByPage takes a page number and a size,
     * and selectFastByPage also takes the id of the last record read so far.
     */
    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;

    /**
     * Keeper of one statistics row per source table name. The row's status gates every method,
     * upsertMgrationStatistics sets its status and both totals, and modifyMigrationSum publishes
     * per-page progress or a Failure with its message.
     */
    @Autowired
    private MigrationStatisticsService migrationStatisticsService;

    @Autowired
    private ClusterInfoDBService clusterInfoDBService;

    @Autowired
    private RougeAPDBService rougeAPDBService;

    @Autowired
    private WirelessClientDBService wirelessClientDBService;

    /**
     * Written by migrateWirelessSSID and migrateMngAPWireless, and read back by
     * radioInterfaceName2Ssid when migrateWirelessClient fills in missing SSID names.
     */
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

    /**
     * Each time-series family has five targets. The source Real table feeds Hour, HalfHour feeds
     * Day, TwoHour feeds both Week and Month, and Day feeds Quarter. The same mapping holds for
     * error packets, WLAN bytes, WLAN packets, client counts and access point counts.
     */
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

    /**
     * checkDevice gates every record. An id it rejects is logged and that record is skipped: it is
     * not counted and not written, and the table still completes.
     */
    @Autowired
    private DeviceDBService deviceDBService;

    /**
     * Copies Snr_Cluster_Info into clusterInfoDBService. A record needs _id, DevId,
     * ClusterController and PeerGroupId, and getClusterPeerSwitch converts its PeerList. Every row
     * is stamped with one time taken before paging, not with a time from the source.
     */
    @Override
    public boolean migrateClusterInfo(MongoURIParamsV2 input) {
        try {
            // A row left at Failure by an earlier run also returns true here, so calling again
            // does not retry a failed table. Any other status, or no row at all, lets the copy
            // proceed.
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_Cluster_Info");
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }

            // The total is read once. It fixes how many pages are requested and is stored as the
            // source count in every statistics update below.
            long count = dv7DataMovePersistence.count(input, "Snr_Cluster_Info");
            long migrationClusterInfoCount = 0L;
            // RUN is recorded before the empty check, so even an empty source passes through RUN
            // on its way to SUCCESS with both totals 0.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null,
                    "Snr_Cluster_Info", count, migrationClusterInfoCount);
            // A count of 0 or less finishes immediately: no page is read and nothing is written.
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                        "Snr_Cluster_Info", count, migrationClusterInfoCount);
                return true;
            }
            // One Date serves every cluster row, so createTime and createTimestamp are identical
            // across the whole run.
            Date now = new Date();
            ClusterInfo cluster = null;
            List<Document> clusterInfoList = null;
            // Page numbers start at 1 and grow by one per pass.
            int j = 1;
            // Runs ceil(count / 100) passes. With count 250, i is 250, 150, then 50, and pages 1,
            // 2 and 3 are read. A page that returns fewer documents does not end the loop early.
            for (long i = count; i > 0; i = i - 100) {
                // The status is re-read before every page. A row set to SUCCESS or Failure while
                // paging stops the copy and returns true, and pages already written stay in the
                // target.
                tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_Cluster_Info");
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                // Reads by page number with a fixed size of 100 and no last-id cursor, unlike the
                // time-series methods further down.
                clusterInfoList = dv7DataMovePersistence.selectByPage(input, "Snr_Cluster_Info", j, 100L);
                j++;

                // A fresh list per page, so each adds call carries only this page's records.
                List<ClusterInfo> clusterInfos = Lists.newArrayList();
                for (Document clusterInfo : clusterInfoList) {
                    // All four fields must be non-null. A record missing any of them goes to the
                    // else branch, is logged as abnormal and is not counted.
                    if (clusterInfo.get("_id") != null && clusterInfo.get("DevId") != null && clusterInfo.get("ClusterController") != null && clusterInfo.get("PeerGroupId") != null) {
                        // The converted DevId is both the id that is checked and the id that is
                        // stored.
                        String deviceId = StringUtils.resetId(clusterInfo.getString("DevId"));
                        // An unknown device skips only this record; continue moves on to the rest
                        // of the page.
                        if (!this.deviceDBService.checkDevice(deviceId)) {
                            log.error("Object: {}, clusterInfo device doesn't exist", clusterInfo);
                            continue;
                        }
                        cluster = new ClusterInfo();
                        cluster.setDeviceId(deviceId);
                        cluster.setClusterId(clusterInfo.getString("PeerGroupId"));
                        cluster.setClusterMatser(clusterInfo.getString("ClusterController"));
                        // An absent flag becomes false. A present value is cast by getBoolean, so
                        // a non-boolean type throws ClassCastException into the outer catch and
                        // fails the table.
                        cluster.setClusterControllerIndicator(clusterInfo.get("ClusterControllerIndicator") == null ? false : clusterInfo.getBoolean("ClusterControllerIndicator"));
                        // Starts as an empty list, so a cluster without PeerList is stored with no
                        // peers rather than null.
                        List<ClusterPeerSwitch> peerSwitchs = new ArrayList<>();
                        if (clusterInfo.get("PeerList") != null) {
                            // The list is cast unchecked. An element that is not a Document fails
                            // with ClassCastException inside getClusterPeerSwitch, and that fails
                            // the table.
                            List<Document> peerSwitchList = (List<Document>) clusterInfo.get("PeerList", List.class);
                            peerSwitchs = getClusterPeerSwitch(peerSwitchList);
                        }
                        cluster.setPeerSwitchs(peerSwitchs);
                        cluster.setCreateTime(now);
                        cluster.setCreateTimestamp(now.getTime());
                        // Counted when the record is prepared, before the batch is written.
                        migrationClusterInfoCount += 1L;
                        clusterInfos.add(cluster);
                    } else {
                        log.error("Object: {}, Data abnormity", clusterInfo);
                    }
                }
                // The write and the progress update share one try. If adds throws, the sum is not
                // published for this page, the error is logged and the next page still runs.
                // Example: pages with 100 and 40 accepted records where the first write throws.
                // Nothing is published after page 1, page 2 publishes 140, and SUCCESS also stores
                // 140.
                try {
                    clusterInfoDBService.adds(clusterInfos);
                    // Passes the running total over all pages so far, not this page's count, with
                    // the status and message arguments null.
                    migrationStatisticsService.modifyMigrationSum(null, null, "Snr_Cluster_Info",
                            migrationClusterInfoCount, null, null);
                } catch (Exception e) {
                    // cluster is the last object built so far. If this page built none it comes
                    // from an earlier page, so the log shows a single sample rather than the
                    // failed batch.
                    log.error("Object: {}, add Cluster failed , Exception : {}", cluster, e);
                }
            }
            // Reached after the final page even when some page writes failed. The row gets the
            // source count and the accepted total. Example: 250 source records with 3 abnormal and
            // 7 on unknown devices give 250 and 240.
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
     * Copies Snr_RougeAP_Info into rougeAPDBService. Only _id and DevId are required. Absent text
     * fields become empty strings and an absent channel becomes 0, so rogue rows hold no null in
     * any copied field. All rows share one run timestamp.
     */
    @Override
    public boolean migrateRougeAP(MongoURIParamsV2 input) {
        try {
            // Same gate as the other tables: SUCCESS or Failure on this table's row ends the call
            // with true before anything is counted.
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_RougeAP_Info");
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }

            // Source size, fixed for the rest of the call.
            long count = dv7DataMovePersistence.count(input, "Snr_RougeAP_Info");
            long migrationRougeAPCount = 0L;
            // The row moves to RUN with progress 0 before any data is read.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null,
                    "Snr_RougeAP_Info", count, migrationRougeAPCount);
            // Empty source: RUN is immediately replaced by SUCCESS with zero totals.
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                        "Snr_RougeAP_Info", count, migrationRougeAPCount);
                return true;
            }
            // The run time captured here is stored on every rogue AP row.
            Date now = new Date();
            RougeAP rougeAP = null;
            List<Document> rougeAPList = null;
            int j = 1;
            // Fixed step of 100: count 100 gives exactly one pass, and count 101 gives two.
            for (long i = count; i > 0; i = i - 100) {
                // Re-checked per page, so a status change made while paging ends the copy between
                // pages.
                tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_RougeAP_Info");
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                // Page j of up to 100 documents, read by page number.
                rougeAPList = dv7DataMovePersistence.selectByPage(input, "Snr_RougeAP_Info", j, 100L);
                j++;

                List<RougeAP> rougeAPS = Lists.newArrayList();
                for (Document rouge : rougeAPList) {
                    // Requires only _id and DevId; the else branch logs everything else as
                    // abnormal.
                    if (rouge.get("_id") != null && rouge.get("DevId") != null) {
                        String deviceId = StringUtils.resetId(rouge.getString("DevId"));
                        // Records for unknown devices are skipped and do not enter the migrated
                        // total.
                        if (!this.deviceDBService.checkDevice(deviceId)) {
                            log.error("Object: {}, rouge device doesn't exist", rouge);
                            continue;
                        }
                        rougeAP = new RougeAP();
                        rougeAP.setDeviceId(deviceId);
                        // getInteger casts, so a channel stored as any type other than Int32
                        // throws ClassCastException. An absent channel becomes 0.
                        rougeAP.setChannel(rouge.get("APChannel") == null ? 0 : rouge.getInteger("APChannel"));
                        // APAge is stored as text in connectionTime, without the
                        // Utils.formatSysUpTime conversion applied to ages in the client and
                        // managed AP status migrations.
                        rougeAP.setConnectionTime(rouge.get("APAge") == null ? "" : rouge.getString("APAge"));
                        // A missing MAC, physical mode, SSID or status becomes an empty string
                        // instead of null.
                        rougeAP.setMac(rouge.get("APMacAddress") == null ? "" : rouge.getString("APMacAddress"));
                        rougeAP.setPhysicalMode(rouge.get("APPhysicalMode") == null ? "" : rouge.getString("APPhysicalMode"));
                        rougeAP.setSsid(rouge.get("APSSID") == null ? "" : rouge.getString("APSSID"));
                        rougeAP.setStatus(rouge.get("APStatus") == null ? "" : rouge.getString("APStatus"));
                        // The same Date feeds createTime and createTimestamp.
                        rougeAP.setCreateTime(now);
                        rougeAP.setCreateTimestamp(now.getTime());
                        migrationRougeAPCount += 1L;
                        rougeAPS.add(rougeAP);
                    } else {
                        log.error("Object: {}, Data abnormity", rouge);
                    }
                }
                try {
                    // Page write followed by the progress update. A failure in either is logged
                    // and paging continues.
                    rougeAPDBService.adds(rougeAPS);
                    migrationStatisticsService.modifyMigrationSum(null, null, "Snr_RougeAP_Info",
                            migrationRougeAPCount, null, null);
                } catch (Exception e) {
                    // Logs the last rogue object built, as a sample only.
                    log.error("Object: {}, add rougeAP failed , Exception : {}", rougeAP, e);
                }
            }
            // Final totals: the source count and the records accepted over all pages.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                    "Snr_RougeAP_Info", count, migrationRougeAPCount);
            return true;
        } catch (Exception e) {
            // Failure path: the exception message is stored and false is returned.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                    "Snr_RougeAP_Info", null, null, null);
            return false;
        }
    }
	
	/**
	 * Copies Snr_WirelessClient_Info into wirelessClientDBService, keeping each source ExecTime as
	 * the creation time. The client's device and its access point must both pass checkDevice. A
	 * client with a radio interface but no SSID name takes its SSID name, protocol and
	 * authentication type from stored SSID records found through radioInterfaceName2Ssid.
	 */
	@Override
    public boolean migrateWirelessClient(MongoURIParamsV2 input){
        try {
        	// Gate on this table's row. Any other status, or no row, lets the copy run.
        	MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WirelessClient_Info");
        	if (tableStatus != null&&(tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue()||tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())) {
				return true;
			}
        	// Total source records, used for the loop bound and for every statistics update.
        	long count = dv7DataMovePersistence.count(input,"Snr_WirelessClient_Info");
        	long migrationWirelessClientCount = 0;
        	// RUN is recorded with the accepted total still 0.
        	migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),0L,null,"Snr_WirelessClient_Info",count,migrationWirelessClientCount);
        	// No records: the table is marked SUCCESS and the call stops before any SSID lookup
        	// state is built.
        	if (count<=0) {
        		migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,null,"Snr_WirelessClient_Info",count,migrationWirelessClientCount);
				return true;
			}
        	// Lookup caches kept for the whole call, across pages. This map goes from a radio
        	// interface key to an SSID record; ssid2Ssid goes from an SSID MAC plus name key to an
        	// SSID record.
        	Map<String, WirelessSSID> radioInterfaceName2Ssid = new HashMap<>();
			Map<String, WirelessSSID> ssid2Ssid = new HashMap<>();
			// Devices whose SSID records were already loaded, so each device is queried at most
			// once per call. contains scans the list, so each check costs time in proportion to
			// the number of devices loaded.
			List<String> useDeviceIds = new ArrayList<>();
        	// Holds the last client built; it is used only in the error log.
        	WirelessClient wirelessClient = null;
        	List<Document> wirelessClientList = null;
        	int j = 1;
        	// Step of 100, matching the page size of the read below: count 250 gives pages 1, 2
        	// and 3.
        	for (long i = count; i > 0; i -= 100) {
        		// Status re-read per page. A change to SUCCESS or Failure ends the call with true.
        		tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WirelessClient_Info");
            	if (tableStatus != null&&(tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue()||tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())) {
    				return true;
    			}
        		// Page j of up to 100 client documents.
        		wirelessClientList = dv7DataMovePersistence.selectByPage(input, "Snr_WirelessClient_Info", j, 100L);
        		j++;
        		List<WirelessClient> wirelessClients = Lists.newArrayList();
        		for (Document client : wirelessClientList) {
        			// A missing _id or DevId logs the document and skips it.
        			if (client.get("_id")==null||client.get("DevId")==null) {
        				log.error("Object: {}, Data abnormity",client);
        				continue;
        			}
        			String deviceId = StringUtils.resetId(client.getString("DevId"));
        			// The client's device must exist before its AP is considered.
        			if (!deviceDBService.checkDevice(deviceId)) {
        				log.error("Object: {}, wirelessClient device doesn't exist",client);
        				continue;
        			}
        			// Without APId, the client's own device id serves as its AP id, and the next
        			// checkDevice call checks that same id again.
        			String apId = client.get("APId")==null?deviceId:StringUtils.resetId(client.getString("APId"));
        			// A present APId that fails checkDevice drops the client even though its
        			// device passed.
        			if (!deviceDBService.checkDevice(apId)) {
        				log.error("Object: {}, wirelessClient ap device doesn't exist",client);
        				continue;
        			}
        			wirelessClient = new WirelessClient();
        			wirelessClient.setDeviceId(deviceId);
        			wirelessClient.setApId(apId);
        			// Optional text fields are copied or left null. getString casts, so a
        			// non-string value throws ClassCastException and fails the table.
        			wirelessClient.setApMacAddress(client.get("APMacAddress")==null?null:client.getString("APMacAddress"));
        			wirelessClient.setAssociatingSwitch(client.get("clientAssociatingSwitch")==null?null:client.getString("clientAssociatingSwitch"));
        			wirelessClient.setAuthenticated(client.get("AuthenticatedMode")==null?null:client.getString("AuthenticatedMode"));
        			// CreatedTime fills the authentication time; the record's own creation time
        			// comes from ExecTime further down.
        			wirelessClient.setAuthTime(client.get("CreatedTime")==null?null:client.getDate("CreatedTime"));
        			wirelessClient.setClientBSSID(client.get("clientBSSID")==null?null:client.getString("clientBSSID"));
        			wirelessClient.setClientRadioInterface(client.get("clientRadioInterface")==null?null:client.getString("clientRadioInterface"));
        			// Age text is converted with Utils.formatSysUpTime before it becomes
        			// connectionTime. An absent Age stays null.
        			wirelessClient.setConnectionTime(client.get("Age")==null?null:Utils.formatSysUpTime(client.getString("Age")));
        			// Index stays null when absent rather than defaulting to 0.
        			wirelessClient.setIndex(client.get("Index")==null?null:client.getInteger("Index"));
        			wirelessClient.setIp(client.get("ClientIP")==null?null:client.getString("ClientIP"));
        			wirelessClient.setMac(client.get("ClientMac")==null?null:client.getString("ClientMac"));
        			wirelessClient.setRadioInterface(client.get("radioInterface")==null?null:client.getString("radioInterface"));
        			// SSID is copied first so that the check below can see whether the source
        			// already named it.
        			wirelessClient.setSsid(client.get("SSIDName")==null?null:client.getString("SSIDName"));
        			// Without an SSID name, derive it from the device's radio interface or BSSID
        			if (!Utils.isEmpty(wirelessClient.getRadioInterface())&& Utils.isEmpty(wirelessClient.getSsid())) {
						// Loads this device's SSID records when its first client appears and
						// returns the same map object. ssid2Ssid and useDeviceIds are filled in
						// place.
						radioInterfaceName2Ssid = radioInterfaceName2Ssid(deviceId, radioInterfaceName2Ssid,
								useDeviceIds, ssid2Ssid);
						// First try: the device id plus the trimmed, lower-cased radio interface.
						// Device d1 with interface "Wlan0" looks up "d1wlan0".
						WirelessSSID ssid = radioInterfaceName2Ssid
								.get(deviceId + wirelessClient.getRadioInterface().trim().toLowerCase());
						if (ssid == null) {
							// Second try appends vap0 before trimming and lower-casing. "Wlan0"
							// becomes "d1wlan0vap0", which matches an SSID record whose interface
							// name is wlan0vap0 in any letter case.
							ssid = radioInterfaceName2Ssid
									.get(deviceId + (wirelessClient.getRadioInterface() + "vap0").trim().toLowerCase());
						}
						if (ssid == null) {
							// Last try uses the second map, keyed by device id, SSID MAC and SSID
							// name, fed here with the client BSSID and the client's SSID value.
							ssid = ssid2Ssid.get(deviceId+wirelessClient.getClientBSSID() + wirelessClient.getSsid());

						}
						// Only a match sets the SSID, protocol and authentication type, taken from
						// the record's SSID name, wifi mode and authentication mode. Without a
						// match the client keeps its empty SSID.
						if (ssid != null) {
							wirelessClient.setSsid(ssid.getSsidName());
							wirelessClient.setProtocol(ssid.getWifiMode());
							wirelessClient.setAuthenticationType(ssid.getSsidAuthenticationMode());
						}
					}
        			// Traffic counters default to 0 and are otherwise cast by getDouble. A counter
        			// stored as Int32 or Int64 throws ClassCastException and fails the table.
        			wirelessClient.setRxBytes(client.get("RxBytes")==null?0:client.getDouble("RxBytes"));
        			wirelessClient.setRxPackets(client.get("RxPackets")==null?0:client.getDouble("RxPackets"));
        			// Switch address fields stay null when absent.
        			wirelessClient.setSwitchIpAddress(client.get("clientSwitchIpAddress")==null?null:client.getString("clientSwitchIpAddress"));
        			wirelessClient.setSwitchMacAddress(client.get("clientSwitchMacAddress")==null?null:client.getString("clientSwitchMacAddress"));
        			wirelessClient.setTxBytes(client.get("TxBytes")==null?0:client.getDouble("TxBytes"));
        			wirelessClient.setTxPackets(client.get("TxPackets")==null?0:client.getDouble("TxPackets"));
        			// The creation time is the source ExecTime. Without it, createTime and
        			// createTimestamp are both set to null.
        			Date now = client.get("ExecTime")==null?null:client.getDate("ExecTime");
        			wirelessClient.setCreateTime(now);
        			wirelessClient.setCreateTimestamp(now==null?null:now.getTime());
        			// Counted before the batch write, so the total includes records whose write
        			// later fails.
        			migrationWirelessClientCount++;
        			wirelessClients.add(wirelessClient);
        		}
        		try {
        			// Page write, then progress update, in one try. A failure skips the update and
        			// is only logged.
        			wirelessClientDBService.adds(wirelessClients);
        			migrationStatisticsService.modifyMigrationSum(null, null, "Snr_WirelessClient_Info", migrationWirelessClientCount, null, null);
        		} catch (Exception e) {
        			// Logs the last client built as a sample; the paging loop continues.
        			log.error("Object: {}, add wirelessClient failed , Exception : {}",wirelessClient,e);
        		}
			}
        	// Final SUCCESS with the source count and the accepted total.
        	migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,null,"Snr_WirelessClient_Info",count,migrationWirelessClientCount);
			return true;
        } catch (Exception e) {
            // Any read or conversion error fails the whole table. The SSID caches are discarded
            // with the call.
            log.error("migrate data fail --{}",e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), "Snr_WirelessClient_Info", null, null, null);
			return false;
        }
    }

	/**
	 * Copies Snr_Wireless_Info into wirelessSSIDDBService. APId is optional and falls back to the
	 * device id. These stored records are what radioInterfaceName2Ssid reads later, so this
	 * migration fills the SSID lookups used by migrateWirelessClient.
	 */
	@Override
	public boolean migrateWirelessSSID(MongoURIParamsV2 input) {
		try {
			// Table already finished or failed: nothing is done.
			MigrationStatistics tableStatus = migrationStatisticsService
					.queryMigrationStatisticsByTableName("Snr_Wireless_Info");
			if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
					|| tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
				return true;
			}
			// Source size for the loop bound and the statistics.
			long count = dv7DataMovePersistence.count(input, "Snr_Wireless_Info");
			long migrationWirelessSsidCount = 0;
			// The row moves to RUN before the empty check.
			migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null,
					"Snr_Wireless_Info", count, migrationWirelessSsidCount);
			
			// An empty source finishes with zero totals.
			if (count <= 0) {
				migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
						"Snr_Wireless_Info", count, migrationWirelessSsidCount);
				return true;
			}
			// The last SSID built, kept for the write error log.
			WirelessSSID wirelessSSID = null;
			List<Document> wirelessSSIDList = null;
			int j = 1;
			// Batches of 100: count 99 reads one page, and count 200 reads two.
			for (long i = count; i > 0; i -= 100) {
				// Stops between pages if the status changed.
				tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_Wireless_Info");
				if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
						|| tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
					return true;
				}
				// Page j of up to 100 documents, selected by page number.
				wirelessSSIDList = dv7DataMovePersistence.selectByPage(input, "Snr_Wireless_Info", j, 100L);
				j++;
				List<WirelessSSID> wirelessSSIDS = Lists.newArrayList();
				for (Document ssid : wirelessSSIDList) {
					// Needs _id and DevId; anything else is logged and skipped.
					if (ssid.get("_id") == null || ssid.get("DevId") == null) {
						log.error("Object: {}, Data abnormity", ssid);
						continue;
					}
					String deviceId = StringUtils.resetId(ssid.getString("DevId"));
					// Unknown device: the record is dropped and not counted.
					if (!deviceDBService.checkDevice(deviceId)) {
						log.error("Object: {}, wirelessSSID device doesn't exist", ssid);
						continue;
					}
					// A missing APId reuses the device id, so every stored SSID carries an AP id.
					String apId = ssid.get("APId") == null ? deviceId : StringUtils.resetId(ssid.getString("APId"));
					// A present but unknown APId drops the record.
					if (!deviceDBService.checkDevice(apId)) {
						log.error("Object: {}, wirelessSSID ap device doesn't exist", ssid);
						continue;
					}
					wirelessSSID = new WirelessSSID();
					wirelessSSID.setDeviceId(deviceId);
					wirelessSSID.setApId(apId);
					wirelessSSID.setApMode(ssid.get("ApMode")==null?null:ssid.getString("ApMode"));
					// Channel and SSIDIndex default to 0; the other optional fields stay null.
					wirelessSSID.setChannel(ssid.get("Channel")==null?0:ssid.getInteger("Channel"));
					wirelessSSID.setIndex(ssid.get("Index")==null?null:ssid.getInteger("Index"));
					// InterfaceName is the field radioInterfaceName2Ssid indexes by, after
					// trimming and lower-casing it.
					wirelessSSID.setInterfaceName(ssid.get("InterfaceName")==null?null:ssid.getString("InterfaceName"));
					wirelessSSID.setManagedApMac(ssid.get("ManagedApMac")==null?null:ssid.getString("ManagedApMac"));
					wirelessSSID.setPrimarySsid(ssid.get("PrimarySsid")==null?null:ssid.getString("PrimarySsid"));
					wirelessSSID.setRadioBand(ssid.get("RadioBand")==null?null:ssid.getString("RadioBand"));
					wirelessSSID.setRadioId(ssid.get("RadioId")==null?null:ssid.getString("RadioId"));
					wirelessSSID.setRadioMac(ssid.get("RadioMac")==null?null:ssid.getString("RadioMac"));
					wirelessSSID.setRadioName(ssid.get("RadioName")==null?null:ssid.getString("RadioName"));
					// RadioState is unboxed without a null check. true gives Enable and false
					// gives Disable, while an absent field throws NullPointerException and fails
					// the table.
					wirelessSSID.setRadioState(ssid.getBoolean("RadioState")?"Enable":"Disable");
					wirelessSSID.setSsidAuthenticationMode(ssid.get("SSIDAuthenticationMode")==null?null:ssid.getString("SSIDAuthenticationMode"));
					wirelessSSID.setSsidIndex(ssid.get("SSIDIndex")==null?0:ssid.getInteger("SSIDIndex"));
					// SSIDMac and SSIDName together form the second lookup key in
					// radioInterfaceName2Ssid.
					wirelessSSID.setSsidMac(ssid.get("SSIDMac")==null?null:ssid.getString("SSIDMac"));
					wirelessSSID.setSsidName(ssid.get("SSIDName")==null?null:ssid.getString("SSIDName"));
					// Read as a boxed Boolean so that absence can be handled: null and false store
					// Disable, and true stores Enable.
					Boolean ssidState = ssid.getBoolean("SSIDState");
					if (ssidState==null||!ssidState) {
						
						wirelessSSID.setSsidState("Disable");
					}
					else {
						if (ssidState) {
							wirelessSSID.setSsidState("Enable");
						}
					}
					// VapId and WifiMode are copied as text. wifiMode later supplies a client's
					// protocol when its SSID is derived.
					wirelessSSID.setVapId(ssid.get("VapId")==null?null:ssid.getString("VapId"));
					wirelessSSID.setWifiMode(ssid.get("WifiMode")==null?null:ssid.getString("WifiMode"));
					// The source ExecTime is the creation time. When it is absent, both time
					// fields are null.
					Date now = ssid.get("ExecTime") == null ? null : ssid.getDate("ExecTime");
					wirelessSSID.setCreateTime(now);
					wirelessSSID.setCreateTimestamp(now == null ? null : now.getTime());
					migrationWirelessSsidCount++;
					wirelessSSIDS.add(wirelessSSID);
				}
				try {
					// Write and progress update share one try. A failed write is logged and the
					// next page runs.
					wirelessSSIDDBService.adds(wirelessSSIDS);
        			migrationStatisticsService.modifyMigrationSum(null, null, "Snr_Wireless_Info", migrationWirelessSsidCount, null, null);
				} catch (Exception e) {
        			log.error("Object: {}, add wirelessClient failed , Exception : {}",wirelessSSID,e);
				}
			}
			// Final SUCCESS row for this table.
			migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
					"Snr_Wireless_Info", count, migrationWirelessSsidCount);
			return true;
		} catch (Exception e) {
			// Failure is stored with the exception message.
			log.error("migrate data fail --{}", e);
			migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
					"Snr_Wireless_Info", null, null, null);
			return false;
		}
	}

    /**
     * Copies Snr_MngAP_Status into managedAPStatusDBService. A record needs _id, APId and
     * SwitchId, and both ids must pass checkDevice. Every row gets the run time, which also stands
     * in for an absent connection age.
     */
    @Override
    public boolean migrateManagedAPStatus(MongoURIParamsV2 input) {
        try {
            //查询数据是否已经迁移完成
            MigrationStatistics migrationStatisticsQuery = migrationStatisticsService
                    .queryMigrationStatisticsByTableName("Snr_MngAP_Status");
            // An earlier SUCCESS or Failure ends the call with true.
            if (migrationStatisticsQuery != null && (migrationStatisticsQuery.getStatus() == MigrationStatusEnum.SUCCESS
                    .getValue() || migrationStatisticsQuery.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            //获取旧数据总量
            long countOld = dv7DataMovePersistence.count(input, "Snr_MngAP_Status");
            // Accepted-record counter, published after each page.
            long countNew = 0;
            //初始化迁移统计
            migrationStatisticsService
                    .upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null,
                            "Snr_MngAP_Status", countOld, countNew);
            //检查数据无需迁移，直接保存迁移结果并返回
            if (countOld <= 0) {
                // Empty source: SUCCESS with zero totals and no paging.
                migrationStatisticsService
                        .upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                                "Snr_MngAP_Status", countOld, countNew);
                return true;
            }
            // 分页迁移数据
            long dv7PageSize = 100;
            // Advanced inside the read call with pageNo++, so the first read asks for page 1 and
            // the next for page 2.
            int pageNo = 1;
            ManagedAPStatus managedAPStatus = null;
            List<Document> documents = null;
            // Captured once: date for createTime, and time in milliseconds for createTimestamp and
            // for the connection-time fallback.
            Date date = new Date();
            long time = date.getTime();
            // The same dv7PageSize drives both the loop step and the read size, so the two cannot
            // drift apart.
            for (long i = countOld; i > 0; i -= dv7PageSize) {
                // Per-page status check; SUCCESS or Failure ends the loop with true.
                migrationStatisticsQuery = migrationStatisticsService
                        .queryMigrationStatisticsByTableName("Snr_MngAP_Status");
                if (migrationStatisticsQuery != null && (migrationStatisticsQuery
                        .getStatus() == MigrationStatusEnum.SUCCESS.getValue() || migrationStatisticsQuery.getStatus()
                        == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                // A page of up to dv7PageSize documents, by page number.
                documents = dv7DataMovePersistence.selectByPage(input, "Snr_MngAP_Status", pageNo++, dv7PageSize);
                List<ManagedAPStatus> managedAPStatuses = Lists.newArrayList();
                for (Document document : documents) {
                    // The AP key is spelled APId in this table, unlike ApId in the statistics and
                    // radio tables.
                    if (document.get("_id") == null || document.get("APId") == null || document.get("SwitchId") == null) {
                        log.error("Object: {}, Data abnormity", document);
                        continue;
                    }
                    String apId = StringUtils.resetId(document.getString("APId"));
                    // The AP is checked first, then the switch; failing either check skips the
                    // record.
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
                    // The client count is read with getInteger and widened to long. Absent means
                    // 0.
                    managedAPStatus.setAuthClientsCount(document.get("ManagedAPAuthenticatedClients") == null ? 0L : document.getInteger("ManagedAPAuthenticatedClients"));
                    managedAPStatus.setCodeDownloadStatus(document.get("ManagedAPCodeDownloadStatus") == null ? null : document.getString("ManagedAPCodeDownloadStatus"));
                    managedAPStatus.setConfigFailureErrMsg(document.get("ManagedAPConfigFailureErrMsg") == null ? null : document.getString("ManagedAPConfigFailureErrMsg"));
                    // Kept as text until the fallback is chosen.
                    String connetionTime = document.get("ManagedAPAge") == null ? null : document.getString("ManagedAPAge");
                    // With no ManagedAPAge, the connection time is the run's own millisecond
                    // timestamp. Otherwise Utils.formatSysUpTime converts the text.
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
                    // Read as text for the same conversion.
                    String sysUpTime = document.get("ManagedAPSysUpTime") == null ? null : document.getString("ManagedAPSysUpTime");
                    // A missing uptime becomes 0, not the run time used for the connection time
                    // above.
                    managedAPStatus.setSysUpTime(sysUpTime == null ?  0L : Utils.formatSysUpTime(sysUpTime));
                    managedAPStatus.setVendorId(document.get("ManagedAPVendorId") == null ? null : document.getString("ManagedAPVendorId"));
                    // All rows of this run share date and time.
                    managedAPStatus.setCreateTime(date);
                    managedAPStatus.setCreateTimestamp(time);
                    countNew++;
                    managedAPStatuses.add(managedAPStatus);
                }
                try {
                    // Write plus sum update. A failure is logged and paging goes on.
                    managedAPStatusDBService.adds(managedAPStatuses);
                    migrationStatisticsService
                            .modifyMigrationSum(null, null,
                                    "Snr_MngAP_Status", countNew, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add managedAPStatus failed , Exception : {}", managedAPStatus, e);
                }
            }
            // Final SUCCESS with the old and new totals.
            migrationStatisticsService
                    .upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                            "Snr_MngAP_Status", countOld, countNew);
            return true;
        } catch (Exception e) {
            // Failure with its message; false is returned.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService
                    .modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                            "Snr_MngAP_Status", null, null, null);
            return false;
        }
    }

    /**
     * Copies Snr_MngAP_Statistics into managedAPStatisticsDBService. The AP key is spelled ApId
     * here. Counters absent from the source become 0, and every row gets the run timestamp.
     */
    @Override
    public boolean migrateManagedAPStatistics(MongoURIParamsV2 input) {
        try {
            //查询数据是否已经迁移完成
            MigrationStatistics migrationStatisticsQuery = migrationStatisticsService
                    .queryMigrationStatisticsByTableName("Snr_MngAP_Statistics");
            // Gate on this table's row.
            if (migrationStatisticsQuery != null && (migrationStatisticsQuery.getStatus() == MigrationStatusEnum.SUCCESS
                    .getValue() || migrationStatisticsQuery.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            //获取旧数据总量
            long countOld = dv7DataMovePersistence.count(input, "Snr_MngAP_Statistics");
            // Records accepted so far.
            long countNew = 0;
            //初始化迁移统计
            migrationStatisticsService
                    .upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null,
                            "Snr_MngAP_Statistics", countOld, countNew);
            //检查数据无需迁移，直接保存迁移结果并返回
            if (countOld <= 0) {
                // An empty source finishes at once.
                migrationStatisticsService
                        .upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                                "Snr_MngAP_Statistics", countOld, countNew);
                return true;
            }
            // 分页迁移数据
            long dv7PageSize = 100;
            // The first read is page 1; pageNo++ in the call advances it.
            int pageNo = 1;
            ManagedAPStatistics managedAPStatistics = null;
            List<Document> documents = null;
            // One creation time for the whole run.
            Date date = new Date();
            long time = date.getTime();
            // Loop step equal to the read size.
            for (long i = countOld; i > 0; i -= dv7PageSize) {
                // Stops between pages on SUCCESS or Failure.
                migrationStatisticsQuery = migrationStatisticsService
                        .queryMigrationStatisticsByTableName("Snr_MngAP_Statistics");
                if (migrationStatisticsQuery != null && (migrationStatisticsQuery
                        .getStatus() == MigrationStatusEnum.SUCCESS.getValue() || migrationStatisticsQuery.getStatus()
                        == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                // Reads up to 100 documents for the current page.
                documents = dv7DataMovePersistence.selectByPage(input, "Snr_MngAP_Statistics", pageNo++, dv7PageSize);
                List<ManagedAPStatistics> managedAPStatisticsLists = Lists.newArrayList();
                for (Document document : documents) {
                    // _id, ApId and SwitchId are required.
                    if (document.get("_id") == null || document.get("ApId") == null || document.get("SwitchId") == null) {
                        log.error("Object: {}, Data abnormity", document);
                        continue;
                    }
                    String apId = StringUtils.resetId(document.getString("ApId"));
                    // The AP must exist, then the switch.
                    if (!deviceDBService.checkDevice(apId)) {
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
                    // ARP counts are read with getInteger and widened to long, with default 0L. A
                    // count stored as Int64 throws ClassCastException.
                    managedAPStatistics.setArpReqsFromBcastToUcast(document.get("ManagedAPARPReqsFromBcastToUcast") == null ? 0L : document.getInteger("ManagedAPARPReqsFromBcastToUcast"));
                    managedAPStatistics.setBroadcastedArpReqs(document.get("ManagedAPFilteredARPRequest") == null ? 0L : document.getInteger("ManagedAPFilteredARPRequest"));
                    // Ethernet and WLAN counters are read with getLong and widened to double by
                    // the 0.0 default, so a stored 1500L becomes 1500.0. A counter stored as Int32
                    // throws ClassCastException and fails the table.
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
                    // The run time, not a source time.
                    managedAPStatistics.setCreateTime(date);
                    managedAPStatistics.setCreateTimestamp(time);
                    // Counted before the write.
                    countNew++;
                    managedAPStatisticsLists.add(managedAPStatistics);
                }
                try {
                    // Write and sum update together.
                    managedAPStatisticsDBService.adds(managedAPStatisticsLists);
                    migrationStatisticsService
                            .modifyMigrationSum(null, null,
                                    "Snr_MngAP_Statistics", countNew, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add managedAPStatistics failed , Exception : {}", managedAPStatistics, e);
                }
            }
            // SUCCESS with both totals.
            migrationStatisticsService
                    .upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                            "Snr_MngAP_Statistics", countOld, countNew);
            return true;
        } catch (Exception e) {
            // Failure with its message.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService
                    .modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                            "Snr_MngAP_Statistics", null, null, null);
            return false;
        }
    }

    /**
     * Copies Snr_MngAP_Radio_Status into managedAPRadioStatusDBService. Several numbers arrive as
     * text and are parsed. A malformed one throws NumberFormatException into the outer catch and
     * fails the whole table, not only the record.
     */
    @Override
    public boolean migrateManagedAPRadioStatus(MongoURIParamsV2 input) {
        try {
            // Nested null and status checks, with the same effect as the single-condition gate in
            // the other methods.
            MigrationStatistics migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_MngAP_Radio_Status");
            if (migrationStatistics != null) {
                if (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue()) {
                    return true;
                }
            }

            // Source total.
            long count = dv7DataMovePersistence.count(input, "Snr_MngAP_Radio_Status");
            long migrationManagedAPRadioStatusCount = 0L;
            // RUN is recorded before the empty check.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, "Snr_MngAP_Radio_Status", count, migrationManagedAPRadioStatusCount);
            // Empty: SUCCESS, no paging.
            if (count <= 0L) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Snr_MngAP_Radio_Status", count, migrationManagedAPRadioStatusCount);
                return true;
            }
            // One local page size, used for both the loop step and the read.
            long pageSize = 100L;
            // Run time shared by every row.
            Date now = new Date();
            ManagedAPRadioStatus managedAPRadioStatus = null;
            List<Document> managedAPRadioStatusList = null;
            int j = 1;
            // Passes equal ceil(count / 100).
            for (long i = count; i > 0L; i -= pageSize) {
                // Re-read before every page.
                migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_MngAP_Radio_Status");
                if (migrationStatistics != null) {
                    if (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue()) {
                        return true;
                    }
                }
                // Page j, by page number.
                managedAPRadioStatusList = dv7DataMovePersistence.selectByPage(input, "Snr_MngAP_Radio_Status", j, pageSize);
                j++;
                List<ManagedAPRadioStatus> managedAPRadioStatuses = Lists.newArrayList();
                for (Document managedAP : managedAPRadioStatusList) {
                    // _id, ApId and SwitchId are required.
                    if (managedAP.get("_id") == null || managedAP.get("ApId") == null || managedAP.get("SwitchId") == null) {
                        log.error("Object: {}, Data abnormity", managedAP);
                        continue;
                    }

                    String apId = StringUtils.resetId(managedAP.getString("ApId"));
                    // AP device check.
                    if (!deviceDBService.checkDevice(apId)) {
                        log.error("Object: {}, managedAPRadioStatus switch device doesn't exist", apId);
                        continue;
                    }

                    String switchId = StringUtils.resetId(managedAP.getString("SwitchId"));
                    // Switch device check.
                    if (!deviceDBService.checkDevice(switchId)) {
                        log.error("Object: {}, managedAPRadioStatus switch device doesn't exist", managedAP);
                        continue;
                    }

                    managedAPRadioStatus = new ManagedAPRadioStatus();
                    managedAPRadioStatus.setSwitchId(switchId);
                    managedAPRadioStatus.setApId(apId);
                    managedAPRadioStatus.setApMac(managedAP.get("ManagedAPMacAddress") == null ? null : managedAP.getString("ManagedAPMacAddress"));
                    // The authenticated client count stays text in this table.
                    managedAPRadioStatus.setAuthClients(managedAP.get("RadioAuthenticatedClients") == null ? null : managedAP.getString("RadioAuthenticatedClients"));
                    managedAPRadioStatus.setBandwidth(managedAP.get("RadioBandwidth") == null ? null : managedAP.getString("RadioBandwidth"));
                    // Channel defaults to 0; getInteger casts, so a non-Int32 value throws.
                    managedAPRadioStatus.setChannel(managedAP.get("RadioChannel") == null ? 0 : managedAP.getInteger("RadioChannel"));
                    managedAPRadioStatus.setFixedChannelAction(managedAP.get("RadioFixedChannelAction") == null ? null : managedAP.getString("RadioFixedChannelAction"));
                    // Stored as the text true or false through toString. Absent stays null.
                    managedAPRadioStatus.setFixedChannelIndicator(managedAP.get("RadioFixedChannelIndicator") == null ? null : managedAP.getBoolean("RadioFixedChannelIndicator").toString());
                    managedAPRadioStatus.setFixedPower(managedAP.get("RadioFixedPower") == null ? null : managedAP.getString("RadioFixedPower"));
                    managedAPRadioStatus.setFixedPowerAction(managedAP.get("RadioFixedPowerAction") == null ? null : managedAP.getString("RadioFixedPowerAction"));
                    managedAPRadioStatus.setFixedPowerIndicator(managedAP.get("RadioFixedPowerIndicator") == null ? null : managedAP.getBoolean("RadioFixedPowerIndicator").toString());
                    managedAPRadioStatus.setMac(managedAP.get("RadioMacAddress") == null ? null : managedAP.getString("RadioMacAddress"));
                    managedAPRadioStatus.setMcaStatus(managedAP.get("RadioMCAStatus") == null ? null : managedAP.getString("RadioMCAStatus"));
                    managedAPRadioStatus.setMpaStatus(managedAP.get("RadioMPAStatus") == null ? null : managedAP.getString("RadioMPAStatus"));
                    // Text parsed with Integer.valueOf: "12" gives 12, while empty or non-numeric
                    // text throws NumberFormatException and fails the table.
                    managedAPRadioStatus.setNeighborCount(managedAP.get("RadioNeighborCount") == null ? 0 : Integer.valueOf(managedAP.getString("RadioNeighborCount")));
                    managedAPRadioStatus.setRadioInterface(managedAP.get("RadioInterface") == null ? null : managedAP.getString("RadioInterface"));

                    // Always a list, empty when the source has no channels.
                    List<Integer> supportedChannels = new ArrayList<>();
                    String supportedChannelsString = managedAP.get("SupportedChannels") == null ? null : managedAP.getString("SupportedChannels");
                    // Comma-separated text is split and parsed piece by piece, so "1,6,11" becomes
                    // [1, 6, 11]. Pieces are not trimmed, so "1, 6" throws on " 6".
                    if (!Utils.isEmpty(supportedChannelsString)) {
                        String[] supportedChannelArray = supportedChannelsString.split(",");
                        for (int idx = 0; idx < supportedChannelArray.length; ++idx) {
                            supportedChannels.add(Integer.valueOf(supportedChannelArray[idx]));
                        }
                    }
                    managedAPRadioStatus.setSupportedChannels(supportedChannels);
                    managedAPRadioStatus.setTxPower(managedAP.get("RadioTxPower") == null ? null : managedAP.getString("RadioTxPower"));
                    // Utilization text is parsed like the neighbour count; absent means 0.
                    managedAPRadioStatus.setWlanUtilization(managedAP.get("RadioWLANUtilization") == null ? 0 : Integer.valueOf(managedAP.getString("RadioWLANUtilization")));
                    managedAPRadioStatus.setCreateTime(now);
                    managedAPRadioStatus.setCreateTimestamp(now.getTime());
                    // Counted before the batch write.
                    ++migrationManagedAPRadioStatusCount;

                    managedAPRadioStatuses.add(managedAPRadioStatus);
                }
                try {
                    // Write and sum update in one try.
                    managedAPRadioStatusDBService.adds(managedAPRadioStatuses);
                    migrationStatisticsService.modifyMigrationSum(null, null, "Snr_MngAP_Radio_Status", migrationManagedAPRadioStatusCount, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add ManagedAPRadioStatus failed , Exception : {}", managedAPRadioStatus, e);
                }
            }

            // SUCCESS with both totals.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Snr_MngAP_Radio_Status", count, migrationManagedAPRadioStatusCount);

            return true;
        } catch (Exception e) {
            // Failure with its message.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), "Snr_MngAP_Radio_Status", null, null, null);
            return false;
        }
    }

    /**
     * Copies Snr_MngAP_Radio_Statistics into managedAPRadioStatisticsDBService. Every counter is
     * read as Int64 with getLong. The default in each ternary decides the stored type: 0L keeps a
     * long, and 0.0 widens the value to double.
     */
    @Override
    public boolean migrateManagedAPRadioStatistics(MongoURIParamsV2 input) {
        try {
            // Gate on this table's row.
            MigrationStatistics migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_MngAP_Radio_Statistics");
            if (migrationStatistics != null) {
                if (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue()) {
                    return true;
                }
            }

            // Source total.
            long count = dv7DataMovePersistence.count(input, "Snr_MngAP_Radio_Statistics");
            long migrationmanagedAPCount = 0L;
            // RUN before the empty check.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, "Snr_MngAP_Radio_Statistics", count, migrationmanagedAPCount);
            // Empty source: SUCCESS, no paging.
            if (count <= 0L) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Snr_MngAP_Radio_Statistics", count, migrationmanagedAPCount);
                return true;
            }
            // Page size for both the loop step and the read.
            long pageSize = 100L;
            // Run time shared by every row.
            Date now = new Date();
            ManagedAPRadioStatistics managedAPRadioStatistics = null;
            List<Document> managedAPRadioList = null;
            int j = 1;
            // Passes equal ceil(count / 100).
            for (long i = count; i > 0L; i -= pageSize) {
                // Per-page status check.
                migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_MngAP_Radio_Statistics");
                if (migrationStatistics != null) {
                    if (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue()) {
                        return true;
                    }
                }
                // Page j of up to 100 documents.
                managedAPRadioList = dv7DataMovePersistence.selectByPage(input, "Snr_MngAP_Radio_Statistics", j, pageSize);
                j++;
                List<ManagedAPRadioStatistics> managedAPRadioStatisticsList = Lists.newArrayList();
                for (Document managedAP : managedAPRadioList) {
                    // _id, ApId and SwitchId are required.
                    if (managedAP.get("_id") == null || managedAP.get("ApId") == null || managedAP.get("SwitchId") == null) {
                        log.error("Object: {}, Data abnormity", managedAP);
                        continue;
                    }

                    // AP device check.
                    String apId = StringUtils.resetId(managedAP.getString("ApId"));
                    if (!deviceDBService.checkDevice(apId)) {
                        log.error("Object: {}, ManagedAPRadioStatistics ap device doesn't exist", managedAP);
                        continue;
                    }

                    // Switch device check.
                    String switchId = StringUtils.resetId(managedAP.getString("SwitchId"));
                    if (!deviceDBService.checkDevice(switchId)) {
                        log.error("Object: {}, ManagedAPRadioStatistics switch device doesn't exist", managedAP);
                        continue;
                    }

                    managedAPRadioStatistics = new ManagedAPRadioStatistics();
                    managedAPRadioStatistics.setSwitchId(switchId);
                    managedAPRadioStatistics.setApId(apId);
                    // The 0L default keeps a long, as it does for the FCS, multiple-retry, RTS and
                    // WEP counts.
                    managedAPRadioStatistics.setAckFailure(managedAP.get("ManagedAPRadioACKFailureCount") == null ? 0L : managedAP.getLong("ManagedAPRadioACKFailureCount"));
                    managedAPRadioStatistics.setApMac(managedAP.get("ManagedAPMacAddress") == null ? null : managedAP.getString("ManagedAPMacAddress"));
                    // The 0.0 default makes a double, so a stored 42L reaches setFailedCount as
                    // 42.0.
                    managedAPRadioStatistics.setFailedCount(managedAP.get("ManagedAPRadioFailedCount") == null ? 0.0 : managedAP.getLong("ManagedAPRadioFailedCount"));
                    managedAPRadioStatistics.setFcsError(managedAP.get("ManagedAPRadioFCSErrorCount") == null ? 0L : managedAP.getLong("ManagedAPRadioFCSErrorCount"));
                    managedAPRadioStatistics.setFrameDuplicateCount(managedAP.get("ManagedAPRadioFrameDuplicateCount") == null ? 0.0 : managedAP.getLong("ManagedAPRadioFrameDuplicateCount"));
                    managedAPRadioStatistics.setMcastRecvdFrameCount(managedAP.get("ManagedAPRadioMcastRecvdFrameCount") == null ? 0.0 : managedAP.getLong("ManagedAPRadioMcastRecvdFrameCount"));
                    managedAPRadioStatistics.setMcastTxFrameCount(managedAP.get("ManagedAPRadioMcastTxFrameCount") == null ? 0.0 : managedAP.getLong("ManagedAPRadioMcastTxFrameCount"));
                    managedAPRadioStatistics.setMultipleRetry(managedAP.get("ManagedAPRadioMultipleRetryCount") == null ? 0L : managedAP.getLong("ManagedAPRadioMultipleRetryCount"));
                    // Radio interface text, null when absent.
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
                    // Counted before the write.
                    ++migrationmanagedAPCount;

                    managedAPRadioStatisticsList.add(managedAPRadioStatistics);

                }

                try {
                    // Write and sum update in one try.
                    managedAPRadioStatisticsDBService.adds(managedAPRadioStatisticsList);
                    migrationStatisticsService.modifyMigrationSum(null, null, "Snr_MngAP_Radio_Statistics", migrationmanagedAPCount, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add wirelessClient failed , Exception : {}", managedAPRadioStatistics, e);
                }
            }

            // SUCCESS with both totals.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Snr_MngAP_Radio_Statistics", count, migrationmanagedAPCount);

            return true;
        } catch (Exception e) {
            // Failure with its message.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), "Snr_MngAP_Radio_Statistics", null, null, null);
            return false;
        }
    }

    /**
     * Copies Snr_MngAP_VAP_Status into managedAPVAPStatusDBService, one row per virtual AP. Both
     * the ApId and SwitchId devices must exist, and the run time is the creation time.
     */
    @Override
    public boolean migrateManagedAPVAPStatus(MongoURIParamsV2 input) {

        try {
            // Gate on this table's row, held in s.
            MigrationStatistics s = migrationStatisticsService
                    .queryMigrationStatisticsByTableName("Snr_MngAP_VAP_Status");
            if (s != null && (s.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                    || s.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            // Source total.
            long count = dv7DataMovePersistence.count(input, "Snr_MngAP_VAP_Status");
            long migrationManagedAPCount = 0;
            // RUN before the empty check.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),
                                                          0L, null, "Snr_MngAP_VAP_Status", count,
                                                          migrationManagedAPCount);
            // Empty: SUCCESS with zero totals.
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                                                                    "Snr_MngAP_VAP_Status", count, migrationManagedAPCount);
                return true;
            }
            // Run time shared by every row.
            Date now = new Date();
            ManagedAPVAPStatus managedAPVAPStatus = null;
            List<Document> managedAPVAPList = null;
            int j = 1;
            // Step of 100, matching the read size.
            for (long i = count; i > 0; i -= 100) {
                // Per-page gate.
                s = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_MngAP_VAP_Status");
                if (s != null && (s.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || s.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                // Page j, size 100.
                managedAPVAPList = dv7DataMovePersistence.selectByPage(input, "Snr_MngAP_VAP_Status", j, 100L);
                j++;
                List<ManagedAPVAPStatus> managedAPVAPStatuses = Lists.newArrayList();
                // Declared once per page and reassigned for each record.
                String apId;
                String switchId;
                for (Document managedAP : managedAPVAPList) {
                    // _id, ApId and SwitchId are required.
                    if ((managedAP.get("_id") == null || managedAP.get("ApId") == null
                            || managedAP.get("SwitchId") == null)) {
                        log.error("Object: {}, Data abnormity", managedAP);
                        continue;
                    }
                    apId = StringUtils.resetId(managedAP.getString("ApId"));
                    // AP device check.
                    if (!deviceDBService.checkDevice(apId)) {
                        log.error("Object: {}, ManagedAPVAPStatus ap device doesn't exist", managedAP);
                        continue;
                    }
                    switchId = StringUtils.resetId(managedAP.getString("SwitchId"));
                    // Switch device check.
                    if (!deviceDBService.checkDevice(switchId)) {
                        log.error("Object: {}, ManagedAPVAPStatus switch device doesn't exist", managedAP);
                        continue;
                    }
                    managedAPVAPStatus = new ManagedAPVAPStatus();
                    managedAPVAPStatus.setSwitchId(switchId);
                    managedAPVAPStatus.setApId(apId);
                    managedAPVAPStatus.setApMac(
                            managedAP.get("ManagedAPMacAddress") == null ? null : managedAP.getString("ManagedAPMacAddress"));
                    // VAPAuthenticatedClients is text parsed with Integer.valueOf. Absent means 0;
                    // non-numeric text fails the whole table.
                    managedAPVAPStatus.setAuthClientsCount(managedAP.get("VAPAuthenticatedClients") == null ? 0 : Integer.valueOf(managedAP.getString("VAPAuthenticatedClients")));
                    managedAPVAPStatus.setMac(
                            managedAP.get("VAPMacAddress") == null ? null : managedAP.getString("VAPMacAddress"));
                    managedAPVAPStatus.setRadioInterface(
                            managedAP.get("RadioInterface") == null ? null : managedAP.getString("RadioInterface"));
                    // VAPSSID becomes the SSID name.
                    managedAPVAPStatus.setSsid(
                            managedAP.get("VAPSSID") == null ? null : managedAP.getString("VAPSSID"));
                    // VAPId is the source key here; the statistics table uses ManagedVAPId
                    // instead.
                    managedAPVAPStatus.setVapId(
                            managedAP.get("VAPId") == null ? null : managedAP.getString("VAPId"));
                    managedAPVAPStatus.setCreateTime(now);
                    managedAPVAPStatus.setCreateTimestamp(now.getTime());
                    // Added, then counted.
                    managedAPVAPStatuses.add(managedAPVAPStatus);
                    migrationManagedAPCount++;
                }
                try {
                    // Write and sum update in one try.
                    managedAPVAPStatusDBService.adds(managedAPVAPStatuses);
                    migrationStatisticsService.modifyMigrationSum(null, null, "Snr_MngAP_VAP_Status", migrationManagedAPCount, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add managedAPVAPStatus failed , Exception : {}", managedAPVAPStatus, e);
                }
            }
            // SUCCESS with both totals.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Snr_MngAP_VAP_Status", count,
                                                          migrationManagedAPCount);
            return true;
        } catch (Exception e) {
            // Failure with its message.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                                                          "Snr_MngAP_VAP_Status", null, null, null);
            return false;
        }
    }

    /**
     * Copies Snr_MngAP_VAP_Statistics into managedAPVAPStatisticsDBService, with the run time as
     * the creation time and both the ApId and SwitchId devices required.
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
            // Source total.
            long count = dv7DataMovePersistence.count(input, "Snr_MngAP_VAP_Statistics");
            long migrationManagedAPVAPCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),
                                                          0L, null, "Snr_MngAP_VAP_Statistics", count,
                                                          migrationManagedAPVAPCount);
            // Empty: SUCCESS.
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Snr_MngAP_VAP_Statistics", count,
                                                                    migrationManagedAPVAPCount);
                return true;
            }
            Date now = new Date();
            ManagedAPVAPStatistics managedAPVAPStatistics = null;
            List<Document> managedAPVAPList = null;
            int j = 1;
            // Step of 100.
            for (long i = count; i > 0; i -= 100) {
                s = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_MngAP_VAP_Statistics");
                if (s != null && (s.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || s.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                // Page j, size 100.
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
                    // AP device check; the switch is checked next.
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
                    // Association and authentication failure counts stay null when absent, unlike
                    // the WLAN counters below.
                    managedAPVAPStatistics.setClientAssociationFailures(
                            managedAP.get("ManagedVAPAssociationFailures") == null ? null : managedAP.getLong("ManagedVAPAssociationFailures"));
                    managedAPVAPStatistics.setClientAuthenticationFailures(
                            managedAP.get("ManagedVAPAuthenticationFailures") == null ? null : managedAP.getLong("ManagedVAPAuthenticationFailures"));
                    managedAPVAPStatistics.setRadioInterface(
                            managedAP.get("RadioInterface") == null ? null : managedAP.getString("RadioInterface"));
                    // The VAP id comes from ManagedVAPId here, not from VAPId as in the status
                    // table.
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
                    migrationManagedAPVAPCount++;
                }
                try {
                    // Write and sum update in one try.
                    managedAPVAPStatisticsDBService.adds(managedAPVAPStatisticsList);
                    migrationStatisticsService.modifyMigrationSum(null, null, "Snr_MngAP_VAP_Statistics", migrationManagedAPVAPCount, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add wirelessClient failed , Exception : {}", managedAPVAPStatistics, e);
                }
            }
            // SUCCESS with both totals.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Snr_MngAP_VAP_Statistics", count,
                                                          migrationManagedAPVAPCount);
            return true;
        } catch (Exception e) {
            // Failure with its message.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                                                          "Snr_MngAP_VAP_Statistics", null, null, null);
            return false;
        }
    }

    /**
     * Copies Snr_WLErrorPacket_Real into wirelessErrorPacketsHourDBService. Pages are read with
     * both a page number and a last-id cursor, sized by
     * MigrationDataServiceImpl.getBatchMigrationCount(). The source ExecTime fills both creation
     * fields, and the timestamp difference is fixed at 0.
     */
    @Override
    public boolean migrateWirelessErrorPktsReal(MongoURIParamsV2 input) {

        try {
            MigrationStatistics s = migrationStatisticsService
                    .queryMigrationStatisticsByTableName("Snr_WLErrorPacket_Real");
            // Gate on this table's row.
            if (s != null && (s.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                    || s.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            // Source total.
            long count = dv7DataMovePersistence.count(input, "Snr_WLErrorPacket_Real");
            long migrationWirelessCount = 0;
            // RUN before the empty check.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),
                                                          0L, null, "Snr_WLErrorPacket_Real", count,
                                                          migrationWirelessCount);
            // Empty: SUCCESS.
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Snr_WLErrorPacket_Real", count,
                                                                    migrationWirelessCount);
                return true;
            }
            // The last row built, used for the error log.
            WirelessErrorPacketsHour wirelessErrorPacketsHour = null;
            List<Document> wirelessErrorPacketsList = null;
            int j = 1;
            // Id of the last record read, used as the cursor for the next page
            String pageLastOneId = "1";
            // The batch size is fetched again on every step, so the loop step and the read size
            // both follow its current value.
            for (long i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                // Per-page status check.
                s = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WLErrorPacket_Real");
                if (s != null && (s.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || s.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                // Passes the page number and the cursor. The first call passes the initial cursor
                // value set above.
                wirelessErrorPacketsList = dv7DataMovePersistence.selectFastByPage(input, "Snr_WLErrorPacket_Real", j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                j++;
                List<WirelessErrorPacketsHour> wirelessErrorPacketsHours = Lists.newArrayList();
                String deviceId;
                for (Document wireless : wirelessErrorPacketsList) {
                    if ((wireless.get("_id") == null || wireless.get("DevId") == null)) {
                        log.error("Object: {}, Data abnormity", wireless);
                        continue;
                    }
                    // The cursor moves for every record with _id and DevId, before the device
                    // check. It therefore ends each page at the last record read, not the last
                    // record kept.
                    pageLastOneId = wireless.get("_id").toString();
                    deviceId = StringUtils.resetId(wireless.getString("DevId"));
                    if (!deviceDBService.checkDevice(deviceId)) {
                        log.error("Object: {}, wirelessErrorPackets device doesn't exist", wireless);
                        continue;
                    }
                    wirelessErrorPacketsHour = new WirelessErrorPacketsHour();
                    wirelessErrorPacketsHour.setDeviceId(deviceId);
                    // Diff, total and speed fields are copied as Doubles, null when absent.
                    // getDouble throws ClassCastException for integer-typed values.
                    wirelessErrorPacketsHour.setReceivedDiff(wireless.get("ReceivedDiff") ==null ? null : wireless.getDouble("ReceivedDiff"));
                    wirelessErrorPacketsHour.setRxErrorPkts(wireless.get("Received") ==null ? null : wireless.getDouble("Received"));
                    wirelessErrorPacketsHour.setRxSpeed(wireless.get("ReceivedSpeed") ==null ? null : wireless.getDouble("ReceivedSpeed"));
                    // Migrated rows always carry 0 here.
                    wirelessErrorPacketsHour.setTimestampDiff(0L);
                    wirelessErrorPacketsHour.setTransmittedDiff(wireless.get("TransmittedDiff") ==null ? null : wireless.getDouble("TransmittedDiff"));
                    wirelessErrorPacketsHour.setTxErrorPkts(wireless.get("Transmitted") ==null ? null : wireless.getDouble("Transmitted"));
                    wirelessErrorPacketsHour.setTxSpeed(wireless.get("TransmittedSpeed") ==null ? null : wireless.getDouble("TransmittedSpeed"));
                    Date now =  wireless.get("ExecTime") ==null ? null : wireless.getDate("ExecTime");
                    wirelessErrorPacketsHour.setCreateTime(now);
                    // The timestamp is null when ExecTime is absent.
                    wirelessErrorPacketsHour.setCreateTimestamp(now == null ? null : now.getTime());
                    migrationWirelessCount++;
                    wirelessErrorPacketsHours.add(wirelessErrorPacketsHour);
                }
                try {
                    // Write and sum update in one try.
                    wirelessErrorPacketsHourDBService.adds(wirelessErrorPacketsHours);
                    migrationStatisticsService.modifyMigrationSum(null, null, "Snr_WLErrorPacket_Real",  migrationWirelessCount, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add wirelessErrorPackets failed , Exception : {}", wirelessErrorPacketsHour, e);
                }
            }
            // SUCCESS with both totals.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Snr_WLErrorPacket_Real", count,
                    migrationWirelessCount);
            return true;
        } catch (Exception e) {
            // Failure with its message.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                                                          "Snr_WLErrorPacket_Real", null, null, null);
            return false;
        }
    }



    /**
     * 半小时汇总 -> 日粒度
     */
    @Override
    public boolean migrateWirelessErrorPktsHalfHour(MongoURIParamsV2 input) {
        // 统计表信息
        String tableName = "Snr_WLErrorPacket_HalfHour";

        // Writes half-hour error-packet summaries to the day target. The source Sum fields fill
        // the DiffSum setters, and speed min, avg and max are copied one for one.
        try {
            // 先判断表是否已经迁移完成
            MigrationStatistics tableStatus = migrationStatisticsService
                    .queryMigrationStatisticsByTableName(tableName);
            // 已经迁移完成，结束程序
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() ||
                    tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }

            // 获取迁移的数据总条数
            long count = dv7DataMovePersistence.count(input, tableName);
            // Running total of accepted records.
            long migrationMtPktSumCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, tableName, count, migrationMtPktSumCount);
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, tableName, count, migrationMtPktSumCount);
                return true;
            }
            List<Document> wirelessErrorPacketsList = null;
            WirelessErrorPacketsDay wirelessErrorPacketsDay = null;
            int j = 1;
            // Starts at this value and afterwards holds the _id of the last well-formed record
            // read.
            String pageLastOneId = "1";
            // The loop step is the shared batch size, fetched each time.
            for (long i = count; i > 0; i = i - MigrationDataServiceImpl.getBatchMigrationCount()) {
                // 再判断表是否已经迁移完成
                tableStatus = migrationStatisticsService
                        .queryMigrationStatisticsByTableName(tableName);
                // 已经迁移完成，结束程序
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() ||
                        tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }

                // 查询无线的半小时汇总数据
                wirelessErrorPacketsList = dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                // The page number advances after the read.
                j++;
                List<WirelessErrorPacketsDay> wirelessErrorPacketsDays = Lists.newArrayList();
                for (Document wireless : wirelessErrorPacketsList) {
                    // _id and DevId are required.
                    if (wireless.get("_id") == null || wireless.get("DevId") == null) {
                        log.error("Object: {}, Data abnormity", wireless);
                        continue;
                    }
                    // Set before the device check, so records with unknown devices still move the
                    // cursor.
                    pageLastOneId = wireless.get("_id").toString();
                    // 获取设备id
                    String deviceId = StringUtils.resetId(wireless.getString("DevId"));
                    // 判断设备表中是否存在此设备
                    boolean isExistDevice = deviceDBService.checkDevice(deviceId);
                    // 不存在就跳过此数据
                    if (!isExistDevice) {
                        log.error("Object: {}, wirelessErrorPackets device doesn't exist", wireless);
                        continue;
                    }

                    wirelessErrorPacketsDay = new WirelessErrorPacketsDay();
                    wirelessErrorPacketsDay.setDeviceId(deviceId);
                    // Sums and speeds stay null when absent. A value stored as an integer type
                    // makes getDouble throw ClassCastException.
                    Double rxSum = wireless.get("ReceivedSum") == null ? null : wireless.getDouble("ReceivedSum");
                    Double txSum = wireless.get("TransmittedSum") == null ? null : wireless.getDouble("TransmittedSum");
                    Double rxSpeedAvg = wireless.get("ReceivedSpeedAvg") == null ? null : wireless.getDouble("ReceivedSpeedAvg");
                    Double rxSpeedMax = wireless.get("ReceivedSpeedMax") == null ? null : wireless.getDouble("ReceivedSpeedMax");
                    Double rxSpeedMin = wireless.get("ReceivedSpeedMin") == null ? null : wireless.getDouble("ReceivedSpeedMin");
                    Double txSpeedAvg = wireless.get("TransmittedSpeedAvg") == null ? null : wireless.getDouble("TransmittedSpeedAvg");
                    Double txSpeedMax = wireless.get("TransmittedSpeedMax") == null ? null : wireless.getDouble("TransmittedSpeedMax");
                    Double txSpeedMin = wireless.get("TransmittedSpeedMin") == null ? null : wireless.getDouble("TransmittedSpeedMin");

                    wirelessErrorPacketsDay.setReceivedDiffSum(rxSum);
                    wirelessErrorPacketsDay.setTransmittedDiffSum(txSum);
                    wirelessErrorPacketsDay.setRxSpeedAvg(rxSpeedAvg);
                    wirelessErrorPacketsDay.setRxSpeedMax(rxSpeedMax);
                    wirelessErrorPacketsDay.setRxSpeedMin(rxSpeedMin);
                    wirelessErrorPacketsDay.setTxSpeedAvg(txSpeedAvg);
                    wirelessErrorPacketsDay.setTxSpeedMax(txSpeedMax);
                    wirelessErrorPacketsDay.setTxSpeedMin(txSpeedMin);
                    // Only createTime is set for this target; no createTimestamp is written here.
                    Date now = wireless.get("ExecTime") == null ? null : wireless.getDate("ExecTime");
                    wirelessErrorPacketsDay.setCreateTime(now);

                    // Counted before the write.
                    migrationMtPktSumCount++;
                    wirelessErrorPacketsDays.add(wirelessErrorPacketsDay);
                }
                // 保存到数据库
                try {
                    // The day batch is written before the progress sum.
                    wirelessErrorPacketsDayDBService.adds(wirelessErrorPacketsDays);
                    // 每同步一次数据，就更新迁移表中的数据
                    migrationStatisticsService.modifyMigrationSum(null, null, tableName, migrationMtPktSumCount, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add wirelessErrorPacketsDay failed , Exception : {}", wirelessErrorPacketsDay, e);
                }
            }
            // 数据插入成功后 更新数据库统计表状态
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, tableName, count, migrationMtPktSumCount);
        } catch (Exception e) {
            // Failure with its message; false is returned.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                    tableName, null, null, null);
            return false;
        }
        // Reached only after the try finishes normally; early returns inside it never get here.
        return true;
    }

    /**
     * 2小时 数据汇总
     * 2小时 -> 周、月
     */
    @Override
    public boolean migrateWirelessErrorPktsTwoHour(MongoURIParamsV2 input) {
        // 统计表信息
        String tableName = "Snr_WLErrorPacket_TwoHour";

        // Each accepted two-hour record produces one week row and one month row with the same
        // values, so both targets receive the same number of rows per page.
        try {
            // 判断表是否已经迁移完成
            MigrationStatistics tableStatus = migrationStatisticsService
                    .queryMigrationStatisticsByTableName(tableName);
            // 已经迁移完成，结束程序
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() ||
                    tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }

            // 获取迁移的数据总条数
            long count = dv7DataMovePersistence.count(input, tableName);
            // One count per source record, not per row written.
            long migrationMtPktSumCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, tableName, count, migrationMtPktSumCount);
            // Empty: SUCCESS.
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, tableName, count, migrationMtPktSumCount);
                return true;
            }
            List<Document> wirelessErrorPacketsList = null;
            WirelessErrorPacketsWeek wirelessErrorPacketsWeek = null;
            WirelessErrorPacketsMonth wirelessErrorPacketsMonth = null;
            int j = 1;
            // Cursor holding the last well-formed _id read.
            String pageLastOneId = "1";
            // The step is the shared batch size.
            for (long i = count; i > 0; i = i - MigrationDataServiceImpl.getBatchMigrationCount()) {
                // 再判断表是否已经迁移完成
                tableStatus = migrationStatisticsService
                        .queryMigrationStatisticsByTableName(tableName);
                // 已经迁移完成，结束程序
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() ||
                        tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }

                // 查询无线的2小时汇总数据
                wirelessErrorPacketsList = dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                // Page number for the next read.
                j++;
                List<WirelessErrorPacketsWeek> wirelessErrorPacketsWeeks = Lists.newArrayList();
                List<WirelessErrorPacketsMonth> wirelessErrorPacketsMonths = Lists.newArrayList();
                for (Document wireless : wirelessErrorPacketsList) {
                    // _id and DevId are required.
                    if (wireless.get("_id") == null || wireless.get("DevId") == null) {
                        log.error("Object: {}, Data abnormity", wireless);
                        continue;
                    }
                    // The cursor moves before the device check.
                    pageLastOneId = wireless.get("_id").toString();
                    // 获取设备id
                    String deviceId = StringUtils.resetId(wireless.getString("DevId"));
                    // 判断设备表中是否存在此设备
                    boolean isExistDevice = deviceDBService.checkDevice(deviceId);
                    // 不存在就跳过此数据
                    if (!isExistDevice) {
                        log.error("Object: {}, wirelessErrorPackets device doesn't exist", wireless);
                        continue;
                    }

                    // Values are read once and shared by the week and month rows.
                    Double rxSpeedAvg = wireless.get("ReceivedSpeedAvg") == null ? null : wireless.getDouble("ReceivedSpeedAvg");
                    Double rxSpeedMax = wireless.get("ReceivedSpeedMax") == null ? null : wireless.getDouble("ReceivedSpeedMax");
                    Double rxSpeedMin = wireless.get("ReceivedSpeedMin") == null ? null : wireless.getDouble("ReceivedSpeedMin");
                    Double txSpeedAvg = wireless.get("TransmittedSpeedAvg") == null ? null : wireless.getDouble("TransmittedSpeedAvg");
                    Double txSpeedMax = wireless.get("TransmittedSpeedMax") == null ? null : wireless.getDouble("TransmittedSpeedMax");
                    Double txSpeedMin = wireless.get("TransmittedSpeedMin") == null ? null : wireless.getDouble("TransmittedSpeedMin");
                    // The ExecTime is shared by both rows as well.
                    Date now = wireless.get("ExecTime") == null ? null : wireless.getDate("ExecTime");

                    // 插入周表里
                    wirelessErrorPacketsWeek = new WirelessErrorPacketsWeek();
                    wirelessErrorPacketsWeek.setDeviceId(deviceId);
                    wirelessErrorPacketsWeek.setRxSpeedAvg(rxSpeedAvg);
                    wirelessErrorPacketsWeek.setRxSpeedMax(rxSpeedMax);
                    wirelessErrorPacketsWeek.setRxSpeedMin(rxSpeedMin);
                    wirelessErrorPacketsWeek.setTxSpeedAvg(txSpeedAvg);
                    wirelessErrorPacketsWeek.setTxSpeedMax(txSpeedMax);
                    wirelessErrorPacketsWeek.setTxSpeedMin(txSpeedMin);
                    // The sums are read after the week speeds and are shared with the month row
                    // built next.
                    Double rxSum = wireless.get("ReceivedSum") == null ? null : wireless.getDouble("ReceivedSum");
                    Double txSum = wireless.get("TransmittedSum") == null ? null : wireless.getDouble("TransmittedSum");
                    wirelessErrorPacketsWeek.setReceivedDiffSum(rxSum);
                    wirelessErrorPacketsWeek.setTransmittedDiffSum(txSum);
                    wirelessErrorPacketsWeek.setCreateTime(now);
                    // The week row is listed here, the month row at the end of the iteration.
                    wirelessErrorPacketsWeeks.add(wirelessErrorPacketsWeek);

                    // 插入月表里
                    wirelessErrorPacketsMonth = new WirelessErrorPacketsMonth();
                    wirelessErrorPacketsMonth.setDeviceId(deviceId);
                    wirelessErrorPacketsMonth.setRxSpeedAvg(rxSpeedAvg);
                    wirelessErrorPacketsMonth.setRxSpeedMax(rxSpeedMax);
                    wirelessErrorPacketsMonth.setRxSpeedMin(rxSpeedMin);
                    wirelessErrorPacketsMonth.setTxSpeedAvg(txSpeedAvg);
                    wirelessErrorPacketsMonth.setTxSpeedMax(txSpeedMax);
                    wirelessErrorPacketsMonth.setTxSpeedMin(txSpeedMin);

                    wirelessErrorPacketsMonth.setReceivedDiffSum(rxSum);
                    wirelessErrorPacketsMonth.setTransmittedDiffSum(txSum);
                    wirelessErrorPacketsMonth.setCreateTime(now);

                    // One count covers both rows.
                    migrationMtPktSumCount++;
                    wirelessErrorPacketsMonths.add(wirelessErrorPacketsMonth);
                }
                // 保存到数据库
                try {
                    // The week batch is written first. If it succeeds and the month write throws,
                    // the week rows stay while this page's month rows and sum update are not
                    // written. Both log lines print the same exception.
                    wirelessErrorPacketsWeekDBService.adds(wirelessErrorPacketsWeeks);
                    wirelessErrorPacketsMonthDBService.adds(wirelessErrorPacketsMonths);
                    migrationStatisticsService.modifyMigrationSum(null, null, tableName, migrationMtPktSumCount, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add wirelessErrorPacketsWeek failed , Exception : {}", wirelessErrorPacketsWeek, e);
                    log.error("Object: {}, add wirelessErrorPacketsMonth failed , Exception : {}", wirelessErrorPacketsMonth, e);
                }
            }
            // 数据插入成功后 更新数据库统计表状态
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.SUCCESS.getValue(), null, tableName,
                    null, null, null);
        } catch (Exception e) {
            // Failure with its message.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                    tableName, null, null, null);

            return false;
        }
        // True after the try finishes normally.
        return true;
    }

    /**
     * 天数据汇总 -> 季度
     */
    @Override
    public boolean migrateWirelessErrorPktsDay(MongoURIParamsV2 input) {
        // 统计表信息
        String tableName = "Snr_WLErrorPacket_Day";

        // Day error-packet summaries go to the quarter target, with the same field mapping as the
        // half-hour table.
        try {
            // 先判断表是否已经迁移完成
            MigrationStatistics tableStatus = migrationStatisticsService
                    .queryMigrationStatisticsByTableName(tableName);
            // 已经迁移完成，结束程序
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() ||
                    tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }

            // 获取迁移的数据总条数
            long count = dv7DataMovePersistence.count(input, tableName);
            // Running total.
            long migrationMtPktSumCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, tableName, count, migrationMtPktSumCount);
            // Empty: SUCCESS.
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, tableName, count, migrationMtPktSumCount);
                return true;
            }
            List<Document> wirelessErrorPacketsList = null;
            WirelessErrorPacketsQuarter wirelessErrorPacketsQuarter = null;
            int j = 1;
            // Cursor holding the last well-formed _id.
            String pageLastOneId = "1";
            // The step is the shared batch size.
            for (long i = count; i > 0; i = i - MigrationDataServiceImpl.getBatchMigrationCount()) {
                // 再判断表是否已经迁移完成
                tableStatus = migrationStatisticsService
                        .queryMigrationStatisticsByTableName(tableName);
                // 已经迁移完成，结束程序
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() ||
                        tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }

                // 查询无线的天汇总数据
                wirelessErrorPacketsList = dv7DataMovePersistence.selectFastByPage(input, tableName, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                j++;
                List<WirelessErrorPacketsQuarter> wirelessErrorPacketsQuarters = Lists.newArrayList();
                for (Document wireless : wirelessErrorPacketsList) {
                    if (wireless.get("_id") == null || wireless.get("DevId") == null) {
                        log.error("Object: {}, Data abnormity", wireless);
                        continue;
                    }
                    // Updated before the device check.
                    pageLastOneId = wireless.get("_id").toString();
                    // 获取设备id
                    String deviceId = StringUtils.resetId(wireless.getString("DevId"));
                    // 判断设备表中是否存在此设备
                    boolean isExistDevice = deviceDBService.checkDevice(deviceId);
                    // 不存在就跳过此数据
                    if (!isExistDevice) {
                        log.error("Object: {}, wirelessErrorPackets device doesn't exist", wireless);
                        continue;
                    }

                    wirelessErrorPacketsQuarter = new WirelessErrorPacketsQuarter();
                    wirelessErrorPacketsQuarter.setDeviceId(deviceId);
                    // Sums fill the DiffSum setters and stay null when absent.
                    Double rxSum = wireless.get("ReceivedSum") == null ? null : wireless.getDouble("ReceivedSum");
                    Double txSum = wireless.get("TransmittedSum") == null ? null : wireless.getDouble("TransmittedSum");
                    wirelessErrorPacketsQuarter.setReceivedDiffSum(rxSum);
                    wirelessErrorPacketsQuarter.setTransmittedDiffSum(txSum);
                    Double rxSpeedAvg = wireless.get("ReceivedSpeedAvg") == null ? null : wireless.getDouble("ReceivedSpeedAvg");
                    Double rxSpeedMax = wireless.get("ReceivedSpeedMax") == null ? null : wireless.getDouble("ReceivedSpeedMax");
                    Double rxSpeedMin = wireless.get("ReceivedSpeedMin") == null ? null : wireless.getDouble("ReceivedSpeedMin");
                    Double txSpeedAvg = wireless.get("TransmittedSpeedAvg") == null ? null : wireless.getDouble("TransmittedSpeedAvg");
                    Double txSpeedMax = wireless.get("TransmittedSpeedMax") == null ? null : wireless.getDouble("TransmittedSpeedMax");
                    Double txSpeedMin = wireless.get("TransmittedSpeedMin") == null ? null : wireless.getDouble("TransmittedSpeedMin");

                    wirelessErrorPacketsQuarter.setRxSpeedAvg(rxSpeedAvg);
                    wirelessErrorPacketsQuarter.setRxSpeedMax(rxSpeedMax);
                    wirelessErrorPacketsQuarter.setRxSpeedMin(rxSpeedMin);
                    wirelessErrorPacketsQuarter.setTxSpeedAvg(txSpeedAvg);
                    wirelessErrorPacketsQuarter.setTxSpeedMax(txSpeedMax);
                    wirelessErrorPacketsQuarter.setTxSpeedMin(txSpeedMin);
                    // Only createTime is set for quarter rows.
                    Date now = wireless.get("ExecTime") == null ? null : wireless.getDate("ExecTime");
                    wirelessErrorPacketsQuarter.setCreateTime(now);

                    migrationMtPktSumCount++;
                    wirelessErrorPacketsQuarters.add(wirelessErrorPacketsQuarter);
                }
                // 保存到数据库
                try {
                    // The quarter batch is written before the progress update.
                    wirelessErrorPacketsQuarterDBService.adds(wirelessErrorPacketsQuarters);
                    migrationStatisticsService.modifyMigrationSum(null, null, tableName, migrationMtPktSumCount, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add wirelessErrorPacketsQuarter failed , Exception : {}", wirelessErrorPacketsQuarter, e);
                }
            }
            // 数据插入成功后 更新数据库统计表状态
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, tableName, count, migrationMtPktSumCount);
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                    tableName, null, null, null);
            return false;
        }
        // True after normal completion.
        return true;
    }

    /**
     * Copies Snr_WLANByte_Real into wlanUtiliBytesHourDBService, using a last-id cursor and the
     * shared batch size. The source ExecTime fills both creation fields, and the timestamp
     * difference is 0.
     */
    @Override
    public boolean migrateWLANUtilizationBytesReal(MongoURIParamsV2 input) {
		try {

            MigrationStatistics tableStatus = migrationStatisticsService
                    .queryMigrationStatisticsByTableName("Snr_WLANByte_Real");
            // Gate on this table's row.
            if (null != tableStatus && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                    || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            // Source total.
            long count = dv7DataMovePersistence.count(input, "Snr_WLANByte_Real");

            long migrationWlanUtiliBytesCount = 0;
            // RUN before the empty check.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null,
                    "Snr_WLANByte_Real", count, migrationWlanUtiliBytesCount);

            // Empty: SUCCESS.
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                        "Snr_WLANByte_Real", count, migrationWlanUtiliBytesCount);
                return true;
            }

            // The last row built, used in the error log.
            WLANUtiliBytesHour wlanUtiliBytesHour = null;
            List<Document> wlanUtiliBytesList = null;
            int j = 1;
            // Cursor, updated from each well-formed record.
            String pageLastOneId = "1";
            // The step is fetched from the shared batch size on every pass.
            for (long i = count; i > 0; i -= MigrationDataServiceImpl
                    .getBatchMigrationCount()) {
                tableStatus = migrationStatisticsService
                        .queryMigrationStatisticsByTableName("Snr_WLANByte_Real");
                if (null != tableStatus && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                // Reads by page number and cursor.
                wlanUtiliBytesList = dv7DataMovePersistence.selectFastByPage(input,
                        "Snr_WLANByte_Real", j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                j++;

                List<WLANUtiliBytesHour> wlanUtiliBytesHours = Lists.newArrayList();
                for (Document wlanUtili : wlanUtiliBytesList) {
                    // 跳过 _id 或 DevId 为空的异常数据
					if (wlanUtili.get("_id") == null || wlanUtili.get("DevId") == null) {
						log.error("Object: {}, Data abnormity", wlanUtili);
						continue;
					}
                    // The cursor moves before the device check.
                    pageLastOneId = wlanUtili.get("_id").toString();
                    String deviceId = StringUtils.resetId(wlanUtili.getString("DevId"));
                    // Unknown devices are skipped and not counted.
                    if (!deviceDBService.checkDevice(deviceId)) {
                        log.error("Object: {}, wlanUtiliBytes device doesn't exist", wlanUtili);
                        continue;
                    }
                    wlanUtiliBytesHour = new WLANUtiliBytesHour();
                    wlanUtiliBytesHour.setDeviceId(deviceId);
                    // Diffs and speeds are read as Doubles.
                    wlanUtiliBytesHour.setReceivedDiff(wlanUtili.get("ReceivedDiff") == null ? null : wlanUtili.getDouble("ReceivedDiff"));
                    // Received and Transmitted are Int64 in the source and are converted with
                    // doubleValue, so 2048L becomes 2048.0. A value stored as another numeric type
                    // throws ClassCastException.
                    wlanUtiliBytesHour.setRxBytes(wlanUtili.get("Received") == null ? null : wlanUtili.getLong("Received").doubleValue());
                    wlanUtiliBytesHour.setRxSpeed(wlanUtili.get("ReceivedSpeed") == null ? null : wlanUtili.getDouble("ReceivedSpeed"));
                    // Always 0 for migrated rows.
                    wlanUtiliBytesHour.setTimestampDiff(0L);
                    wlanUtiliBytesHour.setTransmittedDiff(wlanUtili.get("TransmittedDiff") == null ? null : wlanUtili.getDouble("TransmittedDiff"));
                    wlanUtiliBytesHour.setTxBytes(wlanUtili.get("Transmitted") == null ? null : wlanUtili.getLong("Transmitted").doubleValue());
                    wlanUtiliBytesHour.setTxSpeed(wlanUtili.get("TransmittedSpeed") == null ? null : wlanUtili.getDouble("TransmittedSpeed"));
                    Date now = wlanUtili.get("ExecTime") == null ? null : wlanUtili.getDate("ExecTime");
                    wlanUtiliBytesHour.setCreateTime(now);
                    // The timestamp is null without ExecTime.
                    wlanUtiliBytesHour.setCreateTimestamp(now == null ? null : now.getTime());
                    migrationWlanUtiliBytesCount++;
                    wlanUtiliBytesHours.add(wlanUtiliBytesHour);
                }

                try {
                	// Write and sum update in one try.
                	wlanUtiliBytesHourDBService.adds(wlanUtiliBytesHours);
                    migrationStatisticsService.modifyMigrationSum(null, null,
                            "Snr_WLANByte_Real", migrationWlanUtiliBytesCount, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add wlanUtiliBytesHour failed , Exception : {}", wlanUtiliBytesHour, e);
                }
            }

            // 更新状态 为成功
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                    "Snr_WLANByte_Real", count, migrationWlanUtiliBytesCount);
            // True once SUCCESS is recorded.
            return true;
		} catch (Exception e) {
			// Failure with its message.
			log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                    "Snr_WLANByte_Real", null, null, null);
			return false;
		}
    }

    /**
     * Writes half-hour byte summaries to the day target. Sums fill the DiffSum setters and speed
     * min, max and avg are copied one for one. Only createTime is set.
     */
    @Override
    public boolean migrateWLANUtilizationBytesHalfHour(MongoURIParamsV2 input) {
        try {
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WLANByte_HalfHour");
            if (null != tableStatus && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                    || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            // Source total.
            long count = dv7DataMovePersistence.count(input, "Snr_WLANByte_HalfHour");

            long migrationWlanUtiliBytesCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null,
                    "Snr_WLANByte_HalfHour", count, migrationWlanUtiliBytesCount);

            // Empty: SUCCESS.
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                        "Snr_WLANByte_HalfHour", count, migrationWlanUtiliBytesCount);
                return true;
            }

            WLANUtiliBytesDay wlanUtiliBytesDay = null;
            List<Document> wlanUtiliBytesList = null;
            int j = 1;
            // Cursor.
            String pageLastOneId = "1";
            // The step is the shared batch size.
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
                    // The cursor moves before the device check.
                    pageLastOneId = wlanUtili.get("_id").toString();
                    String deviceId = StringUtils.resetId(wlanUtili.getString("DevId"));
                    if (!deviceDBService.checkDevice(deviceId)) {
                        log.error("Object: {}, wlanUtiliBytes device doesn't exist", wlanUtili);
                        continue;
                    }
                    wlanUtiliBytesDay = new WLANUtiliBytesDay();
                    wlanUtiliBytesDay.setDeviceId(deviceId);
                    // Each field stays null when absent.
                    wlanUtiliBytesDay.setReceivedDiffSum(wlanUtili.get("ReceivedSum") == null ? null : wlanUtili.getDouble("ReceivedSum"));
                    wlanUtiliBytesDay.setTransmittedDiffSum(wlanUtili.get("TransmittedSum") == null ? null : wlanUtili.getDouble("TransmittedSum"));
                    wlanUtiliBytesDay.setRxSpeedAvg(wlanUtili.get("ReceivedSpeedAvg") == null ? null : wlanUtili.getDouble("ReceivedSpeedAvg"));
                    wlanUtiliBytesDay.setRxSpeedMax(wlanUtili.get("ReceivedSpeedMax") == null ? null : wlanUtili.getDouble("ReceivedSpeedMax"));
                    wlanUtiliBytesDay.setRxSpeedMin(wlanUtili.get("ReceivedSpeedMin") == null ? null : wlanUtili.getDouble("ReceivedSpeedMin"));
                    wlanUtiliBytesDay.setTxSpeedMin(wlanUtili.get("TransmittedSpeedMin") == null ? null : wlanUtili.getDouble("TransmittedSpeedMin"));
                    wlanUtiliBytesDay.setTxSpeedMax(wlanUtili.get("TransmittedSpeedMax") == null ? null : wlanUtili.getDouble("TransmittedSpeedMax"));
                    wlanUtiliBytesDay.setTxSpeedAvg(wlanUtili.get("TransmittedSpeedAvg") == null ? null : wlanUtili.getDouble("TransmittedSpeedAvg"));
                    Date now = wlanUtili.get("ExecTime") == null ? null : wlanUtili.getDate("ExecTime");
                    wlanUtiliBytesDay.setCreateTime(now);
                    migrationWlanUtiliBytesCount++;
                    wlanUtiliBytesDays.add(wlanUtiliBytesDay);
                }

                try {
                    // Write and sum update.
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
            // Failure with its message.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                    "Snr_WLANByte_HalfHour", null, null, null);
            return false;
        }
    }

    /**
     * Each accepted two-hour byte record becomes one week row and one month row with equal values.
     */
    @Override
    public boolean migrateWLANUtilizationBytesTwoHour(MongoURIParamsV2 input) {
        try {
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WLANByte_TwoHour");
            if (null != tableStatus && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                    || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            // Source total.
            long count = dv7DataMovePersistence.count(input, "Snr_WLANByte_TwoHour");

            long migrationWlanUtiliBytesCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null,
                    "Snr_WLANByte_TwoHour", count, migrationWlanUtiliBytesCount);

            // Empty: SUCCESS.
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                        "Snr_WLANByte_TwoHour", count, migrationWlanUtiliBytesCount);
                return true;
            }

            WLANUtiliBytesWeek wlanUtiliBytesWeek = null;
            WLANUtiliBytesMonth wlanUtiliBytesMonth = null;
            List<Document> wlanUtiliBytesList = null;
            int j = 1;
            // Cursor.
            String pageLastOneId = "1";
            // The step is the shared batch size.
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
                    // The cursor moves before the device check.
                    pageLastOneId = wlanUtili.get("_id").toString();
                    String deviceId = StringUtils.resetId(wlanUtili.getString("DevId"));
                    if (!deviceDBService.checkDevice(deviceId)) {
                        log.error("Object: {}, wlanUtiliBytes device doesn't exist", wlanUtili);
                        continue;
                    }
                    // ExecTime and the speeds are read once and shared by both rows.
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
                    // The sums are read for the week row and read again for the month row from the
                    // same fields.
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

                    // One count per source record.
                    migrationWlanUtiliBytesCount++;
                    wlanUtiliBytesWeeks.add(wlanUtiliBytesWeek);
                    wlanUtiliBytesMonths.add(wlanUtiliBytesMonth);
                }

                try {
                    // Week first, then month. A month failure after a week success leaves the week
                    // rows written.
                    wlanUtiliBytesWeekDBService.adds(wlanUtiliBytesWeeks);
                    wlanUtiliBytesMonthDBService.adds(wlanUtiliBytesMonths);
                    migrationStatisticsService.modifyMigrationSum(null, null,
                            "Snr_WLANByte_TwoHour", migrationWlanUtiliBytesCount, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add wlanUtiliBytesWeek failed , Exception : {}", wlanUtiliBytesWeek, e);
                    log.error("Object: {}, add wlanUtiliBytesMonth failed , Exception : {}", wlanUtiliBytesMonth, e);
                }
            }
            // 更新状态 为成功
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                    "Snr_WLANByte_TwoHour", count, migrationWlanUtiliBytesCount);
            return true;
        } catch (Exception e) {
            // Failure with its message.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                    "Snr_WLANByte_TwoHour", null, null, null);
            return false;
        }
    }


    /**
     * Day byte summaries go to the quarter target. Valid records are handled inside the if, and
     * abnormal ones are logged in its else branch.
     */
    @Override
    public boolean migrateWLANUtilizationBytesDay(MongoURIParamsV2 v7) {
        try {
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WLANByte_Day");
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()) ) {
                return true;
            }
            // Source total.
            long count = dv7DataMovePersistence.count(v7,"Snr_WLANByte_Day");
            long migrationWlanUtiliBytesCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),0L,null,"Snr_WLANByte_Day",count,migrationWlanUtiliBytesCount);
            // Empty: SUCCESS.
            if (count <= 0){
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,null,"Snr_WLANByte_Day",count,migrationWlanUtiliBytesCount);
                return true;
            }
            WLANUtiliBytesQuarter wlanUtiliBytesQuarter = null;
            List<Document> wlanUtiliBytesList;
            int j = 1;
            // Cursor.
            String pageLastOneId = "1";
            // The step is the shared batch size.
            for (long i = count; i > 0; i = i - MigrationDataServiceImpl.getBatchMigrationCount()) {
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
                        // The cursor moves before the device check.
                        pageLastOneId = wlanUtili.get("_id").toString();

                        String deviceId = StringUtils.resetId(wlanUtili.getString("DevId"));
                        // 判断deviceId是否有效
                        if (!deviceDBService.checkDevice(deviceId)) {
                            log.error("Object: {}, wlanUtiliBytes device doesn't exist", wlanUtili);
                            // continue inside the if moves to the next document without reaching
                            // the else.
                            continue;
                        }
                            wlanUtiliBytesQuarter = new WLANUtiliBytesQuarter();
                            wlanUtiliBytesQuarter.setDeviceId(deviceId);
                            wlanUtiliBytesQuarter.setReceivedDiffSum(wlanUtili.get("ReceivedSum") == null ? null : wlanUtili.getDouble("ReceivedSum"));
                            wlanUtiliBytesQuarter.setTransmittedDiffSum(wlanUtili.get("TransmittedSum") == null ? null : wlanUtili.getDouble("TransmittedSum"));
                            wlanUtiliBytesQuarter.setRxSpeedAvg(wlanUtili.get("ReceivedSpeedAvg") == null ? null : wlanUtili.getDouble("ReceivedSpeedAvg"));
                            wlanUtiliBytesQuarter.setRxSpeedMax(wlanUtili.get("ReceivedSpeedMax") == null ? null : wlanUtili.getDouble("ReceivedSpeedMax"));
                            wlanUtiliBytesQuarter.setRxSpeedMin(wlanUtili.get("ReceivedSpeedMin") == null ? null : wlanUtili.getDouble("ReceivedSpeedMin"));
                            wlanUtiliBytesQuarter.setTxSpeedMin(wlanUtili.get("TransmittedSpeedMin") == null ? null : wlanUtili.getDouble("TransmittedSpeedMin"));
                            wlanUtiliBytesQuarter.setTxSpeedMax(wlanUtili.get("TransmittedSpeedMax") == null ? null : wlanUtili.getDouble("TransmittedSpeedMax"));
                            wlanUtiliBytesQuarter.setTxSpeedAvg(wlanUtili.get("TransmittedSpeedAvg") == null ? null : wlanUtili.getDouble("TransmittedSpeedAvg"));
                            Date now = (wlanUtili.get("ExecTime") == null) ? null : wlanUtili.getDate("ExecTime");
                            wlanUtiliBytesQuarter.setCreateTime(now);
                            // Counted before the write.
                            migrationWlanUtiliBytesCount++;
                            wlanUtiliBytesQuarters.add(wlanUtiliBytesQuarter);
                    } else  {
                        log.error("Object: {}, Data abnormity", wlanUtili);
                    }
                }
                try {
                    // Write and sum update.
                    wlanUtiliBytesQuarterDBService.adds(wlanUtiliBytesQuarters);
                    migrationStatisticsService.modifyMigrationSum(null,null,"Snr_WLANByte_Day",
                            migrationWlanUtiliBytesCount,null,null);
                } catch (Exception e) {
                    log.error("Object: {}, add wlanUtiliBytesQuarter failed , Exception : {}", wlanUtiliBytesQuarter, e);
                }
            }
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,null,"Snr_WLANByte_Day",count,migrationWlanUtiliBytesCount);
            return true;
        } catch (Exception e) {
            // Failure with its message.
            log.error("migrate data fail --{}",e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(),e.getMessage(),"Snr_WLANByte_Day",null,null,null);
            return false;
        }
    }

    /**
     * Copies Snr_WLANPacket_Real into wlanUtiliPacketsHourDBService. It has the same shape as the
     * byte table, with packet counts in place of byte counts.
     */
    @Override
    public boolean migrateWLANUtilizationPktsReal(MongoURIParamsV2 v7) {
        try {
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WLANPacket_Real");
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()) ) {
                return true;
            }
            // Source total.
            long count = dv7DataMovePersistence.count(v7,"Snr_WLANPacket_Real");
            long migrationWLANUtiliPacketsCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),0L,null,"Snr_WLANPacket_Real",count,migrationWLANUtiliPacketsCount);
            // Empty: SUCCESS.
            if (count <= 0){
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,null,"Snr_WLANPacket_Real",count,migrationWLANUtiliPacketsCount);
                return true;
            }
            WLANUtiliPacketsHour wlanUtiliPacketsHour = null;
            List<Document> wlanUtiliPacketsList;
            int j = 1;
            // Cursor.
            String pageLastOneId = "1";
            // The step is the shared batch size.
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
                        // The cursor moves before the device check.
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
                            // Received and Transmitted packet counts are Int64 converted with
                            // doubleValue, so 300L becomes 300.0.
                            wlanUtiliPacketsHour.setRxPkts(wlanUtiliPacket.get("Received") == null ? null : wlanUtiliPacket.getLong("Received").doubleValue());
                            wlanUtiliPacketsHour.setRxSpeed(wlanUtiliPacket.get("ReceivedSpeed") == null ? null : wlanUtiliPacket.getDouble("ReceivedSpeed"));
                            // Always 0 for migrated rows.
                            wlanUtiliPacketsHour.setTimestampDiff(0L);
                            wlanUtiliPacketsHour.setTransmittedDiff(wlanUtiliPacket.get("TransmittedDiff") == null ? null : wlanUtiliPacket.getDouble("TransmittedDiff"));
                            wlanUtiliPacketsHour.setTxPkts(wlanUtiliPacket.get("Transmitted") == null ? null : wlanUtiliPacket.getLong("Transmitted").doubleValue());
                            wlanUtiliPacketsHour.setTxSpeed(wlanUtiliPacket.get("TransmittedSpeed") == null ? null : wlanUtiliPacket.getDouble("TransmittedSpeed"));
                            Date now = (wlanUtiliPacket.get("ExecTime") == null) ? null : wlanUtiliPacket.getDate("ExecTime");
                            wlanUtiliPacketsHour.setCreateTime(now);
                            // The timestamp is null without ExecTime.
                            wlanUtiliPacketsHour.setCreateTimestamp((now == null) ? null : now.getTime());
                            migrationWLANUtiliPacketsCount++;
                            wlanUtiliPacketsHours.add(wlanUtiliPacketsHour);
                    } else  {
                        log.error("Object: {}, Data abnormity", wlanUtiliPacket);
                    }
                }
                try {
                    // Write and sum update.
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
            // Failure with its message.
            log.error("migrate data fail --{}",e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(),e.getMessage(),"Snr_WLANPacket_Real",null,null,null);
            return false;
        }
    }

    /**
     * Writes half-hour packet summaries to the day target, with sums in the DiffSum setters and
     * speeds copied one for one.
     */
    @Override
    public boolean migrateWLANUtilizationPktsHalfHour(MongoURIParamsV2 v7) {
        try {
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WLANPacket_HalfHour");
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue()) ) {
                return true;
            }
            // Source total.
            long count = dv7DataMovePersistence.count(v7,"Snr_WLANPacket_HalfHour");
            long migrationWLANUtiliPacketsCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),0L,null,"Snr_WLANPacket_HalfHour",count,migrationWLANUtiliPacketsCount);
            // Empty: SUCCESS.
            if (count <= 0){
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,null,"Snr_WLANPacket_HalfHour",count,migrationWLANUtiliPacketsCount);
                return true;
            }
            WLANUtiliPacketsDay wlanUtiliPacketsDay = null;
            List<Document> wlanUtiliPacketsList;
            int j = 1;
            // Cursor.
            String pageLastOneId = "1";
            // The step is the shared batch size.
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
                        // The cursor moves before the device check.
                        pageLastOneId = wlanUtiliPacket.get("_id").toString();

                        String deviceId = StringUtils.resetId(wlanUtiliPacket.getString("DevId"));
                        // 判断deviceId是否有效
                        if (!deviceDBService.checkDevice(deviceId)) {
                            log.error("Object: {}, wlanUtiliPackets device doesn't exist", wlanUtiliPacket);
                            continue;
                        }
                            wlanUtiliPacketsDay = new WLANUtiliPacketsDay();
                            wlanUtiliPacketsDay.setDeviceId(deviceId);
                            // Sums stay null when absent.
                            wlanUtiliPacketsDay.setReceivedDiffSum(wlanUtiliPacket.get("ReceivedSum") == null ? null : wlanUtiliPacket.getDouble("ReceivedSum"));
                            wlanUtiliPacketsDay.setTransmittedDiffSum(wlanUtiliPacket.get("TransmittedSum") == null ? null : wlanUtiliPacket.getDouble("TransmittedSum"));
                            wlanUtiliPacketsDay.setRxSpeedAvg(wlanUtiliPacket.get("ReceivedSpeedAvg") == null ? null : wlanUtiliPacket.getDouble("ReceivedSpeedAvg"));
                            wlanUtiliPacketsDay.setRxSpeedAvg(wlanUtiliPacket.get("ReceivedSpeedAvg") == null ? null : wlanUtiliPacket.getDouble("ReceivedSpeedAvg"));
                            wlanUtiliPacketsDay.setRxSpeedMax(wlanUtiliPacket.get("ReceivedSpeedMax") == null ? null : wlanUtiliPacket.getDouble("ReceivedSpeedMax"));
                            wlanUtiliPacketsDay.setRxSpeedMin(wlanUtiliPacket.get("ReceivedSpeedMin") == null ? null : wlanUtiliPacket.getDouble("ReceivedSpeedMin"));
                            wlanUtiliPacketsDay.setTxSpeedAvg(wlanUtiliPacket.get("TransmittedSpeedAvg") == null ? null : wlanUtiliPacket.getDouble("TransmittedSpeedAvg"));
                            wlanUtiliPacketsDay.setTxSpeedMax(wlanUtiliPacket.get("TransmittedSpeedMax") == null ? null : wlanUtiliPacket.getDouble("TransmittedSpeedMax"));
                            wlanUtiliPacketsDay.setTxSpeedMin(wlanUtiliPacket.get("TransmittedSpeedMin") == null ? null : wlanUtiliPacket.getDouble("TransmittedSpeedMin"));
                            // Only createTime is set.
                            Date now = (wlanUtiliPacket.get("ExecTime") == null) ? null : wlanUtiliPacket.getDate("ExecTime");
                            wlanUtiliPacketsDay.setCreateTime(now);
                            migrationWLANUtiliPacketsCount++;
                            wlanUtiliPacketsDays.add(wlanUtiliPacketsDay);
                    } else  {
                        log.error("Object: {}, Data abnormity", wlanUtiliPacket);
                    }
                }
                try {
                    // Write and sum update.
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
            // Failure with its message.
            log.error("migrate data fail --{}",e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(),e.getMessage(),"Snr_WLANPacket_HalfHour",null,null,null);
            return false;
        }
    }

    /**
     * Two-hour packet summaries fan out to week and month rows with equal values. Every local is
     * declared before the try, so the catch can still use the table name.
     */
    @Override
    public boolean migrateWLANUtilizationPktsTwoHour(MongoURIParamsV2 paramsV2) {
        // One constant key for every status, count and read call.
        final String SNR_WLANPACKET_TWOHOUR = "Snr_WLANPacket_TwoHour";
        // Running total of accepted records.
        long migrationWLANUtiliPacketsCount = 0;
        int j = 1;
        long i;
        // Cursor.
        String pageLastOneId = "1";
        List<Document> wlanUtiliPonitsList = null;
        MigrationStatistics migrationStatistics;
        WLANUtiliPacketsWeek wlanUtiliPacketsWeek = null;
        WLANUtiliPacketsMonth wlanUtiliPacketsMonth = null;

        try {
            // 查询表状态
            migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName(SNR_WLANPACKET_TWOHOUR);
            // Gate on this table's row.
            if (migrationStatistics != null &&
                    (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue()))
            {
                return true;
            }
            // 查询总的数据量
            long count = dv7DataMovePersistence.count(paramsV2, SNR_WLANPACKET_TWOHOUR);
            // 修改表的状态
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, SNR_WLANPACKET_TWOHOUR, count, migrationWLANUtiliPacketsCount);
            // Empty: SUCCESS.
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, SNR_WLANPACKET_TWOHOUR, count, migrationWLANUtiliPacketsCount);
                return true;
            }
            // 开始MongoDb文档迁移
            for (i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                //查询表状态
                migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName(SNR_WLANPACKET_TWOHOUR);
                // Per-page status check.
                if (migrationStatistics != null &&
                        (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue()))
                {
                    return true;
                }
                //批量迁移
                wlanUtiliPonitsList = dv7DataMovePersistence.selectFastByPage(paramsV2, SNR_WLANPACKET_TWOHOUR, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                // Page number for the next read.
                ++j;
                List<WLANUtiliPacketsWeek> wlanUtiliPacketsWeeks = Lists.newArrayList();
                List<WLANUtiliPacketsMonth> wlanUtiliPacketsMonths = Lists.newArrayList();
                for (Document wlanUtiliPacket : wlanUtiliPonitsList) {
                    if (wlanUtiliPacket.get("_id") == null || wlanUtiliPacket.get("DevId") == null) {
                        log.error("Object: {}, Data abnormity", wlanUtiliPacket);
                        continue;
                    }
                    // The cursor moves before the device check.
                    pageLastOneId = wlanUtiliPacket.get("_id").toString();

                    String deviceId = StringUtils.resetId(wlanUtiliPacket.getString("DevId"));
                    // 设备是否存在dview8中
                    if (!deviceDBService.checkDevice(deviceId)) {
                        log.error("Object: {}, wlanUtiliPackets device doesn't exist", wlanUtiliPacket);
                        continue;
                    }
                    // The speeds are read once and shared by both rows.
                    Double receivedSpeedAvg = wlanUtiliPacket.get("ReceivedSpeedAvg") == null ? null : wlanUtiliPacket.getDouble("ReceivedSpeedAvg");
                    Double receivedSpeedMax = wlanUtiliPacket.get("ReceivedSpeedMax") == null ? null : wlanUtiliPacket.getDouble("ReceivedSpeedMax");
                    Double receivedSpeedMin = wlanUtiliPacket.get("ReceivedSpeedMin") == null ? null : wlanUtiliPacket.getDouble("ReceivedSpeedMin");
                    Double transmittedSpeedMax = wlanUtiliPacket.get("TransmittedSpeedMax") == null ? null : wlanUtiliPacket.getDouble("TransmittedSpeedMax");
                    Double transmittedSpeedAvg = wlanUtiliPacket.get("TransmittedSpeedAvg") == null ? null : wlanUtiliPacket.getDouble("TransmittedSpeedAvg");
                    Double transmittedSpeedMin = wlanUtiliPacket.get("TransmittedSpeedMin") == null ? null : wlanUtiliPacket.getDouble("TransmittedSpeedMin");

                    Date now = wlanUtiliPacket.get("ExecTime") == null ? null : wlanUtiliPacket.getDate("ExecTime");
                    wlanUtiliPacketsWeek = new WLANUtiliPacketsWeek();
                    wlanUtiliPacketsWeek.setDeviceId(deviceId);
                    wlanUtiliPacketsWeek.setRxSpeedAvg(receivedSpeedAvg);
                    wlanUtiliPacketsWeek.setRxSpeedMax(receivedSpeedMax);
                    wlanUtiliPacketsWeek.setRxSpeedMin(receivedSpeedMin);
                    wlanUtiliPacketsWeek.setTxSpeedAvg(transmittedSpeedAvg);
                    wlanUtiliPacketsWeek.setTxSpeedMax(transmittedSpeedMax);
                    wlanUtiliPacketsWeek.setTxSpeedMin(transmittedSpeedMin);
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
                    // Week first, then month, then the sum; a failure at any step skips the rest
                    // for this page.
                    wlanUtiliPacketsWeekDBService.adds(wlanUtiliPacketsWeeks);
                    wlanUtiliPacketsMonthDBService.adds(wlanUtiliPacketsMonths);
                    // 修改迁移统计表数值
                    migrationStatisticsService.modifyMigrationSum(null, null, SNR_WLANPACKET_TWOHOUR,
                            migrationWLANUtiliPacketsCount, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add WLANUtiliPacketsWeek failed , Exception : {}", wlanUtiliPacketsWeek, e);
                    log.error("Object: {}, add wlanUtiliPacketsMonth failed , Exception : {}", wlanUtiliPacketsMonth, e);
                }
            }
            //修改数据表状态：成功
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, SNR_WLANPACKET_TWOHOUR, count, migrationWLANUtiliPacketsCount);
            return true;
        } catch (Exception e) {
            // Failure with its message.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), SNR_WLANPACKET_TWOHOUR,
                    null, null, null);
        }
        // Reached only when the catch ran, because every path through the try returns.
        return false;
    }

    /**
     * Day packet summaries go to the quarter target.
     */
    @Override
    public boolean migrateWLANUtilizationPktsDay(MongoURIParamsV2 paramsV2) {
        // One constant key for every call.
        final String SNR_WLANPACKET_DAY = "Snr_WLANPacket_Day";
        long migrationWLANUtiliPacketsCount = 0;
        int j = 1;
        long i;
        MigrationStatistics migrationStatistics;
        WLANUtiliPacketsQuarter wlanUtiliPacketsQuarter = null;
        // Cursor.
        String pageLastOneId = "1";
        List<Document> wlanUtiliPonitsList = null;
        try {
            // 查询表状态
            migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName(SNR_WLANPACKET_DAY);
            // Gate on this table's row.
            if (migrationStatistics != null &&
                    (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue()))
            {
                return true;
            }
            // 查询总的数据量
            long count = dv7DataMovePersistence.count(paramsV2, SNR_WLANPACKET_DAY);

            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, SNR_WLANPACKET_DAY, count, migrationWLANUtiliPacketsCount);
            // Empty: SUCCESS.
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, SNR_WLANPACKET_DAY, count, migrationWLANUtiliPacketsCount);
                return true;
            }
            // 开始MongoDb文档迁移
            for (i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                //查询表状态
                migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName(SNR_WLANPACKET_DAY);
                // Per-page status check.
                if (migrationStatistics != null &&
                        (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue()))
                {
                    return true;
                }
                //批量迁移
                wlanUtiliPonitsList = dv7DataMovePersistence.selectFastByPage(paramsV2, SNR_WLANPACKET_DAY, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                // Page number for the next read.
                ++j;
                List<WLANUtiliPacketsQuarter> wlanUtiliPacketsQuarters = Lists.newArrayList();
                for (Document wlanUtiliPacket : wlanUtiliPonitsList) {
                    if (wlanUtiliPacket.get("_id") == null || wlanUtiliPacket.get("DevId") == null) {
                        log.error("Object: {}, Data abnormity", wlanUtiliPacket);
                        continue;
                    }
                    // The cursor moves before the device check.
                    pageLastOneId = wlanUtiliPacket.get("_id").toString();

                    String deviceId = StringUtils.resetId(wlanUtiliPacket.getString("DevId"));
                    // 设备是否存在dview8中
                    if (!deviceDBService.checkDevice(deviceId)) {
                        log.error("Object: {}, wlanUtiliPacket device doesn't exist", wlanUtiliPacket);
                        continue;
                    }
                    wlanUtiliPacketsQuarter = new WLANUtiliPacketsQuarter();
                    wlanUtiliPacketsQuarter.setDeviceId(deviceId);
                    // Each field stays null when absent.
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
                    // Write, then sum update.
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
            // Failure with its message.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), SNR_WLANPACKET_DAY,
                    null, null, null);
        }
        // Reached only after the catch.
        return false;
    }

    /**
     * Copies per-device, per-SSID client-count day summaries into wirelessClientQuarterDBService.
     * Records whose average count is null or 0 are dropped without a log entry.
     */
    @Override
    public boolean migrateWirelessClientStaticDay(MongoURIParamsV2 paramsV2) {
        // One constant key for every call.
        final String SNR_WIRELESSCLIENTSTATIC_DAY = "Snr_WirelessClientStatic_Day";
        long migrationWirelessClientCount = 0;
        MigrationStatistics migrationStatistics;
        int j = 1;
        long i;
        WirelessClientQuarter wirelessClientQuarter = null;
        String pageLastOneId = "1";
        List<Document> wirelessClientsList = null;
        // Used as a set of device ids already confirmed by checkDevice; the stored value is only a
        // placeholder. Rejected ids are not stored, so they are checked again each time they
        // appear.
        Map<String, String> deviceId2Value = Maps.newHashMap();
        try {
            // 查询表状态
            migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName(SNR_WIRELESSCLIENTSTATIC_DAY);
            // Gate on this table's row.
            if (migrationStatistics != null &&
                    (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue()))
            {
                return true;
            }
            // 查询总的数据量
            long count = dv7DataMovePersistence.count(paramsV2, SNR_WIRELESSCLIENTSTATIC_DAY);

            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, SNR_WIRELESSCLIENTSTATIC_DAY, count, migrationWirelessClientCount);
            // Empty: SUCCESS.
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, SNR_WIRELESSCLIENTSTATIC_DAY, count, migrationWirelessClientCount);
                return true;
            }

            // 开始MongoDb文档迁移
            for (i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                //查询表状态
                migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName(SNR_WIRELESSCLIENTSTATIC_DAY);
                // Per-page status check.
                if (migrationStatistics != null &&
                        (migrationStatistics.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || migrationStatistics.getStatus() == MigrationStatusEnum.Failure.getValue()))
                {
                    return true;
                }
                //批量迁移
                wirelessClientsList = dv7DataMovePersistence.selectFastByPage(paramsV2, SNR_WIRELESSCLIENTSTATIC_DAY, j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                // Page number for the next read.
                ++j;
                List<WirelessClientQuarter> wirelessClientQuarters = Lists.newArrayList();
                for (Document wirelessClient : wirelessClientsList) {
                    // _id and DevId are required.
                    if (wirelessClient.get("_id") == null || wirelessClient.get("DevId") == null) {
                        log.error("Object: {}, Data abnormity", wirelessClient);
                        continue;
                    }
                    // getDouble casts, so an integer-typed ClientCountAvg throws
                    // ClassCastException and fails the table.
                    Double clientCountAvg = wirelessClient.getDouble("ClientCountAvg");
                    // The cursor moves before the zero-average check, so dropped records still
                    // advance it.
                    pageLastOneId = wirelessClient.get("_id").toString();
                    // ClientCountAvg为null或0的数据不入库
                    if (clientCountAvg == null || clientCountAvg == 0) {
                        continue;
                    }
                    String deviceId = StringUtils.resetId(wirelessClient.getString("DevId"));
                    // The device is checked only the first time it appears in this call.
                    if (!deviceId2Value.containsKey(deviceId)) {
                        boolean isValid = deviceDBService.checkDevice(deviceId);
                        if (!isValid) {
                            log.error("Object: {}, wirelessClient device doesn't exist", wirelessClient);
                            continue;
                        }
                        deviceId2Value.put(deviceId, "value");
                    }
                    wirelessClientQuarter = new WirelessClientQuarter();
                    wirelessClientQuarter.setDeviceId(deviceId);
                    // The SSID text is copied, null when absent.
                    wirelessClientQuarter.setSsidName(wirelessClient.getString("SSID"));
                    // Max and min must be present: getInteger returns null when one is absent, and
                    // longValue then throws NullPointerException, failing the table.
                    wirelessClientQuarter.setAuthenticatedClientsCountMax(wirelessClient.getInteger("ClientCountMax").longValue());
                    wirelessClientQuarter.setAuthenticatedClientsCountMin(wirelessClient.getInteger("ClientCountMin").longValue());
                    wirelessClientQuarter.setAuthenticatedClientsCountAvg(clientCountAvg);
                    // ExecTime is copied directly; when absent, createTime is null.
                    wirelessClientQuarter.setCreateTime(wirelessClient.getDate("ExecTime"));

                    wirelessClientQuarters.add(wirelessClientQuarter);

                    // One count per stored record.
                    ++migrationWirelessClientCount;
                }
                // 批量入库
                try {
                    // Write, then sum update.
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
            // Failure with its message.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), SNR_WIRELESSCLIENTSTATIC_DAY,
                    null, null, null);
        }
        // Reached only after the catch.
        return false;
    }

    /**
     * Two-hour client-count summaries fan out to week and month rows with equal values.
     * Zero-average records are dropped, and device checks are cached per call.
     */
    @Override
    public boolean migrateWirelessClientStaticTwoHour(MongoURIParamsV2 dv7MongoURIParams) {
        try {
            // Gate on this table's row.
            MigrationStatistics migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WirelessClientStatic_TwoHour");
            // If the data has been migrated, stop.
            if(migrationStatistics!=null&&(migrationStatistics.getStatus()== MigrationStatusEnum.SUCCESS.getValue()||migrationStatistics.getStatus()==MigrationStatusEnum.Failure.getValue())){
                return true ;
            }
            // Get dv7 data record count
            long dv7DataCount = dv7DataMovePersistence.count(dv7MongoURIParams,"Snr_WirelessClientStatic_TwoHour");
            // Count the total records and update the migration sum

            long  migrationSum=0 ;
            // RUN before the empty check.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),0L,null,"Snr_WirelessClientStatic_TwoHour",dv7DataCount,migrationSum);
            // If the data is 0, the migration is successful, update the status to succeed
            if(dv7DataCount<=0){
                // Empty: SUCCESS.
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,null,"Snr_WirelessClientStatic_TwoHour",dv7DataCount,migrationSum);
                return true ;
            }

            // Migration to data v8
            List<WirelessClientWeek> wirelessClientWeeks;
            // Lists are recreated for every page below.
            List<WirelessClientMonth> wirelessClientMonths;
            WirelessClientWeek wirelessClientWeek=null;
            WirelessClientMonth wirelessClientMonth=null;
            List<Document> queryResultList =null ;
            // Page number, starting at 1.
            int currentPage = 1 ;
            // Cursor.
            String lastOneId = "1";
            // Set of confirmed device ids; the stored value is only a placeholder.
            Map<String,String> deviceIdMap= Maps.newHashMap();
            // Here j counts the remaining records down and currentPage is the page number.
            for (long j = dv7DataCount; j >0; j-=MigrationDataServiceImpl.getBatchMigrationCount()) {
                // Per-page status check.
                migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WirelessClientStatic_TwoHour");
                if(migrationStatistics!=null&&(migrationStatistics.getStatus()==MigrationStatusEnum.SUCCESS.getValue()||migrationStatistics.getStatus()==MigrationStatusEnum.Failure.getValue())){
                    return true ;
                }

                // Reads by page number and cursor.
                queryResultList = dv7DataMovePersistence.selectFastByPage(dv7MongoURIParams,"Snr_WirelessClientStatic_TwoHour",currentPage,MigrationDataServiceImpl.getBatchMigrationCount(),lastOneId);
                currentPage=currentPage+1;

                wirelessClientWeeks = Lists.newArrayList();
                wirelessClientMonths= Lists.newArrayList();
                for(Document result : queryResultList ){
                    // _id and DevId are required.
                    if (result.get("_id")==null||result.get("DevId")==null) {
                        log.error("Object: {}, Data abnormity", result);
                        continue;
                    }
                    // getDouble casts; an integer-typed average fails the table.
                    Double clientCountAvg=result.getDouble("ClientCountAvg");
                    // The cursor moves before the zero check.
                    lastOneId = result.get("_id").toString();
                    if(clientCountAvg==null||clientCountAvg==0){
                        continue;
                    }
                    String devId = StringUtils.resetId(result.getString("DevId")) ;
                    // Device checked only on its first appearance in this call.
                    if (!deviceIdMap.containsKey(devId)) {
                        boolean checkDevice = deviceDBService.checkDevice(devId);
                        if (!checkDevice) {
                            log.error("Object: {}, wirelessClient device doesn't exist", result);
                            continue;
                        }
                        deviceIdMap.put(devId, "value");
                    }
                    // Casting the boxed Integer to long unboxes it first, so a missing
                    // ClientCountMax or ClientCountMin throws NullPointerException.
                    Long clientCountMax= (long) result.getInteger("ClientCountMax");
                    Long clientCountMin = (long) result.getInteger("ClientCountMin");
                    String ssidName = result.getString("SSID");
                    // Shared by the week and month rows.
                    Date now = result.getDate("ExecTime");
                    wirelessClientWeek = new WirelessClientWeek();
                    wirelessClientWeek.setDeviceId(devId);
                    wirelessClientWeek.setAuthenticatedClientsCountMin(clientCountMin);
                    wirelessClientWeek.setAuthenticatedClientsCountAvg(clientCountAvg);
                    wirelessClientWeek.setAuthenticatedClientsCountMax(clientCountMax);
                    wirelessClientWeek.setSsidName(ssidName);
                    wirelessClientWeek.setCreateTime(now);
                    wirelessClientWeeks.add(wirelessClientWeek);

                    wirelessClientMonth = new WirelessClientMonth();
                    // The month row takes the source _id as its id through ObjectId. A cursor
                    // string that is not a valid ObjectId hex string throws
                    // IllegalArgumentException. The week row gets no id here.
                    wirelessClientMonth.setId(new ObjectId(lastOneId).toString());
                    wirelessClientMonth.setDeviceId(devId);
                    wirelessClientMonth.setAuthenticatedClientsCountMin(clientCountMin);
                    wirelessClientMonth.setAuthenticatedClientsCountAvg(clientCountAvg);
                    wirelessClientMonth.setAuthenticatedClientsCountMax(clientCountMax);
                    wirelessClientMonth.setSsidName(ssidName);
                    wirelessClientMonth.setCreateTime(now);
                    wirelessClientMonths.add(wirelessClientMonth);
                    // One count per source record.
                    migrationSum = migrationSum + 1;
                }


                try {
                    // Week, then month, then sum.
                    wirelessClientWeekDBService.adds(wirelessClientWeeks);
                    wirelessClientMonthDBService.adds(wirelessClientMonths);
                    migrationStatisticsService.modifyMigrationSum(null,null,"Snr_WirelessClientStatic_TwoHour",migrationSum,null,null);
                }catch (Exception e){
                    log.error("Object: {}, add wirelessClientWeek failed , Exception : {}", wirelessClientWeek, e);
                    log.error("Object: {}, add wirelessClientMonth failed , Exception : {}", wirelessClientMonth, e);
                }
            }


            // SUCCESS with both totals.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,null,"Snr_WirelessClientStatic_TwoHour",dv7DataCount,migrationSum);
            return true ;
        }catch (Exception e){
            // Failure with its message.
            log.error("migrate data fail --{}" , e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(),e.getMessage(),"Snr_WirelessClientStatic_TwoHour",null,null,null);
            return false ;

        }
    }

    /**
     * Half-hour client-count summaries go to the day target, with the same zero-average filtering
     * and device cache as the two-hour table.
     */
    @Override
    public boolean migrateWirelessClientStaticHalfHour(MongoURIParamsV2 dv7MongoURIParams) {
        try {
            // Gate on this table's row.
            MigrationStatistics migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WirelessClientStatic_HalfHour");
            // If the data has been migrated, stop.
            if(migrationStatistics!=null&&(migrationStatistics.getStatus()== MigrationStatusEnum.SUCCESS.getValue()||migrationStatistics.getStatus()==MigrationStatusEnum.Failure.getValue())){
                return true ;
            }
            // Get dv7 data record count
            long dv7DataCount = dv7DataMovePersistence.count(dv7MongoURIParams,"Snr_WirelessClientStatic_HalfHour");
            // Count the total records and update the migration sum

            long  migrationSum=0 ;
            // RUN before the empty check.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),0L,null,"Snr_WirelessClientStatic_HalfHour",dv7DataCount,migrationSum);
            // If the data is 0, the migration is successful, update the status to succeed
            if(dv7DataCount<=0){
                // Empty: SUCCESS.
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,null,"Snr_WirelessClientStatic_HalfHour",dv7DataCount,migrationSum);
                return true ;
            }

            // Migration to data v8
            List<WirelessClientDay> wirelessClientDays=null;
            WirelessClientDay wirelessClientDay=null;
            List<Document> queryResultList =null ;
            int currentPage = 1 ;
            // Cursor.
            String lastOneId = "1";
            // Set of confirmed device ids.
            Map<String,String> deviceIdMap= Maps.newHashMap();
            // j counts the remaining records down.
            for (long j = dv7DataCount; j >0; j-=MigrationDataServiceImpl.getBatchMigrationCount()) {
                migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WirelessClientStatic_HalfHour");
                if(migrationStatistics!=null&&(migrationStatistics.getStatus()==MigrationStatusEnum.SUCCESS.getValue()||migrationStatistics.getStatus()==MigrationStatusEnum.Failure.getValue())){
                    return true ;
                }

                // Reads by page number and cursor.
                queryResultList = dv7DataMovePersistence.selectFastByPage(dv7MongoURIParams,"Snr_WirelessClientStatic_HalfHour",currentPage,MigrationDataServiceImpl.getBatchMigrationCount(),lastOneId);
                currentPage=currentPage+1;

                // A fresh list per page.
                wirelessClientDays = Lists.newArrayList();
                for(Document result : queryResultList ){
                    if (result.get("_id")==null||result.get("DevId")==null) {
                        log.error("Object: {}, Data abnormity", result);
                        continue;
                    }
                    // getDouble casts the average.
                    Double clientCountAvg=result.getDouble("ClientCountAvg");
                    // The cursor moves before the zero check.
                    lastOneId = result.get("_id").toString() ;
                    if(clientCountAvg==null||clientCountAvg==0){
                        continue;
                    }
                    String devId = StringUtils.resetId(result.getString("DevId")) ;
                    // Device checked only on its first appearance.
                    if (!deviceIdMap.containsKey(devId)) {
                        boolean checkDevice = deviceDBService.checkDevice(devId);
                        if (!checkDevice) {
                            log.error("Object: {}, wirelessClient device doesn't exist", result);
                            continue;
                        }
                        deviceIdMap.put(devId, "value");
                    }

                    wirelessClientDay = new WirelessClientDay();
                    wirelessClientDay.setDeviceId(devId);
                    wirelessClientDay.setSsidName(result.getString("SSID"));
                    // The unboxing casts throw NullPointerException when max or min is absent.
                    wirelessClientDay.setAuthenticatedClientsCountMax((long)result.getInteger("ClientCountMax"));
                    wirelessClientDay.setAuthenticatedClientsCountMin((long)result.getInteger("ClientCountMin"));
                    wirelessClientDay.setAuthenticatedClientsCountAvg(clientCountAvg);
                    // ExecTime is copied directly.
                    wirelessClientDay.setCreateTime(result.getDate("ExecTime"));
                    wirelessClientDays.add(wirelessClientDay);
                    migrationSum = migrationSum + 1;
                }


                try {
                    // Write, then sum update.
                    wirelessClientDayDBService.adds(wirelessClientDays);
                    migrationStatisticsService.modifyMigrationSum(null,null,"Snr_WirelessClientStatic_HalfHour",migrationSum,null,null);
                }catch (Exception e){
                    log.error("Object: {}, add wirelessClientDay failed , Exception : {}", wirelessClientDay, e);
                }
            }


            // SUCCESS with both totals.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,null,"Snr_WirelessClientStatic_HalfHour",dv7DataCount,migrationSum);
            return true ;
        }catch (Exception e){
            // Failure with its message.
            log.error("migrate data fail --{}" , e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(),e.getMessage(),"Snr_WirelessClientStatic_HalfHour",null,null,null);
            return false ;

        }
    }

    /**
     * Real-time client counts go to the hour target, one row per device and SSID sample.
     */
    @Override
    public boolean migrateWirelessClientStaticRealTime(MongoURIParamsV2 dv7MongoURIParams) {
        try {
            // Gate on this table's row.
            MigrationStatistics migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WirelessClientStatic_RealTime");
            // If the data has been migrated, stop.
            if(migrationStatistics!=null&&(migrationStatistics.getStatus()== MigrationStatusEnum.SUCCESS.getValue()||migrationStatistics.getStatus()==MigrationStatusEnum.Failure.getValue())){
                return true ;
            }
            // Get dv7 data record count
            long dv7DataCount = dv7DataMovePersistence.count(dv7MongoURIParams,"Snr_WirelessClientStatic_RealTime");
            // Count the total records and update the migration sum

            long  migrationSum=0 ;
            // RUN before the empty check.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),0L,null,"Snr_WirelessClientStatic_RealTime",dv7DataCount,migrationSum);
            // If the data is 0, the migration is successful, update the status to succeed
            if(dv7DataCount<=0){
                // Empty: SUCCESS.
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,null,"Snr_WirelessClientStatic_RealTime",dv7DataCount,migrationSum);
                return true ;
            }

            // Migration to data v8
            List<WirelessClientHour> wirelessClientHours=null;
            WirelessClientHour wirelessClientHour=null;
            List<Document> queryResultList =null ;
            int currentPage = 1 ;
            // Cursor.
            String lastOneId = "1";
            // Set of confirmed device ids.
            Map<String,String> deviceIdMap= Maps.newHashMap();
            // j counts the remaining records down.
            for (long j = dv7DataCount; j >0; j-=MigrationDataServiceImpl.getBatchMigrationCount()) {
                migrationStatistics = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WirelessClientStatic_RealTime");
                if(migrationStatistics!=null&&(migrationStatistics.getStatus()==MigrationStatusEnum.SUCCESS.getValue()||migrationStatistics.getStatus()==MigrationStatusEnum.Failure.getValue())){
                    return true ;
                }

                // Reads by page number and cursor.
                queryResultList = dv7DataMovePersistence.selectFastByPage(dv7MongoURIParams,"Snr_WirelessClientStatic_RealTime",currentPage,MigrationDataServiceImpl.getBatchMigrationCount(),lastOneId);
                currentPage=currentPage+1;

                wirelessClientHours = Lists.newArrayList();
                for(Document result : queryResultList ){
                    if (result.get("_id")==null||result.get("DevId")==null) {
                        log.error("Object: {}, Data abnormity", result);
                        continue;
                    }
                    // Real-time rows hold a single ClientCount read as Integer. A null or 0 count
                    // drops the record, after the cursor has moved.
                    Integer clientCount=result.getInteger("ClientCount");
                    lastOneId = result.get("_id").toString() ;
                    if(clientCount==null||clientCount==0){
                        continue;
                    }
                    String devId = StringUtils.resetId(result.getString("DevId")) ;
                    // Device checked only on its first appearance.
                    if (!deviceIdMap.containsKey(devId)) {
                        boolean checkDevice = deviceDBService.checkDevice(devId);
                        if (!checkDevice) {
                            log.error("Object: {}, wirelessClient device doesn't exist", result);
                            continue;
                        }
                        deviceIdMap.put(devId, "value");
                    }

                    wirelessClientHour = new WirelessClientHour();
                    wirelessClientHour.setDeviceId(devId);
                    wirelessClientHour.setSsidName(result.getString("SSID"));
                    // The count is widened to long.
                    wirelessClientHour.setAuthenticatedClientsCount((long)clientCount);
                    Date createTime=result.getDate("ExecTime");
                    wirelessClientHour.setCreateTime(createTime);
                    // createTimestamp is set only when ExecTime exists; otherwise it keeps the
                    // default of WirelessClientHour.
                    if(createTime!=null){
                        wirelessClientHour.setCreateTimestamp(createTime.getTime());
                    }
                    migrationSum = migrationSum + 1;
                    wirelessClientHours.add(wirelessClientHour);
                }
                try {
                    // Write, then sum update.
                    wirelessClientHourDBService.adds(wirelessClientHours);
                    migrationStatisticsService.modifyMigrationSum(null,null,"Snr_WirelessClientStatic_RealTime",migrationSum,null,null);
                }catch (Exception e){
                    log.error("Object: {}, add wirelessClientHour failed , Exception : {}", wirelessClientHour, e);
                }
            }


            // SUCCESS with both totals.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,null,"Snr_WirelessClientStatic_RealTime",dv7DataCount,migrationSum);
            return true ;
        }catch (Exception e){
            // Failure with its message.
            log.error("migrate data fail --{}" , e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(),e.getMessage(),"Snr_WirelessClientStatic_RealTime",null,null,null);
            return false ;

        }
    }

    /**
     * Access point count day summaries go to wirelessAccessPointsQuarterDBService, with device
     * checks cached per call.
     */
    @Override
    public boolean migrateWirelessAccessPointsDay(MongoURIParamsV2 input) {
        // Declared outside the try and reused by the per-page status checks.
        MigrationStatistics tableStatus;
        try {
            List<Document> wirelessAPsList;
            tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WirelessAP_Day");
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() ||
                    tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            // Source total.
            long count = dv7DataMovePersistence.count(input, "Snr_WirelessAP_Day");
            long migrationWirelessAPCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, "Snr_WirelessAP_Day", count, migrationWirelessAPCount);
            // Empty: SUCCESS.
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Snr_WirelessAP_Day", count, migrationWirelessAPCount);
                return true;
            }
            WirelessAccessPointsQuarter wirelessAPQuarter = null;
            wirelessAPsList = null;
            int j = 1;
            // Cursor.
            String pageLastOneId = "1";
            // Set of confirmed device ids; the stored value is only a placeholder.
            Map<String, String> deviceId2Value = Maps.newHashMap();
            // The step is the shared batch size.
            for (long i = count; i > 0; i -= MigrationDataServiceImpl.getBatchMigrationCount()) {
                tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WirelessAP_Day");
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() ||
                        tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                // Reads by page number and cursor.
                wirelessAPsList = dv7DataMovePersistence.selectFastByPage(input, "Snr_WirelessAP_Day", j, MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                j++;
                List<WirelessAccessPointsQuarter> wirelessAccessPointsQuarters = Lists.newArrayList();
                for (Document wirelessAP : wirelessAPsList) {
                    if (wirelessAP.get("_id") == null || wirelessAP.get("DevId") == null) {
                        log.error("Object: {}, Data abnormity", wirelessAP);
                        continue;
                    }
                    // The cursor moves before the device check.
                    pageLastOneId = wirelessAP.get("_id").toString();
                    String deviceId = StringUtils.resetId(wirelessAP.getString("DevId"));
                    // Device checked only on its first appearance.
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
                    // Averages are read with getDouble, and an absent one passes null. Max and min
                    // are Int32 values converted with doubleValue, so 7 becomes 7.0, and an absent
                    // max or min throws NullPointerException, failing the table.
                    wirelessAPQuarter.setManagedAccessPointsCountAvg(wirelessAP.getDouble("ManagedAccessPointsCountAvg"));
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
                    // ExecTime is copied directly.
                    wirelessAPQuarter.setCreateTime(wirelessAP.getDate("ExecTime"));
                    migrationWirelessAPCount++;
                    wirelessAccessPointsQuarters.add(wirelessAPQuarter);
                }
                try {
                    // Write, then sum update.
                    wirelessAccessPointsQuarterDBService.adds(wirelessAccessPointsQuarters);
                    migrationStatisticsService.modifyMigrationSum(null, null, "Snr_WirelessAP_Day", migrationWirelessAPCount, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add wirelessAPQuarter failed , Exception : {}", wirelessAPQuarter, e);
                }
            }
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Snr_WirelessAP_Day", count, migrationWirelessAPCount);
            return true;
        } catch (Exception e) {
            // Failure with its message.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), "Snr_WirelessAP_Day", null, null, null);
            return false;
        }
    }

    /**
     * Two-hour access point summaries fan out to week and month rows with equal values.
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
            // Source total.
            long count = dv7DataMovePersistence.count(input, "Snr_WirelessAP_TwoHour");
            // Running total of accepted AP records.
            long migrationWirelessClientCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, "Snr_WirelessAP_TwoHour", count, migrationWirelessClientCount);
            // Empty: SUCCESS.
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Snr_WirelessAP_TwoHour", count, migrationWirelessClientCount);
                return true;
            }
            WirelessAccessPointsWeek wirelessAccessPointsWeek = null;
            WirelessAccessPointsMonth wirelessAccessPointsMonth = null;
            wirelessAPList = null;
            int j = 1;
            // Cursor.
            String pageLastOneId = "1";
            // Set of confirmed device ids.
            Map<String, String> deviceId2Value = Maps.newHashMap();
            // The step is the shared batch size.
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
                    // The cursor moves before the device check.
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
                    // Counts are read once and shared by both rows. The same null rules apply: an
                    // absent average passes null, while an absent max or min throws.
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
                    // ExecTime is read separately for each row.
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
                    // Week, then month, then sum.
                    wirelessAccessPointsWeekDBService.adds(wirelessAccessPointsWeeks);
                    wirelessAccessPointsMonthDBService.adds(wirelessAccessPointsMonths);
                    migrationStatisticsService.modifyMigrationSum(null, null, "Snr_WirelessAP_TwoHour", migrationWirelessClientCount, null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add wirelessAccessPointsWeek failed , Exception : {}", wirelessAccessPointsWeek, e);
                    log.error("Object: {}, add wirelessAccessPointsMonth failed , Exception : {}", wirelessAccessPointsMonth, e);
                }
            }
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Snr_WirelessAP_TwoHour", count, migrationWirelessClientCount);
            return true;
        } catch (Exception e) {
            // Failure with its message.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), "Snr_WirelessAP_TwoHour", null, null, null);
            return false;
        }
    }

    /**
     * 无线接入点半小时
     */
    @Override
    public boolean migrateWirelessAccessPointsHalfHour(MongoURIParamsV2 input) {
        // Table name kept in a local so the catch can use it too.
        String table = "Snr_WirelessAP_HalfHour";
        try {
            // Gate on this table's row.
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(table);
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                    || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            // 请求无线接入点半小时数量
            long count = dv7DataMovePersistence.count(input, table);
            long migrationWirelessAPCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null,
                    table, count, migrationWirelessAPCount);
            // Empty: SUCCESS.
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                        table, count, migrationWirelessAPCount);
                return true;
            }
            WirelessAccessPointsDay wirelessAccessPointsDay = null;
            List<Document> wirelessAPList = null;
            int j = 1;
            String pageLastOneId = "1";
            // Set of confirmed device ids.
            Map<String, String> deviceId2Value = Maps.newHashMap();
            // The page number advances in the for update, so j is 1 on the first read even though
            // the body never increments it.
            for (long i = count; i > 0L; i -= MigrationDataServiceImpl.getBatchMigrationCount(), j++) {
                tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(table);
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                // Reads by page number and cursor.
                wirelessAPList = dv7DataMovePersistence.selectFastByPage(input, table, j,
                        MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                List<WirelessAccessPointsDay> wirelessAccessPointsDays = Lists.newArrayList();
                for (Document wirelessAP : wirelessAPList) {
                    // The cursor moves only for records with both _id and DevId; the abnormity
                    // check below repeats the same condition.
                    pageLastOneId = (wirelessAP.get("_id") == null || wirelessAP.get("DevId") == null) ? pageLastOneId
                            : wirelessAP.get("_id").toString();
                    if (wirelessAP.get("_id") == null || wirelessAP.get("DevId") == null) {
                        log.error("Object: {}, Data abnormity", wirelessAP);
                        continue;
                    }
                    String deviceId = StringUtils.resetId(wirelessAP.getString("DevId"));
                    // Device checked only on its first appearance.
                    if (!deviceId2Value.containsKey(deviceId)) {
                        boolean isValid = deviceDBService.checkDevice(deviceId);
                        if (!isValid) {
                            log.error("Object: {}, wirelessAP device doesn't exist", wirelessAP);
                            continue;
                        }
                        deviceId2Value.put(deviceId, "value");
                    }
                    wirelessAccessPointsDay = new WirelessAccessPointsDay();
                    wirelessAccessPointsDay.setDeviceId(deviceId);
                    wirelessAccessPointsDay.setManagedAccessPointsCountAvg(
                            wirelessAP.getDouble("ManagedAccessPointsCountAvg"));
                    // The (double) cast unboxes and then widens, so an absent max or min throws
                    // NullPointerException.
                    wirelessAccessPointsDay
                            .setManagedAccessPointsCountMax((double) (wirelessAP.getInteger("ManagedAccessPointsCountMax")));
                    wirelessAccessPointsDay
                            .setManagedAccessPointsCountMin((double) (wirelessAP.getInteger("ManagedAccessPointsCountMin")));
                    wirelessAccessPointsDay.setRogueAccessPointsCountAvg(
                            wirelessAP.getDouble("RogueAccessPointsCountAvg"));
                    wirelessAccessPointsDay
                            .setRogueAccessPointsCountMax((double) (wirelessAP.getInteger("RogueAccessPointsCountMax")));
                    wirelessAccessPointsDay
                            .setRogueAccessPointsCountMin((double) (wirelessAP.getInteger("RogueAccessPointsCountMin")));
                    wirelessAccessPointsDay.setStandaloneAccessPointsCountAvg(
                            wirelessAP.getDouble("StandaloneAccessPointsCountAvg"));
                    wirelessAccessPointsDay.setStandaloneAccessPointsCountMax(
                            (double) (wirelessAP.getInteger("StandaloneAccessPointsCountMax")));
                    wirelessAccessPointsDay.setStandaloneAccessPointsCountMin(
                            (double) (wirelessAP.getInteger("StandaloneAccessPointsCountMin")));
                    wirelessAccessPointsDay
                            .setTotalAccessPointsCountAvg(wirelessAP.getDouble("TotalAccessPointsCountAvg"));
                    wirelessAccessPointsDay
                            .setTotalAccessPointsCountMax((double) (wirelessAP.getInteger("TotalAccessPointsCountMax")));
                    wirelessAccessPointsDay
                            .setTotalAccessPointsCountMin((double) (wirelessAP.getInteger("TotalAccessPointsCountMin")));
                    wirelessAccessPointsDay.setCreateTime(wirelessAP.getDate("ExecTime"));
                    wirelessAccessPointsDays.add(wirelessAccessPointsDay);
                    migrationWirelessAPCount += 1;
                }
                try {
                    // Write, then sum update.
                    wirelessAccessPointsDayDBService.adds(wirelessAccessPointsDays);
                    migrationStatisticsService.modifyMigrationSum(null, null, table, migrationWirelessAPCount, null,
                            null);
                } catch (Exception e) {
                    log.error("Object: {}, add wirelessAccessPointsDay failed , Exception : {}",
                            wirelessAccessPointsDay, e);
                }
            }
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                    table, count, migrationWirelessAPCount);
        } catch (Exception e) {
            // Failure with its message.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), table,
                    null, null, null);
            return false;
        }
        // True after the try completes normally.
        return true;
    }

    /**
     * 实时无线接入点数
     */
    @Override
    public boolean migrateWirelessAccessPointsRealTime(MongoURIParamsV2 input) {
        // Table name shared with the catch.
        String table = "Snr_WirelessAP_Real";
        try {
            // Gate on this table's row.
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(table);
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                    || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }

            // 请求实时无线接入点数量
            long count = dv7DataMovePersistence.count(input, table);
            long migrationWirelessClientCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null,
                    table, count, migrationWirelessClientCount);
            // Empty: SUCCESS.
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                        table, count, migrationWirelessClientCount);
                return true;
            }
            WirelessAccessPointsHour wirelessAccessPointsHour = null;
            List<Document> wirelessAPList = null;
            int j = 1;
            String pageLastOneId = "1";
            // Set of confirmed device ids.
            Map<String, String> deviceId2Value = Maps.newHashMap();
            // The page number advances in the for update.
            for (long i = count; i > 0L; i -= MigrationDataServiceImpl.getBatchMigrationCount(), j++) {
                tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(table);
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                // Reads by page number and cursor.
                wirelessAPList = dv7DataMovePersistence.selectFastByPage(input, table, j,
                        MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                List<WirelessAccessPointsHour> wirelessAccessPointsHours = Lists.newArrayList();
                for (Document wirelessAP : wirelessAPList) {
                    // The cursor moves only for well-formed records.
                    pageLastOneId = (wirelessAP.get("_id") == null || wirelessAP.get("DevId") == null) ? pageLastOneId
                            : wirelessAP.get("_id").toString();
                    if (wirelessAP.get("_id") == null || wirelessAP.get("DevId") == null) {
                        log.error("Object: {}, Data abnormity", wirelessAP);
                        continue;
                    }
                    String deviceId = StringUtils.resetId(wirelessAP.getString("DevId"));
                    // Device checked only on its first appearance.
                    if (!deviceId2Value.containsKey(deviceId)) {
                        boolean isValid = deviceDBService.checkDevice(deviceId);
                        if (!isValid) {
                            log.error("Object: {}, wirelessAP device doesn't exist", wirelessAP);
                            continue;
                        }
                        deviceId2Value.put(deviceId, "value");
                    }
                    wirelessAccessPointsHour = new WirelessAccessPointsHour();
                    // The hour row takes the source _id as its id. new ObjectId rejects a cursor
                    // that is not a valid ObjectId hex string with IllegalArgumentException.
                    wirelessAccessPointsHour.setId(new ObjectId(pageLastOneId).toString());
                    wirelessAccessPointsHour.setDeviceId(deviceId);
                    // The managed, rogue and standalone counts are unboxed by the cast and throw
                    // NullPointerException when absent.
                    wirelessAccessPointsHour
                            .setManagedAccessPointsCount((long) wirelessAP.getInteger("ManagedAccessPointsCount"));
                    wirelessAccessPointsHour
                            .setRogueAccessPointsCount((long) wirelessAP.getInteger("RogueAccessPointsCount"));
                    wirelessAccessPointsHour
                            .setStandaloneAccessPointsCount((long) wirelessAP.getInteger("StandaloneAccessPointsCount"));
                    // Only the total has a null guard; it defaults to 0.
                    wirelessAccessPointsHour.setTotalAccessPointsCount(
                            wirelessAP.getInteger("TotalAccessPointsCount") == null ? 0L
                                    : (long) wirelessAP.getInteger("TotalAccessPointsCount"));
                    Date execTime = wirelessAP.getDate("ExecTime");
                    wirelessAccessPointsHour.setCreateTime(execTime);
                    // createTimestamp is set only when ExecTime exists.
                    if (execTime != null) {
                        wirelessAccessPointsHour.setCreateTimestamp(execTime.getTime());
                    }
                    migrationWirelessClientCount += 1;
                    wirelessAccessPointsHours.add(wirelessAccessPointsHour);
                }
                try {
                    // Write, then sum update.
                    wirelessAccessPointsHourDBService.adds(wirelessAccessPointsHours);
                    migrationStatisticsService.modifyMigrationSum(null, null, table, migrationWirelessClientCount,
                            null, null);
                } catch (Exception e) {
                    log.error("Object: {}, add wirelessAccessPointsHour failed , Exception : {}",
                            wirelessAccessPointsHour, e);
                }
            }
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                    table, count, migrationWirelessClientCount);
        } catch (Exception e) {
            // Failure with its message.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), table,
                    null, null, null);
            return false;
        }

        return true;
    }

    /**
     * Loads a device's stored SSID records once and indexes them two ways. The returned map is
     * keyed by device id plus trimmed, lower-cased interface name; ssid2Ssid is keyed by device id
     * plus SSID MAC plus SSID name. deviceIds and ssid2Ssid are filled in place, and the first
     * record for a key wins.
     */
    private Map<String, WirelessSSID> radioInterfaceName2Ssid(String deviceId, Map<String, WirelessSSID> ssidMap,
                                                              List<String> deviceIds, Map<String, WirelessSSID> ssid2Ssid) {
        // A null map is replaced by a new one, so callers always get a usable map back.
        ssidMap = null == ssidMap ? new HashMap<>() : ssidMap;
        // A device already loaded returns at once, even if it had no SSID records, so an empty
        // result is never queried again.
        if (deviceIds.contains(deviceId)) {
            return ssidMap;
        }
        // The device is marked before the query runs.
        deviceIds.add(deviceId);
        List<WirelessSSID> wirelessSsids = wirelessSSIDDBService.queryByDeviceId(deviceId);
        if (!Utils.isEmpty(wirelessSsids)) {
            for (WirelessSSID ssid : wirelessSsids) {
                // Null entries in the query result are skipped.
                if (null == ssid) {
                    continue;
                }
                // Only the interface name is trimmed and lower-cased, not the device id. Example:
                // device d1 with interface "WLAN0 " gives key "d1wlan0".
                if (!Utils.isEmpty(ssid.getInterfaceName())
                        && ssidMap.get(deviceId + ssid.getInterfaceName().trim().toLowerCase()) == null) {
                    ssidMap.put(deviceId + ssid.getInterfaceName().trim().toLowerCase(), ssid);
                }
                // The MAC and name are concatenated without trimming or case changes, so a lookup
                // must match their exact text.
                if (!Utils.isEmpty(ssid.getSsidMac()) && !Utils.isEmpty(ssid.getSsidName())
                        && ssid2Ssid.get(deviceId + ssid.getSsidMac() + ssid.getSsidName()) == null) {
                    ssid2Ssid.put(deviceId + ssid.getSsidMac() + ssid.getSsidName(), ssid);
                }
            }
        }
        return ssidMap;
    }

    /**
     * Converts each peer Document to a ClusterPeerSwitch, in order. Null or empty input, as
     * Utils.isEmpty judges it, yields an empty list, never null.
     */
    private List<ClusterPeerSwitch> getClusterPeerSwitch(List<Document> clusterPeerSwitchs) {
        List<ClusterPeerSwitch> clusterPeerSwitchList = new ArrayList<>();
        ClusterPeerSwitch clusterPeerSwitch = null;
        if (!Utils.isEmpty(clusterPeerSwitchs)) {
            for (Document cluster : clusterPeerSwitchs) {
                clusterPeerSwitch = new ClusterPeerSwitch();
                // The indicator stays null when absent, unlike the cluster's own indicator, which
                // defaults to false.
                clusterPeerSwitch
                        .setClusterControllerIndicator(
                                cluster.get("PeerClusterControllerIndicator") == null ? null
                                        : cluster.getBoolean("PeerClusterControllerIndicator"));
                // PeerAge is kept as raw text.
                clusterPeerSwitch.setConnectionTime(
                        cluster.get("PeerAge") == null ? null : cluster.getString("PeerAge"));
                clusterPeerSwitch
                        .setDiscoveryReason(cluster.get("PeerDiscoveryReason") == null ? null
                                : cluster.getString("PeerDiscoveryReason"));
                clusterPeerSwitch
                        .setIp(cluster.get("PeerIpAddress") == null ? null : cluster.getString("PeerIpAddress"));
                // The managed AP count is cast by getInteger and stays null when absent.
                clusterPeerSwitch.setManagedAPCount(
                        cluster.get("PeerManagedAPCount") == null ? null : cluster.getInteger("PeerManagedAPCount"));
                clusterPeerSwitch.setProtocolVersion(
                        cluster.get("PeerProtocolVersion") == null ? null : cluster.getString("PeerProtocolVersion"));
                clusterPeerSwitch.setSoftwareVersion(
                        cluster.get("PeerSoftwareVersion") == null ? null : cluster.getString("PeerSoftwareVersion"));
                // The total is stored as a string and parsed. A missing value is stored as 0,
                // and a non-numeric string throws NumberFormatException.
                clusterPeerSwitch.setTotalPeerSwitches(
                        cluster.get("PeerTotalPeerSwitches") == null ? 0
                                : Integer.valueOf(cluster.getString("PeerTotalPeerSwitches")).intValue());
                // Vendor id text, null when absent.
                clusterPeerSwitch
                        .setVendorId(cluster.get("PeerVendorId") == null ? null : cluster.getString("PeerVendorId"));
                clusterPeerSwitchList.add(clusterPeerSwitch);
            }
        }
        return clusterPeerSwitchList;
    }

    /**
     * 迁移ssid
     */
    @Override
    public boolean migrateMngAPWireless(MongoURIParamsV2 input) {
        // Copies Snr_MngAP_Wireless into the same wirelessSSIDDBService as migrateWirelessSSID, so
        // both migrations add to one SSID store that radioInterfaceName2Ssid reads.
        String table = "Snr_MngAP_Wireless";
        try {
            // Gate on this table's row.
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(table);
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                    || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            // 请求ssid数量
            long count = dv7DataMovePersistence.count(input, table);
            // Running total of accepted SSID records.
            long migrationWirelessSsidCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null,
                    table, count, migrationWirelessSsidCount);
            // Empty: SUCCESS.
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                        table, count, migrationWirelessSsidCount);
                return true;
            }
            WirelessSSID wirelessSSID = null;
            List<Document> wirelessSSIDList = null;
            int j = 1;
            // A fixed page size of 100, with the page number advanced in the for update.
            for (long i = count; i > 0L; i -= 100L, j++) {
                tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(table);
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                // Reads by page number, without a cursor.
                wirelessSSIDList = dv7DataMovePersistence.selectByPage(input, table, j, 100L);
                List<WirelessSSID> wirelessSSIDS = Lists.newArrayList();
                for (Document ssid : wirelessSSIDList) {
                    // Unlike migrateWirelessSSID, APId is required here and has no fallback to the
                    // device id.
                    if (ssid.get("_id") == null || ssid.get("DevId") == null || ssid.get("APId") == null) {
                        log.error("Object: {}, Data abnormity", ssid);
                        continue;
                    }
                    String deviceId = StringUtils.resetId(ssid.getString("DevId"));
                    // The device is checked, then the AP, with the same flag variable reused.
                    boolean isValid = deviceDBService.checkDevice(deviceId);
                    if (!isValid) {
                        log.error("Object: {}, wirelessSSID device doesn't exist", ssid);
                        continue;
                    }
                    String apId = StringUtils.resetId(ssid.getString("APId"));
                    isValid = deviceDBService.checkDevice(apId);
                    if (!isValid) {
                        log.error("Object: {}, wirelessSSID ap device doesn't exist", ssid);
                        continue;
                    }

                    // Fewer fields are set than in migrateWirelessSSID: no interface name, radio
                    // band, radio MAC, radio name, primary SSID, AP mode or index.
                    wirelessSSID = new WirelessSSID();
                    wirelessSSID.setDeviceId(deviceId);
                    wirelessSSID.setApId(apId);
                    // A missing Channel is stored as 0, as in migrateWirelessSSID.
                    wirelessSSID.setChannel(ssid.get("Channel") == null ? 0 : ssid.getInteger("Channel"));
                    wirelessSSID.setManagedApMac(
                            ssid.get("ManagedApMac") == null ? null : ssid.getString("ManagedApMac"));
                    wirelessSSID.setRadioId((ssid.get("RadioId") == null ? null : ssid.getString("RadioId")));
                    // RadioState is unboxed directly, so a missing value throws. Present
                    // values map true to "Enable" and false to "Disable".
                    wirelessSSID
                            .setRadioState(ssid.getBoolean("RadioState").booleanValue() ? "Enable" : "Disable");
                    wirelessSSID.setSsidAuthenticationMode(ssid.get("SSIDAuthenticationMode") == null ? null
                            : ssid.getString("SSIDAuthenticationMode"));
                    wirelessSSID.setSsidIndex(ssid.get("SSIDIndex") == null ? 0 : ssid.getInteger("SSIDIndex"));
                    wirelessSSID.setSsidMac(ssid.get("SSIDMac") == null ? null : ssid.getString("SSIDMac"));
                    wirelessSSID.setSsidName(ssid.get("SSIDName") == null ? null : ssid.getString("SSIDName"));
                    // Null and false store Disable; true stores Enable.
                    Boolean ssidState = ssid.getBoolean("SSIDState");
                    if (ssidState == null || !ssidState) {
                        wirelessSSID.setSsidState("Disable");
                    } else {
                        if (ssidState) {
                            wirelessSSID.setSsidState("Enable");
                        }
                    }
                    wirelessSSID.setVapId(ssid.get("VapId") == null ? null : ssid.getString("VapId"));
                    wirelessSSID.setWifiMode(ssid.get("WifiMode") == null ? null : ssid.getString("WifiMode"));
                    // The source ExecTime fills both creation fields, or null.
                    Date now = ssid.get("ExecTime") == null ? null : ssid.getDate("ExecTime");
                    wirelessSSID.setCreateTime(now);
                    wirelessSSID.setCreateTimestamp(now == null ? null : now.getTime());
                    migrationWirelessSsidCount += 1;
                    wirelessSSIDS.add(wirelessSSID);
                }
                try {
                    // Write, then sum update.
                    wirelessSSIDDBService.adds(wirelessSSIDS);
                    migrationStatisticsService.modifyMigrationSum(null, null, table, migrationWirelessSsidCount, null,
                            null);
                } catch (Exception e) {
                    log.error("Object: {}, add wirelessClient failed , Exception : {}", wirelessSSID, e);
                }
            }
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                    table, count, migrationWirelessSsidCount);
        } catch (Exception e) {
            // Failure with its message.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), table,
                    null, null, null);
            return false;
        }
        // True after the try completes normally.
        return true;
    }

}
