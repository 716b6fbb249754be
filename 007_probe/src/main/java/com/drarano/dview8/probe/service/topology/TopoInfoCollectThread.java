/*
 * Collects the data needed for a switch's topology from one IP over SNMP and publishes the result.
 * The constructor maps simulator IPs to real addresses. run() seeds a TopologyInfo from the cached
 * device id and MAC, then tries each candidate credential until snmpDiscovery succeeds; an
 * explicit IpCredit, when present, runs afterwards and overrides that choice. snmpDiscovery checks
 * the protocol, settles the MAC, then fills LLDP, FDB, STP and LACP data in that order and can
 * queue VLAN monitor items. A successful result goes into the caller's list and the topology
 * queue, and the Phaser is signalled so a coordinator can wait for every collector.
 */
package com.drarano.dview8.probe.service.topology;

import com.drarano.dview8.common.dto.template.DeviceTemplateDTO;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.mib.SnmpReturn;
import com.drarano.dview8.common.model.mib.VariableBind;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.topology.LldpPortEntry;
import com.drarano.dview8.common.model.topology.TopologyInfo;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.snmp.Snmp4jProvider;
import com.drarano.dview8.common.utils.snmp.SnmpService;
import com.drarano.dview8.probe.base.cache.MonitorCache;
import com.drarano.dview8.probe.base.cache.TemplateCache;
import com.drarano.dview8.probe.base.queues.ProbeQueue;
import com.drarano.dview8.probe.model.monitor.MonitorDevice;
import com.drarano.dview8.probe.model.topology.IpCredit;
import com.drarano.dview8.probe.service.monitor.MonitorUtils;
import com.drarano.dview8.probe.utils.LogPrint;
import com.drarano.dview8.probe.utils.ProbeUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Phaser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 查询交换机拓扑需要的数据
 */
public class TopoInfoCollectThread implements Runnable {

	private final static Logger log = LoggerFactory.getLogger(TopoInfoCollectThread.class);

	private String ip = null;
	private String networkId = null;
	private String siteId = null;
	private Phaser phaser = null;
	/**
	 * Optional explicit credential; when complete it is tried after the credits loop and replaces
	 * whatever that loop chose.
	 */
	private IpCredit ipCredit = null;
	/**
	 * Credential that produced the result, set in run() and later used for its port when mapping a
	 * real IP back to a simulated one.
	 */
	private Credit credit = null;
	private List<Credit> credits = null;
	/**
	 * Stays false unless setQueryVlanInfo is called before run().
	 */
	private boolean isQueryVlanInfo = false;
	/**
	 * Caller-owned list that receives each successful result; the same object is also offered to
	 * the queue.
	 */
	private List<TopologyInfo> topoInfoList = null;
	/**
	 * Defaults to the shared probe queue; setTopoInfoQueue can swap it before run().
	 */
	private BlockingQueue<TopologyInfo> topoInfoQueue = ProbeQueue.getTopoInfoQueue();

	public TopoInfoCollectThread(String ip, IpCredit ipCredit, String siteId, String networkId, List<Credit> credits,
			Phaser phaser, List<TopologyInfo> topoInfoList) {
		// Rewrites a simulated IP to its real address so every SNMP request targets a reachable
		// host.
		if (ProbeUtils.isSimulatedIp(ip)) {
			ip = ProbeUtils.getSimulatorRealIp(ip);
		}
		// The IpCredit is changed in place, so the caller's object sees the rewritten IP as well.
		if (ipCredit != null && ipCredit.getIp() != null) {
			if (ProbeUtils.isSimulatedIp(ipCredit.getIp())) {
				ipCredit.setIp(ProbeUtils.getSimulatorRealIp(ip));
			}
		}
		this.ip = ip;

		this.ipCredit = ipCredit;
		this.siteId = siteId;
		this.networkId = networkId;
		this.credits = credits;
		this.phaser = phaser;
		this.topoInfoList = topoInfoList;
	}

	@Override
	public void run() {
		Map<String, String> ip2DeviceIdMap = MonitorCache.getIp2DeviceIdMap();
		String macAddr = null;
		// An IP with no cached device leaves deviceId and MAC null, so snmpDiscovery has to read
		// the MAC from the device.
		String deviceId = ip2DeviceIdMap.get(ip);

		if (!Utils.isEmpty(deviceId)) {
			Map<String, MonitorDevice> id2MonitorDevsMap = MonitorCache.getId2MonitorDevMap();
			MonitorDevice device = id2MonitorDevsMap.get(deviceId);
			if (device != null) {
				macAddr = device.getMacAddr();
			}
		}

		TopologyInfo topologyInfo = new TopologyInfo();
		topologyInfo.setId(deviceId);
		topologyInfo.setIp(ip);
		topologyInfo.setMac(macAddr);
		try {
			boolean findFlag = false;
			TopologyInfo topologyTemp = null;

			// Credentials are tried in list order and the first non-null result wins; a null
			// result means the protocol check or the MAC read failed for that credential.
			if (!Utils.isEmpty(credits)) {
				for (Credit creditItem : credits) {
					topologyTemp = snmpDiscovery(ip, creditItem, topologyInfo, deviceId);
					if (topologyTemp != null) {
						findFlag = true;
						credit = creditItem;
						break;
					}
				}
			}

			// Runs even when the loop already succeeded, and forces findFlag true, so publication
			// then depends only on this second call; if it fails, topologyInfo becomes null and
			// nothing is published.
			if ((ipCredit != null) && (ipCredit.getCredit() != null) && (ipCredit.getIp() != null)) {
				findFlag = true;
				ip = ipCredit.getIp();
				credit = ipCredit.getCredit();
				topologyInfo = snmpDiscovery(ipCredit.getIp(), credit, topologyInfo, deviceId);
			}

			if (topologyInfo != null && findFlag) {

				topologyInfo.setNetworkId(networkId);
				topologyInfo.setSiteId(siteId);
				// The list and the queue hold the same object, so the IP rewrite below is visible
				// through both.
				this.topoInfoList.add(topologyInfo);
				// 模拟器中IP需要替换回去
				if (ProbeUtils.isUsedSimulatorRealIP(topologyInfo.getIp())) {
					// Uses the chosen credential's port to rebuild the simulated address shown to
					// consumers.
					topologyInfo.setIp(ProbeUtils.getSimulatedIp(credit.getPort(), topologyInfo.getIp()));
				}
				if (LogPrint.LogDiscover) {
					log.info("[Discover @ TopologyInfo] IP:{},TopologyInfo:{}", topologyInfo.getIp(),
							Utils.obj2JsonStr(topologyInfo));
				}
				// offer does not block: a full queue drops the result with an error log, while the
				// list still keeps it.
				boolean flag = topoInfoQueue.offer(topologyInfo);
				if (!flag) {
					log.error("Put TopologyInfo to queue failed.{}.{}", topologyInfo, Utils.getLineInfo());
				}
			}

			// Arrives on the normal path even when no credential worked, so a waiting coordinator
			// is released either way.
			if (phaser != null) {
				phaser.arrive();
			}

		} catch (Throwable e) {
			log.error("Discovery Topology Info call service failed: ", e);
			if (phaser != null) {
				// On any Throwable the party deregisters instead, so later phases no longer count
				// this collector.
				phaser.arriveAndDeregister();
			}
		}
	}

	/**
	 * Returns null only when SNMP is closed or no valid MAC can be read. Otherwise it returns the
	 * passed-in object, including when a later step threw, because that exception is only logged.
	 * Each call opens its own SNMP listener and closes it in finally.
	 */
	private TopologyInfo snmpDiscovery(String ip, Credit credit, TopologyInfo topologyInfo, String deviceId) {
		Snmp4jProvider snmpService = new Snmp4jProvider();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			snmpService.setTagId("TopoDiscovery_" + this.ip.replace(".", "") + sdf.format(new Date()));
			snmpService.setSnmpListen();

			if (!ProbeUtils.isSnmpProtocolOpen(snmpService, ip, credit)) {
				// 协议不通
				log.error("XXX--- Topology Device -{}-{}' Snmp Protocol is Closed. ---XXX", ip, credit.getPort());
				return null;
			}

			// 获取设备mac
			if (!ProbeUtils.isValidMac(topologyInfo.getMac())) {
				SnmpReturn snmpReturn = snmpService.snmpGet(ip, ".1.3.6.1.2.1.17.1.1.0", credit, null);
				String mac = ProbeUtils.getSnmpReturnValue(snmpReturn);
				if (!ProbeUtils.isSnmpValueVaild(mac)) {
					return null;
				}
				topologyInfo.setMac(mac);
				topologyInfo.setBridgeAddress(mac);
			} else {
				topologyInfo.setBridgeAddress(topologyInfo.getMac());
			}
			// A valid reply becomes the LLDP local chassis id, which gates the LLDP walk below.
			SnmpReturn snmpReturn = snmpService.snmpGet(ip, ".1.0.8802.1.1.2.1.3.2.0", credit, null);
			String mac = ProbeUtils.getSnmpReturnValue(snmpReturn);
			if (ProbeUtils.isSnmpValueVaild(mac)) {
				if (topologyInfo.getMac() == null) {
					topologyInfo.setMac(mac);
				}
				topologyInfo.setLldpLocChassisId(mac);
			}
			if (topologyInfo.getLldpLocChassisId() != null) {
				buildLldpTableByWalk(topologyInfo, credit, ip, snmpService);
			}

			if (topologyInfo.getBridgeAddress() != null) {
				buildFdbByWalk(topologyInfo, credit, ip, snmpService);
			}
			// 生成树
			buildStpByWalk(topologyInfo, credit, ip, snmpService);

			// lacp
			buildLACPByWalk(topologyInfo, credit, ip, snmpService, deviceId);
			// vlan
			if (isQueryVlanInfo) {
				queryVlanInfo(ip, credit, snmpService);
			}
		} catch (Exception e) {
			log.error("TopoInfoCollectThread meet exception. -{}", Utils.getErrorMsg(e));
		} finally {
			try {
				snmpService.closeSnmpListen();
			} catch (IOException e) {
				log.error("TopoInfoCollectThread meet exception. -{}", Utils.getErrorMsg(e));
			}
		}
		return topologyInfo;
	}

	/**
	 * Resolves the device's template through the caches, keeps the template whose category id is
	 * "802.1Q VLAN" (the last match if several), builds its monitor items over the open SNMP
	 * session and queues them. Any missing cache entry returns silently. topologyInfo is not
	 * touched.
	 */
	private void queryVlanInfo(String ip, Credit credit, SnmpService snmpService) {
		String deviceId = MonitorCache.getIp2DeviceIdMap().get(ip);
		if (Utils.isEmpty(deviceId)) {
			return;
		}

		MonitorDevice device = MonitorCache.getId2MonitorDevMap().get(deviceId);
		if (device == null) {
			return;
		}
		DeviceTemplateDTO dto = TemplateCache.getDeviceTemplateByDeviceTemId(device.getDeviceTemId());
		if (dto == null) {
			return;
		}
		MonitorTemplate vlanTemplate = null;
		List<MonitorTemplate> mTemplatesTem = dto.getMonitorTemplates();
		if (Utils.isEmpty(mTemplatesTem)) {
			return;
		}
		for (MonitorTemplate mTemplate : mTemplatesTem) {
			if ("802.1Q VLAN".equals(mTemplate.getMonitorCategoryId())) {
				vlanTemplate = mTemplate;
			}
		}
		if (vlanTemplate == null) {
			return;
		}

		List<MonitorItem> monitorItems = Lists.newArrayList();
		List<MonitorTemplate> monitorTemplates = new ArrayList<>();
		monitorTemplates.add(vlanTemplate);
		MonitorUtils.buildDeviceMonitors(deviceId, ip, snmpService, credit, monitorTemplates, monitorItems);

		if (!Utils.isEmpty(monitorItems)) {
			MonitorUtils.putMonitorItems2Queue(monitorItems, deviceId, ip);
		}
	}

	/**
	 * Columns are aligned by position: row i of every walk is assumed to describe the same entry.
	 * When a later column has more rows than the table, extra entries carrying only that field are
	 * appended. For example, 2 subtype rows and 3 chassis-id rows yield a third entry with only
	 * remoteChassisId set.
	 */
	private void buildLldpTableByWalk(TopologyInfo topologyInfo, Credit credit, String ip, SnmpService snmpService) {
		// 先 lldpLocChassisIdSubtype
		SnmpReturn snmpReturn = snmpService.snmpGet(ip, ".1.0.8802.1.1.2.1.3.1.0", credit, null);
		String lldpLocChassisIdSubtype = ProbeUtils.getSnmpReturnValue(snmpReturn);
		if (lldpLocChassisIdSubtype != null) {
			topologyInfo.setLldpLocChassisIdType(lldpLocChassisIdSubtype);
		}

		List<LldpPortEntry> lldpRemPortTable = Lists.newArrayList();

		// 先读取lldpRemChassisIdSubType
		SnmpReturn remoteChassisIdSubtype = snmpService.snmpColumn(ip, ".1.0.8802.1.1.2.1.4.1.1.4", credit, null);
		if (ProbeUtils.isSnmpValueVaild(remoteChassisIdSubtype)) {
			LldpPortEntry portEntry;
			// This first column creates one entry per row; the later columns fill those entries by
			// index.
			for (VariableBind vb : remoteChassisIdSubtype.getResultObject()) {
				String value = vb.getValueStr().trim();
				portEntry = new LldpPortEntry();
				portEntry.setRemoteChassisIdSubtype(value);
				lldpRemPortTable.add(portEntry);
			}
		}

		// 读取lldpRemChassisId
		SnmpReturn remoteChassisId = snmpService.snmpColumn(ip, ".1.0.8802.1.1.2.1.4.1.1.5", credit, null);
		int index = 0;
		if (ProbeUtils.isSnmpValueVaild(remoteChassisId)) {
			LldpPortEntry portEntry;
			for (VariableBind vb : remoteChassisId.getResultObject()) {
				String value = vb.getValueStr().trim();
				if (index >= lldpRemPortTable.size()) {
					portEntry = new LldpPortEntry();
					portEntry.setRemoteChassisId(value);
					lldpRemPortTable.add(portEntry);
				} else {
					lldpRemPortTable.get(index).setRemoteChassisId(value);
				}
				index++;
			}
		}

		// 读取lldpRemPortIdSubtype
		SnmpReturn remotePortIdSubtype = snmpService.snmpColumn(ip, ".1.0.8802.1.1.2.1.4.1.1.6", credit, null);
		index = 0;
		if (ProbeUtils.isSnmpValueVaild(remotePortIdSubtype)) {
			LldpPortEntry portEntry;
			for (VariableBind vb : remotePortIdSubtype.getResultObject()) {

				String value = vb.getValueStr().trim();
				if (index >= lldpRemPortTable.size()) {
					portEntry = new LldpPortEntry();
					portEntry.setPortIdSubtype(value);
					lldpRemPortTable.add(portEntry);
				} else {
					lldpRemPortTable.get(index).setPortIdSubtype(value);
				}
				index++;
			}
		}

		// 读取lldpRemPortId
		SnmpReturn remotePortId = snmpService.snmpColumn(ip, ".1.0.8802.1.1.2.1.4.1.1.7", credit, null);
		index = 0;
		if (ProbeUtils.isSnmpValueVaild(remotePortId)) {
			LldpPortEntry portEntry;
			for (VariableBind vb : remotePortId.getResultObject()) {
				// The local port number is the second-to-last OID token, e.g. an OID ending
				// "...7.0.12.3" yields "12".
				String key = vb.getOid();
				List<String> locPorts = Lists.newArrayList();
				StringTokenizer st1 = new StringTokenizer(key, ".", false);
				while (st1.hasMoreElements()) {
					locPorts.add(st1.nextToken());
				}
				String locPort = null;
				// Fewer than three tokens leaves portIndex null.
				if (locPorts.size() > 2) {
					locPort = locPorts.get(locPorts.size() - 2);
				}

				String value = vb.getValueStr().trim();
				if (index >= lldpRemPortTable.size()) {
					portEntry = new LldpPortEntry();
					portEntry.setPortId(value);
					portEntry.setPortIndex(locPort);
					lldpRemPortTable.add(portEntry);
				} else {
					lldpRemPortTable.get(index).setPortId(value);
					lldpRemPortTable.get(index).setPortIndex(locPort);
				}
				index++;
			}
		}

		// Both tables are set only when non-empty, so consumers see null rather than an empty
		// list.
		if (!Utils.isEmpty(lldpRemPortTable)) {
			topologyInfo.setLldpRemPortTable(lldpRemPortTable);
		}

		List<LldpPortEntry> lldpLocPortTable = Lists.newArrayList();

		// 读取 lldpLocPortIdSubtype
		SnmpReturn localPortIdSubtype = snmpService.snmpColumn(ip, "1.0.8802.1.1.2.1.3.7.1.2", credit, null);
		if (ProbeUtils.isSnmpValueVaild(localPortIdSubtype)) {
			LldpPortEntry portEntry;
			for (VariableBind vb : localPortIdSubtype.getResultObject()) {
				String value = vb.getValueStr().trim();
				portEntry = new LldpPortEntry();
				portEntry.setPortIdSubtype(value);
				lldpLocPortTable.add(portEntry);
			}
		}

		// 读取 lldpLocPortId
		SnmpReturn localPortId = snmpService.snmpColumn(ip, ".1.0.8802.1.1.2.1.3.7.1.3", credit, null);
		index = 0;
		if (ProbeUtils.isSnmpValueVaild(localPortId)) {
			LldpPortEntry portEntry;
			for (VariableBind vb : localPortId.getResultObject()) {
				// For local ports the index is the last OID token, e.g. "...3.7.1.3.5" gives "5".
				String key = vb.getOid();
				List<String> locPortIndexs = Lists.newArrayList();
				StringTokenizer st1 = new StringTokenizer(key, ".", false);
				while (st1.hasMoreElements()) {
					locPortIndexs.add(st1.nextToken());
				}
				String locPortIndex = null;
				if (locPortIndexs.size() > 1) {
					locPortIndex = locPortIndexs.get(locPortIndexs.size() - 1);
				}

				String value = vb.getValueStr().trim();
				if (index >= lldpLocPortTable.size()) {
					portEntry = new LldpPortEntry();
					portEntry.setPortIndex(locPortIndex);
					portEntry.setPortId(value);
					lldpLocPortTable.add(portEntry);
				} else {
					lldpLocPortTable.get(index).setPortIndex(locPortIndex);
					lldpLocPortTable.get(index).setPortId(value);
				}
				index++;
			}
		}

		// 读取 lldpLocPortDesc
		SnmpReturn localPortDesc = snmpService.snmpColumn(ip, ".1.0.8802.1.1.2.1.3.7.1.4", credit, null);
		index = 0;
		if (ProbeUtils.isSnmpValueVaild(localPortDesc)) {
			LldpPortEntry portEntry;
			for (VariableBind vb : localPortDesc.getResultObject()) {
				String value = vb.getValueStr().trim();
				if (index >= lldpLocPortTable.size()) {
					portEntry = new LldpPortEntry();
					portEntry.setPortDesc(value);
					lldpLocPortTable.add(portEntry);
				} else {
					lldpLocPortTable.get(index).setPortDesc(value);
				}
				index++;
			}
		}
		if (!Utils.isEmpty(lldpLocPortTable)) {
			topologyInfo.setLldpLocPortTable(lldpLocPortTable);
		}
	}

	/**
	 * Builds a MAC to bridge-port map, read from the first table or, when that column is invalid,
	 * from the second. Within the chosen branch, MACs whose status value is not "3" are then
	 * removed. A bridge-port to ifIndex map is also built. MACs are decoded from the OID index by
	 * StringUtils.getDECIndex2MAC and upper-cased before use as keys.
	 */
	private void buildFdbByWalk(TopologyInfo topologyInfo, Credit credit, String ip, SnmpService snmpService) {

		Map<String, String> mac2PortIdForwardMap = Maps.newHashMap();
		// 先走iso.3.6.1.2.1.17.7.1.2.2.1.2
		SnmpReturn fdbPort = null;
		fdbPort = snmpService.snmpColumn(ip, ".1.3.6.1.2.1.17.7.1.2.2.1.2", credit, null);

		if (ProbeUtils.isSnmpValueVaild(fdbPort)) {
			if (ProbeUtils.isSnmpValueVaild(fdbPort)) {
				for (VariableBind vb : fdbPort.getResultObject()) {
					String key = vb.getOid();
					String value = vb.getValueStr().trim();
					String mac = StringUtils.getDECIndex2MAC(key);
					// Rows whose OID cannot be decoded to a MAC are skipped.
					if (mac != null) {
						mac = mac.toUpperCase();
						mac2PortIdForwardMap.put(mac, value);
					}
				}
			}
			// 只保留状态为3的条目
			SnmpReturn fdbStatus = null;
			fdbStatus = snmpService.snmpColumn(ip, ".1.3.6.1.2.1.17.7.1.2.2.1.3", credit, null);
			if (ProbeUtils.isSnmpValueVaild(fdbStatus)) {
				for (VariableBind vb : fdbStatus.getResultObject()) {
					String key = vb.getOid();
					String value = vb.getValueStr();
					String mac = StringUtils.getDECIndex2MAC(key);
					// Every status row other than "3" drops its MAC, so a MAC with no status row
					// keeps its port.
					if (!"3".equals(value)) {
						mac2PortIdForwardMap.remove(mac);
					}
				}
			}
		} else {
			// 走老的地址
			fdbPort = snmpService.snmpColumn(ip, ".1.3.6.1.2.1.17.4.3.1.2", credit, null);
			if (ProbeUtils.isSnmpValueVaild(fdbPort)) {
				for (VariableBind vb : fdbPort.getResultObject()) {
					String key = vb.getOid();
					String value = vb.getValueStr().trim();
					String mac = StringUtils.getDECIndex2MAC(key);
					if (mac != null) {
						mac = mac.toUpperCase();
						mac2PortIdForwardMap.put(mac, value);
					}
				}
			}
			// 只保留状态为3的条目
			SnmpReturn fdbStatus = null;
			fdbStatus = snmpService.snmpColumn(ip, ".1.3.6.1.2.1.17.4.3.1.3", credit, null);
			if (ProbeUtils.isSnmpValueVaild(fdbStatus)) {
				for (VariableBind vb : fdbStatus.getResultObject()) {
					String key = vb.getOid();
					String value = vb.getValueStr();
					String mac = StringUtils.getDECIndex2MAC(key);
					if (!"3".equals(value)) {
						mac2PortIdForwardMap.remove(mac);
					}
				}
			}
		}

		if (!Utils.isEmpty(mac2PortIdForwardMap)) {
			topologyInfo.setMac2PortIndexForwardMap(mac2PortIdForwardMap);
		}

		Map<String, String> portId2IfIndexMap = Maps.newHashMap();
		// 读取dot1dBasePortIfIndex
		SnmpReturn fdbPort2If = snmpService.snmpColumn(ip, "1.3.6.1.2.1.17.1.4.1.2", credit, null);
		if (ProbeUtils.isSnmpValueVaild(fdbPort2If)) {
			for (VariableBind vb : fdbPort2If.getResultObject()) {
				String key = vb.getOid();
				String value = vb.getValueStr();
				List<String> locPorts = Lists.newArrayList();
				StringTokenizer st4 = new StringTokenizer(key, ".", false);
				while (st4.hasMoreElements()) {
					locPorts.add(st4.nextToken());
				}
				String locPort = null;
				if (locPorts.size() > 1) {
					locPort = locPorts.get(locPorts.size() - 1);
				}
				if (locPort != null) {
					portId2IfIndexMap.put(locPort, value);
				}
			}
		}

		if (!Utils.isEmpty(portId2IfIndexMap)) {
			topologyInfo.setPortIndex2IfIndexMap(portId2IfIndexMap);
		}
	}

	/**
	 * Maps each port index, taken as the last OID token, to its trimmed column value; the map is
	 * stored only when non-empty.
	 */
	private void buildStpByWalk(TopologyInfo topologyInfo, Credit credit, String ip, SnmpService snmpService) {

		Map<String, String> portIndex2StpStatusMap = Maps.newHashMap();
		SnmpReturn fdbPort = snmpService.snmpColumn(ip, ".1.3.6.1.2.1.17.2.15.1.3", credit, null);
		if (ProbeUtils.isSnmpValueVaild(fdbPort)) {
			for (VariableBind vb : fdbPort.getResultObject()) {
				String key = vb.getOid();
				List<String> locPortIndexs = Lists.newArrayList();
				StringTokenizer st2 = new StringTokenizer(key, ".", false);
				while (st2.hasMoreElements()) {
					locPortIndexs.add(st2.nextToken());
				}
				String locPortIndex = null;
				if (locPortIndexs.size() > 1) {
					locPortIndex = locPortIndexs.get(locPortIndexs.size() - 1);
				}
				String value = vb.getValueStr().trim();
				if (locPortIndex != null) {
					portIndex2StpStatusMap.put(locPortIndex, value);
				}
			}
		}

		if (!Utils.isEmpty(portIndex2StpStatusMap)) {
			topologyInfo.setPortIndex2StpStatusMap(portIndex2StpStatusMap);
		}
	}

	/**
	 * Finds the LACP template for the device's soid, builds its monitor items over the same SNMP
	 * session and keeps only the first item. Without a template, nothing is set.
	 */
	private void buildLACPByWalk(TopologyInfo topologyInfo, Credit credit, String ip, SnmpService snmpService,
			String devId) {
		String soid = MonitorCache.getIp2SoidMap().get(ip);
		MonitorTemplate lacpTemplate = TemplateCache.getDeviceMonitorTemplateBySoidAndType(soid,
				MonitorCategoryEnum.LACP_INFO);
		if (lacpTemplate != null) {
			List<MonitorItem> lacpMonitorItems = new ArrayList<>();
			MonitorUtils.buildDeviceMonitors(devId, ip, snmpService, credit, Arrays.asList(lacpTemplate),
					lacpMonitorItems);
			if (!Utils.isEmpty(lacpMonitorItems)) {
				topologyInfo.setLacpMonitorItem(lacpMonitorItems.get(0));
			}
		}
	}

	/**
	 * Expands each hex digit to 4 bits, e.g. "A1" gives "10100001". Null or odd-length input
	 * returns null, and a non-hex digit makes parseInt throw NumberFormatException.
	 */
	public String hexString2binaryString(String hexString) {

		if (hexString == null || hexString.length() % 2 != 0)
			return null;
		String bString = "", tmp;
		for (int i = 0; i < hexString.length(); i++) {
			// Prefixing "0000" and keeping the last four characters zero-pads each digit, e.g. "1"
			// becomes "00001" and then "0001".
			tmp = "0000" + Integer.toBinaryString(Integer.parseInt(hexString.substring(i, i + 1), 16));
			bString += tmp.substring(tmp.length() - 4);
		}
		return bString;
	}

	public void setQueryVlanInfo(boolean isQueryVlanInfo) {
		this.isQueryVlanInfo = isQueryVlanInfo;
	}

	public void setTopoInfoQueue(BlockingQueue<TopologyInfo> topoInfoQueue) {
		this.topoInfoQueue = topoInfoQueue;
	}
}
