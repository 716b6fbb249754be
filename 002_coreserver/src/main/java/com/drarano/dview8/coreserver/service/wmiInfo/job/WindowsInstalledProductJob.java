/*
 * Builds Software records from each device's Win32_Product WMI rows and stores them. Each device
 * is first looked up by element id, and entries whose device or product rows are missing are
 * skipped. Devices whose snmpPrivilege is read-write or read-only only get records when none are
 * stored yet. All other devices have their stored software deleted and replaced on every run.
 */
package com.drarano.dview8.coreserver.service.wmiInfo.job;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.Software;
import com.drarano.dview8.common.model.monitor.WmiWin32Info;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.SoftwareDBService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WindowsInstalledProductJob {

	private DeviceDBService deviceDBService;
	
	private SoftwareDBService softwareDBService;
	
	@SuppressWarnings("unchecked")
	public void handle(List<WmiWin32Info> list) {
		if(Utils.isEmpty(list)) {
			return;
		}
		
		String name = "Name";
		String installdate = "InstallDate";
		// The formatter is a local instance, which matters because SimpleDateFormat is not
		// thread-safe. It is lenient by default, so an out-of-range month such as 13 rolls into
		// the following year instead of raising ParseException.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		List<Software> softwares = null;
		for (WmiWin32Info win32Info : list) {
			
			if (win32Info.getElementId() == null){
				continue;
			}
			Device device = deviceDBService.queryDeviceById(win32Info.getElementId(), new String[]{"snmpPrivilege"});
			if(device == null){
				continue;
			}
			
			Map<String, List<Map<String, String>>> rs = win32Info.getRs();
			if(Utils.isEmpty(rs)){
				continue;
			}
			
			// One timestamp is shared by all records of a device, so they get the same create time
			// and serve as the fallback install date.
			Date now = new Date();
			List<Map<String,String>> products = (List<Map<String, String>>) rs.get("Win32_Product");
			if(Utils.isEmpty(products) ){
				continue;
			}
			
			softwares = new ArrayList<Software>();
			// Index numbering restarts at 1 for each device, following the order of the WMI rows.
			int index = 1;
			for(Map<String,String> product:products){
				Software sf = new Software();
				sf.setIndex(index++);
				if(product.get(name)==null) {
					sf.setName("");
				} else {
					sf.setName(product.get(name));
				}

				if(product.get(installdate)==null) {
					sf.setInstalledDate(now);
					sf.setInstalledTimestamp(now.getTime());
				} else {
					// The first 8 characters are read as yyyyMMdd and rebuilt as yyyy-MM-dd, so
					// the value must have at least 8 characters. If parsing fails, the record
					// falls back to the current time.
					String stamp = product.get(installdate);
					String timeString = stamp.substring(0, 4)+"-"+stamp.substring(4, 6)+"-"+stamp.substring(6, 8);
					Date date=null;
					try {
						date = simpleDateFormat.parse(timeString);
					}catch(ParseException e) {
						date = now;
					}
					sf.setInstalledDate(date);
					sf.setInstalledTimestamp(date.getTime());
				}
				sf.setDeviceId(win32Info.getElementId());
				sf.setType("unknown");
				sf.setCreateTime(now);
				sf.setCreateTimestamp(now.getTime());
				softwares.add(sf);
			}
			
			// For read-write or read-only devices, records are only inserted when the device has
			// no stored software yet, so later runs do not change them.
			if("read-write".equals(device.getSnmpPrivilege()) || "read-only".equals(device.getSnmpPrivilege())){
				Map<String,Object> queryMap = new HashMap<String,Object>();
				queryMap.put("deviceId", device.getId());
				Long count = getSoftwareDBService().pageCount(queryMap);
				if(count == null || count == 0){
					getSoftwareDBService().adds(softwares);
				}
			}else{
				// For any other privilege, including null, the device's software is replaced: old
				// rows are removed first, then the new list is added.
				List<String> deviceIds = new ArrayList<String>();
				deviceIds.add(device.getId());
				getSoftwareDBService().removeByDeviceIds(deviceIds);
				getSoftwareDBService().adds(softwares);
			}
		}
	}

	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	public void setDeviceDBService(DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}

	public SoftwareDBService getSoftwareDBService() {
		return softwareDBService;
	}

	public void setSoftwareDBService(SoftwareDBService softwareDBService) {
		this.softwareDBService = softwareDBService;
	}
}
