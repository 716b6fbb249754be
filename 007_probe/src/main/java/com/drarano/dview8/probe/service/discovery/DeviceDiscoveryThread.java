/*
 * Probes one IP address for network discovery and returns the resulting device record. call() runs
 * the steps in order: a ping (falling back to SNMP reachability checks), choice of an SNMP
 * credential, reading system-group values and a MAC address, then an optional WMI discovery.
 * Results go into the caller's shared deviceList and ipCreditList, into the IP-to-sysObjectId
 * cache, and onto a blocking queue. The Phaser is arrived at on success and deregistered on
 * failure, and the optional latch is counted down once at the end of call(). The WMI credentials,
 * latch and ImmediatelyMonitorService come through setters before call() runs, and the service
 * must be set whenever WMI credentials are.
 */
package com.drarano.dview8.probe.service.discovery;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.device.DiscoveryDevice;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.mib.SnmpReturn;
import com.drarano.dview8.common.model.mib.VariableBind;
import com.drarano.dview8.common.utils.IpArp;
import com.drarano.dview8.common.utils.IpPing;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.snmp.Snmp4jProvider;
import com.drarano.dview8.common.utils.snmp.SnmpService;
import com.drarano.dview8.probe.base.cache.MonitorCache;
import com.drarano.dview8.probe.base.queues.ProbeQueue;
import com.drarano.dview8.probe.model.topology.IpCredit;
import com.drarano.dview8.probe.service.realtime.monitor.ImmediatelyMonitorService;
import com.drarano.dview8.probe.utils.LogPrint;
import com.drarano.dview8.probe.utils.ProbeUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Phaser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance serves one IP and one call(), because call() overwrites the ip and credit fields
 * with values later steps depend on.
 */
public class DeviceDiscoveryThread implements Callable<DiscoveryDevice> {
	private static final Logger log = LoggerFactory.getLogger(DeviceDiscoveryThread.class);
	private String ip = null;
	private Phaser phaser = null;
	/**
	 * Set in call() from getVaildCredit and later copied onto the device by
	 * buildDeviceByDiscoveryTask, so it stays null when no credential grants access.
	 */
	private Credit credit = null;
	private List<Credit> credits = null;
	private DiscoveryInput discoveryTask = null;
	private List<DiscoveryDevice> deviceList = null;
	private List<IpCredit> ipCreditList = null;
	private List<AccountCredit> wmiCredits = null;
	private CountDownLatch wmiDisLatch = null;
	private ImmediatelyMonitorService immediatelyMonitorService;
	/**
	 * Defaults to the probe-wide device queue and can be replaced through setDeviceQueue before
	 * call().
	 */
	private BlockingQueue<DiscoveryDevice> deviceQueue = ProbeQueue.getDeviceQueue();

	/**
	 * Only the core inputs are taken here; the WMI credentials, latch and monitor service remain
	 * null until their setters are called.
	 */
	DeviceDiscoveryThread(String ip, List<Credit> credits, Phaser phaser, DiscoveryInput discoveryTask,
                          List<DiscoveryDevice> deviceList, List<IpCredit> ipCreditList) {
		this.ip = ip;
		this.credits = credits;
		this.phaser = phaser;
		this.ipCreditList = ipCreditList;
		this.deviceList = deviceList;
		this.discoveryTask = discoveryTask;

	}

	@Override
	public DiscoveryDevice call() {
		DiscoveryDevice device = null;
		// A fresh provider per call; its listener is opened below and closed after the try block
		// on both the success and failure paths.
		Snmp4jProvider snmpService = new Snmp4jProvider();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String tagId = ip.replace(".", "") + sdf.format(new Date());
			snmpService.setTagId("Discovery_" + tagId);
			snmpService.setSnmpListen();
			device = pingDiscover(ip, snmpService, credits);
			// pingDiscover always returns a device object, and a null status means unreachable or
			// a skipped .0/.255 address.
			Integer discoveryStatus = device.getDiscoveryStatus();
			if (DViewConstant.DeviceDiscoveryStatus.PING_REACHABLE.equals(discoveryStatus)) {
				credit = getVaildCredit(credits, snmpService, ip, tagId);
				if (credit != null) {
					DiscoveryDevice deviceResult = snmpDiscovery(ip, credit, device, snmpService);
					if (deviceResult != null) {
						// The device is promoted only when snmpDiscovery returns non-null, which
						// requires that a sysObjectId was read.
						device.setDiscoveryStatus(DViewConstant.DeviceDiscoveryStatus.SNMP_REACHABLE);
						if (LogPrint.LogDiscover) {
							log.info("[Discover] Discover device({}) online.({})", device.getIpAddr(),
									credit.getAuthenticationType());
						}
					}
				}
			}
			// Read again because the block above may have moved the status from PING_REACHABLE to
			// SNMP_REACHABLE.
			discoveryStatus = device.getDiscoveryStatus();
			if (DViewConstant.DeviceDiscoveryStatus.SNMP_REACHABLE.equals(discoveryStatus)) {
				// The ip field itself is reassigned, so the cache entry, IpCredit, device address
				// and WMI lookups below all use the simulated address.
				if (ProbeUtils.isUsedSimulatorRealIP(ip)) {
					ip = ProbeUtils.getSimulatedIp(credit.getPort(), ip);
				}
				// 记录 IP 与 sysObjectId 的对应关系
				if (!Utils.isEmpty(device.getSysObjectId())) {
					MonitorCache.getIp2SoidMap().put(ip, device.getSysObjectId());
				}
				// 添加到设备集合中
				deviceList.add(device);
				IpCredit ipCredit = new IpCredit();
				ipCredit.setIp(ip);
				ipCredit.setSoid(device.getSysObjectId());
				// The MAC found during SNMP discovery serves as the device identifier.
				ipCredit.setDeviceId(device.getMacAddr());
				ipCredit.setCredit(credit);
				ipCreditList.add(ipCredit);

			}
			if (device != null) {
				if (DViewConstant.DeviceDiscoveryStatus.PING_REACHABLE.equals(discoveryStatus)) {
					boolean onlyPing = discoveryTask.isPingValid();
					if (onlyPing) {
						device.setMacAddr(IpArp.getMacByArpCmd(ip));
					}
				}
				buildDeviceByDiscoveryTask(discoveryTask, device);
				if (LogPrint.LogDiscover) {
					log.info("[DiscoverResult] {}", Utils.obj2JsonStr(device));
				}
				// 添加到队列中
				boolean flag = deviceQueue.offer(device);
				if (!flag) {
					log.error("[Discover] Put DiscoveryDevice to queue failed.{}.{}", device, Utils.getLineInfo());
				}
			}
			if (phaser != null) {
				// On the normal path the party arrives without deregistering; the catch below
				// deregisters instead, so a failed task does not hold up later phases.
				phaser.arrive(); // 线程离开
			}
		} catch (Throwable e) {
			log.error("[Discover] DiscoveryDevice {} Task failed: {} ", ip, e);
			if (phaser != null) {
				phaser.arriveAndDeregister(); // 线程离开，并取消注册
			}
		}
		try {
			snmpService.closeSnmpListen();
		} catch (IOException e) {
			log.error("[Discover] DeviceDiscoveryThread meet exception. -{}", Utils.getErrorMsg(e));
		}
		// WMI discovery runs only for reachable devices, either when the sysObjectId is one of the
		// three listed values or when there is none, as with ping-only devices. The credentials
		// are tried in order until one reports a find.
		if (device != null && (DViewConstant.DeviceDiscoveryStatus.PING_REACHABLE.equals(device.getDiscoveryStatus())
				|| DViewConstant.DeviceDiscoveryStatus.SNMP_REACHABLE.equals(device.getDiscoveryStatus()))) {
			String soid = device.getSysObjectId();
			if (!Utils.isEmpty(soid)
					&& ("1.3.6.1.4.1.311.1.1.3.1.1".equals(soid) || "1.3.6.1.4.1.311.1.1.3.1.2".equals(soid)
							|| "1.3.6.1.4.1.311.1.1.3.1.3".equals(soid))
					&& !Utils.isEmpty(wmiCredits)) {
				for (AccountCredit ac : wmiCredits) {
					boolean isFind = immediatelyMonitorService.discoveryByWmi(ip, device.getMacAddr(), ac,
							discoveryTask.getNetworkId());
					if (isFind) {
						break;
					}
				}
			}
			if (Utils.isEmpty(soid) && !Utils.isEmpty(wmiCredits)) {
				for (AccountCredit ac : wmiCredits) {
					boolean isFind = immediatelyMonitorService.discoveryByWmi(ip, device.getMacAddr(), ac,
							discoveryTask.getNetworkId());
					if (isFind) {
						break;
					}
				}
			}
		}
		if (wmiDisLatch != null) {
			// Counted down on both the success and exception paths, so a waiter sees one count per
			// finished probe.
			wmiDisLatch.countDown();
			log.debug("[Discover] wmiDisLatch : {}", wmiDisLatch.getCount());
		}
		if (LogPrint.LogDiscover) {
			log.info("[Discover @ DeviceInfo] IP:{},Info:{}", ip, Utils.obj2JsonStr(device));
		}
		// The device may still carry a null status, and it is null only if the failure came before
		// pingDiscover returned.
		return device;
	}

	/**
	 * 从凭证列表中选出可用的 SNMP 凭证
	 */
	private Credit getVaildCredit(List<Credit> credits, SnmpService snmpService, String ip, String tagId) {
		if (Utils.isEmpty(credits)) {
			return null;
		}
		// Credentials are tried in list order, and a later one with read access replaces an
		// earlier one. Ranks are snmpv2c=1, snmpv3=2 and any other type 0. For example, [v2c
		// read-only, v3 read-write] queries both and returns the v3 entry. [v3 read-only, v2c ...]
		// returns the v3 entry without querying the v2c one, since 2 > 1.
		Credit vaildCredit = null;
		String lastSnmpLevel = null;
		String lastSnmpPrivilege = null;
		String read_only = "read-only";
		String read_write = "read-write";
		String snmpv2c = "snmpv2c";
		String snmpv3 = "snmpv3";
		for (Credit credit : credits) {
			String currentSnmpLevel = credit.getAuthenticationType();
			// A read-write result on the previous credential ends the search, because nothing
			// ranks above it.
			if (lastSnmpPrivilege != null && lastSnmpPrivilege.equals(read_write)) {
				break;
			}
			if (lastSnmpPrivilege != null && currentSnmpLevel != null
					&& (lastSnmpPrivilege.equals(read_write) || lastSnmpPrivilege.equals(read_only))) {
				int lastLevel = 0;
				int currentLevel = 0;
				if (snmpv2c.equals(lastSnmpLevel)) {
					lastLevel = 1;
				}
				if (snmpv3.equals(lastSnmpLevel)) {
					lastLevel = 2;
				}
				if (snmpv2c.equals(currentSnmpLevel)) {
					currentLevel = 1;
				}
				if (snmpv3.equals(currentSnmpLevel)) {
					currentLevel = 2;
				}
				// The list is not searched past the first drop to a lower version rank once a
				// credential already has access.
				if (lastLevel > currentLevel) {
					return vaildCredit;
				}
			}
			String currentSnmpPrivilege = ProbeUtils.getSnmpPrivilege(snmpService, ip, credit, "ValidCredit_" + tagId);
			lastSnmpPrivilege = currentSnmpPrivilege;
			lastSnmpLevel = currentSnmpLevel;
			// Any other privilege string leaves the previously chosen credential in place.
			if (lastSnmpPrivilege.equals(read_write) || lastSnmpPrivilege.equals(read_only)) {
				vaildCredit = credit;
			}
		}
		return vaildCredit;
	}

	/**
	 * Ping 发现，ping 不通时尝试 SNMP
	 */
	private DiscoveryDevice pingDiscover(String ip, SnmpService snmpService, List<Credit> credits) {
		DiscoveryDevice device = new DiscoveryDevice();
		device.setIpAddr(ip);
		String[] ipv4Values = ip.split("\\.");
		// Dotted quads ending in 0 or 255 are returned with a null status without any probing;
		// strings that do not split into four parts go straight to ping.
		if (ipv4Values.length == 4) {
			if ("255".equals(ipv4Values[3]) || "0".equals(ipv4Values[3])) {
				if (LogPrint.LogDiscover) {
					log.info("[Discover] ping {}......ip last char is 255 or 0", ip);
				}
				device.setDiscoveryStatus(null);
				return device;
			}
		}
		boolean reachable = IpPing.isIpReachable(ip, 4000);
		if (!reachable) {
			if (LogPrint.LogDiscover) {
				log.info("[Discover] ping {}......device offline, now try snmp ping", ip);
			}
			// 如果返回设备发现不可达，则尝试jsnmp4协议状态
			for (Credit creditItem : credits) {
				reachable = ProbeUtils.isSnmpProtocolOpen(snmpService, ip, creditItem);
				if (reachable) {
					break;
				}
			}
			if (reachable) {
				if (LogPrint.LogDiscover) {
					log.info("[Discover] snmp ping {}......device online", ip);
				}
				// Marked PING_REACHABLE even when only SNMP answered, so call() still goes on to
				// credential selection.
				device.setDiscoveryStatus(DViewConstant.DeviceDiscoveryStatus.PING_REACHABLE);
			} else {
				if (LogPrint.LogDiscover) {
					log.info("[Discover] snmp ping {}......device offline", ip);
				}
				device.setDiscoveryStatus(null);
				return device;
			}
		} else {
			if (LogPrint.LogDiscover) {
				log.info("[Discover] ping {}......device online", ip);
			}
			device.setDiscoveryStatus(DViewConstant.DeviceDiscoveryStatus.PING_REACHABLE);
			return device;
		}

		return device;
	}

	/**
	 * SNMP 发现，获取系统信息及 MAC 地址
	 */
	private DiscoveryDevice snmpDiscovery(String ip, Credit credit, DiscoveryDevice device, SnmpService snmpService) {
		/*
		 * 获取设备基本信息 sysName sysContact sysDesc sysLocation
		 */
		if (!ProbeUtils.isUsedSimulatorRealIP(ip)) {
			// Real addresses get one batch GET of six system scalars, while simulated ones get a
			// GETBULK over the system subtree.
			List<VariableBind> getList = new ArrayList<>();
			// SysObjectID
			getList.add(new VariableBind("1.3.6.1.2.1.1.2.0", null, null));
			// sysName
			getList.add(new VariableBind("1.3.6.1.2.1.1.5.0", null, null));
			// sysContact
			getList.add(new VariableBind("1.3.6.1.2.1.1.4.0", null, null));
			// sysDescr
			getList.add(new VariableBind("1.3.6.1.2.1.1.1.0", null, null));
			// sysLocaiton
			getList.add(new VariableBind("1.3.6.1.2.1.1.6.0", null, null));
			// sysUptime
			getList.add(new VariableBind("1.3.6.1.2.1.1.3.0", null, null));
			SnmpReturn sysInfo = snmpService.snmpBatchGet(ip, credit, getList);
			if (sysInfo == null || sysInfo.getResultObject() == null) {
				log.error("[Discover] IP:{}, sysInfo is null.", ip);
				// A null result leaves the device PING_REACHABLE in call(), since the
				// SNMP_REACHABLE promotion is skipped.
				return null;
			}
			device = buildDeviceBySystemInfo(device, sysInfo.getResultObject());
		} else {
			SnmpReturn sysInfo = snmpService.snmpGetBulk(ip, "1.3.6.1.2.1.1", credit);
			if (sysInfo == null || sysInfo.getResultObject() == null) {
				log.error("[Discover] IP:{}, sysInfo is null.", ip);
				return null;
			}
			// 创建device对象
			device = buildDeviceBySystemInfo(device, sysInfo.getResultObject());
		}
		// A device with no sysObjectId is treated as an SNMP discovery failure.
		if (Utils.isEmpty(device.getSysObjectId())) {
			log.error("IP:{}, SysObjectId is null.", ip);
			return null;
		}
		// 优先使用桥接地址作为 MAC 地址
		SnmpReturn snmpReturn = snmpService.snmpGet(ip, ".1.3.6.1.2.1.17.1.1.0", credit, null);
		String value = ProbeUtils.getSnmpReturnValue(snmpReturn);
		if (LogPrint.LogDiscover) {
			log.info("[snmpDiscovery] ip={}, BRIDGE_ADDRESS_OID={}", ip, value);
		}
		// A bridge address, when present, takes priority and also fills the bridgeAddress field.
		if (value != null) {
			device.setMacAddr(value);
			device.setBridgeAddress(value);
		}
		boolean isMacAddr = ProbeUtils.isValidMac(device.getMacAddr());
		if (!isMacAddr) {
			// 取接口表中第一个非空的物理地址
			snmpReturn = snmpService.snmpTable(ip, ".1.3.6.1.2.1.2.2.1.6", credit);
			// Walks the physical-address table entries in hash order and keeps the first non-empty
			// value other than all zeros.
			Iterator iter = snmpReturn.getResultHash().entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				Object hashKey = entry.getKey();
				Boolean found = false;
				int i = 0;
				for (i = 0; i < ((List<VariableBind>) entry.getValue()).size(); i++) {
					try {
						value = ((List<VariableBind>) entry.getValue()).get(i).getValueStr();
						if (!value.isEmpty() && !value.equals("00:00:00:00:00:00")) {
							found = true;
							device.setMacAddr(value);
							device.setBridgeAddress(value);
							if (LogPrint.LogDiscover) {
								log.info("[snmpDiscovery] hashKey={}, index={}, value={}", hashKey, i, value);
							}
							break;
						}
					} catch (Exception ex) {
						ex.toString();
						log.info("[snmpDiscovery] exception={}", ex.toString());
					}
				}
				if (true == found)
					break;
			}
		}

		// Further fallbacks come in order: the local ARP table first, then the most frequent MAC
		// among interfaces that are up.
		isMacAddr = ProbeUtils.isValidMac(device.getMacAddr());
		if (!isMacAddr) {
			// 获取IP和MAC的键值对
			if (LogPrint.LogDiscover) {
				log.info("[modem][arp] ip={}, arpmac={}", ip, IpArp.getMacByArpCmd(ip));
			}
			device.setMacAddr(IpArp.getMacByArpCmd(ip));
			isMacAddr = ProbeUtils.isValidMac(device.getMacAddr());
			if (!isMacAddr) {
				String macFind = getMacByIftable(ip, snmpService, credit);
				device.setMacAddr(macFind);
			}
		}
		return device;
	}

	/**
	 * Unknown OIDs and null bindings are ignored, and a later binding for the same OID overwrites
	 * an earlier one.
	 */
	private DiscoveryDevice buildDeviceBySystemInfo(DiscoveryDevice device, List<VariableBind> list) {
		for (VariableBind vb : list) {
			if (vb == null) {
				continue;
			}
			if (vb.getOid().equals("1.3.6.1.2.1.1.2.0")) {
				device.setSysObjectId(vb.getValueStr());
			} else if (vb.getOid().equals("1.3.6.1.2.1.1.5.0")) {
				device.setSysName(vb.getValueStr());
			} else if (vb.getOid().equals("1.3.6.1.2.1.1.4.0")) {
				device.setSysContact(vb.getValueStr());
			} else if (vb.getOid().equals("1.3.6.1.2.1.1.1.0")) {
				device.setSysDescription(vb.getValueStr());
			} else if (vb.getOid().equals("1.3.6.1.2.1.1.6.0")) {
				device.setSysLocation(vb.getValueStr());
			} else if (vb.getOid().equals("1.3.6.1.2.1.1.3.0")) {
				// A non-numeric uptime string throws NumberFormatException, which reaches the
				// catch block in call().
				device.setSysUpTime(Long.valueOf(vb.getValueStr()));
			}
		}
		return device;
	}

	private DiscoveryDevice buildDeviceByDiscoveryTask(DiscoveryInput discoveryTask, DiscoveryDevice device) {
		if (device == null) {
			return device;
		}
		// Uses the ip field rather than the device's address, so a simulated address replaces the
		// real one here.
		device.setIpAddr(ip);
		device.setNetworkId(discoveryTask.getNetworkId());
		device.setNetworkName(discoveryTask.getNetworkName());
		device.setSiteName(discoveryTask.getSite());
		device.setCredit(credit);
		return device;
	}

	/**
	 * Pairs the IF-MIB ifOperStatus and ifPhysAddress columns by position and counts each valid
	 * MAC on interfaces whose status is 1 (up). For example, MACs [A, A, B] all up give A=2 and
	 * B=1, so A is returned. The result is null when no interface qualifies.
	 */
	private String getMacByIftable(String ip, SnmpService snmpService, Credit credit) {
		String mac = null;
		List<String> portMacs = Lists.newArrayList();
		Map<String, Integer> mac2CountMap = Maps.newHashMap();

		// 缓存接口状态
		SnmpReturn portListStatuc = snmpService.snmpColumn(ip, "1.3.6.1.2.1.2.2.1.8", credit,
				null);
		// 缓存Mac，添加到有序列表中
		SnmpReturn portListMac = snmpService.snmpColumn(ip, "1.3.6.1.2.1.2.2.1.6", credit, null);
		if (portListMac != null && portListMac.getResultObject() != null) {
			for (VariableBind vb : portListMac.getResultObject()) {
				String snmpValue = vb.getValueStr().trim();
				portMacs.add(snmpValue);
			}
		}
		// 判断网卡状态
		if (portListStatuc != null && portListStatuc.getResultObject() != null && !Utils.isEmpty(portMacs)) {
			int count = 0;
			for (VariableBind vb : portListStatuc.getResultObject()) {
				// Assumes the status column lines up row by row with the MAC column and is no
				// longer than it.
				String macFind = portMacs.get(count);
				count++;
				if (!Utils.isEmpty(macFind) && ProbeUtils.isValidMac(macFind)) {
					String snmpValue = vb.getValueStr().trim();
					if ("1".equals(snmpValue)) {
						Integer countFind = mac2CountMap.get(macFind);
						if (countFind == null) {
							countFind = Integer.parseInt("0");
						}
						countFind++;
						mac2CountMap.put(macFind, countFind);
					}
				}
			}
		}
		int countMax = 0;
		Set<String> macSet = mac2CountMap.keySet();
		for (String macFind : macSet) {
			int countFind = mac2CountMap.get(macFind);
			// Because of <=, a tie goes to whichever MAC the HashMap iterates last.
			if (countMax <= countFind) {
				countMax = countFind;
				mac = macFind;
			}
		}
		return mac;
	}

	public void setWmiCredits(final List<AccountCredit> wmiCredits) {
		this.wmiCredits = wmiCredits;
	}

	/**
	 * The latch is counted down once per call(), so its count should match the number of probes a
	 * waiter expects.
	 */
	public void setWmiDisLatch(final CountDownLatch wmiDisLatch) {
		this.wmiDisLatch = wmiDisLatch;
	}

	/**
	 * @param immediatelyMonitorService the immediatelyMonitorService to set
	 */
	public void setImmediatelyMonitorService(final ImmediatelyMonitorService immediatelyMonitorService) {
		this.immediatelyMonitorService = immediatelyMonitorService;
	}

	/**
	 * Replaces the default probe-wide queue for this instance's results.
	 */
	public void setDeviceQueue(final BlockingQueue<DiscoveryDevice> deviceQueue) {
		this.deviceQueue = deviceQueue;
	}

}
