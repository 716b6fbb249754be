/*
 * Turns the client data gathered for a batch of monitor items into WirelessClient records and
 * stores them with traffic deltas and per-second rates. handle drives the run: it filters the
 * items' devices, then getClients parses each item either from pre-collected monitor values or
 * from the result of a template script. mergeClientDiffs first writes per-AP, per-SSID client
 * counts, then matches the new clients by MAC against the clients stored for the same device to
 * derive rates. Stored client rows for the processed device ids are removed and the new set is
 * inserted; that set also becomes the value list of any monitor alarms raised. The constructor
 * leaves every service null, so all setters must be called before handle runs.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.WirelessClient;
import com.drarano.dview8.common.model.monitor.WirelessClientHour;
import com.drarano.dview8.common.model.monitor.WirelessSSID;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.model.alarm.GeneralAlarmParam;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientHourDBService;
import com.drarano.dview8.database.service.wireless.WirelessSSIDDBService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A job whose content is the list of monitor items to process and whose handle result is a
 * Boolean; postHandle ignores that result.
 */
public class AuthenticatedClientsInfoJob extends CoreServerJob<List<MonitorItem>, Boolean>{
	private static final Logger logger = LoggerFactory.getLogger(AuthenticatedClientsInfoJob.class);
	
	/**
	 * Names of columns and row fields read from the collected data. Monitor-value data is wrapped
	 * in CaseInsensitiveMap before lookup, so case does not matter there. Script rows are read
	 * with the row map's own get, so in that path the match depends on the map the script returns.
	 */
	private static final String clientInfoEntryKey = "clientInformationEntry";
	private static final String clientAssociatingSwitchKey = "clientAssociatingSwitch";
	private static final String clientMacAddressKey = "clientMacAddress";
	private static final String clientSsidNameKey = "clientSSIDName";
	private static final String clientAuthenticatedKey = "clientAuthenticated";
	private static final String wsManagedApMacAddressKey = "wsManagedAPMacAddress";
	private static final String clientBssidKey = "clientBSSID";
	private static final String clientRadioInterfaceKey = "clientRadioInterface";
	private static final String clientSwitchMacAddressKey = "clientSwitchMacAddress";
	private static final String clientSwitchIpAddressKey = "clientSwitchIpAddress";
	private static final String radioInterfaceKey = "radioInterface";
	private static final String ssidIndexKey = "ssidIndex";
	private static final String apAssocRxPacketsKey = "apAssocRxPackets";
	private static final String apAssocTxPacketsKey = "apAssocTxPackets";
	private static final String apAssocRxBytesKey = "apAssocRxBytes";
	private static final String apAssocTxBytesKey = "apAssocTxBytes";
	private static final String wsAuthenticatedClientAgeKey = "wsAuthenticatedClientAge";
	private static final String wsAuthenticatedClientNwTimeKey = "wsAuthenticatedClientNwTime";
	private static final String wsAuthenticatedClientIpAddressKey = "wsAuthenticatedClientIpAddress";
	private static final String ifIndexKey = "ifIndex";
	
	/**
	 * Keys of the statistics table. Its counters are merged by MAC into the info clients in
	 * getClientsFromMonitorValue. The entry key names the row layout; the other keys are columns
	 * or fields within a row.
	 */
	private static final String wsAuthenticatedClientStatisticsEntryKey = "wsAuthenticatedClientStatisticsEntry";
	private static final String wsAuthenticatedClientMacAddressKey = "wsAuthenticatedClientMacAddress";
	private static final String wsAuthenticatedClientPktsRecvdKey = "wsAuthenticatedClientPktsRecvd";
	private static final String wsAuthenticatedClientBytesRecvdKey = "wsAuthenticatedClientBytesRecvd";
	private static final String wsAuthenticatedClientPktsTransmittedKey = "wsAuthenticatedClientPktsTransmitted";
	private static final String wsAuthenticatedClientBytesTransmittedKey = "wsAuthenticatedClientBytesTransmitted";
	
	/**
	 * Default authentication state, written when a row carries none.
	 */
	private static final String authenticatedValue = "authenticated";
	/**
	 * Rows whose associating switch equals this value, ignoring case, are skipped in both parsing
	 * paths.
	 */
	private static final String peerSwitchValue = "Peer-Switch";
	
	/**
	 * Injected through the setters and used without null checks.
	 */
	private CoreServerCacheService coreServerCacheService;
	private DeviceDBService deviceDBService;
	private WirelessClientDBService wirelessClientDBService;
	private WirelessSSIDDBService wirelessSSIDDBService;
	private WirelessClientHourDBService wirelessClientHourDBService;
	
	private CoreServerCommonService coreServerCommonService;
	private CoreServerAlarmService coreServerAlarmService;
	
	/**
	 * Left empty; every dependency arrives through the setters below.
	 */
	public AuthenticatedClientsInfoJob(){
		
	}

	/**
	 * Always true, so this check never stops the job.
	 */
	@Override
	public boolean check() {
		return true;
	}

	@Override
	public Boolean handle() {
		List<MonitorItem> items = getJobContent();
		List<WirelessClient> infos = new ArrayList<>();
		List<String> deviceIds = new ArrayList<>();
		// deviceIds starts with one id per item, duplicates included. By the end it names the
		// devices whose stored client rows diffWithStoredClients removes.
		for(MonitorItem item : items){
			deviceIds.add(item.getDeviceId());
		}
		// Only four columns are loaded. Ids with no matching device never enter deviceIdAsKey.
		List<Device> devices = deviceDBService.queryIn(deviceIds, new String[]{"deviceRunType", "status", "ipAddr", "extInfo"});
		Map<String, Device> deviceIdAsKey = Maps.<String, Device>newHashMap();
		if(!Utils.isEmpty(devices)){
			for(Device device : devices){
				// Only devices with run type "1" are kept. For any other device, List.remove drops
				// one occurrence of its id from deviceIds.
				if(!"1".equalsIgnoreCase(device.getDeviceRunType())) {
					deviceIds.remove(device.getId());
					continue;
				}
				// A null extInfo counts as not AC-managed. Managed APs are dropped the same way as
				// devices with another run type.
				boolean apFlag = device.getExtInfo() != null && device.getExtInfo().isAcManagedAp();
				if(apFlag) {
					deviceIds.remove(device.getId());
					continue;
				}
				deviceIdAsKey.put(device.getId(), device);
			}
		}
		// One timestamp is shared by every alarm param built in this run.
		Date currentDate = new Date();
		Map<String, GeneralAlarmParam> monitorAlramMap = new HashMap<>();
		for(MonitorItem item : items){
			String templateId = item.getMonitorId();
			String deviceId = item.getDeviceId();
			// device is null when the device was filtered out above or was not found. The
			// monitor-value path then yields no clients, because parseClientsFromMap returns null
			// for a null device. The script path does not use device at all.
			Device device = deviceIdAsKey.get(deviceId);
			MonitorTemplate template = coreServerCacheService.getMonitorTemplate(templateId);
			if(template == null){
				logger.error("Invalid monitor template(id: {}) for the device(id: {})", templateId, deviceId);
				continue;
			}
			// getClients and both parsers dereference template.getMonitorItem() without a null
			// check, so the check is made here.
			if(template.getMonitorItem() == null){
				logger.error("Missing item field for the monitor template(id: {})", templateId);
				continue;
			}
			
			List<WirelessClient> infoList = getClients(device, item, template);
			// Every item that passes the template checks appends its device id again, including
			// ids removed above. The later removal of stored client rows therefore covers that
			// device whether or not clients were parsed.
			deviceIds.add(deviceId);
			if(!Utils.isEmpty(infoList)){
				infos.addAll(infoList);
				// Alarms are considered only for items that produced clients. The map is keyed by
				// device id, so a later item for the same device replaces the earlier param.
				boolean generateAlarm = coreServerCommonService.isGeneratedMonitorAlarm(deviceId, templateId);
				if(generateAlarm){
					GeneralAlarmParam alarmParam = new GeneralAlarmParam();
					alarmParam.setDeviceId(deviceId);
					alarmParam.setDeviceIp(item.getDeviceIp());
					alarmParam.setCreateTimestamp(currentDate.getTime());
					alarmParam.setTemplateId(templateId);
					monitorAlramMap.put(deviceId, alarmParam);
				}
			}
		}
		
		// Alarm values come from the diffed and stored set, not from the raw parsed infos.
		List<WirelessClient> validClients = mergeClientDiffs(infos, deviceIds);
		if(!Utils.isEmpty(validClients)){
			// Groups by device id so each alarm param gets only its own device's clients.
			Map<String, List<WirelessClient>> clientMap = validClients.stream().collect(Collectors.groupingBy(WirelessClient::getDeviceId));
			clientMap.forEach((String key, List<WirelessClient> value) -> {
				GeneralAlarmParam param = monitorAlramMap.get(key);
				// devices without a monitor alarm have no alarm parameter
				if(param == null){
					return;
				}
				List<Map<String, Object>> maps = new ArrayList<>();
				for(WirelessClient client : value){
					maps.add(StringUtils.bean2Map(client));
				}
				// Each client becomes a bean map. Alarm params whose device has no client in
				// validClients get no values here.
				param.setValues(maps);
			});
		}
		
		// Alarms are raised in one batch, and only when at least one param was built.
		if(!Utils.isEmpty(monitorAlramMap)){
			List<GeneralAlarmParam> params = monitorAlramMap.values().stream().collect(Collectors.toList());
			logger.info("[ClientInfoJob] params:{}",Utils.obj2JsonStr(params));
			
			coreServerAlarmService.generateGeneralMonitorAlarms(params);
		}
		// For example, 3 items give the status text "3 AuthenticatedClient".
		getJob().setRunStatus(items.size() + " " + "AuthenticatedClient");
		return true;
	}

	/**
	 * Picks the parser from the template's OID expression. An empty expression means the item
	 * carries pre-collected monitor values; a non-empty one is run as a script. Returns null for a
	 * null item or template, and otherwise passes on the parser's result, which may be null or
	 * empty.
	 */
	private List<WirelessClient> getClients(Device device, MonitorItem item, MonitorTemplate template){
		List<WirelessClient> clients = null;
		if(item == null || template == null){			
			return clients;
		}
		
		if(Utils.isEmpty(template.getMonitorItem().getOidExpression())){
			clients = getClientsFromMonitorValue(device, item, template);
		}else{
			clients = getClientsFromScript(device, item, template);
		}
		return clients;
	}
	
	private List<WirelessClient> getClientsFromMonitorValue(Device device, MonitorItem item, MonitorTemplate template){
		List<WirelessClient> clients = null;
		// formatParams combines the item and the template; only its "monitorValue" entry is used
		// here. An empty result or a non-map value returns null.
		Map<String, Object> params = MonitorDataParser.formatParams(item, template);
		if(Utils.isEmpty(params)){
			return clients;
		}
		Object obj = params.get("monitorValue");
		if(obj == null || !(obj instanceof Map)){
			return clients;
		}
		@SuppressWarnings("unchecked")
		Map<String, List<Map<String, Object>>> monitorValue = (Map<String, List<Map<String, Object>>>)obj;
		if(Utils.isEmpty(monitorValue)){
			return clients;
		}
		
		// The wrap makes top-level key lookups ignore case. The parse helpers wrap again, so their
		// lookups also work when called on their own.
		monitorValue = new CaseInsensitiveMap(monitorValue);
		Date currentDate = null;
		// A non-positive item timestamp falls back to the current clock. For example, a timestamp
		// of 0 stamps the clients with now.
		if(item.getTimestamp() > 0){
			currentDate = new Date(item.getTimestamp());
		}else{
			currentDate = new Date();
		}
		// This is null when device is null, and empty when neither the column layout nor the row
		// layout is present.
		List<WirelessClient> infoClients = parseClientsFromMap(device, monitorValue, currentDate);
		
		List<WirelessClient> statisticsClients = parseStatisticsClients(monitorValue);
		// Nothing is merged when either list is empty. The info clients, possibly null, are
		// returned as they are.
		if(Utils.isEmpty(statisticsClients) || Utils.isEmpty(infoClients)){
			return infoClients;
		}
		
		double rxPackets = 0;
		double txPackets = 0;
		double rxBytes = 0;
		double txBytes = 0;
		// Each statistics entry updates at most one info client: the first one whose MAC matches
		// ignoring case, after which the loop breaks. A counter of -1 marks a missing value and is
		// skipped. For example, stats with rxBytes -1 and txBytes 900 leave the info client's
		// rxBytes unchanged and set txBytes to 900.
		for(WirelessClient statisticsClient : statisticsClients){
			if(statisticsClient != null && !Utils.isEmpty(statisticsClient.getMac())){
				for(WirelessClient infoClient : infoClients){
					if(infoClient != null && !Utils.isEmpty(infoClient.getMac())
							&& infoClient.getMac().equalsIgnoreCase(statisticsClient.getMac())){
						rxPackets = statisticsClient.getRxPackets();
						txPackets = statisticsClient.getTxPackets();
						rxBytes = statisticsClient.getRxBytes();
						txBytes = statisticsClient.getTxBytes();
						if(rxPackets >= 0){
							infoClient.setRxPackets(rxPackets);
						}
						if(txPackets >= 0){
							infoClient.setTxPackets(txPackets);
						}
						if(rxBytes >= 0){
							infoClient.setRxBytes(rxBytes);
						}
						if(txBytes >= 0){
							infoClient.setTxBytes(txBytes);
						}
						break;
					}
				}
			}
		}
		return infoClients;
	}
	
	private List<WirelessClient> getClientsFromScript(Device device, MonitorItem item, MonitorTemplate template){
		List<WirelessClient> clients = null;
		String deviceId = item.getDeviceId();
		MonitorTemplateItem monitorItem = template.getMonitorItem();
		
		List<Map<String, Object>> results = null;
		Map<String, Object> params = MonitorDataParser.formatParams(item, template);
		// Only the "scriptVariable" entry of the formatted params is used as the script
		// environment. A missing or non-map value returns null.
		Object obj = params.get("scriptVariable");
		if(obj == null || !(obj instanceof Map)){
			return clients;
		}
		
		@SuppressWarnings("unchecked")
		Map<String, Object> environment = (Map<String, Object>) obj;
		// A Map result becomes a one-row list and a List result is used directly. Any other result
		// leaves results null, so the method returns null. The elements of a List result must be
		// maps, because the loop below casts each one.
		Object object = MonitorDataParser.execMonitorScript(monitorItem.getOidExpression(), environment);
		if(object instanceof Map){
			Map<String, Object> data = (Map<String, Object>)object;
			results = new ArrayList<>();
			results.add(data);
		}else if(object instanceof List){
			results = (List<Map<String, Object>>) object;
		}
		
		if(Utils.isEmpty(results)){
			return clients;
		}
		
		// The same timestamp rule as in the monitor-value path: a non-positive item timestamp
		// falls back to now.
		Date currentDate = null;
		if(item.getTimestamp() > 0){
			currentDate = new Date(item.getTimestamp());
		}else{
			currentDate = new Date();
		}
		
		List<WirelessClient> validClients = new ArrayList<>();
		
		// Fetched once per call and reused to fill SSID details for every row.
		List<WirelessSSID> ssids = wirelessSSIDDBService.queryByDeviceId(deviceId);
		
		// Declared once and reused across rows. Every one is reassigned from the current row
		// before use, so no value carries over from the previous row.
		Object clientAssociatingSwitch = null;
		Object clientMacAddress = null;
		Object clientSSIDName = null;
		Object clientAuthenticated = null;
		Object wsManagedAPMacAddress = null;
		Object clientBSSID = null;
		Object clientRadioInterface = null;
		
		Object clientSwitchMacAddress = null;
		Object clientSwitchIpAddress = null;
		Object radioInterface = null;
		Object ssidIndex = null;
		Object apAssocRxPackets = null;
		
		Object apAssocTxPackets = null;
		Object apAssocRxBytes = null;
		Object apAssocTxBytes = null;
		Object wsAuthenticatedClientAge = null;
		Object wsAuthenticatedClientNwTime = null;
		
		Object wsAuthenticatedClientIpAddress = null;
		Object ifIndex = null;
		Object wsAuthenticatedClientPktsRecvd = null;
		Object wsAuthenticatedClientBytesRecvd = null;
		Object wsAuthenticatedClientPktsTransmitted = null;
		
		Object wsAuthenticatedClientBytesTransmitted = null;		
		
		WirelessClient client = null;
		for(Map<String, Object> map : results){
			if(map == null){
				continue;
			}
			clientAssociatingSwitch = map.get(clientAssociatingSwitchKey);
			// Peer-switch rows are skipped before the MAC check.
			if(clientAssociatingSwitch != null && peerSwitchValue.equalsIgnoreCase(clientAssociatingSwitch.toString())){
				continue;
			}
			clientMacAddress = map.get(clientMacAddressKey);
			// Rows without a MAC are dropped. The MAC is the key that diffWithStoredClients uses
			// to match stored clients.
			if(clientMacAddress == null || Utils.isEmpty(clientMacAddress.toString())){
				continue;
			}
			
			clientSSIDName = map.get(clientSsidNameKey);
			clientAuthenticated = map.get(clientAuthenticatedKey);
			wsManagedAPMacAddress = map.get(wsManagedApMacAddressKey);
			clientBSSID = map.get(clientBssidKey);
			
			clientRadioInterface = map.get(clientRadioInterfaceKey);
			clientSwitchMacAddress =  map.get(clientSwitchMacAddressKey);
			clientSwitchIpAddress =  map.get(clientSwitchIpAddressKey);
			radioInterface =  map.get(radioInterfaceKey);
			ssidIndex =  map.get(ssidIndexKey);
							
			apAssocRxPackets = map.get(apAssocRxPacketsKey);
			apAssocTxPackets = map.get(apAssocTxPacketsKey);
			apAssocRxBytes = map.get(apAssocRxBytesKey);
			apAssocTxBytes =  map.get(apAssocTxBytesKey);
			wsAuthenticatedClientAge = map.get(wsAuthenticatedClientAgeKey);			
			
			wsAuthenticatedClientNwTime = map.get(wsAuthenticatedClientNwTimeKey);
			wsAuthenticatedClientIpAddress = map.get(wsAuthenticatedClientIpAddressKey);
			ifIndex = map.get(ifIndexKey);
			wsAuthenticatedClientPktsRecvd = map.get(wsAuthenticatedClientPktsRecvdKey);
			wsAuthenticatedClientBytesRecvd = map.get(wsAuthenticatedClientBytesRecvdKey);
			
			wsAuthenticatedClientPktsTransmitted = map.get(wsAuthenticatedClientPktsTransmittedKey);
			wsAuthenticatedClientBytesTransmitted = map.get(wsAuthenticatedClientBytesTransmittedKey);
			
			client = new WirelessClient();
			if(clientAssociatingSwitch != null){
				client.setAssociatingSwitch(clientAssociatingSwitch.toString());
			}
			if(clientMacAddress != null && !Utils.isEmpty(clientMacAddress.toString())){
				// Uppercasing keeps MACs in one form. diffWithStoredClients looks stored clients
				// up in a HashMap by MAC, and that lookup is case-sensitive.
				client.setMac(clientMacAddress.toString().toUpperCase());
			}
			if(clientSSIDName != null){
				client.setSsid(clientSSIDName.toString());
			}
			// A missing or empty value falls back to "authenticated".
			if(clientAuthenticated != null && !Utils.isEmpty(clientAuthenticated.toString())){
				client.setAuthenticated(clientAuthenticated.toString());
			}else{
				client.setAuthenticated(authenticatedValue);
			}
			if(wsManagedAPMacAddress != null){
				client.setApMacAddress(wsManagedAPMacAddress.toString().toUpperCase());
			}
			if(clientBSSID != null){
				client.setClientBSSID(clientBSSID.toString().toUpperCase());
			}
			if(clientRadioInterface != null){
				client.setClientRadioInterface(clientRadioInterface.toString());
			}
			if(clientSwitchMacAddress != null){
				client.setSwitchMacAddress(clientSwitchMacAddress.toString().toUpperCase());
			}
			if(clientSwitchIpAddress != null){
				client.setSwitchIpAddress(clientSwitchIpAddress.toString());
			}
			if(radioInterface != null && !Utils.isEmpty(radioInterface.toString())){
				client.setRadioInterface(radioInterface.toString());
			}
			// When present, ssidIndex overwrites the SSID name set above.
			if(ssidIndex != null){
				client.setSsid(ssidIndex.toString());
			}
			if(apAssocRxPackets != null && Utils.isNumeric(apAssocRxPackets.toString())){
				client.setRxPackets(Double.valueOf(apAssocRxPackets.toString()));
			}
			if(apAssocTxPackets != null && Utils.isNumeric(apAssocTxPackets.toString())){
				client.setTxPackets(Double.valueOf(apAssocTxPackets.toString()));
			}
			if(apAssocRxBytes != null && Utils.isNumeric(apAssocRxBytes.toString())){
				client.setRxBytes(Double.valueOf(apAssocRxBytes.toString()));
			}
			if(apAssocTxBytes != null && Utils.isNumeric(apAssocTxBytes.toString())){
				client.setTxBytes(Double.valueOf(apAssocTxBytes.toString()));
			}
			// The age is stored as the parsed number, with no unit conversion.
			if(wsAuthenticatedClientAge != null && Utils.isNumeric(wsAuthenticatedClientAge.toString())){
				client.setConnectionTime(Long.valueOf(wsAuthenticatedClientAge.toString()));
			}
			// The auth time is the current clock minus the raw value in milliseconds. For example,
			// 5000 gives a time 5 s ago. There is no scaling here, unlike the parseClientsFromMap
			// path.
			if(wsAuthenticatedClientNwTime != null && Utils.isNumeric(wsAuthenticatedClientNwTime.toString())){
				client.setAuthTime(new Date(new Date().getTime() - Long.valueOf(wsAuthenticatedClientNwTime.toString())));
			}
			if(wsAuthenticatedClientIpAddress != null){
				client.setIp(wsAuthenticatedClientIpAddress.toString());
			}
			if(ifIndex != null && Utils.isNumeric(ifIndex.toString())){
				client.setIndex(Integer.valueOf(ifIndex.toString()));
			}
			// The authenticated-client counters are read after the AP association counters and
			// replace them whenever they are numeric.
			if(wsAuthenticatedClientPktsRecvd != null && Utils.isNumeric(wsAuthenticatedClientPktsRecvd.toString())){
				client.setRxPackets(Double.valueOf(wsAuthenticatedClientPktsRecvd.toString()));
			}
			if(wsAuthenticatedClientBytesRecvd != null && Utils.isNumeric(wsAuthenticatedClientBytesRecvd.toString())){
				client.setRxBytes(Double.valueOf(wsAuthenticatedClientBytesRecvd.toString()));
			}
			if(wsAuthenticatedClientPktsTransmitted != null && Utils.isNumeric(wsAuthenticatedClientPktsTransmitted.toString())){
				client.setTxPackets(Double.valueOf(wsAuthenticatedClientPktsTransmitted.toString()));
			}
			if(wsAuthenticatedClientBytesTransmitted != null && Utils.isNumeric(wsAuthenticatedClientBytesTransmitted.toString())){
				client.setTxBytes(Double.valueOf(wsAuthenticatedClientBytesTransmitted.toString()));
			}
			
			// diffWithStoredClients uses this create time to measure the interval since the stored
			// sample.
			client.setCreateTime(currentDate);
			client.setCreateTimestamp(currentDate.getTime());
			client.setDeviceId(deviceId);
			//根据RadioInterface获取SSIDName
			if(Utils.isEmpty(client.getSsid()) || Utils.isEmpty(client.getProtocol()) || Utils.isEmpty(client.getAuthenticationType())){
				WirelessSSID ssid = null;
				if(!Utils.isEmpty(client.getRadioInterface()) && !Utils.isEmpty(ssids)){
					// For example, a radio interface " WLAN1 " becomes "wlan1" and also matches an
					// SSID whose interface name is "wlan1vap0", ignoring case.
					String ri1 = client.getRadioInterface().trim().toLowerCase();
					String ri2 = ri1+"vap0";
					for(WirelessSSID dbSSID : ssids){
						if(dbSSID == null || Utils.isEmpty(dbSSID.getInterfaceName())){
							continue;
						}
						
						if(dbSSID.getInterfaceName().equalsIgnoreCase(ri1) || dbSSID.getInterfaceName().equalsIgnoreCase(ri2)){
							ssid = dbSSID;
							break;
						}
					}
				}
				
				// The fallback requires both the SSID name and the SSID MAC to match the client's
				// SSID and BSSID.
				if(ssid == null && !Utils.isEmpty(ssids)){
					for(WirelessSSID dbSSID : ssids){
						if(dbSSID == null || Utils.isEmpty(dbSSID.getSsidName()) || Utils.isEmpty(dbSSID.getSsidMac())){
							continue;
						}
						if(dbSSID.getSsidName().equalsIgnoreCase(client.getSsid()) && 
								dbSSID.getSsidMac().equalsIgnoreCase(client.getClientBSSID())){
							ssid = dbSSID;
							break;
						}
					}
				}
				
				// A matched SSID overwrites all three fields, including any SSID name already on
				// the client.
				if(ssid != null){
					client.setSsid(ssid.getSsidName());
					client.setProtocol(ssid.getWifiMode());
					client.setAuthenticationType(ssid.getSsidAuthenticationMode());
				}
			}
			
			validClients.add(client);
		}
		return validClients;
	}
	
	/**
	 * Builds info clients from either of two layouts. In the column layout, each key maps to a
	 * list of single-field maps, one per client. In the row layout, the clientInformationEntry key
	 * holds one map per client. Returns null for a null device or empty data, and an empty list
	 * when neither layout is found. Rows reporting a different switch IP are dropped.
	 */
	private List<WirelessClient> parseClientsFromMap(Device device, Map<String, List<Map<String, Object>>> dataMap, Date currentDate){
		List<WirelessClient> infoClients = null;
		if(device == null || Utils.isEmpty(dataMap)){
			return infoClients;
		}
		
		String deviceId = device.getId();
		infoClients = new ArrayList<>();
		Map<String, List<Map<String, Object>>> monitorValue = new CaseInsensitiveMap(dataMap);
		List<Map<String, Object>> informationList = null;
		// The column layout is chosen when any of these seven keys is present. Only when none is
		// present is the clientInformationEntry row layout tried.
		if(monitorValue.get(clientMacAddressKey) != null || monitorValue.get(radioInterfaceKey) != null || monitorValue.get(apAssocTxBytesKey) != null
				|| monitorValue.get(apAssocRxBytesKey) != null || monitorValue.get(apAssocRxPacketsKey) != null || monitorValue.get(apAssocTxPacketsKey) != null
				|| monitorValue.get(clientAuthenticatedKey) != null){
			List<Map<String, Object>> clientAssociatingSwitchList = monitorValue.get(clientAssociatingSwitchKey);
			List<Map<String, Object>> clientMacAddressList = monitorValue.get(clientMacAddressKey);
			List<Map<String, Object>> clientSSIDList = monitorValue.get(clientSsidNameKey);
			List<Map<String, Object>> clientAuthenticatedList = monitorValue.get(clientAuthenticatedKey);
			List<Map<String, Object>> wsManagedAPMacAddressList = monitorValue.get(wsManagedApMacAddressKey);
	
			List<Map<String, Object>> clientBSSIDList = monitorValue.get(clientBssidKey);
			List<Map<String, Object>> clientRadioInterfaceList = monitorValue.get(clientRadioInterfaceKey);
			List<Map<String, Object>> clientSwitchMacAddressList = monitorValue.get(clientSwitchMacAddressKey);
			List<Map<String, Object>> clientSwitchIpAddressList = monitorValue.get(clientSwitchIpAddressKey);
			List<Map<String, Object>> radioInterfaceList = monitorValue.get(radioInterfaceKey);
			List<Map<String, Object>> ssidIndexList = monitorValue.get(ssidIndexKey);
			List<Map<String, Object>> apAssocTxBytesList = monitorValue.get(apAssocTxBytesKey);
			List<Map<String, Object>> apAssocRxBytesList = monitorValue.get(apAssocRxBytesKey);
			List<Map<String, Object>> apAssocRxPacketsList = monitorValue.get(apAssocRxPacketsKey);
			List<Map<String, Object>> apAssocTxPacketsList = monitorValue.get(apAssocTxPacketsKey);
			List<Map<String, Object>> wsAuthenticatedClientAgeList = monitorValue.get(wsAuthenticatedClientAgeKey);
			List<Map<String, Object>> wsAuthenticatedClientNwTimeList = monitorValue.get(wsAuthenticatedClientNwTimeKey);
			List<Map<String, Object>> wsAuthenticatedClientIpAddressList = monitorValue.get(wsAuthenticatedClientIpAddressKey);
			List<Map<String, Object>> ifIndexList = monitorValue.get(ifIndexKey);
			informationList = new ArrayList<>();
			// The row count is the length of the longest non-empty column. For example, 3 MACs and
			// 2 radio interfaces give 3 rows, and row index 2 has no radio interface.
			int size = 0;
					
			if(!Utils.isEmpty(clientAssociatingSwitchList) && clientAssociatingSwitchList.size() > size){
				size = clientAssociatingSwitchList.size();
			}
			if(!Utils.isEmpty(clientMacAddressList) && clientMacAddressList.size() > size){
				size = clientMacAddressList.size();
			}
			if(!Utils.isEmpty(clientSSIDList) && clientSSIDList.size() > size){
				size = clientSSIDList.size();
			}
			if(!Utils.isEmpty(clientAuthenticatedList) && clientAuthenticatedList.size() > size){
				size = clientAuthenticatedList.size();
			}
			if(!Utils.isEmpty(wsManagedAPMacAddressList) && wsManagedAPMacAddressList.size() > size){
				size = wsManagedAPMacAddressList.size();
			}
					
			if(!Utils.isEmpty(clientBSSIDList) && clientBSSIDList.size() > size){
				size = clientBSSIDList.size();
			}
			if(!Utils.isEmpty(clientRadioInterfaceList) && clientRadioInterfaceList.size() > size){
				size = clientRadioInterfaceList.size();
			}
			if(!Utils.isEmpty(clientSwitchMacAddressList) && clientSwitchMacAddressList.size() > size){
				size = clientSwitchMacAddressList.size();
			}
			if(!Utils.isEmpty(clientSwitchIpAddressList) && clientSwitchIpAddressList.size() > size){
				size = clientSwitchIpAddressList.size();
			}
			if(!Utils.isEmpty(radioInterfaceList) && radioInterfaceList.size() > size){
				size = radioInterfaceList.size();
			}
			
			if(!Utils.isEmpty(ssidIndexList) && ssidIndexList.size() > size){
				size = ssidIndexList.size();
			}
			if(!Utils.isEmpty(apAssocTxBytesList) && apAssocTxBytesList.size() > size){
				size = apAssocTxBytesList.size();
			}
			if(!Utils.isEmpty(apAssocRxBytesList) && apAssocRxBytesList.size() > size){
				size = apAssocRxBytesList.size();
			}
			if(!Utils.isEmpty(apAssocRxPacketsList) && apAssocRxPacketsList.size() > size){
				size = apAssocRxPacketsList.size();
			}
			if(!Utils.isEmpty(apAssocTxPacketsList) && apAssocTxPacketsList.size() > size){
				size = apAssocTxPacketsList.size();
			}
			if(!Utils.isEmpty(wsAuthenticatedClientAgeList) && wsAuthenticatedClientAgeList.size() > size){
				size = wsAuthenticatedClientAgeList.size();
			}
			if(!Utils.isEmpty(wsAuthenticatedClientNwTimeList) && wsAuthenticatedClientNwTimeList.size() > size){
				size = wsAuthenticatedClientNwTimeList.size();
			}
			if(!Utils.isEmpty(wsAuthenticatedClientIpAddressList) && wsAuthenticatedClientIpAddressList.size() > size){
				size = wsAuthenticatedClientIpAddressList.size();
			}
			if(!Utils.isEmpty(ifIndexList) && ifIndexList.size() > size){
				size = ifIndexList.size();
			}
					
			Map<String, Object> map = null;
			for(int i = 0; i < size; i++){
				map = new HashMap<>();
				if(!Utils.isEmpty(clientAssociatingSwitchList) && clientAssociatingSwitchList.size() > i){
					// Each column element is a single-field map. Its value is read by the column's
					// own key, ignoring case.
					map.put(clientAssociatingSwitchKey, new CaseInsensitiveMap(clientAssociatingSwitchList.get(i)).get(clientAssociatingSwitchKey));
				}
				if(!Utils.isEmpty(clientMacAddressList) && clientMacAddressList.size() > i){
					map.put(clientMacAddressKey, new CaseInsensitiveMap(clientMacAddressList.get(i)).get(clientMacAddressKey));
				}
				if(!Utils.isEmpty(clientSSIDList) && clientSSIDList.size() > i){
					map.put(clientSsidNameKey, new CaseInsensitiveMap(clientSSIDList.get(i)).get(clientSsidNameKey));
				}
				if(!Utils.isEmpty(clientAuthenticatedList) && clientAuthenticatedList.size() > i){
					map.put(clientAuthenticatedKey, new CaseInsensitiveMap(clientAuthenticatedList.get(i)).get(clientAuthenticatedKey));
				}
				if(!Utils.isEmpty(wsManagedAPMacAddressList) && wsManagedAPMacAddressList.size() > i){
					map.put(wsManagedApMacAddressKey, new CaseInsensitiveMap(wsManagedAPMacAddressList.get(i)).get(wsManagedApMacAddressKey));
				}
				
				if(!Utils.isEmpty(clientBSSIDList) && clientBSSIDList.size() > i){
					map.put(clientBssidKey, new CaseInsensitiveMap(clientBSSIDList.get(i)).get(clientBssidKey));
				}
				if(!Utils.isEmpty(clientRadioInterfaceList) && clientRadioInterfaceList.size() > i){
					map.put(clientRadioInterfaceKey, new CaseInsensitiveMap(clientRadioInterfaceList.get(i)).get(clientRadioInterfaceKey));
				}
				if(!Utils.isEmpty(clientSwitchMacAddressList) && clientSwitchMacAddressList.size() > i){
					map.put(clientSwitchMacAddressKey, new CaseInsensitiveMap(clientSwitchMacAddressList.get(i)).get(clientSwitchMacAddressKey));
				}
				if(!Utils.isEmpty(clientSwitchIpAddressList) && clientSwitchIpAddressList.size() > i){
					map.put(clientSwitchIpAddressKey, new CaseInsensitiveMap(clientSwitchIpAddressList.get(i)).get(clientSwitchIpAddressKey));
				}
				if(!Utils.isEmpty(radioInterfaceList) && radioInterfaceList.size() > i){
					map.put(radioInterfaceKey, new CaseInsensitiveMap(radioInterfaceList.get(i)).get(radioInterfaceKey));
				}
				if(!Utils.isEmpty(ssidIndexList) && ssidIndexList.size() > i){
					map.put(ssidIndexKey, new CaseInsensitiveMap(ssidIndexList.get(i)).get(ssidIndexKey));
				}
				
				// The four AP association counters default to 0 when their column is missing or
				// too short; other fields are simply left absent. For example, with 3 MACs and 2
				// tx byte values, row index 2 gets txBytes 0.
				if(!Utils.isEmpty(apAssocTxBytesList) && apAssocTxBytesList.size() > i){
					map.put(apAssocTxBytesKey, new CaseInsensitiveMap(apAssocTxBytesList.get(i)).get(apAssocTxBytesKey));
				}else{
					map.put(apAssocTxBytesKey, 0);
				}
				if(!Utils.isEmpty(apAssocRxBytesList) && apAssocRxBytesList.size() > i){
					map.put(apAssocRxBytesKey, new CaseInsensitiveMap(apAssocRxBytesList.get(i)).get(apAssocRxBytesKey));
				}else{
					map.put(apAssocRxBytesKey, 0);
				}
				if(!Utils.isEmpty(apAssocTxPacketsList) && apAssocTxPacketsList.size() > i){
					map.put(apAssocTxPacketsKey, new CaseInsensitiveMap(apAssocTxPacketsList.get(i)).get(apAssocTxPacketsKey));
				}else{
					map.put(apAssocTxPacketsKey, 0);
				}
				if(!Utils.isEmpty(apAssocRxPacketsList) && apAssocRxPacketsList.size() > i){
					map.put(apAssocRxPacketsKey, new CaseInsensitiveMap(apAssocRxPacketsList.get(i)).get(apAssocRxPacketsKey));
				}else{
					map.put(apAssocRxPacketsKey, 0);
				}
				if(!Utils.isEmpty(wsAuthenticatedClientAgeList) && wsAuthenticatedClientAgeList.size() > i){
					map.put(wsAuthenticatedClientAgeKey, new CaseInsensitiveMap(wsAuthenticatedClientAgeList.get(i)).get(wsAuthenticatedClientAgeKey));
				}
				
				if(!Utils.isEmpty(wsAuthenticatedClientNwTimeList) && wsAuthenticatedClientNwTimeList.size() > i){
					map.put(wsAuthenticatedClientNwTimeKey, new CaseInsensitiveMap(wsAuthenticatedClientNwTimeList.get(i)).get(wsAuthenticatedClientNwTimeKey));
				}
				if(!Utils.isEmpty(wsAuthenticatedClientIpAddressList) && wsAuthenticatedClientIpAddressList.size() > i){
					map.put(wsAuthenticatedClientIpAddressKey, new CaseInsensitiveMap(wsAuthenticatedClientIpAddressList.get(i)).get(wsAuthenticatedClientIpAddressKey));
				}
				if(!Utils.isEmpty(ifIndexList) && ifIndexList.size() > i){
					map.put(ifIndexKey, new CaseInsensitiveMap(ifIndexList.get(i)).get(ifIndexKey));
				}
				informationList.add(map);
			}
		}else if(monitorValue.get(clientInfoEntryKey) != null){
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> clientInfoEntryList = (List<Map<String, Object>>) monitorValue.get("clientInformationEntry");
			if(Utils.isEmpty(clientInfoEntryList)){
				return infoClients;
			}
			informationList = new ArrayList<>();
			informationList.addAll(clientInfoEntryList);
		}

		// Queried even when informationList is null, in which case the method returns the empty
		// list.
		List<WirelessSSID> ssids = wirelessSSIDDBService.queryByDeviceId(deviceId);
		
		Object clientAssociatingSwitch = null;
		Object clientMacAddress = null;
		Object clientSSIDName = null;
		Object clientAuthenticated = null;
		Object wsManagedAPMacAddress = null;
		Object clientBSSID = null;
		Object clientRadioInterface = null;
		
		Object clientSwitchMacAddress = null;
		Object clientSwitchIpAddress = null;
		Object radioInterface = null;
		Object ssidIndex = null;
		Object apAssocRxPackets = null;
		
		Object apAssocTxPackets = null;
		Object apAssocRxBytes = null;
		Object apAssocTxBytes = null;
		Object wsAuthenticatedClientAge = null;
		Object wsAuthenticatedClientNwTime = null;
		
		Object wsAuthenticatedClientIpAddress = null;
		Object ifIndex = null;
		WirelessClient client = null;
		if(!Utils.isEmpty(informationList)){
			Map<String, Object> mapValue = null;
			for(Map<String, Object> map : informationList){
				if(Utils.isEmpty(map)){
					continue;
				}
				// Each row is wrapped so that field lookups ignore case.
				mapValue = new CaseInsensitiveMap(map);
				clientAssociatingSwitch = mapValue.get(clientAssociatingSwitchKey);
				if(clientAssociatingSwitch != null && peerSwitchValue.equalsIgnoreCase(clientAssociatingSwitch.toString())){
					continue;
				}
				
				// The client is created before the switch-IP check below. A skipped row simply
				// discards it.
				client = new WirelessClient();
				
				clientMacAddress = mapValue.get(clientMacAddressKey);
				clientSSIDName = mapValue.get(clientSsidNameKey);
				clientAuthenticated = mapValue.get(clientAuthenticatedKey);
				wsManagedAPMacAddress = mapValue.get(wsManagedApMacAddressKey);
				clientBSSID = mapValue.get(clientBssidKey);
				
				clientRadioInterface = mapValue.get(clientRadioInterfaceKey);
				clientSwitchMacAddress = mapValue.get(clientSwitchMacAddressKey);
				clientSwitchIpAddress = mapValue.get(clientSwitchIpAddressKey);
				radioInterface =  mapValue.get(radioInterfaceKey);
				ssidIndex =  mapValue.get(ssidIndexKey);
					
				
				apAssocRxPackets = mapValue.get(apAssocRxPacketsKey);
				apAssocTxPackets = mapValue.get(apAssocTxPacketsKey);
				apAssocRxBytes = mapValue.get(apAssocRxBytesKey);
				apAssocTxBytes =  mapValue.get(apAssocTxBytesKey);
				wsAuthenticatedClientAge = mapValue.get(wsAuthenticatedClientAgeKey);
				
				wsAuthenticatedClientNwTime = mapValue.get(wsAuthenticatedClientNwTimeKey);
				wsAuthenticatedClientIpAddress = mapValue.get(wsAuthenticatedClientIpAddressKey);
				ifIndex = mapValue.get(ifIndexKey);
				
				// Rows that report a switch IP other than this device's IP are skipped, comparing
				// as strings ignoring case. Rows with no switch IP are kept.
				if(clientSwitchIpAddress != null && !clientSwitchIpAddress.toString().equalsIgnoreCase(device.getIpAddr())){
					continue;
				}
				
				if(clientAssociatingSwitch != null){
					client.setAssociatingSwitch(clientAssociatingSwitch.toString());
				}
				// The MAC is optional in this path. A row without one still yields a client, with
				// no MAC set.
				if(clientMacAddress != null && !Utils.isEmpty(clientMacAddress.toString())){
					client.setMac(clientMacAddress.toString().toUpperCase());
				}
				if(clientSSIDName != null && !Utils.isEmpty(clientSSIDName.toString())){
					client.setSsid(clientSSIDName.toString());
				}
				// Only a null value falls back to "authenticated"; an empty string is kept as it
				// is.
				if(clientAuthenticated != null){
					client.setAuthenticated(clientAuthenticated.toString());
				}else{
					client.setAuthenticated(authenticatedValue);
				}
				if(wsManagedAPMacAddress != null){
					client.setApMacAddress(wsManagedAPMacAddress.toString().toUpperCase());
				}
				if(clientBSSID != null){
					client.setClientBSSID(clientBSSID.toString().toUpperCase());
				}
				if(clientRadioInterface != null){
					client.setClientRadioInterface(clientRadioInterface.toString().toUpperCase());
				}
				if(clientSwitchMacAddress != null){
					client.setSwitchMacAddress(clientSwitchMacAddress.toString().toUpperCase());
				}
				if(clientSwitchIpAddress != null){
					client.setSwitchIpAddress(clientSwitchIpAddress.toString());
				}
				// radioInterface wins, and otherwise the client radio interface is used. That
				// fallback takes the raw string, while clientRadioInterface itself was stored
				// uppercased.
				if(radioInterface != null){
					client.setRadioInterface(radioInterface.toString());
				}else if(clientRadioInterface != null){
					client.setRadioInterface(clientRadioInterface.toString());
				}
				if(ssidIndex != null){
					client.setSsid(ssidIndex.toString());
				}
				if(apAssocRxPackets != null && Utils.isNumeric(apAssocRxPackets.toString())){
					client.setRxPackets(Double.valueOf(apAssocRxPackets.toString()));
				}
				if(apAssocTxPackets != null && Utils.isNumeric(apAssocTxPackets.toString())){
					client.setTxPackets(Double.valueOf(apAssocTxPackets.toString()));
				}
				if(apAssocRxBytes != null && Utils.isNumeric(apAssocRxBytes.toString())){
					client.setRxBytes(Double.valueOf(apAssocRxBytes.toString()));
				}
				if(apAssocTxBytes != null && Utils.isNumeric(apAssocTxBytes.toString())){
					client.setTxBytes(Double.valueOf(apAssocTxBytes.toString()));
				}
				if(wsAuthenticatedClientAge != null && Utils.isNumeric(wsAuthenticatedClientAge.toString())){
					client.setConnectionTime(Long.valueOf(wsAuthenticatedClientAge.toString()));
				}
				if(wsAuthenticatedClientNwTime != null && Utils.isNumeric(wsAuthenticatedClientNwTime.toString())){
					// The raw value is multiplied by 10 to get milliseconds before it is
					// subtracted from now. For example, 300 gives a time 3000 ms ago.
					client.setAuthTime(new Date(new Date().getTime() - Long.valueOf(wsAuthenticatedClientNwTime.toString()) * 10));
				}
				if(wsAuthenticatedClientIpAddress != null){
					client.setIp(wsAuthenticatedClientIpAddress.toString());
				}
				if(ifIndex != null && Utils.isNumeric(ifIndex.toString())){
					client.setIndex(Integer.valueOf(ifIndex.toString()));
				}
				// An AP MAC is resolved to a device id with no run-type filter. If no device is
				// found, apId stays unset and saveClientHourStats skips the client. Without an AP
				// MAC, the polled device itself counts as the AP.
				if(wsManagedAPMacAddress != null && !Utils.isEmpty(wsManagedAPMacAddress.toString())){
					Device apDevice = deviceDBService.queryByMacAndRunType(wsManagedAPMacAddress.toString(), null);
					if(apDevice != null){
						client.setApId(apDevice.getId());
					}
				}else{
					client.setApId(deviceId);
				}
				
				client.setCreateTime(currentDate);
				client.setCreateTimestamp(currentDate.getTime());
				client.setDeviceId(deviceId);
				
				WirelessSSID ssid = null;
				// Interface matching works as in the script path. For example, "Radio1" matches an
				// interface named "radio1" or "radio1vap0".
				if(client.getRadioInterface() != null){
					String ri1 = client.getRadioInterface().trim().toLowerCase();
					String ri2 = ri1 + "vap0";
					if(!Utils.isEmpty(client.getRadioInterface()) && !Utils.isEmpty(ssids)){
						for(WirelessSSID dbSSID : ssids){
							if(dbSSID == null || Utils.isEmpty(dbSSID.getInterfaceName())){
								continue;
							}
							
							if(dbSSID.getInterfaceName().equalsIgnoreCase(ri1) || dbSSID.getInterfaceName().equalsIgnoreCase(ri2)){
								ssid = dbSSID;
								break;
							}
						}
					}
				}
				
				// An SSID is skipped only when both its name and its MAC differ, so either one
				// matching is enough. For example, an SSID row with the same name but a different
				// MAC is taken. A null client SSID or BSSID never matches.
				if(ssid == null && !Utils.isEmpty(ssids)){
					for(WirelessSSID dbSSID : ssids){
						if(dbSSID == null || Utils.isEmpty(dbSSID.getSsidName()) || Utils.isEmpty(dbSSID.getSsidMac())){
							continue;
						}
						if(!dbSSID.getSsidName().equalsIgnoreCase(client.getSsid()) && 
								!dbSSID.getSsidMac().equalsIgnoreCase(client.getClientBSSID())){
							continue;
						}
						
						ssid = dbSSID;
						break;
					}
				}
				
				// A match replaces the SSID name and fills protocol and authentication type from
				// the stored SSID.
				if(ssid != null){
					client.setSsid(ssid.getSsidName());
					client.setProtocol(ssid.getWifiMode());
					client.setAuthenticationType(ssid.getSsidAuthenticationMode());
				}
				
				infoClients.add(client);
			}
		}
		return infoClients;
	}
	
	/**
	 * Builds clients that carry only a MAC and four counters, from either a column layout keyed by
	 * the client MAC column or the statistics entry row layout. Never returns null; missing or
	 * empty data gives an empty list.
	 */
	private List<WirelessClient> parseStatisticsClients(Map<String, List<Map<String, Object>>> dataMap){
		List<WirelessClient> clients = new ArrayList<>();
		if(Utils.isEmpty(dataMap)){
			return clients;
		}
		
		List<Map<String, Object>> statisticsClients = null;
		Map<String, List<Map<String, Object>>> monitorValue = new CaseInsensitiveMap(dataMap);
		// The column layout takes precedence when the MAC column is present.
		if(monitorValue.get(wsAuthenticatedClientMacAddressKey) != null){
			statisticsClients = new ArrayList<>();
			List<Map<String, Object>> clientMacAddresses = monitorValue.get(wsAuthenticatedClientMacAddressKey);
			List<Map<String, Object>> clientPktsRecvds = monitorValue.get(wsAuthenticatedClientPktsRecvdKey);
			List<Map<String, Object>> clientBytesRecvds = monitorValue.get(wsAuthenticatedClientBytesRecvdKey);
			List<Map<String, Object>> clientPktsTransmitteds = monitorValue.get(wsAuthenticatedClientPktsTransmittedKey);
			List<Map<String, Object>> clientBytesTransmitteds = monitorValue.get(wsAuthenticatedClientBytesTransmittedKey);
			
			// The row count is the longest column. Shorter columns leave their field absent in the
			// later rows, and those fields then become -1.
			int size = 0;
			if(!Utils.isEmpty(clientMacAddresses) && clientMacAddresses.size() > size){
				size = clientMacAddresses.size();
			}
			if(!Utils.isEmpty(clientPktsRecvds) && clientPktsRecvds.size() > size){
				size = clientPktsRecvds.size();
			}
			if(!Utils.isEmpty(clientBytesRecvds) && clientBytesRecvds.size() > size){
				size = clientBytesRecvds.size();
			}
			if(!Utils.isEmpty(clientPktsTransmitteds) && clientPktsTransmitteds.size() > size){
				size = clientPktsTransmitteds.size();
			}
			if(!Utils.isEmpty(clientBytesTransmitteds) && clientBytesTransmitteds.size() > size){
				size = clientBytesTransmitteds.size();
			}
			
			Map<String, Object> map = null;
			for(int i = 0; i < size; i++){
				map = new HashMap<String, Object>();
				if(!Utils.isEmpty(clientMacAddresses) && clientMacAddresses.size() > i){
					map.put(wsAuthenticatedClientMacAddressKey, new CaseInsensitiveMap(clientMacAddresses.get(i)).get(wsAuthenticatedClientMacAddressKey));
				}
				if(!Utils.isEmpty(clientPktsRecvds) && clientPktsRecvds.size() > i){
					map.put(wsAuthenticatedClientPktsRecvdKey, new CaseInsensitiveMap(clientPktsRecvds.get(i)).get(wsAuthenticatedClientPktsRecvdKey));
				}
				if(!Utils.isEmpty(clientBytesRecvds) && clientBytesRecvds.size() > i){
					map.put(wsAuthenticatedClientBytesRecvdKey, new CaseInsensitiveMap(clientBytesRecvds.get(i)).get(wsAuthenticatedClientBytesRecvdKey));
				}
				if(!Utils.isEmpty(clientBytesTransmitteds) && clientBytesTransmitteds.size() > i){
					map.put(wsAuthenticatedClientBytesTransmittedKey, new CaseInsensitiveMap(clientBytesTransmitteds.get(i)).get(wsAuthenticatedClientBytesTransmittedKey));
				}
				if(!Utils.isEmpty(clientPktsTransmitteds) && clientPktsTransmitteds.size() > i){
					map.put(wsAuthenticatedClientPktsTransmittedKey, new CaseInsensitiveMap(clientPktsTransmitteds.get(i)).get(wsAuthenticatedClientPktsTransmittedKey));
				}
				statisticsClients.add(map);
			}
		}else if(monitorValue.get(wsAuthenticatedClientStatisticsEntryKey) != null){
			// Row-layout entries are copied as they are.
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> clientStatisticsEntries = (List<Map<String, Object>>) monitorValue.get(wsAuthenticatedClientStatisticsEntryKey);
			if(Utils.isEmpty(clientStatisticsEntries)){
				return clients;
			}
			
			statisticsClients = new ArrayList<>();
			statisticsClients.addAll(clientStatisticsEntries);
		}
		if(Utils.isEmpty(statisticsClients)){
			return clients;
		}
		
		Map<String, Object> mapValue = null;
		Object clientMacAddress = null;
		Object clientPktsRecvd = null;
		Object clientBytesRecvd = null;
		Object clientPktsTransmitted = null;
		Object clientBytesTransmitted = null;
		WirelessClient client = null;
		for(Map<String, Object> map : statisticsClients){
			if(Utils.isEmpty(map)){
				continue;
			}
			mapValue = new CaseInsensitiveMap(map);
			client = new WirelessClient();
			clientMacAddress = mapValue.get(wsAuthenticatedClientMacAddressKey);
			clientPktsRecvd = mapValue.get(wsAuthenticatedClientPktsRecvdKey);
			clientBytesRecvd = mapValue.get(wsAuthenticatedClientBytesRecvdKey);
			clientPktsTransmitted = mapValue.get(wsAuthenticatedClientPktsTransmittedKey);
			clientBytesTransmitted = mapValue.get(wsAuthenticatedClientBytesTransmittedKey);
			
			// Rows without a MAC are skipped. The MAC keeps its reported case, because the merge
			// in getClientsFromMonitorValue compares ignoring case.
			if(clientMacAddress == null || Utils.isEmpty(clientMacAddress.toString())){
				continue;
			}
			
			client.setMac(clientMacAddress.toString());
			// A missing or non-numeric counter is set to -1.0. getClientsFromMonitorValue copies
			// only values of 0 or more, so -1 leaves the info client's counter untouched.
			if(clientPktsRecvd != null && Utils.isNumeric(clientPktsRecvd.toString())){
				client.setRxPackets(Double.valueOf(clientPktsRecvd.toString()));
			}else{
				client.setRxPackets(-1.0);
			}
			if(clientBytesRecvd != null && Utils.isNumeric(clientBytesRecvd.toString())){
				client.setRxBytes(Double.valueOf(clientBytesRecvd.toString()));
			}else{
				client.setRxBytes(-1.0);
			}
			if(clientPktsTransmitted != null && Utils.isNumeric(clientPktsTransmitted.toString())){
				client.setTxPackets(Double.valueOf(clientPktsTransmitted.toString()));
			}else{
				client.setTxPackets(-1.0);
			}
			if(clientBytesTransmitted != null && Utils.isNumeric(clientBytesTransmitted.toString())){
				client.setTxBytes(Double.valueOf(clientBytesTransmitted.toString()));
			}else{
				client.setTxBytes(-1.0);
			}
			clients.add(client);
		}
		return clients;
	}
	
	/**
	 * The hour counts are saved first, from all parsed clients. The diff then replaces the stored
	 * client rows and returns the clients that were kept.
	 */
	private List<WirelessClient> mergeClientDiffs(List<WirelessClient> clients, List<String> deviceIds){
		List<WirelessClient> validClients = null;
		saveClientHourStats(clients);
		validClients = diffWithStoredClients(clients, deviceIds);
		return validClients;
	}
	
	/**
	 * Counts clients per AP id and SSID name and stores one hour row per pair, all with one
	 * timestamp. For example, three clients on AP A, two on "guest" and one on "corp", give rows
	 * A/guest 2 and A/corp 1. Clients lacking an AP id or an SSID are not counted.
	 */
	private void saveClientHourStats(List<WirelessClient> wirelessClients){
		if(Utils.isEmpty(wirelessClients)){
			return;
		}
		
		Date currentDate = new Date();
		List<WirelessClientHour> wirelessClientHours = new ArrayList<>();
		
		Map<String,Map<String,Integer>> deviceCountRelation = new HashMap<>();
		Map<String,Integer> ssidDeviceCountRelation = null;
		Integer ssidCount = null;
		String deviceId = null,ssidName = null;
		for(WirelessClient client : wirelessClients){
			if(client == null || Utils.isEmpty(client.getApId()) || Utils.isEmpty(client.getSsid())){
				continue;
			}
			
			deviceId = client.getApId();
			ssidName = client.getSsid();
			// A fresh map is used for an AP seen for the first time and is put back below, so that
			// AP gets registered.
			ssidDeviceCountRelation = deviceCountRelation.getOrDefault(deviceId, new HashMap<String,Integer>());
			ssidCount = ssidDeviceCountRelation.get(ssidName);
			if(ssidCount != null){
				ssidDeviceCountRelation.put(ssidName, ssidCount+1);
			}else{
				ssidDeviceCountRelation.put(ssidName, 1);
			}
			deviceCountRelation.put(deviceId, ssidDeviceCountRelation);
		}
		
		WirelessClientHour wirelessClientHour = null;
		for(String deviceKey : deviceCountRelation.keySet()){
			ssidDeviceCountRelation = deviceCountRelation.get(deviceKey);
			if(Utils.isEmpty(ssidDeviceCountRelation)){
				continue;
			}
			for(String ssidKey : ssidDeviceCountRelation.keySet()){
				ssidCount = ssidDeviceCountRelation.get(ssidKey);
				wirelessClientHour = new WirelessClientHour();
				wirelessClientHour.setDeviceId(deviceKey);
				wirelessClientHour.setSsidName(ssidKey);
				// Every stored count is at least 1, so the null branch is never taken here.
				wirelessClientHour.setAuthenticatedClientsCount(ssidCount != null ? ssidCount.longValue() : null);
				wirelessClientHour.setCreateTime(currentDate);
				wirelessClientHour.setCreateTimestamp(currentDate.getTime());
				wirelessClientHours.add(wirelessClientHour);
			}
		}
		if(!Utils.isEmpty(wirelessClientHours)){
			wirelessClientHourDBService.adds(wirelessClientHours);
		}
	}
	
	/**
	 * Groups the new clients by device and matches each one by MAC against the clients stored for
	 * that device. From the counter deltas and the time between samples it sets the diff and
	 * per-second rate fields. It then removes the stored rows for deviceIds, inserts the kept
	 * clients and returns them.
	 */
	private List<WirelessClient> diffWithStoredClients(List<WirelessClient> validClients, List<String> deviceIds){
		List<WirelessClient> temClients = new ArrayList<>();
		
		// A null or empty argument is replaced locally. A new deviceIds list is not seen by the
		// caller, which does not affect the caller because the removal happens here.
		if(Utils.isEmpty(validClients)){
			validClients = new ArrayList<>();
		}
		if(Utils.isEmpty(deviceIds)){
			deviceIds = new ArrayList<>();
		}
		
		Map<String, List<WirelessClient>> map = new HashMap<>();
		List<WirelessClient> temList = null;
		// Clients without a device id are left out of the result and are never stored.
		for(WirelessClient wirelessClient : validClients){
			if(wirelessClient == null || Utils.isEmpty(wirelessClient.getDeviceId())){
				continue;
			}
			temList = map.getOrDefault(wirelessClient.getDeviceId(), new ArrayList<>());
			temList.add(wirelessClient);
			map.put(wirelessClient.getDeviceId(), temList);
		}
		
		ArrayList<String> deviceids = Lists.newArrayList(map.keySet());
		// Stored clients are loaded only for devices that produced clients in this run.
		List<WirelessClient> wirelessClients = wirelessClientDBService.queryClientByDeviceIds(deviceids);
		Map<String, List<WirelessClient>> maps = Maps.newHashMap();
		for(WirelessClient client : wirelessClients){
			List<WirelessClient> list = maps.get(client.getDeviceId());
			if(Utils.isEmpty(list)){
				list = Lists.newArrayList();
			}
			list.add(client);
			maps.put(client.getDeviceId(), list);
		}
		
		Map<String, WirelessClient> tempmap = null;
		List<WirelessClient> clientList = null;
		WirelessClient previousClient = null;
		double rxPacketDiff = 0;
		double txPacketDiff = 0;
		double rxbytesDiff = 0;
		double txbytesDiff = 0;
		double timediff = 0;
		double rxpps = 0;
		double txpps = 0;
		double rxbps = 0;
		double txbps = 0;

		for(String deviceKey : map.keySet()){
			temList = map.get(deviceKey);
			if(Utils.isEmpty(temList)){
				continue;
			}
			
			clientList = maps.get(deviceKey);
			// The device has no stored clients, so its new clients are inserted at once and also
			// queued in temClients. deviceKey is in deviceIds, so the removal below runs over this
			// device before temClients is inserted.
			if(Utils.isEmpty(clientList)){
				wirelessClientDBService.adds(temList);
				temClients.addAll(temList);
				if(!deviceIds.contains(deviceKey)){
					deviceIds.add(deviceKey);
				}
			}else{
				tempmap = new HashMap<>();
				// Stored clients are indexed by exact MAC string; with duplicate MACs, the last
				// one wins.
				for(WirelessClient wirelessClient : clientList){
					if(wirelessClient == null){
						continue;
					}
					tempmap.put(wirelessClient.getMac(), wirelessClient);
				}
				
				for(WirelessClient validClient : temList){
					previousClient = tempmap.get(validClient.getMac());
					// A client not seen before is kept without diff or rate fields.
					if(previousClient == null){
						temClients.add(validClient);
						if(!deviceIds.contains(deviceKey)){
							deviceIds.add(deviceKey);
						}
					}else{
						rxPacketDiff = validClient.getRxPackets() - previousClient.getRxPackets();
						txPacketDiff = validClient.getTxPackets() - previousClient.getTxPackets();
						rxbytesDiff = validClient.getRxBytes() - previousClient.getRxBytes();
						txbytesDiff = validClient.getTxBytes() - previousClient.getTxBytes();
						// The interval is in milliseconds between the two create times.
						timediff = validClient.getCreateTime().getTime() - previousClient.getCreateTime().getTime();
						// When the new sample is not later than the stored one, the stored record
						// is kept in place of the new one. For example, two samples with the same
						// timestamp keep the stored client.
						if(timediff <= 0){
							temClients.add(previousClient);
							if(!deviceIds.contains(deviceKey)){
								deviceIds.add(deviceKey);
							}
							continue;
						}
						
						// A counter that went down is treated as no traffic. For example, 100 now
						// against 400 stored gives 0, not -300.
						if(rxPacketDiff < 0){
							rxPacketDiff = 0;
						}
						if(txPacketDiff < 0){
							txPacketDiff = 0;
						}
						if(rxbytesDiff < 0){
							rxbytesDiff = 0;
						}
						if(txbytesDiff < 0){
							txbytesDiff = 0;
						}
						// Rates are per second. For example, rxBytes going from 5000 to 15000 over
						// 60000 ms gives a delta of 10000 and 10000*1000/60000, about 166.67 bytes
						// per second.
						rxpps = rxPacketDiff * 1000 / timediff;
						txpps = txPacketDiff * 1000 / timediff;
						rxbps = rxbytesDiff * 1000 / timediff;
						txbps = txbytesDiff * 1000 / timediff;
						validClient.setRxPktDiff(rxPacketDiff);
						validClient.setTxPktDiff(txPacketDiff);
						validClient.setRxBytesDiff(rxbytesDiff);
						validClient.setTxBytesDiff(txbytesDiff);
						validClient.setRxPps(rxpps);
						validClient.setTxPps(txpps);
						validClient.setRxBps(rxbps);
						validClient.setTxBps(txbps);
						temClients.add(validClient);
						if(!deviceIds.contains(deviceKey)){
							deviceIds.add(deviceKey);
						}
					}
				}
			}
		}
		
		// This runs for every id in deviceIds, including devices that produced no clients in this
		// run. Those devices are left with no stored clients after the insert below.
		if(!Utils.isEmpty(deviceIds)){
			removeClientRecords(deviceIds);
		}
		
		if(!Utils.isEmpty(temClients)){
			wirelessClientDBService.adds(temClients);
		}
		
		// The kept clients are returned; handle uses them as the alarm values.
		return temClients;
	}
	
	/**
	 * An empty list deletes nothing. The count returned by the service is only logged, at debug
	 * level.
	 */
	private void removeClientRecords(List<String> deviceIds){
		if(Utils.isEmpty(deviceIds)){
			return;
		}
		long count = wirelessClientDBService.removeByDeviceIds(deviceIds);
		logger.debug("Remove {} records from WirelessClient", count);
	}

	/**
	 * Left empty; the handle result is not used after the run.
	 */
	@Override
	public void postHandle(Boolean handleRes) {
		
	}

	/**
	 * Plain accessors for the injected services; handle and the parsers use these fields directly.
	 */
	public CoreServerCacheService getCoreServerCacheService() {
		return coreServerCacheService;
	}

	public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
		this.coreServerCacheService = coreServerCacheService;
	}

	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	public void setDeviceDBService(DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}

	public WirelessClientDBService getWirelessClientDBService() {
		return wirelessClientDBService;
	}

	public void setWirelessClientDBService(WirelessClientDBService wirelessClientDBService) {
		this.wirelessClientDBService = wirelessClientDBService;
	}

	public WirelessSSIDDBService getWirelessSSIDDBService() {
		return wirelessSSIDDBService;
	}

	public void setWirelessSSIDDBService(WirelessSSIDDBService wirelessSSIDDBService) {
		this.wirelessSSIDDBService = wirelessSSIDDBService;
	}

	public WirelessClientHourDBService getWirelessClientHourDBService() {
		return wirelessClientHourDBService;
	}

	public void setWirelessClientHourDBService(WirelessClientHourDBService wirelessClientHourDBService) {
		this.wirelessClientHourDBService = wirelessClientHourDBService;
	}

	public CoreServerCommonService getCoreServerCommonService() {
		return coreServerCommonService;
	}

	public void setCoreServerCommonService(CoreServerCommonService coreServerCommonService) {
		this.coreServerCommonService = coreServerCommonService;
	}

	public CoreServerAlarmService getCoreServerAlarmService() {
		return coreServerAlarmService;
	}

	/**
	 * The alarm service is called only when at least one alarm param was built in handle.
	 */
	public void setCoreServerAlarmService(CoreServerAlarmService coreServerAlarmService) {
		this.coreServerAlarmService = coreServerAlarmService;
	}
}
