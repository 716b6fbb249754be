/*
 * Runs WMI queries against one host on a worker thread and queues the results for the probe. The
 * constructor turns the WMI entries of the given monitor templates into WmiMonitorInput objects.
 * run() then takes one of two paths. With no inputs it runs a device discovery query and offers
 * one result to the discovery queue; otherwise it runs every stored query of each input and offers
 * one result per input to the monitor queue. Calling setDeviceMac before run() supplies the id
 * used for discovery.
 */
package com.drarano.dview8.probe.service.wmic;

import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.monitor.WmiWin32Info;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateWmi;
import com.drarano.dview8.common.utils.IpArp;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.base.queues.ProbeQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WmicCmdThread implements Runnable{

	private static final Logger log = LoggerFactory.getLogger(WmicCmdThread.class);

	private String ip;
	private String elementId;
	private String userName;
	private String password;
	private String domain;
	private AccountCredit credit;
	private String deviceMac;

	private List<WmiMonitorInput> inputs;

	public WmicCmdThread(String elementId,String ip, final AccountCredit credit,final List<MonitorTemplate> mTemlts){
		this.credit = credit;
		// Sets the type on the caller's own credit object, which later travels with discovery
		// results.
		this.credit.setType("WMI");
		this.ip = ip;
		this.userName = credit.getUserName();
		this.password = credit.getPassword();
		this.domain	=	credit.getDomain();
		this.elementId	= elementId;
		if(!Utils.isEmpty(mTemlts)){
			for (final MonitorTemplate mt : mTemlts) {
				// Templates that are null or carry no WMI entries add no input, so when none
				// qualify, inputs stays null and run() does discovery.
				if(mt == null ||mt.getMonitorItem() == null || Utils.isEmpty(mt.getMonitorItem().getWmiList())){
					continue;
				}
				final Map<String,String> name2InputCmdMap = new HashMap<String,String>();
				final List<MonitorTemplateWmi> wqls = mt.getMonitorItem().getWmiList();
				String nameSpace = null;
				String wqlStr = null;
				for (final MonitorTemplateWmi wql : wqls) {
					nameSpace = wql.getNameSpace();
					wqlStr = wql.getWql();
					// Joins namespace and WQL with a tilde for run() to split again; when a query
					// name repeats, only its last entry is kept.
					name2InputCmdMap.put(wql.getName(), nameSpace+"~"+wqlStr);
				}

				final WmiMonitorInput wMonInput = new WmiMonitorInput();
				wMonInput.setMonitorCategoryId(mt.getMonitorCategoryId());
				wMonInput.setMonitorTemplateId(mt.getMonitorTemId());
				wMonInput.setName2InputCmdMap(name2InputCmdMap);
				if(inputs==null){
					inputs = new ArrayList<WmiMonitorInput>();
				}
				inputs.add(wMonInput);
			}
		}
	}



	@Override
	public void run() {
		try {
			if(inputs==null){
				final String nameSpace = "root\\cimv2";
				final String cmd = "SELECT Model,Name,Description FROM Win32_ComputerSystem";
				final List<Map<String,String>> rs = WmicService.executeWmicCmd(ip, userName, password,domain,cmd,nameSpace);
				if(Utils.isEmpty(rs)){
					return;
				}
				// A MAC set beforehand is used as is; otherwise an ARP lookup is tried, and N/A is
				// stored if it finds nothing.
				if (Utils.isEmpty(deviceMac)) {
					deviceMac = IpArp.getMacByArpCmd(ip);
					if (Utils.isEmpty(deviceMac)) {
						deviceMac = "N/A";
					}
				}
				final WmiWin32Info info = new WmiWin32Info();
				info.setElementId(elementId);
				info.setDeviceIp(ip);
				Map<String, List<Map<String, String>>> rsMap = new HashMap<String, List<Map<String,String>>>();
				info.setRs(rsMap);
				info.setId(deviceMac);
				rsMap.put("device discovery", rs);
				info.setCredit(credit);
				ProbeQueue.getWmiDiscoveryQueue().offer(info);
			}else{
				if(!Utils.isEmpty(inputs)){
					for (final WmiMonitorInput input : inputs) {
						WmiWin32Info info = new WmiWin32Info();
						info.setElementId(elementId);
						info.setDeviceIp(ip);
						// Monitor results use the element id as their id, whereas discovery
						// results use the MAC.
						info.setId(elementId);
						info.setMonitorCategoryId(input.getMonitorCategoryId());
						info.setMonitorTemplateId(input.getMonitorTemplateId());
						Map<String, List<Map<String, String>>> rsMap = new HashMap<String, List<Map<String,String>>>();
						info.setRs(rsMap);
						Map<String, String> name2InputCmdMap = input.getName2InputCmdMap();
						if(name2InputCmdMap==null){
							continue;
						}
						final Set<String> names = name2InputCmdMap.keySet();
						for (final String name : names) {
							final String inputCmd = name2InputCmdMap.get(name);
							String[] nameSpace_wqlStr = inputCmd.split("~");
							// Entries that do not split into both a namespace and a query are
							// skipped rather than run.
							if(nameSpace_wqlStr ==null || nameSpace_wqlStr.length<2){
								continue;
							}
							// A failing query is logged and left out of rsMap, while the remaining
							// queries and the queue offer still go ahead.
							try {
								List<Map<String, String>> rs =  WmicService.executeWmicCmd(ip, userName, password,domain,nameSpace_wqlStr[1],nameSpace_wqlStr[0]);
								rsMap.put(name, rs);
							} catch (Exception e) {
								log.error("user({}), WmicService.executeWmicCmd exception for {}. -{}", userName, name, Utils.getErrorMsg(e));
							}
						}
						ProbeQueue.getWmiMonitorQueue().offer(info);
					}
				}
			}
		} catch (Throwable e) {
			log.error("user({}), WmicService.executeWmicCmd exception. -{}", userName,Utils.getErrorMsg(e));
		}
	}



	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

}
