/*
 * Streams device list exports into the HTTP response through DeviceViewService. Each method checks
 * visitor access first. It then wraps the request filter in a PagesInDto with page size 0 and
 * hands it to one of the export methods. deviceDataExport chooses the export from the requested
 * device-type list. The POE and sFlow exports both go to the switch export.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.NetworkInDto;
import com.drarano.dview8.webapi.service.monitor.DataExportService;
import com.drarano.dview8.webapi.service.monitor.DeviceViewService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataExportServiceImpl extends AbstractAuthorityService implements DataExportService {

    @Autowired
    private DeviceViewService deviceViewService;
        
    @Autowired
    private SystemInfoConfig systemInfoConfig;
    
    @Override
    public void deviceDataExport(NetworkInDto input, HttpServletResponse response) throws Exception {
    	// The access check comes before any input is read.
    	Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		List<String> deviceTypes = input.getDeviceTypes();
		PagesInDto<NetworkInDto> pagesInDto = new PagesInDto<>();
		pagesInDto.setEntity(input);
		// All three methods here set page size 0; how 0 is read is decided by deviceViewService.
		pagesInDto.setPageSize(0);
		List<String> switchDevicTypes = new ArrayList<>();
		// Routing compares the whole deviceTypes list with these lists through Utils.isEquals.
		// "Unified Switch" appears in both the switch list and the wireless list, so the list's
		// other entry decides which export runs.
		switchDevicTypes.add("Switch"); switchDevicTypes.add("Unified Switch");
		List<String> wirlessControllerDevicTypes = new ArrayList<>();
		wirlessControllerDevicTypes.add("Wireless Controller");
		wirlessControllerDevicTypes.add("Unified Switch");
		List<String> ApDevicTypes = new ArrayList<>();
		ApDevicTypes.add("AP");
		List<String> hostDevicTypes = new ArrayList<>();
		hostDevicTypes.add("Host");
		List<String> OtherDevicTypes = new ArrayList<>();
		OtherDevicTypes.add("Other");
		// Checked in order: switch, wireless controller, AP, host. A list that matches none of
		// these, including the "Other" list built above, falls through to exportOtherDevice.
		if(Utils.isEquals(deviceTypes, switchDevicTypes)) {
			deviceViewService.exportSwitchDevice(pagesInDto,response);
		}else if(Utils.isEquals(deviceTypes, wirlessControllerDevicTypes)) {
			deviceViewService.exportWirelessDevice(pagesInDto,response);
		}else if(Utils.isEquals(deviceTypes, ApDevicTypes)) {
			deviceViewService.exportAPDevice(pagesInDto,response);
		}else if(Utils.isEquals(deviceTypes, hostDevicTypes)) {
			deviceViewService.exportHostDevice(pagesInDto,response);
		}else {
			deviceViewService.exportOtherDevice(pagesInDto,response);
		}
    }

    @Override
    public void devicePOEDataExport(NetworkInDto input, HttpServletResponse response) throws Exception {
    	Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		PagesInDto<NetworkInDto> pagesInDto = new PagesInDto<>();
		pagesInDto.setEntity(input);
		pagesInDto.setPageSize(0);
		deviceViewService.exportSwitchDevice(pagesInDto,response);		
    }

    @Override
    public void deviceSflowDataExport(NetworkInDto input, HttpServletResponse response) throws Exception {
    	Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
		PagesInDto<NetworkInDto> pagesInDto = new PagesInDto<>();
		pagesInDto.setEntity(input);
		pagesInDto.setPageSize(0);
		deviceViewService.exportSwitchDevice(pagesInDto,response);		
    }

}
