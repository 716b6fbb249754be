package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.ClusterPeerSwitch;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsDay;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsHour;
import com.drarano.dview8.common.model.monitor.WirelessSSID;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.wireless.WirelessAccessPointsDayDBService;
import com.drarano.dview8.database.service.wireless.WirelessAccessPointsHourDBService;
import com.drarano.dview8.database.service.wireless.WirelessSSIDDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.migration.WirelessMonitorMigrateService;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.utils.Lists;
import org.bson.Document;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Migrates wireless access point and SSID data from the legacy store.
 */
@Service
public class WirelessMonitorMigrateServiceImpl implements WirelessMonitorMigrateService {

    private static final Logger log = LoggerFactory.getLogger(WirelessMonitorMigrateServiceImpl.class);

    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;

    @Autowired
    private MigrationStatisticsService migrationStatisticsService;

    @Autowired
    private WirelessSSIDDBService wirelessSSIDDBService;

    @Autowired
    private WirelessAccessPointsHourDBService wirelessAccessPointsHourDBService;

    @Autowired
    private WirelessAccessPointsDayDBService wirelessAccessPointsDayDBService;

    @Autowired
    private DeviceDBService deviceDBService;

    /**
     * 无线接入点半小时
     */
    @Override
    public boolean migrateWirelessAccessPointsHalfHour(MongoURIParamsV2 input) {
        String table = "Snr_WirelessAP_HalfHour";
        try {
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(table);
            // A table that already ended, whether in SUCCESS or Failure, is not migrated again,
            // and the call reports true.
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                    || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            // 请求无线接入点半小时数量
            long count = dv7DataMovePersistence.count(input, table);
            long migrationWirelessAPCount = 0;
            // RUN is recorded with the source count before any paging, so progress can be measured
            // against it. An empty source table goes straight to SUCCESS.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null,
                    table, count, migrationWirelessAPCount);
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                        table, count, migrationWirelessAPCount);
                return true;
            }
            WirelessAccessPointsDay wirelessAccessPointsDay = null;
            List<Document> wirelessAPList = null;
            int j = 1;
            // Starting key for selectFastByPage, which reads the next page after this _id. It is
            // passed along with the page number j.
            String pageLastOneId = "1";
            // Used as a set of device ids already confirmed to exist; the value is never read. Ids
            // that fail the check are not stored, so they are checked again each time they appear.
            Map<String, String> deviceId2Value = Maps.newHashMap();
            // i counts down the rows still expected and j is the 1-based page number. For example,
            // a count of 2500 with a batch size of 1000 gives pages 1, 2 and 3. The loop ends by
            // count, not when a page comes back empty.
            for (long i = count; i > 0L; i -= MigrationDataServiceImpl.getBatchMigrationCount(), j++) {
                // The status is re-read before each page, so setting this table to SUCCESS or
                // Failure while it runs stops the loop. The method still returns true in that
                // case.
                tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(table);
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                wirelessAPList = dv7DataMovePersistence.selectFastByPage(input, table, j,
                        MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                List<WirelessAccessPointsDay> wirelessAccessPointsDays = Lists.newArrayList();
                for (Document wirelessAP : wirelessAPList) {
                    // The cursor advances past every record that has both _id and DevId, including
                    // records later dropped because their device is unknown. Records missing
                    // either field leave the cursor where it was.
                    pageLastOneId = (wirelessAP.get("_id") == null || wirelessAP.get("DevId") == null) ? pageLastOneId
                            : wirelessAP.getString("_id");
                    if (wirelessAP.get("_id") == null || wirelessAP.get("DevId") == null) {
                        log.error("Object: {}, Data abnormity", wirelessAP);
                        continue;
                    }
                    String deviceId = StringUtils.resetId(wirelessAP.getString("DevId"));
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
                    // The Max and Min counts are unboxed from Integer, so a missing field throws
                    // NullPointerException. That ends the whole table as Failure, not just this
                    // record. The Avg fields are read as Double and are not unboxed here.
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
                // An insert failure loses only this page. It is logged and the loop goes on to the
                // next page, but the records were already added to the running total, so the final
                // SUCCESS upsert still counts them.
                try {
                    wirelessAccessPointsDayDBService.adds(wirelessAccessPointsDays);
                    // This passes the running total since the start of the table, not the number
                    // of records in this page.
                    migrationStatisticsService.modifyMigrationSum(null, null, table, migrationWirelessAPCount, null,
                            null);
                } catch (Exception e) {
                    log.error("Object: {}, add wirelessAccessPointsDay failed , Exception : {}",
                            wirelessAccessPointsDay, e);
                }
            }
            // SUCCESS is written even if some pages failed to insert or some records were skipped.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                    table, count, migrationWirelessAPCount);
        } catch (Exception e) {
            // Any uncaught exception, including a failed count or page read, marks the table as
            // Failure with its message and returns false.
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), table,
                    null, null, null);
            return false;
        }
        return true;
    }

    /**
     * 实时无线接入点数
     */
    @Override
    public boolean migrateWirelessAccessPointsRealTime(MongoURIParamsV2 input) {
        String table = "Snr_WirelessAP_Real";
        try {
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
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                        table, count, migrationWirelessClientCount);
                return true;
            }
            WirelessAccessPointsHour wirelessAccessPointsHour = null;
            List<Document> wirelessAPList = null;
            int j = 1;
            String pageLastOneId = "1";
            Map<String, String> deviceId2Value = Maps.newHashMap();
            for (long i = count; i > 0L; i -= MigrationDataServiceImpl.getBatchMigrationCount(), j++) {
                tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(table);
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                wirelessAPList = dv7DataMovePersistence.selectFastByPage(input, table, j,
                        MigrationDataServiceImpl.getBatchMigrationCount(), pageLastOneId);
                List<WirelessAccessPointsHour> wirelessAccessPointsHours = Lists.newArrayList();
                for (Document wirelessAP : wirelessAPList) {
                    pageLastOneId = (wirelessAP.get("_id") == null || wirelessAP.get("DevId") == null) ? pageLastOneId
                            : wirelessAP.get("_id").toString();
                    if (wirelessAP.get("_id") == null || wirelessAP.get("DevId") == null) {
                        log.error("Object: {}, Data abnormity", wirelessAP);
                        continue;
                    }
                    String deviceId = StringUtils.resetId(wirelessAP.getString("DevId"));
                    if (!deviceId2Value.containsKey(deviceId)) {
                        boolean isValid = deviceDBService.checkDevice(deviceId);
                        if (!isValid) {
                            log.error("Object: {}, wirelessAP device doesn't exist", wirelessAP);
                            continue;
                        }
                        deviceId2Value.put(deviceId, "value");
                    }
                    wirelessAccessPointsHour = new WirelessAccessPointsHour();
                    // The source _id becomes the id of the new record, so it must be a valid
                    // ObjectId hex string. Otherwise the constructor throws, the outer catch marks
                    // the whole table as Failure, and the method returns false.
                    wirelessAccessPointsHour.setId(new ObjectId(pageLastOneId));
                    wirelessAccessPointsHour.setDeviceId(deviceId);
                    wirelessAccessPointsHour
                            .setManagedAccessPointsCount((long) wirelessAP.getInteger("ManagedAccessPointsCount"));
                    wirelessAccessPointsHour
                            .setRogueAccessPointsCount((long) wirelessAP.getInteger("RogueAccessPointsCount"));
                    wirelessAccessPointsHour
                            .setStandaloneAccessPointsCount((long) wirelessAP.getInteger("StandaloneAccessPointsCount"));
                    // Only the total falls back to 0 when missing. The managed, rogue and
                    // standalone counts above are unboxed and throw NullPointerException if
                    // absent.
                    wirelessAccessPointsHour.setTotalAccessPointsCount(
                            wirelessAP.getInteger("TotalAccessPointsCount") == null ? 0L
                                    : (long) wirelessAP.getInteger("TotalAccessPointsCount"));
                    // CreateTimestamp is set only when ExecTime is present; otherwise it stays at
                    // the entity's default.
                    Date execTime = wirelessAP.getDate("ExecTime");
                    wirelessAccessPointsHour.setCreateTime(execTime);
                    if (execTime != null) {
                        wirelessAccessPointsHour.setCreateTimestamp(execTime.getTime());
                    }
                    migrationWirelessClientCount += 1;
                    wirelessAccessPointsHours.add(wirelessAccessPointsHour);
                }
                try {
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
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), table,
                    null, null, null);
            return false;
        }

        return true;
    }

    /**
     * Loads the SSIDs of a device at most once per deviceIds list, since deviceIds records the
     * devices already queried. A null ssidMap is replaced by a new map. For a device seen before,
     * the map is returned without querying.
     */
    private Map<String, WirelessSSID> radioInterfaceName2Ssid(String deviceId, Map<String, WirelessSSID> ssidMap,
                                                              List<String> deviceIds, Map<String, WirelessSSID> ssid2Ssid) {
        ssidMap = null == ssidMap ? new HashMap<>() : ssidMap;
        if (deviceIds.contains(deviceId)) {
            return ssidMap;
        }
        deviceIds.add(deviceId);
        List<WirelessSSID> wirelessSsids = wirelessSSIDDBService.queryByDeviceId(deviceId);
        if (!Utils.isEmpty(wirelessSsids)) {
            for (WirelessSSID ssid : wirelessSsids) {
                if (null == ssid) {
                    continue;
                }
                // The key is the device id followed by the trimmed, lower-cased interface name,
                // e.g. device "d1" with " WLAN0 " gives "d1wlan0". The first SSID for a key is
                // kept and later ones are ignored.
                if (!Utils.isEmpty(ssid.getInterfaceName())
                        && ssidMap.get(deviceId + ssid.getInterfaceName().trim().toLowerCase()) == null) {
                    ssidMap.put(deviceId + ssid.getInterfaceName().trim().toLowerCase(), ssid);
                }
                // The caller's ssid2Ssid map is filled as a side effect, keyed by device id + SSID
                // MAC + SSID name. As with the interface key, the first entry wins and both parts
                // must be non-empty.
                if (!Utils.isEmpty(ssid.getSsidMac()) && !Utils.isEmpty(ssid.getSsidName())
                        && ssid2Ssid.get(deviceId + ssid.getSsidMac() + ssid.getSsidName()) == null) {
                    ssid2Ssid.put(deviceId + ssid.getSsidMac() + ssid.getSsidName(), ssid);
                }
            }
        }
        return ssidMap;
    }

    /**
     * Returns an empty list for a null or empty input, never null. Missing string and boolean
     * fields stay null.
     */
    private List<ClusterPeerSwitch> getClusterPeerSwitch(List<Document> clusterPeerSwitchs) {
        List<ClusterPeerSwitch> clusterPeerSwitchList = new ArrayList<>();
        ClusterPeerSwitch clusterPeerSwitch = null;
        if (!Utils.isEmpty(clusterPeerSwitchs)) {
            for (Document cluster : clusterPeerSwitchs) {
                clusterPeerSwitch = new ClusterPeerSwitch();
                clusterPeerSwitch
                        .setClusterControllerIndicator(
                                cluster.get("PeerClusterControllerIndicator") == null ? null
                                        : cluster.getBoolean("PeerClusterControllerIndicator"));
                clusterPeerSwitch.setConnectionTime(
                        cluster.get("PeerAge") == null ? null : cluster.getString("PeerAge"));
                clusterPeerSwitch
                        .setDiscoveryReason(cluster.get("PeerDiscoveryReason") == null ? null
                                : cluster.getString("PeerDiscoveryReason"));
                clusterPeerSwitch
                        .setIp(cluster.get("PeerIpAddress") == null ? null : cluster.getString("PeerIpAddress"));
                clusterPeerSwitch.setManagedAPCount(
                        cluster.get("PeerManagedAPCount") == null ? null : cluster.getInteger("PeerManagedAPCount"));
                clusterPeerSwitch.setProtocolVersion(
                        cluster.get("PeerProtocolVersion") == null ? null : cluster.getString("PeerProtocolVersion"));
                clusterPeerSwitch.setSoftwareVersion(
                        cluster.get("PeerSoftwareVersion") == null ? null : cluster.getString("PeerSoftwareVersion"));
                // The total is stored as a string and parsed. A missing value reaches intValue()
                // on null and throws NullPointerException, and a non-numeric string throws
                // NumberFormatException.
                clusterPeerSwitch.setTotalPeerSwitches(
                        (cluster.get("PeerTotalPeerSwitches") == null ? null
                                : Integer.valueOf(cluster.getString("PeerTotalPeerSwitches"))).intValue());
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
        String table = "Snr_MngAP_Wireless";
        try {
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(table);
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                    || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            // 请求ssid数量
            long count = dv7DataMovePersistence.count(input, table);
            long migrationWirelessSsidCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null,
                    table, count, migrationWirelessSsidCount);
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                        table, count, migrationWirelessSsidCount);
                return true;
            }
            WirelessSSID wirelessSSID = null;
            List<Document> wirelessSSIDList = null;
            int j = 1;
            // This table uses a fixed page size of 100 and offset paging by page number, with no
            // _id cursor, unlike the two methods above.
            for (long i = count; i > 0L; i -= 100L, j++) {
                tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(table);
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }
                // Rows added to or removed from the source during paging can shift offsets between
                // pages.
                wirelessSSIDList = dv7DataMovePersistence.selectByPage(input, table, j, 100L);
                List<WirelessSSID> wirelessSSIDS = Lists.newArrayList();
                for (Document ssid : wirelessSSIDList) {
                    if (ssid.get("_id") == null || ssid.get("DevId") == null || ssid.get("APId") == null) {
                        log.error("Object: {}, Data abnormity", ssid);
                        continue;
                    }
                    String deviceId = StringUtils.resetId(ssid.getString("DevId"));
                    // Both DevId and APId must name existing devices; a record failing either
                    // check is skipped. There is no cache here, so every record queries the device
                    // service twice.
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

                    wirelessSSID = new WirelessSSID();
                    wirelessSSID.setDeviceId(deviceId);
                    wirelessSSID.setApId(apId);
                    // The null branch still reaches intValue(), so a missing Channel throws
                    // NullPointerException and the whole table ends as Failure.
                    wirelessSSID.setChannel((ssid.get("Channel") == null ? null : ssid.getInteger("Channel"))
                            .intValue());
                    wirelessSSID.setManagedApMac(
                            ssid.get("ManagedApMac") == null ? null : ssid.getString("ManagedApMac"));
                    wirelessSSID.setRadioId((ssid.get("RadioId") == null ? null : ssid.getString("RadioId")));
                    // RadioState is unboxed directly, so a missing value throws as well. Present
                    // values map true to "Enable" and false to "Disable".
                    wirelessSSID
                            .setRadioState(ssid.getBoolean("RadioState").booleanValue() ? "Enable" : "Disable");
                    wirelessSSID.setSsidAuthenticationMode(ssid.get("SSIDAuthenticationMode") == null ? null
                            : ssid.getString("SSIDAuthenticationMode"));
                    // A missing SSIDIndex is stored as 0 rather than null.
                    wirelessSSID.setSsidIndex(ssid.get("SSIDIndex") == null ? 0 : ssid.getInteger("SSIDIndex"));
                    wirelessSSID.setSsidMac(ssid.get("SSIDMac") == null ? null : ssid.getString("SSIDMac"));
                    wirelessSSID.setSsidName(ssid.get("SSIDName") == null ? null : ssid.getString("SSIDName"));
                    Boolean ssidState = ssid.getBoolean("SSIDState");
                    // A missing SSIDState is treated the same as false and stored as "Disable".
                    if (ssidState == null || !ssidState) {
                        wirelessSSID.setSsidState("Disable");
                    } else {
                        if (ssidState) {
                            wirelessSSID.setSsidState("Enable");
                        }
                    }
                    wirelessSSID.setVapId(ssid.get("VapId") == null ? null : ssid.getString("VapId"));
                    wirelessSSID.setWifiMode(ssid.get("WifiMode") == null ? null : ssid.getString("WifiMode"));
                    Date now = ssid.get("ExecTime") == null ? null : ssid.getDate("ExecTime");
                    wirelessSSID.setCreateTime(now);
                    // Both create fields are null when ExecTime is absent.
                    wirelessSSID.setCreateTimestamp(now == null ? null : now.getTime());
                    migrationWirelessSsidCount += 1;
                    wirelessSSIDS.add(wirelessSSID);
                }
                try {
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
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), table,
                    null, null, null);
            return false;
        }
        return true;
    }

}
