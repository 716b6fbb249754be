/*
 * Holds the database table names used across the application as string constants, grouped by a
 * prefix on the value. Usr_ marks user tables, Prb_ probe tables, Dvc_ device tables, Snr_ sensor
 * data, Evt_ events, Tpo_ topology, Tsk_ tasks, Rpt_ reports and Dsh_ dashboards. Many measured
 * series come as a family of four tables whose names end in _Real, _HalfHour, _TwoHour and _Day.
 * There is no logic, state or call order, only names.
 */
package com.drarano.dview8.common.constant;

/**
 * Every member is a static final String initialised with a literal, so the values are compile-time
 * constants. Java copies them into each class that refers to them, and changing a value only takes
 * effect once those classes are recompiled. RPT_PORTTRAFFICATA and RPT_PORTTRAFFICDATA hold the
 * same value, "Rpt_PortTrafficData", so both point to one table. SNR_PORTINTERFACE and
 * SNR_PORTINTERFACEINFO hold different values.
 */
public final class DV7TableName {

    /**
     * 用户历史登录记录。
     */
    public static final String USR_ACCESSHISTORY = "Usr_AccessHistory";
    /**
     * 用户表
     */
    public static final String USR_ACCOUNT = "Usr_Account";
    /**
     * OPENID供应商记录
     */
    public static final String USR_OPENID_PROVIDER = "Usr_OpenIDProvider";
    /**
     * OPENID用户关系记录
     */
    public static final String USR_OPENID_RELATION = "Usr_OpenIDRelation";
    /**
     * 用户第三方Key。
     */
    public static final String USR_APPKEY = "Usr_APPKey";
    /**
     * 网络探测。
     */
    public static final String PRB_PROBE = "Prb_Probe";
    /**
     * 发现的参数设置。
     */
    public static final String PRB_DISCOVERPARA = "Prb_DiscoverPara";
    /**
     * 发现的无线AP集合。
     */
    public static final String DVC_APSYSINFO = "Dvc_APSysInfo";
    /**
     * 发现的交换机信息
     */
    public static final String DVC_SWITCHSYSINFO = "Dvc_SwitchSysInfo";
    /**
     * 发现的无线交换机。
     */
    public static final String DVC_WLSWITCHSYSINFO = "Dvc_WLSwitchSysInfo";
    /**
     * 发现的基本网络信息。
     */
    public static final String DVC_BASESYSINFO = "Dvc_BaseSysInfo";
    /**
     * 设备永久告警表
     */
    public static final String DVC_PERMANENT = "Dvc_Permanent";
    /**
     * 资产表
     */
    public static final String DVC_ASSET = "Dvc_Asset";

    /**
     * SysLog表
     */
    public static final String SNR_SYSLOG = "Snr_SysLog";
    /**
     * Trap表
     */
    public static final String SNR_TRAP = "Snr_Trap";
    /**
     * SMTP服务器设置表
     */
    public static final String EMAIL_SMTPSEVER = "Email_SMTPServer";
    /**
     * Trap图
     */
    public static final String TRAP_MAP = "Trap_Map";
    /**
     * 端口堆叠配置表。
     */
    public static final String SNR_STACK_INFO = "Snr_Stack_Info";

    /**
     * 资产画布
     */
    public static final String PNL_CANVAS = "Pnl_Canvas";
    /**
     * 排行
     */
    public static final String PNL_RANK  = "Pnl_Rank";
    /**
     * 排行和画布对应表
     */
    public static final String PNL_R_RANK_CANVAS = "Pnl_R_Rank_Canvas";

    /**
     * 机箱插槽信息。
     */
    public static final String SNR_CHASSIS_SLOT_INFO = "Snr_Chassis_Slot_Info";
    /**
     * 机箱电源信息。
     */
    public static final String SNR_CHASSIS_POWER_INFO = "Snr_Chassis_Power_Info";
    /**
     * 机箱网管板信息。
     */
    public static final String SNR_CHASSIS_NMSCARD_INFO = "Snr_Chassis_Nmscard_Info";
    /**
     * POE连接信息表。
     */
    public static final String SNR_POE = "Snr_POE";

    /**
     * LACPINFO表
     */
    public static final String SNR_LACPINFO = "Snr_LACPInfo";

    /**
     * 实时CPU利用率表。
     */
    public static final String SNR_CPULOADPERCENT_REAL = "Snr_CPULoadPercent_Real";
    /**
     * 二分钟CPU利用率表。
     */
    public static final String SNR_CPULOADPERCENT_HALFHOUR = "Snr_CPULoadPercent_HalfHour";
    /**
     * 两小时CPU利用率表。
     */
    public static final String SNR_CPULOADPERCENT_TWOHOUR = "Snr_CPULoadPercent_TwoHour";
    /**
     * 天CPU利用率表。
     */
    public static final String SNR_CPULOADPERCENT_DAY = "Snr_CPULoadPercent_Day";
    /**
     * 实时内存表。
     */
    public static final String SNR_MEMORYFREE_REAL = "Snr_MemoryFree_Real";
    /**
     * 二分钟内存信息表。
     */
    public static final String SNR_MEMORYFREE_HALFHOUR = "Snr_MemoryFree_HalfHour";
    /**
     * 两小时内存信息表。
     */
    public static final String SNR_MEMORYFREE_TWOHOUR = "Snr_MemoryFree_TwoHour";
    /**
     * 天内存信息表。
     */
    public static final String SNR_MEMORYFREE_DAY = "Snr_MemoryFree_Day";
    /**
     * 实时端口流量表。
     */
    public static final String SNR_PORTTRAFFIC_REAL = "Snr_PortTraffic_Real";
    /**
     * 二分钟端口流量表。
     */
    public static final String SNR_PORTTRAFFIC_HALFHOUR = "Snr_PortTraffic_HalfHour";
    /**
     * 两小时端口流量表。
     */
    public static final String SNR_PORTTRAFFIC_TWOHOUR = "Snr_PortTraffic_TwoHour";
    /**
     * 天端口流量表。
     */
    public static final String SNR_PORTTRAFFIC_DAY = "Snr_PortTraffic_Day";
    /**
     * 实时模块温度表。
     */
    public static final String SNR_MODEMTEMPERATURE_REAL = "Snr_ModemTemperature_Real";
    /**
     * 二分钟模块温度表。
     */
    public static final String SNR_MODEMTEMPERATURE_HALFHOUR = "Snr_ModemTemperature_HalfHour";
    /**
     * 两小时模块温度表。
     */
    public static final String SNR_MODEMTEMPERATURE_TWOHOUR = "Snr_ModemTemperature_TwoHour";
    /**
     * 天模块温度表。
     */
    public static final String SNR_MODEMTEMPERATURE_DAY = "Snr_ModemTemperature_Day";
    /**
     * 端口信息表。
     */
    public static final String SNR_PORTINTERFACE = "Snr_PortInterface";
    /**
     * 端口信息表。
     */
    public static final String SNR_PORTINTERFACEINFO = "Snr_InterfaceInfo";
    /**
     * 主端口信息。
     */
    public static final String SNR_PRIPORT_INTERFACE = "Snr_PriPort_Interface";
    /**
     * 实时SIM卡流量表。
     */
    public static final String SNR_SIMTRAFFIC_REAL = "Snr_SIMTraffic_Real";
    /**
     * 二分钟SIM卡流量表。
     */
    public static final String SNR_SIMTRAFFIC_HALFHOUR = "Snr_SIMTraffic_HalfHour";
    /**
     * 二小时SIM卡流量表。
     */
    public static final String SNR_SIMTRAFFIC_TWOHOUR = "Snr_SIMTraffic_TwoHour";
    /**
     * 天SIM卡流量表。
     */
    public static final String SNR_SIMTRAFFIC_DAY = "Snr_SIMTraffic_Day";
    /**
     * 设备Event表。
     */
    public static final String EVT_DEVICEEVENT = "Evt_DeviceEvent";
    /**
     * 事件历史表。
     */
    public static final String EVT_EVENTHISTORY = "Evt_EventHistory";
    /**
     * 事件信息表。
     */
    public static final String EVT_EVENTINFO = "Evt_EventInfo";
    /**
     * 事件描述表（EventProfile）。
     */
    public static final String EVT_EVENTPROFILE = "Evt_EventProfile";
    /**
     * 事件设置表。
     */
    public static final String EVT_EVENTSETTING = "Evt_EventSetting";
    /**
     * Syslog事件设置表。
     */
    public static final String EVT_EVENTSETTING_SYSLOG = "Evt_EventSetting_Syslog";
    /**
     * Trap事件设置表。
     */
    public static final String EVT_EVENTSETTING_TRAP = "Evt_EventSetting_Trap";
    /**
     * 设备和事件描述对应表（R_Device_EventProfile）。
     */
    public static final String EVT_R_DEVICE_EVENTPROFILE = "Evt_R_Device_EventProfile";
    /**
     * 事件描述和事件设置对应表（R_EventProfile_EventSetting）。
     */
    public static final String EVT_R_EVENTPROFILE_EVENTSETTING = "Evt_R_EventProfile_EventSetting";
    /**
     * 实时温度信息表。
     */
    public static final String SNR_TEMPRATURE_REAL = "Snr_Temprature_Real";
    /**
     * 集群表信息表。
     */
    public static final String SNR_CLUSTER_INFO = "Snr_Cluster_Info";
    /**
     * 流氓AP信息表。
     */
    public static final String SNR_ROUGEAP_INFO = "Snr_RougeAP_Info";
    /**
     * 无线客户端信息。
     */
    public static final String SNR_WIRELESSCLIENT_INFO = "Snr_WirelessClient_Info";
    /**
     * 实时无线客户端统计表。
     */
    public static final String SNR_WIRELESSCLIENTSTATIC_REALTIME = "Snr_WirelessClientStatic_RealTime";
    /**
     * 半个小时无线客户端统计表。
     */
    public static final String SNR_WIRELESSCLIENTSTATIC_HALFHOUR = "Snr_WirelessClientStatic_HalfHour";
    /**
     * 两个小时无线客户端统计表。
     */
    public static final String SNR_WIRELESSCLIENTSTATIC_TWOHOUR = "Snr_WirelessClientStatic_TwoHour";
    /**
     * 一天无线客户端统计表。
     */
    public static final String SNR_WIRELESSCLIENTSTATIC_DAY = "Snr_WirelessClientStatic_Day";
    /**
     * 无线AP实时数据表。
     */
    public static final String SNR_WIRELESSAP_REAL = "Snr_WirelessAP_Real";
    /**
     * 半小时无线AP数据表。
     */
    public static final String SNR_WIRELESSAP_HALFHOUR = "Snr_WirelessAP_HalfHour";
    /**
     * 两小时无线AP数据表。
     */
    public static final String SNR_WIRELESSAP_TWOHOUR = "Snr_WirelessAP_TwoHour";
    /**
     * 一天无线AP数据表。
     */
    public static final String SNR_WIRELESSAP_DAY = "Snr_WirelessAP_Day";
    /**
     * 无线网络信息 (Snr_Wireless_Info)
     */
    public static final String SNR_WIRELESS_INFO = "Snr_Wireless_Info";
    /**
     * 聚合AP 无线网络信息(Snr_MngAP_Wireless)
     */
    public static final String SNR_MNGAP_WIRELESS = "Snr_MngAP_Wireless";
    /**
     * 聚合AP 运行状态(Snr_MngAP_Status)
     */
    public static final String SNR_MNGAP_STATUS = "Snr_MngAP_Status";
    /**
     * 聚合AP 管理AP统计表(Snr_MngAP_Statistics)
     */
    public static final String SNR_MNGAP_STATISTICS = "Snr_MngAP_Statistics";
    /**
     * 聚合AP 管理AP 无线射频信息(Snr_MngAP_Radio_Status)
     */
    public static final String SNR_MNGAP_RADIO_STATUS = "Snr_MngAP_Radio_Status";
    /**
     * 聚合AP 射频统计表(Snr_MngAP_Radio_Statistics)
     */
    public static final String SNR_MNGAP_RADIO_STATISTICS = "Snr_MngAP_Radio_Statistics";
    /**
     * 聚合AP 管理AP SSID信息(Snr_MngAP_VAP_Status)
     */
    public static final String SNR_MNGAP_VAP_STATUS = "Snr_MngAP_VAP_Status";
    /**
     * 聚合AP 管理AP SSID流量表(Snr_MngAP_VAP_Statistics)
     */
    public static final String SNR_MNGAP_VAP_STATISTICS = "Snr_MngAP_VAP_Statistics";
    /**
     * 无线错误包流量实时表。
     */
    public static final String SNR_WLERRORPACKET_REAL = "Snr_WLErrorPacket_Real";
    /**
     * 无线错误包流量二分钟表。
     */
    public static final String SNR_WLERRORPACKET_HALFHOUR = "Snr_WLErrorPacket_HalfHour";
    /**
     * 无线错误包流量二小时表。
     */
    public static final String SNR_WLERRORPACKET_TWOHOUR = "Snr_WLErrorPacket_TwoHour";
    /**
     * 无线错误包流量一天表。
     */
    public static final String SNR_WLERRORPACKET_DAY = "Snr_WLErrorPacket_Day";
    /**
     * 无线字节包实时表。
     */
    public static final String SNR_WLANBYTE_REAL = "Snr_WLANByte_Real";
    /**
     * 无线字节包二分钟表。
     */
    public static final String SNR_WLANBYTE_HALFHOUR = "Snr_WLANByte_HalfHour";
    /**
     * 无线字节包二小时表。
     */
    public static final String SNR_WLANBYTE_TWOHOUR = "Snr_WLANByte_TwoHour";
    /**
     * 无线字节包一天表。
     */
    public static final String SNR_WLANBYTE_DAY = "Snr_WLANByte_Day";
    /**
     * 无线包实时表。
     */
    public static final String SNR_WLANPACKET_REAL = "Snr_WLANPacket_Real";
    /**
     * 无线包二分钟表。
     */
    public static final String SNR_WLANPACKET_HALFHOUR = "Snr_WLANPacket_HalfHour";
    /**
     * 无线包二小时表。
     */
    public static final String SNR_WLANPACKET_TWOHOUR = "Snr_WLANPacket_TwoHour";
    /**
     * 无线包一天表。
     */
    public static final String SNR_WLANPACKET_DAY = "Snr_WLANPacket_Day";
    /**
     * 拓扑表(Tpo_Topology)。
     */
    public static final String TPO_TOPOLGY = "Tpo_Topology";
    /**
     * 拓扑链路表(Tpo_NetLink)。
     */
    public static final String TPO_NETLINK = "Tpo_NetLink";
    /**
     * 拓扑节点表(Tpo_TopoNode)。
     */
    public static final String TPO_TOPONODE = "Tpo_TopoNode";
    /**
     * 邮件提醒表。
     */
    public static final String EMAIL_NOTIFICATION = "Email_Notification";
    /**
     * 报表任务表。
     */
    public static final String RPT_REPORTINFO = "Rpt_ReportInfo";
    /**
     * 系统日志表。
     */
    public static final String LOG_SYSTEMLOG = "Log_SystemLog";
    /**
     * 任务中心任务脚本表。
     */
    public static final String TSK_SCRIPT = "Tsk_Script";
    /**
     * Tsk_TaskInfo
     */
    public static final String TSK_TASKINFO = "Tsk_TaskInfo";
    /**
     * 任务中心任务设备关系表。
     */
    public static final String TSK_R_DEVICE_TASK = "Tsk_R_Device_Task";
    /**
     * 任务中心任务备份脚本关系表。
     */
    public static final String TSK_BAKSCRIPT = "Tsk_BakScript";
    /**
     * 任务中心执行结果记录表。
     */
    public static final String TSK_OTCDETAIL = "Tsk_OtcDetail";
    /**
     * 任务中心执行执行信息表(VIEW)。
     */
    public static final String TSK_OUTCOME = "Tsk_Outcome";
    /**
     * 任务中心脚本模板表。
     */
    public static final String TSK_EXECPROFILE = "Tsk_ExecProfile";
    /**
     * 配置管理备份表。
     */
    public static final String TSK_CONFIGBACKUP = "Tsk_ConfigBackup";
    /**
     * 文件管理表。
     */
    public static final String FILE_MANAGEMENT = "File_Management";
    /**
     * 固件升级记录表。
     */
    public static final String TSK_FIRMWAREUPGRADERECORD = "Tsk_FirmwareUpgradeRecord";
    /**
     * 仪表板表。
     */
    public static final String DSH_DASHBOARD = "Dsh_Dashboard";
    /**
     *小部件表。
     */
    public static final String DSH_WIDGET = "Dsh_Widget";

    /**
     * 自定义设备识别表。
     */
    public static final String DVC_CUSTOMINDENTIFY = "Dvc_CustomIndentify";
    /**
     * 自定义设备组表。
     */
    public static final String DVC_DEVICEGROUPS = "Dvc_DeviceGroup";
    /**
     * 自定义设备和设备组对应表。
     */
    public static final String DVC_R_DEVICEGROUPS = "Dvc_R_Device_Group";
    /**
     * 自动发现AP的IP设置表。
     */
    public static final String SNR_DISCOVERAPCONFIG_IP = "Snr_DiscoverAPConfig_IP";
    /**
     * 自动添加无线设备设置表。
     */
    public static final String SNR_DISCOVERAPCONFIG_VLAN = "Snr_DiscoverAPConfig_Vlan";
    /**
     * 报表结果表。
     */
    public static final String RPT_REPORTRESULTINFO = "Rpt_ReportResultInfo";
    /**
     * 报表设备数据表。
     */
    public static final String RPT_RESULTDATAINFO = "Rpt_ResultDataInfo";
    /**
     * 实时PING表。
     */
    public static final String SNR_PING_REAL = "Snr_Ping_Real";
    /**
     * 二分钟PING表。
     */
    public static final String SNR_PING_HALFHOUR = "Snr_Ping_HalfHour";
    /**
     * 二小时PING表。
     */
    public static final String SNR_PING_TWOHOUR = "Snr_Ping_TwoHour";
    /**
     * 天PING表。
     */
    public static final String SNR_PING_DAY = "Snr_Ping_Day";
    /**
     * 错误包流量实时表。
     */
    public static final String SNR_ERRORPACKET_REAL = "Snr_ErrorPacket_Real";
    /**
     * 错误包流量二分钟表。
     */
    public static final String SNR_ERRORPACKET_HALFHOUR = "Snr_ErrorPacket_HalfHour";
    /**
     * 错误包流量二小时表。
     */
    public static final String SNR_ERRORPACKET_TWOHOUR = "Snr_ErrorPacket_TwoHour";
    /**
     * 错误包流量一天表。
     */
    public static final String SNR_ERRORPACKET_DAY = "Snr_ErrorPacket_Day";
    /**
     * SyslogData表。
     */
    public static final String RPT_SYSLOGDATA = "Rpt_SyslogData";
    /**
     * 端口流量表。
     */
    public static final String RPT_PORTTRAFFICATA = "Rpt_PortTrafficData";
    /**
     * 传感器。
     */
    public static final String RPT_SENSORDATA = "Rpt_SensorData";
    /**
     * 端口流量数据。
     */
    public static final String RPT_PORTTRAFFICDATA = "Rpt_PortTrafficData";
    /**
     * 资产清单。
     */
    public static final String RPT_INVENTORYDATA = "Rpt_InventoryData";
    /**
     * Snr_Custom_Real表。
     */
    public static final String SNR_CUSTOM_REAL = "Snr_Custom_Real";
    /**
     * Snr_Custom_HalfHour表。
     */
    public static final String SNR_CUSTOM_HALFHOUR = "Snr_Custom_HalfHour";
    /**
     * Snr_Custom_TwoHour表。
     */
    public static final String SNR_CUSTOM_TWOHOUR = "Snr_Custom_TwoHour";
    /**
     * Snr_Custom_Day表。
     */
    public static final String SNR_CUSTOM_DAY = "Snr_Custom_Day";

}
