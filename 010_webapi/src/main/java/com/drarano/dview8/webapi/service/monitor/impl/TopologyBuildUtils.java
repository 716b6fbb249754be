package com.drarano.dview8.webapi.service.monitor.impl;

import com.carrotsearch.sizeof.RamUsageEstimator;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.Vlan8021Q;
import com.drarano.dview8.common.model.monitor.VlanStaticEntry;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.topology.ActivePort;
import com.drarano.dview8.common.model.topology.KeyValue;
import com.drarano.dview8.common.model.topology.LacpLink;
import com.drarano.dview8.common.model.topology.TopoLinkElement;
import com.drarano.dview8.common.model.topology.TopoLinkPort;
import com.drarano.dview8.common.model.topology.TopoNodeElement;
import com.drarano.dview8.common.model.topology.TopoUserMap;
import com.drarano.dview8.common.model.topology.TopoUserNode;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.monitor.Vlan8021QDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.topology.TopoLinkElementDBService;
import com.drarano.dview8.database.service.topology.TopoNodeElementDBService;
import com.drarano.dview8.webapi.dto.input.device.TopoBasicDevice;
import com.drarano.dview8.webapi.dto.output.deviceDetail.DeviceInfoOutDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoLinkOutDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoMapDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoNodeOutDto;
import com.drarano.dview8.webapi.service.monitor.PortTrafficMonitorService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Holds no state apart from the injected services, so one Spring-managed instance serves every
 * caller; each method works only on its arguments and on what those services return.
 */
@Component
public class TopologyBuildUtils {

    private static final Logger log = LoggerFactory.getLogger(TopologyBuildUtils.class);

	@Autowired
	private TopoLinkElementDBService topoLinkElementService;

	@Autowired
	private TopoNodeElementDBService topoNodeElementService;

	@Autowired
	private DeviceDBService deviceService;

	/**
	 * Supplies the per-port DeviceInfoOutDto that enhanceSourceTargetPort reads for every LACP
	 * bundle and, when isMoreInfo is true, for general links; buildPortInfo reads stored interface
	 * fields instead.
	 */
	@Autowired
	private PortTrafficMonitorService interfaceMonitorService;

	@Autowired
	private NetworkDBService networkDBService;

	@Autowired
	private DeviceDBService deviceDBService;

	@Autowired
	private AlarmDBService alarmDBService;

	@Autowired
	private InterfaceDBService interfaceDBService;

	/**
	 * Looked up by device id in getVlanByDevIdAndPort, which maps a port index to the VLAN of the
	 * first static entry that lists it.
	 */
	@Autowired
	private Vlan8021QDBService vlan8021QDBService;

	/**
	 * 根据中心点重新定义线路方向
	 * @param inputCenterNodeId
	 * @param systemCenterNodeId
	 * @param topoNodeOutDtos
	 * @param topoLinkOutDtos
	 */
	public void rebuildLinkByCenterNode(String inputCenterNodeId, String systemCenterNodeId, List<TopoNodeOutDto> topoNodeOutDtos,
										List<TopoLinkOutDto> topoLinkOutDtos){
		// A center passed in by the caller overrides the one the system chose; with neither set,
		// links keep their stored direction and nothing is touched.
		String centerNodeId = systemCenterNodeId;
		if (!Utils.isEmpty(inputCenterNodeId)) {
			centerNodeId = inputCenterNodeId;
		}
		if (Utils.isEmpty(centerNodeId)) {
			return;
		}

		Map<String, TopoNodeOutDto> id2NodeMap = new HashMap<>();
		Map<String, TopoLinkOutDto> id2LinkMap = new HashMap<>();
		Set<String> noHandedNodeIds = new HashSet<>();

		for (TopoNodeOutDto outNode : topoNodeOutDtos) {
			// Only an explicit caller choice relabels nodes: the system center drops to "edge" and
			// the chosen node becomes "center", so at most these two nodes change location here.
			if (!Utils.isEmpty(inputCenterNodeId)) {
				if (outNode.getNodeId().equals(systemCenterNodeId)) {
					outNode.setLocation("edge");
				}

				if (outNode.getNodeId().equals(inputCenterNodeId)) {
					outNode.setLocation("center");
				}
			}

			id2NodeMap.put(outNode.getNodeId(), outNode);
			noHandedNodeIds.add(outNode.getNodeId());
		}

		// Node DTOs carry copies of their links, so direction changes are made on the top-level
		// DTOs found here by linkId; the copies are used only to discover which link ids touch a
		// node.
		if (!Utils.isEmpty(topoLinkOutDtos)) {
			for (TopoLinkOutDto outLink : topoLinkOutDtos) {
				id2LinkMap.put(outLink.getLinkId(), outLink);
			}
		}

		List<TopoNodeOutDto> handingNode = Lists.newArrayList();
		// The center seeds the first frontier of a breadth-first walk. If its id is not among the
		// nodes the frontier starts empty and the fallback below picks an arbitrary start node
		// instead.
		noHandedNodeIds.remove(centerNodeId);
		if(id2NodeMap.get(centerNodeId)!=null){
			handingNode.add(id2NodeMap.get(centerNodeId));
		}

		// Each pass handles one breadth-first level; the loop ends only when no node is left
		// unvisited and the last pass produced no new frontier.
		while(noHandedNodeIds.size()>0 || !Utils.isEmpty(handingNode)){
			List<TopoNodeOutDto> nextHandingNode = Lists.newArrayList();

			// Tracks which ids are already queued for the next level, so a node reached by two
			// links in the same pass is queued once, while both links are still oriented toward
			// it.
			Set<String> nextHandingNodeIds = new HashSet<>();
			for (TopoNodeOutDto node : handingNode) {
				List<TopoLinkOutDto> links = node.getAssociatedLinks();
				if (Utils.isEmpty(links)) {
					continue;
				}

				for (TopoLinkOutDto link : links) {
					TopoLinkOutDto realLink = id2LinkMap.get(link.getLinkId());
					if (realLink == null) {
						continue;
					}
					boolean isSource = false;
					// A link reached from the current node has it as source or as target; isSource
					// decides whether the stored direction already points away from this node.
					if (node.getNodeId().equals(realLink.getSource())) {
						isSource = true;
					}

					if (isSource) {
						// Already pointing outward, so only the far end is marked visited and
						// queued. Links to nodes visited in an earlier level are left as stored.
						if (noHandedNodeIds.contains(realLink.getTarget()) || nextHandingNodeIds.contains(realLink.getTarget())) {
							noHandedNodeIds.remove(realLink.getTarget());

							if (!nextHandingNodeIds.contains(realLink.getTarget())) {
								nextHandingNode.add(id2NodeMap.get(realLink.getTarget()));
								nextHandingNodeIds.add(realLink.getTarget());
							}
						}

					} else {
						// Pointing inward at the current node, so the link is reversed. Example:
						// center A and stored link source B, target A; while handling A the source
						// B is unvisited, so the link becomes source A, target B with both port
						// objects swapped, and B is queued.
						if (noHandedNodeIds.contains(realLink.getSource()) || nextHandingNodeIds.contains(realLink.getSource())) {

							realLink.setTarget(realLink.getSource());
							realLink.setSource(node.getNodeId());

							TopoLinkPort sourceLinkPort = realLink.getSourceLinkPort();
							realLink.setSourceLinkPort(realLink.getTargetLinkPort());
							realLink.setTargetLinkPort(sourceLinkPort);

							// Reversing the link alone would leave its LACP member records
							// describing the old direction, so their source and target halves are
							// swapped too.
							rebuildLacpLink(realLink);

							noHandedNodeIds.remove(realLink.getTarget());

							if (!nextHandingNodeIds.contains(realLink.getTarget())) {
								nextHandingNode.add(id2NodeMap.get(realLink.getTarget()));
								nextHandingNodeIds.add(realLink.getTarget());
							}
						}
					}

				}

			}

			// A disconnected part of the graph is never reached from the center; when a level
			// finds nothing new, one remaining node is taken as the start of the next part and its
			// links are oriented outward from it.
			if (Utils.isEmpty(nextHandingNode) && noHandedNodeIds.size() > 0) {
				String nextNodeId = noHandedNodeIds.iterator().next();
				nextHandingNode.add(id2NodeMap.get(nextNodeId));
				noHandedNodeIds.remove(nextNodeId);
			}

			handingNode = nextHandingNode;
		}
	}

	/**
	 * Swaps the device IP, device name, port index and port name of each LACP member between its
	 * source and target side; a null link or empty member list is left alone.
	 */
	private void rebuildLacpLink(TopoLinkOutDto realLink) {
		if (realLink == null) {
			return ;
		}
		if (Utils.isEmpty(realLink.getLacpLinks())) {
			return ;
		}

		List<LacpLink> lacpLinks = realLink.getLacpLinks();
		for (LacpLink lacpLink : lacpLinks) {
			String srcDevIp = lacpLink.getSourceDevIp();
			String srcDevName = lacpLink.getSourceDevName();
			String srcPortIndex = lacpLink.getSourcePortIndex();
			String srcPortName = lacpLink.getSourcePortName();

			lacpLink.setSourceDevIp(lacpLink.getTargetDevIp());
			lacpLink.setSourceDevName(lacpLink.getTargetDevName());
			lacpLink.setSourcePortIndex(lacpLink.getTargetPortIndex());
			lacpLink.setSourcePortName(lacpLink.getTargetPortName());

			lacpLink.setTargetDevIp(srcDevIp);
			lacpLink.setTargetDevName(srcDevName);
			lacpLink.setTargetPortIndex(srcPortIndex);
			lacpLink.setTargetPortName(srcPortName);
		}
	}

	/**
	 * 计算链接的流量利用率
	 * @param multipleLinks
	 * @param input
	 */
	public void enhanceMultiLink(List<TopoLinkOutDto> multipleLinks, TopoLinkOutDto input) {
		// Starts the aggregate at "N/A"; each sub-link whose value is not "N/A" overwrites it, so
		// the last such sub-link in list order supplies the rate, speed and utilization shown on
		// the grouped link.
		String rxRate = "N/A";
		String txRate = "N/A";
		String speed = "N/A";
        String utilization = "N/A";
		List<TopoLinkOutDto> linkHandles = Lists.newArrayList();
		for (TopoLinkOutDto link : multipleLinks) {
			try{
				// The sub-link is enriched in place; an exception thrown before the add below
				// leaves it out of the stored list and only logs the error.
				link = getSingleLinkPerformance(link,true);
				linkHandles.add(link);

				if(!"N/A".equalsIgnoreCase(link.getRxRate())){
					rxRate = link.getRxRate();
				}
				if(!"N/A".equalsIgnoreCase(link.getTxRate())){
					txRate = link.getTxRate();
				}
				if(!"N/A".equalsIgnoreCase(link.getSpeed())){
					speed = link.getSpeed();
				}

				if(!"N/A".equalsIgnoreCase(link.getUtilization())){
					utilization = link.getUtilization();
				}
			}catch (Exception e) {
				log.error("Get Port Performance Meet Exception. -{}",Utils.getErrorMsg(e));
			}

		}
		// Replaces the grouped link's member list with the enriched sub-links, dropping any whose
		// processing threw before being added.
		input.setRxRate(rxRate);
		input.setTxRate(txRate);
		input.setSpeed(speed);
        input.setUtilization(utilization);
        input.setMultipleLinks(linkHandles);
	}

    /**
     * Fills a link's traffic figures by enriching both end ports from port info and then taking
     * each figure from the source port unless it reads zero, in which case the target port's value
     * is used. isMoreInfo chooses the detailed port query for general links.
     */
    public TopoLinkOutDto getSingleLinkPerformance(TopoLinkOutDto input, boolean isMoreInfo) {

        String sourceNodeId = input.getSource();
        String targetNodeId = input.getTarget();
        TopoLinkPort sourcePort = input.getSourceLinkPort();
        TopoLinkPort targetPort = input.getTargetLinkPort();
        String linkType = input.getLinkType();
        // A link missing an endpoint id, a port or a type is returned unchanged, without even the
        // zero defaults.
        if (sourceNodeId == null || targetNodeId == null || sourcePort == null
                || targetPort == null || linkType == null) {
            return input;
        }

        // Zero defaults so a link whose type is neither "LACP" nor "General", or whose enrichment
        // throws, still shows numbers rather than stale values.
        input.setRxRate("0bps");
        input.setTxRate("0bps");
        input.setSpeed("0bps");
        input.setUtilization("0");
        // Link type is compared case-insensitively here, while enhanceSourceTargetPort is handed
        // the fixed words "LACP" or "GENERAL". An exception on the source port skips the target
        // port for that link.
        if ("LACP".equalsIgnoreCase(linkType)) {
            try {
                enhanceSourceTargetPort(input, "LACP", sourcePort, sourceNodeId,isMoreInfo);
                enhanceSourceTargetPort(input, "LACP", targetPort, targetNodeId,isMoreInfo);
            }catch (Exception e) {
                log.error("Get Port Performance Meet Exception. -{}",Utils.getErrorMsg(e));
            }
        }

        if ("General".equalsIgnoreCase(linkType)) {
            try {
                enhanceSourceTargetPort(input, "GENERAL", sourcePort, sourceNodeId,isMoreInfo);
                enhanceSourceTargetPort(input, "GENERAL", targetPort, targetNodeId,isMoreInfo);
            }catch (Exception e) {
                log.error("Get Port Performance Meet Exception. -{}",Utils.getErrorMsg(e));
            }
        }

        // enhanceSourceTargetPort leaves "0" when nothing was read, and ports can also read
        // "0bps", so both spellings count as no traffic and fall back to the target side. Errors
        // and discards follow the same side as the receive rate.
        if (!"0".equals(sourcePort.getRxRate()) && !"0bps".equals(sourcePort.getRxRate())) {
            input.setRxRate(sourcePort.getRxRate());
            input.setTxRate(sourcePort.getTxRate());
            input.setUtilization(sourcePort.getUtilization());
            input.setErrors(sourcePort.getErrorUtilization());
            input.setDiscard(sourcePort.getDiscardUtilization());
        } else {
            input.setRxRate(targetPort.getRxRate());
            input.setTxRate(targetPort.getTxRate());
            input.setUtilization(targetPort.getUtilization());
            input.setErrors(targetPort.getErrorUtilization());
            input.setDiscard(targetPort.getDiscardUtilization());
        }

        // Speed is chosen independently of rate, so a link can show source-side traffic with
        // target-side speed; the chosen string is also parsed into the numeric speed in Mbps.
        if (!"0".equals(sourcePort.getSpeed()) && !"0bps".equals(sourcePort.getSpeed())) {
            input.setSpeed(sourcePort.getSpeed());
            speedString2Double(sourcePort.getSpeed(), input);
        } else {
            input.setSpeed(targetPort.getSpeed());
            speedString2Double(targetPort.getSpeed(), input);
        }

        return input;
    }

	/**
	 * Clears per-request metrics, VLAN ids and conflict markers from the link and both of its
	 * ports so they do not travel with the DTO; both ports must be non-null or this throws.
	 */
	public void cleanLinkParameters(TopoLinkOutDto input) {
		input.setTxRate(null);
		input.setRxRate(null);
		input.setDiscard(null);
		input.setErrors(null);

		input.setConflictLinkId(null);
		input.setIsConflictLink(null);

		input.getSourceLinkPort().setDiscardUtilization(null);
		input.getSourceLinkPort().setErrorUtilization(null);
		input.getSourceLinkPort().setRxRate(null);
		input.getSourceLinkPort().setTxRate(null);
		input.getSourceLinkPort().setTxRate(null);
		input.getSourceLinkPort().setRxRateDouble(null);
		input.getSourceLinkPort().setTxRateDouble(null);
		input.getSourceLinkPort().setVlanId(null);
		input.getSourceLinkPort().setUtilization(null);
		input.getSourceLinkPort().setSpeed(null);

		input.getTargetLinkPort().setDiscardUtilization(null);
		input.getTargetLinkPort().setErrorUtilization(null);
		input.getTargetLinkPort().setRxRate(null);
		input.getTargetLinkPort().setTxRate(null);
		input.getTargetLinkPort().setTxRate(null);
		input.getTargetLinkPort().setRxRateDouble(null);
		input.getTargetLinkPort().setTxRateDouble(null);
		input.getTargetLinkPort().setVlanId(null);
		input.getTargetLinkPort().setUtilization(null);
		input.getTargetLinkPort().setSpeed(null);
	}

    /**
     * Returns the VLAN id of the first static entry of the device's 802.1Q record whose port list
     * contains portId, or an empty string when the device has no record, no entries or no match.
     */
    public String getVlanByDevIdAndPort(String deviceId, String portId){
        String vlanId = "";
        Vlan8021Q vlan8021Q = vlan8021QDBService.queryVlan8021QById(deviceId);
        if (vlan8021Q == null) {
            return vlanId;
        }
        List<VlanStaticEntry> vlanEntrys = vlan8021Q.getVlanEntrys();
        if (Utils.isEmpty(vlanEntrys)) {
            return vlanId;
        }

        // Entries are checked in stored order, so a port listed under several VLANs reports the
        // first one.
        for(VlanStaticEntry vlanEntry : vlanEntrys){
            String vlanIdTmp = vlanEntry.getVlanId();
            List<String> ports = vlanEntry.getPorts();
            if (!Utils.isEmpty(ports)) {
                if (ports.contains(portId)) {
                    return vlanIdTmp;
                }
            }
        }

        return vlanId;
    }

    /**
     * Builds port info from the stored interface record alone, with no call to the monitor
     * service; fields stay unset when the record cannot be read.
     */
    private DeviceInfoOutDto buildPortInfo(String deviceId, String portIndex) {
		DeviceInfoOutDto portInfo = new DeviceInfoOutDto();
		Interface intf = interfaceDBService.queryBaseInfoByDevIdAndPortIndex(deviceId,portIndex,
				new String[]{
						"index","portIndex","traffic","speed", "utilization",
						"adminStatus","linkStatus"
				});

		try {
			String traffic = intf.getTraffic();
			String[] traffValues = traffic.split("#");
			// The stored traffic string must split on "#" into exactly four parts; the first two
			// are receive and transmit values, scaled by Utils.upgradePackage2Higher to two
			// decimals and suffixed with "bps". Any other part count leaves status, utilization
			// and bandwidth unset as well.
			if (traffValues.length == 4) {
				Map<String, Object> rxMap = Utils.upgradePackage2Higher(Double.parseDouble(traffValues[0]),2);
				portInfo.setCurrentTrafficReceive(rxMap.get("value").toString()+rxMap.get("unit").toString()+"bps");
				Map<String, Object> txMap = Utils.upgradePackage2Higher(Double.parseDouble(traffValues[1]),2);
				portInfo.setCurrentTrafficTransmit(txMap.get("value").toString()+txMap.get("unit").toString()+"bps");
				portInfo.setCurrentErrorUtilization(0d);
				portInfo.setCurrentDiscardUtilization(0d);

				portInfo.setAdminStatus(intf.getAdminStatus());
				portInfo.setOperStatus(intf.getLinkStatus());
				portInfo.setPercentUtilization(intf.getUtilization());
				portInfo.setInterfacebandwidth(intf.getSpeed().toString());
			}
		} catch (Throwable e) {
			log.error("list links error. -{} , -{}", deviceId, portIndex);
		}
		return portInfo;
	}

    /**
     * Writes one end port's rate, speed, utilization, error and discard figures and VLAN id from
     * port info, and can downgrade the link status. The port is left untouched when it has no
     * active ports (LACP) or no port index (general).
     */
    private void enhanceSourceTargetPort(TopoLinkOutDto input, String type, TopoLinkPort sourcePort, String sourceNodeId,
			boolean isMoreInfo) throws Exception {

        String rxRate = "0";
        String txRate = "0";
        String speed = "0";
        double utilization = 0;
        double errorUtilization = 0;
        double discardUtilization = 0;
        String vlanId = "";

        DeviceInfoOutDto portInfo = new DeviceInfoOutDto();

        // For an LACP bundle every numeric member port index is collected, a common VLAN is worked
        // out, and one bundle-level query returns the combined port info.
        if ("LACP".equalsIgnoreCase(type)) {
            List<String> portIndexs = Lists.newArrayList();
            List<ActivePort> activePorts = sourcePort.getActivePorts();
            if (Utils.isEmpty(activePorts)) {
                return;
            }
            for (ActivePort activePort : activePorts) {
            	if (!Utils.isEmpty(activePort.getPortIndex())) {
                	portIndexs.add(activePort.getPortIndex());
				}
            }

            // lastVlanId remembers the VLAN already seen so differing VLANs can be detected.
            // Example: members on VLAN 10 and 10 give "10"; members on 10 and 20 set the marker
            // "NA" at the second member, and the marker is later turned into an empty VLAN.
            String lastVlanId = "";
            List<Integer> portInts = Lists.newArrayList();
            for (String portIndex : portIndexs) {
                try {
					if (Utils.isEmpty(portIndex)) {
						continue;
					}
					// matches() with "[0-9]*" accepts only all-digit strings; the empty string
					// also matches but was skipped just above.
					Pattern pattern = Pattern.compile("[0-9]*");
					Matcher isNum = pattern.matcher(portIndex);
					boolean flag = isNum.matches();
					if (!flag) {
						continue;
					}

					// A digit string too large for int throws here and is caught below, so that
					// member is logged and left out of the query and the VLAN check.
					int portInt = Integer.parseInt(portIndex);
					portInts.add(portInt);

                    vlanId = getVlanByDevIdAndPort(sourceNodeId, portIndex);
                    if (!Utils.isEmpty(vlanId) && !Utils.isEmpty(lastVlanId) && !vlanId.equals(lastVlanId)) {
                        sourcePort.setVlanId("NA");
                    }

                    // Once the marker "NA" is set it is never overwritten, so a later member
                    // cannot restore a single VLAN.
                    if (!Utils.isEmpty(vlanId) && !"NA".equalsIgnoreCase(sourcePort.getVlanId())) {
                        lastVlanId = vlanId;
                        sourcePort.setVlanId(vlanId);
                    }

                } catch (Exception e) {
                	log.error("Get Port Performance Meet Exception. Port Index-{}. -{}",portIndex,Utils.getErrorMsg(e));
				}
            }

            // Only the member indexes that parsed are passed; an empty list is still sent to the
            // monitor service.
            portInfo = interfaceMonitorService.queryLacpPortInfo(sourceNodeId,portInts);

            // A link already marked down elsewhere is never raised back to up here; only "Up" can
            // drop to "Down".
            if ("Up".equalsIgnoreCase(input.getStatus()) && "Down".equalsIgnoreCase(portInfo.getOperStatus())) {
                input.setStatus("Down");
            }
        }

        // A non-numeric general port index makes no query, so the port gets the blank port info
        // and zero defaults below.
        if ("GENERAL".equalsIgnoreCase(type)) {
			if (sourcePort.getPortIndex() == null) {
				return;
			}
			int portInt = 0;
            String portIndex = sourcePort.getPortIndex();
            try {
				if (!Utils.isEmpty(portIndex)) {
					Pattern pattern = Pattern.compile("[0-9]*");
					Matcher isNum = pattern.matcher(portIndex);
					boolean flag = isNum.matches();
					if (flag) {
						portInt = Integer.parseInt(portIndex);
						// The detailed path asks the monitor service and also resolves the VLAN;
						// the lighter path reads the stored interface record and leaves the VLAN
						// empty.
						if (isMoreInfo) {
							portInfo = interfaceMonitorService.queryPortInfo(sourceNodeId, portInt);
							vlanId = getVlanByDevIdAndPort(sourceNodeId, portIndex);
						} else {
							portInfo = buildPortInfo(sourceNodeId, portIndex);
						}

						if ("Up".equalsIgnoreCase(input.getStatus()) && "Down".equalsIgnoreCase(portInfo.getOperStatus())) {
							input.setStatus("Down");
						}

						// Overwrites any previous VLAN, so on the lighter path the port's VLAN
						// becomes empty.
						sourcePort.setVlanId(vlanId);
					}
				}
            } catch (Exception e) {
				// On failure the port keeps whatever figures it held before; nothing below is
				// written.
				log.error("Get Port Performance Meet Exception. Port Index-{}. -{}",portIndex,Utils.getErrorMsg(e));
                return;
            }
        }

		// "N/A" from port info keeps the "0" default; any other value, including null, is copied
		// as is.
		if (!"N/A".equalsIgnoreCase(portInfo.getCurrentTrafficReceive())) {
			rxRate = portInfo.getCurrentTrafficReceive();
		}
		if (!"N/A".equalsIgnoreCase(portInfo.getCurrentTrafficTransmit())) {
			txRate = portInfo.getCurrentTrafficTransmit();
		}
		if (!"N/A".equalsIgnoreCase(portInfo.getInterfacebandwidth())) {
			speed = portInfo.getInterfacebandwidth();
		}
		// A utilization between 0 and 0.01 is raised to 0.01 so that light but nonzero use does
		// not round to 0 at two decimals; for example 0.004 shows as 0.01.
		utilization = portInfo.getPercentUtilization();
		if (utilization > 0 && utilization < 0.01) {
            utilization = 0.01;
		}

        utilization = Utils.formatDouble(utilization, 2);
		errorUtilization = portInfo.getCurrentErrorUtilization();
		discardUtilization = portInfo.getCurrentDiscardUtilization();

		// Turns the mixed-VLAN marker into an empty VLAN before it reaches the output.
		if ("NA".equalsIgnoreCase(sourcePort.getVlanId())) {
			sourcePort.setVlanId("");
		}

        // Each rate is stored both as text and as a number in Mbps, so the numeric fields always
        // follow the text just written.
        sourcePort.setRxRate(rxRate);
        rateString2Double(rxRate,sourcePort, true);
        sourcePort.setTxRate(txRate);
        rateString2Double(txRate,sourcePort, false);
		sourcePort.setSpeed(speed);
        sourcePort.setUtilization(String.valueOf(utilization));
        sourcePort.setErrorUtilization(String.valueOf(errorUtilization));
        sourcePort.setDiscardUtilization(String.valueOf(discardUtilization));
    }

    /**
     * Parses a speed string into Mbps on the link, falling back to 0 for empty or unparsable
     * input.
     */
    private void speedString2Double(String speed,TopoLinkOutDto link) {
        link.setSpeedDouble(0.0);
        if (Utils.isEmpty(speed)) {
            return;
        }
        try{
			double speedDouble = 0;
			// Prefixed units are tested before plain "bps" because every unit string contains
			// "bps". Examples: "2.5 Gbps" gives 2500, "800 Kbps" gives 0.8, "5000000bps" gives 5;
			// a string with none of these units gives 0.
			if (speed.contains("Mbps")){
				speed = speed.replaceAll("Mbps", "");
				speed = speed.trim();
				speedDouble = Double.parseDouble(speed);
			} else if (speed.contains("Gbps")) {
				speed = speed.replaceAll("Gbps", "");
                speed = speed.trim();
				speedDouble = Double.parseDouble(speed) * 1000;
			} else if (speed.contains("Kbps")) {
				speed = speed.replaceAll("Kbps", "");
                speed = speed.trim();
				speedDouble = Double.parseDouble(speed) / 1000;
			} else if (speed.contains("bps")) {
				speed = speed.replaceAll("bps", "");
                speed = speed.trim();
				speedDouble = Double.parseDouble(speed) / (1000 * 1000);
			}

			link.setSpeedDouble(speedDouble);

        } catch(Exception e) {
            log.error("Show link details, rateString2Double meet exception -{}", Utils.getErrorMsg(e));
        }
    }

    /**
     * Same unit rules as speedString2Double, but the Mbps value goes to the port's receive or
     * transmit number selected by isRx; the zero written first is what remains when parsing fails.
     */
    private void rateString2Double(String rate,TopoLinkPort sourcePort,boolean isRx) {
        if(isRx){
			sourcePort.setRxRateDouble(0d);
		}else{
			sourcePort.setTxRateDouble(0d);
		}

		if (Utils.isEmpty(rate)) {
			return;
		}

        try{
			double rateDouble = 0.0;
			if (rate.contains("Mbps")){
                rate = rate.replaceAll("Mbps", "");
                rate = rate.trim();
				rateDouble = Double.parseDouble(rate);
			} else if (rate.contains("Gbps")) {
                rate = rate.replaceAll("Gbps", "");
                rate = rate.trim();
				rateDouble = Double.parseDouble(rate) * 1000;
			} else if (rate.contains("Kbps")) {
                rate = rate.replaceAll("Kbps", "");
                rate = rate.trim();
				rateDouble = Double.parseDouble(rate) / 1000;
			} else if (rate.contains("bps")) {
                rate = rate.replaceAll("bps", "");
                rate = rate.trim();
				rateDouble = Double.parseDouble(rate) / (1000 * 1000);
			}

			if(isRx){
				sourcePort.setRxRateDouble(rateDouble);
			}else{
				sourcePort.setTxRateDouble(rateDouble);
			}

        } catch(Exception e) {
            log.error("Show link details, rateString2Double meet exception -{}", Utils.getErrorMsg(e));
        }
    }

	/**
	 * Rebuild all the topomap information for the customized topology data.
	 *
	 * @param nodeIds
	 * @param id2customizedNodeMap
	 * @param inputCenterId
	 * @param xyClear
	 * @param inputLinks
	 * @return
	 * @throws Exception
	 */
	public TopoMapDto buildCustomTopoMap(List<String> nodeIds, Map<String, TopoUserNode> id2customizedNodeMap,
										 String inputCenterId, Boolean xyClear, List<TopoLinkElement> inputLinks) throws Exception {

		// Lists start empty so callers receive an empty map rather than nulls when no node ids are
		// given.
		TopoMapDto topologyMap = new TopoMapDto();
		topologyMap.setLinks(new ArrayList<>());
		topologyMap.setNodes(new ArrayList<>());

		if (Utils.isEmpty(nodeIds)) {
			return topologyMap;
		}

		String centerNodeId = null;
		Set<String> networkIdSet = Sets.newHashSet();
		Map<String, Device> id2DeviceMap = Maps.newHashMap();
		Map<String, Device> id2VaildDeviceMap = Maps.newHashMap();
		List<TopoNodeElement> nodeElements = Lists.newArrayList();
		Map<String, TopoNodeElement> id2NodeMap = Maps.newHashMap();

		// Only the listed device fields are loaded; devices missing from the result are skipped.
		List<Device> devices = deviceService.queryIn(nodeIds, new String[]{
				"deviceRunType", "ipAddr", "macAddr", "networkId", "networkName",
				"id", "sysName", "moduleType", "deviceType", "status", "deviceSecondaryType"
		});

		if (!Utils.isEmpty(devices)) {
			for (Device device : devices) {
				id2DeviceMap.put(device.getId(), device);
			}
		}

		for (String nodeId : nodeIds) {
			Device device = id2DeviceMap.get(nodeId);
			if (null == device) {
				continue;
			}

			// Devices with no run type or a run type of "2" or "3" do not appear on the map, and
			// their links are later dropped because they are absent from id2VaildDeviceMap.
			if (device.getDeviceRunType() == null || "2".equals(device.getDeviceRunType()) || "3".equals(device.getDeviceRunType())) {
				continue;
			}

			TopoNodeElement nodeDb = device2Node(device);
			nodeElements.add(nodeDb);
			id2VaildDeviceMap.put(device.getId(), device);
			id2NodeMap.put(nodeId, nodeDb);
			networkIdSet.add(device.getNetworkId());

			// The saved user layout supplies position and location; a layout marking several nodes
			// as "center" leaves the last one in nodeIds order as the center.
			TopoUserNode userNode = id2customizedNodeMap.get(nodeId);
			if (userNode != null) {
				nodeDb.setX(userNode.getX());
				nodeDb.setY(userNode.getY());
				nodeDb.setLocation(userNode.getLocation());
			}

			if (userNode != null && "center".equals(userNode.getLocation())) {
				centerNodeId = nodeDb.getNodeId();
			}
		}

		List<String> linkIds = Lists.newArrayList();
		List<TopoLinkElement> linkElements = Lists.newArrayList();

		// A null link list means the stored links of every network the nodes belong to,
		// deduplicated by linkId because a cross-network link is returned for both networks; a
		// non-null list, even an empty one, is used as given.
		if (inputLinks == null) {
			for (String networkId : networkIdSet) {
				List<TopoLinkElement> linkElementDbList =
						topoLinkElementService.queryTopoLinksBySourceOrTargetNetwork(networkId);
				if (!Utils.isEmpty(linkElementDbList)) {
					for (TopoLinkElement link : linkElementDbList) {
						if (!linkIds.contains(link.getLinkId())) {
							linkIds.add(link.getLinkId());
							linkElements.add(link);
						}
					}
				}
			}
		} else {
			linkElements = inputLinks;
		}


		// Links must be built before nodes because node DTOs receive copies of the finished link
		// DTOs, including grouped "Multiple" links.
		List<TopoLinkOutDto> topoLinkOutDtos = link2Dto4TopoMap(linkElements, id2VaildDeviceMap);
		List<TopoNodeOutDto> topoNodeOutDtos = node2Dto4AssociatedLinks(nodeElements, topoLinkOutDtos);

		// findCenterNode is called with updateNode false, so a center computed here is marked only
		// on the DTO and not saved.
		if (centerNodeId == null) {
			//Mark the center node by the node where most link connected if user not assigned one.
			centerNodeId = findCenterNode(centerNodeId, topoNodeOutDtos, id2NodeMap, false);
		}

		// Clearing coordinates lets the client lay the map out again while keeping the chosen
		// center.
		if (xyClear != null && xyClear.booleanValue() && !Utils.isEmpty(topoNodeOutDtos)) {
			for (TopoNodeOutDto node : topoNodeOutDtos) {
				node.setX(null);
				node.setY(null);
			}
		}

		// Runs last so that link directions reflect the final center; a non-empty inputCenterId
		// takes precedence over the center found above.
		rebuildLinkByCenterNode(inputCenterId, centerNodeId, topoNodeOutDtos, topoLinkOutDtos);

		topologyMap.setLinks(topoLinkOutDtos);
		topologyMap.setNodes(topoNodeOutDtos);

		return topologyMap;
	}

	/**
	 * 未指定中心的情况下，按照连接的节点数量最多为准
	 * @param topoNodeOutDtos
	 */
	public void markCenterNode(List<TopoNodeOutDto> topoNodeOutDtos) {
		// Marks the node with the most associated links as "center" when none is marked yet; ties
		// go to the first such node in list order.
		if (Utils.isEmpty(topoNodeOutDtos)) {
			return ;
		}

		boolean hasCenterNode = false;
		for (TopoNodeOutDto node : topoNodeOutDtos) {
			if ("center".equals(node.getLocation())) {
				hasCenterNode = true;
			}
		}

		if (!hasCenterNode) {
			int maxLinksNum = -1;
			// Starting from the first node means it becomes the center when every node's link list
			// is null.
			String maxCenterNodeId = topoNodeOutDtos.get(0).getNodeId();
			for (TopoNodeOutDto outDto : topoNodeOutDtos) {
				if(outDto.getAssociatedLinks() != null && outDto.getAssociatedLinks().size()>maxLinksNum){
					maxLinksNum = outDto.getAssociatedLinks().size();
					maxCenterNodeId = outDto.getNodeId();
				}
			}

			for(TopoNodeOutDto outDto : topoNodeOutDtos){
				if(maxCenterNodeId.equals(outDto.getNodeId())){
					outDto.setLocation("center");
				}
			}
		}
	}

	/**
	 * Returns centerNodeId unchanged unless it is empty; otherwise picks the node with the most
	 * associated links (first wins on a tie), marks its DTO, and with updateNode also saves the
	 * matching element as the center. Every DTO passed here must carry a non-null link list,
	 * because its size is read directly.
	 */
	public String findCenterNode(String centerNodeId, List<TopoNodeOutDto> topoNodeOutDtos, Map<String, TopoNodeElement> id2NodeMap, boolean updateNode) {
		//Mark the center node by the node where most link connected if user not assigned one.
		if (Utils.isEmpty(centerNodeId) && !Utils.isEmpty(topoNodeOutDtos)) {
			int maxLinksNum = -1;
			String maxCenterNodeId = "";
			Map<String, TopoNodeOutDto> id2TopoNodeDtoMap = Maps.newHashMap();
			for (TopoNodeOutDto outDto : topoNodeOutDtos) {
				if(outDto.getAssociatedLinks().size()>maxLinksNum){
					maxLinksNum = outDto.getAssociatedLinks().size();
					maxCenterNodeId = outDto.getNodeId();
				}
				id2TopoNodeDtoMap.put(outDto.getNodeId(), outDto);
			}

			if (!Utils.isEmpty(maxCenterNodeId)) {
				centerNodeId = maxCenterNodeId;
				TopoNodeElement centerNode = id2NodeMap.get(centerNodeId);
				TopoNodeOutDto dto = id2TopoNodeDtoMap.get(centerNodeId);
				if (dto != null) {
					dto.setLocation("center");
				}
				// The save happens only when the node element is known in id2NodeMap; the DTO is
				// still marked when it is not.
				if (centerNode != null && updateNode) {
				    centerNode.setLocation("center");
                    List<TopoNodeElement> nodeStore = Lists.newArrayList();
                    nodeStore.add(centerNode);
                    topoNodeElementService.modifyTopoNodeElements(nodeStore);
				}
			}
		}

		return centerNodeId;
	}

	/**
	 * 获取站点下所有链接中涉及的节点数据
	 * @param nodeList
	 * @param linkElementList
	 * @return
	 */
	public List<TopoNodeOutDto> node2Dto4SiteLink(List<TopoNodeElement> nodeList, List<TopoLinkOutDto> linkElementList) {
		// Returns one fresh DTO per node that is the source or target of at least one link; nodes
		// with no link are left out and the result order follows the map, not nodeList.
		if(Utils.isEmpty(nodeList)){
			return Lists.newArrayList();
		}

		Map<String, TopoNodeElement> id2TopoNodeMap = Maps.newHashMap();
		for(TopoNodeElement node : nodeList){
			id2TopoNodeMap.put(node.getNodeId(), node);
		}

		Map<String, TopoNodeOutDto> id2TopoNodeOutDtoMap = Maps.newHashMap();
		// A node met on several links is rebuilt each time and the last DTO is kept, so duplicates
		// collapse to one.
		for (TopoLinkOutDto link : linkElementList) {
			TopoNodeElement node1 = id2TopoNodeMap.get(link.getSource());
			if (node1 != null) {
				TopoNodeOutDto nodeOutDto = node2Dto(node1);
				id2TopoNodeOutDtoMap.put(nodeOutDto.getNodeId(), nodeOutDto);
			}

			TopoNodeElement node2 = id2TopoNodeMap.get(link.getTarget());
			if (node2 != null) {
				TopoNodeOutDto nodeOutDto = node2Dto(node2);
				id2TopoNodeOutDtoMap.put(nodeOutDto.getNodeId(), nodeOutDto);
			}
		}

		return Lists.newArrayList(id2TopoNodeOutDtoMap.values());
	}

	/**
	 * 该方法用于将相关的链接信息填充到节点上
	 * @param nodeList
	 * @param linkElementList
	 * @return
	 */
	public List<TopoNodeOutDto> node4AssociatedLinks(List<TopoNodeOutDto> nodeList, List<TopoLinkOutDto> linkElementList) {
		// Attaches link copies to the node DTOs given, deduplicating nodes by id (last one wins)
		// and returning the deduplicated list; grouped links are expanded into their member links.
		if (Utils.isEmpty(nodeList)) {
			return Lists.newArrayList();
		}

		Map<String, TopoNodeOutDto> id2TopoNodeOutDtoMap = Maps.newHashMap();
		for (TopoNodeOutDto node : nodeList) {
			id2TopoNodeOutDtoMap.put(node.getNodeId(), node);
		}
		// The returned list comes from the map, so its order can differ from the input order.
		nodeList = Lists.newArrayList(id2TopoNodeOutDtoMap.values());

		for (TopoLinkOutDto linkElement : linkElementList) {
			TopoNodeOutDto nodeLocal = id2TopoNodeOutDtoMap.get(linkElement.getSource());
			if (nodeLocal == null) {
				continue;
			}
			TopoNodeOutDto nodeRemote = id2TopoNodeOutDtoMap.get(linkElement.getTarget());
			if (nodeRemote == null){
				continue;
			}

			List<TopoLinkOutDto> localLinks = nodeLocal.getAssociatedLinks();
			List<TopoLinkOutDto> remoteLinks = nodeRemote.getAssociatedLinks();
			if (Utils.isEmpty(localLinks)) {
				localLinks = new ArrayList<>();
				nodeLocal.setAssociatedLinks(localLinks);
			}
			if (Utils.isEmpty(remoteLinks)) {
				remoteLinks = new ArrayList<>();
				nodeRemote.setAssociatedLinks(remoteLinks);
			}

			// A plain link is copied once for each end. A grouped link contributes one pair of
			// copies per member; a grouped link without members adds nothing.
			if (!linkElement.getIsMultiple()) {
				TopoLinkOutDto localLink = copyLinkDto(linkElement);
				localLinks.add(localLink);

				TopoLinkOutDto remoteLink = copyLinkDto(linkElement);
				remoteLinks.add(remoteLink);
			} else if(!Utils.isEmpty(linkElement.getMultipleLinks())){
				for(TopoLinkOutDto outDto : linkElement.getMultipleLinks()){
					TopoLinkOutDto localLink = copyLinkDto(outDto);
					localLinks.add(localLink);

					TopoLinkOutDto remoteLink = copyLinkDto(outDto);
					remoteLinks.add(remoteLink);
				}
			}else{
				continue;
			}

		}

		// copyLinkDto already swaps the ends, and this pass swaps again whenever the target is not
		// the owning node, so every attached copy ends with the owning node as target and the
		// neighbour as source. For link A to B, A's copy is already source B, target A, and B's
		// copy is turned into source A, target B.
		for (TopoNodeOutDto nodeDto : nodeList) {
			List<TopoLinkOutDto> associatedLinks = nodeDto.getAssociatedLinks();
			if (Utils.isEmpty(associatedLinks)) {
				continue;
			}

			String nodeId = nodeDto.getNodeId();
			for (TopoLinkOutDto link : associatedLinks) {
				String source = link.getSource();
				String target = link.getTarget();
				TopoLinkPort sourceLinkPort = link.getSourceLinkPort();
				TopoLinkPort targetLinkPort = link.getTargetLinkPort();

				if (target != null && !target.equals(nodeId)) {
					link.setSource(target);
					link.setSourceLinkPort(targetLinkPort);
					link.setTarget(source);
					link.setTargetLinkPort(sourceLinkPort);
				}
			}
		}

		return nodeList;
	}

	/**
	 * 获取最终需要返回的节点数据，该方法将相关链路填充到节点中。
	 * @param nodeList
	 * @param linkElementList
	 * @return
	 */
	public List<TopoNodeOutDto> node2Dto4AssociatedLinks(List<TopoNodeElement> nodeList, List<TopoLinkOutDto> linkElementList) {
		// Same attaching and orienting as node4AssociatedLinks but starting from stored node
		// elements, and it adds grouped links as single entries instead of expanding them.
		if (Utils.isEmpty(nodeList)) {
			return Lists.newArrayList();
		}

		List<TopoNodeOutDto> nodeDtos = Lists.newArrayList();
		for (TopoNodeElement node : nodeList) {
			nodeDtos.add(node2Dto(node));
		}

		Map<String, TopoNodeOutDto> id2TopoNodeOutDtoMap = Maps.newHashMap();
		for (TopoNodeOutDto node : nodeDtos) {
			id2TopoNodeOutDtoMap.put(node.getNodeId(), node);
		}
		nodeDtos = Lists.newArrayList(id2TopoNodeOutDtoMap.values());

		for (TopoLinkOutDto linkElement : linkElementList) {
			TopoNodeOutDto nodeLocal = id2TopoNodeOutDtoMap.get(linkElement.getSource());
			if (nodeLocal == null) {
				continue;
			}

			TopoNodeOutDto nodeRemote = id2TopoNodeOutDtoMap.get(linkElement.getTarget());
			if (nodeRemote == null){
				continue;
			}

			List<TopoLinkOutDto> localLinks = nodeLocal.getAssociatedLinks();
			List<TopoLinkOutDto> remoteLinks = nodeRemote.getAssociatedLinks();
			if (Utils.isEmpty(localLinks)) {
				localLinks = new ArrayList<>();
				nodeLocal.setAssociatedLinks(localLinks);
			}

			if (Utils.isEmpty(remoteLinks)) {
				remoteLinks = new ArrayList<>();
				nodeRemote.setAssociatedLinks(remoteLinks);
			}

			// A link whose source or target is not among the nodes was skipped above, so each
			// attached link has both ends on the map.
			TopoLinkOutDto localLink = copyLinkDto(linkElement);
			localLinks.add(localLink);

			TopoLinkOutDto remoteLink = copyLinkDto(linkElement);
			remoteLinks.add(remoteLink);
		}

		// Leaves each attached copy with its owning node as target, as traced in
		// node4AssociatedLinks.
		for (TopoNodeOutDto nodeDto : nodeDtos) {
			List<TopoLinkOutDto> associatedLinks = nodeDto.getAssociatedLinks();
			if (Utils.isEmpty(associatedLinks)) {
				continue;
			}

			String nodeId = nodeDto.getNodeId();
			for (TopoLinkOutDto link : associatedLinks) {
				String source = link.getSource();
				String target = link.getTarget();
				TopoLinkPort sourceLinkPort = link.getSourceLinkPort();
				TopoLinkPort targetLinkPort = link.getTargetLinkPort();

				if (target != null && !target.equals(nodeId)) {
					link.setSource(target);
					link.setSourceLinkPort(targetLinkPort);
					link.setTarget(source);
					link.setTargetLinkPort(sourceLinkPort);
				}
			}
		}

		return nodeDtos;
	}

	/**
	 * 拓扑图上的所有链接
	 * @param linkElementList
	 * @param deviceId2DeviceMap
	 * @return
	 * @throws Exception
	 */
	public List<TopoLinkOutDto> link2Dto4TopoMap(List<TopoLinkElement> linkElementList, Map<String, Device> deviceId2DeviceMap) throws Exception {
		// The three steps must run in this order: device status drops links to unknown devices and
		// resets status, interface status only examines links still "Up", and grouping works on
		// the final status.
		if (Utils.isEmpty(linkElementList)) {
			return Lists.newArrayList();
		}

		List<TopoLinkOutDto> linkDtos = Lists.newArrayList();
		// The filtered list replaces the input, so links to devices not in deviceId2DeviceMap go
		// no further.
		linkElementList = buildLinksStatusByDevice(linkElementList, deviceId2DeviceMap);
		buildLinksStatusByInterface(linkElementList);
		buildMultiLink(linkElementList, deviceId2DeviceMap, linkDtos);
		return linkDtos;
	}

	public void buildLinksStatusByInterface(List<TopoLinkElement> linkElementList) {
		// Temporary DTOs are built only to reuse returnInterfaceIds; building them also fills
		// empty device names on the ports with "N/A".
		List<TopoLinkOutDto> linkDtos = new ArrayList<>();
		for (TopoLinkElement linkElement : linkElementList) {
			TopoLinkOutDto linkOutDto = link2TopoLinkDto(linkElement);
			linkDtos.add(linkOutDto);
		}

		List<String> intfIds = returnInterfaceIds(linkDtos);
		List<Interface> intfs = interfaceDBService.queryIntfsByIds(intfIds, new String[]{
				"index", "linkStatus", "portIndex", "deviceId", "speed", "utilization"
		});
		if (Utils.isEmpty(intfs)) {
			return ;
		}
		log.debug(
				"List<Interface> Size:{}, Total:{}byte, {}",
				intfs.size(), RamUsageEstimator.sizeOf(intfs),Utils.getLineInfo()
		);

		// Keys use the same "deviceId-portIndex" form as the lookups below, so a port is matched
		// only when both its device id and port index agree.
		Map<String, Interface> devIdIndex2IntfMap = new HashMap<>();
		for (Interface intf : intfs) {
			devIdIndex2IntfMap.put(intf.getDeviceId()+"-"+intf.getPortIndex(), intf);
		}

		for (TopoLinkElement element : linkElementList) {
			String sourceNodeId = element.getSource();
			String targetNodeId = element.getTarget();
			String linkType = element.getLinkType();
			TopoLinkPort sourcePort = element.getSourceLinkPort();
			TopoLinkPort targetPort = element.getTargetLinkPort();

			if (sourceNodeId== null || targetNodeId == null || sourcePort == null
					|| targetPort == null || linkType== null) {
				continue;
			}

			// Links already "Down", "Unknown" or "Block" from the device step are not examined.
			if (!"Up".equalsIgnoreCase(element.getStatus())) {
				continue;
			}

			// A bundle side is up when any of its active ports has a found interface whose link
			// status is "Up". When none of its ports has a record there is no evidence either way
			// and the side counts as up. Example: source ports 1 Down and 2 Up give up; a target
			// with only port 5 Down gives down, so the link is "Down".
			if ("LACP".equalsIgnoreCase(linkType)) {
				boolean find = false;
				String lacpSourcePortStatus = "Down";
				List<ActivePort> activeSourcePorts = sourcePort.getActivePorts();
				if (!Utils.isEmpty(activeSourcePorts)) {
					for (ActivePort activePort : activeSourcePorts) {
						if (!Utils.isEmpty(activePort.getPortIndex())) {
							Interface intf = devIdIndex2IntfMap.get(sourceNodeId+"-"+activePort.getPortIndex());
							if (intf == null) {
								continue;
							}
							find = true;
							if ("Up".equalsIgnoreCase(intf.getLinkStatus())) {
								lacpSourcePortStatus = "Up";
							}
						}
					}
				}
				if (!find) {
					lacpSourcePortStatus = "Up";
				}

				find = false;
				String lacpTargetPortStatus = "Down";
				List<ActivePort> activeTargetPorts = targetPort.getActivePorts();
				if (!Utils.isEmpty(activeTargetPorts)) {
					// The target side is checked only when the source side is up; when the source
					// is down, the link is already down whatever the target shows.
					if ("Up".equalsIgnoreCase(lacpSourcePortStatus)) {
						for (ActivePort activePort : activeTargetPorts) {
							if (!Utils.isEmpty(activePort.getPortIndex())) {
								Interface intf = devIdIndex2IntfMap.get(targetNodeId+"-"+activePort.getPortIndex());
								if (intf == null) {
									continue;
								}
								find = true;
								if ("Up".equalsIgnoreCase(intf.getLinkStatus())) {
									lacpTargetPortStatus = "Up";
								}
							}
						}
					}
				}
				if (!find) {
					lacpTargetPortStatus = "Up";
				}

				if ("Down".equalsIgnoreCase(lacpSourcePortStatus)
						|| "Down".equalsIgnoreCase(lacpTargetPortStatus)) {
					element.setStatus("Down");
				}
			}


			// For a general link either end whose interface is found with link status "Down" marks
			// the link "Down"; an end with no record, or a non-numeric port index, leaves the
			// status as it was.
			if ("General".equalsIgnoreCase(linkType)) {
				String sourcePortId = sourcePort.getPortIndex();
				String targetPortId = targetPort.getPortIndex();
				// A non-numeric port index is blanked so it is skipped by the empty checks below.
				if (sourcePortId != null) {
					Pattern pattern = Pattern.compile("[0-9]*");
					Matcher isNum = pattern.matcher(sourcePortId);
					boolean flag = isNum.matches();
					if (!flag) {
						sourcePortId="";
					}
				}

				if (targetPortId != null) {
					Pattern pattern = Pattern.compile("[0-9]*");
					Matcher isNum = pattern.matcher(targetPortId);
					boolean flag = isNum.matches();
					if (!flag) {
						targetPortId="";
					}
				}

				if (!Utils.isEmpty(sourcePortId)) {
					Interface sourceIntf = devIdIndex2IntfMap.get(sourceNodeId+"-"+sourcePortId);
					if (sourceIntf != null && "Down".equalsIgnoreCase(sourceIntf.getLinkStatus())){
						element.setStatus("Down");
					}
				}

				if (!Utils.isEmpty(targetPortId)) {
					Interface targetIntf = devIdIndex2IntfMap.get(targetNodeId+"-"+targetPortId);
					if (targetIntf != null && "Down".equalsIgnoreCase(targetIntf.getLinkStatus())){
						element.setStatus("Down");
					}
				}
			}
		}
	}

	public List<TopoLinkElement> buildLinksStatusByDevice(List<TopoLinkElement> linkElementList, Map<String, Device> deviceId2DeviceMap) {
		// Keeps only links whose source and target are both in deviceId2DeviceMap and sets their
		// status from the two devices' states.
		List<TopoLinkElement> vaildLinks = new ArrayList<>();
		for (TopoLinkElement element : linkElementList) {
			String status = null;
			String sourceId = element.getSource();
			String targetId = element.getTarget();
			String sourceStatus = null;
			String targetStatus = null;
			Device source = deviceId2DeviceMap.get(sourceId);
			Device target = deviceId2DeviceMap.get(targetId);

			// A stored "Block" is saved before the reset to "Up" and restored at the end only when
			// neither device changed the status.
			if("Block".equalsIgnoreCase(element.getStatus())){
				status=element.getStatus();
			}
			// Every element, including the ones dropped just below, is reset to "Up" here.
			element.setStatus("Up");
			if (null == source || null == target) {
				continue;
			}

			vaildLinks.add(element);
			sourceStatus = DeviceStatusEnum.getValueString(source.getStatus());
			targetStatus = DeviceStatusEnum.getValueString(target.getStatus());
			if ("Offline".equalsIgnoreCase(sourceStatus)) {
				element.setStatus("Down");
			}
			if ("Offline".equalsIgnoreCase(targetStatus)) {
				element.setStatus("Down");
			}
			// Unknown is applied after Offline, so an offline source with an unknown target gives
			// "Unknown".
			if ("Unknown".equalsIgnoreCase(sourceStatus)) {
				element.setStatus("Unknown");
			}
			if ("Unknown".equalsIgnoreCase(targetStatus)) {
				element.setStatus("Unknown");
			}
			// Example: a blocked link between two online devices stays "Block"; the same link with
			// an offline device becomes "Down".
			if(null!=status&&"Up".equals(element.getStatus())){
				element.setStatus(status);
			}
		}

		return vaildLinks;
	}

	private void buildMultiLink(List<TopoLinkElement> linkElementList, Map<String, Device> deviceId2DeviceMap, List<TopoLinkOutDto> linkDtos) {
		// Groups links by unordered device pair in a two-level map, source id to target id to
		// links. A link from B to A joins the list already filed under A to B, so both directions
		// share one group.
		Map<String, Map<String, List<TopoLinkElement>>> soure2St2LinksMap = new HashMap<>();
		for (TopoLinkElement element : linkElementList) {
			Map<String, List<TopoLinkElement>> source2LinksMap = soure2St2LinksMap.get(element.getSource());
			Map<String, List<TopoLinkElement>> target2LinksMap = soure2St2LinksMap.get(element.getTarget());
			if (source2LinksMap != null) {
				List<TopoLinkElement> links = source2LinksMap.get(element.getTarget());
				if (!Utils.isEmpty(links)) {
					links.add(element);
				} else {
					// The source already has a map but no list for this target, so the reverse
					// pair is checked before a new list is started.
					if (target2LinksMap == null || target2LinksMap.get(element.getSource()) == null) {
						links = Lists.newArrayList();
						links.add(element);
						source2LinksMap.put(element.getTarget(), links);
					} else {
						target2LinksMap.get(element.getSource()).add(element);
					}
				}
			} else {
				if (target2LinksMap != null) {
					List<TopoLinkElement> links = target2LinksMap.get(element.getSource());
					if (!Utils.isEmpty(links)) {
						links.add(element);
					} else {
						links = Lists.newArrayList();
						links.add(element);
						target2LinksMap.put(element.getSource(), links);
					}
				} else {
					source2LinksMap = new HashMap<>();
					List<TopoLinkElement> links = Lists.newArrayList();
					links.add(element);
					source2LinksMap.put(element.getTarget(), links);
					soure2St2LinksMap.put(element.getSource(), source2LinksMap);
				}
			}
		}

		// Pairs with an end missing from deviceId2DeviceMap produce no output.
		Set<String> sourceKeys = soure2St2LinksMap.keySet();
		for (String sourceKey : sourceKeys) {
			if (deviceId2DeviceMap.get(sourceKey) == null) {
				continue;
			}

			Map<String, List<TopoLinkElement>> st2LinksMap = soure2St2LinksMap.get(sourceKey);
			if (st2LinksMap == null) {
				continue;
			}

			Set<String> targetKeys = st2LinksMap.keySet();
			for (String targetKey : targetKeys) {
				if (deviceId2DeviceMap.get(targetKey) == null) {
					continue;
				}

				List<TopoLinkElement> links = st2LinksMap.get(targetKey);
				if (Utils.isEmpty(links)) {
					continue;
				}

				// A lone link is emitted as a plain DTO with its per-request metrics cleared.
				if (links.size() == 1) {
					TopoLinkElement linkElement = links.get(0);
					TopoLinkOutDto linkOutDto = link2TopoLinkDto(linkElement);
					cleanLinkParameters(linkOutDto);
					linkDtos.add(linkOutDto);
					continue;
				}

				// Two or more links between the same pair become one synthetic "Multiple" link
				// with a fresh random id and the current time as both create and update time.
				TopoLinkOutDto multipleLinkOutDto = new TopoLinkOutDto();
				multipleLinkOutDto.setIsMultiple(true);
				multipleLinkOutDto.setLinkNum(links.size());
				multipleLinkOutDto.setLinkType("Multiple");
				multipleLinkOutDto.setStatus(getMultiLinkStatus(links));
				multipleLinkOutDto.setLinkId(UUID.randomUUID().toString());
				multipleLinkOutDto.setSource(sourceKey);
				multipleLinkOutDto.setTarget(targetKey);
				multipleLinkOutDto.setCreateTime(new Date().getTime());
				multipleLinkOutDto.setUpdateTime(multipleLinkOutDto.getCreateTime());

				TopoLinkPort sourceLinkPort = new TopoLinkPort();
				TopoLinkPort targetLinkPort = new TopoLinkPort();
				multipleLinkOutDto.setSourceLinkPort(sourceLinkPort);
				multipleLinkOutDto.setTargetLinkPort(targetLinkPort);

				List<TopoLinkOutDto> multipleLinks = Lists.newArrayList();
				multipleLinkOutDto.setMultipleLinks(multipleLinks);
				StringBuilder targetPortName = new StringBuilder();
				StringBuilder sourcePortName = new StringBuilder();
				for (TopoLinkElement linkElement : links) {
					// When the computed group status is not exactly "Up", each member's status
					// overwrites it in turn, so the last member's status remains unless a member
					// is exactly "Up".
					if(!"Up".equals(multipleLinkOutDto.getStatus())) {
						multipleLinkOutDto.setStatus(linkElement.getStatus());
					}
					multipleLinkOutDto.setNetworkId(linkElement.getNetworkId());
					multipleLinkOutDto.setName(linkElement.getName());

					// Device IP and name come from the last member; port names from all members
					// are joined, each followed by a carriage return.
					sourceLinkPort.setDevIp(linkElement.getSourceLinkPort().getDevIp());
					sourceLinkPort.setDevName(linkElement.getSourceLinkPort().getDevName());
					targetLinkPort.setDevIp(linkElement.getTargetLinkPort().getDevIp());
					targetLinkPort.setDevName(linkElement.getTargetLinkPort().getDevName());
					sourcePortName.append(linkElement.getSourceLinkPort().getPortName() +"\r");
					targetPortName.append(linkElement.getTargetLinkPort().getPortName() +"\r");


					TopoLinkOutDto linkOutDto = link2TopoLinkDto(linkElement);
					cleanLinkParameters(linkOutDto);

					// A member flagged as a conflict link is emitted on its own instead of being
					// nested in the group.
					if (linkOutDto.getIsConflictLink() != null && linkOutDto.getIsConflictLink()) {
						linkDtos.add(linkOutDto);
					} else {
						multipleLinks.add(linkOutDto);
					}
				}

				sourceLinkPort.setPortName(sourcePortName.toString());
				targetLinkPort.setPortName(targetPortName.toString());

				// When all but one member were emitted on their own, the remaining member is
				// emitted directly instead of a group of one.
				if (multipleLinks.size() == 1) {
					linkDtos.add(multipleLinks.get(0));
					continue;
				}

				linkDtos.add(multipleLinkOutDto);
			}
		}
	}

	private String getMultiLinkStatus(List<TopoLinkElement> links) {
		// Picks the group status by precedence: any "Up" gives "Up", otherwise any "Down" gives
		// "Down", otherwise any "Unknown" gives "Unknown". Example: Down and Unknown give "Down";
		// members with none of these states give "Up".
		boolean isUp = false;
		boolean isDwon = false;
		boolean isUnknow = false;
		String status = "Up";
		for(TopoLinkElement linkElement : links){
			if ("Up".equalsIgnoreCase(linkElement.getStatus())) {
				isUp = true;
			}
			if ("Down".equalsIgnoreCase(linkElement.getStatus())) {
				isDwon = true;
			}
			if ("Unknown".equalsIgnoreCase(linkElement.getStatus())) {
				isUnknow = true;
			}
		}

		// The checks run lowest precedence first, so each later match overwrites the earlier one.
		if (isUnknow) {
			status = "Unknown";
		}
		if (isDwon) {
			status = "Down";
		}
		if (isUp) {
			status = "Up";
		}

		return status;
	}

	public TopoNodeElement device2Node(Device device){
		// Builds a fresh map node from device fields; an empty device type leaves the node type
		// unset so node2Dto later shows "Unknown".
		TopoNodeElement node = new TopoNodeElement();
		node.setIp(device.getIpAddr());
		node.setMacAddr(device.getMacAddr());
		node.setModel(device.getModuleType());
		node.setName(device.getSysName());
		node.setNetworkId(device.getNetworkId());
		node.setNetworkName(device.getNetworkName());
		node.setNodeId(device.getId());
		node.setStatus(DeviceStatusEnum.getValueString(device.getStatus()));
		node.setSecondaryType(device.getDeviceSecondaryType());
		if(!Utils.isEmpty(device.getDeviceType())){
			node.setType(device.getDeviceType());
		}
		// Any run type other than "1" replaces the status derived from the device with the
		// UNMANAGED code.
		if (!"1".equalsIgnoreCase(device.getDeviceRunType())) {
			node.setStatus(DeviceStatusEnum.UNMANAGED.getCode());
		}
		return node;
	}

	public TopoNodeElement enhanceNodeByDevice(TopoNodeElement nodeInput, Device device){
		// Like device2Node but keeps the input node's position and location and always copies the
		// device type, even when empty.
		TopoNodeElement node = new TopoNodeElement();
		node.setIp(device.getIpAddr());
		node.setMacAddr(device.getMacAddr());
		node.setModel(device.getModuleType());
		node.setName(device.getSysName());
		node.setNetworkId(device.getNetworkId());
		node.setNetworkName(device.getNetworkName());
		node.setNodeId(device.getId());
		node.setStatus(DeviceStatusEnum.getValueString(device.getStatus()));
		node.setType(device.getDeviceType());
		node.setX(nodeInput.getX());
		node.setY(nodeInput.getY());
		node.setLocation(nodeInput.getLocation());
		node.setSecondaryType(device.getDeviceSecondaryType());

		if (!"1".equalsIgnoreCase(device.getDeviceRunType())) {
			node.setStatus(DeviceStatusEnum.UNMANAGED.getCode());
		}
		return node;
	}

	public TopoUserNode device2TopoUserNode(TopoBasicDevice device) {
		TopoUserNode node = new TopoUserNode();
		node.setNodeId(device.getId());
		node.setNetworkId(device.getNetworkId());
		node.setMacAddr(device.getMacAddr());
		node.setX(device.getX());
		node.setY(device.getY());
		return node;
	}

	public TopoLinkElement dto2TopoLink(TopoLinkOutDto link) {
		// Converts an output DTO back into a storable element, copying ids, ports, conflict
		// markers, network ids and LACP members.
		TopoLinkElement element = new TopoLinkElement();
		element.setLinkId(link.getLinkId());
		element.setName(link.getName());
		if (link.getSourceLinkPort() != null && link.getTargetLinkPort() != null
				&& !Utils.isEmpty(link.getSourceLinkPort().getDevIp())
				&& !Utils.isEmpty(link.getTargetLinkPort().getDevIp())) {
			link.setName(link.getSourceLinkPort().getDevIp()+"-"+link.getTargetLinkPort().getDevIp());
		}
		element.setNetworkId(link.getNetworkId());
		element.setStatus(link.getStatus());
		element.setLinkType(link.getLinkType());
		element.setSource(link.getSource());
		element.setSourceLinkPort(link.getSourceLinkPort());
		element.setTarget(link.getTarget());
		element.setTargetLinkPort(link.getTargetLinkPort());
		element.setDetectionSource(link.getDetectionSource());

		element.setCreateTime(link.getCreateTime());

		element.setIsConflictLink(link.getIsConflictLink());
		element.setConflictLinkId(link.getConflictLinkId());
		element.setTargetNetworkId(link.getTargetNetworkId());
		element.setSourceNetworkId(link.getSourceNetworkId());
		element.setSiteId(link.getSiteId());

		element.setLacpLinks(link.getLacpLinks());

		// A "Logical" link is stored without port detail: indexes, names and active and blocked
		// ports are cleared and the VLAN reads "N/A" on both ends.
		if ("Logical".equals(link.getLinkType())) {
			TopoLinkPort linkPort = element.getSourceLinkPort();
			linkPort.setVlanId("N/A");
			linkPort.setPortIndex(null);
			linkPort.setActivePorts(null);
			linkPort.setBlockPorts(null);
			linkPort.setPortName(null);

			linkPort = element.getTargetLinkPort();
			linkPort.setVlanId("N/A");
			linkPort.setPortIndex(null);
			linkPort.setActivePorts(null);
			linkPort.setBlockPorts(null);
			linkPort.setPortName(null);
		}
		return element;
	}

	private TopoLinkOutDto copyLinkDto(TopoLinkOutDto outDto) {
		// Returns a reduced copy with the ends swapped, source becoming target, and its
		// per-request metrics cleared; the node-attaching methods rely on this swap.
		TopoLinkOutDto remoteLink = new TopoLinkOutDto();
		remoteLink.setLinkId(outDto.getLinkId());
		remoteLink.setName(outDto.getName());
		remoteLink.setNetworkId(outDto.getNetworkId());
		remoteLink.setSpeed(outDto.getSpeed());
		remoteLink.setStatus(outDto.getStatus());
		remoteLink.setUtilization(outDto.getUtilization());

		remoteLink.setSource(outDto.getTarget());
		remoteLink.setSourceLinkPort(outDto.getTargetLinkPort());
		remoteLink.setLinkType(outDto.getLinkType());
		remoteLink.setTarget(outDto.getSource());
		remoteLink.setTargetLinkPort(outDto.getSourceLinkPort());
		remoteLink.setDetectionSource(outDto.getDetectionSource());

		cleanLinkParameters(remoteLink);
		return remoteLink;
	}

	public TopoLinkOutDto link2TopoLinkDto(TopoLinkElement link){
		// Converts a stored element into an output DTO, filling empty device names on both ports
		// with "N/A" before they are placed on the DTO.
		TopoLinkOutDto dto = new TopoLinkOutDto();
		dto.setLinkId(link.getLinkId());
		dto.setName(link.getName());
		dto.setNetworkId(link.getNetworkId());
		dto.setStatus(link.getStatus());
		dto.setLinkType(link.getLinkType());
		dto.setSource(link.getSource());

		TopoLinkPort sourceLinkPort = link.getSourceLinkPort();
		if(Utils.isEmpty(sourceLinkPort.getDevName())){
			sourceLinkPort.setDevName("N/A");
		}
		dto.setSourceLinkPort(sourceLinkPort);
		dto.setTarget(link.getTarget());

		TopoLinkPort targetLinkPort = link.getTargetLinkPort();
		if(Utils.isEmpty(targetLinkPort.getDevName())){
			targetLinkPort.setDevName("N/A");
		}
		dto.setTargetLinkPort(targetLinkPort);
		dto.setDetectionSource(link.getDetectionSource());
		dto.setCreateTime(link.getCreateTime());
		dto.setUpdateTime(link.getUpdateTime());
		// An element never updated reports its creation time as its update time.
		if (dto.getUpdateTime() == 0) {
			dto.setUpdateTime(link.getCreateTime());
		}

		dto.setIsConflictLink(link.getIsConflictLink());
		dto.setConflictLinkId(link.getConflictLinkId());
		dto.setTargetNetworkId(link.getTargetNetworkId());
		dto.setSourceNetworkId(link.getSourceNetworkId());
		dto.setSiteId(link.getSiteId());

		dto.setLacpLinks(link.getLacpLinks());

		// A name of the form "a-b" is reordered so the part equal to the source device IP comes
		// first: name "a-b" with source IP "b" becomes "b-a". A name that does not split into
		// exactly two parts is kept as stored.
		if (link.getName() != null) {
			String[] array = link.getName().split("-");
			if (array != null && array.length == 2) {
				String ip1 = array[0];
				String ip2 = array[1];
				if (ip1.equals(link.getSourceLinkPort().getDevIp())) {
					dto.setName(ip1+"-"+ip2);
				} else {
					dto.setName(ip2+"-"+ip1);
				}
			}
		}
		return dto;
	}

	public void enhanceLinkName(TopoLinkElement link) {
		// Only links with detection source "USER" and both device IPs get the name
		// "sourceIp-targetIp"; any link with no positive creation time gets the current time.
		if ("USER".equalsIgnoreCase(link.getDetectionSource())
				&& link.getSourceLinkPort() != null && link.getSourceLinkPort().getDevIp() != null
				&& link.getTargetLinkPort() != null && link.getTargetLinkPort().getDevIp() != null) {

			String sourceIp = link.getSourceLinkPort().getDevIp();
			String targetIp = link.getTargetLinkPort().getDevIp();
			link.setName(sourceIp + "-" + targetIp);
		}
		if (link.getCreateTime() <= 0L){
			link.setCreateTime(new Date().getTime());
		}
	}

	public TopoNodeElement dto2TopoNode(TopoNodeOutDto node){
		TopoNodeElement element = new TopoNodeElement();
		element.setNodeId(node.getNodeId());
		element.setMacAddr(node.getMacAddr());
		element.setNetworkId(node.getNetworkId());
		element.setName(node.getName());
		element.setIp(node.getIp());
		element.setType(node.getType());
		element.setModel(node.getModel());
		element.setStatus(node.getStatus());
		element.setLocation(node.getLocation());
		element.setX(node.getX());
		element.setY(node.getY());
		return element;
	}

	public TopoUserNode node2UserNode(TopoNodeOutDto node){
		TopoUserNode userNode = new TopoUserNode();
		userNode.setLocation(node.getLocation());
		userNode.setMacAddr(node.getMacAddr());
		userNode.setNodeId(node.getNodeId());
		userNode.setNetworkId(node.getNetworkId());
		userNode.setX(node.getX());
		userNode.setY(node.getY());
		return userNode;
	}

	public TopoNodeOutDto node2Dto(TopoNodeElement nodeElement){
		// Missing type and model become "Unknown" and a missing location becomes "edge", so the
		// client never receives these fields empty.
		TopoNodeOutDto dto = new TopoNodeOutDto();
		dto.setNodeId( nodeElement.getNodeId());
		dto.setMacAddr( nodeElement.getMacAddr());
		dto.setNetworkId( nodeElement.getNetworkId());
		dto.setNetworkName( nodeElement.getNetworkName());
		dto.setName( nodeElement.getName());
		dto.setIp( nodeElement.getIp());
		dto.setType( nodeElement.getType());
		dto.setSecondaryType(nodeElement.getSecondaryType());
		dto.setModel( nodeElement.getModel());
		dto.setStatus( nodeElement.getStatus());
		dto.setLocation(nodeElement.getLocation());
		dto.setX( nodeElement.getX());
		dto.setY( nodeElement.getY());

		if(Utils.isEmpty(dto.getType())){
			dto.setType("Unknown");
		}
		if(Utils.isEmpty(dto.getModel())){
			dto.setModel("Unknown");
		}
		if(Utils.isEmpty(dto.getLocation())){
			dto.setLocation("edge");
		}

		return dto;
	}

	public List<TopoNodeOutDto> enhanceNodesAlarmCount(List<TopoNodeOutDto> nodes) {
		// Every node starts at zero for each level so getAlarmMap can add to existing counts; it
		// needs these entries for every device id it receives.
		if (Utils.isEmpty(nodes)) {
			return new ArrayList<>();
		}

		Map<String, Long> infoNumber= Maps.newHashMap();
		Map<String, Long> warningNumber = Maps.newHashMap();
		Map<String, Long> criticalNumber = Maps.newHashMap();

		List<String> deviceIds = new ArrayList<>();
		for (TopoNodeOutDto node : nodes) {
			deviceIds.add(node.getNodeId());
			infoNumber.put(node.getNodeId(), 0L);
			warningNumber.put(node.getNodeId(), 0L);
			criticalNumber.put(node.getNodeId(), 0L);
		}

		// Fills the three maps from all alarms of these devices, one increment per alarm.
		getAlarmMap(deviceIds, infoNumber, warningNumber, criticalNumber);

		for (TopoNodeOutDto node : nodes) {
			Long criticalCount = criticalNumber.get(node.getNodeId());
			if (criticalCount == null) {
				criticalCount = 0L;
			}
			Long warningCount = warningNumber.get(node.getNodeId());
			if (warningCount == null) {
				warningCount = 0L;
			}
			Long infoCount = infoNumber.get(node.getNodeId());
			if (infoCount == null) {
				infoCount = 0L;
			}

			// The list is always Critical, Warning, Info in that order, each with its count as
			// text and as a number.
			List<KeyValue> alarmCounts = Lists.newArrayList();
			node.setAlarmCounts(alarmCounts);
			KeyValue alarm = new KeyValue();

			alarm.setKey("Critical");
			alarm.setValue(criticalCount.toString());
			alarm.setCount(criticalCount);
			alarmCounts.add(alarm);
			alarm = new KeyValue();

			alarm.setKey("Warning");
			alarm.setValue(warningCount.toString());
			alarm.setCount(warningCount);
			alarmCounts.add(alarm);
			alarm = new KeyValue();

			alarm.setKey("Info");
			alarm.setValue(infoCount.toString());
			alarm.setCount(infoCount);
			alarmCounts.add(alarm);
		}

		return nodes;
	}


	public TopoMapDto buildTopoMapOverview(List<String> readNetworkIds, TopoMapDto topologyMap) throws Exception {
		// Builds the map summary: alarm totals per level for managed devices in the given
		// networks, device counts per status, and managed and unmanaged totals.
		List<KeyValue> alarmCount = Lists.newArrayList();
		List<KeyValue> devStatusCount = Lists.newArrayList();

		Map<String, Long> alarmCountMap = showAlarmCountByNetworkIds("network", readNetworkIds);

		Long alarmCritical = alarmCountMap.get("Critical");
		Long alarmWarnnning = alarmCountMap.get("Warning");
		Long alarmInfo = alarmCountMap.get("Info");

		KeyValue alarm = new KeyValue();
		alarm.setKey("Critical");
		alarm.setValue(alarmCritical.toString());
		alarmCount.add(alarm);

		alarm = new KeyValue();
		alarm.setKey("Warning");
		alarm.setValue(alarmWarnnning.toString());
		alarmCount.add(alarm);

		alarm = new KeyValue();
		alarm.setKey("Info");
		alarm.setValue(alarmInfo.toString());
		alarmCount.add(alarm);

		Map<String, Long> statusCountMap = showDeviceStatusByNetworkIds(readNetworkIds);

		KeyValue onlineCount = new KeyValue();
		KeyValue offlineCount = new KeyValue();
		KeyValue unknowCount = new KeyValue();

		Long onlineCountInt = statusCountMap.get("onlineCount");
		Long offlineCountInt = statusCountMap.get("offlineCount");
		Long unknowCountInt = statusCountMap.get("unknownCount");
		Long managedCountInt = statusCountMap.get("Managed");
		Long umanagedCountInt = statusCountMap.get("Unmanaged");

		onlineCount.setKey("Online");
		onlineCount.setValue(String.valueOf(onlineCountInt));
		offlineCount.setKey("Offline");
		offlineCount.setValue(String.valueOf(offlineCountInt));
		unknowCount.setKey("Unknown");
		unknowCount.setValue(String.valueOf(unknowCountInt));

		devStatusCount.add(onlineCount);
		devStatusCount.add(offlineCount);
		devStatusCount.add(unknowCount);

		topologyMap.setDeviceAlarmStatistics(alarmCount);
		topologyMap.setDeviceStatusCount(devStatusCount);
		topologyMap.setManageDeviceCount(String.valueOf(managedCountInt));
		topologyMap.setUnmanageDeviceCount(String.valueOf(umanagedCountInt));

		return topologyMap;
	}

	public Map<String, Long> showDeviceStatusByNetworkIds(List<String> readNetworkIds) {
		// Online, offline and unknown counts are taken for run type "1"; the "Unmanaged" entry
		// counts run type "0" with no status filter.
		Map<String, Long> map = Maps.newHashMap();
		// Online
		Long onlineCount = deviceDBService.countPageDeviceByStatus(DeviceStatusEnum.ONLINE.getValue(), "1", readNetworkIds);
		Long offlineCount = deviceDBService.countPageDeviceByStatus(DeviceStatusEnum.OFFLINE.getValue(), "1", readNetworkIds);
		Long unknownCount = deviceDBService.countPageDeviceByStatus(DeviceStatusEnum.UNKNOWN.getValue(), "1", readNetworkIds);
		Long umTotal = deviceDBService.countPageDeviceByStatus(null, "0", readNetworkIds);
		// The "Managed" total is the sum of the three status counts.
		Long mTotal = onlineCount + offlineCount + unknownCount;
		map.put("onlineCount", onlineCount);
		map.put("offlineCount", offlineCount);
		map.put("unknownCount", unknownCount);
		map.put("Managed", mTotal);
		map.put("Unmanaged", umTotal);
		return map;
	}

	public Map<String, Long> showAlarmCountByNetworkIds(String type, List<String> readNetworkIds) {
		// "site" treats the input as site names and resolves them to network ids first; "network"
		// uses the input as network ids directly. Any other type, or an empty list under
		// "network", counts alarms over an empty device list.
		List<String> deviceIds = new ArrayList<>();
		List<String> networkIds = new ArrayList<>();
		Map<String, Long> map = new HashMap<>();
		if ("site".equalsIgnoreCase(type)) {
			List<Network> networks = networkDBService.queryAllBySiteNames(readNetworkIds, new String[]{});
			if (!Utils.isEmpty(networks)) {
				for (Network network : networks) {
					networkIds.add(network.getNetworkId());
				}
			}
			deviceIds = deviceDBService.queryIdsByNetworkIdsAndDeviceCategory(networkIds, "1", null, null, null);
		}
		if ("network".equalsIgnoreCase(type)) {
			if (!Utils.isEmpty(readNetworkIds)) {
				deviceIds = deviceDBService.queryIdsByNetworkIdsAndDeviceCategory(readNetworkIds, "1", null, null, null);
			}
		}
		// The map always has "Info", "Warning" and "Critical" keys, which buildTopoMapOverview
		// reads.
		map.put("Info", alarmDBService.countAlarmByDevices(deviceIds, "Info"));
		map.put("Warning", alarmDBService.countAlarmByDevices(deviceIds, "Warning"));
		map.put("Critical", alarmDBService.countAlarmByDevices(deviceIds, "Critical"));
		return map;
	}

	public List<TopoLinkElement> selectTopoLinkInDiffNetwork(List<TopoLinkElement> linkDbList) {
		// Keeps only links whose source and target network ids are both set and differ; links
		// inside one network or with a missing id are dropped.
		List<TopoLinkElement> links = Lists.newArrayList();
		if (Utils.isEmpty(linkDbList)) {
			return links;
		}

		for (TopoLinkElement link : linkDbList) {
			if (link.getSourceNetworkId() != null && link.getTargetNetworkId() != null
					&& !link.getSourceNetworkId().equals(link.getTargetNetworkId())) {
				links.add(link);
			}
		}

		return links;
	}

	public List<TopoLinkElement> resolveConflictLink(List<TopoLinkElement> linkList) {
		// Keeps at most one link per device port: where several links claim the same port, only
		// the most recently created one remains. Links with no ports, or with no port index at
		// either end, are always kept.
		Map<String, TopoLinkElement> id2LinksReturnMap = Maps.newHashMap();
		if (Utils.isEmpty(linkList)) {
			return Lists.newArrayList(id2LinksReturnMap.values());
		}

		Map<String, TopoLinkElement> id2LinksMap = Maps.newHashMap();
		Map<String, List<TopoLinkElement>> devPort2LinksMap = Maps.newHashMap();
		for (TopoLinkElement link : linkList) {
			id2LinksMap.put(link.getLinkId(), link);

			// Such links cannot conflict on a port, so they bypass the port index entirely.
			if (link.getTargetLinkPort() == null && link.getSourceLinkPort() == null) {
				id2LinksReturnMap.put(link.getLinkId(),link);
				continue;
			} else if (link.getTargetLinkPort() != null && Utils.isEmpty(link.getTargetLinkPort().getPortIndex())
					&& link.getSourceLinkPort() != null && Utils.isEmpty(link.getSourceLinkPort().getPortIndex())) {
				id2LinksReturnMap.put(link.getLinkId(),link);
				continue;
			} else if (link.getTargetLinkPort() != null && !Utils.isEmpty(link.getTargetLinkPort().getPortIndex())) {
				// Keys are the device id followed directly by the port index. The target key is
				// added only on this branch, while the source key below is added whenever the
				// source port has an index.
				String targetKey = link.getTarget() + link.getTargetLinkPort().getPortIndex();
				List<TopoLinkElement> targetLinks = devPort2LinksMap.get(targetKey);
				if (targetLinks == null) {
					targetLinks = Lists.newArrayList();
				}
				targetLinks.add(link);
				devPort2LinksMap.put(targetKey, targetLinks);
			}

			if (link.getSourceLinkPort() != null && !Utils.isEmpty(link.getSourceLinkPort().getPortIndex())) {
				String sourceKey = link.getSource() + link.getSourceLinkPort().getPortIndex();
				List<TopoLinkElement> sourceLinks = devPort2LinksMap.get(sourceKey);
				if (sourceLinks == null) {
					sourceLinks = Lists.newArrayList();
				}
				sourceLinks.add(link);
				devPort2LinksMap.put(sourceKey, sourceLinks);
			}
		}

		// First pass: a port claimed by exactly one link admits that link.
		Set<String> devPortIds = devPort2LinksMap.keySet();
		for (String devPortId : devPortIds) {
			List<TopoLinkElement> links4Solve = devPort2LinksMap.get(devPortId);
			if (Utils.isEmpty(links4Solve) || links4Solve.size() > 1) {
				continue;
			}
			for (TopoLinkElement link : links4Solve) {
				if (id2LinksReturnMap.get(link.getLinkId()) == null) {
					id2LinksReturnMap.put(link.getLinkId(), link);
					break;
				}
			}
		}

		// Second pass: for each port claimed by several links, all of them are removed from the
		// result and the newest is added back. Example: links created at 100 and 200 on one port
		// leave only the one created at 200.
		for (String devPortId : devPortIds) {
			List<TopoLinkElement> links4Solve = devPort2LinksMap.get(devPortId);
			if (Utils.isEmpty(links4Solve) || links4Solve.size() == 1) {
				continue;
			}

			for (TopoLinkElement link : links4Solve) {
				id2LinksReturnMap.remove(link.getLinkId());
			}

			// Sorts newest first by creation time, so the loop below re-admits the newest link.
			Collections.sort(links4Solve, new Comparator<TopoLinkElement>() {
				@Override
				public int compare(TopoLinkElement o1, TopoLinkElement o2) {
					return o1.getCreateTime()>o2.getCreateTime()?-1:1;
				}
			});

			for (TopoLinkElement link : links4Solve) {
				if (id2LinksReturnMap.get(link.getLinkId()) == null) {
					id2LinksReturnMap.put(link.getLinkId(), link);
					break;
				}
			}
		}

		return Lists.newArrayList(id2LinksReturnMap.values());
	}

	/**
     * 显示某个设备的所有链路
     * @param links
     */
    public void buildAllLinkExtInfo(List<TopoLinkOutDto> links) {

		// Fills ports, managed flags, summed speed and utilization, and per-link alarm counts on
		// each link DTO, loading devices, interfaces and link alarms once for the whole list.
		if (Utils.isEmpty(links)) {
			return ;
		}

		// 收集设备IDS
		Set<String> deviceIds = new HashSet<>();
		for (TopoLinkOutDto link : links) {
			deviceIds.add(link.getSource());
			deviceIds.add(link.getTarget());
		}
		// Returns without changing any link when none of the devices or none of the interfaces can
		// be found.
		List<Device> devices = deviceService.qrySimpleInfoByDevIds(new ArrayList<>(deviceIds));
		if (Utils.isEmpty(devices)) {
			return ;
		}

		List<String> intfIds = returnInterfaceIds(links);
		List<Interface> intfs = interfaceDBService.queryIntfsByIds(intfIds,
				new String[]{"index", "portIndex", "deviceId", "speed", "utilization"}
		);
		if (Utils.isEmpty(intfs)) {
			return ;
		}
		// Missing utilization and speed become zero so the sums below never unbox a null.
		Map<String, Interface> devIdIndex2IntfMap = new HashMap<>();
		for (Interface intf : intfs) {
			if (intf.getUtilization() == null) {
				intf.setUtilization(0D);
			}
			if (intf.getSpeed() == null) {
				intf.setSpeed(0L);
			}
			devIdIndex2IntfMap.put(intf.getDeviceId()+"-"+intf.getPortIndex(), intf);
		}

		Map<String, Long> infoNumber= Maps.newHashMap();
		Map<String, Long> warningNumber = Maps.newHashMap();
		Map<String, Long> criticalNumber = Maps.newHashMap();
		// Link alarms are counted per "deviceId-ifIndex" key and added to the links whose ports
		// match.
		getLinkAlarms(new ArrayList<>(deviceIds), infoNumber, warningNumber, criticalNumber);

		for (TopoLinkOutDto input: links) {

			// Built in the order Critical, Warning, Info because buildLinkLevelAlarm updates
			// entries by position 0, 1 and 2.
			List<KeyValue> alarmCount = Lists.newArrayList();
			KeyValue alarm = new KeyValue();
			alarm.setKey("Critical");
			alarm.setValue(String.valueOf(0));
			alarm.setCount(0L);
			alarmCount.add(alarm);
			alarm = new KeyValue();
			alarm.setKey("Warning");
			alarm.setValue(String.valueOf(0));
			alarm.setCount(0L);
			alarmCount.add(alarm);
			alarm = new KeyValue();
			alarm.setKey("Info");
			alarm.setValue(String.valueOf(0));
			alarm.setCount(0L);
			alarmCount.add(alarm);
			input.setAlarmCount(alarmCount);

			TopoLinkPort sourcePort = input.getSourceLinkPort();
			TopoLinkPort targetPort = input.getTargetLinkPort();

			// Empty port index, name and VLAN are shown as "N/A".
			String souPortIndex = sourcePort.getPortIndex();
			if (Utils.isEmpty(souPortIndex)) {
				sourcePort.setPortIndex("N/A");
			}
			String souPortName = sourcePort.getPortName();
			if (Utils.isEmpty(souPortName)) {
				sourcePort.setPortName("N/A");
			}
			String souVlanId = sourcePort.getVlanId();
			if (Utils.isEmpty(souVlanId)) {
				sourcePort.setVlanId("N/A");
			}
			String targPortIndex = targetPort.getPortIndex();
			if (Utils.isEmpty(targPortIndex)) {
				targetPort.setPortIndex("N/A");
			}
			String targPortName = targetPort.getPortName();
			if (Utils.isEmpty(targPortName)) {
				targetPort.setPortName("N/A");
			}
			String targVlanId = targetPort.getVlanId();
			if (Utils.isEmpty(targVlanId)) {
				targetPort.setVlanId("N/A");
			}

			String linkType = input.getLinkType();
			// A device matching the source id sets only the source flag; a link whose ends are the
			// same device therefore never gets a target flag from this loop.
			if (!Utils.isEmpty(devices)) {
				for(Device device:devices){
					if(device.getId().equalsIgnoreCase(input.getSource())){
						if(!Utils.isEmpty(device.getDeviceRunType()) && device.getDeviceRunType().contentEquals("1")){
							input.setSourceManaged(true);
						}else{
							input.setSourceManaged(false);
						}
					}else if(device.getId().equalsIgnoreCase(input.getTarget())){
						if(!Utils.isEmpty(device.getDeviceRunType()) && device.getDeviceRunType().contentEquals("1")){
							input.setTargetManaged(true);
						}else{
							input.setTargetManaged(false);
						}
					}
				}
			} else {
				input.setSourceManaged(false);
				input.setTargetManaged(false);
			}

			// Zero defaults remain for a link of an unrecognised type, which adds nothing to speed
			// or utilization.
			input.setRxRate("0");
			input.setTxRate("0");
			input.setSpeed("0");
			input.setUtilization("0");

			long speed = 0l;
			double utilization = 0d;
			String source = input.getSource();
			String target = input.getTarget();

			boolean isVaildSpeed = true;
			// For an LACP link, speed and utilization are summed over the source side's active
			// ports with an interface record. Example: two members each of speed 1000000000 with
			// utilization 20 and 30 give 2000000000 and 50.
			if ("LACP".equalsIgnoreCase(linkType)) {
				List<ActivePort> activeSrcPorts = input.getSourceLinkPort().getActivePorts();

				if (!Utils.isEmpty(activeSrcPorts)) {
					for(ActivePort port:activeSrcPorts){
						Interface intf = null;
						String portIndex = port.getPortIndex();
						if (isInteger(portIndex)) {
							intf = devIdIndex2IntfMap.get(source+"-"+portIndex);
							if(intf == null) {
								continue;
							}
						}
						if (intf == null) {
							continue;
						}

						buildLinkLevelAlarm(infoNumber, warningNumber, criticalNumber, input,
								source, portIndex);
						long srcSpeed = intf.getSpeed();
						double srcUtilization = intf.getUtilization();
						speed += srcSpeed;
						utilization += srcUtilization;

					}
				}

				// The target side's ports are summed only when the source side gave zero speed and
				// zero utilization; target-side alarms are counted either way.
				if(speed == 0l && utilization == 0){
					isVaildSpeed = false;
				}

				List<ActivePort> activeTarPorts = input.getTargetLinkPort().getActivePorts();
				if (!Utils.isEmpty(activeTarPorts)) {
					for(ActivePort port:activeTarPorts){
						Interface intf = null;
						String portIndex = port.getPortIndex();
						if (isInteger(portIndex)) {
							intf = devIdIndex2IntfMap.get(target+"-"+portIndex);
							buildLinkLevelAlarm(infoNumber, warningNumber, criticalNumber, input,
									target, portIndex);

							if (intf == null) {
								continue;
							}
						}
						if (intf == null) {
							continue;
						}

						if (!isVaildSpeed) {
							long tarSpeed = intf.getSpeed();
							double tarUtilization = intf.getUtilization();
							speed += tarSpeed;
							utilization += tarUtilization;
						}
					}
				}
			}

			// The flag is reset before each type block; only one block matches a given link type.
			isVaildSpeed = true;
			// A general link takes the source interface's speed and utilization and falls back to
			// the target interface only when the source gave both as zero.
			if ("General".equalsIgnoreCase(linkType)) {
				String srcPortIndex = input.getSourceLinkPort().getPortIndex();
				Interface intf = null;
				if (isInteger(srcPortIndex)) {
					intf = devIdIndex2IntfMap.get(source+"-"+srcPortIndex);
					if (intf != null) {
						buildLinkLevelAlarm(infoNumber, warningNumber, criticalNumber, input,
								source, srcPortIndex);
						speed = intf.getSpeed();
						utilization = intf.getUtilization();
					}
				}

				if(speed == 0l && utilization == 0){
					isVaildSpeed = false;
				}

				String tarPortIndex = input.getTargetLinkPort().getPortIndex();
				if (isInteger(tarPortIndex)) {
					intf = devIdIndex2IntfMap.get(target+"-"+tarPortIndex);
					if (intf != null) {
						buildLinkLevelAlarm(infoNumber, warningNumber, criticalNumber, input,
								target, tarPortIndex);

						if (!isVaildSpeed) {
							speed = intf.getSpeed();
							utilization = intf.getUtilization();
						}
					}
				}
			}

			isVaildSpeed = true;
			// A grouped link sums the source sides of all members into the group figures, and each
			// member also gets its own speed string; member utilization is written only for LACP
			// members.
			if ("Multiple".equalsIgnoreCase(linkType)) {
				List<TopoLinkOutDto> multipleLinks = input.getMultipleLinks();
				if (Utils.isEmpty(multipleLinks)) {
					continue;
				}

				for (TopoLinkOutDto link : multipleLinks) {
					if ("LACP".equalsIgnoreCase(link.getLinkType())) {
						List<ActivePort> activeSrcPorts = link.getSourceLinkPort().getActivePorts();
						if (!Utils.isEmpty(activeSrcPorts)) {
							long lacpSpeed = 0L;
							double lacpUtilization = 0.0;
							String sourceDevId = link.getSource();
							String ip = link.getSourceLinkPort().getDevIp();
							for(ActivePort port:activeSrcPorts){
								Interface intf = null;
								String portIndex = port.getPortIndex();
								if (isInteger(portIndex)) {
									intf = devIdIndex2IntfMap.get(sourceDevId+"-"+portIndex);
									if(intf == null) {
										log.info("[Topology.source] IP:{},Port:{},DevId:{},{}",
												ip, portIndex, sourceDevId, "interface is null");
										continue;
									}
								}
								if (intf == null) {
									continue;
								}

								buildLinkLevelAlarm(infoNumber, warningNumber, criticalNumber, input,
										sourceDevId, portIndex);

								long srcSpeed = intf.getSpeed();
								double srcUtilization = intf.getUtilization();
								speed += srcSpeed;
								utilization += srcUtilization;
								lacpSpeed += srcSpeed;
								lacpUtilization += srcUtilization;

							}
							if (lacpSpeed == 0l) {
								link.setSpeed("0bps");
							} else {
								Map<String, Object> rs = Utils.upgradeBps2Higher(lacpSpeed, 0);
								String strSpeed = rs.get("value").toString()+rs.get("unit").toString();
								link.setSpeed(strSpeed);
							}
							lacpUtilization = Utils.formatDouble(lacpUtilization,2);
							link.setUtilization(String.valueOf(lacpUtilization));
						}
					} else {
						Interface intf = null;
						String sourceDevId = link.getSource();
						String srcPortIndex = link.getSourceLinkPort().getPortIndex();
						if (isInteger(srcPortIndex)) {
							intf = devIdIndex2IntfMap.get(sourceDevId+"-"+srcPortIndex);
							if (intf != null) {
								buildLinkLevelAlarm(infoNumber, warningNumber, criticalNumber, input,
										sourceDevId, srcPortIndex);
								speed += intf.getSpeed();
								utilization += intf.getUtilization();
								Map<String, Object> rs = Utils.upgradeBps2Higher(intf.getSpeed() + 0d, 0);
								String strSpeed = rs.get("value").toString()+rs.get("unit").toString();
								link.setSpeed(strSpeed);
								if ("0".equals(link.getSpeed())) {
									link.setSpeed("0bps");
								}
							}
						}
					}
				}

				// Target sides of the members are used only when every source side gave zero speed
				// and zero utilization.
				if(speed == 0l && utilization == 0){
					isVaildSpeed = false;
				}

				for (TopoLinkOutDto link : multipleLinks) {
					if ("LACP".equalsIgnoreCase(link.getLinkType())) {
						List<ActivePort> activeSrcPorts = link.getTargetLinkPort().getActivePorts();
						if (!Utils.isEmpty(activeSrcPorts)) {
							long lacpSpeed = 0L;
							double lacpUtilization = 0.0;
							String targetDevId = link.getTarget();
							String ip = link.getTargetLinkPort().getDevIp();
							for(ActivePort port:activeSrcPorts){
								Interface intf = null;
								String portIndex = port.getPortIndex();
								if (isInteger(portIndex)) {
									intf = devIdIndex2IntfMap.get(targetDevId+"-"+portIndex);
									if(intf == null) {
										log.info("[Topology.target] IP:{},Port:{},DevId:{},{}",
												ip, portIndex, targetDevId, "interface is null");
										continue;
									}
								}
								if (intf == null) {
									continue;
								}

								buildLinkLevelAlarm(infoNumber, warningNumber, criticalNumber, input,
										targetDevId, portIndex);

								if (!isVaildSpeed) {
									long srcSpeed = intf.getSpeed();
                                    double srcUtilization = intf.getUtilization();
                                    speed += srcSpeed;
                                    utilization += srcUtilization;
									lacpSpeed += srcSpeed;
									lacpUtilization += srcUtilization;
								}

							}

							if (!isVaildSpeed) {
								if (lacpSpeed == 0l) {
									link.setSpeed("0bps");
								} else {
									Map<String, Object> rs = Utils.upgradeBps2Higher(lacpSpeed, 0);
									String strSpeed = rs.get("value").toString()+rs.get("unit").toString();
									link.setSpeed(strSpeed);
								}
								lacpUtilization = Utils.formatDouble(lacpUtilization,2);
								link.setUtilization(String.valueOf(lacpUtilization));
							}
						}
					} else {
						Interface intf = null;
						String tarDevId = link.getTarget();
						String tarPortIndex = link.getTargetLinkPort().getPortIndex();
						if (isInteger(tarPortIndex)) {
							intf = devIdIndex2IntfMap.get(tarDevId+"-"+tarPortIndex);
							if (intf != null) {
								buildLinkLevelAlarm(infoNumber, warningNumber, criticalNumber, input,
										tarDevId, tarPortIndex);

								if (!isVaildSpeed) {
									speed += intf.getSpeed();
									utilization += intf.getUtilization();
									Map<String, Object> rs = Utils.upgradeBps2Higher(intf.getSpeed() + 0d, 0);
									String strSpeed = rs.get("value").toString()+rs.get("unit").toString();
									link.setSpeed(strSpeed);
									if ("0".equals(link.getSpeed())) {
										link.setSpeed("0bps");
									}
								}

							}
						}
					}
				}

			}

			// Speed is converted with Utils.upgradeBps2Higher into value and unit text; a plain
			// "0" result is shown as "0bps".
			Map<String, Object> rs = Utils.upgradeBps2Higher(speed + 0d, 0);
			String strSpeed = rs.get("value").toString()+rs.get("unit").toString();
			input.setSpeed(strSpeed);
			// A sum above 100 is shown as 99.
			if (utilization > 100) {
				utilization = 99d;
			}
			if ("0".equals(strSpeed)) {
				input.setSpeed("0bps");
			}
            utilization = Utils.formatDouble(utilization, 2);
			input.setUtilization(String.valueOf(utilization));

			// Rates, VLANs and port metrics are cleared before returning; the link's own speed and
			// utilization stay.
			cleanLinkParameters(input);
        }
    }

	private List<String> returnInterfaceIds(List<TopoLinkOutDto> links) {
		// Lists the "deviceId-portIndex" keys of every port these links use: active ports of LACP
		// links, both ports of general links, and both kinds inside grouped links. Non-numeric
		// indexes are skipped.
		List<String> intfIds = new ArrayList<>();
		if (Utils.isEmpty(links)) {
			return intfIds;
		}

		for (TopoLinkOutDto input: links) {
			String linkType = input.getLinkType();
			if ("LACP".equalsIgnoreCase(linkType)) {
				List<ActivePort> activeSrcPorts = input.getSourceLinkPort().getActivePorts();
				if (!Utils.isEmpty(activeSrcPorts)) {
					for(ActivePort port:activeSrcPorts){
						String portIndex = port.getPortIndex();
						if (isInteger(portIndex)) {
							intfIds.add(input.getSource() + "-" + portIndex);
						}
					}
				}

				List<ActivePort> activeTarPorts = input.getTargetLinkPort().getActivePorts();
				if (!Utils.isEmpty(activeTarPorts)) {
					for(ActivePort port:activeTarPorts){
						String portIndex = port.getPortIndex();
						if (isInteger(portIndex)) {
							intfIds.add(input.getTarget() + "-" + portIndex);
						}
					}
				}
			}

			if ("General".equalsIgnoreCase(linkType)) {
				String srcPortIndex = input.getSourceLinkPort().getPortIndex();
				if (isInteger(srcPortIndex)) {
					intfIds.add(input.getSource() + "-" + srcPortIndex);
				}

				String tarPortIndex = input.getTargetLinkPort().getPortIndex();
				if (isInteger(tarPortIndex)) {
					intfIds.add(input.getTarget() + "-" + tarPortIndex);
				}
			}

			if ("Multiple".equalsIgnoreCase(linkType)) {
				List<TopoLinkOutDto> multipleLinks = input.getMultipleLinks();
				if (Utils.isEmpty(multipleLinks)) {
					continue;
				}

				for (TopoLinkOutDto link : multipleLinks) {
					if ("LACP".equalsIgnoreCase(link.getLinkType())) {
						List<ActivePort> activeSrcPorts = link.getSourceLinkPort().getActivePorts();
						if (!Utils.isEmpty(activeSrcPorts)) {
							for(ActivePort port:activeSrcPorts){
								String portIndex = port.getPortIndex();
								if (isInteger(portIndex)) {
									intfIds.add(link.getSource() + "-" + portIndex);
								}
							}
						}

						List<ActivePort> activeTarPorts = link.getTargetLinkPort().getActivePorts();
						if (!Utils.isEmpty(activeTarPorts)) {
							for(ActivePort port:activeTarPorts){
								String portIndex = port.getPortIndex();
								if (isInteger(portIndex)) {
									intfIds.add(link.getTarget() + "-" + portIndex);
								}
							}
						}
					} else {
						String srcPortIndex = link.getSourceLinkPort().getPortIndex();
						if (isInteger(srcPortIndex)) {
							intfIds.add(link.getSource() + "-" + srcPortIndex);
						}

						String tarPortIndex = link.getTargetLinkPort().getPortIndex();
						if (isInteger(tarPortIndex)) {
							intfIds.add(link.getTarget() + "-" + tarPortIndex);
						}
					}
				}
			}
		}

		return intfIds;
	}

	private boolean isInteger(String portIndex) {
		// True only for a non-empty string of digits; no sign or spaces are accepted, and the
		// value is not checked against the int range.
		if (Utils.isEmpty(portIndex)) {
			return false;
		}

		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(portIndex);
		boolean flag = isNum.matches();

		return flag;
	}

	private void getAlarmMap(List<String> deviceIds, Map<String, Long> infoNumber, Map<String, Long> warningNumber,
							 Map<String, Long> criticalNumber) {
		// Counts each device's alarms per level into the given maps; every device id in the alarms
		// must already have an entry in all three maps, as enhanceNodesAlarmCount sets up.
		List<Alarm> deviceAlarmList = alarmDBService.queryByDeviceIds(null, deviceIds, new String[]{
				"id", "deviceId", "level"
		});

		if (!Utils.isEmpty(deviceAlarmList)) {
			Long sum = null;
			for (Alarm alarm : deviceAlarmList) {
				if("Info".equals(alarm.getLevel())){
					sum=infoNumber.get(alarm.getDeviceId()) + 1;
					infoNumber.put(alarm.getDeviceId(),sum);
				}
				if("Warning".equals(alarm.getLevel())){
					sum=warningNumber.get(alarm.getDeviceId()) + 1;
					warningNumber.put(alarm.getDeviceId(),sum);
				}
				if("Critical".equals(alarm.getLevel())){
					sum=criticalNumber.get(alarm.getDeviceId()) + 1;
					criticalNumber.put(alarm.getDeviceId(),sum);
				}
			}
		}
	}

	private void buildLinkLevelAlarm(Map<String, Long> infoNumber, Map<String, Long> warningNumber,
							 Map<String, Long> criticalNumber, TopoLinkOutDto link,
									 String deviceId, String index) {
		// Adds the counts stored under "deviceId-index" to the link's alarm list by position, Info
		// at 2, Warning at 1 and Critical at 0, so the list must be in the order
		// buildAllLinkExtInfo creates.
		List<KeyValue> alarmList = link.getAlarmCount();
		String key = deviceId + "-" + String.valueOf(index);

		Long infoCount = infoNumber.get(key);
		Long warningCount = warningNumber.get(key);
		Long criticalCount = criticalNumber.get(key);
		if (infoCount != null) {
			KeyValue keyValue = alarmList.get(2);
			Long value = Long.parseLong(keyValue.getValue());
			value += infoCount;
			keyValue.setValue(String.valueOf(value));
		}

		if (warningCount != null) {
			KeyValue keyValue = alarmList.get(1);
			Long value = Long.parseLong(keyValue.getValue());
			value += warningCount;
			keyValue.setValue(String.valueOf(value));
		}

		if (criticalCount != null) {
			KeyValue keyValue = alarmList.get(0);
			Long value = Long.parseLong(keyValue.getValue());
			value += criticalCount;
			keyValue.setValue(String.valueOf(value));
		}
	}

	private void getLinkAlarms(List<String> deviceIds, Map<String, Long> infoNumber,Map<String, Long> warningNumber,
							   Map<String, Long> criticalNumber) {

		// Only alarms of rule types "Wired Traffic" and "sFlow" count, and alarms without an
		// interface index are skipped; counts start from zero for each new key.
		List<String> ruleTypes=new ArrayList<String>();
		ruleTypes.add("Wired Traffic");
		ruleTypes.add("sFlow");
		List<Alarm> linkAlarms=alarmDBService.queryByDeviceIds(ruleTypes,new ArrayList<String>(deviceIds), new String[]{
				"id", "deviceId", "ifIndex","level"
		});

		if(!Utils.isEmpty(linkAlarms)){
			Long sum = null;
			for (Alarm alarm : linkAlarms) {
				Integer index=alarm.getIfIndex();
				if (index == null) {
					continue;
				}

				String key = alarm.getDeviceId() + "-" + String.valueOf(index);

				if("Info".equals(alarm.getLevel())){
					Long count = infoNumber.get(key);
					if (count == null) {
						count = 0l;
					}
					sum = count + 1;
					infoNumber.put(key,sum);
				}
				if("Warning".equals(alarm.getLevel())){
					Long count = warningNumber.get(key);
					if (count == null) {
						count = 0l;
					}
					sum = count + 1;
					warningNumber.put(key,sum);
				}
				if("Critical".equals(alarm.getLevel())){
					Long count = criticalNumber.get(key);
					if (count == null) {
						count = 0l;
					}
					sum = count + 1;
					criticalNumber.put(key,sum);
				}
			}
		}
	}

	public void mockMoreTopoLinks(String networkId) throws Exception {
		// Replaces every stored link of the network with generated ones: for each device at a
		// position of 4 or more divisible by 4, links to the four devices before it are added in
		// one batch.
		List<String> networkIds = new ArrayList<>();
		networkIds.add(networkId);
		List<Device> devices = deviceService.queryDeviceByNetworkIds(networkIds, false, new String[]{
				"deviceRunType", "ipAddr", "macAddr", "networkId",
				"networkName","id", "sysName", "moduleType", "deviceType",
				"status", "deviceSecondaryType"
		});

		List<TopoLinkElement> links = topoLinkElementService.queryTopoLinkElementByNetworkId(networkId);
		List<String> linkIds = new ArrayList<>();
		if (!Utils.isEmpty(links)) {
			for (TopoLinkElement link : links) {
				linkIds.add(link.getLinkId());
			}
		}
		// Existing links are removed even when the network has no devices, in which case nothing
		// is added back.
		topoLinkElementService.removeTopoLinkElements(linkIds);

		TopoLinkElement link = new TopoLinkElement();
		link.setLinkId(UUID.randomUUID().toString());
		link.setName("1");
		link.setSiteId(networkId);
		link.setNetworkId(networkId);
		link.setSourceNetworkId(networkId);
		link.setTargetNetworkId(networkId);

		link.setStatus("Up") ;
		link.setLinkType("General") ;
		link.setSource("1");
		link.setTarget("1");

		TopoLinkPort sourceLinkPort = new TopoLinkPort();
		sourceLinkPort .setDevIp("1.1.1.1") ;
		sourceLinkPort .setDevName("1.1.1.1") ;
		sourceLinkPort .setPortIndex("1") ;
		sourceLinkPort .setPortName("1") ;
		link.setSourceLinkPort(sourceLinkPort );

		TopoLinkPort targetLinkPort = new TopoLinkPort();
		targetLinkPort .setDevIp("1.1.1.1") ;
		targetLinkPort .setDevName("1.1.1.1") ;
		targetLinkPort .setPortIndex("1") ;
		targetLinkPort .setPortName("1") ;
		link.setTargetLinkPort(targetLinkPort );

		link.setDetectionSource("FDB");

		// Example: with 9 devices, position 4 links to 3, 2, 1 and 0 and position 8 links to 7, 6,
		// 5 and 4, giving 8 links.
		int flag = 4, index = 0;
		if (!Utils.isEmpty(devices)) {
			List<TopoLinkElement> linkDbs = new ArrayList<>();
			for (Device device : devices) {

				if (index < flag || index % 4 != 0) {
					index++;
					continue;
				}

				// The guard above ensures index is at least 4, so these lookups stay in range.
				Device dev2 = devices.get(index - 1);
				mockLinkByTwoDevices(linkDbs, link, device, dev2, UUID.randomUUID().toString());
				Device dev3 = devices.get(index - 2);
				mockLinkByTwoDevices(linkDbs, link, device, dev3, UUID.randomUUID().toString());
				Device dev4 = devices.get(index - 3);
				mockLinkByTwoDevices(linkDbs, link, device, dev4, UUID.randomUUID().toString());
				Device dev5 = devices.get(index - 4);
				mockLinkByTwoDevices(linkDbs, link, device, dev5, UUID.randomUUID().toString());

				index ++;
			}
			topoLinkElementService.addTopoLinkElements(linkDbs);
		}
	}

	public String findExistCenterInUserTopo(TopoUserMap topo) {
		//导入的自定义拓扑可能同时含两个中心点
		String centerNodeId = null;
		// When several imported nodes are marked "center", the last one in list order is returned;
		// null when none is marked.
		List<TopoUserNode> topoUserNodes = topo.getTopoUserNodes();
		if (!Utils.isEmpty(topoUserNodes)) {
			for (TopoUserNode userNode : topoUserNodes) {
				if ("center".equals(userNode.getLocation())) {
					centerNodeId = userNode.getNodeId();
				}
			}
		}

		return centerNodeId;
	}

	private void mockLinkByTwoDevices(List<TopoLinkElement> linkDbs, TopoLinkElement link,
									  Device dev1, Device dev2, String linkId) {
		// Rewrites the shared template link for this device pair and adds an independent copy to
		// linkDbs.
		link.setLinkId(linkId);
		link.setName(dev1.getIpAddr() + "-" + dev2.getIpAddr());
		link.setSource(dev1.getId());
		link.getSourceLinkPort().setDevIp(dev1.getIpAddr());
		link.getSourceLinkPort().setDevName(dev1.getIpAddr());
		// Port index and name come from the current time modulo 24, so they fall between 0 and 23
		// and may differ between the four calls.
		link.getSourceLinkPort().setPortIndex(String.valueOf(System.currentTimeMillis() % 24));
		link.getSourceLinkPort().setPortName(String.valueOf(System.currentTimeMillis() % 24));
		link.setTarget(dev2.getId());
		link.getTargetLinkPort().setDevIp(dev2.getIpAddr());
		link.getTargetLinkPort().setDevName(dev2.getIpAddr());
		link.getTargetLinkPort().setPortIndex(String.valueOf(System.currentTimeMillis() % 24));
		link.getTargetLinkPort().setPortName(String.valueOf(System.currentTimeMillis() % 24));

		// The JSON round trip makes a separate object; without it every entry would be the same
		// template, overwritten by the next call.
		String strLink = Utils.obj2JsonStr(link);
		TopoLinkElement input = (TopoLinkElement)Utils.jsonStr2Obj(strLink, TopoLinkElement.class);
		linkDbs.add(input);
	}
}
