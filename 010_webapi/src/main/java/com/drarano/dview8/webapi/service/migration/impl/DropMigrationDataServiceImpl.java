/*
 * Clears what a data migration imported and tells the core server to stop managing the affected
 * devices. The single public method dropMigrationData first runs submitRemoveDevove2CoreServer,
 * which reads run-type "1" devices, groups them by network and then by probe, and submits one
 * "remove-managed-devices" task per probe. It then empties whole datasets through the many
 * injected services' dropData and dropXxxData calls and keeps one monitor batch alarm setting
 * across the drop. Last, it cleans monitor template ids out of device templates and calls
 * removeMigrationData on the template, credential, network, user, maintenance, report, schedule,
 * log and server status services. The device read must come before the device data is dropped.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;
import com.drarano.dview8.common.model.device.BasicDevice;
import com.drarano.dview8.common.model.device.BasicDevices;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.sflow.SflowPacketOneHour;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.dashboard.UserDashboardPersistence;
import com.drarano.dview8.database.repository.log.UserLogPersistence;
import com.drarano.dview8.database.repository.monitor.DeviceConfigInfoPersistence;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.alarm.AlarmHistoryDBService;
import com.drarano.dview8.database.service.alarm.AlarmRuleDefineDBService;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.MonitorBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.PortBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.SyslogBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.alarm.TrapBatchAlarmSettingDBService;
import com.drarano.dview8.database.service.coreserver.ServerStatusDayDBService;
import com.drarano.dview8.database.service.coreserver.ServerStatusHourDBService;
import com.drarano.dview8.database.service.coreserver.ServerStatusMonthDBService;
import com.drarano.dview8.database.service.coreserver.ServerStatusQuarterDBService;
import com.drarano.dview8.database.service.coreserver.ServerStatusWeekDBService;
import com.drarano.dview8.database.service.credit.CreditNetworkDBService;
import com.drarano.dview8.database.service.credit.SnmpCreditDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.device.RackDBService;
import com.drarano.dview8.database.service.device.RackGroupDBService;
import com.drarano.dview8.database.service.event.SysLogDBService;
import com.drarano.dview8.database.service.event.TrapLogDBService;
import com.drarano.dview8.database.service.history.DeviceDiscoverHistoryDBService;
import com.drarano.dview8.database.service.history.DeviceNumberHistoryDBService;
import com.drarano.dview8.database.service.log.DeviceConfigLogDBService;
import com.drarano.dview8.database.service.log.SystemLogDBService;
import com.drarano.dview8.database.service.maintenance.ConfigTaskDBService;
import com.drarano.dview8.database.service.maintenance.MaintenanceDBService;
import com.drarano.dview8.database.service.maintenance.ProfileDBService;
import com.drarano.dview8.database.service.maintenance.QuickConfigDBService;
import com.drarano.dview8.database.service.mibbrowser.TrapOIDDBService;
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
import com.drarano.dview8.database.service.monitor.DeviceGroupDBService;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerDayDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerHourDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerMonthDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerQuarterDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerWeekDBService;
import com.drarano.dview8.database.service.monitor.LACPLinkAggreInfoDBService;
import com.drarano.dview8.database.service.monitor.LLDPStatusInfoDBService;
import com.drarano.dview8.database.service.monitor.ManagedValidAPDBService;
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
import com.drarano.dview8.database.service.monitor.SflowProfileDBService;
import com.drarano.dview8.database.service.monitor.SoftwareDBService;
import com.drarano.dview8.database.service.monitor.StackInfoDBService;
import com.drarano.dview8.database.service.monitor.StorageDBService;
import com.drarano.dview8.database.service.monitor.SwitchDLMSDBService;
import com.drarano.dview8.database.service.monitor.SyslogStatusDBService;
import com.drarano.dview8.database.service.monitor.TrapStatusDBService;
import com.drarano.dview8.database.service.monitor.Vlan8021QDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.network.SiteDBService;
import com.drarano.dview8.database.service.notification.NotificationRuleDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.schedule.ScheduleDBService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.drarano.dview8.database.service.settings.RestApiKeyDBService;
import com.drarano.dview8.database.service.sflow.ReportDBService;
import com.drarano.dview8.database.service.sflow.ReportGeneratorDBService;
import com.drarano.dview8.database.service.sflow.ReportItemDBService;
import com.drarano.dview8.database.service.sflow.SflowAlertDBService;
import com.drarano.dview8.database.service.sflow.SflowInterfaceDBService;
import com.drarano.dview8.database.service.sflow.SflowPacketOneDayDBService;
import com.drarano.dview8.database.service.sflow.SflowPacketOneHourDBService;
import com.drarano.dview8.database.service.sflow.SflowPacketOneMonthDBService;
import com.drarano.dview8.database.service.sflow.SflowPacketOneWeekDBService;
import com.drarano.dview8.database.service.sflow.UserMappingDBService;
import com.drarano.dview8.database.service.statistics.OnlineStatisticsDayDBService;
import com.drarano.dview8.database.service.statistics.OnlineStatisticsHourDBService;
import com.drarano.dview8.database.service.statistics.OnlineStatisticsMonthDBService;
import com.drarano.dview8.database.service.statistics.OnlineStatisticsQuarterDBService;
import com.drarano.dview8.database.service.statistics.OnlineStatisticsWeekDBService;
import com.drarano.dview8.database.service.statistics.PortStatusDBService;
import com.drarano.dview8.database.service.template.DeviceCategoryDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.database.service.template.PanelTemplateDBService;
import com.drarano.dview8.database.service.template.VendorTemplateDBService;
import com.drarano.dview8.database.service.topology.TopoLinkElementDBService;
import com.drarano.dview8.database.service.topology.TopoNodeElementDBService;
import com.drarano.dview8.database.service.topology.TopologyDefaultMapDBService;
import com.drarano.dview8.database.service.topology.TopologyInfoDBService;
import com.drarano.dview8.database.service.topology.TopologyUserMapDBService;
import com.drarano.dview8.database.service.user.UserDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;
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
import com.drarano.dview8.database.service.wireless.WirelessClientDBService;
import com.drarano.dview8.database.service.wireless.WirelessSSIDDBService;
import com.drarano.dview8.webapi.service.migration.DropMigrationDataService;
import com.drarano.dview8.webapi.service.monitor.CPUMonitorService;
import com.drarano.dview8.webapi.service.monitor.FanMonitorService;
import com.drarano.dview8.webapi.service.monitor.FlashMonitorService;
import com.drarano.dview8.webapi.service.monitor.ModuleTemperatureMonitorService;
import com.drarano.dview8.webapi.service.monitor.PingMonitorService;
import com.drarano.dview8.webapi.service.monitor.PortTrafficMonitorService;
import com.drarano.dview8.webapi.service.monitor.SIMTrafficMonitorService;
import com.drarano.dview8.webapi.service.monitor.TemperatureMonitorService;
import com.drarano.dview8.webapi.service.monitor.WLANUtiliBytesMonitorService;
import com.drarano.dview8.webapi.service.monitor.WLANUtiliPktsMonitorService;
import com.drarano.dview8.webapi.service.monitor.WirelessAccessPointsMonitorService;
import com.drarano.dview8.webapi.service.monitor.WirelessClientMonitorService;
import com.drarano.dview8.webapi.service.monitor.WirelessErrorPktsMonitorService;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service with no mutable state of its own: every field except the logger is an injected
 * collaborator, and the only working state lives in local variables of each call. The many
 * dependencies fall into two kinds. Most are DB services that expose dropData. The monitor
 * services expose one drop per time granularity (hour, day, week, month, quarter). A dropped
 * dataset needs its service injected here and a call added in dropMigrationData.
 */
@Service
public class DropMigrationDataServiceImpl implements DropMigrationDataService  {
	/**
	 * Used for the two failures that are caught rather than thrown: the hourly sflow packet drop
	 * and the per-probe core server submission.
	 */
	private static final Logger log = LoggerFactory.getLogger(DropMigrationDataServiceImpl.class);
	
	@Autowired
	private AlarmDBService alarmDBService;
	
	@Autowired
	private AlarmHistoryDBService alarmHistoryDBService;
	
	@Autowired
	private APManagedDBService apManagedDBService;
	
	@Autowired
	private CanManagedAPInfoDBService canManagedAPInfoDBService;
	
	@Autowired
	private CellularInfoDBService cellularInfoDBService;
	
	@Autowired
	private ChassisControlModuleLEDDBService chassisControlModuleLEDDBService;
	
	@Autowired
	private ChassisPortLEDDBService chassisPortLEDDBService;
	
	@Autowired
	private ChassisPowerDBService chassisPowerDBService;
	
	@Autowired
	private ChassisSlotDBService chassisSlotDBService;
	
	@Autowired
	private ClusterInfoDBService clusterInfoDBService;
	
    /**
     * Monitor services, unlike the DB services, have no single dropData. Each of the five
     * granularity drops must be called separately.
     */
    @Autowired
    private CPUMonitorService cpuMonitorService;
    
    @Autowired
    private CustomMonitorDataHourDBService customMonitorDataHourDBService;
    
    @Autowired
    private CustomMonitorDataDayDBService customMonitorDataDayDBService;
    
    @Autowired
    private CustomMonitorDataWeekDBService customMonitorDataWeekDBService;
    
    @Autowired
    private CustomMonitorDataMonthDBService customMonitorDataMonthDBService;
    
    @Autowired
    private CustomMonitorDataQuarterDBService customMonitorDataQuarterDBService;
    
    @Autowired
    private DeviceDBService deviceDBService;
    
    @Autowired
    private DeviceAlarmSettingDBService deviceAlarmSettingDBService;
    
    @Autowired
    private DeviceMonitorSettingDBService deviceMonitorSettingDBService;
    
    @Autowired
    private DeviceNumberHistoryDBService deviceNumberHistoryDBService;
    
	@Autowired
	private DevicePoEPowerHourDBService devicePoEPowerHourDBService;

	@Autowired
	private DevicePoEPowerDayDBService devicePoEPowerDayDBService;

	@Autowired
	private DevicePoEPowerWeekDBService devicePoEPowerWeekDBService;

	@Autowired
	private DevicePoEPowerMonthDBService devicePoEPowerMonthDBService;

	@Autowired
	private DevicePoEPowerQuarterDBService devicePoEPowerQuarterDBService;
	
    @Autowired
    private FanMonitorService fanMonitorService;
    
    @Autowired
    private FlashMonitorService flashMonitorService;
    
    @Autowired
    private DeviceGroupDBService deviceGroupDBService;
    
    @Autowired
    private InterfaceDBService interfaceDBService;
    
    @Autowired
    private LACPLinkAggreInfoDBService lacpLinkAggreInfoDBService;
    
    @Autowired
    private LLDPStatusInfoDBService lldpStatusInfoDBService;
    
    @Autowired
    private MaintenanceDBService maintenanceDBService;
    
    @Autowired
    private ManagedAPRadioStatusDBService managedAPRadioStatusDBService;
    
    @Autowired
    private ManagedAPRadioStatisticsDBService managedAPRadioStatisticsDBService;
    
    @Autowired
    private ManagedAPStatusDBService managedAPStatusDBService;
    
    @Autowired
    private ManagedAPStatisticsDBService managedAPStatisticsDBService;
    
    @Autowired
    private ManagedAPVAPStatusDBService managedAPVAPStatusDBService;
    
    @Autowired
    private ManagedAPVAPStatisticsDBService managedAPVAPStatisticsDBService;
    
    @Autowired
    private ManagedValidAPDBService managedValidAPDBService;
    
    @Autowired
	private MemoryUtiliHourDBService memoryUtiliHourDBService;
    
    @Autowired
	private MemoryUtiliDayDBService memoryUtiliDayDBService;
    
    @Autowired
	private MemoryUtiliWeekDBService memoryUtiliWeekDBService;
    
    @Autowired
	private MemoryUtiliMonthDBService memoryUtiliMonthDBService;
    
    @Autowired
	private MemoryUtiliQuarterDBService memoryUtiliQuarterDBService;
    
    @Autowired
    private ModuleTemperatureMonitorService moduleTemperatureMonitorService;
    
    @Autowired
    private MonitorBatchAlarmSettingDBService monitorBatchAlarmSettingDBService;
    
    @Autowired
    private NotificationRuleDBService notificationRuleDBService;
    
    @Autowired
    private OnlineStatisticsHourDBService onlineStatisticsHourDBService;
    
    @Autowired
    private OnlineStatisticsDayDBService onlineStatisticsDayDBService;
    
    @Autowired
    private OnlineStatisticsWeekDBService onlineStatisticsWeekDBService;
    
    @Autowired
    private OnlineStatisticsMonthDBService onlineStatisticsMonthDBService;
    
    @Autowired
    private OnlineStatisticsQuarterDBService onlineStatisticsQuarterDBService;
    
	@Autowired
	private PingMonitorService pingMonitorService;
	
	@Autowired
	private PortBatchAlarmSettingDBService portBatchAlarmSettingDBService;
	
	@Autowired
	private PortPoEInfoDBService portPoEInfoDBService;
	
	@Autowired
	private PortStatusDBService portStatusDBService;
	
	@Autowired
	private PortTrafficMonitorService portTrafficMonitorService;
	
	@Autowired
	private PowerHourDBService powerHourDBService;
	
	@Autowired
	private PrivatePortDBService privatePortDBService;
	
	@Autowired
	private RackDBService rackDBService;
	
	@Autowired
	private RackGroupDBService rackGroupDBService;
	
	@Autowired
	private RougeAPDBService rougeAPDBService;
	
	@Autowired
	private RunProcessDBService runProcessDBService;
	
	@Autowired
	private SflowProfileDBService sflowProfileDBService;
	
	@Autowired
	private SIMTrafficMonitorService simTrafficMonitorService;
	
	@Autowired
	private SoftwareDBService softwareDBService;
	
	@Autowired
	private StackInfoDBService stackInfoDBService;
	
	@Autowired
	private StorageDBService storageDBService;
	
	@Autowired
	private SwitchDLMSDBService switchDLMSDBService;
	
	@Autowired
	private SysLogDBService sysLogDBService;
	
	@Autowired
	private SyslogBatchAlarmSettingDBService syslogBatchAlarmSettingDBService;
	
	@Autowired
	private SyslogStatusDBService syslogStatusDBService;
	
	@Autowired
	private TemperatureMonitorService temperatureMonitorService;
	
	@Autowired
	private TopoLinkElementDBService topoLinkElementDBService;
	
	@Autowired
	private TopologyDefaultMapDBService topologyDefaultMapDBService;
	
	@Autowired
	private TopologyInfoDBService topologyInfoDBService;
	
	@Autowired
	private TopologyUserMapDBService topologyUserMapDBService;
	
	@Autowired
	private TopoNodeElementDBService topoNodeElementDBService;
	
	@Autowired
	private TrapBatchAlarmSettingDBService trapBatchAlarmSettingDBService;
	
	@Autowired
	private TrapLogDBService trapLogDBService;
	
	@Autowired
	private TrapStatusDBService trapStatusDBService;
	
	/**
	 * One of three repositories used directly instead of through a DB service. The others are
	 * userLogPersistence and deviceConfigInfoPersistence.
	 */
	@Autowired
	private UserDashboardPersistence userDashboardPersistence;
	
	@Autowired
	private UserNotificationDBService userNotificationDBService;
	
	@Autowired
	private UserPreferenceSettingsDBService userPreferenceSettingsDBService;
	
	@Autowired
	private Vlan8021QDBService vlan8021QDBService;
	
	@Autowired
	private WirelessClientDBService wirelessClientDBService;
	
	@Autowired
	private WirelessAccessPointsMonitorService wirelessAccessPointsMonitorService;
	
	@Autowired
	private WirelessClientMonitorService wirelessClientMonitorService;
	
	@Autowired
	private WirelessErrorPktsMonitorService wirelessErrorPktsMonitorService;
	
	@Autowired
	private WirelessSSIDDBService wirelessSSIDDBService;
	
	@Autowired
	private WLANUtiliBytesMonitorService wlanUtiliBytesMonitorService;
	
	@Autowired
	private WLANUtiliPktsMonitorService wlanUtiliPktsMonitorService;
	
	@Autowired
	private SflowInterfaceDBService sflowInterfaceDBService;
	
	@Autowired
	private DeviceTemplateDBService deviceTemplateDBService;
	
	@Autowired
	private DeviceTypeDBService deviceTypeDBService;
	
	@Autowired
	private VendorTemplateDBService vendorTemplateDBService;
	
	@Autowired
	private DeviceCategoryDBService deviceCategoryDBService;
	
	@Autowired
	private PanelTemplateDBService panelTemplateDBService;
	
	@Autowired
	private NetworkDBService networkDBService;
	
	@Autowired
	private ProbeDBService probeDBService;
	
	@Autowired
	private SnmpCreditDBService snmpCreditDBService;
	
	@Autowired
	private CreditNetworkDBService creditNetworkDBService;
	
	@Autowired
	private SiteDBService siteDBService;
	
	@Autowired
	private UserInfoDBService userInfoDBService;
	
	@Autowired
	private UserDBService userDBService;
	
	@Autowired
	private TrapOIDDBService trapOIDDBService;
	
	@Autowired
	private ReportGeneratorDBService reportGeneratorDBService;
	
	@Autowired
	private ReportDBService reportDBService;
	
	@Autowired
	private ReportItemDBService reportItemDBService;
	
	@Autowired
	private ScheduleDBService scheduleDBService;
	
	@Autowired
	private ScheduleTaskDBService scheduleTaskDBService;
	
	@Autowired
	private AlarmRuleDefineDBService alarmRuleDefineDBService;
	
	@Autowired
	private MonitorCategoryDBService monitorCategoryDBService;
	
	@Autowired
	private MonitorTemplateDBService monitorTemplateDBService;
	
	@Autowired
	private UserLogPersistence userLogPersistence;
	
	@Autowired
	private SystemLogDBService systemLogDBService;
	
	@Autowired
	private DeviceConfigLogDBService deviceConfigLogDBService;
	
	@Autowired
	private ProfileDBService profileDBService;
	
	@Autowired
	private ConfigTaskDBService configTaskDBService;
	
	@Autowired
	private DeviceDiscoverHistoryDBService deviceDiscoverHistoryDBService;
	
	@Autowired
	private ProfileInfoDBService profileInfoDBService;
	
	@Autowired
	private DeviceConfigInfoPersistence deviceConfigInfoPersistence;
	
	@Autowired
	private QuickConfigDBService quickConfigDBService;
	
	@Autowired
	private SflowAlertDBService sflowAlertDBService;
	
	@Autowired
	private UserMappingDBService userMappingDBService;
	
	@Autowired
	private SflowPacketOneHourDBService sflowPacketOneHourDBService;
	
	@Autowired
	private SflowPacketOneDayDBService sflowPacketOneDayDBService;
	
	@Autowired
	private SflowPacketOneWeekDBService sflowPacketOneWeekDBService;
	
	@Autowired
	private SflowPacketOneMonthDBService sflowPacketOneMonthDBService;
	
	@Autowired
	private ServerStatusHourDBService serverStatusHourDBService;
	
	@Autowired
	private ServerStatusDayDBService serverStatusDayDBService;
	
	@Autowired
	private ServerStatusWeekDBService serverStatusWeekDBService;
	
	@Autowired
	private ServerStatusMonthDBService serverStatusMonthDBService;
	
	@Autowired
	private ServerStatusQuarterDBService serverStatusQuarterDBService;
	
	/**
	 * Used only to send the per-probe "remove-managed-devices" task to the core server in
	 * submitRemoveDevove2CoreServer.
	 */
	@Autowired
	private WebApiUtils webApiUtils;
	
	@Autowired
	private RestApiKeyDBService restApiKeyDBService;

	/**
	 * Runs the whole teardown in a fixed sequence and returns true when every step has been
	 * reached. Neither parameter is read. Apart from the hourly sflow packet drop and the
	 * per-probe submissions, any exception from a collaborator propagates out through the throws
	 * clause. The remaining steps are then skipped, and nothing already dropped is restored by
	 * this method. A second call repeats the same steps against whatever data is then present.
	 */
	@Override
	public boolean dropMigrationData(MongoURIParamsV2 mongoURIParams, MigrateBaseInfo baseInfo) throws Exception {
		// Must come first. It reads device records through deviceDBService, and the next line
		// empties that dataset. With this moved later, the query would find no devices and the
		// core server would keep managing them.
		submitRemoveDevove2CoreServer();
		
		// Wholesale drops start here. Unlike the removeMigrationData calls further down, dropData
		// is invoked with no filter. The order within this block is mostly alphabetical by service
		// and does not follow any dependency between collections.
		deviceDBService.dropData();
		alarmDBService.dropData();
		alarmHistoryDBService.dropData();
		apManagedDBService.dropData();
		canManagedAPInfoDBService.dropData();
		cellularInfoDBService.dropData();
		chassisControlModuleLEDDBService.dropData();
		chassisPortLEDDBService.dropData();
		chassisPowerDBService.dropData();
		chassisSlotDBService.dropData();
		clusterInfoDBService.dropData();
		
		// Each monitor service is cleared at all five granularities. Leaving one out would keep,
		// for example, the quarter aggregates while the hourly data is gone.
		cpuMonitorService.dropHourData();
        cpuMonitorService.dropDayData();
        cpuMonitorService.dropWeekData();
        cpuMonitorService.dropMonthData();
        cpuMonitorService.dropQuarterData();
        customMonitorDataHourDBService.dropData();
        customMonitorDataDayDBService.dropData();
        customMonitorDataWeekDBService.dropData();
        customMonitorDataMonthDBService.dropData();
        customMonitorDataQuarterDBService.dropData();
        
        // Device-level alarm and monitor settings, device counts history and PoE power aggregates
        // are dropped here, after the device records themselves at the start.
        deviceAlarmSettingDBService.dropData();
        deviceMonitorSettingDBService.dropData();
        deviceNumberHistoryDBService.dropData();
        devicePoEPowerHourDBService.dropData();
        devicePoEPowerDayDBService.dropData();
        devicePoEPowerWeekDBService.dropData();
        devicePoEPowerMonthDBService.dropData();
        devicePoEPowerQuarterDBService.dropData();
        
        // Fan and flash monitor data follow the same five-step pattern as the CPU data above.
        fanMonitorService.dropHourData();
   	 	fanMonitorService.dropDayData();
   	 	fanMonitorService.dropWeekData();
   	 	fanMonitorService.dropMonthData();
   	 	fanMonitorService.dropQuarterData();
   	 	flashMonitorService.dropHourData();
        flashMonitorService.dropDayData();
        flashMonitorService.dropWeekData();
        flashMonitorService.dropMonthData();
        flashMonitorService.dropQuarterData();
   		
        // Device group, interface, link aggregation and LLDP data are dropped wholesale here,
        // before the managed AP groups.
        deviceGroupDBService.dropData();
        interfaceDBService.dropData();
        lacpLinkAggreInfoDBService.dropData();
        lldpStatusInfoDBService.dropData();
        
        // The seven managed AP status, statistics and valid AP datasets are cleared together.
        managedAPRadioStatusDBService.dropData();
        managedAPRadioStatisticsDBService.dropData();
        managedAPStatusDBService.dropData();
        managedAPStatisticsDBService.dropData();
        managedAPVAPStatusDBService.dropData();
        managedAPVAPStatisticsDBService.dropData();
        managedValidAPDBService.dropData();
        
        // Memory utilisation aggregates are DB services, so each granularity has its own service
        // with its own dropData rather than one service with five methods.
        memoryUtiliHourDBService.dropData();
        memoryUtiliDayDBService.dropData();
        memoryUtiliWeekDBService.dropData();
        memoryUtiliMonthDBService.dropData();
        memoryUtiliQuarterDBService.dropData();
        
        moduleTemperatureMonitorService.dropHourData();
        moduleTemperatureMonitorService.dropDayData();
        moduleTemperatureMonitorService.dropWeekData();
        moduleTemperatureMonitorService.dropMonthData();
        moduleTemperatureMonitorService.dropQuarterData();
        
        // The setting with id "DefaultResponseTime" is read before the drop and written back after
        // it, so that one entry is the only thing left in this dataset. The three lines must stay
        // in this order: fetching after dropData would find nothing to restore.
        MonitorBatchAlarmSetting monitorBatchAlarmSetting = monitorBatchAlarmSettingDBService.queryById("DefaultResponseTime");
        monitorBatchAlarmSettingDBService.dropData();
        monitorBatchAlarmSettingDBService.add(monitorBatchAlarmSetting);
        // Notification rules are dropped wholesale here, unlike alarm rule definitions, which
        // later go through removeMigrationData.
        notificationRuleDBService.dropData();
        
        // Online statistics aggregates for all five granularities, each held by its own DB
        // service.
        onlineStatisticsHourDBService.dropData();
        onlineStatisticsDayDBService.dropData();
        onlineStatisticsWeekDBService.dropData();
        onlineStatisticsMonthDBService.dropData();
        onlineStatisticsQuarterDBService.dropData();
        
        // Ping monitor data is cleared at every granularity, like the other monitor services.
        pingMonitorService.dropHourData();
        pingMonitorService.dropDayData();
        pingMonitorService.dropWeekData();
        pingMonitorService.dropMonthData();
        pingMonitorService.dropQuarterData();
        
        // Port batch alarm settings, PoE info, port status and the five port traffic granularities
        // are cleared together.
        portBatchAlarmSettingDBService.dropData();
        portPoEInfoDBService.dropData();
        portStatusDBService.dropData();
        portTrafficMonitorService.dropHourData();
        portTrafficMonitorService.dropDayData();
        portTrafficMonitorService.dropWeekData();
        portTrafficMonitorService.dropMonthData();
        portTrafficMonitorService.dropQuarterData();
        
        // Power, private port, rack, rack group, rogue AP, running process and sflow profile data
        // are dropped wholesale.
        powerHourDBService.dropData();
        privatePortDBService.dropData();
        rackDBService.dropData();
        rackGroupDBService.dropData();
        rougeAPDBService.dropData();
        runProcessDBService.dropData();
        sflowProfileDBService.dropData();
        
        // SIM traffic monitor data is cleared at every granularity.
        simTrafficMonitorService.dropHourData();
        simTrafficMonitorService.dropDayData();
        simTrafficMonitorService.dropWeekData();
        simTrafficMonitorService.dropMonthData();
        simTrafficMonitorService.dropQuarterData();
        
        // The rest of the wholesale drops run here in alphabetical order: software, stack,
        // storage, syslog, temperature, topology, trap, user dashboard, notification and
        // preference data, VLAN and the wireless monitor data.
        softwareDBService.dropData();
        stackInfoDBService.dropData();
        storageDBService.dropData();
        switchDLMSDBService.dropData();
        sysLogDBService.dropData();
        syslogBatchAlarmSettingDBService.dropData();
        syslogStatusDBService.dropData();
        temperatureMonitorService.dropHourData();
        temperatureMonitorService.dropDayData();
        temperatureMonitorService.dropWeekData();
        temperatureMonitorService.dropMonthData();
        temperatureMonitorService.dropQuarterData();
        topoLinkElementDBService.dropData();
        topologyDefaultMapDBService.dropData();
        topologyInfoDBService.dropData();
        topologyUserMapDBService.dropData();
        topoNodeElementDBService.dropData();
        trapBatchAlarmSettingDBService.dropData();
        trapLogDBService.dropData();
        trapStatusDBService.dropData();
        // User dashboards, user notifications and user preference settings are dropped entirely.
        // User accounts themselves only go through removeMigrationData further down.
        userDashboardPersistence.dropData();
        userNotificationDBService.dropData();
        userPreferenceSettingsDBService.dropData();
        vlan8021QDBService.dropData();
        wirelessClientDBService.dropData();
        // The three wireless monitor services and the two WLAN utilisation services each get all
        // five granularity drops, interleaved with the SSID data.
        wirelessAccessPointsMonitorService.dropHourData();
        wirelessAccessPointsMonitorService.dropDayData();
        wirelessAccessPointsMonitorService.dropWeekData();
        wirelessAccessPointsMonitorService.dropMonthData();
        wirelessAccessPointsMonitorService.dropQuarterData();
        wirelessClientMonitorService.dropHourData();
        wirelessClientMonitorService.dropDayData();
        wirelessClientMonitorService.dropWeekData();
        wirelessClientMonitorService.dropMonthData();
        wirelessClientMonitorService.dropQuarterData();
        wirelessErrorPktsMonitorService.dropHourData();
        wirelessErrorPktsMonitorService.dropDayData();
        wirelessErrorPktsMonitorService.dropWeekData();
        wirelessErrorPktsMonitorService.dropMonthData();
        wirelessErrorPktsMonitorService.dropQuarterData();
        wirelessSSIDDBService.dropData();
        wlanUtiliBytesMonitorService.dropHourData();
        wlanUtiliBytesMonitorService.dropDayData();
        wlanUtiliBytesMonitorService.dropWeekData();
        wlanUtiliBytesMonitorService.dropMonthData();
        wlanUtiliBytesMonitorService.dropQuarterData();
        wlanUtiliPktsMonitorService.dropHourData();
        wlanUtiliPktsMonitorService.dropDayData();
        wlanUtiliPktsMonitorService.dropWeekData();
        wlanUtiliPktsMonitorService.dropMonthData();
        wlanUtiliPktsMonitorService.dropQuarterData();
        
        // Sflow interface and device configuration data are dropped wholesale: config logs,
        // wireless profile info, config info, config tasks and quick config.
        sflowInterfaceDBService.dropData();
        deviceConfigLogDBService.dropData();
        profileInfoDBService.dropData();
        deviceConfigInfoPersistence.dropData();
        configTaskDBService.dropData();
        quickConfigDBService.dropData();
        
        // Sflow alerts, then the sflow packet aggregates for hour, day, week and month. No quarter
        // level exists for sflow packets here.
        sflowAlertDBService.dropData();
        // Only this drop is guarded. An exception here is logged as a warning and the teardown
        // goes on. An exception from any other drop aborts the method. The hourly service is also
        // the only one called with an entity class argument.
        try {
		    sflowPacketOneHourDBService.dropData(SflowPacketOneHour.class);
		} catch(Exception e) {
		    log.warn("drop SflowPacketOneHour Execption:", e);
		}
        // The day, week and month sflow packet drops are not guarded, so their exceptions still
        // reach the caller.
        sflowPacketOneDayDBService.dropData();
        sflowPacketOneWeekDBService.dropData();
        sflowPacketOneMonthDBService.dropData();
		
		// Maintenance bindings are removed before the maintenance records themselves further down.
		maintenanceDBService.removeBinding();
		
		// Device templates are cleaned of matching monitor template ids before any template
		// service removes its migrated data. This covers templates the next call leaves in place.
		removeDeviceTemplateMigrationIds();
		// From here on, removeMigrationData is called instead of dropData. These datasets are
		// handled through that method rather than cleared with the wholesale drops above.
		deviceTemplateDBService.removeMigrationData();
		vendorTemplateDBService.removeMigrationData();
		deviceCategoryDBService.removeMigrationData();
		deviceTypeDBService.removeMigrationData();
		panelTemplateDBService.removeMigrationData();
		// SNMP credentials and their network links come before networks, sites and probes, and
		// user info before users.
		snmpCreditDBService.removeMigrationData();
		creditNetworkDBService.removeMigrationData();
		networkDBService.removeMigrationData();
		siteDBService.removeMigrationData();
		probeDBService.removeMigrationData();
		deviceDiscoverHistoryDBService.removeMigrationData();
		userInfoDBService.removeMigrationData();
		userDBService.removeMigrationData();
		restApiKeyDBService.removeMigrationData();
		
		// The file ids are read before the maintenance records are removed. Doing it after would
		// return nothing once those records are gone, and deleteFiles would then leave the stored
		// files behind.
		List<String> fileIds = maintenanceDBService.queryMigrationFileIds();
		maintenanceDBService.removeMigrationData();
		maintenanceDBService.deleteFiles(fileIds);
		
		// Trap OIDs, then report items, reports and report generators in that order, followed by
		// schedules and schedule tasks.
		trapOIDDBService.removeMigrationData();
		reportItemDBService.removeMigrationData();
		reportDBService.removeMigrationData();
		reportGeneratorDBService.removeMigrationData();
		scheduleDBService.removeMigrationData();
		scheduleTaskDBService.removeMigrationData();
		// Alarm rule definitions, monitor templates, monitor categories, user and system logs,
		// maintenance profiles and sflow user mappings are removed through removeMigrationData.
		alarmRuleDefineDBService.removeMigrationData();
		monitorTemplateDBService.removeMigrationData();
		monitorCategoryDBService.removeMigrationData();
		userLogPersistence.removeMigrationData();
		systemLogDBService.removeMigrationData();
		profileDBService.removeMigrationData();
		userMappingDBService.removeMigrationData();
		
		// Server status aggregates are removed at all five granularities through
		// removeMigrationData, not dropData.
		serverStatusHourDBService.removeMigrationData();
		serverStatusDayDBService.removeMigrationData();
		serverStatusWeekDBService.removeMigrationData();
		serverStatusMonthDBService.removeMigrationData();
		serverStatusQuarterDBService.removeMigrationData();
				
		// Always true when reached. Every failure that is not caught surfaces as an exception,
		// never as false.
		return true;
	}
	

	/**
	 * Reads only the monitorTemplateIds field of the device templates that
	 * queryMonitorTemplateMigrationData returns. It strips every id beginning with "000000-" and
	 * writes that field back for all templates that had ids. Example: ["000000-a", "m1",
	 * "000000-b"] becomes ["m1"], and a list made only of such ids becomes empty. If the query
	 * returns nothing, no update is made at all.
	 */
	private void removeDeviceTemplateMigrationIds() {
		List<DeviceTemplate> deviceTemplates = deviceTemplateDBService.queryMonitorTemplateMigrationData(new String[]{"monitorTemplateIds"});
		if(Utils.isEmpty(deviceTemplates)) {
			return;
		}
		List<DeviceTemplate> updateTemplates = Lists.newArrayList();
		for(DeviceTemplate template : deviceTemplates) {
			// Templates with a null or empty id list are skipped, and they are also left out of
			// the update batch, so their stored value is not rewritten.
			if(Utils.isEmpty(template.getMonitorTemplateIds())) {
				continue;
			}
			List<String> ids = Lists.newArrayList();
			for(String id : template.getMonitorTemplateIds()) {
				// A plain prefix test. Ids are neither trimmed nor case-folded, and the test is
				// called on each element, so the list is assumed to hold no null ids.
				if(id.startsWith("000000-")) {
					continue;
				} 
				ids.add(id);
			}
			// The filtered list replaces the old one on the template object. Only the
			// monitorTemplateIds field is written back, matching the one field that was read.
			template.setMonitorTemplateIds(ids);
			updateTemplates.add(template);
		}
		// One batched update for all changed templates. This is reached even when every template
		// was skipped, in which case the list passed is empty.
		deviceTemplateDBService.updateDeviceTemplates(updateTemplates, new String[]{"monitorTemplateIds"});
	}

	/**
	 * Tells each probe's core server to stop managing the devices of run type "1" in that probe's
	 * networks. Devices are first grouped by network id. Networks are then looked up to find their
	 * probe id and grouped by probe. Finally, one BasicDevices payload per probe is built from the
	 * device groups of that probe's networks. Example: devices A and B in net1, C in net2, and
	 * both networks on probe P give one task for P carrying A, B and C.
	 */
	private void submitRemoveDevove2CoreServer() {
		// Only the four listed fields are requested, plus the id that is copied below. These are
		// all that BasicDevice needs for the removal task.
		List<Device> devices = deviceDBService.queryDevcieByRunType("1", 
				new String[]{"deviceTemId","sysObjectId","networkId","ipAddr"});
		
		Map<String, List<BasicDevice>> networkDeviceIpMap = new HashMap<>();
		// Reused across loop iterations. Each iteration reassigns both before use, so no value
		// leaks from one device to the next.
		List<BasicDevice> basicDevices = null;
		BasicDevice basicDevice = null;
		List<String> networkIds = new ArrayList<>();
		if(!Utils.isEmpty(devices)) {
			for (Device device : devices) {
				if(device == null) {
					continue;
				}
				// Network ids are collected once per device, so duplicates are kept. For A and B
				// in net1 and C in net2 this list is [net1, net1, net2].
				networkIds.add(device.getNetworkId());
				// Starts a fresh list for a network seen for the first time, or else appends to
				// the existing one. The put at the end then stores the list either way, giving
				// {net1: [A, B], net2: [C]} for the example.
				if(networkDeviceIpMap.get(device.getNetworkId()) == null) {
					basicDevices = new ArrayList<>();
				}else {
					basicDevices = networkDeviceIpMap.get(device.getNetworkId());
				}
				// Copies just the fields the core server task needs into a lightweight BasicDevice
				// instead of passing the full Device.
				basicDevice = new BasicDevice();
				basicDevice.setDeviceTemId(device.getDeviceTemId());
				basicDevice.setId(device.getId());
				basicDevice.setSysObjectId(device.getSysObjectId());
				basicDevice.setNetworkId(device.getNetworkId());
				basicDevice.setIpAddr(device.getIpAddr());
				basicDevices.add(basicDevice);
				networkDeviceIpMap.put(device.getNetworkId(), basicDevices);
			}
		}
		Map<String, List<String>> probeNetworkMap = new HashMap<>();
		List<String> ids = null;
		// Only probeId is requested for each network. Networks the query does not return get no
		// probe entry, so their devices are never submitted.
		List<Network> networks = networkDBService.queryNetworksByNetworkIds(networkIds, new String[]{"probeId"});
		if(!Utils.isEmpty(networks)) {
			for (Network network : networks) {
				if(network == null) {
					continue;
				}
				
				// Same grouping pattern as for devices: probe P with net1 and net2 ends up as {P:
				// [net1, net2]}. A null probe id is a valid HashMap key and forms its own group.
				ids = probeNetworkMap.get(network.getProbeId());
				if(ids == null) {
					ids = new ArrayList<>();
				}
				ids.add(network.getNetworkId());
				probeNetworkMap.put(network.getProbeId(), ids);
			}
		}
		Iterator<Map.Entry<String, List<String>>> itor = probeNetworkMap.entrySet().iterator();
		while (itor.hasNext()) {
			Map.Entry<String, List<String>> e = itor.next();
			String probeId = e.getKey();
			List<String> networksId = e.getValue();
			// Guards against a null group, though every list put into the map above is non-null.
			if(networksId == null) {
				continue;
			}
			
			List<BasicDevice> basicDeviceList = new ArrayList<>();
			// Merges the device lists of all the probe's networks into one payload. For P this
			// gives [A, B, C], in network order.
			for (String networkId : networksId) {
				basicDeviceList.addAll(networkDeviceIpMap.get(networkId));
			}
			BasicDevices basicDevicesInput = new BasicDevices(basicDeviceList);
			// remove managed devices ipAddress and sysObjectId
			List<String> probeIds = Lists.newArrayList();
			probeIds.add(probeId);
			// A failed submission is logged and the loop moves on. One unreachable probe therefore
			// stops neither the other probes' tasks nor the data drops that follow in
			// dropMigrationData.
			try {
				webApiUtils.submitTask2CoreServerPro(basicDevicesInput, null, "remove-managed-devices", probeIds, null, null);
			}catch (Exception e1) {
				log.error("remove probe device fail -{}", e1.getMessage());
			}
			
		}
		
	}
}
