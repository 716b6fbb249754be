/*
 * Parses 802.1Q static VLAN tables from monitor items, saves one VLAN record per device and writes
 * per-port VLAN membership onto that device's interfaces. handle first keeps only devices whose
 * run type is "1" and whose status is online. It loads their stored VLAN records to choose insert
 * or update, and parses each item's monitorValue map into static entries. After the database
 * writes, attachVlanInfos takes the inserted and updated records together and rebuilds the
 * vlanInfos of matching interfaces, labelling each port Tagged, Untagged or Forbidden.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.device.VlanInfo;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.Vlan8021Q;
import com.drarano.dview8.common.model.monitor.VlanStaticEntry;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.monitor.Vlan8021QDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Vlan8021QJob extends CoreServerJob<List<MonitorItem>, Boolean> {
	private static final Logger log = LoggerFactory.getLogger(Vlan8021QJob.class);

	/**
	 * Only templates whose category id equals this exact string are parsed. Any other category
	 * gives a record without entries, which handle then skips.
	 */
	private static final String VLAN_8021Q_CATEGORY = "802.1Q VLAN";
	/**
	 * Table and column keys of the static entry rows, matched with their exact case.
	 */
	private static final String STATIC_ENTRY_KEY = "dot1qVlanStaticEntry";
	private static final String VLAN_INDEX_KEY = "dot1qVlanIndex";
	private static final String VLAN_STATIC_NAME_KEY = "dot1qVlanStaticName";
	private static final String EGRESS_PORTS_KEY = "dot1qVlanStaticEgressPorts";
	private static final String FORBIDDEN_PORTS_KEY = "dot1qVlanForbiddenEgressPorts";
	private static final String UNTAGGED_PORTS_KEY = "dot1qVlanStaticUntaggedPorts";

	private CoreServerCacheService coreServerCacheService;
	private InterfaceDBService interfaceDBService;
	private DeviceDBService deviceDBService;
	private ProbeDBService probeDBService;
	private Vlan8021QDBService vlan8021QDBService;

	@Override
	public boolean check() {
		return Boolean.TRUE;
	}

	@Override
	public Boolean handle() {
		List<MonitorItem> items = this.getJobContent();

		List<Vlan8021Q> vlan8021Qs = Lists.newArrayList();
		List<Vlan8021Q> updatevlan8021Qs = Lists.newArrayList();
		Vlan8021Q vlan = null;
		Vlan8021Q dbVlan = null;

		String deviceId = null;
		String monitorId = null;
		MonitorTemplate monitorTemplate = null;

		// Distinct device ids of the batch; collecting into a set removes duplicates before the
		// device query.
		List<String> deviceIds = Lists.newArrayList(items.stream().map(item-> item.getDeviceId()).collect(Collectors.toSet()));
		List<Device> devices = this.deviceDBService.queryIn(deviceIds, new String[] { "deviceRunType", "status", "ipAddr" });
		Map<String, Device> devMap = Maps.newHashMap();
		if(!Utils.isEmpty(devices)) {
			for(Device dev: devices) {
				// A device is kept only if its run type is "1" and its status equals the online
				// value. Others are removed from deviceIds, so their VLAN records and interfaces
				// are not loaded.
				if("1".equalsIgnoreCase(dev.getDeviceRunType()) && (DeviceStatusEnum.ONLINE.getValue() == dev.getStatus().intValue())) {
					devMap.put(dev.getId(), dev);
				}else {
					deviceIds.remove(dev.getId());
				}
			}
		}
		// Stored records keyed by device id decide whether each parsed record is inserted or
		// updated; if several share a device id, the last one wins.
		List<Vlan8021Q> dbVlan8021Qs = this.vlan8021QDBService.queryVlan8021QByIds(deviceIds);
		Map<String, Vlan8021Q> dbVlan8021QMap = Maps.newHashMap();

		for (Vlan8021Q queryVlan : dbVlan8021Qs) {
			dbVlan8021QMap.put(queryVlan.getDeviceId(), queryVlan);
		}

		for (MonitorItem monitorItem : items) {
			monitorId = monitorItem.getMonitorId();
			deviceId = monitorItem.getDeviceId();

			// Items for devices that were filtered out or not returned by the device query are
			// skipped here.
			Device dev = devMap.get(deviceId);
			if(dev == null) {
				continue;
			}
			// Get the monitor template
			monitorTemplate = coreServerCacheService.getMonitorTemplate(monitorId);
			if (monitorTemplate == null) {
				log.error("Invalid monitor template(id: {}) for the device(id: {})", monitorId, deviceId);
				continue;
			}

			if (monitorTemplate.getMonitorItem() == null) {
				log.error("Missing item field for the monitor template(id: {})", monitorId);
				continue;
			}

			vlan = this.parseVlan8021Q(monitorItem, monitorTemplate);
			if (vlan == null) {
				continue;
			}

			// A record without a device id or entries is not saved, so a stored record stays as it
			// was when an item parses to nothing.
			if (vlan.getDeviceId() == null || Utils.isEmpty(vlan.getVlanEntrys())) {
				continue;
			}
			
			if(!Utils.isEmpty(dev.getIpAddr())) {
				vlan.setDeviceIp(dev.getIpAddr());
			}

			dbVlan = dbVlan8021QMap.get(deviceId);
			// New records get a creation time now, while updates take the stored record's id
			// instead.
			if (dbVlan == null) {
				vlan.setCreateTime(new Date());
				vlan.setCreateTimestamp(new Date().getTime());
				vlan8021Qs.add(vlan);
			} else {
				vlan.setId(dbVlan.getId());
				updatevlan8021Qs.add(vlan);
			}

		}

		this.vlan8021QDBService.addVlan8021Qs(vlan8021Qs);
		this.vlan8021QDBService.updateVlan8021Qs(updatevlan8021Qs);

		// The insert list is reused to hold every saved record, which attachVlanInfos then spreads
		// onto interfaces.
		vlan8021Qs.addAll(updatevlan8021Qs);
		this.attachVlanInfos(Lists.newArrayList(deviceIds), vlan8021Qs);

		getJob().setRunStatus(items.size() + " vlan8021Q");

		return Boolean.TRUE;
	}

	/**
	 * Groups the devices' interfaces by device, clears the vlanInfos of every interface of a
	 * device that has entries, and rebuilds them. Ports match interfaces by portIndex as a string,
	 * so port "3" maps to portIndex 3. Only interfaces that gain at least one VLAN are written,
	 * with just vlanInfos and updateTime, so an interface left with none keeps its stored list.
	 */
	private void attachVlanInfos(List<String> deviceIds, List<Vlan8021Q> vlans) {
		List<Interface> intfs = this.interfaceDBService.queryIntfsByDevIds(deviceIds,
				new String[] { "deviceId", "portIndex" });
		if (Utils.isEmpty(intfs)) {
			return;
		}

		Map<String, List<Interface>> intfDeviceMap = Maps.newHashMap();
		List<Interface> deviceIntfs = null;

		for (Interface intf : intfs) {
			deviceIntfs = intfDeviceMap.get(intf.getDeviceId());
			// A fresh list starts each device's group; later interfaces of the same device append
			// to it.
			if (Utils.isEmpty(deviceIntfs)) {
				deviceIntfs = Lists.newArrayList();
			}

			deviceIntfs.add(intf);
			intfDeviceMap.put(intf.getDeviceId(), deviceIntfs);
		}

		Map<String, Interface> updateIntfs = Maps.newHashMap();
		Interface intf = null;
		List<VlanInfo> vlanInfos = null;
		String key = null;
		Map<String, Interface> intfMap = null;
		List<String> ports = null;

		for (Vlan8021Q vlan8021Q : vlans) {
			List<VlanStaticEntry> staticEntries = vlan8021Q.getVlanEntrys();
			if (Utils.isEmpty(staticEntries)) {
				continue;
			}

			deviceIntfs = intfDeviceMap.get(vlan8021Q.getDeviceId());
			if (Utils.isEmpty(deviceIntfs)) {
				continue;
			}

			intfMap = new HashMap<>();
			for (Interface deviceIntf : deviceIntfs) {
				// Clearing in memory first means each written interface carries only the VLANs
				// from this run, not ones stored earlier.
				deviceIntf.setVlanInfos(null);
				deviceIntf.setUpdateTime(new Date());
				intfMap.put(String.valueOf(deviceIntf.getPortIndex()), deviceIntf);
			}

			String vlanId = null;
			String vlanName = null;
			List<String> taggedPorts = null;
			List<String> untagPorts = null;

			for (VlanStaticEntry entry : staticEntries) {
				vlanId = entry.getVlanId();
				vlanName = entry.getVlanName();

				ports = entry.getPorts();
				untagPorts = entry.getUntaggedPorts();
				taggedPorts = entry.getForbiddenPorts();

				// Egress ports minus untagged ports are labelled Tagged, and the copy keeps the
				// entry's own port list unchanged. Example: egress [1,2,3] and untagged [3] give
				// [1,2] as Tagged and [3] as Untagged.
				if (ports != null && untagPorts != null) {
					ports = new ArrayList<>(entry.getPorts());
					ports.removeAll(untagPorts);
				}

				if (!Utils.isEmpty(ports)) {
					for (String port : ports) {
						intf = intfMap.get(port);
						if (intf == null) {
							continue;
						}

						vlanInfos = intf.getVlanInfos();
						// The first VLAN added to an interface creates its list and registers it
						// for writing, keyed by interface id so each interface is written once.
						if (vlanInfos == null) {
							vlanInfos = new ArrayList<>();
							intf.setVlanInfos(vlanInfos);
							key = String.valueOf(intf.getId());
							updateIntfs.put(key, intf);
						}

						VlanInfo model = new VlanInfo();
						model.setVlanId(vlanId);
						model.setVlanName(vlanName);
						model.setVlanType("802.1Q");
						model.setVlanPortStatus("Tagged");

						vlanInfos.add(model);
					}
				}

				if (!Utils.isEmpty(untagPorts)) {
					for (String port : untagPorts) {
						intf = intfMap.get(port);
						if (intf == null) {
							continue;
						}

						vlanInfos = intf.getVlanInfos();
						if (vlanInfos == null) {
							vlanInfos = new ArrayList<>();
							intf.setVlanInfos(vlanInfos);
							key = String.valueOf(intf.getId());
							updateIntfs.put(key, intf);
						}

						VlanInfo model = new VlanInfo();
						model.setVlanId(vlanId);
						model.setVlanName(vlanName);
						model.setVlanType("802.1Q");
						model.setVlanPortStatus("Untagged");

						vlanInfos.add(model);
					}
				}

				// The list held in taggedPorts comes from the entry's forbidden ports, so these
				// ports are labelled Forbidden.
				if (!Utils.isEmpty(taggedPorts)) {
					for (String port : taggedPorts) {
						intf = intfMap.get(port);
						if (intf == null) {
							continue;
						}

						vlanInfos = intf.getVlanInfos();
						if (vlanInfos == null) {
							vlanInfos = new ArrayList<>();
							intf.setVlanInfos(vlanInfos);
							key = String.valueOf(intf.getId());
							updateIntfs.put(key, intf);
						}

						VlanInfo model = new VlanInfo();
						model.setVlanId(vlanId);
						model.setVlanName(vlanName);
						model.setVlanType("802.1Q");
						model.setVlanPortStatus("Forbidden");

						vlanInfos.add(model);
					}
				}
			}
		}

		// Nothing is written when no port matched an interface of its device.
		if (Utils.isEmpty(updateIntfs)) {
			return;
		}

		List<Interface> updateIntfList = new ArrayList<>(updateIntfs.values());
		this.interfaceDBService.modifys(updateIntfList, new String[] { "vlanInfos", "updateTime" });
	}

	/**
	 * Returns a record carrying the item's device id. Entries are set only for the 802.1Q category
	 * with a non-empty dot1qVlanStaticEntry list, so handle's empty-entries check filters out
	 * every other case.
	 */
	private Vlan8021Q parseVlan8021Q(MonitorItem item, MonitorTemplate template) {
		Vlan8021Q vlan = new Vlan8021Q();
		vlan.setDeviceId(item.getDeviceId());

		String monitorCategory = template.getMonitorCategoryId();
		Map<String, Object> queryParams = MonitorDataParser.formatParams(item, template);

		if (Utils.isEmpty(queryParams)) {
			return vlan;
		}

		Object monitorValueObj = queryParams.get("monitorValue");
		if (monitorValueObj == null) {
			return vlan;
		}
		Map<String, Object> monitorValueMap = (Map<String, Object>) monitorValueObj;
		if (Utils.isEmpty(monitorValueMap)) {
			return vlan;
		}

		if (VLAN_8021Q_CATEGORY.equals(monitorCategory)) {
			List<Map<String, Object>> vlanEntryList = (List<Map<String, Object>>) monitorValueMap.get(STATIC_ENTRY_KEY);

			if (!Utils.isEmpty(vlanEntryList)) {
				List<VlanStaticEntry> vlanStaticEntryList = Lists.newArrayList();

				String vlanIndex = null;
				String vlanName = null;
				List<String> vlanEgressPorts = null;
				List<String> vlanUnTagPorts = null;
				List<String> vlanForbiddenPorts = null;

				for (Map<String, Object> vlanEntryMap : vlanEntryList) {
					VlanStaticEntry vlanStaticEntry = new VlanStaticEntry();

					// A null row is skipped before anything is read, and the entry created for it
					// is dropped.
					if (vlanEntryMap == null) {
						continue;
					}

					Object vlanIndexObj = vlanEntryMap.get(VLAN_INDEX_KEY);
					if (vlanIndexObj != null) {
						vlanIndex = vlanIndexObj.toString();
						vlanStaticEntry.setVlanId(vlanIndex);
					}

					Object vlanNameObj = vlanEntryMap.get(VLAN_STATIC_NAME_KEY);
					if (vlanNameObj != null) {
						vlanName = vlanNameObj.toString();
						vlanStaticEntry.setVlanName(vlanName);
					}

					// Missing columns leave the entry's fields unset. Each port value is turned
					// into its string form, so a numeric port 5 becomes "5" and can match a
					// portIndex key later.
					Object egressPortsObj = vlanEntryMap.get(EGRESS_PORTS_KEY);
					if (egressPortsObj != null) {
						vlanEgressPorts = (List<String>) ((List<Object>) egressPortsObj).stream()
								.map(port -> String.valueOf(port)).collect(Collectors.toList());
						vlanStaticEntry.setPorts(vlanEgressPorts);
					}

					Object forbiddenPortsObj = vlanEntryMap.get(FORBIDDEN_PORTS_KEY);
					if (forbiddenPortsObj != null) {
						vlanForbiddenPorts = (List<String>) ((List<Object>) forbiddenPortsObj).stream()
								.map(port -> String.valueOf(port)).collect(Collectors.toList());
						vlanStaticEntry.setForbiddenPorts(vlanForbiddenPorts);
					}

					Object vlanUnTagPortsObj = vlanEntryMap.get(UNTAGGED_PORTS_KEY);
					if (vlanUnTagPortsObj != null) {
						vlanUnTagPorts = (List<String>) ((List<Object>) vlanUnTagPortsObj).stream()
								.map(port -> String.valueOf(port)).collect(Collectors.toList());
						vlanStaticEntry.setUntaggedPorts(vlanUnTagPorts);
					}

					vlanStaticEntryList.add(vlanStaticEntry);
				}

				if (!Utils.isEmpty(vlanStaticEntryList)) {
					vlan.setVlanEntrys(vlanStaticEntryList);
				}
			}
		}

		return vlan;
	}

	@Override
	public void postHandle(Boolean result) {
	}

	/**
	 * Dependencies are injected through these setters; handle needs the cache, device, interface
	 * and VLAN DB services set before it runs.
	 */
	public CoreServerCacheService getCoreServerCacheService() {
		return coreServerCacheService;
	}

	public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
		this.coreServerCacheService = coreServerCacheService;
	}

	public InterfaceDBService getInterfaceDBService() {
		return interfaceDBService;
	}

	public void setInterfaceDBService(InterfaceDBService interfaceDBService) {
		this.interfaceDBService = interfaceDBService;
	}

	public DeviceDBService getDeviceDBService() {
		return deviceDBService;
	}

	public void setDeviceDBService(DeviceDBService deviceDBService) {
		this.deviceDBService = deviceDBService;
	}

	public ProbeDBService getProbeDBService() {
		return probeDBService;
	}

	public void setProbeDBService(ProbeDBService probeDBService) {
		this.probeDBService = probeDBService;
	}

	public Vlan8021QDBService getVlan8021QDBService() {
		return vlan8021QDBService;
	}

	public void setVlan8021QDBService(Vlan8021QDBService vlan8021QDBService) {
		this.vlan8021QDBService = vlan8021QDBService;
	}

}
