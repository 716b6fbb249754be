/*
 * Persists topology link elements, and through updateDevIntfByLink rewrites each linked
 * interface's record of what it is connected to. That update walks discovered links first and then
 * user-defined links. It resolves each endpoint's device MAC from the node map, the device map or
 * a database lookup, then loads the interfaces at both link ports and sets their connected MAC,
 * connected interface name and detection source. It collects them in one map keyed by device id
 * plus port index and writes them back in a single modifys call. The other methods guard their
 * arguments and forward to the link persistence layer, returning null on missing input.
 */
package com.drarano.dview8.database.service.topology.impl;

import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.topology.LacpLink;
import com.drarano.dview8.common.model.topology.TopoLinkElement;
import com.drarano.dview8.common.model.topology.TopoLinkPort;
import com.drarano.dview8.common.model.topology.TopoNodeElement;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.topology.TopoLinkElementPersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.topology.TopoLinkElementDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TopoLinkElementDBServiceImpl implements TopoLinkElementDBService {
	
	@Autowired
	private DeviceDBService deviceDBService;
	@Autowired
	private InterfaceDBService interfaceDBService;
	@Autowired
	private TopoLinkElementPersistence topoLinkElementPersistence;
	
	/**
	 * Returns the same map that was written back, so callers can see which interfaces changed.
	 * User links run second and put under the same keys, so an interface touched by both kinds of
	 * link ends with the user-link values, and only the last object per key is saved.
	 */
	@Override
	public Map<String, Interface> updateDevIntfByLink(List<TopoLinkElement> links,List<TopoLinkElement> userLinks, Map<String, TopoNodeElement> nodeMap, Map<String, Device> deviceMap) {
		// key: deviceId + portIndex
		Map<String, Interface> interfaceMap = new HashMap<>();
		if(!Utils.isEmpty(links))
			processLinkElements(links,nodeMap,deviceMap,false,interfaceMap);
		if(!Utils.isEmpty(userLinks))
			processLinkElements(userLinks,nodeMap,deviceMap,true,interfaceMap);
		// Write-back happens once, after both passes, and is skipped when no interface was
		// collected.
		List<Interface> newInterfaces = new ArrayList<>(interfaceMap.values());
		if(!Utils.isEmpty(newInterfaces))
			interfaceDBService.modifys(newInterfaces);
		return interfaceMap;
	}

	/**
	 * The link's getSource and getTarget values serve as keys into nodeMap and deviceMap, as
	 * device ids for the database lookups, and as the device part of each interface query.
	 */
	private void processLinkElements(List<TopoLinkElement> links, Map<String, TopoNodeElement> nodeMap, Map<String, Device> deviceMap,boolean userLink, 
			Map<String, Interface> interfaceMap) {
		for(TopoLinkElement linkElement : links) {
			TopoLinkPort targetLinkPort = linkElement.getTargetLinkPort();
			TopoLinkPort sourceLinkPort = linkElement.getSourceLinkPort();
			// A link missing either port object is skipped entirely, so neither side's interface
			// is updated.
			if( sourceLinkPort == null || targetLinkPort == null) {
				continue;
			}
			String sourceDeviceId = linkElement.getSource();
			String sourcePortIndex = sourceLinkPort.getPortIndex();
			String targetDeviceId = linkElement.getTarget();
			String targetPortIndex = targetLinkPort.getPortIndex();
			String sourceMacAddr = null;
			String targetMacAddr = null;
			
			// MACs are resolved from the device map first, then from the node map, which overrides
			// it whenever the node is present, even if that node's MAC is empty; only a result
			// that is still empty falls through to the database.
			if(null != deviceMap) {
				Device sourceDevice = deviceMap.get(sourceDeviceId);
				Device targetDevice = deviceMap.get(targetDeviceId);
				if(null != sourceDevice) {
					sourceMacAddr = sourceDevice.getMacAddr();
				}
				if(null != targetDevice) {
					targetMacAddr = targetDevice.getMacAddr();
				}
			}
			
			if(null != nodeMap) {
				TopoNodeElement sourceNode = nodeMap.get(sourceDeviceId);
				TopoNodeElement targetNode = nodeMap.get(targetDeviceId);
				if(null != sourceNode) {
					sourceMacAddr = sourceNode.getMacAddr();
				}
				if(null != targetNode) {
					targetMacAddr = targetNode.getMacAddr();
				}
			}
			// TODO 由于topology中没有mac,从数据库中查询
			if(Utils.isEmpty(sourceMacAddr)) {
				// queryBy is asked only for the macAddr field; if the device is not found, the
				// whole link is skipped, including the other endpoint.
				Device sourceDevice = deviceDBService.queryBy(sourceDeviceId, "macAddr");
				if(null == sourceDevice) {
					continue;
				}
				sourceMacAddr = sourceDevice.getMacAddr();
			}
			if(Utils.isEmpty(targetMacAddr)) {
				Device targetDevice = deviceDBService.queryBy(targetDeviceId, "macAddr");
				if(null == targetDevice) {
					continue;
				}
				targetMacAddr = targetDevice.getMacAddr();
			}
			
			// An LACP link updates one pair of interfaces for each member in getLacpLinks, using
			// that member's own port indexes and names. The link-level ports are not used here,
			// and an LACP link with no members updates nothing.
			if("LACP".equals(linkElement.getLinkType())) {
				List<LacpLink> lacpLinks = linkElement.getLacpLinks();
				if(!Utils.isEmpty(lacpLinks)) {
					for(LacpLink linkItem : lacpLinks) {
						String _sourcePortIndex = linkItem.getSourcePortIndex();
						String _targetPortIndex = linkItem.getTargetPortIndex();
						String _sourcePortName = linkItem.getSourcePortName();
						String _targetPortName = linkItem.getTargetPortName();
						updateLinkInterfaces(interfaceMap, sourceMacAddr, targetMacAddr, sourceDeviceId, _sourcePortIndex, targetDeviceId, _targetPortIndex, _sourcePortName, _targetPortName, linkElement.getDetectionSource(), userLink);
					}
				} 
			} else {
				// Any other link type updates the single port pair taken from the link's source
				// and target ports.
				updateLinkInterfaces(interfaceMap, sourceMacAddr, targetMacAddr, sourceDeviceId, sourcePortIndex, targetDeviceId, targetPortIndex, sourceLinkPort.getPortName(), targetLinkPort.getPortName(), linkElement.getDetectionSource(), userLink);
			}
		}
	}

	/**
	 * Loads the interface at each end only when its port index is all digits: a port index of 12
	 * is queried, while Gi0/1 or N/A leaves that side null and unchanged. Both sides are loaded
	 * before either is edited, because a user link copies the opposite interface's own MAC.
	 */
	private void updateLinkInterfaces(Map<String, Interface> interfaceMap, String sourceMacAddr, String targetMacAddr,
			String sourceDeviceId, String sourcePortIndex, String targetDeviceId, String targetPortIndex, String sourcePortName, String targetPortName, String detectionSource, boolean userLink) {
		Interface sourceInterface = null;
		Interface targetInterface = null;
		// With matches(), the pattern requires the whole string to be digits; the empty case is
		// excluded by the check around it.
		Pattern p = Pattern.compile("[0-9]*"); 
		Matcher m = null; 
		if(!Utils.isEmpty(sourcePortIndex)) {
			m = p.matcher(sourcePortIndex);
			if(m.matches() && !Utils.isEmpty(sourcePortIndex)) {
				sourceInterface = interfaceDBService.queryByDevIdAndPortIndex(sourceDeviceId, sourcePortIndex);
			}
		}
		if(!Utils.isEmpty(targetPortIndex)) {
			m = p.matcher(targetPortIndex);
			if(m.matches() && !Utils.isEmpty(targetPortIndex)) {
				targetInterface = interfaceDBService.queryByDevIdAndPortIndex(targetDeviceId, targetPortIndex);
			}
		}
		
		if(!Utils.isEmpty(sourcePortIndex) && sourceInterface != null) {
			// Discovered links reset the connection fields to the N/A placeholder and clear the
			// detection source.
			if(!userLink) {
				sourceInterface.setConnectedMac("N/A");
				sourceInterface.setConnectedIfName("N/A");
				sourceInterface.setDetectionSource("");
			}
			// User links record the peer. The connected MAC is the target interface's own MAC when
			// it is known and not N/A, otherwise the target device MAC from processLinkElements,
			// which may itself be null. The connected name is the peer port name or N/A, and the
			// link's detection source is copied.
			if(userLink) {
				if(targetInterface != null && !Utils.isEmpty(targetInterface.getIntfMacAddr())&& !"N/A".equals(targetInterface.getIntfMacAddr()))
					sourceInterface.setConnectedMac(targetInterface.getIntfMacAddr());
				else
					sourceInterface.setConnectedMac(targetMacAddr);
				if(Utils.isEmpty(targetPortName))
					sourceInterface.setConnectedIfName("N/A");
				else
					sourceInterface.setConnectedIfName(targetPortName);
				sourceInterface.setDetectionSource(detectionSource);
			}
			sourceInterface.setUpdateTime(new Date());
			// Connected MACs are stored upper-case whatever their source, and N/A is already
			// upper-case.
			if(!Utils.isEmpty(sourceInterface.getConnectedMac())) 
				sourceInterface.setConnectedMac(sourceInterface.getConnectedMac().toUpperCase());
			// The key is a plain concatenation, so device d1 with port 3 gives d13; a later link
			// on the same port replaces the earlier entry.
			interfaceMap.put(sourceDeviceId + sourcePortIndex, sourceInterface);
		}
		// Mirrors the source side with source and target swapped, reading the source interface
		// loaded above.
		if(!Utils.isEmpty(targetPortIndex) && targetInterface != null) {
			if(!userLink) {
				targetInterface.setConnectedMac("N/A");
				targetInterface.setConnectedIfName("N/A");
				targetInterface.setDetectionSource("");
			}
			if(userLink) {
				if(sourceInterface != null && !Utils.isEmpty(sourceInterface.getIntfMacAddr())&& !"N/A".equals(sourceInterface.getIntfMacAddr()))
					targetInterface.setConnectedMac(sourceInterface.getIntfMacAddr());
				else
					targetInterface.setConnectedMac(sourceMacAddr);
				if(Utils.isEmpty(sourcePortName))
					targetInterface.setConnectedIfName("N/A");
				else
					targetInterface.setConnectedIfName(sourcePortName);
				targetInterface.setDetectionSource(detectionSource);
			}
			targetInterface.setUpdateTime(new Date());
			if(!Utils.isEmpty(targetInterface.getConnectedMac())) 
				targetInterface.setConnectedMac(targetInterface.getConnectedMac().toUpperCase());
			interfaceMap.put(targetDeviceId + targetPortIndex, targetInterface);
		}
	}

	@Override
	public void addTopoLinkElements(List<TopoLinkElement> topoLinks) {
		if(!Utils.isEmpty(topoLinks))
			topoLinkElementPersistence.addTopoLinkElements(topoLinks);
	}

	@Override
	public void modifyTopoLinkElements(List<TopoLinkElement> topoLinks) {
		if(!Utils.isEmpty(topoLinks))
			topoLinkElementPersistence.modifyTopoLinkElements(topoLinks);
	}

	@Override
	public void removeTopoLinkByDeviceIds(List<String> deviceIds) {
		if(!Utils.isEmpty(deviceIds))
			topoLinkElementPersistence.removeTopoLinkByDeviceIds(deviceIds);
	}

	@Override
	public void removeTopoLinkElements(List<String> ids) {
		if(!Utils.isEmpty(ids))
			topoLinkElementPersistence.removeTopoLinkElements(ids);
	}

	@Override
	public TopoLinkElement queryTopoLinkElementByLinkId(String linkId) {
		// Only null is rejected here, while several other lookups in this class also reject an
		// empty string through Utils.isEmpty.
		if(linkId == null)
			return null;
		return topoLinkElementPersistence.queryTopoLinkElementByLinkId(linkId);
	}

	@Override
	public List<TopoLinkElement> queryTopoLinkElementByNetworkId(String networkId) {
		if(networkId == null)
			return null;
		return topoLinkElementPersistence.queryTopoLinkElementByNetworkId(networkId);
	}

	@Override
	public TopoLinkElement queryTopoLinkBySoureceAndTarget(String sourceId, String targetId) {
		if(Utils.isEmpty(sourceId) || Utils.isEmpty(targetId)) 
			return null;
		// Looks in the stored direction first and then reversed, so a query for (A,B) also finds a
		// link saved as (B,A), at the cost of a second query when the first misses.
		TopoLinkElement linkElement = topoLinkElementPersistence.selectTopoLinkBySoureceAndTarget(sourceId, targetId);
		if(linkElement == null)
			linkElement = topoLinkElementPersistence.selectTopoLinkBySoureceAndTarget(targetId, sourceId);
		return linkElement;
	}
	
	@Override
	public List<TopoLinkElement> queryTopoLinkBySoureceOrTarget(String deviceId) {
		if(Utils.isEmpty(deviceId)) 
			return null;
		return topoLinkElementPersistence.selectTopoLinksBySourceOrTarget(deviceId);
	}
	
	@Override
	public TopoLinkElement queryByDeviceIdAndPort(String deviceId, String portIndex) {
		// A port of N/A in any letter case is treated as no port and returns null without a query.
		if(Utils.isEmpty(deviceId) || Utils.isEmpty(portIndex) || portIndex.equalsIgnoreCase("N/A")) 
			return null;
		return topoLinkElementPersistence.selectByDeviceIdAndPort(deviceId,portIndex);
	}

	@Override
	public List<TopoLinkElement> queryTopoLinkElementsBySiteAndLevel(String networkId, String level) {
		// Both the network id and the level are required; if either is empty, null is returned.
		if(Utils.isEmpty(networkId) || Utils.isEmpty(level)) 
			return null;
		return topoLinkElementPersistence.selectBySiteIdAndLevel(networkId,level);
	}

	@Override
	public List<TopoLinkElement> queryConflictTopoLinksByNetworkId(String networkId) {
		if(Utils.isEmpty(networkId))
			return null;
		return topoLinkElementPersistence.selectConflictTopoLinksByNetworkId(networkId);
	}

	@Override
	public List<TopoLinkElement> queryConflictTopoLinksBySite(String siteId) {
		if(Utils.isEmpty(siteId))
			return null;
		return topoLinkElementPersistence.selectConflictTopoLinksBySite(siteId);
	}

	@Override
	public List<TopoLinkElement> queryUserTopoLinksBySiteId(String siteId) {
		if(Utils.isEmpty(siteId))
			return null;
		return topoLinkElementPersistence.selectUserTopoLinksBySiteId(siteId);
	}

	@Override
	public List<TopoLinkElement> queryTopoLinksBySourceOrTargetNetwork(String netId) {
		if(Utils.isEmpty(netId))
			return null;
		return topoLinkElementPersistence.selectTopoLinksBySourceOrTargetNetwork(netId);
	}

	@Override
	public List<TopoLinkElement> queryAllUserTopoLinks() {
		return topoLinkElementPersistence.queryAllUserTopoLinks();
	}

	@Override
	public List<TopoLinkElement> pageLinks(Map<String, Object> paramsMap) {
		// Only null is rejected, and an empty map is forwarded as is; pageCount applies the same
		// rule, so it should get the same filters for its total to match the page.
		if(paramsMap == null)
			return null;
		return topoLinkElementPersistence.selectPageLinks(paramsMap);
	}
	
	@Override
	public Long pageCount(Map<String, Object> paramsMap) {
		if(paramsMap == null)
			return null;
		return topoLinkElementPersistence.selectPageCount(paramsMap);
	}

	@Override
	public List<TopoLinkElement> queryTopoLinkElementBySiteId(String siteId) {
		if(siteId == null)
			return null;
		return topoLinkElementPersistence.queryTopoLinkElementBySiteId(siteId);
	}

	@Override
	public List<TopoLinkElement> queryTopoLinksBySourceAndTargetNetwork(String networkId) {
		if(Utils.isEmpty(networkId))
			return null;
		return topoLinkElementPersistence.selectTopoLinksBySourceAndTargetNetwork(networkId);
	}

	@Override
	public List<TopoLinkElement> queryTopoLinkElementByNetworkIds(List<String> networkIds) {
		// An empty id list returns null rather than an empty result.
		if(Utils.isEmpty(networkIds))
			return null;
		return topoLinkElementPersistence.queryTopoLinkElementByNetworkIds(networkIds);
	}

	@Override
	public List<TopoLinkElement> queryLinks(Map<String, Object> paramsMap) {
		if(paramsMap == null)
			return null;
		return topoLinkElementPersistence.selectLinks(paramsMap);
	}

	@Override
	public void dropData() {
		// Has no guard and goes straight to the persistence layer.
		topoLinkElementPersistence.dropData();
	}
}
