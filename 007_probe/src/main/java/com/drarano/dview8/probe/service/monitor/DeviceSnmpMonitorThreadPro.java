/*
 * Collects monitoring data for one device in a single pass and is meant to run on a pool thread.
 * run skips devices the monitor cache marks offline and maps simulated addresses to real ones. It
 * gathers HTTP-based items and asks the immediate-monitor service for a WMI refresh. Next it opens
 * an SNMP listener, fetches the device's SNMP credential and, if SNMP answers, collects template
 * items and then port panel data. Items go out through MonitorUtils and port sets through the
 * device-panel-ports queue. While SNMP work runs, the IP is held in the cache's ip-to-timestamp
 * map, and every exit after that point removes it.
 */
package com.drarano.dview8.probe.service.monitor;

import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.monitor.DevicePortsSet;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.PortMonitorItem;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.snmp.Snmp4jProvider;
import com.drarano.dview8.probe.base.cache.CreditCache;
import com.drarano.dview8.probe.base.cache.MonitorCache;
import com.drarano.dview8.probe.base.queues.ProbeQueue;
import com.drarano.dview8.probe.model.monitor.MonitorDevice;
import com.drarano.dview8.probe.service.realtime.monitor.ImmediatelyMonitorService;
import com.drarano.dview8.probe.utils.LogPrint;
import com.drarano.dview8.probe.utils.ProbeUtils;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SNMP监控具体执行，处理一个设备
 * 
 */
public class DeviceSnmpMonitorThreadPro implements Runnable {

	private static final Logger log = LoggerFactory.getLogger(DeviceSnmpMonitorThreadPro.class);
	
	private Credit credit;
	private MonitorDevice monitorDevice;
	/**
	 * Set at the start of run and possibly replaced by a simulator's real address; the catch block
	 * reads it too, so cleanup uses whatever value had been reached.
	 */
	String ip;
	
	private List<MonitorTemplate> monitorTemplates;
	
	private PanelTemplate panelTemplate;
	
	/**
	 * Must be set through setImmediatelyMonitorService before run, because run calls it without a
	 * null check.
	 */
	private ImmediatelyMonitorService immediatelyMonitorService;
	
	public DeviceSnmpMonitorThreadPro(MonitorDevice monitorDevice,
			List<MonitorTemplate> monitorTemplates, PanelTemplate panelTemplate) {
		super();
		this.monitorDevice = monitorDevice;
		this.monitorTemplates = monitorTemplates;
		this.panelTemplate = panelTemplate;
	}


	@Override
	public void run() {
		// A fresh SNMP provider per run; it is closed on the missing-credential and
		// failed-connection returns and in the final cleanup.
		Snmp4jProvider snmpService = new Snmp4jProvider();
		try {
			ip = monitorDevice.getIpAddr();
			if (ip == null) {
				log.info("[Monitor] DeviceSnmpMonitorThread: ip-{} is null:", ip);
				return;
			}
			
			Map<String, MonitorDevice> id2MonitorDevMap = MonitorCache.getId2MonitorDevMap();
			// The offline check applies only to a device the cache already knows; a device with a
			// null id or absent from the cache goes on to be polled.
			if (monitorDevice.getId() != null && !Utils.isEmpty(id2MonitorDevMap) 
					&& id2MonitorDevMap.containsKey(monitorDevice.getId())) {
				MonitorDevice device = id2MonitorDevMap.get(monitorDevice.getId());
				if (!device.isOnline()) {//设备不在线则不处理
					return;
				}
			}
			
			// The rewrite happens before any collection, so every later cache key, queue entry and
			// SNMP request uses the real address.
			if(ProbeUtils.isSimulatedIp(ip)){
				ip = ProbeUtils.getSimulatorRealIp(ip);
			}

			List<MonitorItem> monitorItems = Lists.newArrayList();
			// Fills monitorItems in place with HTTP-based results before any SNMP work, so these
			// are queued even when the device later turns out to have no SNMP credential.
			MonitorUtils.buildDeviceHttpResponse(monitorDevice.getId(), ip, monitorTemplates, monitorItems);

			List<String> deviceIds = new ArrayList<String>();
			deviceIds.add(monitorDevice.getId());
			
			immediatelyMonitorService.immediatelyRefreshByWmiOrCli(deviceIds, "WMI", monitorTemplates);

			if (!Utils.isEmpty(monitorItems)) {
				MonitorUtils.putMonitorItems2Queue(monitorItems, monitorDevice.getId(), ip);
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			snmpService.setTagId("DeviceMonitor_" + ip.replace(".", "") + sdf.format(new Date()));
			snmpService.setSnmpListen();

			// 获取机器对应的SNMP通信凭证
			credit = CreditCache.getDeviceId2SnmpCreditMap().get(monitorDevice.getId());
			if (credit == null) { // 凭证获取不到
				log.info("[Monitor] DeviceSnmpMonitorThread:credit-{} is null: ip({})", credit, ip);
				snmpService.closeSnmpListen();
				return;
			}
			// 正在执行的很IP列表
			MonitorCache.getIp2Timestamp().put(ip, System.currentTimeMillis());

			// 验证SNMP连接
			if (!ProbeUtils.isSnmpProtocolOpenPro(snmpService, ip, credit)) {
				// Reached when the SNMP check with this credential fails: the items gathered so
				// far are queued, the listener closed and the IP released before returning.
				if (!Utils.isEmpty(monitorItems)) {
					MonitorUtils.putMonitorItems2Queue(monitorItems, monitorDevice.getId(), ip);
				}
				snmpService.closeSnmpListen();
				MonitorCache.getIp2Timestamp().remove(ip);
				return;
			}
			
			// SNMP template results are appended to the same monitorItems list that already holds
			// the HTTP items.
			MonitorUtils.buildDeviceMonitors(monitorDevice.getId(), ip, snmpService, credit, monitorTemplates, monitorItems);
			if (!Utils.isEmpty(monitorItems)) {
				MonitorUtils.putMonitorItems2Queue(monitorItems, monitorDevice.getId(), ip);
			}
			
			if (LogPrint.LogSnmpMonitor) {
				log.info("[MonitorResult] IP:{},devId:{}\ntemplates:{}\nresult:{}\n", ip, monitorDevice.getId(), Utils.obj2JsonStr(monitorTemplates), Utils.obj2JsonStr(monitorItems));
			}
			
			/**如果端口监控开启，采集端口数据：端口open状态，入出流量，入出速率，最大入出流量速率值，错误包数，流量占比**/
			List<PortMonitorItem> portMonitorItems = Lists.newArrayList();
			List<String> ifIndexes = PortMonitorUtils.isPortNeedMoitor(monitorDevice);
			
			DevicePortsSet devicePortsSet = new DevicePortsSet();
			// Fills portMonitorItems and devicePortsSet in place, limited to the ifIndex list
			// computed just above.
			PortMonitorUtils.buildDevicePortsByStatus(ip, snmpService, credit, panelTemplate, portMonitorItems, ifIndexes, devicePortsSet);
			
			if (!Utils.isEmpty(portMonitorItems)) {
				devicePortsSet.setDeviceId(monitorDevice.getId());
				devicePortsSet.setDeviceIp(ip);
				
				// When the address in use is a simulator's real IP, the set reports the simulated
				// address derived from the credential's port and that IP.
				if(ProbeUtils.isUsedSimulatorRealIP(ip)){
					//设备若是虚拟ip，取当前ip相同网段虚拟 vip
					devicePortsSet.setDeviceIp(ProbeUtils.getSimulatedIp(credit.getPort(),ip));
				}
				
				devicePortsSet.setPortMonitorItems(portMonitorItems);
				devicePortsSet.setPanelExecuteTime(new Date());
				// The timestamp is the execute time in epoch milliseconds, so both fields always
				// agree.
				devicePortsSet.setTimestamp(devicePortsSet.getPanelExecuteTime().getTime());
				
				if (LogPrint.LogSnmpMonitor) {
					log.info("[PortMonitorResult] IP:{},devId:{}\ntemplates:{}\nresult:{}\n", ip, monitorDevice.getId(), Utils.obj2JsonStr(portMonitorItems), Utils.obj2JsonStr(monitorItems));
				}
				
				// offer does not block; if the queue refuses the set, it is dropped and only
				// logged.
				boolean flag = ProbeQueue.getDevicePanelPortsQueue().offer(devicePortsSet);
				if (!flag) {
					log.info("[Monitor] Put DevicePortsSet to queue failed.{}, {}", ip, Utils.getLineInfo());
				}
			}
		} catch (Exception e) {
			// Releases the IP so a failed run does not leave the device marked as in progress;
			// control then falls through to the cleanup below.
			MonitorCache.getIp2Timestamp().remove(ip);
			log.info("[Monitor] DeviceSnmpMonitorThread meet exception. -{}", Utils.getErrorMsg(e));
		}

		try {
			// Runs after both normal completion and a caught exception; removing an absent key is
			// harmless. An IOException from closing the listener is only logged.
			MonitorCache.getIp2Timestamp().remove(ip);
			snmpService.closeSnmpListen();
		} catch (IOException e) {
			log.info("[Monitor] DeviceSnmpMonitorThread meet exception. -{}", Utils.getErrorMsg(e));
		}
	}
	
	
	public void setImmediatelyMonitorService(final ImmediatelyMonitorService immediatelyMonitorService) {
		this.immediatelyMonitorService = immediatelyMonitorService;
	}

}
