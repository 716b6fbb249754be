/*
 * Turns one batch of per-device port counter reports, either polled port traffic or sFlow, into
 * interface updates, port status records, hourly traffic rows and alarm candidates.
 * handleDevicePortsMonitor first loads everything it needs for the batch's distinct device ids:
 * devices and sFlow interfaces from the database, and port monitor and alarm settings from the
 * cache. Each lookup is turned into a map keyed by device id and then interface index. It then
 * walks every port, builds a fresh Interface, and compares it with the interface cached by the
 * previous report to get counter deltas, speeds and utilization. Samples that fail the checks are
 * dropped, and the results pile up in lists that are written out together after the loop. The
 * cached interface is the baseline for the next report, so the order in which the cache is
 * refreshed decides what the next delta is measured against.
 */
package com.drarano.dview8.coreserver.service.monitor.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortAlarmSetting;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.DevicePortsSet;
import com.drarano.dview8.common.model.monitor.PortMonitorItem;
import com.drarano.dview8.common.model.monitor.PortMonitorSetting;
import com.drarano.dview8.common.model.monitor.PortStatus;
import com.drarano.dview8.common.model.monitor.PortTrafficHour;
import com.drarano.dview8.common.model.sflow.SflowInterface;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.sflow.SflowInterfaceDBService;
import com.drarano.dview8.database.service.statistics.PortTrafficHourDBService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring singleton whose fields are only injected services and two range constants, so a batch
 * keeps no state in the object; one batch reaches the next only through the cache service.
 */
@Component
public class PortTrafficUtils {

	private static final Logger logger = LoggerFactory.getLogger(PortTrafficUtils.class);
	/**
	 * Upper bound on the gap between two samples of a port. computeSpeedAndUtilization returns
	 * without speeds above it, and the main loop drops such samples, so a port last seen 40
	 * minutes ago (2,400,000 ms) yields no hourly row and only refreshes its baseline.
	 */
	private static  int maxTimestampDiff = 1800000    ; //  time interval maximum ;unit ms,30min
	/**
	 * Lower bound on the sample gap. The main loop rejects gaps below 1000 ms, while
	 * computeSpeedAndUtilization also skips a gap of exactly 1000 ms. Such a sample therefore
	 * passes the gap check but is dropped at the null received-speed check.
	 */
	private static  int minTimestampDiff = 1000    ; //  time interval minimum ;unit ms
	/**
	 * Holds the previous interface for each device and ifIndex plus the monitor and alarm
	 * settings, and receives the monitor result data built at the end of a batch.
	 */
	@Autowired
	private CoreServerCacheService coreServerCacheService;

	/**
	 * Supplies the devices of a batch through qrySimpleInfoByDevIds.
	 */
	@Autowired
	private DeviceDBService deviceDBService;

	/**
	 * Used to delete the hourly rows of ports whose counter source switched.
	 */
	@Autowired
	private PortTrafficHourDBService portTrafficHourDBService;

	/**
	 * Receives the single batched interface field update per batch.
	 */
	@Autowired
	private InterfaceDBService interfaceDBService;

	/**
	 * Receives the collected alarm candidates once per batch.
	 */
	@Autowired
	private CoreServerAlarmService coreServerAlarmService;

	/**
	 * Supplies the sFlow interface records that decide whether a polled report for a port is
	 * ignored.
	 */
	@Autowired
	private SflowInterfaceDBService sflowInterfaceDBService;

	/**
	 * Gives the panel check for a device template and creates default port monitor settings.
	 */
	@Autowired
	private CoreServerCommonService coreServerCommonService;


	/**
	 * isSflow sets the log label, and also decides whether reports for sFlow-monitored ports are
	 * processed or skipped. updateTime becomes the create time of every PortStatus record in this
	 * batch, while hourly rows take their time from each device's own report timestamp.
	 */
	public void handleDevicePortsMonitor(List<DevicePortsSet> devicePortsList, boolean isSflow, Date updateTime) {
		// t0 is reset after each phase so the four debug lines report the time spent per phase,
		// not the running total.
		long t0=System.currentTimeMillis();
		String reportType = isSflow ? "sFlowTraffic" : "PortTraffic";

		// Loading devices, settings and sFlow interfaces once for all distinct ids keeps the
		// per-port work to map lookups.
		List<String> deviceIds = collectDeviceIds(devicePortsList);
		Map<String,Device> deviceMap = queryDeviceMap(deviceIds);
		Map<String,Map<Integer,PortMonitorSetting>> portMonitorSettingMap = queryPortMonitorSettingMap(deviceIds);
		Map<String,Map<Integer,PortAlarmSetting>> portAlarmSettingMap = queryPortAlarmSettingMap(deviceIds);
		Map<String,Map<String,SflowInterface>> sflowInterfaceMap = querySflowInterfaceMap(deviceIds);
		// Field names passed to updateFiledsById together with the batched interfaces. A value
		// newly set on inf that must reach the stored interface has to be named here.
		List<String> interfaceChangedFields = Arrays.asList(new String[] {"updateTime","lastMonitorTime","index","inOctets","inUcastPkts","outOctets","outUcastPkts"
				,"adminStatus","linkStatus","inNUcastPkts","outNUcastPkts","inErrors","outErrors","inDiscards","outDiscards","ifXTable","speed","utilization","traffic","inOctetsDiff","outOctetsDiff","name"});
		// These lists gather results across all devices and ports and are only flushed after the
		// loop, so nothing is written to the database while ports are still being processed.
		List<PortStatus> monitorPortStatusList = new ArrayList<PortStatus>();
		List<Interface> batchSaveOrUpdateInterfaceList = new ArrayList<Interface>();
		List<Interface> initMonitorSettingInterfaceList = new ArrayList<Interface>();
		List<PortTrafficHour> portAlarmList = new ArrayList<PortTrafficHour>();
		List<PortTrafficHour> addPortTrafficHourList = new ArrayList<PortTrafficHour>();
		List<PortTrafficHour> removePortTrafficHourList = new ArrayList<PortTrafficHour>();
		logger.debug("--------PortTraffic 1 query device interface sflow alarm setting form db --------:{}",System.currentTimeMillis()-t0);
		t0=System.currentTimeMillis();
		if(LogPrint.LogPortTraffic)
			logger.info("[MonitorResult @ {}] {}", reportType,Utils.obj2JsonStr(devicePortsList));
		//handle ports info one item one item
		for(DevicePortsSet devicePortsSet : devicePortsList ) {
			// A set without a device id or without items cannot be matched or processed and is
			// skipped as a whole.
			if(devicePortsSet == null || Utils.isEmpty(devicePortsSet.getDeviceId()) || Utils.isEmpty(devicePortsSet.getPortMonitorItems())) {
				continue;
			}
			List<PortMonitorItem> portMonitorItemList = devicePortsSet.getPortMonitorItems();
			String deviceId = devicePortsSet.getDeviceId();
			final Device device = deviceMap.get(deviceId);
			// The whole device is skipped, with no cache or database changes for its ports, unless
			// it is found among the loaded devices, has run type "1", has the ONLINE status value
			// and its template has a panel.
			if(device == null || !"1".equals(device.getDeviceRunType()) || DeviceStatusEnum.ONLINE.getValue() != device.getStatus() ||
					!coreServerCommonService.hasPanel(device.getDeviceTemId())) {
				continue;
			}

			// The timestamp becomes each port's lastMonitorTime and the hourly row's create time,
			// so a negative one discards the whole device.
			if(devicePortsSet.getTimestamp() < 0) {
				logger.error("[MonitorResult @ {}] PortTraffic: Device(id:{}) timestamp is invaild",reportType,devicePortsSet.getDeviceIp());
				continue;
			}


			if(LogPrint.LogPortTraffic)
				logger.info("[MonitorResult @ {}] deviceId:{},portTraffic:{}",reportType,deviceId,Utils.obj2JsonStr(portMonitorItemList));
			for(PortMonitorItem item : portMonitorItemList ) {
				// Only indexes that pass isNumeric reach Integer.valueOf below, which would
				// otherwise throw for a value such as "eth0".
				if(item == null || Utils.isEmpty(item.getIndex()) || !Utils.isNumeric(item.getIndex())) {
					continue;
				}
				// The device id is stamped on the item so fillHourFromItem can copy it into the
				// hourly row.
				item.setDeviceId(deviceId);
				int ifIndex = Integer.valueOf(item.getIndex());
				// A new Interface is built for every report instead of changing the cached one.
				// This keeps saveInterface holding the previous counters and time that the deltas
				// are computed against.
				com.drarano.dview8.common.model.device.Interface inf = new com.drarano.dview8.common.model.device.Interface();

				//fill the interface info from item
				fillInterfaceFromItem(inf,item);
				//fill the interface info from device
				fillInterfaceFromDevice(inf,device);
				// The interface id comes from the device id and the parsed index, matching the id
				// the batched update is keyed by.
				inf.setId(StringUtils.getInterfaceId(device.getId(), inf.getIndex()));

				//if device support ifxtable
				inf.setIfXTable(devicePortsSet.isIfxTable());
				// Replaces the -2 placeholder set in fillInterfaceFromItem with the report's
				// timestamp.
				inf.setLastMonitorTime(devicePortsSet.getTimestamp());
				//get the saved interface from memory cache
				com.drarano.dview8.common.model.device.Interface saveInterface = coreServerCacheService.getInterfaceByDeviceIdAndIfIndex(deviceId,ifIndex);

				// Keeps the previous monitor time so a sample that arrives too soon can leave the
				// cached time unchanged further down.
				long lastMonitorTimeBackup = 0;
				// A port seen before is queued for the batched database update. A port seen for
				// the first time is only put into the cache, so its first report becomes the
				// baseline for the next one.
				if(saveInterface != null){
					if(!isSflowMonitored(sflowInterfaceMap,deviceId,item.getIndex())){
						batchSaveOrUpdateInterfaceList.add(inf);
					}

					//synchronize the speed
					Long speed = saveInterface.getSpeed();
					// 4294967295 equals 2^32-1, the largest unsigned 32-bit value. A report
					// carrying exactly that speed keeps the speed of the cached interface instead.
					if(inf.getSpeed()==4294967295l){
						inf.setSpeed(speed);
					}
					if(isSflow){
						// sFlow items take the port name from the cached interface rather than
						// keeping the name they carry.
						inf.setName(saveInterface.getName());  // add name for sflow report
					}
					lastMonitorTimeBackup = saveInterface.getLastMonitorTime();
					batchSaveOrUpdateInterfaceList.add(inf);
				}
				else{
					// Caching the first sighting now matters because every later check for this
					// port may skip before the cache refresh further down.
					coreServerCacheService.updateInterface(deviceId, inf);
				}

				//Save a status record if the current item's status is different from that stored in the database.

				if(isPortStatusChanged(saveInterface,item)) {
					PortStatus portStatus = new PortStatus();
					portStatus.setCreateTime(updateTime);
					portStatus.setDeviceId(deviceId);
					portStatus.setIfIndex(Integer.valueOf(item.getIndex()));
					portStatus.setStatus(Utils.getPortStatus(item.getAdminStatus(), item.getLinkStatus()));
					portStatus.setCause("monitor_portTraffic");
					monitorPortStatusList.add(portStatus);
				}

				// read port traffic  monitor setting from memory cache

				PortMonitorSetting monitorInterfaceSetting = null;
				// The per-device map can be missing when the device had no port settings in the
				// cache; the null check on the result covers a missing ifIndex.
				if(!Utils.isEmpty(portMonitorSettingMap.get(deviceId))) {
					monitorInterfaceSetting = portMonitorSettingMap.get(deviceId).get(ifIndex);
				}
				//judge whether the interface is be monitored
				if(monitorInterfaceSetting == null || monitorInterfaceSetting.getIsOpen() == null){
					logger.debug("PortTraffic: The port(ifIndex:{}) of device(id: {}) monitor setting is not set",item.getIndex(),devicePortsSet.getDeviceIp());
					initMonitorSettingInterfaceList.add(inf); // fill to init monitor setting list
					continue;
				}
				// A port that is explicitly closed is skipped without creating defaults, so a
				// closed setting stays closed.
				if(!monitorInterfaceSetting.getIsOpen()){
					logger.debug("PortTraffic: The port(ifIndex:{}) of device(id: {}) monitor setting is not set or closed",item.getIndex(),devicePortsSet.getDeviceIp());
					continue;
				}

				//judge if the interface enable sflow monitor
				if(isSflowMonitored(sflowInterfaceMap,deviceId,item.getIndex()) && !isSflow) {
					logger.debug("PortTraffic: The interface(index: {}) of device(id: {}) enabled sflow monitor",item.getIndex(),devicePortsSet.getDeviceIp());
					continue;
				}

				//if ifx switch
				boolean isIfxTableSwitch = false;
				if(saveInterface != null){
					if(devicePortsSet.isIfxTable() != saveInterface.isIfXTable()){
						isIfxTableSwitch = true;
					}
				}
				if(isIfxTableSwitch){
					//delete history portTrafficHour data
					PortTrafficHour switchPortTrafficHour = new PortTrafficHour();
					switchPortTrafficHour.setDeviceId(deviceId);
					switchPortTrafficHour.setIfIndex(ifIndex);
					removePortTrafficHourList.add(switchPortTrafficHour);
					logger.info("[PortTrafficSourceChange] deviceId:{},ifIndex:{}",deviceId,ifIndex);
				}
				//we first save this records in the list and only save all of them at the end instead of in each loop turn to improve performance
				PortTrafficHour portTrafficHour = new PortTrafficHour();
				// The gap is measured from the cached lastMonitorTime. For example, a report at
				// 1,060,000 against a cached 1,000,000 gives 60,000 ms.
				if(saveInterface != null && saveInterface.getLastMonitorTime() > 0){
					portTrafficHour.setTimestampDiff(devicePortsSet.getTimestamp()-saveInterface.getLastMonitorTime());
				}
				else{
					logger.debug("PortTraffic: The port(ifIndex:{}) of device(id: {}) interface is not exist",item.getIndex(),devicePortsSet.getDeviceIp());
					// -1 lies below minTimestampDiff, so computeSpeedAndUtilization sets no speeds
					// and the sample is later dropped.
					portTrafficHour.setTimestampDiff(-1L);
				}
				fillHourFromItem(portTrafficHour,item,devicePortsSet.getTimestamp());
				// With no cached interface the new interface serves as its own baseline, so all
				// deltas are zero; the -1 gap still keeps speeds unset.
				computeOctetsDiff(portTrafficHour, (saveInterface==null)?inf:saveInterface);
				computeSpeedAndUtilization(portTrafficHour);

				//remove the Down port traffic data
				if(isIfxTableSwitch || !"Up".equalsIgnoreCase(portTrafficHour.getStatus())) continue;


				// keep the previous monitor time when the time diff is too short
				if(portTrafficHour.getTimestampDiff() != null && portTrafficHour.getTimestampDiff() < minTimestampDiff
						&& inf != null && lastMonitorTimeBackup > 0){
					inf.setLastMonitorTime(lastMonitorTimeBackup);
				}
				// The cache is refreshed before the validity checks below, so a sample rejected
				// there still becomes the baseline for the next report.
				coreServerCacheService.updateInterface(deviceId, inf);

				// Gaps outside 1000 to 1,800,000 ms give no usable rate. For example, 2,000,000 ms
				// is dropped here.
				if(portTrafficHour.getTimestampDiff() == null || portTrafficHour.getTimestampDiff() < minTimestampDiff ||
						portTrafficHour.getTimestampDiff() > maxTimestampDiff){
					logger.debug("PortTraffic: The port(ifIndex:{}) of device(id: {}) TimestampDiff({}) is not vaild",
							item.getIndex(),devicePortsSet.getDeviceIp(),portTrafficHour.getTimestampDiff());
					continue;
				}
				//Illogical data(receivedSpeed is null)
				if(portTrafficHour.getReceivedSpeed() == null) {
					logger.debug("PortTraffic: The port(ifIndex:{}) of device(id: {}) ReceivedSpeed is null.",item.getIndex(),devicePortsSet.getDeviceIp());
					continue;
				}

				//abandon the invalid data(utilization is over range)
				if(portTrafficHour.getUtilization() == null || portTrafficHour.getUtilization() > 99.0) {
					logger.debug("PortTraffic: The port(ifIndex:{}) of device(id: {}) Utilization({}) is invaild.",
							item.getIndex(),devicePortsSet.getDeviceIp(),portTrafficHour.getUtilization());
					continue;
				}

				// inf is the same object that was queued for the batched update, so the
				// utilization and traffic values set on it from here reach that update.
				addPortTrafficHourList.add(portTrafficHour);
				inf.setUtilization(portTrafficHour.getUtilization());

				//read and check alarm setting
				PortAlarmSetting portAlarmSetting = null;
				if(!Utils.isEmpty(portAlarmSettingMap.get(deviceId))) {
					portAlarmSetting = portAlarmSettingMap.get(deviceId).get(ifIndex);
				}
				// The Up test always holds at this point because down ports left the loop earlier;
				// only ports with an open alarm setting become alarm candidates.
				if(portAlarmSetting != null && portAlarmSetting.getIsOpen() != null &&
						portAlarmSetting.getIsOpen() && "Up".equalsIgnoreCase(portTrafficHour.getStatus())) {
					portAlarmList.add(portTrafficHour);
				}

				fillTrafficFields(portTrafficHour,inf);
			}

		}
		logger.debug("-------- PortTraffic 2 generate data for add or update --------:{}",System.currentTimeMillis()-t0);
		t0=System.currentTimeMillis();
		//update interface info
		if(!Utils.isEmpty(batchSaveOrUpdateInterfaceList)) {
			// One call writes the listed fields of every queued interface. It runs before the
			// deletions and alarms, so the interface data is in place when they run.
			interfaceDBService.updateFiledsById(batchSaveOrUpdateInterfaceList, interfaceChangedFields);
		}
		logger.debug("-------- PortTraffic 3 update interface --------:{}",System.currentTimeMillis()-t0);
		t0=System.currentTimeMillis();

		// Deletes all hourly rows for each port whose counter source switched; the returned count
		// is only logged.
		if(!Utils.isEmpty(removePortTrafficHourList)) {
			long deleteCount = portTrafficHourDBService.removeByDevIdAndIfIndex(removePortTrafficHourList);
			logger.debug("PortTraffic: Remove {} records from interface",deleteCount);
		}


		// init Monitor Setting for default
		if(!Utils.isEmpty(initMonitorSettingInterfaceList)) {
			// Creating defaults now lets the next report of these ports find a setting instead of
			// being queued again.
			coreServerCommonService.initPortMonitorSettings(initMonitorSettingInterfaceList);
		}
		//generate alarm
		if(!Utils.isEmpty(portAlarmList)) {
			// Each candidate is an hourly row that passed every check; whether it raises an alarm
			// is decided by the alarm service.
			coreServerAlarmService.generatePortAlarms(portAlarmList);
		}
		// The traffic result is put into the cache even when no row was kept, wrapped as one
		// JSONObject whose "portTrafficHours" key holds the list.
		List<JSONObject> portTrafficHours = new ArrayList<JSONObject> ();
		JSONObject portTrafficHourData = new JSONObject();
		portTrafficHourData.put("portTrafficHours", addPortTrafficHourList);
		portTrafficHours.add(portTrafficHourData);
		//put portTrafficHours to memory cache
		coreServerCacheService.putMonitorResultData(MonitorCategoryEnum.PORT_TRAFFIC.getValue(), portTrafficHours);
		//put monitor port status to memory cache
		if(!Utils.isEmpty(monitorPortStatusList)) {
			List<JSONObject> monitorPortStatuses = new ArrayList<JSONObject>();
			JSONObject monitorPortStatusData = new JSONObject();
			monitorPortStatusData.put("portStatuses", monitorPortStatusList);
			monitorPortStatuses.add(monitorPortStatusData);

			// Unlike the traffic result, status changes are only put into the cache when at least
			// one was recorded.
			coreServerCacheService.putMonitorResultData("PortStatus", monitorPortStatuses);
		}
		logger.debug("-------- PortTraffic 4 add port traffic hour --------:{}",System.currentTimeMillis()-t0);
	}

	/**
	 * Builds the traffic string "received#transmitted#inPps#outPps" with two decimals each. For
	 * example, 1234.5, 0, 10 and 2 give "1234.50#0.00#10.00#2.00". String.format uses the default
	 * locale, which decides the decimal separator. Any Throwable is swallowed, which can leave inf
	 * with only part of these fields set.
	 */
	private void fillTrafficFields(final PortTrafficHour portTrafficHour, com.drarano.dview8.common.model.device.Interface inf) {
        try {
            inf.setTraffic(
                    String.format("%.2f", portTrafficHour.getReceivedSpeed()) + "#"
                        + String.format("%.2f", portTrafficHour.getTransmittedSpeed()) + "#"
                        + String.format("%.2f", portTrafficHour.getIfInPps())+ "#"
                        + String.format("%.2f", portTrafficHour.getIfOutPps())
                    );
            inf.setInOctetsDiff(portTrafficHour.getIfInOctetsDiff());
            inf.setOutOctetsDiff(portTrafficHour.getIfOutOctetsDiff());

        } catch (Throwable t) { }
    }

    /**
     * Looks up the sFlow record by the raw index string, so "01" and "1" are different keys.
     */
    private boolean isSflowMonitored(Map<String,Map<String,SflowInterface>> sflowInterfaceMap, String deviceId, String itemIndex) {
		boolean bRet = false;
		SflowInterface sflowInter = null;
		if(!Utils.isEmpty(sflowInterfaceMap.get(deviceId))) {
			sflowInter = sflowInterfaceMap.get(deviceId).get(itemIndex);
		}
		// A port counts as sFlow-monitored only when its record has a non-empty type, a link
		// status other than "Unknown" (case ignored), and a sample type other than "1".
		if(sflowInter != null && !Utils.isEmpty(sflowInter.getType()) && !"Unknown".equalsIgnoreCase(sflowInter.getLinkStatus())
				&& !"1".equalsIgnoreCase(sflowInter.getSampleType())) {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Copies counters, statuses and labels from the report item onto a new interface. Speed is set
	 * only when it is numeric and is left unset otherwise.
	 */
	private void fillInterfaceFromItem(com.drarano.dview8.common.model.device.Interface inf,PortMonitorItem item) {
		if(inf == null || item == null) return;
		Date currentDate = new Date();
		inf.setCreateTime(currentDate);
		inf.setUpdateTime(currentDate);
		// -2 is a placeholder that the caller overwrites with the report timestamp right after
		// these fill steps.
		inf.setLastMonitorTime(-2L);
		if(Utils.isNumeric(item.getIndex())){
			inf.setIndex(Integer.parseInt(item.getIndex()));
			inf.setPortIndex(Integer.parseInt(item.getIndex()));
		}
		inf.setInOctets(item.getInOctets());
		inf.setInUcastPkts(item.getInUcastPkts());
		inf.setOutOctets(item.getOutOctets());
		inf.setOutUcastPkts(item.getOutUcastPkts());
		inf.setAdminStatus(item.getAdminStatus());
		inf.setLinkStatus(item.getLinkStatus());
		inf.setInNUcastPkts(item.getInNUcastPkts());
		inf.setOutNUcastPkts(item.getOutNUcastPkts());
		inf.setInErrors(item.getInErrors());
		inf.setOutErrors(item.getOutErrors());
		inf.setInDiscards(item.getInDiscards());
		inf.setOutDiscards(item.getOutDiscards());
		inf.setType(item.getType());
		inf.setDescription(item.getDescription());
		inf.setName(item.getName());
		if(Utils.isNumeric(item.getSpeed())){
			inf.setSpeed(Long.valueOf(item.getSpeed()));
		}
	}


	/**
	 * Fills the device-level fields and puts "N/A" in empty labels, so the stored interface has a
	 * value in each of these text fields.
	 */
	private void fillInterfaceFromDevice(com.drarano.dview8.common.model.device.Interface inf,Device device) {
		if(inf == null || device == null) return;
		if(Utils.isEmpty(inf.getIntfMacAddr())) {
			inf.setIntfMacAddr("N/A");
		}
		else {
			inf.setIntfMacAddr(inf.getIntfMacAddr().toUpperCase());
		}
		if(Utils.isEmpty(inf.getName())) {
			inf.setName("N/A");
		}
		if(Utils.isEmpty(inf.getDescription())) {
			inf.setDescription("N/A");
		}
		// The connected interface name and MAC are reset to "N/A" on every report rather than kept
		// from the cached interface.
		inf.setConnectedIfName("N/A");
		inf.setConnectedMac("N/A");
		inf.setDeviceId(device.getId());
		// The alias is the device IP formatted by formatIp2Ipv6NoColon, while deviceIp keeps the
		// address as stored.
		inf.setIpAlias(IpUtils.formatIp2Ipv6NoColon(device.getIpAddr()));
		inf.setDeviceIp(device.getIpAddr());
		if(!Utils.isEmpty(device.getMacAddr())){
			inf.setDeviceMacAddr(device.getMacAddr().toUpperCase());
		}
		inf.setSysName(device.getSysName());
		inf.setModelName(device.getModuleType());
		inf.setNetworkId(device.getNetworkId());
	}

	/**
	 * query device(type device) from db by device ids
	 *   Map<String,Device>: key :  device id ,value : device
	 */
	private Map<String,Device> queryDeviceMap(List<String> deviceIds){
		Map<String,Device> deviceMap = new HashMap<String,Device>();
		if(Utils.isEmpty(deviceIds)) return deviceMap;
		// Entries without an id are skipped. If two devices share an id, the one later in the list
		// wins.
		List<Device> deviceList = (List<Device>) (List) deviceDBService.qrySimpleInfoByDevIds(deviceIds);
		for (Device device : deviceList){
			if(device == null || Utils.isEmpty(device.getId())) {
				continue;
			}
			deviceMap.put(device.getId(), device);
		}
		return deviceMap;

	}
	/**
	 * query interface monitor  setting from memory cache by deviceIds
	 *   return Map<String,Map<Integer,PortMonitorSetting>> ,first key :  device id ,second key :interface index
	 */
	private Map<String,Map<Integer,PortMonitorSetting>> queryPortMonitorSettingMap(List<String> deviceIds){
		Map<String,Map<Integer,PortMonitorSetting>> portMonitorSettingMap = new HashMap<String,Map<Integer,PortMonitorSetting>>();
		if(Utils.isEmpty(deviceIds)) return portMonitorSettingMap;
		//query from memory cache
		List<DeviceMonitorSetting> deviceMonitorSettingList = coreServerCacheService.getDeviceMonitorSettings(deviceIds);
		if(Utils.isEmpty(deviceMonitorSettingList)) {
			return portMonitorSettingMap;
		}
		for(DeviceMonitorSetting deviceMonitorSetting : deviceMonitorSettingList) {
			if(deviceMonitorSetting == null || Utils.isEmpty(deviceMonitorSetting.getDeviceId())|| Utils.isEmpty(deviceMonitorSetting.getPortMonitorSettings())){
				continue;
			}
			String deviceId = deviceMonitorSetting.getDeviceId();
			// If a device appears twice in the settings list its ports are merged into one map,
			// with later entries replacing earlier ones that share an ifIndex.
			Map<Integer,PortMonitorSetting> portMonitorSettingOneDeviceMap = portMonitorSettingMap.get(deviceId);
			if(Utils.isEmpty(portMonitorSettingOneDeviceMap)) {
				portMonitorSettingOneDeviceMap = new HashMap<Integer,PortMonitorSetting>();
			}
			// Settings with a null ifIndex are skipped, since they could never match the parsed
			// index used for lookups.
			for(PortMonitorSetting portMonitorSetting : (List<PortMonitorSetting>) (List) deviceMonitorSetting.getPortMonitorSettings()) {
				if(portMonitorSetting == null || portMonitorSetting.getIfIndex() == null) {
					continue;
				}
				portMonitorSettingOneDeviceMap.put(portMonitorSetting.getIfIndex(), portMonitorSetting);
			}
			portMonitorSettingMap.put(deviceId, portMonitorSettingOneDeviceMap);
		}
		return portMonitorSettingMap;
	}
	/**
	 * query interface alarm  setting from memory cache by deviceIds
	 *   return Map<String,Map<Integer,PortAlarmSetting>> ,first key :  device id ,second key :interface index
	 */
	private Map<String,Map<Integer,PortAlarmSetting>> queryPortAlarmSettingMap(List<String> deviceIds){
		Map<String,Map<Integer,PortAlarmSetting>> portAlarmSettingMap = new HashMap<String,Map<Integer,PortAlarmSetting>>();
		if(Utils.isEmpty(deviceIds)) return portAlarmSettingMap;
		// query from memory cache
		List<DeviceAlarmSetting> deviceAlarmSettingList = coreServerCacheService.getDeviceAlarmSettings(deviceIds);
		if(Utils.isEmpty(deviceAlarmSettingList)) {
			return portAlarmSettingMap;
		}
		for(DeviceAlarmSetting deviceAlarmSetting : deviceAlarmSettingList) {
			if(deviceAlarmSetting == null || Utils.isEmpty(deviceAlarmSetting.getDeviceId())|| Utils.isEmpty(deviceAlarmSetting.getPortAlarmSettings())){
				continue;
			}
			String deviceId = deviceAlarmSetting.getDeviceId();
			// Merges alarm settings per device the same way as the monitor settings, keyed by the
			// Integer ifIndex.
			Map<Integer,PortAlarmSetting> portAlarmSettingOneDeviceMap = portAlarmSettingMap.get(deviceId);
			if(Utils.isEmpty(portAlarmSettingOneDeviceMap)) {
				portAlarmSettingOneDeviceMap = new HashMap<Integer,PortAlarmSetting>();
			}
			for(PortAlarmSetting portAlarmSetting : (List<PortAlarmSetting>) (List) deviceAlarmSetting.getPortAlarmSettings()) {
				if(portAlarmSetting == null || portAlarmSetting.getIfIndex() == null) {
					continue;
				}
				portAlarmSettingOneDeviceMap.put(portAlarmSetting.getIfIndex(), portAlarmSetting);
			}
			portAlarmSettingMap.put(deviceId, portAlarmSettingOneDeviceMap);
		}
		return portAlarmSettingMap;
	}
	/**
	 * query sflow interface from db
	 *   return Map<String,Map<String,SflowInterface>> ,first key :  device id ,second key :interface index
	 */
	private Map<String,Map<String,SflowInterface>> querySflowInterfaceMap(List<String> deviceIds){
		Map<String,Map<String,SflowInterface>> sflowInterfaceMap = new HashMap<String,Map<String,SflowInterface>>();
		// Only these fields are requested, which is all isSflowMonitored and the index keying
		// read.
		List<String> attributes = Arrays.asList(new String[] {"deviceId", "index", "type", "linkStatus", "sampleType"});
		if(Utils.isEmpty(deviceIds)) return sflowInterfaceMap;
		List<SflowInterface> sflowInterfaceList = sflowInterfaceDBService.queryByDeviceIdsOrIfIndexs(deviceIds,null,attributes);
		if(Utils.isEmpty(sflowInterfaceList)) {
			return sflowInterfaceMap;
		}
		for(SflowInterface sflowInter : sflowInterfaceList) {
			if(sflowInter == null || Utils.isEmpty(sflowInter.getDeviceId())) {
				continue;
			}
			String deviceId = sflowInter.getDeviceId();
			// The index is kept as a String key so it can be matched directly against the item's
			// raw index text.
			String index = sflowInter.getIndex();
			Map<String,SflowInterface> sflowInterfaceOneDeviceMap = sflowInterfaceMap.get(deviceId);
			if(sflowInterfaceOneDeviceMap == null) {
				sflowInterfaceOneDeviceMap = new HashMap<String,SflowInterface>();
			}
			sflowInterfaceOneDeviceMap.put(index, sflowInter);
			sflowInterfaceMap.put(deviceId, sflowInterfaceOneDeviceMap);
		}

		return sflowInterfaceMap;
	}

	/**
	 * collect device ids
	 *
	 */
	private List<String> collectDeviceIds(List<DevicePortsSet> devicePortsList){
		List<String> deviceIds = new ArrayList<String>();
		if(Utils.isEmpty(devicePortsList)) return deviceIds;
		for(DevicePortsSet devicePortsSet : devicePortsList){
			if(devicePortsSet == null || Utils.isEmpty(devicePortsSet.getDeviceId())) {
				continue;
			}
			// Keeps each id once, in order of first appearance, using a linear contains check for
			// each entry.
			if(!deviceIds.contains(devicePortsSet.getDeviceId())) {
				deviceIds.add(devicePortsSet.getDeviceId());
			}
		}
		return deviceIds;
	}

	private void fillHourFromItem(final PortTrafficHour portTrafficHour,
								  final PortMonitorItem portMonitorItem,final long monitorTime){
		if(portTrafficHour == null || portMonitorItem == null)
			return;
		// The row's time is the device's report timestamp, not the time the batch is handled.
		portTrafficHour.setCreateTime(new Date(monitorTime));
		portTrafficHour.setDeviceId(portMonitorItem.getDeviceId());
		if(Utils.isNumeric(portMonitorItem.getIndex())) {
			portTrafficHour.setIfIndex(Integer.parseInt(portMonitorItem.getIndex()));
		}
		portTrafficHour.setStatus(Utils.getPortStatus(portMonitorItem.getAdminStatus(), portMonitorItem.getLinkStatus()));
		// Negative or missing counters are left unset on the row, so computeOctetsDiff leaves
		// their deltas unset too.
		if(portMonitorItem.getInOctets() != null && portMonitorItem.getInOctets() >= 0) {
			portTrafficHour.setIfInOctets(portMonitorItem.getInOctets());
		}
		if(portMonitorItem.getOutOctets() != null && portMonitorItem.getOutOctets() >= 0) {
			portTrafficHour.setIfOutOctets(portMonitorItem.getOutOctets());
		}
		if(portMonitorItem.getInUcastPkts() != null && portMonitorItem.getInUcastPkts() >= 0) {
			portTrafficHour.setIfInUcastPkts(portMonitorItem.getInUcastPkts());
		}
		if(portMonitorItem.getOutUcastPkts() != null && portMonitorItem.getOutUcastPkts() >= 0) {
			portTrafficHour.setIfOutUcastPkts(portMonitorItem.getOutUcastPkts());
		}
		if(portMonitorItem.getInDiscards() != null && portMonitorItem.getInDiscards() >= 0) {
			portTrafficHour.setIfInDiscards(portMonitorItem.getInDiscards());
		}
		if(portMonitorItem.getOutDiscards() != null && portMonitorItem.getOutDiscards() >= 0) {
			portTrafficHour.setIfOutDiscards(portMonitorItem.getOutDiscards());
		}
		if(portMonitorItem.getInErrors() != null && portMonitorItem.getInErrors() >= 0) {
			portTrafficHour.setIfInErrors(portMonitorItem.getInErrors());
		}
		if(portMonitorItem.getOutErrors() != null && portMonitorItem.getOutErrors() >= 0) {
			portTrafficHour.setIfOutErrors(portMonitorItem.getOutErrors());
		}
		if(portMonitorItem.getInNUcastPkts() != null && portMonitorItem.getInNUcastPkts() >= 0) {
			portTrafficHour.setIfInNUcastPkts(portMonitorItem.getInNUcastPkts());
		}
		if(portMonitorItem.getOutNUcastPkts() != null && portMonitorItem.getOutNUcastPkts() >= 0) {
			portTrafficHour.setIfOutNUcastPkts(portMonitorItem.getOutNUcastPkts());
		}
		// The item getter ends in "Protoss" while the row setter ends in "Protos"; both are used
		// as named.
		if(portMonitorItem.getPortInUnknowProtoss() != null && portMonitorItem.getPortInUnknowProtoss() >= 0){
			portTrafficHour.setPortInUnknowProtos(portMonitorItem.getPortInUnknowProtoss());
		}
		if(Utils.isNumeric(portMonitorItem.getSpeed())){
			portTrafficHour.setSpeed(Long.parseLong(portMonitorItem.getSpeed()));
		}
	}

	/**
	 * Sets each delta as the new counter minus the old one when both are present and non-negative.
	 * For example, in-octets of 5,000,000 against 2,000,000 give 3,000,000.
	 */
	private void computeOctetsDiff(final PortTrafficHour portTrafficHour, final com.drarano.dview8.common.model.device.Interface oldInterface) {
		if(portTrafficHour == null || oldInterface == null) return;
		if(portTrafficHour.getIfInOctets() != null && portTrafficHour.getIfInOctets() >= 0 &&
				oldInterface.getInOctets() != null && oldInterface.getInOctets() >= 0) {
			portTrafficHour.setIfInOctetsDiff(portTrafficHour.getIfInOctets() - oldInterface.getInOctets());
		}
		if(portTrafficHour.getIfOutOctets() != null && portTrafficHour.getIfOutOctets() >= 0 &&
				oldInterface.getOutOctets() != null && oldInterface.getOutOctets() >= 0) {
			portTrafficHour.setIfOutOctetsDiff(portTrafficHour.getIfOutOctets() - oldInterface.getOutOctets());
		}
		if(portTrafficHour.getIfInUcastPkts() != null && portTrafficHour.getIfInUcastPkts() >= 0 &&
				oldInterface.getInUcastPkts() != null && oldInterface.getInUcastPkts() >= 0) {
			portTrafficHour.setIfInUcastPktsDiff(portTrafficHour.getIfInUcastPkts() - oldInterface.getInUcastPkts());
		}
		if(portTrafficHour.getIfOutUcastPkts() != null && portTrafficHour.getIfOutUcastPkts() >= 0 &&
				oldInterface.getOutUcastPkts() != null && oldInterface.getOutUcastPkts() >= 0) {
			portTrafficHour.setIfOutUcastPktsDiff(portTrafficHour.getIfOutUcastPkts() - oldInterface.getOutUcastPkts());
		}
		if(portTrafficHour.getIfInDiscards() != null && portTrafficHour.getIfInDiscards() >= 0 &&
				oldInterface.getInDiscards() != null && oldInterface.getInDiscards() >= 0) {
			portTrafficHour.setIfInDiscardsDiff(portTrafficHour.getIfInDiscards() - oldInterface.getInDiscards());
		}
		if(portTrafficHour.getIfOutDiscards() != null && portTrafficHour.getIfOutDiscards() >= 0 &&
				oldInterface.getOutDiscards() != null && oldInterface.getOutDiscards() >= 0) {
			portTrafficHour.setIfOutDiscardsDiff(portTrafficHour.getIfOutDiscards() - oldInterface.getOutDiscards());
		}
		if(portTrafficHour.getIfInErrors() != null && portTrafficHour.getIfInErrors() >= 0 &&
				oldInterface.getInErrors() != null && oldInterface.getInErrors() >= 0) {
			portTrafficHour.setIfInErrorsDiff(portTrafficHour.getIfInErrors() - oldInterface.getInErrors());
		}
		if(portTrafficHour.getIfOutErrors() != null && portTrafficHour.getIfOutErrors() >= 0 &&
				oldInterface.getOutErrors() != null && oldInterface.getOutErrors() >= 0) {
			portTrafficHour.setIfOutErrorsDiff(portTrafficHour.getIfOutErrors() - oldInterface.getOutErrors());
		}
		if(portTrafficHour.getIfInNUcastPkts() != null && portTrafficHour.getIfInNUcastPkts() >= 0 &&
				oldInterface.getInNUcastPkts() != null && oldInterface.getInNUcastPkts() >= 0) {
			// Non-unicast deltas fall back to 0 instead of staying unset, so packet rates can
			// still be computed from unicast counts alone.
			portTrafficHour.setIfInNUcastPktsDiff(portTrafficHour.getIfInNUcastPkts() - oldInterface.getInNUcastPkts());
		}else{
			portTrafficHour.setIfInNUcastPktsDiff((double) 0);
		}
		if(portTrafficHour.getIfOutNUcastPkts() != null && portTrafficHour.getIfOutNUcastPkts() >= 0
				&& oldInterface.getOutNUcastPkts() != null && oldInterface.getOutNUcastPkts() >= 0) {
			portTrafficHour.setIfOutNUcastPktsDiff(portTrafficHour.getIfOutNUcastPkts() - oldInterface.getOutNUcastPkts());
		}else{
			portTrafficHour.setIfOutNUcastPktsDiff((double) 0);
		}
		// A negative delta, such as 100 after 4,000,000,000, is nulled. This leaves the matching
		// speed unset, and the sample is later dropped.
		if(portTrafficHour.getIfInOctetsDiff() != null && portTrafficHour.getIfInOctetsDiff() < 0) {
			portTrafficHour.setIfInOctetsDiff(null);
		}
		if(portTrafficHour.getIfOutOctetsDiff() != null && portTrafficHour.getIfOutOctetsDiff() < 0) {
			portTrafficHour.setIfOutOctetsDiff(null);
		}
		if(portTrafficHour.getIfInUcastPktsDiff() != null && portTrafficHour.getIfInUcastPktsDiff() < 0) {
			portTrafficHour.setIfInUcastPktsDiff(null);
		}
		if(portTrafficHour.getIfOutUcastPktsDiff() != null && portTrafficHour.getIfOutUcastPktsDiff() < 0) {
			portTrafficHour.setIfOutUcastPktsDiff(null);
		}
		if(portTrafficHour.getIfInDiscardsDiff() != null && portTrafficHour.getIfInDiscardsDiff() < 0) {
			portTrafficHour.setIfInDiscardsDiff(null);
		}
		if(portTrafficHour.getIfOutDiscardsDiff() != null && portTrafficHour.getIfOutDiscardsDiff() < 0) {
			portTrafficHour.setIfOutDiscardsDiff(null);
		}
		if(portTrafficHour.getIfInErrorsDiff() != null && portTrafficHour.getIfInErrorsDiff() < 0) {
			portTrafficHour.setIfInErrorsDiff(null);
		}
		if(portTrafficHour.getIfOutErrorsDiff() != null && portTrafficHour.getIfOutErrorsDiff() < 0) {
			portTrafficHour.setIfOutErrorsDiff(null);
		}
		if(portTrafficHour.getIfInNUcastPktsDiff() != null && portTrafficHour.getIfInNUcastPktsDiff() < 0) {
			portTrafficHour.setIfInNUcastPktsDiff(null);
		}
		if(portTrafficHour.getIfOutNUcastPktsDiff() != null && portTrafficHour.getIfOutNUcastPktsDiff() < 0) {
			portTrafficHour.setIfOutNUcastPktsDiff(null);
		}
	}

	/**
	 * With no cached interface the status counts as changed. Otherwise the two derived status
	 * strings are compared ignoring case, and a null cached status also counts as changed.
	 */
	private boolean isPortStatusChanged( com.drarano.dview8.common.model.device.Interface  interfaceDB,
										 final PortMonitorItem portMonitorItem) {
		if(interfaceDB == null || portMonitorItem == null) {
			return true;
		}
		String portStatus = Utils.getPortStatus(interfaceDB.getAdminStatus(), interfaceDB.getLinkStatus());
		String newPortStatus = Utils.getPortStatus(portMonitorItem.getAdminStatus(), portMonitorItem.getLinkStatus());
		// equalsIgnoreCase is called on the cached status, so a null new status never matches a
		// non-null old one.
		if(portStatus != null && portStatus.equalsIgnoreCase(newPortStatus)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns without setting any rate unless the gap is above 1000 ms and at most 1,800,000 ms.
	 * The bounds are checked first, because every rate below divides by the gap.
	 */
	private void computeSpeedAndUtilization(final PortTrafficHour portTrafficHour) {
		if(portTrafficHour == null || portTrafficHour.getTimestampDiff() == null ||
				portTrafficHour.getTimestampDiff() <= minTimestampDiff ||
				portTrafficHour.getTimestampDiff() > maxTimestampDiff) {
			return;
		}
		if(portTrafficHour.getIfInOctetsDiff() != null && portTrafficHour.getIfInOctetsDiff() >= 0) {
			// Octets per millisecond times 8000 gives bits per second. For example, 7,500,000
			// octets over 60,000 ms give 7,500,000×8000/60,000 = 1,000,000, rounded half-up to two
			// decimals.
			portTrafficHour.setReceivedSpeed(new BigDecimal(portTrafficHour.getIfInOctetsDiff()*8000.0/portTrafficHour.getTimestampDiff()).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue());
		}
		if(portTrafficHour.getIfOutOctetsDiff() != null && portTrafficHour.getIfOutOctetsDiff() >= 0) {
			portTrafficHour.setTransmittedSpeed(new BigDecimal(portTrafficHour.getIfOutOctetsDiff()*8000.0/portTrafficHour.getTimestampDiff()).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue());
		}
		if(portTrafficHour.getIfInUcastPktsDiff() != null && portTrafficHour.getIfInUcastPktsDiff() >= 0 &&
				portTrafficHour.getIfInNUcastPktsDiff() != null && portTrafficHour.getIfInNUcastPktsDiff() >= 0) {
			// Packets per second combine unicast and non-unicast deltas. For example, 3000 and 0
			// packets over 60,000 ms give 50.00.
			portTrafficHour.setIfInPps(new BigDecimal(((double)(portTrafficHour.getIfInUcastPktsDiff() + portTrafficHour.getIfInNUcastPktsDiff())*1000.0)
					/portTrafficHour.getTimestampDiff()).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue());
		}
		if(portTrafficHour.getIfOutUcastPktsDiff() != null && portTrafficHour.getIfOutUcastPktsDiff() >= 0 &&
				portTrafficHour.getIfOutNUcastPktsDiff() != null && portTrafficHour.getIfOutNUcastPktsDiff() >= 0) {
			portTrafficHour.setIfOutPps(new BigDecimal(((double)(portTrafficHour.getIfOutUcastPktsDiff() + portTrafficHour.getIfOutNUcastPktsDiff())*1000.0)
					/portTrafficHour.getTimestampDiff()).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue());
		}

		if(portTrafficHour.getSpeed() != null && portTrafficHour.getSpeed() > 0 && portTrafficHour.getReceivedSpeed() != null
					&& portTrafficHour.getTransmittedSpeed() != null) {
			// Averages received and transmitted against twice the port speed. For example,
			// 1,000,000 received, 0 transmitted and a speed of 10,000,000 give
			// 1,000,000×100/20,000,000 = 5.0. Values above 100 are capped at 100.
			portTrafficHour.setUtilization((double)(portTrafficHour.getReceivedSpeed() + portTrafficHour.getTransmittedSpeed())*100/(portTrafficHour.getSpeed() * 2));
			if(portTrafficHour.getUtilization() > 100.0)
				portTrafficHour.setUtilization(100.0);
			// round very small utilization up to the minimum shown value
			if (portTrafficHour.getUtilization() > 0 && portTrafficHour.getUtilization() < 0.01) {
				// Any non-zero utilization below 0.01, for example 0.004, is raised to 0.01 so it
				// is not shown as zero.
				portTrafficHour.setUtilization(0.01);
			}
		}
	}

}
