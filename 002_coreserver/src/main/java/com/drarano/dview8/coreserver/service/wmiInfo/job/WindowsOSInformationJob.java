/*
 * Reads the first Win32_OperatingSystem WMI row of each device into a windowsSpecifications map
 * and writes all devices in one batch update limited to that property. Caption, InstallDate and
 * SerialNumber are stored under Edition, InstallOn and ProductID. The two datetimes are
 * reformatted by formatDateTime. Entries with no element id, an empty result map or no OS rows are
 * skipped, and a missing value becomes "N/A".
 */
package com.drarano.dview8.coreserver.service.wmiInfo.job;

import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.monitor.WmiWin32Info;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WindowsOSInformationJob {

	private DeviceDBService deviceDBService;
	
	@SuppressWarnings("unchecked")
	public void handle(List<WmiWin32Info> list) {
		if(Utils.isEmpty(list)) {
			return;
		}
		
		String caption = "Caption";
		String lastboottime = "LastBootUpTime";
		String version = "Version";
		String installdate = "InstallDate";
		String osarchitecture = "OSArchitecture";
		String serialnumber = "SerialNumber";
		Calendar now = Calendar.getInstance();
 
		List<DeviceExtInfo> deviceExtInfos = new ArrayList<DeviceExtInfo>();
		Map<String,Object> windowsSpecifications = null;
		for (WmiWin32Info win32Info : list) {
			if (win32Info.getElementId() == null){
				continue;
			}
			DeviceExtInfo deviceExtInfo = new DeviceExtInfo();
			
			Map<String, List<Map<String, String>>> rs = win32Info.getRs();
			if(Utils.isEmpty(rs)){
				continue;
			}
			
			List<Map<String,String>> wins = (List<Map<String, String>>) rs.get("Win32_OperatingSystem");
			if (Utils.isEmpty(wins)) {
				continue;
			}
			Map<String,String> map = wins.get(0);
			
			// A new map is made for each device, so that each DeviceExtInfo holds its own map
			// instead of all of them sharing the last one.
			windowsSpecifications =new HashMap<String,Object>();
			if(map.get(caption)==null) {
				windowsSpecifications.put("Edition", "N/A");
			} else {
				windowsSpecifications.put("Edition", map.get("Caption"));
			}
			if(map.get(lastboottime)==null) {
				windowsSpecifications.put("LastBootUpTime", "N/A");
			} else {
				windowsSpecifications.put("LastBootUpTime", formatDateTime(map.get(lastboottime),now));
			}
			if(map.get(version)==null) {
				windowsSpecifications.put("Version", "N/A");
			} else {
				windowsSpecifications.put("Version", map.get("Version"));
			}
			if(map.get(installdate)==null) {
				windowsSpecifications.put("InstallOn", "N/A");
			} else {
				windowsSpecifications.put("InstallOn", formatDateTime(map.get(installdate),now));
			}
			if(map.get(osarchitecture)==null) {
				windowsSpecifications.put("OSArchitecture", "N/A");
			} else {
				windowsSpecifications.put("OSArchitecture", map.get("OSArchitecture"));
			}
			if(map.get(serialnumber)==null) {
				windowsSpecifications.put("ProductID", "N/A");
			} else {
				windowsSpecifications.put("ProductID", map.get("SerialNumber"));
			}
			deviceExtInfo.setDeviceId(win32Info.getElementId());
			deviceExtInfo.setWindowsSpecifications(windowsSpecifications);
			deviceExtInfos.add(deviceExtInfo);
		}

		List<String> properties = new ArrayList<String>();
		properties.add("windowsSpecifications");
		// The update is limited to windowsSpecifications and runs even when every entry was
		// skipped.
		deviceDBService.updateSpecifiedExtInfo(deviceExtInfos, properties);
	}

	// Turns a WMI datetime (yyyyMMddHHmmss.ffffff...) into "yyyy-MM-dd HH:mm:ss"
	private String formatDateTime(String timestamp, Calendar calendar) {
        // Only values containing a dot are rebuilt, and everything from the dot on, including any
        // timezone suffix, is dropped. The 14 digits before the dot are split at positions 4, 6,
        // 8, 10 and 12, so there must be at least 14 of them. A value without a dot is returned
        // unchanged.
        if (timestamp.contains(".")) {
        	timestamp = timestamp.substring(0, timestamp.indexOf("."));
        	timestamp = timestamp.substring(0, 4)+'-'+timestamp.substring(4,6)+'-'+timestamp.substring(6,8)+" "+timestamp.substring(8,10)+':'+timestamp.substring(10,12)+':'+timestamp.substring(12,14);
        }        
        return timestamp;
      
    }

	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	public void setDeviceDBService(DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}

}
