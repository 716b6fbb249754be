/*
 * Deletes everything stored for a set of devices and moves active alarms into alarm history.
 * removeDeviceByIds first widens the device list with the IDs that managedApStatusService reports
 * under the given switches and with the APs recorded against them. It then strips those IDs from
 * user dashboards, per-user dashboard settings and rack layouts, and calls a delete by device ID
 * on each injected storage service. The archive methods all work the same way: query alarms by a
 * filter, build one AlarmHistory per alarm against a single captured timestamp, insert the
 * histories, then delete the alarms by ID.
 */
package com.drarano.dview8.database.service.clean.impl;

import com.drarano.dview8.common.dto.alarm.AlarmQueryDTO;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmHistory;
import com.drarano.dview8.common.model.device.Rack;
import com.drarano.dview8.common.model.device.RackItem;
import com.drarano.dview8.common.model.monitor.APManaged;
import com.drarano.dview8.common.model.monitor.UserDashboard;
import com.drarano.dview8.common.model.monitor.UserDashboardNode;
import com.drarano.dview8.common.model.user.UserDashboardSetting;
import com.drarano.dview8.common.model.user.UserDashboardSettings;
import com.drarano.dview8.common.model.user.UserPreferenceSettings;
import com.drarano.dview8.common.utils.AlarmUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.dashboard.UserDashboardPersistence;
import com.drarano.dview8.database.repository.monitor.DeviceConfigInfoPersistence;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.alarm.AlarmHistoryDBService;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.clean.CleanerDBService;
import com.drarano.dview8.database.service.device.DeviceAttributeValueDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.device.RackDBService;
import com.drarano.dview8.database.service.event.SysLogDBService;
import com.drarano.dview8.database.service.event.TrapLogDBService;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;
import com.drarano.dview8.database.service.monitor.CPUUtiliDayDBService;
import com.drarano.dview8.database.service.monitor.CPUUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.CPUUtiliMonthDBService;
import com.drarano.dview8.database.service.monitor.CPUUtiliQuarterDBService;
import com.drarano.dview8.database.service.monitor.CPUUtiliWeekDBService;
import com.drarano.dview8.database.service.monitor.CellularInfoDBService;
import com.drarano.dview8.database.service.monitor.ChassisControlModuleLEDDBService;
import com.drarano.dview8.database.service.monitor.ChassisPortLEDDBService;
import com.drarano.dview8.database.service.monitor.ChassisPowerDBService;
import com.drarano.dview8.database.service.monitor.ChassisSlotDBService;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataDayDBService;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataHourDBService;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataMonthDBService;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataQuarterDBService;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataWeekDBService;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerDayDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerHourDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerMonthDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerQuarterDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerWeekDBService;
import com.drarano.dview8.database.service.monitor.FanDayDBService;
import com.drarano.dview8.database.service.monitor.FanHourDBService;
import com.drarano.dview8.database.service.monitor.FanMonthDBService;
import com.drarano.dview8.database.service.monitor.FanQuarterDBService;
import com.drarano.dview8.database.service.monitor.FanWeekDBService;
import com.drarano.dview8.database.service.monitor.FlashUtiliDayDBService;
import com.drarano.dview8.database.service.monitor.FlashUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.FlashUtiliMonthDBService;
import com.drarano.dview8.database.service.monitor.FlashUtiliQuarterDBService;
import com.drarano.dview8.database.service.monitor.FlashUtiliWeekDBService;
import com.drarano.dview8.database.service.monitor.LACPLinkAggreInfoDBService;
import com.drarano.dview8.database.service.monitor.LLDPStatusInfoDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliDayDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliMonthDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliQuarterDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliWeekDBService;
import com.drarano.dview8.database.service.monitor.PortPoEInfoDBService;
import com.drarano.dview8.database.service.monitor.PowerHourDBService;
import com.drarano.dview8.database.service.monitor.PrivatePortDBService;
import com.drarano.dview8.database.service.monitor.RougeAPDBService;
import com.drarano.dview8.database.service.monitor.RunProcessDBService;
import com.drarano.dview8.database.service.monitor.SIMTrafficDBService;
import com.drarano.dview8.database.service.monitor.SIMTrafficDayDBService;
import com.drarano.dview8.database.service.monitor.SIMTrafficMonthDBService;
import com.drarano.dview8.database.service.monitor.SIMTrafficQuarterDBService;
import com.drarano.dview8.database.service.monitor.SIMTrafficWeekDBService;
import com.drarano.dview8.database.service.monitor.SflowProfileDBService;
import com.drarano.dview8.database.service.monitor.SoftwareDBService;
import com.drarano.dview8.database.service.monitor.StackInfoDBService;
import com.drarano.dview8.database.service.monitor.StorageDBService;
import com.drarano.dview8.database.service.monitor.SwitchDLMSDBService;
import com.drarano.dview8.database.service.monitor.SyslogStatusDBService;
import com.drarano.dview8.database.service.monitor.TemperatureDayDBService;
import com.drarano.dview8.database.service.monitor.TemperatureHourDBService;
import com.drarano.dview8.database.service.monitor.TemperatureMonthDBService;
import com.drarano.dview8.database.service.monitor.TemperatureQuarterDBService;
import com.drarano.dview8.database.service.monitor.TemperatureWeekDBService;
import com.drarano.dview8.database.service.monitor.TrapStatusDBService;
import com.drarano.dview8.database.service.sflow.SflowPacketOneMonthDBService;
import com.drarano.dview8.database.service.sflow.SflowPacketOneQuarterDBService;
import com.drarano.dview8.database.service.sflow.SflowPacketOneWeekDBService;
import com.drarano.dview8.database.service.statistics.PingDayDBService;
import com.drarano.dview8.database.service.statistics.PingHourDBService;
import com.drarano.dview8.database.service.statistics.PingMonthDBService;
import com.drarano.dview8.database.service.statistics.PingQuarterDBService;
import com.drarano.dview8.database.service.statistics.PingWeekDBService;
import com.drarano.dview8.database.service.statistics.PortStatusDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficDayDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficHourDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficMonthDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficQuarterDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficWeekDBService;
import com.drarano.dview8.database.service.topology.TopologyInfoDBService;
import com.drarano.dview8.database.service.user.UserNotificationDBService;
import com.drarano.dview8.database.service.user.UserPreferenceSettingsDBService;
import com.drarano.dview8.database.service.wireless.APManagedDBService;
import com.drarano.dview8.database.service.wireless.CanManagedAPInfoDBService;
import com.drarano.dview8.database.service.wireless.ClusterInfoDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPRadioStatisticsDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPRadioStatusDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPStatisticsDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPStatusDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPVAPStatisticsDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPVAPStatusDBService;
import com.drarano.dview8.database.service.wireless.ProfileInfoDBService;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * A Spring service bean whose only fields are injected collaborators, so calls keep no state of
 * their own between invocations.
 */
@Service
public class CleanerDBServiceImpl implements CleanerDBService {

    /**
     * The metric services come in hour, day, week, month and quarter variants, one per rollup
     * table. removeDeviceByIds clears each variant that is injected here, so a new granularity
     * needs its own field and its own call there.
     */
    @Autowired
    private CPUUtiliHourDBService cpuUtiliHourService;
    @Autowired
    private CPUUtiliDayDBService cpuUtiliDayService;
    @Autowired
    private CPUUtiliWeekDBService cpuUtiliWeekService;
    @Autowired
    private CPUUtiliMonthDBService cpuUtiliMonthService;
    @Autowired
    private CPUUtiliQuarterDBService cpuUtiliQuarterService;
    @Autowired
    private MemoryUtiliHourDBService memoryUtiliHourService;
    @Autowired
    private MemoryUtiliDayDBService memoryUtiliDayService;
    @Autowired
    private MemoryUtiliWeekDBService memoryUtiliWeekService;
    @Autowired
    private MemoryUtiliMonthDBService memoryUtiliMonthService;
    @Autowired
    private MemoryUtiliQuarterDBService memoryUtiliQuarterService;
    @Autowired
    private FanHourDBService fanHourService;
    @Autowired
    private FanDayDBService fanDayService;
    @Autowired
    private FanWeekDBService fanWeekService;
    @Autowired
    private FanMonthDBService fanMonthService;
    @Autowired
    private FanQuarterDBService fanQuarterService;
    /**
     * Power has only an hourly service here, so power data is cleared at that one granularity.
     */
    @Autowired
    private PowerHourDBService powerHourService;
    @Autowired
    private TemperatureHourDBService temperatureHourService;
    @Autowired
    private TemperatureDayDBService temperatureDayService;
    @Autowired
    private TemperatureWeekDBService temperatureWeekService;
    @Autowired
    private TemperatureMonthDBService temperatureMonthService;
    @Autowired
    private TemperatureQuarterDBService temperatureQuarterService;
    @Autowired
    private FlashUtiliHourDBService flashUtiliHourService;
    @Autowired
    private FlashUtiliDayDBService flashUtiliDayService;
    @Autowired
    private FlashUtiliWeekDBService flashUtiliWeekService;
    @Autowired
    private FlashUtiliMonthDBService flashUtiliMonthService;
    @Autowired
    private FlashUtiliQuarterDBService flashUtiliQuarterService;
    @Autowired
    private SoftwareDBService softwareService;
    @Autowired
    private RunProcessDBService runProcessService;
    @Autowired
    private StorageDBService storageService;
    @Autowired
    private WirelessClientDBService wirelessClientService;
    @Autowired
    private WirelessSSIDDBService wirelessSsidService;
    @Autowired
    private CanManagedAPInfoDBService canManagedApInfoService;
    @Autowired
    private ClusterInfoDBService clusterInfoService;
    @Autowired
    private ManagedAPStatisticsDBService managedApStatisticsService;
    @Autowired
    private ManagedAPRadioStatisticsDBService managedApRadioStatisticsService;
    @Autowired
    private ManagedAPVAPStatisticsDBService managedApVapStatisticsService;
    /**
     * Used twice in removeDeviceByIds: first to look up device IDs under the given switches while
     * its rows still exist, then near the end to delete its own rows for the widened list.
     */
    @Autowired
    private ManagedAPStatusDBService managedApStatusService;
    @Autowired
    private ManagedAPRadioStatusDBService managedApRadioStatusService;
    @Autowired
    private ManagedAPVAPStatusDBService managedApVapStatusService;
    @Autowired
    private ProfileInfoDBService profileInfoService;
    /**
     * Also used twice: queried for the AP IDs under each switch before removeBySwitchIds deletes
     * those same records further down, so the query must stay ahead of the delete.
     */
    @Autowired
    private APManagedDBService apManagedService;
    @Autowired
    private WLANUtiliBytesHourDBService wlanUtiliBytesHourService;
    @Autowired
    private WLANUtiliBytesDayDBService wlanUtiliBytesDayService;
    @Autowired
    private WLANUtiliBytesWeekDBService wlanUtiliBytesWeekService;
    @Autowired
    private WLANUtiliBytesMonthDBService wlanUtiliBytesMonthService;
    @Autowired
    private WLANUtiliBytesQuarterDBService wlanUtiliBytesQuarterService;
    @Autowired
    private WLANUtiliPacketsHourDBService wlanUtiliPacketsHourService;
    @Autowired
    private WLANUtiliPacketsDayDBService wlanUtiliPacketsDayService;
    @Autowired
    private WLANUtiliPacketsWeekDBService wlanUtiliPacketsWeekService;
    @Autowired
    private WLANUtiliPacketsMonthDBService wlanUtiliPacketsMonthService;
    @Autowired
    private WLANUtiliPacketsQuarterDBService wlanUtiliPacketsQuarterService;
    @Autowired
    private RougeAPDBService rougeApService;
    @Autowired
    private StackInfoDBService stackInfoService;
    @Autowired
    private WirelessErrorPacketsHourDBService wirelessErrorPacketsHourService;
    @Autowired
    private WirelessErrorPacketsDayDBService wirelessErrorPacketsDayService;
    @Autowired
    private WirelessErrorPacketsWeekDBService wirelessErrorPacketsWeekService;
    @Autowired
    private WirelessErrorPacketsMonthDBService wirelessErrorPacketsMonthService;
    @Autowired
    private WirelessErrorPacketsQuarterDBService wirelessErrorPacketsQuarterService;
    @Autowired
    private WirelessClientHourDBService wirelessClientHourService;
    @Autowired
    private WirelessClientDayDBService wirelessClientDayService;
    @Autowired
    private WirelessClientWeekDBService wirelessClientWeekService;
    @Autowired
    private WirelessClientMonthDBService wirelessClientMonthService;
    @Autowired
    private WirelessClientQuarterDBService wirelessClientQuarterService;
    @Autowired
    private WirelessAccessPointsHourDBService wirelessAccessPointsHourService;
    @Autowired
    private WirelessAccessPointsDayDBService wirelessAccessPointsDayService;
    @Autowired
    private WirelessAccessPointsWeekDBService wirelessAccessPointsWeekService;
    @Autowired
    private WirelessAccessPointsMonthDBService wirelessAccessPointsMonthService;
    @Autowired
    private WirelessAccessPointsQuarterDBService wirelessAccessPointsQuarterService;
    @Autowired
    private SflowProfileDBService sflowProfileService;
    @Autowired
    private PingHourDBService pingHourService;
    @Autowired
    private PingDayDBService pingDayService;
    @Autowired
    private PingWeekDBService pingWeekService;
    @Autowired
    private PingMonthDBService pingMonthService;
    @Autowired
    private PingQuarterDBService pingQuarterService;
    @Autowired
    private PortStatusDBService portStatusService;
    @Autowired
    private PortTrafficHourDBService portTrafficHourService;
    @Autowired
    private PortTrafficDayDBService portTrafficDayService;
    @Autowired
    private PortTrafficWeekDBService portTrafficWeekService;
    @Autowired
    private PortTrafficMonthDBService portTrafficMonthService;
    @Autowired
    private PortTrafficQuarterDBService portTrafficQuarterService;
    /**
     * Shared by both paths. Device removal hard-deletes alarms by device ID with no history, while
     * the archive methods query alarms and delete them only after their history rows are saved.
     */
    @Autowired
    private AlarmDBService alarmService;
    @Autowired
    private AlarmHistoryDBService alarmHistoryService;
    @Autowired
    private DeviceMonitorSettingDBService deviceMonitorSettingService;
    @Autowired
    private DeviceAlarmSettingDBService deviceAlarmSettingService;
    @Autowired
    private TrapLogDBService trapLogService;
    @Autowired
    private SysLogDBService sysLogService;
    @Autowired
    private RackDBService rackService;
    @Autowired
    private InterfaceDBService interfaceService;
    @Autowired
    private MaintenanceDBService maintenanceService;
    /**
     * The SIM traffic group has a base service plus day, week, month and quarter variants but no
     * hour variant. All five are cleared together.
     */
    @Autowired
    private SIMTrafficDBService simTrafficService;
    @Autowired
    private SIMTrafficDayDBService simTrafficDayService;
    @Autowired
    private SIMTrafficWeekDBService simTrafficWeekService;
    @Autowired
    private SIMTrafficMonthDBService simTrafficMonthService;
    @Autowired
    private SIMTrafficQuarterDBService simTrafficQuarterService;
    @Autowired
    private CellularInfoDBService cellularInfoService;
    @Autowired
    private ChassisControlModuleLEDDBService chassisControlModuleLedService;
    @Autowired
    private ChassisPortLEDDBService chassisPortLedService;
    @Autowired
    private ChassisPowerDBService chassisPowerService;
    @Autowired
    private ChassisSlotDBService chassisSlotService;
    @Autowired
    private LACPLinkAggreInfoDBService lacpLinkAggreInfoService;
    @Autowired
    private LLDPStatusInfoDBService lldpStatusInfoService;
    @Autowired
    private PrivatePortDBService privatePortService;
    @Autowired
    private SyslogStatusDBService syslogStatusService;
    @Autowired
    private SwitchDLMSDBService switchDlmsService;
    @Autowired
    private TrapStatusDBService trapStatusService;
    @Autowired
    private DeviceAttributeValueDBService deviceAttributeValueService;
    @Autowired
    private CustomMonitorDataHourDBService customMonitorDataHourService;
    @Autowired
    private CustomMonitorDataDayDBService customMonitorDataDayService;
    @Autowired
    private CustomMonitorDataWeekDBService customMonitorDataWeekService;
    @Autowired
    private CustomMonitorDataMonthDBService customMonitorDataMonthService;
    @Autowired
    private CustomMonitorDataQuarterDBService customMonitorDataQuarterService;
    @Autowired
    private UserNotificationDBService userNotificationService;
    @Autowired
    private PortPoEInfoDBService portPoeInfoService;
    @Autowired
    private DevicePoEPowerDayDBService devicePoePowerDayService;
    @Autowired
    private DevicePoEPowerHourDBService devicePoePowerHourService;
    @Autowired
    private DevicePoEPowerMonthDBService devicePoePowerMonthService;
    @Autowired
    private DevicePoEPowerQuarterDBService devicePoePowerQuarterService;
    @Autowired
    private DevicePoEPowerWeekDBService devicePoePowerWeekService;
    /**
     * Accessed at repository level. removeUserDashboard selects whole dashboards by device ID,
     * edits their nodes in memory and writes them back with batchUpdateById.
     */
    @Autowired
    private UserDashboardPersistence userDashboardPersistence;
    @Autowired
    private UserPreferenceSettingsDBService userPreferenceSettingsService;
    @Autowired
    private TopologyInfoDBService topologyInfoService;
    /**
     * Device configuration rows are deleted through this repository directly, not through a
     * service.
     */
    @Autowired
    private DeviceConfigInfoPersistence deviceConfigInfoPersistence;
    /**
     * sFlow packet data is kept only at week, month and quarter granularity here, and all three
     * are cleared at the end of removeDeviceByIds.
     */
    @Autowired
    private SflowPacketOneWeekDBService sflowPacketOneWeekService;
    @Autowired
    private SflowPacketOneMonthDBService sflowPacketOneMonthService;
    @Autowired
    private SflowPacketOneQuarterDBService sflowPacketOneQuarterService;

    /**
     * 删除设备关联的数据
     */
    @Override
    public void removeDeviceByIds(List<String> deviceIds) {
        // A null or empty list returns before any expansion or deletion, so nothing is touched.
        if (Utils.isEmpty(deviceIds)) {
            return;
        }
        //删除接口
        interfaceService.removeByDeviceIds(deviceIds);
        //删除AP管理（AC设备），也删除管理的AP
        List<String> switchDeviceIds = managedApStatusService.queryDeviceIdsBySwitchIds(deviceIds);
        // The returned IDs are appended to the caller's own list, so deviceIds must be mutable (an
        // immutable list throws UnsupportedOperationException on addAll). After return the caller
        // holds the widened list. Nothing removes duplicates.
        if (!Utils.isEmpty(switchDeviceIds)) {
            deviceIds.addAll(switchDeviceIds);
        }
        // The AP lookup runs on the already widened list, so APs recorded under the switch-managed
        // devices found above are collected too.
        List<APManaged> apManagedList = apManagedService.queryBySwitchIds(deviceIds);
        if (!Utils.isEmpty(apManagedList)) {
            for (APManaged obj : apManagedList) {
                // Null records and records with an empty AP ID are skipped, so no null or empty ID
                // enters the list. Example: input [S1]; the status lookup returns [D7]; AP records
                // under S1 and D7 carry AP1 and AP2; the list becomes [S1, D7, AP1, AP2].
                if (obj == null || Utils.isEmpty(obj.getApId())) {
                    continue;
                }
                deviceIds.add(obj.getApId());
            }
        }
        //删除展板
        removeUserDashboard(deviceIds);
        //删除告警
        alarmService.removeByDeviceIds(deviceIds);
        // Alarms are deleted here without being archived, and earlier history rows for these
        // devices are deleted as well, so no alarm trace of the devices remains.
        alarmHistoryService.removeByDeviceIds(deviceIds);
        //删除通告记录
        userNotificationService.deleteByUserIdAndDeviceIds(null, deviceIds, null);
        //删除机架上关联的数据
        removeRackDeviceByIds(deviceIds);
        //删除设备关联的维保信息
        maintenanceService.deleteByDeviceIds(deviceIds);
        //CPU利用率
        cpuUtiliDayService.removeByDeviceIds(deviceIds);
        // Every call from here down receives the same widened list, so the managed devices and APs
        // added above lose their stored rows along with the requested devices.
        cpuUtiliHourService.removeByDeviceIds(deviceIds);
        cpuUtiliMonthService.removeByDeviceIds(deviceIds);
        cpuUtiliWeekService.removeByDeviceIds(deviceIds);
        cpuUtiliQuarterService.removeByDeviceIds(deviceIds);
        //内存利用率
        memoryUtiliDayService.removeByDeviceIds(deviceIds);
        memoryUtiliHourService.removeByDeviceIds(deviceIds);
        memoryUtiliMonthService.removeByDeviceIds(deviceIds);
        memoryUtiliWeekService.removeByDeviceIds(deviceIds);
        memoryUtiliQuarterService.removeByDeviceIds(deviceIds);
        //flash闪存利用率
        flashUtiliDayService.removeByDeviceIds(deviceIds);
        flashUtiliHourService.removeByDeviceIds(deviceIds);
        flashUtiliMonthService.removeByDeviceIds(deviceIds);
        flashUtiliWeekService.removeByDeviceIds(deviceIds);
        flashUtiliQuarterService.removeByDeviceIds(deviceIds);
        //风扇
        fanDayService.removeByDeviceIds(deviceIds);
        fanHourService.removeByDeviceIds(deviceIds);
        fanMonthService.removeByDeviceIds(deviceIds);
        fanWeekService.removeByDeviceIds(deviceIds);
        fanQuarterService.removeByDeviceIds(deviceIds);
        //电量
        powerHourService.removeByDeviceIds(deviceIds);
        //温度
        temperatureDayService.removeByDeviceIds(deviceIds);
        temperatureHourService.removeByDeviceIds(deviceIds);
        temperatureMonthService.removeByDeviceIds(deviceIds);
        temperatureWeekService.removeByDeviceIds(deviceIds);
        temperatureQuarterService.removeByDeviceIds(deviceIds);
        //运行进程
        runProcessService.removeByDeviceIds(deviceIds);
        //安装软件情况
        softwareService.removeByDeviceIds(deviceIds);
        //存储
        storageService.removeByDeviceIds(deviceIds);
        //Sflow设置
        sflowProfileService.removeByDeviceIds(deviceIds);
        //无线客户端
        wirelessClientService.removeByDeviceIds(deviceIds);
        //无线SSID
        wirelessSsidService.removeByDeviceIds(deviceIds);
        //可管理的AP
        canManagedApInfoService.removeByDeviceIds(deviceIds);
        //AC集群信息
        clusterInfoService.deleteByDeviceIds(deviceIds);
        //AP 数据终端用户统计
        managedApStatisticsService.deleteByDeviceIds(deviceIds);
        //Managed AP射频统计信息
        managedApRadioStatisticsService.deleteByDeviceIds(deviceIds);
        //Managed AP VAP 用户统计
        managedApVapStatisticsService.deleteByDeviceIds(deviceIds);
        //AP状态
        managedApStatusService.deleteByDeviceIds(deviceIds);
        //AP射频状态
        managedApRadioStatusService.deleteByDeviceIds(deviceIds);
        //AP VAP射频状态
        managedApVapStatusService.deleteByDeviceIds(deviceIds);
        //AP profile
        profileInfoService.removeByDeviceIds(deviceIds);
        //AP管理
        apManagedService.removeBySwitchIds(deviceIds);
        //堆叠信息
        stackInfoService.removeByDeviceIds(deviceIds);
        //客户端流量小时
        wirelessClientHourService.removeByDeviceIds(deviceIds);
        //客户端流量天
        wirelessClientDayService.removeByDeviceIds(deviceIds);
        //客户端流量周
        wirelessClientWeekService.removeByDeviceIds(deviceIds);
        //客户端流量月
        wirelessClientMonthService.removeByDeviceIds(deviceIds);
        //客户端流量季度
        wirelessClientQuarterService.removeByDeviceIds(deviceIds);
        //RF&VAP日错包统计
        wirelessErrorPacketsDayService.removeByDeviceIds(deviceIds);
        //RF&VAP小时错包统计
        wirelessErrorPacketsHourService.removeByDeviceIds(deviceIds);
        //RF&VAP月错包统计
        wirelessErrorPacketsMonthService.removeByDeviceIds(deviceIds);
        //RF&VAP周错包统计
        wirelessErrorPacketsWeekService.removeByDeviceIds(deviceIds);
        //RF&VAP季度错包统计
        wirelessErrorPacketsQuarterService.removeByDeviceIds(deviceIds);
        //SSID
        wirelessSsidService.removeByDeviceIds(deviceIds);
        //网络流量RF
        wlanUtiliBytesDayService.removeByDeviceIds(deviceIds);
        // The wireless traffic tables are cleared one granularity at a time, with each call
        // filtering only by device ID.
        wlanUtiliBytesHourService.removeByDeviceIds(deviceIds);
        wlanUtiliBytesMonthService.removeByDeviceIds(deviceIds);
        wlanUtiliBytesWeekService.removeByDeviceIds(deviceIds);
        wlanUtiliBytesQuarterService.removeByDeviceIds(deviceIds);
        //数据包流量RF
        wlanUtiliPacketsDayService.removeByDeviceIds(deviceIds);
        wlanUtiliPacketsHourService.removeByDeviceIds(deviceIds);
        wlanUtiliPacketsMonthService.removeByDeviceIds(deviceIds);
        wlanUtiliPacketsWeekService.removeByDeviceIds(deviceIds);
        wlanUtiliPacketsQuarterService.removeByDeviceIds(deviceIds);
        //无线接入点
        wirelessAccessPointsHourService.removeByDeviceIds(deviceIds);
        wirelessAccessPointsDayService.removeByDeviceIds(deviceIds);
        wirelessAccessPointsWeekService.removeByDeviceIds(deviceIds);
        wirelessAccessPointsMonthService.removeByDeviceIds(deviceIds);
        wirelessAccessPointsQuarterService.removeByDeviceIds(deviceIds);
        // Rows for APs recorded as rogue are cleared with the wireless access point group, again
        // by the widened device list.
        rougeApService.removeByDeviceIds(deviceIds);
        //蜂窝网
        simTrafficService.removeByDeviceIds(deviceIds);
        simTrafficDayService.removeByDeviceIds(deviceIds);
        simTrafficWeekService.removeByDeviceIds(deviceIds);
        simTrafficMonthService.removeByDeviceIds(deviceIds);
        simTrafficQuarterService.removeByDeviceIds(deviceIds);
        cellularInfoService.removeByDeviceIds(deviceIds);
        //机箱
        chassisControlModuleLedService.removeByDeviceIds(deviceIds);
        chassisPortLedService.removeByDeviceIds(deviceIds);
        chassisPowerService.removeByDeviceIds(deviceIds);
        chassisSlotService.removeByDeviceIds(deviceIds);
        // LACP and LLDP use deleteByDeviceIds while their neighbours use removeByDeviceIds. Both
        // take the same list.
        lacpLinkAggreInfoService.deleteByDeviceIds(deviceIds);
        lldpStatusInfoService.deleteByDeviceIds(deviceIds);
        syslogStatusService.removeByDeviceIds(deviceIds);
        privatePortService.removeByDeviceIds(deviceIds);
        trapStatusService.removeByDeviceIds(deviceIds);
        switchDlmsService.removeByDeviceIds(deviceIds);
        //Ping
        pingHourService.removeByDeviceIds(deviceIds);
        pingDayService.removeByDeviceIds(deviceIds);
        pingWeekService.removeByDeviceIds(deviceIds);
        pingMonthService.removeByDeviceIds(deviceIds);
        pingQuarterService.removeByDeviceIds(deviceIds);
        //端口信息
        portStatusService.removeByDeviceIds(deviceIds);
        portTrafficDayService.removeByDeviceIds(deviceIds);
        portTrafficHourService.removeByDeviceIds(deviceIds);
        portTrafficMonthService.removeByDeviceIds(deviceIds);
        portTrafficWeekService.removeByDeviceIds(deviceIds);
        portTrafficQuarterService.removeByDeviceIds(deviceIds);
        //trap&syslog
        trapLogService.removeByDeviceIds(deviceIds);
        sysLogService.removeByDeviceIds(deviceIds);
        //告警阈值等
        deviceMonitorSettingService.removeByDeviceIds(deviceIds);
        deviceAlarmSettingService.removeByDeviceIds(deviceIds);
        //POE信息
        portPoeInfoService.deleteByDeviceIds(deviceIds);
        devicePoePowerDayService.removeByDeviceIds(deviceIds);
        devicePoePowerHourService.removeByDeviceIds(deviceIds);
        devicePoePowerMonthService.removeByDeviceIds(deviceIds);
        devicePoePowerQuarterService.removeByDeviceIds(deviceIds);
        devicePoePowerWeekService.removeByDeviceIds(deviceIds);
        //自定义监控信息
        customMonitorDataHourService.removeByDeviceIds(deviceIds);
        customMonitorDataDayService.removeByDeviceIds(deviceIds);
        customMonitorDataWeekService.removeByDeviceIds(deviceIds);
        customMonitorDataMonthService.removeByDeviceIds(deviceIds);
        customMonitorDataQuarterService.removeByDeviceIds(deviceIds);
        //自定义属性信息
        deviceAttributeValueService.removeByDeviceIds(deviceIds);
        //拓扑信息
        topologyInfoService.removeTopologyInfos(deviceIds);
        //删除配置信息
        deviceConfigInfoPersistence.deleteByDeviceIds(deviceIds);

        // The sFlow packet rollups are cleared last, after topology and configuration data.
        sflowPacketOneWeekService.deleteByDeviceIds(deviceIds);
        sflowPacketOneMonthService.deleteByDeviceIds(deviceIds);
        sflowPacketOneQuarterService.deleteByDeviceIds(deviceIds);
    }

    /**
     * 删除展板中包含的设备信息
     */
    public void removeUserDashboard(List<String> deviceIds) {
        // Public and callable on its own. It fetches only dashboards that reference at least one
        // of the IDs, and when none match it does nothing.
        List<UserDashboard> userDashboardList = userDashboardPersistence.selectByDeviceIds(deviceIds);
        if (!Utils.isEmpty(userDashboardList)) {
            // The three lists play different parts: the dashboard IDs drive the settings lookup,
            // the widget IDs mark every node that lost a device, and the empty widget IDs mark the
            // subset left with no devices at all.
            List<String> userDashboardIds = new ArrayList<String>();
            List<String> widgetIds = new ArrayList<String>();
            List<String> emptyWidgetIds = new ArrayList<String>();
            for (UserDashboard userDashboard : userDashboardList) {
                // Skipped dashboards stay in userDashboardList, so they are still written back,
                // unchanged, by the batch update below.
                if (userDashboard == null || Utils.isEmpty(userDashboard.getCustomizeDashboard())) {
                    continue;
                }
                // The dashboard ID is recorded before its nodes are checked, so its user settings
                // are fetched even if no node ends up matching.
                userDashboardIds.add(userDashboard.getId());
                for (UserDashboardNode node : userDashboard.getCustomizeDashboard()) {
                    if (node == null || Utils.isEmpty(node.getDevices())) {
                        continue;
                    }
                    // Nodes that share no ID with the removal list are left exactly as they were.
                    if (!hasCommonId(node.getDevices(), deviceIds)) {
                        continue;
                    }
                    widgetIds.add(node.getId());
                    if (!Utils.isEmpty(node.getValues())) {
                        // The node's values list is purged of the same IDs, and removeAll drops
                        // every occurrence, not just the first.
                        node.getValues().removeAll(deviceIds);
                    }
                    if (!Utils.isEmpty(node.getDevices())) {
                        node.getDevices().removeAll(deviceIds);
                    }
                    // Example: a node with devices [A, B] and removal [B] keeps [A] and is only
                    // recorded in widgetIds. A node with devices [B] ends up empty, is also
                    // recorded in emptyWidgetIds, and has its content cleared below.
                    if (Utils.isEmpty(node.getDevices())) {
                        emptyWidgetIds.add(node.getId());
                        //如果删除后为空，可以置空和讲“full”设置为false
                        //图表
                        node.setChart(null);
                        //颜色
                        node.setColors(null);
                        //简介
                        node.setDescription(null);
                        //设备分类
                        node.setDeviceCategorys(null);
                        //图表类型
                        node.setIndexType(null);
                        //名称
                        node.setName(null);
                        //端口
                        node.setPort(null);
                        //样式
                        node.setStyle(null);
                        //时间
                        node.setTime(null);
                        //组件类型
                        node.setType(null);
                        //网址
                        node.setUrl(null);
                        //设备
                        node.setDevices(null);
                        //值
                        node.setValues(null);
                        // The node stays in the dashboard with its ID intact. Only its content is
                        // cleared and the full flag reset, so the widget slot still exists and the
                        // user settings can still find it by widget ID.
                        node.setFull(false);
                    }
                }
            }
            //存储数据库
            userDashboardPersistence.batchUpdateById(userDashboardList);
            //数据刷新
            List<UserPreferenceSettings> userPreferenceSettingsList = userPreferenceSettingsService.queryByUserDashboardId(userDashboardIds);
            // The dashboards are already saved at this point. If no user settings exist, or no
            // node actually lost a device, the method returns without writing any settings.
            if (Utils.isEmpty(userPreferenceSettingsList) || Utils.isEmpty(widgetIds)) {
                return;
            }
            for (UserPreferenceSettings userPreferenceSettings : userPreferenceSettingsList) {
                if (userPreferenceSettings == null || Utils.isEmpty(userPreferenceSettings.getUserDashboardPreferences())) {
                    continue;
                }
                // A user's preferences hold one settings group per dashboard. Null groups and
                // groups without settings are skipped.
                for (UserDashboardSettings settings : userPreferenceSettings.getUserDashboardPreferences()) {
                    if (settings == null || Utils.isEmpty(settings.getSettings())) {
                        continue;
                    }
                    for (UserDashboardSetting s : settings.getSettings()) {
                        // Settings for widgets that lost no device are left untouched.
                        if (s == null || !widgetIds.contains(s.getWidgetId())) {
                            continue;
                        }
                        // For a widget that was emptied, the user's device list, name, port, style
                        // and time are cleared to match the node. The continue then skips
                        // removeAll, which would otherwise run on the list that was just set to
                        // null.
                        if (!Utils.isEmpty(emptyWidgetIds) && emptyWidgetIds.contains(s.getWidgetId())) {
                            //如果为空，关联的用户也需要将数据置空
                            //设备
                            s.setDeviceIds(null);
                            //名称
                            s.setName(null);
                            //端口
                            s.setPort(null);
                            //样式
                            s.setStyle(null);
                            //时间
                            s.setTime(null);
                            continue;
                        }
                        // Settings without a device list have nothing to remove.
                        if (Utils.isEmpty(s.getDeviceIds())) {
                            continue;
                        }
                        // A widget that lost only some devices keeps the rest. Example: setting
                        // devices [A, B, C] with removal [B] leave [A, C].
                        s.getDeviceIds().removeAll(deviceIds);
                    }
                }
            }
            // All fetched preference records are written back, including any with no changes.
            userPreferenceSettingsService.updateUserPreferenceSettings(userPreferenceSettingsList);
        }
    }

    /**
     * Scans ids in order and returns true at the first one contained in deviceIds. It returns
     * false when either list is null or empty, or when nothing matches. Example: [A, B] against
     * [C, B] returns true at B. Each contains call is a linear scan, so the cost grows with the
     * product of the two sizes.
     */
    private boolean hasCommonId(List<String> ids, List<String> deviceIds) {
        boolean hasResult = false;
        if (!Utils.isEmpty(ids) && !Utils.isEmpty(deviceIds)) {
            for (String id : ids) {
                if (deviceIds.contains(id)) {
                    return true;
                }
            }
        }
        return hasResult;
    }

    /**
     * 删除机架上的设备
     */
    @Override
    public void removeRackDeviceByIds(List<String> deviceIds) {
        // A null or empty list returns before any rack is loaded or written.
        if (Utils.isEmpty(deviceIds)) {
            return;
        }
        // Every rack is loaded, not only those holding the given devices, and every one is written
        // back at the end.
        List<Rack> racks = rackService.queryAll();
        if (Utils.isEmpty(racks)) {
            return;
        }
        List<RackItem> items = null;
        for (Rack rack : racks) {
            // Racks without items are skipped here, but they stay in the list and are still passed
            // to batchModify unchanged.
            if (rack == null || Utils.isEmpty(rack.getItems())) {
                continue;
            }
            // A fresh list for each rack, so racks never share an item list through the reused
            // variable.
            items = new ArrayList<RackItem>();
            for (RackItem item : rack.getItems()) {
                // Null items are dropped from the rebuilt list, so a rack loses them even when
                // none of its devices are being removed.
                if (item == null) {
                    continue;
                }
                // An item is dropped when its device ID appears anywhere in the list. Example:
                // items for devices [X, Y] with removal [Y] leave [X].
                if (deviceIds.indexOf(item.getDeviceId()) >= 0) {
                    continue;
                }
                items.add(item);
            }
            rack.setItems(items);
        }
        // One batch write covers all loaded racks, changed or not.
        rackService.batchModify(racks);
    }

    /**
     * 删除管理的设备
     */
    @Override
    public void removeManagedDeviceByIds(List<String> deviceIds, String userId) {
        // Null or empty input returns at once. Otherwise only the active alarms of the devices are
        // archived, under the fixed source label "remove managed device". The devices' stored data
        // is not deleted here.
        if (Utils.isEmpty(deviceIds)) {
            return;
        }
        //包含告警的归档和移除到归档表
        archiveActivedAlarmsByIds(deviceIds, "remove managed device", userId);
    }

    /**
     * 归档告警
     */
    @Override
    public void archiveActivedAlarmsByIds(List<String> deviceIds, String source, String userId) {
        // Null or empty input returns before any alarm query.
        if (Utils.isEmpty(deviceIds)) {
            return;
        }
        // Captured once per call, so every history row from this call shares the same archive
        // time, and each duration is measured up to it.
        Date date = new Date();
        //查询包含的告警
        List<Alarm> alarms = alarmService.queryByDeviceIds(null, deviceIds);
        // With no active alarms, no history is written and nothing is deleted.
        if (Utils.isEmpty(alarms)) {
            return;
        }
        AlarmHistory alarmHistory;
        List<String> deleteAlarmIds = new ArrayList<String>();
        List<AlarmHistory> alarmHistories = new ArrayList<AlarmHistory>();
        for (Alarm alarm : alarms) {
            // Null entries are skipped and produce no history row.
            if (alarm == null) {
                continue;
            }
            // The confirm way depends only on userId, so it is the same for every alarm in the
            // call. Each history row gets a new random UUID and keeps the original alarm ID as its
            // last argument. Its duration is the archive time minus createTime in milliseconds:
            // created 10:00:00 and archived 10:05:30 gives 330000. createTime must be non-null, or
            // getTime throws NullPointerException. Events are passed as they are, unlike
            // archiveAlarmList, which substitutes an empty list first.
            Integer confirmWay = AlarmUtils.getConfirmWay(userId);
            //告警历史
            alarmHistory = new AlarmHistory(UUID.randomUUID().toString(), alarm.getDeviceId(), alarm.getIfIndex(), alarm.getTemplateId(), alarm.getLevel(), Utils.getLevelOrder(alarm.getLevel()), alarm.getCategoryId(), alarm.getMessage(), (date.getTime() - alarm.getCreateTime().getTime()), alarm.getEvents(), source, userId, confirmWay, alarm.getCreateTime(), alarm.getUpdateTime(), date, alarm.getId());
            //删除的告警
            deleteAlarmIds.add(alarm.getId());
            alarmHistories.add(alarmHistory);
        }

        // Histories are inserted before the alarms are deleted. If the insert throws, the delete
        // is never reached and the alarms remain active. The list is empty only when every fetched
        // entry was null.
        if (!Utils.isEmpty(deleteAlarmIds)) {
            alarmHistoryService.addAlarmHistories(alarmHistories);
            alarmService.deleteAlarms(deleteAlarmIds);
        }
    }

    /**
     * 归档告警
     */
    @Override
    public void archiveActivedAlarms(String deviceId, String templateId, String ifIndex, String source, String userId) {
        // Needs a device ID and at least one of templateId or ifIndex. Here ifIndex is a string,
        // and either one may be empty as long as the other is set.
        if (Utils.isEmpty(deviceId) || (Utils.isEmpty(templateId) && Utils.isEmpty(ifIndex))) {
            return;
        }
        List<Alarm> alarms = alarmService.queryByDeviceIdAndTemplateId(deviceId, templateId, ifIndex);
        // The matched alarms go through the shared archive routine, which handles an empty or null
        // result.
        archiveAlarmList(alarms, source, userId);
    }

    /**
     * 归档告警
     */
    private void archiveAlarmList(List<Alarm> alarms, String source, String userId) {
        //判断是否存在
        if (Utils.isEmpty(alarms)) {
            // Every filtered archive method ends up here. A null or empty alarm list returns
            // without writing anything.
            return;
        }
        // One timestamp per call, shared by all history rows and used for their durations.
        Date date = new Date();
        AlarmHistory alarmHistory;
        List<String> deleteAlarmIds = new ArrayList<String>();
        List<AlarmHistory> alarmHistories = new ArrayList<AlarmHistory>();
        for (Alarm alarm : alarms) {
            if (alarm == null) {
                continue;
            }
            // A null or empty events list is replaced on the alarm itself, so the history row
            // always receives a non-null list. The alarm being changed is deleted right after.
            if (Utils.isEmpty(alarm.getEvents())) {
                alarm.setEvents(new ArrayList<>());
            }
            // Same construction as in archiveActivedAlarmsByIds: a new UUID, a duration of archive
            // time minus createTime in milliseconds, and the original alarm ID kept. createTime
            // must be non-null.
            Integer confirmWay = AlarmUtils.getConfirmWay(userId);
            //告警历史
            alarmHistory = new AlarmHistory(UUID.randomUUID().toString(), alarm.getDeviceId(), alarm.getIfIndex(), alarm.getTemplateId(), alarm.getLevel(), Utils.getLevelOrder(alarm.getLevel()), alarm.getCategoryId(), alarm.getMessage(), (date.getTime() - alarm.getCreateTime().getTime()), alarm.getEvents(), source, userId, confirmWay, alarm.getCreateTime(), alarm.getUpdateTime(), date, alarm.getId());
            //删除的告警
            deleteAlarmIds.add(alarm.getId());
            alarmHistories.add(alarmHistory);
        }
        // Insert first, delete second, so a failed insert leaves the alarms active instead of
        // losing them.
        if (!Utils.isEmpty(deleteAlarmIds)) {
            alarmHistoryService.addAlarmHistories(alarmHistories);
            alarmService.deleteAlarms(deleteAlarmIds);
        }
    }

    /**
     * 归档端口告警
     */
    @Override
    public void archivePortAlarms(String deviceId, Integer ifIndex, List<String> templateIds, String source, String userId) {
        // ifIndex must be at least 1: null, 0 or negative returns without a query. templateIds is
        // not checked and is passed to the query as given.
        if (Utils.isEmpty(deviceId) || null == ifIndex || ifIndex < 1) {
            return;
        }
        List<Alarm> alarms = alarmService.queryPortAlarms(deviceId, ifIndex, templateIds);
        archiveAlarmList(alarms, source, userId);
    }

    /**
     * 归档监控告警
     */
    @Override
    public void archiveMonitorAlarms(String deviceId, String port, List<String> templateIds, String source, String userId) {
        // All three filters are required. A missing device ID, port or template list returns
        // without archiving.
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(port) || Utils.isEmpty(templateIds)) {
            return;
        }
        List<Alarm> alarms = alarmService.queryMonitorAlarms(deviceId, port, templateIds);
        archiveAlarmList(alarms, source, userId);
    }

    /**
     * 归档多个设备的监控告警
     */
    @Override
    public void archiveMonitorAlarms(List<String> deviceIds, String port, String source, String userId) {
        // Archives the alarms for one port across several devices. An empty device list or port
        // returns early.
        if (Utils.isEmpty(deviceIds) || Utils.isEmpty(port)) {
            return;
        }
        List<Alarm> alarms = alarmService.queryMonitorAlarms(deviceIds, port);
        archiveAlarmList(alarms, source, userId);
    }

    /**
     * 按查询条件归档告警
     */
    @Override
    public void archiveAlarms(AlarmQueryDTO query, String source, String userId) {
        // The query must carry at least one of deviceId, deviceIds, categoryId or categoryIds.
        // Example: a query holding only deviceId "D1" proceeds, while a query with none of the
        // four returns even if it sets other criteria.
        if ((null == query) || (Utils.isEmpty(query.getDeviceId()) && Utils.isEmpty((Collection) query.getDeviceIds()) && Utils.isEmpty(query.getCategoryId()) && Utils.isEmpty((Collection) query.getCategoryIds()))) {
            return;
        }
        List<Alarm> alarms = alarmService.queryAlarms(query);
        // Whatever queryAlarms returns is archived with the given source and user, using the same
        // insert-then-delete order.
        archiveAlarmList(alarms, source, userId);
    }
}
