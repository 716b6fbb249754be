/*
 * Collects hardware and domain details from each device's Win32_Processor and Win32_ComputerSystem
 * WMI rows into two maps, deviceSpecifications and domainWorkgroupSettings. It then writes every
 * device in one batch call limited to those two ext-info properties. Entries with no element id or
 * an empty result map are skipped. A device that has results but neither class still gets an entry
 * with two empty maps. A missing WMI value becomes the string "N/A".
 */
package com.drarano.dview8.coreserver.service.wmiInfo.job;

import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.monitor.WmiWin32Info;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsComputerInformationJob {
	private static final Logger logger = LoggerFactory.getLogger(WindowsComputerInformationJob.class);
	
	/**
	 * This field must be set before handle is called, because handle uses it for the final batch
	 * update.
	 */
	private DeviceDBService deviceDBService;
	
	@SuppressWarnings("unchecked")
	public void handle(List<WmiWin32Info> list) {
		// A null or empty list returns before any database call, so nothing is updated.
		if(Utils.isEmpty(list)) {
			return;
		}
		String manufacturer = "Manufacturer";
		String model = "Model";
		String systemtype = "SystemType";
		String totalPhysicalMemory = "TotalPhysicalMemory";
		String primaryOwnerName = "PrimaryOwnerName";
		String name = "Name";
		String workGroup = "Workgroup";
		String domain = "Domain";
		String partOfDomain = "PartOfDomain";
		String domainRole = "DomainRole";
	 
		List<DeviceExtInfo> deviceExtInfos = new ArrayList<DeviceExtInfo>(); 
		for (WmiWin32Info win32Info : list) {

			if (win32Info.getElementId() == null){
				continue;
			}
			DeviceExtInfo deviceExtInfo = new DeviceExtInfo();
			Map<String, Object> deviceSpecifications = new HashMap<String, Object>();
			Map<String, Object> domainWorkgroupSettings = new HashMap<String, Object>();

 
			// The result map is keyed by WMI class name, and each key holds a list of row maps of
			// property name to string value.
			Map<String, List<Map<String, String>>> rs = win32Info.getRs();
			if(Utils.isEmpty(rs)){
				continue;
			}
			
			//Win32_Processor
			List<Map<String,String>> mapsOfProcessor = (List<Map<String, String>>) rs.get("Win32_Processor");
			if(!Utils.isEmpty(mapsOfProcessor)){
				List<String> nameList = new ArrayList<String>();
				for(Map<String,String> mapOfProcessor:mapsOfProcessor){
					if(mapOfProcessor.get("Name") != null){
						nameList.add(mapOfProcessor.get("Name"));
					}
				}
				if(Utils.isEmpty(nameList)){
					deviceSpecifications.put("Processor", "N/A");
				}else{
					deviceSpecifications.put("Processor", nameList);
				}
			}
			
			//Win32_ComputerSystem
			List<Map<String,String>> wins = (List<Map<String, String>>) rs.get("Win32_ComputerSystem");
			if(!Utils.isEmpty(wins)){
				// Only the first Win32_ComputerSystem row is read, and any further rows are
				// ignored.
				Map<String,String> win = wins.get(0);
				
				if(win.get(manufacturer)==null) {
					deviceSpecifications.put("Manufacturer", "N/A");
				} else {
					deviceSpecifications.put("Manufacturer", win.get("Manufacturer"));
				}

				if(win.get(model)==null) {
					deviceSpecifications.put("Model", "N/A");
				} else {
					deviceSpecifications.put("Model", win.get("Model"));
				}

				if(win.get(systemtype)==null) {
					deviceSpecifications.put("SystemType", "N/A");
				} else {
					deviceSpecifications.put("SystemType", win.get("SystemType"));
				}

				if(win.get(totalPhysicalMemory)==null) {
					deviceSpecifications.put("InstalledRAM", "N/A");
				} else {
					try{
						// Bytes are converted to whole gigabytes by integer division by
						// 1073741824, which truncates. For example, 17179869184 gives 16GB and
						// 8589000000 gives 7GB. A non-numeric value is logged, and in that case
						// InstalledRAM is left out of the map.
						Long installedRAM = Long.parseLong(win.get("TotalPhysicalMemory"))/(1024*1024*1024);
						deviceSpecifications.put("InstalledRAM", installedRAM.toString()+"GB");
					}catch(Exception e){
						logger.error(e.getMessage());
					}
				}

				if(win.get(primaryOwnerName)==null) {
					deviceSpecifications.put("PrimaryOwnerName", "N/A");
				} else {
					deviceSpecifications.put("PrimaryOwnerName", win.get("PrimaryOwnerName"));
				}

				if(win.get(name)==null) {
					deviceSpecifications.put("Name", "N/A");
				} else {
					deviceSpecifications.put("Name", win.get("Name"));
				}

				// The stored keys WorkGroup and PartofDomain differ in case from the WMI property
				// names Workgroup and PartOfDomain, so readers must use the stored spelling.
				if(win.get(workGroup)==null) {
					domainWorkgroupSettings.put("WorkGroup", "N/A");
				} else {
					domainWorkgroupSettings.put("WorkGroup", win.get("Workgroup"));
				}

				if(win.get(domain)==null) {
					domainWorkgroupSettings.put("Domain", "N/A");
				} else {
					domainWorkgroupSettings.put("Domain", win.get("Domain"));
				}

				if(win.get(partOfDomain)==null) {
					domainWorkgroupSettings.put("PartofDomain", "N/A");
				} else {
					domainWorkgroupSettings.put("PartofDomain", win.get("PartOfDomain"));
				}
				if(win.get(domainRole)==null) {
					domainWorkgroupSettings.put("DomainRole", "N/A");
				} else {
					String role = "N/A";
					// Codes 0 to 5 map to role names. Any other value, such as "7", keeps the
					// default "N/A".
					if("0".equals(win.get("DomainRole"))){
						role = "Standalone Workstation";
					}
					if("1".equals(win.get("DomainRole"))){
						role = "Member Workstation";
					}
					if("2".equals(win.get("DomainRole"))){
						role = "Standalone Server";
					}
					if("3".equals(win.get("DomainRole"))){
						role = "Member Server";
					}
					if("4".equals(win.get("DomainRole"))){
						role = "Backup Domain Controller";
					}
					if("5".equals(win.get("DomainRole"))){
						role = "Primary Domain Controller";
					}
					domainWorkgroupSettings.put("DomainRole", role);
				}
			}
			// This entry is added even when both maps are empty, which writes empty maps for that
			// device.
			deviceExtInfo.setDeviceId(win32Info.getElementId());
			deviceExtInfo.setDeviceSpecifications(deviceSpecifications);
			deviceExtInfo.setDomainWorkgroupSettings(domainWorkgroupSettings);
			
			deviceExtInfos.add(deviceExtInfo);
 		}

		List<String> properties = new ArrayList<String>();
		properties.add("deviceSpecifications");
		properties.add("domainWorkgroupSettings");
		// The property list limits the write to these two fields. The call is made even when every
		// entry was skipped and deviceExtInfos is empty.
		deviceDBService.updateSpecifiedExtInfo(deviceExtInfos, properties);
	}

	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	public void setDeviceDBService(DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}

}
