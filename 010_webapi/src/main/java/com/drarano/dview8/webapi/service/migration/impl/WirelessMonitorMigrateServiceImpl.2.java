package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.monitor.WirelessClient;
import com.drarano.dview8.common.model.monitor.WirelessSSID;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.wireless.WirelessClientDBService;
import com.drarano.dview8.database.service.wireless.WirelessSSIDDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.migration.WirelessMonitorMigrateService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.utils.Lists;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Copies wireless client and SSID rows from the source Mongo tables into the local stores, 100
 * documents per page, recording progress per table through MigrationStatisticsService.
 */
@Service
public class WirelessMonitorMigrateServiceImpl implements WirelessMonitorMigrateService {
	private static final Logger log = LoggerFactory.getLogger(WirelessMonitorMigrateServiceImpl.class);
	@Autowired
	private Dv7DataMovePersistence dv7DataMovePersistence;
	@Autowired
	private MigrationStatisticsService migrationStatisticsService;
	@Autowired
	private WirelessClientDBService wirelessClientDBService;
    @Autowired
    private WirelessSSIDDBService wirelessSSIDDBService;
    @Autowired
	private DeviceDBService deviceDBService;
	
	/**
	 * Returns true when the table finished, was already SUCCESS or Failure, or had no rows.
	 * Returns false only when an exception escapes, after recording Failure with its message.
	 */
	@Override
    public boolean migrateWirelessClient(MongoURIParamsV2 input){
        try {
        	MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WirelessClient_Info");
        	// A table already marked SUCCESS or Failure is never migrated again, so a failed run
        	// stays failed until that status is changed elsewhere.
        	if (tableStatus != null&&(tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue()||tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())) {
				return true;
			}
        	// The total is read once; rows added to the source after this point are not paged.
        	long count = dv7DataMovePersistence.count(input,"Snr_WirelessClient_Info");
        	long migrationWirelessClientCount = 0;
        	migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(),0L,null,"Snr_WirelessClient_Info",count,migrationWirelessClientCount);
        	if (count<=0) {
        		migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,null,"Snr_WirelessClient_Info",count,migrationWirelessClientCount);
				return true;
			}
        	// These maps and the id list are created once and passed to every lookup for all
        	// pages.
        	Map<String, WirelessSSID> radioInterfaceName2Ssid = new HashMap<>();
			Map<String, WirelessSSID> ssid2Ssid = new HashMap<>();
			List<String> useDeviceIds = new ArrayList<>();
        	WirelessClient wirelessClient = null;
        	List<Document> wirelessClientList = null;
        	int j = 1;
        	// Walks pages by the starting count. For a count of 250, i runs 250, 150, 50, so pages
        	// 1, 2 and 3 are read.
        	for (long i = count; i > 0; i -= 100) {
        		// Checked again on every page, so a status set to SUCCESS or Failure elsewhere
        		// stops this loop at the next page.
        		tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_WirelessClient_Info");
            	if (tableStatus != null&&(tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue()||tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())) {
    				return true;
    			}
        		wirelessClientList = dv7DataMovePersistence.selectByPage(input, "Snr_WirelessClient_Info", j, 100L);
        		j++;
        		List<WirelessClient> wirelessClients = Lists.newArrayList();
        		for (Document client : wirelessClientList) {
        			// Rows without _id or DevId are logged and skipped, as are rows whose device
        			// or AP is not found.
        			if (client.get("_id")==null||client.get("DevId")==null) {
        				log.error("Object: {}, Data abnormity",client);
        				continue;
        			}
        			String deviceId = StringUtils.resetId(client.getString("DevId"));
        			if (!deviceDBService.checkDevice(deviceId)) {
        				log.error("Object: {}, wirelessClient device doesn't exist",client);
        				continue;
        			}
        			// With no APId, the client's own device is used as its AP.
        			String apId = client.get("APId")==null?deviceId:StringUtils.resetId(client.getString("APId"));
        			if (!deviceDBService.checkDevice(apId)) {
        				log.error("Object: {}, wirelessClient ap device doesn't exist",client);
        				continue;
        			}
        			wirelessClient = new WirelessClient();
        			wirelessClient.setDeviceId(deviceId);
        			wirelessClient.setApId(apId);
        			wirelessClient.setApMacAddress(client.get("APMacAddress")==null?null:client.getString("APMacAddress"));
        			wirelessClient.setAssociatingSwitch(client.get("clientAssociatingSwitch")==null?null:client.getString("clientAssociatingSwitch"));
        			wirelessClient.setAuthenticated(client.get("AuthenticatedMode")==null?null:client.getString("AuthenticatedMode"));
        			wirelessClient.setAuthTime(client.get("CreatedTime")==null?null:client.getDate("CreatedTime"));
        			wirelessClient.setClientBSSID(client.get("clientBSSID")==null?null:client.getString("clientBSSID"));
        			wirelessClient.setClientRadioInterface(client.get("clientRadioInterface")==null?null:client.getString("clientRadioInterface"));
        			wirelessClient.setConnectionTime(client.get("Age")==null?null:Utils.formatSysUpTime(client.getString("Age")));
        			wirelessClient.setIndex(client.get("Index")==null?null:client.getInteger("Index"));
        			wirelessClient.setIp(client.get("ClientIP")==null?null:client.getString("ClientIP"));
        			wirelessClient.setMac(client.get("ClientMac")==null?null:client.getString("ClientMac"));
        			wirelessClient.setRadioInterface(client.get("radioInterface")==null?null:client.getString("radioInterface"));
        			wirelessClient.setSsid(client.get("SSIDName")==null?null:client.getString("SSIDName"));
        			// Without an SSID name, derive it from the device's radio interface or BSSID
        			if (!Utils.isEmpty(wirelessClient.getRadioInterface())&& Utils.isEmpty(wirelessClient.getSsid())) {
						// The returned map replaces the local one, so the next lookup uses
						// whatever this call gave back.
						radioInterfaceName2Ssid = radioInterfaceName2Ssid(deviceId, radioInterfaceName2Ssid,
								useDeviceIds, ssid2Ssid);
						// Key is device id plus the trimmed, lower-cased interface. For interface
						// "Wlan0" the key is the id followed by "wlan0", then the id followed by
						// "wlan0vap0".
						WirelessSSID ssid = radioInterfaceName2Ssid
								.get(deviceId + wirelessClient.getRadioInterface().trim().toLowerCase());
						if (ssid == null) {
							ssid = radioInterfaceName2Ssid
									.get(deviceId + (wirelessClient.getRadioInterface() + "vap0").trim().toLowerCase());
						}
						if (ssid == null) {
							ssid = ssid2Ssid.get(deviceId+wirelessClient.getClientBSSID() + wirelessClient.getSsid());

						}
						// A matched SSID also supplies protocol and authentication type; without a
						// match those stay unset.
						if (ssid != null) {
							wirelessClient.setSsid(ssid.getSsidName());
							wirelessClient.setProtocol(ssid.getWifiMode());
							wirelessClient.setAuthenticationType(ssid.getSsidAuthenticationMode());
						}
					}
        			// Missing counters become 0. A present counter must be stored as a double; any
        			// other type throws and ends the whole run as Failure.
        			wirelessClient.setRxBytes(client.get("RxBytes")==null?0:client.getDouble("RxBytes"));
        			wirelessClient.setRxPackets(client.get("RxPackets")==null?0:client.getDouble("RxPackets"));
        			wirelessClient.setSwitchIpAddress(client.get("clientSwitchIpAddress")==null?null:client.getString("clientSwitchIpAddress"));
        			wirelessClient.setSwitchMacAddress(client.get("clientSwitchMacAddress")==null?null:client.getString("clientSwitchMacAddress"));
        			wirelessClient.setTxBytes(client.get("TxBytes")==null?0:client.getDouble("TxBytes"));
        			wirelessClient.setTxPackets(client.get("TxPackets")==null?0:client.getDouble("TxPackets"));
        			// ExecTime gives both the create date and its epoch milliseconds; both stay
        			// null when it is absent.
        			Date now = client.get("ExecTime")==null?null:client.getDate("ExecTime");
        			wirelessClient.setCreateTime(now);
        			wirelessClient.setCreateTimestamp(now==null?null:now.getTime());
        			migrationWirelessClientCount++;
        			wirelessClients.add(wirelessClient);
        		}
        		// A failed batch insert is logged and the loop goes on to the next page. The
        		// running count has already been raised for that page's rows.
        		try {
        			wirelessClientDBService.adds(wirelessClients);
        			// The count passed here is the running total over all pages, not this page's
        			// size.
        			migrationStatisticsService.modifyMigrationSum(null, null, "Snr_WirelessClient_Info", migrationWirelessClientCount, null, null);
        		} catch (Exception e) {
        			// Logs only the last client built, which is null if every row on every page so
        			// far was skipped.
        			log.error("Object: {}, add wirelessClient failed , Exception : {}",wirelessClient,e);
        		}
			}
        	migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(),0L,null,"Snr_WirelessClient_Info",count,migrationWirelessClientCount);
			return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}",e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), "Snr_WirelessClient_Info", null, null, null);
			return false;
        }
    }

	/**
	 * Same paging, skipping and status rules as the client migration, applied to the SSID table.
	 */
	@Override
	public boolean migrateWirelessSSID(MongoURIParamsV2 input) {
		try {
			MigrationStatistics tableStatus = migrationStatisticsService
					.queryMigrationStatisticsByTableName("Snr_Wireless_Info");
			if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
					|| tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
				return true;
			}
			long count = dv7DataMovePersistence.count(input, "Snr_Wireless_Info");
			long migrationWirelessSsidCount = 0;
			migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null,
					"Snr_Wireless_Info", count, migrationWirelessSsidCount);
			
			if (count <= 0) {
				migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
						"Snr_Wireless_Info", count, migrationWirelessSsidCount);
				return true;
			}
			WirelessSSID wirelessSSID = null;
			List<Document> wirelessSSIDList = null;
			int j = 1;
			for (long i = count; i > 0; i -= 100) {
				tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Snr_Wireless_Info");
				if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
						|| tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
					return true;
				}
				wirelessSSIDList = dv7DataMovePersistence.selectByPage(input, "Snr_Wireless_Info", j, 100L);
				j++;
				List<WirelessSSID> wirelessSSIDS = Lists.newArrayList();
				for (Document ssid : wirelessSSIDList) {
					if (ssid.get("_id") == null || ssid.get("DevId") == null) {
						log.error("Object: {}, Data abnormity", ssid);
						continue;
					}
					String deviceId = StringUtils.resetId(ssid.getString("DevId"));
					if (!deviceDBService.checkDevice(deviceId)) {
						log.error("Object: {}, wirelessSSID device doesn't exist", ssid);
						continue;
					}
					// With no APId, the SSID's own device is used as its AP.
					String apId = ssid.get("APId") == null ? deviceId : StringUtils.resetId(ssid.getString("APId"));
					if (!deviceDBService.checkDevice(apId)) {
						log.error("Object: {}, wirelessSSID ap device doesn't exist", ssid);
						continue;
					}
					wirelessSSID = new WirelessSSID();
					wirelessSSID.setDeviceId(deviceId);
					wirelessSSID.setApId(apId);
					wirelessSSID.setApMode(ssid.get("ApMode")==null?null:ssid.getString("ApMode"));
					// Channel and SSIDIndex default to 0 when missing; the other text and index
					// fields default to null.
					wirelessSSID.setChannel(ssid.get("Channel")==null?0:ssid.getInteger("Channel"));
					wirelessSSID.setIndex(ssid.get("Index")==null?null:ssid.getInteger("Index"));
					wirelessSSID.setInterfaceName(ssid.get("InterfaceName")==null?null:ssid.getString("InterfaceName"));
					wirelessSSID.setManagedApMac(ssid.get("ManagedApMac")==null?null:ssid.getString("ManagedApMac"));
					wirelessSSID.setPrimarySsid(ssid.get("PrimarySsid")==null?null:ssid.getString("PrimarySsid"));
					wirelessSSID.setRadioBand(ssid.get("RadioBand")==null?null:ssid.getString("RadioBand"));
					wirelessSSID.setRadioId(ssid.get("RadioId")==null?null:ssid.getString("RadioId"));
					wirelessSSID.setRadioMac(ssid.get("RadioMac")==null?null:ssid.getString("RadioMac"));
					wirelessSSID.setRadioName(ssid.get("RadioName")==null?null:ssid.getString("RadioName"));
					// RadioState is unboxed directly, so a document without it throws and the
					// whole run is marked Failure.
					wirelessSSID.setRadioState(ssid.getBoolean("RadioState")?"Enable":"Disable");
					wirelessSSID.setSsidAuthenticationMode(ssid.get("SSIDAuthenticationMode")==null?null:ssid.getString("SSIDAuthenticationMode"));
					wirelessSSID.setSsidIndex(ssid.get("SSIDIndex")==null?0:ssid.getInteger("SSIDIndex"));
					wirelessSSID.setSsidMac(ssid.get("SSIDMac")==null?null:ssid.getString("SSIDMac"));
					wirelessSSID.setSsidName(ssid.get("SSIDName")==null?null:ssid.getString("SSIDName"));
					// A missing SSIDState is treated as disabled.
					Boolean ssidState = ssid.getBoolean("SSIDState");
					if (ssidState==null||!ssidState) {
						
						wirelessSSID.setSsidState("Disable");
					}
					else {
						if (ssidState) {
							wirelessSSID.setSsidState("Enable");
						}
					}
					wirelessSSID.setVapId(ssid.get("VapId")==null?null:ssid.getString("VapId"));
					wirelessSSID.setWifiMode(ssid.get("WifiMode")==null?null:ssid.getString("WifiMode"));
					Date now = ssid.get("ExecTime") == null ? null : ssid.getDate("ExecTime");
					wirelessSSID.setCreateTime(now);
					wirelessSSID.setCreateTimestamp(now == null ? null : now.getTime());
					migrationWirelessSsidCount++;
					wirelessSSIDS.add(wirelessSSID);
				}
				try {
					wirelessSSIDDBService.adds(wirelessSSIDS);
        			migrationStatisticsService.modifyMigrationSum(null, null, "Snr_Wireless_Info", migrationWirelessSsidCount, null, null);
				} catch (Exception e) {
        			log.error("Object: {}, add wirelessClient failed , Exception : {}",wirelessSSID,e);
				}
			}
			// Marked SUCCESS after the last page even if some batches failed to insert.
			migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
					"Snr_Wireless_Info", count, migrationWirelessSsidCount);
			return true;
		} catch (Exception e) {
			log.error("migrate data fail --{}", e);
			migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
					"Snr_Wireless_Info", null, null, null);
			return false;
		}
	}
}
