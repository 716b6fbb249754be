/*
 * Stores batches of monitoring results in the database, one category at a time, as a
 * prototype-scoped job whose content is a list of JSON objects. handle calls
 * processMonitorResults, which merges the 'values' arrays of all jobs by their 'monitorCategory'
 * string and then runs one branch per category. A branch either appends rows, replaces a device's
 * rows by deleting by device id before adding, or updates named device ext-info fields through
 * DeviceDBService. Helpers fill AP ids on wireless statistics and pass each device's stack unit
 * ids to the rack service. Another helper turns error-disabled private ports into interface
 * updates, plus PortStatus entries that it puts back into the cache under the 'PortStatus'
 * category.
 */
package com.drarano.dview8.coreserver.base.thread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.APManaged;
import com.drarano.dview8.common.model.monitor.CPUUtiliHour;
import com.drarano.dview8.common.model.monitor.CanManagedAPInfo;
import com.drarano.dview8.common.model.monitor.CellularInfo;
import com.drarano.dview8.common.model.monitor.ChassisControlModuleLED;
import com.drarano.dview8.common.model.monitor.ChassisPortLED;
import com.drarano.dview8.common.model.monitor.ChassisPower;
import com.drarano.dview8.common.model.monitor.ChassisSlot;
import com.drarano.dview8.common.model.monitor.ClusterInfo;
import com.drarano.dview8.common.model.monitor.CustomMonitorDataHour;
import com.drarano.dview8.common.model.monitor.DevicePoEPowerHour;
import com.drarano.dview8.common.model.monitor.FanHour;
import com.drarano.dview8.common.model.monitor.FlashUtiliHour;
import com.drarano.dview8.common.model.monitor.LACPLinkAggreInfo;
import com.drarano.dview8.common.model.monitor.LLDPStatusInfo;
import com.drarano.dview8.common.model.monitor.ManagedAPRadioStatistics;
import com.drarano.dview8.common.model.monitor.ManagedAPStatistics;
import com.drarano.dview8.common.model.monitor.ManagedAPVAPStatistics;
import com.drarano.dview8.common.model.monitor.ManagedValidAP;
import com.drarano.dview8.common.model.monitor.MemoryUtiliHour;
import com.drarano.dview8.common.model.monitor.PingHour;
import com.drarano.dview8.common.model.monitor.PortPoEInfo;
import com.drarano.dview8.common.model.monitor.PortStatus;
import com.drarano.dview8.common.model.monitor.PortTrafficHour;
import com.drarano.dview8.common.model.monitor.PowerHour;
import com.drarano.dview8.common.model.monitor.PrivatePort;
import com.drarano.dview8.common.model.monitor.RougeAP;
import com.drarano.dview8.common.model.monitor.RunProcess;
import com.drarano.dview8.common.model.monitor.SIMTrafficHour;
import com.drarano.dview8.common.model.monitor.SflowProfile;
import com.drarano.dview8.common.model.monitor.Software;
import com.drarano.dview8.common.model.monitor.StackInfo;
import com.drarano.dview8.common.model.monitor.Storage;
import com.drarano.dview8.common.model.monitor.SwitchDLMS;
import com.drarano.dview8.common.model.monitor.SyslogStatus;
import com.drarano.dview8.common.model.monitor.TemperatureHour;
import com.drarano.dview8.common.model.monitor.TrapStatus;
import com.drarano.dview8.common.model.monitor.WLANUtiliBytesHour;
import com.drarano.dview8.common.model.monitor.WLANUtiliPacketsHour;
import com.drarano.dview8.common.model.monitor.WirelessAccessPointsHour;
import com.drarano.dview8.common.model.monitor.WirelessErrorPacketsHour;
import com.drarano.dview8.common.model.monitor.WirelessSSID;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.model.monitor.APStatistics;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.device.RackDBService;
import com.drarano.dview8.database.service.monitor.CPUUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.CellularInfoDBService;
import com.drarano.dview8.database.service.monitor.ChassisControlModuleLEDDBService;
import com.drarano.dview8.database.service.monitor.ChassisPortLEDDBService;
import com.drarano.dview8.database.service.monitor.ChassisPowerDBService;
import com.drarano.dview8.database.service.monitor.ChassisSlotDBService;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataHourDBService;
import com.drarano.dview8.database.service.monitor.DevicePoEPowerHourDBService;
import com.drarano.dview8.database.service.monitor.FanHourDBService;
import com.drarano.dview8.database.service.monitor.FlashUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.LACPLinkAggreInfoDBService;
import com.drarano.dview8.database.service.monitor.LLDPStatusInfoDBService;
import com.drarano.dview8.database.service.monitor.ManagedValidAPDBService;
import com.drarano.dview8.database.service.monitor.MemoryUtiliHourDBService;
import com.drarano.dview8.database.service.monitor.PortPoEInfoDBService;
import com.drarano.dview8.database.service.monitor.PowerHourDBService;
import com.drarano.dview8.database.service.monitor.PrivatePortDBService;
import com.drarano.dview8.database.service.monitor.RougeAPDBService;
import com.drarano.dview8.database.service.monitor.RunProcessDBService;
import com.drarano.dview8.database.service.monitor.SIMTrafficDBService;
import com.drarano.dview8.database.service.monitor.SflowProfileDBService;
import com.drarano.dview8.database.service.monitor.SoftwareDBService;
import com.drarano.dview8.database.service.monitor.StackInfoDBService;
import com.drarano.dview8.database.service.monitor.StorageDBService;
import com.drarano.dview8.database.service.monitor.SwitchDLMSDBService;
import com.drarano.dview8.database.service.monitor.SyslogStatusDBService;
import com.drarano.dview8.database.service.monitor.TemperatureHourDBService;
import com.drarano.dview8.database.service.monitor.TrapStatusDBService;
import com.drarano.dview8.database.service.statistics.PingHourDBService;
import com.drarano.dview8.database.service.statistics.PortStatusDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficHourDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficHourProDBService;
import com.drarano.dview8.database.service.wireless.APManagedDBService;
import com.drarano.dview8.database.service.wireless.CanManagedAPInfoDBService;
import com.drarano.dview8.database.service.wireless.ClusterInfoDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPRadioStatisticsDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPStatisticsDBService;
import com.drarano.dview8.database.service.wireless.ManagedAPVAPStatisticsDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliBytesHourDBService;
import com.drarano.dview8.database.service.wireless.WLANUtiliPacketsHourDBService;
import com.drarano.dview8.database.service.wireless.WirelessAccessPointsHourDBService;
import com.drarano.dview8.database.service.wireless.WirelessErrorPacketsHourDBService;
import com.drarano.dview8.database.service.wireless.WirelessSSIDDBService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * @Title 获取并处理监控返回的结果
 */
@Component
@Scope("prototype")
public class MonitorResultThread extends CoreServerJob<List<JSONObject>,Boolean>	{

	/**
	 * Logs grouping errors, per-category failures and unknown categories, and writes debug traces
	 * of the PoE branch.
	 */
	private static final Logger logger = LoggerFactory.getLogger(MonitorResultThread.class);

	/**
	 * Receives the device-level writes: AP discovery updates, named ext-info field updates, and
	 * ping status and time; it also serves the query that decides sflow eligibility.
	 */
	@Autowired
	private DeviceDBService deviceDBService;
	@Autowired
	private CPUUtiliHourDBService cpuUtiliHourDBService;
	@Autowired
	private FanHourDBService fanHourDBService;
	@Autowired
	private FlashUtiliHourDBService flashUtiliHourDBService;
	@Autowired
	private LACPLinkAggreInfoDBService lacpLinkAggreInfoDBService;
	@Autowired
	private LLDPStatusInfoDBService lldpStatusInfoDBService;
	/**
	 * Read only by fillApIds, which looks up managed APs by switch id to fill apId on wireless
	 * statistics.
	 */
	@Autowired
	private APManagedDBService apManagedDBService;
	@Autowired
	private ManagedAPStatisticsDBService managedAPStatisticsDBService;
	@Autowired
	private ManagedAPRadioStatisticsDBService managedAPRadioStatisticsDBService;
	@Autowired
	private ManagedAPVAPStatisticsDBService managedAPVAPStatisticsDBService;
	@Autowired
	private MemoryUtiliHourDBService memoryUtiliHourDBService;
	@Autowired
	private PingHourDBService pingHourDBService;
	@Autowired
	private PortPoEInfoDBService portPoEInfoDBService;
	@Autowired
	private DevicePoEPowerHourDBService devicePoEPowerHourDBService;
	@Autowired
	private PowerHourDBService powerHourDBService;;
	@Autowired
	private PrivatePortDBService privatePortDBService;
	/**
	 * Used only by recordErrorDisabledPorts, to load each error-disabled port's interface and
	 * write the changed interfaces back in one batch.
	 */
	@Autowired
	private InterfaceDBService interfaceDBService;
	/**
	 * Writes the PortStatus entries that reach the 'PortStatus' category; recordErrorDisabledPorts
	 * queues its entries in the cache instead of calling this.
	 */
	@Autowired
	private PortStatusDBService portStatusDBService;
	@Autowired
	private RougeAPDBService rougeAPDBService;
	@Autowired
	private RunProcessDBService runProcessDBService;
	@Autowired
	private SflowProfileDBService sflowProfileDBService;
	@Autowired
	private SIMTrafficDBService simTrafficDBService;
	@Autowired
	private SoftwareDBService softwareDBService;
	@Autowired
	private StorageDBService storageDBService;
	@Autowired
	private SwitchDLMSDBService switchDLMSDBService;
	@Autowired
	private SyslogStatusDBService syslogStatusDBService;
	@Autowired
	private TemperatureHourDBService temperatureHourDBService;
	@Autowired
	private TrapStatusDBService trapStatusDBService;
	@Autowired
	private WirelessAccessPointsHourDBService wirelessAccessPointsHourDBService;
	@Autowired
	private WirelessSSIDDBService wirelessSSIDDBService;
	/**
	 * Shared by the MANAGED_AP_WLAN_UTILI_BYTES and WLAN_UTILI_BYTES branches, which store the
	 * same row type.
	 */
	@Autowired
	private WLANUtiliBytesHourDBService wlanUtiliBytesHourDBService;
	/**
	 * Shared by the MANAGED_AP_WLAN_UTILI_PKTS and WLAN_UTILI_PKTS branches, which store the same
	 * row type.
	 */
	@Autowired
	private WLANUtiliPacketsHourDBService wlanUtiliPacketsHourDBService;
	/**
	 * Supplies the database-availability flag checked before and during processing, takes the
	 * per-category count log, and receives the PortStatus batch built by recordErrorDisabledPorts.
	 */
	@Autowired
	private CoreServerCacheService coreServerCacheService;
	/**
	 * Gets the same PortTrafficHour list as portTrafficHourDBService in the port traffic branch,
	 * added right after it.
	 */
	@Autowired
	private PortTrafficHourProDBService portTrafficHourProDBService;
	@Autowired
	private PortTrafficHourDBService portTrafficHourDBService;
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
	 * Takes three lists from the 'Custom_Monitor' category: rows to delete, rows to insert as they
	 * are, and rows to upsert by device and category id.
	 */
	@Autowired
	private CustomMonitorDataHourDBService customMonitorDataHourDBService;
	@Autowired
	private ManagedValidAPDBService managedValidAPDBService;
	@Autowired
	private StackInfoDBService stackInfoDBService;
	/**
	 * Used only by deleteInvalidStackIds, once per device with that device's reported stack unit
	 * ids.
	 */
	@Autowired
	private RackDBService rackDBService;
	@Autowired
	private WirelessErrorPacketsHourDBService wirelessErrorPacketsHourDBService;
	
	
	
	/**
	 * Runs the whole store step: it groups every job's values by category, then writes each
	 * category through its branch. Exceptions inside the grouping loop and inside each category
	 * branch are logged rather than rethrown, so one bad category does not stop the others.
	 */
	private void processMonitorResults(){

		// The unchecked cast assumes the job content is a list of JSONObject; each element must
		// carry a 'monitorCategory' string and a 'values' array.
		List<JSONObject> monitorResults = (List<JSONObject>) getJobContent();
		// Nothing is grouped or stored when the list is empty or when the cache reports the
		// database unreachable at the start; this method does not requeue those results.
		if(Utils.isEmpty(monitorResults) || !coreServerCacheService.isDBConnectAvailable()){//无数据需存储
			return;
		}

		int jobNumber = monitorResults.size();
		Map<String, List<Object>> categoryMap = new HashMap<>();
		// One try wraps the whole grouping loop, so a job that throws while being read stops
		// grouping there. Jobs before it are already grouped and still stored, and jobs after it
		// are skipped.
		try{
			for(int i=0;i<jobNumber;i++){
				JSONObject job = (JSONObject)monitorResults.get(i);
				String category = job.getString("monitorCategory");
				// toJavaList(Object.class) keeps the elements as the array holds them. The casts
				// in the branches below therefore need the producer to have put objects of the
				// branch's type, such as CPUUtiliHour or a JSONObject wrapper, into the array;
				// otherwise the branch fails with ClassCastException.
				List<Object> data = job.getJSONArray("values").toJavaList(Object.class);
				// Jobs of the same category are merged into one list, so each category gets one
				// batch of database calls. For example, two CPU jobs with 3 and 2 values give one
				// list of 5 and one adds call.
				if(!categoryMap.containsKey(category)) categoryMap.put(category, Lists.newArrayList());
				categoryMap.get(category).addAll(data);
			}
		}catch(Exception e){
			logger.error(Utils.getErrorMsg(e));
		}
		
		// HashMap key order is unspecified, so categories are written in no fixed order, and no
		// branch can rely on another category having been stored first in this call.
		Set<String> categoryIdSet = categoryMap.keySet();
		for(String category : categoryIdSet){

			// Checked again before each category, so a connection lost midway skips every
			// remaining category until the flag turns back; skipped data is not retried by this
			// loop.
			if(!coreServerCacheService.isDBConnectAvailable()){//数据库丢连接
				continue;
			}

			List<Object> data = categoryMap.get(category);

			// Records the merged item count under the 'monitorResult' key before the branch runs,
			// so the count is logged even if the branch then fails.
			coreServerCacheService.setCountLog("monitorResult",data.size());
			// Each category has its own try, so an exception in one branch is logged and the loop
			// moves on to the next category; the one-second pause at the end is skipped in that
			// case.
			try{
				
				// String comparisons against the enum values pick the branch; only the first match
				// runs, and a category that matches none falls through to the logging else.
				if(MonitorCategoryEnum.AP_DISCOVERY_IP.getValue().equals(category)){//　AP Discovery的IP标记				
					List<Device> devices = data.stream().map(obj->(Device)obj).collect(Collectors.toList());
					// Merged discovery items are Device objects, passed in one batch update.
					deviceDBService.updateDevices(devices);
				}else if(MonitorCategoryEnum.CPU_UTILI.getValue().equals(category)){//CPU
					List<CPUUtiliHour> values = data.stream().map(obj->(CPUUtiliHour)obj).collect(Collectors.toList());
					// Hourly CPU samples are appended with no prior delete, so each result adds
					// rows.
					cpuUtiliHourDBService.adds(values);
				}else if(MonitorCategoryEnum.MANAGED_AP_WLAN_UTILI_BYTES.getValue().equals(category)){//ManagedAP 射频字节数
					// Uses the same row type and service as the WLAN_UTILI_BYTES branch further
					// down, so the two categories are stored identically.
					List<WLANUtiliBytesHour> values = data.stream().map(obj->(WLANUtiliBytesHour)obj).collect(Collectors.toList());
					wlanUtiliBytesHourDBService.adds(values);
				}else if(MonitorCategoryEnum.MANAGED_AP_WLAN_UTILI_PKTS.getValue().equals(category)){//ManagedAP 射频包数
					List<WLANUtiliPacketsHour> values = data.stream().map(obj->(WLANUtiliPacketsHour)obj).collect(Collectors.toList());
					wlanUtiliPacketsHourDBService.adds(values);
				}else if(MonitorCategoryEnum.WIRELESS_ERROR_PKTS.getValue().equals(category)){//ManagedAP 误包率
					List<WirelessErrorPacketsHour> values = data.stream().map(obj->(WirelessErrorPacketsHour)obj).collect(Collectors.toList());
					wirelessErrorPacketsHourDBService.adds(values);
					//此处无告警处理
				}
				else if(MonitorCategoryEnum.DEVICE_STATUS.getValue().equals(category))	{// 设备的状态
					// Each item is a DeviceExtInfo; the field list below names the ext-info keys
					// this category reports, and updateSpecifiedExtInfo receives the items and the
					// names together.
					List<DeviceExtInfo> deviceExtInfos = data.stream().map(obj->(DeviceExtInfo)obj).collect(Collectors.toList());
					List<String> fields = new ArrayList<>();

					fields.add(FW_VERSION_KEY);
					fields.add(HW_VERSION_KEY);
					fields.add(PRIVATE_MAC_KEY);
					fields.add(SERIAL_NUMBER_KEY);
					fields.add(TOTAL_FLASH_KEY);
					fields.add(SUPPORT_TOTAL_FLASH_KEY);

					deviceDBService.updateSpecifiedExtInfo(deviceExtInfos,fields);
				}else if(MonitorCategoryEnum.DHCP_STATUS.getValue().equals(category))	{// DHCP Status
					List<DeviceExtInfo> deviceExtInfos = data.stream().map(obj->(DeviceExtInfo)obj).collect(Collectors.toList());
					List<String> fields = new ArrayList<>();
					fields.add(DHCP_STATUS_KEY);
					fields.add(SUPPORT_DHCP_KEY);
					deviceDBService.updateSpecifiedExtInfo(deviceExtInfos,fields);
				}else if(MonitorCategoryEnum.FAN.getValue().equals(category))	{// 风扇
					List<FanHour> values = data.stream().map(obj->(FanHour)obj).collect(Collectors.toList());
					fanHourDBService.adds(values);
					//此处无告警处理
				}else if(MonitorCategoryEnum.FLASH_UTILI.getValue().equals(category))	{// Flash剩余空间
					List<FlashUtiliHour> values = data.stream().map(obj->(FlashUtiliHour)obj).collect(Collectors.toList());
					flashUtiliHourDBService.adds(values);
					//此处无告警处理
				}else if(MonitorCategoryEnum.HTTPS_STATUS.getValue().equals(category))	{// HTTPS Status
					List<DeviceExtInfo> deviceExtInfos = data.stream().map(obj->(DeviceExtInfo)obj).collect(Collectors.toList());
					List<String> fields = new ArrayList<>();
					fields.add(WEB_HTTPS_STATUS_KEY);
					deviceDBService.updateSpecifiedExtInfo(deviceExtInfos,fields);
					//此处无告警处理
				}else if(MonitorCategoryEnum.HTTP_STATUS.getValue().equals(category))	{//HTTP Status
					List<DeviceExtInfo> deviceExtInfos = data.stream().map(obj->(DeviceExtInfo)obj).collect(Collectors.toList());
					List<String> fields = new ArrayList<>();
					fields.add(SUPPORT_WEB_KEY);
					fields.add(WLAN_STATUS_KEY);
					fields.add(WEB_PORT_KEY);
					deviceDBService.updateSpecifiedExtInfo(deviceExtInfos,fields);
					//此处无告警处理
				}else if(MonitorCategoryEnum.LACP_INFO.getValue().equals(category))	{//链路聚合-LACP信息
					// Items in this category are JSONObject wrappers, each holding a 'deviceIds'
					// array and a 'values' array, not LACPLinkAggreInfo objects directly.
					List<JSONObject> valueJsons = data.stream().map(obj->(JSONObject)obj).collect(Collectors.toList());
					List<String> deviceIds = new ArrayList<>();
					List<LACPLinkAggreInfo> values = new ArrayList<>();
					for(JSONObject json:valueJsons){
						deviceIds.addAll(json.getJSONArray("deviceIds").toJavaList(String.class));//要先删除历史数据
						values.addAll(json.getJSONArray("values").toJavaList(LACPLinkAggreInfo.class));
					}	
					// All device ids from all merged jobs go into one delete, then all values go
					// into one add. A device id that appears in two jobs is listed twice and both
					// jobs' values are added, unlike the PoE branch, which keeps only the last job
					// per device.
					lacpLinkAggreInfoDBService.deleteByDeviceIds(deviceIds);
					lacpLinkAggreInfoDBService.adds(values);
				}else if(MonitorCategoryEnum.LLDP_STATUS.getValue().equals(category))	{// LLDP 信息
					List<JSONObject> valueJsons = data.stream().map(obj->(JSONObject)obj).collect(Collectors.toList());
					List<String> deviceIds = new ArrayList<>();
					List<LLDPStatusInfo> values = new ArrayList<>();
					for(JSONObject json:valueJsons){
						deviceIds.addAll(json.getJSONArray("deviceIds").toJavaList(String.class));//要先删除历史数据
						values.addAll(json.getJSONArray("values").toJavaList(LLDPStatusInfo.class));
					}
					// A device listed in deviceIds but with an empty values array still goes to
					// the delete, while no LLDP rows are added for it.
					lldpStatusInfoDBService.deleteByDeviceIds(deviceIds);
					lldpStatusInfoDBService.adds(values);
					//此处无告警处理
				}else if(MonitorCategoryEnum.MANAGED_VALID_AP.getValue().equals(category))	{// 有效的ManagedAP列表
					List<JSONObject> valueJsons = data.stream().map(obj->(JSONObject)obj).collect(Collectors.toList());
					List<String> deviceIds = new ArrayList<>();
					List<ManagedValidAP> values = new ArrayList<>();
					for(JSONObject json:valueJsons){
						deviceIds.addAll(json.getJSONArray("deviceIds").toJavaList(String.class));//要先删除历史数据
						values.addAll(json.getJSONArray("values").toJavaList(ManagedValidAP.class));
					}	
					// This service is called through removeByDeviceIds where the LACP, LLDP and
					// cluster branches use deleteByDeviceIds; the delete-then-add order is the
					// same.
					managedValidAPDBService.removeByDeviceIds(deviceIds);
					managedValidAPDBService.adds(values);
					//此处无告警处理
				}else if(MonitorCategoryEnum.CAN_MANAGED_AP_INFO.getValue().equals(category))	{//可管理AP信息
					List<JSONObject> valueJsons = data.stream().map(obj->(JSONObject)obj).collect(Collectors.toList());
					List<String> deviceIds = new ArrayList<>();
					List<CanManagedAPInfo> values = new ArrayList<>();
					for(JSONObject json:valueJsons){
						deviceIds.addAll(json.getJSONArray("deviceIds").toJavaList(String.class));//要先删除历史数据
						values.addAll(json.getJSONArray("values").toJavaList(CanManagedAPInfo.class));
					}	
					canManagedAPInfoDBService.removeByDeviceIds(deviceIds);
					canManagedAPInfoDBService.adds(values);
				}else if(MonitorCategoryEnum.M2M_CELLULAR_INFO.getValue().equals(category))	{//蜂窝接口信息
					List<JSONObject> valueJsons = data.stream().map(obj->(JSONObject)obj).collect(Collectors.toList());
					List<String> deviceIds = new ArrayList<>();
					List<CellularInfo> values = new ArrayList<>();
					for(JSONObject json:valueJsons){
						deviceIds.addAll(json.getJSONArray("deviceIds").toJavaList(String.class));//要先删除历史数据
						values.addAll(json.getJSONArray("values").toJavaList(CellularInfo.class));
					}	
					cellularInfoDBService.removeByDeviceIds(deviceIds);
					cellularInfoDBService.adds(values);
				}else if(MonitorCategoryEnum.CHASSIS_CONTROL_MODULE_LED.getValue().equals(category))	{//设备控制板LED状态
					List<JSONObject> valueJsons = data.stream().map(obj->(JSONObject)obj).collect(Collectors.toList());
					List<String> deviceIds = new ArrayList<>();
					List<ChassisControlModuleLED> values = new ArrayList<>();
					for(JSONObject json:valueJsons){
						deviceIds.addAll(json.getJSONArray("deviceIds").toJavaList(String.class));//要先删除历史数据
						values.addAll(json.getJSONArray("values").toJavaList(ChassisControlModuleLED.class));
					}	
					chassisControlModuleLEDDBService.removeByDeviceIds(deviceIds);
					chassisControlModuleLEDDBService.adds(values);
				}else if(MonitorCategoryEnum.CHASSIS_PORT_LED.getValue().equals(category))	{//设备端口LED状态
					List<JSONObject> valueJsons = data.stream().map(obj->(JSONObject)obj).collect(Collectors.toList());
					List<String> deviceIds = new ArrayList<>();
					List<ChassisPortLED> values = new ArrayList<>();
					for(JSONObject json:valueJsons){
						deviceIds.addAll(json.getJSONArray("deviceIds").toJavaList(String.class));//要先删除历史数据
						values.addAll(json.getJSONArray("values").toJavaList(ChassisPortLED.class));
					}	
					chassisPortLEDDBService.removeByDeviceIds(deviceIds);
					chassisPortLEDDBService.adds(values);
				}else if(MonitorCategoryEnum.CHASSIS_POWER.getValue().equals(category))	{//设备电源状态
					List<JSONObject> valueJsons = data.stream().map(obj->(JSONObject)obj).collect(Collectors.toList());
					List<String> deviceIds = new ArrayList<>();
					List<ChassisPower> values = new ArrayList<>();
					for(JSONObject json:valueJsons){
						deviceIds.addAll(json.getJSONArray("deviceIds").toJavaList(String.class));//要先删除历史数据
						values.addAll(json.getJSONArray("values").toJavaList(ChassisPower.class));
					}	
					chassisPowerDBService.removeByDeviceIds(deviceIds);
					chassisPowerDBService.adds(values);
				}else if(MonitorCategoryEnum.CHASSIS_SLOT.getValue().equals(category))	{//设备插槽状态
					List<JSONObject> valueJsons = data.stream().map(obj->(JSONObject)obj).collect(Collectors.toList());
					List<String> deviceIds = new ArrayList<>();
					List<ChassisSlot> values = new ArrayList<>();
					for(JSONObject json:valueJsons){
						deviceIds.addAll(json.getJSONArray("deviceIds").toJavaList(String.class));//要先删除历史数据
						values.addAll(json.getJSONArray("values").toJavaList(ChassisSlot.class));
					}	
					chassisSlotDBService.removeByDeviceIds(deviceIds);
					chassisSlotDBService.adds(values);
				}else if(MonitorCategoryEnum.CLUSTER_INFO.getValue().equals(category))	{//集群信息
					List<JSONObject> valueJsons = data.stream().map(obj->(JSONObject)obj).collect(Collectors.toList());
					List<String> deviceIds = new ArrayList<>();
					List<ClusterInfo> values = new ArrayList<>();
					for(JSONObject json:valueJsons){
						deviceIds.addAll(json.getJSONArray("deviceIds").toJavaList(String.class));//要先删除历史数据
						values.addAll(json.getJSONArray("values").toJavaList(ClusterInfo.class));
					}	
					clusterInfoDBService.deleteByDeviceIds(deviceIds);
					clusterInfoDBService.adds(values);
				}else if(MonitorCategoryEnum.MANAGED_AP_STATISTICS.getValue().equals(category))	{//无线AP的射频状态信息
					// Each item holds 'deviceIds' and one 'apStatistics' object that bundles three
					// lists: AP, radio and VAP statistics.
					List<JSONObject> jsonObjects = data.stream().map(obj->(JSONObject)obj).collect(Collectors.toList());
					List<String> deviceIds = new ArrayList<>();
					List<APStatistics> apStatisticsList = new ArrayList<>();
					for(JSONObject json : jsonObjects){
						deviceIds.addAll(json.getJSONArray("deviceIds").toJavaList(String.class));//要先删除历史数据
						apStatisticsList.add(json.getObject("apStatistics",APStatistics.class));
					}

					// Old rows of all three tables are deleted for every reported device before
					// any apId lookup or insert, so all three deletes have run even if filling or
					// adding fails afterwards.
					managedAPStatisticsDBService.deleteByDeviceIds(deviceIds);
					managedAPRadioStatisticsDBService.deleteByDeviceIds(deviceIds);
					managedAPVAPStatisticsDBService.deleteByDeviceIds(deviceIds);

					List<ManagedAPStatistics> managedAPStatisticses = new ArrayList<>();
					List<ManagedAPRadioStatistics> managedAPRadioStatisticses = new ArrayList<>();
					List<ManagedAPVAPStatistics> managedAPVAPStatisticses = new ArrayList<>();
					for(APStatistics apStatistics : apStatisticsList){
						// fillApIds writes apId on each entry from the managed-AP records, keyed
						// by switch id and AP MAC, before the entries are copied into the three
						// batches.
						fillApIds(apStatistics);
						managedAPStatisticses.addAll(apStatistics.getManagedAPStatisticss());
						managedAPRadioStatisticses.addAll(apStatistics.getManagedAPRadioStatisticss());
						managedAPVAPStatisticses.addAll(apStatistics.getManagedAPVAPStatisticss());
					}
					// The three adds run in this order; if one throws, the later ones are not
					// called for this batch.
					managedAPStatisticsDBService.adds(managedAPStatisticses);
					managedAPRadioStatisticsDBService.adds(managedAPRadioStatisticses);
					managedAPVAPStatisticsDBService.adds(managedAPVAPStatisticses);
				}else if(MonitorCategoryEnum.MEMORY_UTILI.getValue().equals(category))	{//内存
					List<MemoryUtiliHour> values = data.stream().map(obj->(MemoryUtiliHour)obj).collect(Collectors.toList());
					memoryUtiliHourDBService.adds(values);
					//此处无告警处理
				}else if(MonitorCategoryEnum.PING.getValue().equals(category))	{//PING统计值
					// Each PING item wraps 'values' with PingHour rows and 'devices' with Device
					// objects that carry the status and ping time to write.
					List<JSONObject> valueJsons = data.stream().map(obj->(JSONObject)obj).collect(Collectors.toList());
					List<PingHour> values = new ArrayList<>();
					List<Device> devices = new ArrayList<>();
					for(JSONObject json:valueJsons){
						values.addAll(json.getJSONArray("values").toJavaList(PingHour.class));//值
						devices.addAll(json.getJSONArray("devices").toJavaList(Device.class));//对应更新设备的状态及PING时间
					}		
					pingHourDBService.adds(values);
					// The device update is skipped when no job supplied devices, while the
					// PingHour rows above are added regardless.
					if(!Utils.isEmpty(devices)){
						deviceDBService.modifyStatusAndPingTime(devices);					
					}
					//此处无告警处理
				}else if(MonitorCategoryEnum.PORT_POE_INFO.getValue().equals(category))	{//PoE Port状态
					// PoE results can hold the same device in more than one merged job; the loop
					// below keeps only the latest job's ports for such a device.
					List<JSONObject> valueJsons = data.stream().map(obj->(JSONObject)obj).collect(Collectors.toList());

					List<String> deviceIds = new ArrayList<>();
					List<PortPoEInfo> values = new ArrayList<>();
					List<DevicePoEPowerHour> devicePoEPowerHourList = new ArrayList<>();
					for(JSONObject json : valueJsons){
						List<String> tempDeviceIds = json.getJSONArray("deviceIds").toJavaList(String.class);//要先删除历史数据
						for(String d :tempDeviceIds){
							// When an earlier job already listed d, its id entry and every
							// PortPoEInfo of that device (compared ignoring case) are dropped
							// before this job's ids and values are appended. Example: job 1 lists
							// A with ports a1 and a2, job 2 lists A with port a3; the result is
							// ids [A] and values [a3].
							if(deviceIds.contains(d)){
								logger.info("deviceIds.contains(deviceId)"+d);
								deviceIds.remove(d);
								values.removeIf(portPoEInfo -> portPoEInfo.getDeviceId().equalsIgnoreCase(d));
							}
						}
						deviceIds.addAll(tempDeviceIds);
						values.addAll(json.getJSONArray("values").toJavaList(PortPoEInfo.class));
						// DevicePoEPowerHour rows are not deduplicated: every job's rows are
						// appended, even for a device whose port rows were replaced above.
						devicePoEPowerHourList.addAll(json.getJSONArray("devicePoEPowerHours").toJavaList(DevicePoEPowerHour.class));
					}

					// The whole id and value lists are serialized to JSON by string concatenation
					// before the call, so this work happens even when debug logging is off.
					logger.debug("---deleteByDeviceIds--" + JSON.toJSONString(deviceIds));
					portPoEInfoDBService.deleteByDeviceIds(deviceIds);//删除旧值

					logger.debug("---adds--" + JSON.toJSONString(values));
					portPoEInfoDBService.adds(values);//插入新值
				
					devicePoEPowerHourDBService.adds(devicePoEPowerHourList);
					
					//此处无告警
				}else if(MonitorCategoryEnum.POWER.getValue().equals(category))	{//电源
					List<JSONObject> valueJsons = data.stream().map(obj->(JSONObject)obj).collect(Collectors.toList());
					List<String> deviceIds = new ArrayList<>();
					List<PowerHour> values = new ArrayList<>();
					for(JSONObject json:valueJsons){
						deviceIds.addAll(json.getJSONArray("deviceIds").toJavaList(String.class));//要先删除历史数据
						values.addAll(json.getJSONArray("values").toJavaList(PowerHour.class));
					}
					powerHourDBService.removeByDeviceIds(deviceIds);
					powerHourDBService.adds(values);
					//此处无告警
				}else if(MonitorCategoryEnum.PRIVATE_PORT.getValue().equals(category))	{//Port Lock 状态监控
					List<JSONObject> valueJsons = data.stream().map(obj->(JSONObject)obj).collect(Collectors.toList());
					List<String> deviceIds = new ArrayList<>();
					List<PrivatePort> values = new ArrayList<>();
					for(JSONObject json:valueJsons){
						deviceIds.addAll(json.getJSONArray("deviceIds").toJavaList(String.class));//要先删除历史数据
						values.addAll(json.getJSONArray("values").toJavaList(PrivatePort.class));
					}
					privatePortDBService.removeByDeviceIds(deviceIds);
					privatePortDBService.adds(values);
					// Runs after the new private-port rows are stored; only ports flagged
					// errorDisabled feed interface updates and PortStatus entries, tagged with the
					// cause 'monitor_privatePort'.
					recordErrorDisabledPorts(values, "monitor_privatePort");//处理error disabled端口记录
				
				}else if(MonitorCategoryEnum.RMON_STATUS.getValue().equals(category))	{//RMON状态
					List<DeviceExtInfo> deviceExtInfos = data.stream().map(obj->(DeviceExtInfo)obj).collect(Collectors.toList());
					List<String> fields = new ArrayList<>();
					fields.add(SUPPORT_RMON_KEY);
					fields.add(RMON_STATUS_KEY);
					deviceDBService.updateSpecifiedExtInfo(deviceExtInfos,fields);
					//此处无告警处理
				}else if(MonitorCategoryEnum.ROGUE_AP_INFO.getValue().equals(category))	{//ROUGE AP信息
					List<JSONObject> valueJsons = data.stream().map(obj->(JSONObject)obj).collect(Collectors.toList());
					List<String> deviceIds = new ArrayList<>();
					List<RougeAP> values = new ArrayList<>();
					for(JSONObject json:valueJsons){
						deviceIds.addAll(json.getJSONArray("deviceIds").toJavaList(String.class));//要先删除历史数据
						values.addAll(json.getJSONArray("values").toJavaList(RougeAP.class));
					}	
					rougeAPDBService.removeByDeviceIds(deviceIds);
					rougeAPDBService.adds(values);
				}else if(MonitorCategoryEnum.RUNNING_SOFTWARE.getValue().equals(category))	{//处理运行中的程序信息
					List<JSONObject> valueJsons = data.stream().map(obj->(JSONObject)obj).collect(Collectors.toList());
					List<String> deviceIds = new ArrayList<>();
					List<RunProcess> values = new ArrayList<>();
					for(JSONObject json:valueJsons){
						deviceIds.addAll(json.getJSONArray("deviceIds").toJavaList(String.class));//要先删除历史数据
						values.addAll(json.getJSONArray("values").toJavaList(RunProcess.class));
					}	
					runProcessDBService.removeByDeviceIds(deviceIds);
					runProcessDBService.adds(values);
				}else if(MonitorCategoryEnum.SAFEGUARD_STATUS.getValue().equals(category))	{//Safe Guard Status
					List<String> fields = new ArrayList<>();
					fields.add(SUPPORT_SAFEGUARD_KEY);
					fields.add(SAFEGUARD_STATUS_KEY);
					// updateExtInfoFields does the same DeviceExtInfo cast and update that the
					// DEVICE_STATUS branch writes inline.
					updateExtInfoFields(data, fields);
					
					//此处无告警处理
				}else if(MonitorCategoryEnum.SFLOW_PROFILE.getValue().equals(category)){// SflowProfile
					// Unlike the wrapper-based replace branches, the items here are SflowProfile
					// objects, and the device ids to clear come from the profiles themselves.
					List<SflowProfile> values = data.stream().map(obj->(SflowProfile)obj).collect(Collectors.toList());

					//查询要删除的设备
					List<String> currActiveDeviceIds = values.stream().map(SflowProfile::getDeviceId).collect(Collectors.toList());
					//不在线或运行类型不为1的设备不再写入sflow信息
					List<Device> deletedDevices = deviceDBService.queryIn(currActiveDeviceIds,new String[]{"deviceRunType",
							"status","ipAddr"});
					// A device is kept only when its deviceRunType is "1" (compared ignoring case)
					// and its status equals the ONLINE value; every other queried device goes into
					// the drop list.
					List<String> delSflownDevices = deletedDevices.stream().filter(dt -> {
						if("1".equalsIgnoreCase(dt.getDeviceRunType()) && DeviceStatusEnum.ONLINE.getValue() == dt.getStatus().intValue()) {
							return false;
						}
						else{
							return true;
						}
					}).map(Device::getId).collect(Collectors.toList());
					// Profiles of dropped devices are filtered out; devices the query did not
					// return are not in the drop list, so their profiles pass through.
					List<SflowProfile> fileterValues = values.stream().filter(v -> !delSflownDevices.contains(v.getDeviceId())).collect(Collectors.toList());

					// Old profiles are removed for all reported devices, but only the filtered
					// ones are re-added. Example: with profiles for A (run type "1", online) and B
					// (offline), both ids go to the remove call and only A's profile is passed to
					// addSflowProfiles.
					sflowProfileDBService.removeByDeviceIds(currActiveDeviceIds);
					sflowProfileDBService.addSflowProfiles(fileterValues);
				}else if(MonitorCategoryEnum.M2M_SIMTRAFFIC.getValue().equals(category))	{// SIM 卡流量
					List<SIMTrafficHour> values = data.stream().map(obj->(SIMTrafficHour)obj).collect(Collectors.toList());
					simTrafficDBService.adds(values);
					//此处无告警处理
				}else if(MonitorCategoryEnum.SNTP_STATUS.getValue().equals(category))	{//SNTP状态
					List<String> fields = new ArrayList<>();
					fields.add(SNTP_STATUS_KEY);
					fields.add(SUPPORT_SNTP_KEY);
					updateExtInfoFields(data, fields);
					
					//此处无告警处理
				}else if(MonitorCategoryEnum.INSTALLED_APP.getValue().equals(category))	{//OEM Managed OEM软件
					List<JSONObject> valueJsons = data.stream().map(obj->(JSONObject)obj).collect(Collectors.toList());
					List<String> deviceIds = new ArrayList<>();
					List<Software> values = new ArrayList<>();
					for(JSONObject json:valueJsons){
						deviceIds.addAll(json.getJSONArray("deviceIds").toJavaList(String.class));//要先删除历史数据
						values.addAll(json.getJSONArray("values").toJavaList(Software.class));
					}						
					softwareDBService.removeByDeviceIds(deviceIds);
					softwareDBService.adds(values); 
					//此处无告警处理
				}else if(MonitorCategoryEnum.SSH_STATUS.getValue().equals(category))	{//SSH状态监控
					List<String> fields = new ArrayList<>();
					fields.add(SUPPORT_SSH_KEY);
					fields.add(SUPPORT_SSH_PORT_KEY);
					fields.add(SSH_VERSION_KEY);
					fields.add(SSH_STATUS_KEY);
					fields.add(SSH_MAX_AUTH_FAIL_ATTEMPTS_KEY);
					fields.add(SSH_SESSION_KEY_REKEYING_KEY);
					fields.add(SSH_MAX_SESSION_KEY);
					fields.add(SSH_CONNECTION_TIMEOUT_KEY);
					fields.add(SSH_PORT_KEY);
					// Nine SSH ext-info keys are updated together from the same DeviceExtInfo
					// items.
					updateExtInfoFields(data, fields);
					
					//此处无告警处理
				}else if(MonitorCategoryEnum.STORAGE.getValue().equals(category))	{//存储监控
					List<JSONObject> valueJsons = data.stream().map(obj->(JSONObject)obj).collect(Collectors.toList());
					List<String> deviceIds = new ArrayList<>();
					List<Storage> values = new ArrayList<>();
					for(JSONObject json:valueJsons){
						deviceIds.addAll(json.getJSONArray("deviceIds").toJavaList(String.class));//要先删除历史数据
						values.addAll(json.getJSONArray("values").toJavaList(Storage.class));
					}
					storageDBService.removeByDeviceIds(deviceIds);
					storageDBService.adds(values);
					//此处无告警处理
				}else if(MonitorCategoryEnum.STP_STATUS.getValue().equals(category))	{//STP状态监控
					List<String> fields = new ArrayList<>();
					fields.add(SUPPORT_SPANNING_KEY);
					fields.add(SPANNING_STATUS_KEY);
					updateExtInfoFields(data, fields);
					

					//此处无告警处理
				}else if(MonitorCategoryEnum.DLMS_INFO.getValue().equals(category))	{//DLMS信息监控
					List<JSONObject> valueJsons = data.stream().map(obj->(JSONObject)obj).collect(Collectors.toList());
					List<String> deviceIds = new ArrayList<>();
					List<SwitchDLMS> values = new ArrayList<>();
					for(JSONObject json:valueJsons){
						deviceIds.addAll(json.getJSONArray("deviceIds").toJavaList(String.class));//要先删除历史数据
						values.addAll(json.getJSONArray("values").toJavaList(SwitchDLMS.class));
					}	
					switchDLMSDBService.removeByDeviceIds(deviceIds);
					switchDLMSDBService.adds(values);
					//此处无告警处理
				}else if(MonitorCategoryEnum.SYSLOG_STATUS.getValue().equals(category))	{//Syslog 监控结果
					List<JSONObject> valueJsons = data.stream().map(obj->(JSONObject)obj).collect(Collectors.toList());
					List<String> deviceIds = new ArrayList<>();
					List<SyslogStatus> values = new ArrayList<>();
					for(JSONObject json:valueJsons){
						deviceIds.addAll(json.getJSONArray("deviceIds").toJavaList(String.class));//要先删除历史数据
						values.addAll(json.getJSONArray("values").toJavaList(SyslogStatus.class));
					}	
					syslogStatusDBService.removeByDeviceIds(deviceIds);
					syslogStatusDBService.adds(values);
					//此处无告警处理
				}else if(MonitorCategoryEnum.TELNET_STATUS.getValue().equals(category))	{//Telnet状态监控
					List<String> fields = new ArrayList<>();
					fields.add(SUPPORT_TELNET_KEY);
					fields.add(SUPPORT_TELNET_PORT_KEY);
					fields.add(TELNET_STATUS_KEY);
					fields.add(TELNET_PORT_KEY);
					
					updateExtInfoFields(data, fields);
					//此处无告警处理
				}else if(MonitorCategoryEnum.TEMPERATURE.getValue().equals(category))	{//温度

					List<TemperatureHour> values = data.stream().map(obj->(TemperatureHour)obj).collect(Collectors.toList());
					temperatureHourDBService.adds(values);
					//此处无告警处理
				}else if(MonitorCategoryEnum.TRAP_STATUS.getValue().equals(category))	{//Trap 监控结果
					List<JSONObject> valueJsons = data.stream().map(obj->(JSONObject)obj).collect(Collectors.toList());
					List<String> deviceIds = new ArrayList<>();
					List<TrapStatus> values = new ArrayList<>();
					for(JSONObject json:valueJsons){
						deviceIds.addAll(json.getJSONArray("deviceIds").toJavaList(String.class));//要先删除历史数据
						values.addAll(json.getJSONArray("values").toJavaList(TrapStatus.class));
					}	
					trapStatusDBService.removeByDeviceIds(deviceIds);
					trapStatusDBService.adds(values);
					//此处无告警处理
				}else if(MonitorCategoryEnum.WIRELESS_ACCESS_POINTS.getValue().equals(category))	{//无线AccessPoints 个数项目
					List<WirelessAccessPointsHour> values = data.stream().map(obj->(WirelessAccessPointsHour)obj).collect(Collectors.toList());
					wirelessAccessPointsHourDBService.adds(values);
				}else if(MonitorCategoryEnum.WIRELESS_INFO.getValue().equals(category))	{//无线SSID信息
					List<JSONObject> valueJsons = data.stream().map(obj->(JSONObject)obj).collect(Collectors.toList());
					List<String> deviceIds = new ArrayList<>();
					List<WirelessSSID> values = new ArrayList<>();
					for(JSONObject json:valueJsons){
						deviceIds.addAll(json.getJSONArray("deviceIds").toJavaList(String.class));//要先删除历史数据
						values.addAll(json.getJSONArray("values").toJavaList(WirelessSSID.class));
					}	
					wirelessSSIDDBService.removeByDeviceIds(deviceIds);
					wirelessSSIDDBService.adds(values);
				}else if(MonitorCategoryEnum.WLAN_SWITCH_STATUS_INFO.getValue().equals(category))	{// 无线交换机状态
					// Only the wsMode ext-info key is passed for this category.
					List<String> fields = new ArrayList<>();
					fields.add(WS_MODE_KEY);
					updateExtInfoFields(data, fields);
				}else if(MonitorCategoryEnum.WLAN_UTILI_BYTES.getValue().equals(category))	{//ManagedAP 射频字节数
					List<WLANUtiliBytesHour> values = data.stream().map(obj->(WLANUtiliBytesHour)obj).collect(Collectors.toList());
					wlanUtiliBytesHourDBService.adds(values);
				}else if(MonitorCategoryEnum.WLAN_UTILI_PKTS.getValue().equals(category))	{//ManagedAP 射频包数
					List<WLANUtiliPacketsHour> values = data.stream().map(obj->(WLANUtiliPacketsHour)obj).collect(Collectors.toList());
					wlanUtiliPacketsHourDBService.adds(values);
				} 
				
				
				else if("Port_Info".equals(category)){//端口信息
					//端口信息此处不做处理
				}
				else if(MonitorCategoryEnum.PORT_TRAFFIC.getValue().equals(category)){//端口流量
					//端口流量
					List<JSONObject> dataJsons = data.stream().map(obj -> (JSONObject)obj).collect(Collectors.toList());
					// Each port traffic item wraps a 'portTrafficHours' array. Rows from all jobs
					// are merged and written to both services with one call each, and nothing is
					// written when the merged list is empty.
					List<PortTrafficHour> portTrafficHours = new ArrayList<>();
					for(JSONObject j : dataJsons){
						portTrafficHours.addAll(j.getJSONArray("portTrafficHours").toJavaList(PortTrafficHour.class));
					}
					if(!Utils.isEmpty(portTrafficHours)){
						portTrafficHourDBService.adds(portTrafficHours);
						portTrafficHourProDBService.adds(portTrafficHours);
					}
				}else if(MonitorCategoryEnum.STACK_INFO.getValue().equals(category)){//堆叠信息
					List<JSONObject> valueJsons = data.stream().map(obj->(JSONObject)obj).collect(Collectors.toList());
					List<String> deviceIds = new ArrayList<>();
					List<StackInfo> values = new ArrayList<>();
					for(JSONObject json:valueJsons){
						deviceIds.addAll(json.getJSONArray("deviceIds").toJavaList(String.class));//要先删除历史数据
						values.addAll(json.getJSONArray("values").toJavaList(StackInfo.class));
					}	
					// Old stack rows are removed for all reported devices before the deduplicated
					// rows are added.
					stackInfoDBService.removeByDeviceIds(deviceIds);
					// distinct relies on StackInfo.equals and hashCode; if StackInfo keeps the
					// Object defaults, only the very same instance counts as a duplicate.
					List<StackInfo> filterValues = values.stream().distinct().collect(Collectors.toList());
					stackInfoDBService.adds(filterValues);
					// Runs after the add, with the deduplicated list, so the rack service gets
					// each device's currently reported unit ids.
					deleteInvalidStackIds(filterValues);
				}else if("Custom_Monitor".equals(category)){//自定义监控项
					List<JSONObject> dataJsons = data.stream().map(obj -> (JSONObject)obj).collect(Collectors.toList());
					List<CustomMonitorDataHour> deleteList = new ArrayList<>();
					List<CustomMonitorDataHour> insertList = new ArrayList<>();
					List<CustomMonitorDataHour> upsertList = new ArrayList<>();
					for(JSONObject j : dataJsons){
						// the three lists CustomMonitorJob.saveMonitorData hands over
						deleteList.addAll(j.getJSONArray("deletedHours").toJavaList(CustomMonitorDataHour.class));
						insertList.addAll(j.getJSONArray("valuesStoreNoMerge").toJavaList(CustomMonitorDataHour.class));
						upsertList.addAll(j.getJSONArray("valuesStoreMerge").toJavaList(CustomMonitorDataHour.class));
					}
					// The delete runs before the insert and the upsert, so rows in those two lists
					// are written after the deletion has taken effect.
					customMonitorDataHourDBService.deleteByCategoryAndDevId(deleteList);
					customMonitorDataHourDBService.batchInsert(insertList);
					customMonitorDataHourDBService.upsertByDevAndCategoryId(upsertList);
				}else if("PortStatus".equals(category)){//error disabled 的端口状态
					List<JSONObject> dataJsons = data.stream().map(obj -> (JSONObject)obj).collect(Collectors.toList());
					List<PortStatus> portStatusList = new ArrayList<>();
					for(JSONObject j : dataJsons){
						portStatusList.addAll(j.getJSONArray("portStatuses").toJavaList(PortStatus.class));
					}
					// Empty lists are skipped, which happens when recordErrorDisabledPorts queued
					// a batch with no error-disabled ports.
					if(!Utils.isEmpty(portStatusList)){
						portStatusDBService.adds(portStatusList);
					}
				}
				
				
				else{
					//其他监控结果
					logger.info("[MonitorResultThread] else monitorType:{},data:{}",category,Utils.obj2JsonStr(data));
				}
				// Pauses one second after each category that finished without an exception, so a
				// batch with N categories takes at least N seconds. An interrupt here throws
				// InterruptedException, which the catch below logs; sleep clears the interrupt
				// status, and the loop moves on to the next category.
				Thread.sleep(1000);
			}catch(Exception e){
				// The error text is logged at info level and the category's data is dropped; any
				// database calls that already ran for it stay applied.
				logger.info("[MonitorResultThread @ Exception] \n{}",Utils.getErrorMsg(e));
			}
		}
		
	}
	
	/**
	 * 删除设备无效的堆叠ID
	 */
	private void deleteInvalidStackIds(List<StackInfo> values) {
		// Returns at once for an empty list, so the rack service is not called with nothing to
		// compare.
		if(Utils.isEmpty(values)){
			return;
		}
		// Groups distinct unit ids per device; for example, A unit 1, A unit 2, A unit 1 and B
		// unit 1 give {A: [1, 2], B: [1]}.
		Map<String, List<Integer>> deviceIdStackIds = new HashMap<>();
		for(StackInfo v : values){
			// Null entries and entries without a device id are skipped, so they cannot start a
			// group.
			if(v == null || Utils.isEmpty(v.getDeviceId())){
				continue;
			}
			List<Integer> tempUnitIds = deviceIdStackIds.getOrDefault(v.getDeviceId(),new ArrayList<>());
			if(!tempUnitIds.contains(v.getUnitId())){
				tempUnitIds.add(v.getUnitId());
			}
			// The put is needed because getOrDefault returns the new list without storing it;
			// without the put, the map would stay empty.
			deviceIdStackIds.put(v.getDeviceId(),tempUnitIds);
		}
		Set<Map.Entry<String, List<Integer>>> entrys = deviceIdStackIds.entrySet();
		for(Map.Entry<String, List<Integer>> entry : entrys){
			String deviceId = entry.getKey();
			List<Integer> unitIds = entry.getValue();
			// One call per device, with that device's full set of reported unit ids.
			rackDBService.deleteInvalidDeviceStackIds(deviceId, unitIds);
		}
	}
	
	/**
	 * 更新设备扩展字段 fields
	 * @param data
	 * @param fields
	 */
	private void updateExtInfoFields(List<Object> data,List<String> fields){
		// Casts every merged item to DeviceExtInfo; an item of another type throws
		// ClassCastException, which the caller's per-category catch logs.
		List<DeviceExtInfo> deviceExtInfos = data.stream().map(obj->(DeviceExtInfo)obj).collect(Collectors.toList());
		deviceDBService.updateSpecifiedExtInfo(deviceExtInfos,fields);
	}
	
	/**
	 * 记录相应error disabled的端口信息
	 * 
	 * @param privatePorts
	 */
	private void recordErrorDisabledPorts(List<PrivatePort> privatePorts,String cause){
		// Returns before touching the cache when there are no private ports, so no PortStatus
		// batch is queued in that case.
		if(Utils.isEmpty(privatePorts)){//无私有端口
			return;
		}
		List<Interface> interfaces = new ArrayList<>();
		List<PortStatus> portStatuseList = new ArrayList<>();
		Set<String> deviceIds = null;
		Device device = null;
		Interface Interface = null;
		PortStatus interfaceStatus = null;
		for(PrivatePort privatePort : privatePorts){
			// Only ports whose errorDisabled text is "true", ignoring case, are handled; null
			// entries are skipped.
			if(privatePort == null || (!"true".equalsIgnoreCase(privatePort.getErrorDisabled()))){
				continue;
			}
			String deviceId = privatePort.getDeviceId();
			int ifIndex = privatePort.getIfIndex();
			// Looks up the interface by device id and the ifIndex as a string, with one query per
			// error-disabled port.
			Interface = interfaceDBService.queryByDevIdAndIfIndex(deviceId, String.valueOf(ifIndex));
			// An existing interface gets "Error Disable" as its admin and link status, and its
			// octet, packet, traffic and speed values are set to null before it joins the batch.
			// When no interface is found, only the PortStatus entry is created.
			if(Interface != null){
				Interface.setAdminStatus("Error Disable");
				Interface.setLinkStatus("Error Disable");
				Interface.setInOctets(null);
				Interface.setInUcastPkts(null);
				Interface.setTraffic(null);
				Interface.setOutOctets(null);
				Interface.setOutUcastPkts(null);
				Interface.setSpeed(null);
				interfaces.add(Interface);
			}
			// A new PortStatus is built for every error-disabled port, carrying the private port's
			// createTime and the given cause.
			interfaceStatus = new PortStatus();
			interfaceStatus.setDeviceId(deviceId);
			interfaceStatus.setIfIndex(ifIndex);
			interfaceStatus.setCreateTime(privatePort.getCreateTime());
			interfaceStatus.setStatus("Error Disable");
			interfaceStatus.setCause(cause);
			portStatuseList.add(interfaceStatus);
		}
		//更新端口状态
		if(!Utils.isEmpty(interfaces)){
			interfaceDBService.modifys(interfaces);
		}
		List<JSONObject> portFlags= new ArrayList<>();
		// Wraps the list under 'portStatuses', the key the 'PortStatus' branch of
		// processMonitorResults reads, so the cached entry has the same shape as a regular
		// PortStatus job. The put happens even when the list is empty.
		JSONObject portFlag = new JSONObject();
		portFlag.put("portStatuses", portStatuseList);
		portFlags.add(portFlag);

		//放入缓存，由PortStatus分类处理
		coreServerCacheService.putMonitorResultData("PortStatus", portFlags);
	}


	/**
	 * Fills apId on every AP, radio and VAP statistics entry of one APStatistics, matching on
	 * switch id and AP MAC against the managed-AP records of the switches that appear in it.
	 */
	private void fillApIds(APStatistics apStatistics){

		// A null bundle is left unchanged.
		if(apStatistics == null){
			return;
		}
		List<ManagedAPStatistics> managedAPStatisticses = apStatistics.getManagedAPStatisticss();
		List<ManagedAPRadioStatistics> managedAPRadioStatisticses = apStatistics.getManagedAPRadioStatisticss();
		List<ManagedAPVAPStatistics> managedAPVAPStatisticses = apStatistics.getManagedAPVAPStatisticss();
		// Collects distinct, non-empty switch ids across all three lists, so the managed-AP
		// records are queried once.
		List<String> switchIds = new ArrayList<>();
		if(!Utils.isEmpty(managedAPStatisticses)){
			for(ManagedAPStatistics managedAPStatistics : managedAPStatisticses){
				if(managedAPStatistics == null || Utils.isEmpty(managedAPStatistics.getSwitchId())){
					continue;
				}
				if(!switchIds.contains(managedAPStatistics.getSwitchId())){
					switchIds.add(managedAPStatistics.getSwitchId());
				}
			}
		}
		if(!Utils.isEmpty(managedAPRadioStatisticses)){
			for(ManagedAPRadioStatistics managedAPStatistics : managedAPRadioStatisticses){
				if(managedAPStatistics == null || Utils.isEmpty(managedAPStatistics.getSwitchId())){
					continue;
				}
				if(!switchIds.contains(managedAPStatistics.getSwitchId())){
					switchIds.add(managedAPStatistics.getSwitchId());
				}
			}
		}
		if(!Utils.isEmpty(managedAPVAPStatisticses)){
			for(ManagedAPVAPStatistics managedAPStatistics : managedAPVAPStatisticses){
				if(managedAPStatistics == null || Utils.isEmpty(managedAPStatistics.getSwitchId())){
					continue;
				}
				if(!switchIds.contains(managedAPStatistics.getSwitchId())){
					switchIds.add(managedAPStatistics.getSwitchId());
				}
			}
		}
		Map<String,String> apIds = new HashMap<>();
		// One query covers all switch ids; it is made even when the list ended up empty.
		List<APManaged> apManageds = apManagedDBService.queryBySwitchIds(switchIds);
		if(!Utils.isEmpty(apManageds)){
			StringBuffer sb = new StringBuffer();
			for(APManaged apManaged : apManageds){
				// Records without a switch id or an AP MAC cannot form a key and are skipped.
				if(apManaged == null || Utils.isEmpty(apManaged.getSwitchId()) || Utils.isEmpty(apManaged.getApMac())){
					continue;
				}
				sb.delete(0,sb.length());
				// The key is switchId + "_" + apMac; for example, switch "S1" and MAC "m1" give
				// "S1_m1". The StringBuffer is cleared before each key.
				sb.append(apManaged.getSwitchId()).append("_").append(apManaged.getApMac());
				// A later record with the same key replaces the earlier apId.
				apIds.put(sb.toString(),apManaged.getApId());
			}
		}
		if(!Utils.isEmpty(managedAPStatisticses)){
			StringBuffer sb = new StringBuffer();
			for(ManagedAPStatistics managedAPStatistics : managedAPStatisticses){
				// Entries lacking a switch id or MAC keep their current apId.
				if(managedAPStatistics == null || Utils.isEmpty(managedAPStatistics.getSwitchId())|| Utils.isEmpty(managedAPStatistics.getApMac())){
					continue;
				}
				sb.delete(0,sb.length());
				sb.append(managedAPStatistics.getSwitchId()).append("_").append(managedAPStatistics.getApMac());
				// HashMap.get returns null for a key with no managed AP, so an unmatched entry
				// gets apId set to null, overwriting any value it had.
				managedAPStatistics.setApId(apIds.get(sb.toString()));
			}
		}

		if(!Utils.isEmpty(managedAPRadioStatisticses)){
			StringBuffer sb = new StringBuffer();
			for(ManagedAPRadioStatistics managedAPStatistics : managedAPRadioStatisticses){
				if(managedAPStatistics == null || Utils.isEmpty(managedAPStatistics.getSwitchId())|| Utils.isEmpty(managedAPStatistics.getApMac())){
					continue;
				}
				sb.delete(0,sb.length());
				sb.append(managedAPStatistics.getSwitchId()).append("_").append(managedAPStatistics.getApMac());
				// Radio entries are matched on the same switchId_apMac key as the AP entries
				// above.
				managedAPStatistics.setApId(apIds.get(sb.toString()));
			}
		}

		if(!Utils.isEmpty(managedAPVAPStatisticses)){
			StringBuffer sb = new StringBuffer();
			for(ManagedAPVAPStatistics managedAPStatistics : managedAPVAPStatisticses){
				if(managedAPStatistics == null || Utils.isEmpty(managedAPStatistics.getSwitchId())|| Utils.isEmpty(managedAPStatistics.getApMac())){
					continue;
				}
				sb.delete(0,sb.length());
				sb.append(managedAPStatistics.getSwitchId()).append("_").append(managedAPStatistics.getApMac());
				// VAP entries are matched on the same switchId_apMac key, so all VAPs of one AP
				// get that AP's id.
				managedAPStatistics.setApId(apIds.get(sb.toString()));
			}
		}

		// The lists read at the top, with their entries now updated, are passed back to the
		// setters.
		apStatistics.setManagedAPRadioStatisticss(managedAPRadioStatisticses);
		apStatistics.setManagedAPStatisticss(managedAPStatisticses);
		apStatistics.setManagedAPVAPStatisticss(managedAPVAPStatisticses);

	}
	
	@Override
	public boolean check() {
		return true;
	}

	@Override
	public Boolean handle() {
		
			processMonitorResults();
			
		return null;
	}

	@Override
	public void postHandle(Boolean result) {
		//无后续处理
	}

	/**
	 * Ext-info key names passed to updateSpecifiedExtInfo by the DEVICE_STATUS branch.
	 */
	private static final String FW_VERSION_KEY="fwVersion";
	private static final String HW_VERSION_KEY="hwVersion";
	private static final String PRIVATE_MAC_KEY="privateMac";
	private static final String SERIAL_NUMBER_KEY="serialNumber";
	private static final String TOTAL_FLASH_KEY="totalFlash";
	private static final String SUPPORT_TOTAL_FLASH_KEY="supportTotalFlash";
	
	/**
	 * Keys for the DHCP_STATUS branch.
	 */
	private static final String DHCP_STATUS_KEY="dhcpStatus";
	private static final String SUPPORT_DHCP_KEY="supportDHCP";
	
	/**
	 * Single key for the HTTPS_STATUS branch.
	 */
	private static final String WEB_HTTPS_STATUS_KEY="webHttpsStatus";
	
	/**
	 * Keys for the HTTP_STATUS branch.
	 */
	private static final String SUPPORT_WEB_KEY="supportWeb";
	private static final String WLAN_STATUS_KEY="wlanStatus";
	private static final String WEB_PORT_KEY="webPort";
	
	/**
	 * Keys for the RMON_STATUS branch.
	 */
	private static final String SUPPORT_RMON_KEY="supportRMON";
	private static final String RMON_STATUS_KEY="rmonStatus";
	
	/**
	 * Keys for the SAFEGUARD_STATUS branch.
	 */
	private static final String SUPPORT_SAFEGUARD_KEY="supportSafeguard";
	private static final String SAFEGUARD_STATUS_KEY="safeguardStatus";
	
	/**
	 * Keys for the SNTP_STATUS branch.
	 */
	private static final String SNTP_STATUS_KEY="sntpStatus";
	private static final String SUPPORT_SNTP_KEY="supportSNTP";
	
	/**
	 * The nine keys for the SSH_STATUS branch.
	 */
	private static final String SUPPORT_SSH_KEY="supportSSH";
	private static final String SUPPORT_SSH_PORT_KEY="supportSSHPort";
	private static final String SSH_VERSION_KEY="sshVersion";
	private static final String SSH_STATUS_KEY="sshStatus";
	private static final String SSH_MAX_AUTH_FAIL_ATTEMPTS_KEY="sshMaxAuthFailAttempts";
	private static final String SSH_SESSION_KEY_REKEYING_KEY="sshSessionKeyRekeying";
	private static final String SSH_MAX_SESSION_KEY="sshMaxSession";
	private static final String SSH_CONNECTION_TIMEOUT_KEY="sshConnectionTimeout";
	private static final String SSH_PORT_KEY="sshPort";
	
	/**
	 * Keys for the STP_STATUS branch.
	 */
	private static final String SUPPORT_SPANNING_KEY="supportSpanning";
	private static final String SPANNING_STATUS_KEY="spanningStatus";
	
	/**
	 * Keys for the TELNET_STATUS branch.
	 */
	private static final String SUPPORT_TELNET_KEY="supportTelnet";
	private static final String SUPPORT_TELNET_PORT_KEY="supportTelnetPort";
	private static final String TELNET_STATUS_KEY="telnetStatus";
	private static final String TELNET_PORT_KEY="telnetPort";
	
	/**
	 * Single key for the WLAN_SWITCH_STATUS_INFO branch.
	 */
	private static final String WS_MODE_KEY="wsMode";

}
