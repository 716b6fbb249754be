/*
 * Builds RunProcess records from each device's Win32_Process WMI rows and stores them. The
 * privilege rule matches the installed-product job: read-write or read-only devices only get a
 * first snapshot when no processes are stored. Devices with any other privilege have their
 * processes removed and re-added on each run. Entries with no element id, no device, no result map
 * or no process rows are skipped.
 */
package com.drarano.dview8.coreserver.service.wmiInfo.job;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.RunProcess;
import com.drarano.dview8.common.model.monitor.WmiWin32Info;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.RunProcessDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WindowsProcessJob {

	private DeviceDBService deviceDBService;
	
	private RunProcessDBService runProcessDBService;
	
	@SuppressWarnings("unchecked")
	public void handle(List<WmiWin32Info> list) {
		if(Utils.isEmpty(list)) {
			return;
		}
		
		String name = "Name";
		String processId = "ProcessId";
		String executionState = "ExecutionState";
		String executablePath = "ExecutablePath";
		String commandline = "CommandLine";
		String kernelModeTime = "KernelModeTime";
		String workingSetSize = "WorkingSetSize";
		
		List<RunProcess> runProcesses = null;
		for (WmiWin32Info win32Info : list) {
			if (win32Info.getElementId() == null){
				continue;
			}
			// The device is looked up with a field list naming snmpPrivilege, and only getId and
			// getSnmpPrivilege are used from it below.
			Device device = deviceDBService.queryDeviceById(win32Info.getElementId(), new String[]{"snmpPrivilege"});
			if(device == null){
				continue;
			}
			
			Map<String, List<Map<String, String>>> rs = win32Info.getRs();
			if(Utils.isEmpty(rs)){
				continue;
			}
			
			// One timestamp is taken per device and shared by all of its process records.
			Date now = new Date();
			List<Map<String,String>> processes = (List<Map<String, String>>) rs.get("Win32_Process");
			if(Utils.isEmpty(processes) ){
				continue;
			}
			runProcesses = new ArrayList<RunProcess>();
			for(Map<String,String> proc:processes){
				RunProcess rp = new RunProcess();
				if(proc.get(name)==null) {
					rp.setName("");
				} else {
					rp.setName(proc.get("Name"));
				}
				
				if(proc.get(processId)==null) {
					rp.setProcessId("");
					rp.setProcessIndex(0L);
				} else {
					rp.setProcessId(proc.get("ProcessId"));
					// A non-numeric ProcessId throws NumberFormatException, which is not caught
					// here. That ends the whole handle call, including the devices after this one.
					rp.setProcessIndex(Long.parseLong(proc.get("ProcessId")));
				}
				
				// A missing state is stored as "running". Codes 0 and 3 map to running, 2 to
				// ready, 4 to blocked, and 1 or any other value to other.
				if(proc.get(executionState)==null) {
					rp.setStatus("running");
				} else {
					String temp = proc.get("ExecutionState");
					String status = "other";
					
					if("0".equals(temp)){
						status = "running";
					}
					if("1".equals(temp)){
						status = "other";
					}
					if("2".equals(temp)){
						status = "ready";
					}
					if("3".equals(temp)){
						status = "running";
					}
					if("4".equals(temp)){
						status = "blocked";
					}
					rp.setStatus(status);
				}
				
				if(proc.get(executablePath)==null) {
					rp.setPath("");
				} else {
					rp.setPath(proc.get("ExecutablePath"));
				}
				if(proc.get(commandline)==null) {
					rp.setParameters("");
				} else {
					rp.setParameters(proc.get("CommandLine"));
				}
				if(proc.get(kernelModeTime)==null) {
					rp.setCpuUsageTime(0L);
				} else {
					// The value is divided by 100000 with truncation, so "250000000" gives 2500
					// and "99999" gives 0.
					rp.setCpuUsageTime((Long.parseLong(proc.get("KernelModeTime"))/100000L));
				}
				if(proc.get(workingSetSize)==null) {
					rp.setMemoryUsageSize(0L);
				} else {
					// The value is divided by 1024 with truncation, so "52428800" gives 51200.
					rp.setMemoryUsageSize(Long.parseLong(proc.get("WorkingSetSize"))/1024L);
				}
				rp.setType("unknown");
				rp.setCreateTime(now);
				rp.setCreateTimestamp(now.getTime());
				rp.setDeviceId(win32Info.getElementId());
				runProcesses.add(rp);
			}
			
			// For read-write or read-only devices, processes are only inserted when none are
			// stored for the device, so later snapshots are not saved.
			if("read-write".equals(device.getSnmpPrivilege()) || "read-only".equals(device.getSnmpPrivilege())){
				Map<String,Object> queryMap = new HashMap<String,Object>();
				queryMap.put("deviceId", device.getId());
				Long count = getRunProcessDBService().pageCount(queryMap);
				if(count == null || count == 0){
					getRunProcessDBService().adds(runProcesses);
				}
			}else{
				// For any other privilege, including null, old rows are removed first and then the
				// fresh snapshot is added, which replaces the stored list each run.
				List<String> deviceIds = new ArrayList<String>();
				deviceIds.add(device.getId());
				getRunProcessDBService().removeByDeviceIds(deviceIds);
				getRunProcessDBService().adds(runProcesses);
			}
		}
	}

	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	public void setDeviceDBService(DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}

	public RunProcessDBService getRunProcessDBService() {
		return runProcessDBService;
	}

	public void setRunProcessDBService(RunProcessDBService runProcessDBService) {
		this.runProcessDBService = runProcessDBService;
	}

}
