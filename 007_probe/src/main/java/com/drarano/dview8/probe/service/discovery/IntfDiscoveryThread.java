/*
 * Discovers the network interfaces of one device over SNMP and hands them to the probe's interface
 * queue as a single batch. run checks its inputs and calls snmpDiscovery. snmpDiscovery opens an
 * SNMP listener, fills ports through buildPortByWalkOld and then closes the listener.
 * buildPortByWalkOld first reads the column that pairs port numbers with interface indexes, then
 * builds one Interface per interface-index row, then fills in status, MAC, description, speed and
 * name column by column. run stamps each result with an id, the device IP and MAC and the network
 * id, then offers the batch to the queue and counts down the shared latch so the caller waiting on
 * it can go on.
 */
package com.drarano.dview8.probe.service.discovery;

import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.device.Interfaces;
import com.drarano.dview8.common.model.mib.SnmpReturn;
import com.drarano.dview8.common.model.mib.VariableBind;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.snmp.Snmp4jProvider;
import com.drarano.dview8.common.utils.snmp.SnmpService;
import com.drarano.dview8.probe.base.queues.ProbeQueue;
import com.drarano.dview8.probe.config.SpringContext;
import com.drarano.dview8.probe.config.SysConfigParam;
import com.drarano.dview8.probe.service.monitor.MonitorUtils;
import com.drarano.dview8.probe.utils.LogPrint;
import com.drarano.dview8.probe.utils.ProbeUtils;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntfDiscoveryThread implements Runnable {
	private static final Logger log = LoggerFactory.getLogger(IntfDiscoveryThread.class);

	/**
	 * Holds the address actually queried; the constructor swaps a simulated IP for its real one.
	 */
	private String ip = null;
	private String devMac = null;
	/**
	 * Shared with the caller that started this task; the caller waits until the latch reaches
	 * zero.
	 */
	private CountDownLatch downLatch = null;
	private Credit credit = null;
	private String networkId = null;
	private String soid = null;

	IntfDiscoveryThread(String devMac, String ip, Credit credit,String soid, CountDownLatch downLatch, String networkId) {
		// A simulated address is swapped for the real one here; run maps it back using the
		// credit's port before the interfaces are queued.
		if (ProbeUtils.isSimulatedIp(ip)) {
			ip = ProbeUtils.getSimulatorRealIp(ip);
		}
		this.ip = ip;
		this.soid = soid;
		this.credit = credit;
		this.downLatch = downLatch;
		this.devMac = devMac;
		this.networkId = networkId;
	}

	@Override
	public void run() {
		// Missing inputs end the task at once, without any SNMP traffic.
		if (credit == null || ip == null || downLatch == null) {
			log.error("Discovery Interface input is null. credit-{}, ip-{}, phaser-{}", credit, ip, downLatch.getCount());
			downLatch.countDown();
			return;
		}
		try {
			// A null or empty result skips the queue entirely, but the latch is still counted down
			// below.
			List<Interface> interfaces = this.snmpDiscovery(this.soid, this.devMac, this.ip, this.credit);
			if (!Utils.isEmpty(interfaces)) {
				BlockingQueue<Interfaces> intfQueue = ProbeQueue.getInterfaceQueue();

				Interfaces ifs = new Interfaces();
				ifs.setInterfaces(Lists.<Interface> newArrayList());

				for (Interface intf : interfaces) {
					// Each run gives fresh random ids, so the same port found twice gets two
					// different ids.
					intf.setId(UUID.randomUUID().toString());
					intf.setDeviceIp(ip);
					intf.setDeviceMacAddr(devMac);
					intf.setNetworkId(networkId);
					// The real IP was queried, but the stored device IP goes back to the simulated
					// form so records match what the caller passed in.
					if (ProbeUtils.isUsedSimulatorRealIP(ip)) {
						String simulatedIp = ProbeUtils.getSimulatedIp(credit.getPort(), ip);
						intf.setDeviceIp(simulatedIp);
					}
					ifs.getInterfaces().add(intf);
				}
				if (LogPrint.LogDiscover) {
					log.info("[Discover @ Interface] IP:{},SOID:{},Interfaces:{}", ip, soid, Utils.obj2JsonStr(ifs));
				}
				// offer does not block; when the queue is full it returns false and this whole
				// batch is dropped after logging.
				boolean flag = intfQueue.offer(ifs);
				if (!flag) {
					log.error("Put Interface to queue failed.\n--{}\n--{}", ifs, Utils.getLineInfo());
				}
			}
			downLatch.countDown();
		} catch (Throwable e) {
			log.error("DiscoveryDevice {} Task failed: {} ", ip, e);
			downLatch.countDown();
		}
	}

	private List<Interface> snmpDiscovery(String soid, String devMac, String ip, Credit credit) {
		List<Interface> interfaces = null;
		// For these system object ids no SNMP queries are made and null is returned, which run
		// treats like an empty result.
		if ("1.3.6.1.4.1.311.1.1.3.1.1".equals(soid) || "1.3.6.1.4.1.8072.3.2.10".equals(soid)) {
			
			return interfaces;
		}
		if ("1.3.6.1.4.1.311.1.1.3.1.2".equals(soid) || "1.3.6.1.4.1.8072.3.2.255".equals(soid)) {
			
			return interfaces;
		}
		if ("1.3.6.1.4.1.311.1.1.3.1.3".equals(soid)) {
			
			return interfaces;
		}
		
		Snmp4jProvider snmpService = null;
		snmpService = new Snmp4jProvider();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			// The tag joins "Interface_", the IP with its dots removed and a 14-digit
			// yyyyMMddHHmmss stamp.
			snmpService.setTagId("Interface_" + this.ip.replace(".", "") + sdf.format(new Date()));
			snmpService.setSnmpListen();
			// Errors from the walk are caught here, so the listener is still closed below and
			// interfaces stays null.
			interfaces = buildPortByWalkOld(devMac, ip, credit, snmpService);
		} catch (Throwable e) {
			log.error("Discovery Port meet Exception. -{}", e);
		}
		try {
			snmpService.closeSnmpListen();
		} catch (IOException e) {
			log.error("Discovery Port meet Exception. -{}", e);
		}
		return interfaces;
	}

	/**
	 * Each column read maps the OID suffix of a row to a port through index2InterfaceMap; rows
	 * with no matching port are skipped. Returns null when the first interface column cannot be
	 * read, and an empty list when no row gives a usable port.
	 */
	private List<Interface> buildPortByWalkOld(String devMac, String ip, Credit credit, SnmpService  snmpService) {
		Map<String, Interface> index2InterfaceMap = new HashMap<>();
		Integer maxIndex = null;
		List<String> ifIndexList = Lists.newArrayList();

		Map<String, String> ifIndex2PortIndexMap = new HashMap<>();
		Map<String, String> portIndex2IfIndexMap = new HashMap<>();

		// Each row's OID suffix is a port number and its value is an interface index; the two maps
		// let a lookup go either way.
		SnmpReturn ifIndex2PortIndex = snmpService.snmpColumn(ip, "1.3.6.1.2.1.17.1.4.1.2", credit, null);
		if (ifIndex2PortIndex != null && ifIndex2PortIndex.getResultObject() != null) {
			String match = "1.3.6.1.2.1.17.1.4.1.2.";
			for (VariableBind vb : ifIndex2PortIndex.getResultObject()) {
				String snmpValue = vb.getOid().trim();
				String ifIndex = vb.getValueStr().trim();
				// The suffix after the column prefix is the port number, e.g. an OID ending in
				// ".3" gives "3".
				String index = snmpValue.substring(match.length(), snmpValue.length());
				ifIndexList.add(ifIndex);

				ifIndex2PortIndexMap.put(ifIndex, index);
				portIndex2IfIndexMap.put(index, ifIndex);

				try {
					// maxIndex keeps the value from the last row that parses as an integer;
					// judgeIndex compares against it.
					maxIndex = Integer.parseInt(ifIndex);
				} catch (Exception e) {
					log.error("Discovery-{}({}) Port Index Convert meet Exception. -{}", new Object[] { ip, credit.getPort(), Utils.getErrorMsg(e) });
				}
			}
		}

		SnmpReturn portIndexes = snmpService.snmpColumn(ip, "1.3.6.1.2.1.2.2.1.1", credit, null);

		if (portIndexes != null && portIndexes.getResultObject() != null) {
			for (VariableBind vb : portIndexes.getResultObject()) {
				Interface port = new Interface();
				String snmpValue = vb.getValueStr().trim();
				
				String queryOid = vb.getOid().trim();
				// A row is marked invalid rather than dropped when judgeIndex returns false.
				boolean find = judgeIndex(ifIndexList,"1.3.6.1.2.1.2.2.1.1",queryOid, maxIndex);
				if(!find) {
					port.setVaildPort(false);
				}
				
				try {
					// If the value is not an integer, the row is logged and skipped before it
					// reaches the map.
					port.setIndex(Integer.parseInt(snmpValue));

					String portIndex = ifIndex2PortIndexMap.get(snmpValue);
					// No port number is known for this interface index, so the index itself is
					// used as the port number unless that number is listed as a port tied to a
					// different interface.
					if (portIndex == null) {
						int pIndex = Integer.parseInt(snmpValue);
						port.setPortIndex(pIndex);

						if (!Utils.isEmpty(portIndex2IfIndexMap)) {
							String ifIndex = portIndex2IfIndexMap.get(snmpValue);
							if (ifIndex != null && !ifIndex.equals(snmpValue)) {
								// Example: value "5" has no port entry, but port 5 maps to
								// interface 12, so the port index becomes 1005 and the port is
								// marked invalid.
								pIndex = 1000 + pIndex;
								port.setPortIndex(pIndex);
								port.setVaildPort(false); // virtual ports are offset by 1000
							}
						}
					} else {
						port.setPortIndex(Integer.parseInt(portIndex));
					}
				} catch (Exception e) {
					log.error("Discovery-{} Port Index Convert meet Exception. -{}", ip, Utils.getErrorMsg(e));
					continue;
				}
				port.setDeviceMacAddr(devMac);
				port.setDeviceIp(ip);
				port.setNetworkId(networkId);

				// Defaults that stand when the later column reads return nothing for this row.
				port.setSpeed(0L);
				port.setLinkStatus("Down");
				port.setAdminStatus("Up");
				// Rows with an index or port index below 1 are left out of the result.
				if (port.getIndex() < 1 || port.getPortIndex() < 1) {
					continue;
				}
				// Keyed by the row's value string; later columns look ports up by OID suffix, so a
				// port gets filled only where the value matches its row suffix.
				index2InterfaceMap.put(snmpValue, port);
			}
			if (Utils.isEmpty(index2InterfaceMap)) {
				return Lists.<Interface> newArrayList();
			}
			
			SnmpReturn portLinkStatuses = snmpService.snmpColumn(ip, "1.3.6.1.2.1.2.2.1.8", credit, null);
			if (portLinkStatuses != null && portLinkStatuses.getResultObject() != null) {
				String match = "1.3.6.1.2.1.2.2.1.8.";
				for (VariableBind vb : portLinkStatuses.getResultObject()) {
					String snmpValue = vb.getValueStr().trim();
					String queryOid = vb.getOid().trim();
					String indexStr = queryOid.substring(match.length(), queryOid.length());
					Interface port = index2InterfaceMap.get(indexStr);
					if (port == null) {
						continue;
					}
					// Only the value "1" counts as Up; any other value, including an empty one, is
					// Down.
					if ("1".equals(snmpValue)) {
						port.setLinkStatus("Up");
					} else {
						port.setLinkStatus("Down");
					}
				}
			}

			SnmpReturn portAdminStatuses = snmpService.snmpColumn(ip, "1.3.6.1.2.1.2.2.1.7", credit, null);
			if (portAdminStatuses != null && portAdminStatuses.getResultObject() != null) {
				String match = "1.3.6.1.2.1.2.2.1.7.";
				for (VariableBind vb : portAdminStatuses.getResultObject()) {
					String snmpValue = vb.getValueStr().trim();
					String queryOid = vb.getOid().trim();
					String indexStr = queryOid.substring(match.length(), queryOid.length());
					Interface port = index2InterfaceMap.get(indexStr);
					if (port == null) {
						continue;
					}
					if ("1".equals(snmpValue)) {
						port.setAdminStatus("Up");
					} else {
						port.setAdminStatus("Down");
					}
				}
			}

			SnmpReturn portMacs = snmpService.snmpColumn(ip, "1.3.6.1.2.1.2.2.1.6", credit, null);
			if (portMacs != null && portMacs.getResultObject() != null) {
				String match = "1.3.6.1.2.1.2.2.1.6.";
				for (VariableBind vb : portMacs.getResultObject()) {
					String snmpValue = vb.getValueStr().trim();
					String queryOid = vb.getOid().trim();
					String indexStr = queryOid.substring(match.length(), queryOid.length());
					Interface port = index2InterfaceMap.get(indexStr);
					if (port == null) {
						continue;
					}
					// Upper-casing leaves an empty MAC string empty instead of failing.
					if (!Utils.isEmpty(snmpValue)) {
						snmpValue = snmpValue.toUpperCase();
					}
					port.setIntfMacAddr(snmpValue);
				}
			}

			SnmpReturn portDescrs = snmpService.snmpColumn(ip, "1.3.6.1.2.1.2.2.1.2", credit, null);
			if (portDescrs != null && portDescrs.getResultObject() != null) {
				String match = "1.3.6.1.2.1.2.2.1.2.";
				for (VariableBind vb : portDescrs.getResultObject()) {
					String snmpValue = vb.getValueStr().trim();
					String queryOid = vb.getOid().trim();
					String indexStr = queryOid.substring(match.length(), queryOid.length());
					Interface port = index2InterfaceMap.get(indexStr);
					if (port == null) {
						continue;
					}
					port.setDescription(snmpValue);
				}
			}

			// The high-speed column is read first; the plain speed column is used only when that
			// read is not valid.
			SnmpReturn portXSpeeds = snmpService.snmpColumn(ip, "1.3.6.1.2.1.31.1.1.1.15", credit, null);
			if (!ProbeUtils.isSnmpValueVaild(portXSpeeds)) {
				SnmpReturn portSpeeds = snmpService.snmpColumn(ip, "1.3.6.1.2.1.2.2.1.5", credit, null);
				if (ProbeUtils.isSnmpValueVaild(portSpeeds)) {
					boolean hasInvalidValue = false;
					String match = "1.3.6.1.2.1.2.2.1.5.";
					for (VariableBind vb : portSpeeds.getResultObject()) {
						String queryOid = vb.getOid().trim();
						String indexStr = queryOid.substring(match.length(), queryOid.length());
						Interface port = index2InterfaceMap.get(indexStr);
						if (port == null) {
							continue;
						}
						if (ProbeUtils.isValidIfSpeed(vb.getValueStr().trim())) {
							Long snmpValue = Long.parseLong(vb.getValueStr().trim());
							port.setSpeed(snmpValue);
						} else {
							port.setSpeed(0L);
							// One bad plain-speed value triggers a second read of the high-speed
							// column, whose values then overwrite the speeds set here if that read
							// is valid.
							hasInvalidValue = true;
						}
					}
					if (hasInvalidValue) {
						portXSpeeds = snmpService.snmpColumn(ip, "1.3.6.1.2.1.31.1.1.1.15", credit, null);
					}
				}
			}
			if (ProbeUtils.isSnmpValueVaild(portXSpeeds)) {
				String match = "1.3.6.1.2.1.31.1.1.1.15.";
				for (VariableBind vb : portXSpeeds.getResultObject()) {
					String queryOid = vb.getOid().trim();
					String indexStr = queryOid.substring(match.length(), queryOid.length());
					Interface port = index2InterfaceMap.get(indexStr);
					if (port == null) {
						continue;
					}
					try {
						Long snmpValue = Long.parseLong(vb.getValueStr().trim());
						// Values above 1,000,000 are taken as already in bits per second; smaller
						// ones are scaled, e.g. 1000 becomes 1,000,000,000.
						if (snmpValue > 1000000L) {
							port.setSpeed(snmpValue);
						} else {
							port.setSpeed(snmpValue * 1000000L);
						}
					} catch (Exception e) {
						log.error("device ip({}), speed Long.parseLong failed.e-{}", ip, Utils.getErrorMsg(e));
						port.setSpeed(0L);
					}
				}
			}

			SnmpReturn portNames = snmpService.snmpColumn(ip, "1.3.6.1.2.1.31.1.1.1.1", credit, null);
			String match = "1.3.6.1.2.1.31.1.1.1.1.";
			if (portNames != null && portNames.getResultObject() != null) {
				for (VariableBind vb : portNames.getResultObject()) {
					String snmpValue = vb.getValueStr().trim();
					String queryOid = vb.getOid().trim();
					String indexStr = queryOid.substring(match.length(), queryOid.length());
					Interface port = index2InterfaceMap.get(indexStr);
					if (port == null) {
						continue;
					}
					port.setName(snmpValue);
				}
			}
			
			// Called only after every column has been applied, so it receives the fully built
			// ports in the same map.
			MonitorUtils.buildDeviceInterfaceByTraffic(ip, snmpService, credit, index2InterfaceMap);
			
			// The list follows HashMap iteration order, not interface index order.
			List<Interface> ports = Lists.newArrayList(index2InterfaceMap.values());
			return ports;
		} 
		return null;
	}
	
	/**
	 * Returns false only when the index list is non-empty, the OID suffix parses, maxIndex is set,
	 * the suffix is above maxIndex and the list lacks it. Example: list ["1","2","3"], maxIndex 3,
	 * suffix "7" gives false.
	 */
	private boolean judgeIndex(List<String> ifIndexList,String inputOid,String queryOid,Integer maxIndex) {
		if(Utils.isEmpty(ifIndexList)) {
			return true;
		}
		
		String match = inputOid + ".";
		String index = queryOid.substring(match.length(), queryOid.length());
		
		Integer numIndex = null;
		try {
			numIndex = Integer.parseInt(index);
		}catch(Exception e) {
			return true;
		}
		if(maxIndex!=null && numIndex>maxIndex) {
			if(ifIndexList.contains(index)) {
				return true;
			}else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Fetches all eight columns in one snmpColumns call and builds one port per key of the result
	 * hash, taking the key as both index and port index.
	 */
	private List<Interface> buildPortByWalk(String devMac, String ip, Credit credit) {
		Snmp4jProvider snmpService = new Snmp4jProvider();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		snmpService.setTagId("IfIndex_" + ip.replace(".", "") + sdf.format(new Date()));

		List<Interface> ports = Lists.newArrayList();
		List<VariableBind> getList = new ArrayList<>();
		getList.add(new VariableBind("1.3.6.1.2.1.2.2.1.1", null, null));
		getList.add(new VariableBind("1.3.6.1.2.1.2.2.1.8", null, null));
		getList.add(new VariableBind("1.3.6.1.2.1.2.2.1.7", null, null));
		getList.add(new VariableBind("1.3.6.1.2.1.2.2.1.6", null, null));
		getList.add(new VariableBind("1.3.6.1.2.1.2.2.1.2", null, null));
		getList.add(new VariableBind("1.3.6.1.2.1.31.1.1.1.15", null, null));
		getList.add(new VariableBind("1.3.6.1.2.1.2.2.1.5", null, null));
		getList.add(new VariableBind("1.3.6.1.2.1.31.1.1.1.1", null, null));

		// The configured simulator IP is passed on to the SNMP call together with the target
		// address.
		String simulatorIp = SpringContext.getBean(SysConfigParam.class).getSimulatorIp();
		SnmpReturn portInfos = snmpService.snmpColumns(ip, getList, credit, simulatorIp);
		if (portInfos != null && portInfos.getResultHash() != null) {
			Iterator<Map.Entry<String, List<VariableBind>>> iter = portInfos.getResultHash().entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, List<VariableBind>> entry = iter.next();
				String key = entry.getKey();
				List<VariableBind> val = entry.getValue();
				Interface port = new Interface();
				try {
					port.setIndex(Integer.parseInt(key));
					port.setPortIndex(Integer.parseInt(key));
				} catch (Exception e) {
					log.error("Discovery-{} Port Index Convert meet Exception. -{}", ip, e);
					continue;
				}
				port.setDeviceMacAddr(devMac);
				port.setDeviceIp(ip);
				if (ProbeUtils.isUsedSimulatorRealIP(ip)) {
					port.setDeviceIp(ProbeUtils.getSimulatedIp(credit.getPort(), ip));
				}
				port.setNetworkId(networkId);

				for (VariableBind vb : val) {
					// Removes the key and its dot from the OID to get the column, e.g.
					// "1.3.6.1.2.1.2.2.1.8.5" with key "5" gives "1.3.6.1.2.1.2.2.1.8".
					String rowKey = vb.getOid().substring(0, vb.getOid().length() - key.length() - 1);
					if (rowKey.equals("1.3.6.1.2.1.2.2.1.8")) {
						// LinkStatus
						String snmpValue = vb.getValueStr().trim();
						if ("1".equals(snmpValue)) {
							port.setLinkStatus("Up");
						} else {
							port.setLinkStatus("Down");
						}
					} else if (rowKey.equals("1.3.6.1.2.1.2.2.1.7")) {
						// AdminStatus
						String snmpValue = vb.getValueStr().trim();
						if ("1".equals(snmpValue)) {
							port.setAdminStatus("Up");
						} else {
							port.setAdminStatus("Down");
						}
					} else if (rowKey.equals("1.3.6.1.2.1.2.2.1.6")) {
						// IfMAC
						String snmpValue = vb.getValueStr().trim();
						port.setIntfMacAddr(snmpValue);
					} else if (rowKey.equals("1.3.6.1.2.1.2.2.1.2")) {
						// IfDesc
						String snmpValue = vb.getValueStr().trim();
						port.setDescription(snmpValue);
					} else if (rowKey.equals("1.3.6.1.2.1.31.1.1.1.1")) {
						// Name
						String snmpValue = vb.getValueStr().trim();
						port.setName(snmpValue);
					} else if (rowKey.equals("1.3.6.1.2.1.31.1.1.1.15")) {
						// ifHighSpeed
						Long snmpValue = Long.parseLong(vb.getValueStr().trim());
						port.setSpeed(snmpValue * 1000000L);
					} else if (rowKey.equals("1.3.6.1.2.1.2.2.1.5") && port.getSpeed() == 0L) {
						// Speed
						if (ProbeUtils.isValidIfSpeed(vb.getValueStr().trim())) {
							Long snmpValue = Long.parseLong(vb.getValueStr().trim());
							port.setSpeed(snmpValue);
						} else {
							port.setSpeed(0L);
						}
					}
				}
				ports.add(port);
			}
			return ports;
		} else {
			log.error("%ip:{}, discovery interfaces failed. credit:{}", ip, credit.toString());
			return null;
		}
	}
}
