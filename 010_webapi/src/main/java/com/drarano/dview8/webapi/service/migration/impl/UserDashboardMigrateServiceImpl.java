/*
 * Copies dashboards from the source collection "Dsh_Dashboard" into UserDashboard records saved
 * through UserDashboardPersistence, and tracks progress in a migration-statistics row keyed by
 * that table name. migrateUserDashboard reads the source in pages of 100. For each dashboard,
 * getUserDashboardNode pages through the "Dsh_Widget" documents whose DashId matches, and
 * initUserDashboardNode turns each widget into a chart node by looking up its device and mapping
 * its DataKind code. The statistics row is set to RUN before copying starts and its migrated count
 * is updated after each saved dashboard; at the end it is set to SUCCESS, or to Failure if an
 * exception escapes.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.basic.QueryParam;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.UserDashboard;
import com.drarano.dview8.common.model.monitor.UserDashboardNode;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.dashboard.UserDashboardPersistence;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.migration.UserDashboardMigrateService;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserDashboardMigrateServiceImpl implements UserDashboardMigrateService {

    private static final Logger log = LoggerFactory.getLogger(UserDashboardMigrateServiceImpl.class);

    /**
     * Holds the per-table status row that both gates this migration and reports its progress.
     */
    @Autowired
    private MigrationStatisticsService migrationStatisticsService;

    /**
     * Used only to decide a node's device list and device category.
     */
    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private UserDashboardPersistence userDashboardPersistence;

    /**
     * Reads counts and pages from the source database described by MongoURIParamsV2.
     */
    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;

    /**
     * Returns true when the migration completes, when it was already finished or failed earlier,
     * or when the source is empty. Returns false only when an exception reaches the outer catch. A
     * failed save of one dashboard is logged and skipped rather than counted, so the final row can
     * show fewer migrated dashboards than the total.
     */
    @Override
    public boolean migrateUserDashboard(MongoURIParamsV2 mongoURIParams, MigrateBaseInfo baseInfo) {
        try {
            //check status
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Dsh_Dashboard");
            // A row already in SUCCESS or Failure returns true without touching data, so a Failure
            // status blocks any rerun until that row changes; a missing row or a RUN row lets the
            // migration proceed.
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) return true;
            // This total, read once, is both the loop bound and the total recorded in the
            // statistics row.
            long count = dv7DataMovePersistence.count(mongoURIParams, "Dsh_Dashboard");
            long migrationDashboardCount = 0;
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, "Dsh_Dashboard", count, migrationDashboardCount);
            
            // An empty source is marked SUCCESS straight away with both counts at zero.
            if (count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Dsh_Dashboard", count, migrationDashboardCount);
                return true;
            }

            UserDashboard userDashboard = null;
            List<Document> userDashboardList = null;
            int j = 1;
            // i counts the remaining documents down by 100 while j is the 1-based page number. For
            // example, count 250 gives i = 250, 150, 50 and reads pages 1, 2 and 3.
            for (long i = count; i > 0; i = i - 100, j++) {
                // The status is checked again before each page, so a row set to SUCCESS or Failure
                // elsewhere stops the loop between pages; dashboards already saved stay in place.
                tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Dsh_Dashboard");
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) return true;
                userDashboardList = dv7DataMovePersistence.selectByPage(mongoURIParams, "Dsh_Dashboard", j, 100L);
                for (Document dashboard : userDashboardList) {
                    // Documents without an _id are logged and skipped, and they are not counted as
                    // migrated.
                    if (dashboard.get("_id") == null) {
                        log.error("Object: {}, Data abnormity", dashboard);
                        continue;
                    }
                    userDashboard = new UserDashboard();
                    // A fresh generated id is used; the source _id is not carried over as the
                    // record id.
                    userDashboard.setId(StringUtils.resetId(Utils.getUUID()));
                    userDashboard.setDashboardName(dashboard.get("Name") == null ? null : dashboard.getString("Name"));
                    userDashboard.setDescription(dashboard.get("Description") == null ? null : dashboard.getString("Description"));
                    //每个LayoutType 匹配不同的 UserDashboardNode 信息 ， C 匹配通过Widgets表的数据构造
                    List<UserDashboardNode> customizeDashboard = getUserDashboardNode(mongoURIParams, dashboard.getString("_id"));
                    userDashboard.setCustomizeDashboard(customizeDashboard);
                    // Every migrated dashboard gets layout "C", whose nodes come from the
                    // Dsh_Widget data.
                    userDashboard.setLayoutType("C");
                    //默认为 organization
                    userDashboard.setLevel("organization");
                    //默认为 organization id
                    userDashboard.setLevelId(baseInfo.getOrgId());
                    userDashboard.setUpdateTime(dashboard.getDate("CreateDate"));
                    // Only the save and the progress update are guarded, so one failed insert is
                    // logged and the loop moves on to the next document.
                    try {
                        userDashboardPersistence.createUserDashboard(userDashboard);
                        // The counter rises only after a successful save and is pushed as the
                        // running total.
                        migrationDashboardCount++;
                        //modify sum 
                        migrationStatisticsService.modifyMigrationSum(null, null, "Dsh_Dashboard", migrationDashboardCount, null, null);
                    } catch (Exception e) {
                        log.error("Object: {}, add userDashboard failed , Exception : {}", dashboard, e);
                    }
                }
            }
            // SUCCESS is recorded even when some documents were skipped; count is the source total
            // and migrationDashboardCount is the number actually saved.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Dsh_Dashboard", count, migrationDashboardCount);
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e); 
            // Records Failure with the exception message, passing null for every count argument.
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), "Dsh_Dashboard", null, null, null);
        }
        // Reached only through the outer catch.
        return false;
    }

    /**
     * Builds the nodes for every widget whose DashId equals dashboardId and returns an empty list
     * when there are none. Widgets that lack required fields or have an unsupported DataKind are
     * logged and left out. Exceptions from the source reads propagate to the caller.
     */
    private List<UserDashboardNode> getUserDashboardNode(MongoURIParamsV2 mongoURIParams, String dashboardId) throws Exception{
        List<UserDashboardNode> customizeDashboard = new ArrayList<>();
        UserDashboardNode node = null;
        List<QueryParam> params = new ArrayList<>();
        // A single condition, DashId "is" dashboardId, is used for both the count and the paged
        // reads.
        QueryParam<String> param = new QueryParam<>();
        param.setKey("DashId");
        param.setType("is");
        param.setValue(dashboardId);
        params.add(param);

        List<Document> widgets = null;
        long count = dv7DataMovePersistence.countByCondition(mongoURIParams, "Dsh_Widget", params);
        if (count <= 0) {
            return customizeDashboard;
        }

        int j = 1;
        // Uses the same paging scheme as the dashboard loop: 100 widgets per page, with j as the
        // 1-based page number.
        for (long i = count; i > 0; i = i - 100, j++) {
            widgets = dv7DataMovePersistence.selectByCondition(mongoURIParams, "Dsh_Widget", params, j, 100, null);
            for (Document widget : widgets) {
                // _id, DataKind and DevId are required; SensorId may be absent and is needed only
                // by kinds 13 and 14.
                if (widget.get("_id") == null || widget.get("DataKind") == null || widget.get("DevId") == null) {
                    log.error("Object: {}, Data abnormity", widget);
                    continue;
                }
                // DevId is passed through resetId before the device lookup and before it is stored
                // on the node.
                String deviceId = StringUtils.resetId(widget.getString("DevId"));
                // getInteger returns an Integer that is unboxed into the int parameter; the null
                // check above keeps that unboxing from failing.
                node = initUserDashboardNode(widget.getInteger("DataKind"), deviceId, widget.getString("SensorId"));
                // A null node means the DataKind has no mapping or produced an empty url.
                if (node == null) {
                    log.error("This type {} of promotion is not supported", widget);
                    continue;
                }
                // Without a Name, the node takes its description as its name, and that is null for
                // kinds 13 and 14.
                node.setName(widget.get("Name") == null ? node.getDescription() : widget.getString("Name"));
                customizeDashboard.add(node);
            }
        }
        return customizeDashboard;
        
    }

    /**
     * Maps a DataKind code to the node's url, description, chart type and index type, and returns
     * null when no url results. The device goes into the node's device list only when it exists
     * and its run type equals "1", ignoring case. The category list always holds exactly one
     * entry, which is the device type, or null when the device is not found.
     */
    private UserDashboardNode initUserDashboardNode(int dataKind, String deviceId, String categoryId) {
        boolean isDevice = true;
        Device device = deviceDBService.queryDeviceById(deviceId);
        // isDevice becomes false when the device is missing, its run type is empty, or its run
        // type is anything other than "1".
        if (device == null || Utils.isEmpty(device.getDeviceRunType()) || !device.getDeviceRunType().equalsIgnoreCase("1")) {
            isDevice = false;
        }
        String url = null;
        String description = null;String type = null;
        String chart = null;
        String indexType = null;
        // There is no default branch, so an unlisted code leaves url null and the method returns
        // null. Codes 8 to 12 set no index type, while codes 3 and 4 use "CT" and "TED".
        switch (dataKind) {
            case 0: url = "Response Time"; description = "app.dashboard.customize.chart.responsetimeline.name"; type = "line"; 
                        chart = "line"; indexType = "monitor"; break;
            case 1: url = "CPU Utilization"; description = "app.dashboard.customize.chart.CPUline.name"; type = "line";
                        chart = "line"; indexType = "monitor"; break;
            case 2: url = "Memory Utilization"; description = "app.dashboard.customize.chart.memoryline.name"; type = "line";
                        chart = "line"; indexType = "monitor"; break;
            case 3: url = "CT"; description = "app.dashboard.customize.chart.CT.name"; type = "line";
                        chart = "line"; indexType = "CT"; break;             
            case 4: url = "TED"; description = "app.dashboard.customize.chart.TED.name"; type = "line";
                        chart = "line"; indexType = "TED"; break;  
            case 5: url = "WLANUtilizationBytes"; description = "app.dashboard.customize.chart.WLANUtilizationBytes.name"; type = "line";
                        chart = "line"; indexType = "monitor"; break;
            case 6: url = "WLANUtilizationPackets"; description = "app.dashboard.customize.chart.WLANUtilizationPackets.name"; type = "line";
                        chart = "line"; indexType = "monitor"; break;
            case 7: url = "WirelessErrorPackets"; description = "app.dashboard.customize.chart.WirelessErrorPackets.name"; type = "line";
                        chart = "line"; indexType  = "monitor"; break;
            case 8: url = "customize/fetchWirelessClientByAPSummary"; description = "app.dashboard.customize.chart.wirelessClientByAPSummary.name"; type = "pie";
                        chart = "pie"; break;
            case 9: url = "customize/fetchWirelessClientBySsid"; description = "app.dashboard.customize.chart.wirelessClientBySsid.name"; type = "bar";
                        chart = "bar"; break;
            case 10: url = "customize/fetchWirelessClientByAp"; description = "app.dashboard.customize.chart.wirelessClientByAp.name"; type = "bar";
                        chart = "bar"; break;
            case 11: url = "customize/fetchWirelessClientByProtocol"; description = "app.dashboard.customize.chart.wirelessClientByProtocol.name"; type = "pie";
                        chart = "pie"; break; 
            case 12: url = "customize/fetchWirelessClientByAuthenticationType"; description = "app.dashboard.customize.chart.wirelessClientByAuthenticationType.name"; type = "pie";
                        chart = "pie"; break;
            // Kinds 13 and 14 build the same node: the url is the SensorId after resetId, and
            // there is no description. A null SensorId yields no node.
            case 13: url = categoryId == null ? null : StringUtils.resetId(categoryId); type = "line";
                        chart = "line"; indexType = "customize"; break;
            case 14: url = categoryId == null ? null : StringUtils.resetId(categoryId); type = "line";
                        chart = "line"; indexType = "customize"; break;
            case 15: url = "TemperatureStatusInfo"; description = "app.dashboard.customize.chart.temperatureline.name"; type = "line";
                        chart = "line"; indexType = "monitor"; break;
            case 16: url = "M2M_SIMTraffic"; description = "app.dashboard.customize.chart.otherSIMline.name"; type = "line";
                        chart = "line"; indexType = "monitor"; break;
        }

        // A null or empty url, from an unmapped kind or from kind 13 or 14 without a SensorId,
        // means no node.
        if (Utils.isEmpty(url)) {
            return null;
        }
        //construct UserDashboardNode
        UserDashboardNode node = new UserDashboardNode();
        node.setChart(chart);
        node.setDescription(description);
        node.setUrl(url);
        node.setFull(true);
        // The node id is a raw UUID; unlike the dashboard id, it is not passed through resetId.
        node.setId(Utils.getUUID());
        node.setIndexType(indexType);
        node.setType(type);
        List<String> deviceCategorys = new ArrayList<>();
        // Holds exactly one element, which is null when the device lookup found nothing.
        deviceCategorys.add(device == null ? null : device.getDeviceType());
        node.setDeviceCategorys(deviceCategorys);
        List<String> deviceIds = new ArrayList<>();
        // A device that is missing or not of run type "1" leaves the devices list empty.
        if (isDevice) {
            deviceIds.add(deviceId);
        }
        node.setDevices(deviceIds);
        return node;
    }
}
