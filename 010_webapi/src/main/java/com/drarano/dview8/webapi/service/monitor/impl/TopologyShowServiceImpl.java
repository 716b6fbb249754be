package com.drarano.dview8.webapi.service.monitor.impl;

import com.carrotsearch.sizeof.RamUsageEstimator;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.alarm.AlarmDto;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmLevelSum;
import com.drarano.dview8.common.model.basic.Organization;
import com.drarano.dview8.common.model.basic.Site;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceCount;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.device.VlanInfo;
import com.drarano.dview8.common.model.discovery.DiscoveryRange;
import com.drarano.dview8.common.model.discovery.DiscoveryScope;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.topology.ActivePort;
import com.drarano.dview8.common.model.topology.KeyValue;
import com.drarano.dview8.common.model.topology.TopoDefaultMap;
import com.drarano.dview8.common.model.topology.TopoLinkElement;
import com.drarano.dview8.common.model.topology.TopoLinkPort;
import com.drarano.dview8.common.model.topology.TopoNodeElement;
import com.drarano.dview8.common.model.topology.TopoUserMap;
import com.drarano.dview8.common.model.topology.TopoUserNode;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.network.SiteDBService;
import com.drarano.dview8.database.service.settings.OrganizationDBService;
import com.drarano.dview8.database.service.statistics.PingDayDBService;
import com.drarano.dview8.database.service.topology.TopoLinkElementDBService;
import com.drarano.dview8.database.service.topology.TopoNodeElementDBService;
import com.drarano.dview8.database.service.topology.TopologyDefaultMapDBService;
import com.drarano.dview8.database.service.topology.TopologyUserMapDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.device.DeviceOverviewInDto;
import com.drarano.dview8.webapi.dto.input.topology.SearchLinkInDto;
import com.drarano.dview8.webapi.dto.output.device.DeviceOverviewOutDto;
import com.drarano.dview8.webapi.dto.output.topology.AssociatedLinksOutDto;
import com.drarano.dview8.webapi.dto.output.topology.NetworkNodesDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoLinkExport;
import com.drarano.dview8.webapi.dto.output.topology.TopoLinkOutDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoMapDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoNodeOutDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoSiteMapDto;
import com.drarano.dview8.webapi.service.monitor.CommonMonitorService;
import com.drarano.dview8.webapi.service.monitor.TopologyShowService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.ExportUtils;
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
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Builds network, site and customized topology views plus link and node details. The inherited
 * authority methods supply the user, organization and read scope used for filtering.
 */
@Service
public class TopologyShowServiceImpl extends AbstractAuthorityService implements TopologyShowService {
	private static final Logger log = LoggerFactory.getLogger(TopologyShowServiceImpl.class);

	@Autowired
	private InterfaceDBService interfaceDBService;
	
	@Autowired
	private AlarmDBService alarmDBService;

	@Autowired
	private NetworkDBService networkDBService;

	@Autowired
	private CommonMonitorService commonMonitorService;
	@Autowired
	private TopologyDefaultMapDBService topologyDisplayDBService;
	@Autowired
	private OrganizationDBService dataServerOrganizationService;
	@Autowired
	private TopoLinkElementDBService topoLinkElementService;

	@Autowired
	private TopologyUserMapDBService topologyUserMapDBService;
	
	@Autowired
	private NetworkDBService dataServerNetworkService;

	@Autowired
	private TopoNodeElementDBService topoNodeElementService;
	
	@Autowired
	private DeviceDBService deviceService;
	@Autowired
	private SiteDBService siteDBService;

	@Autowired
	private TopologyBuildUtils topologyBuildUtils;

	@Autowired
	private TopologyAuthorityUtils topologyAuthorityUtils;

	@Autowired
	private MessageSource messageSource;

    @Autowired
    private ExportUtils exportUtils;

    @Autowired
	private PingDayDBService pingDayDBService;
	/**
	 * Query the default Topolgy.
	 *
	 * @return
	 * @throws Exception
	 */
	@Override
	public Result<TopoMapDto> showNetworkDefaultTopology(String networkId, String inputCenterId, String inputDisplayType,
			Boolean xyClear) throws Exception {
		
		topologyBuildUtils.mockMoreTopoLinks("f45c1dd2-e1f4-476b-b73b-2bb2ff3e6d5e");

		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		TopoMapDto topologyMap = new TopoMapDto();
		if (Utils.isEmpty(networkId)) {
			log.error("showNetworkDefaultTopology: the network id is null.");
			message = messageSource.getMessage("common.param.check.failed", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
					"common.param.check.failed", null);
		}
        Network network = dataServerNetworkService.selectSimpleNetworkById(networkId);
		if (network == null) {
			message = messageSource.getMessage("network.not.exist", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,
					"network.not.exist", null);
		}
		
		Map<String, TopoNodeElement> id2NodeMap = Maps.newHashMap();
		Map<String, Device> deviceId2DeviceMap = Maps.newHashMap();
		List<TopoNodeElement> nodeElementList = Lists.newArrayList();
		String centerNodeId = buildTopoNodeInMap(networkId, id2NodeMap, deviceId2DeviceMap, nodeElementList);

		// Find all current network link edges.
		List<TopoLinkElement> linkDbList = topoLinkElementService.queryTopoLinkElementByNetworkId(networkId);
		// Normalised to an empty list so link2Dto4TopoMap always receives a list.
		if (Utils.isEmpty(linkDbList)) {
			linkDbList = Lists.newArrayList();
		}
		List<TopoLinkOutDto> topoLinkOutDtos = topologyBuildUtils.link2Dto4TopoMap(linkDbList, deviceId2DeviceMap);
		List<TopoNodeOutDto> topoNodeOutDtos = topologyBuildUtils.node2Dto4AssociatedLinks(nodeElementList, topoLinkOutDtos);
		// findCenterNode is consulted only when no stored node is marked "center".
		if (centerNodeId == null) {
			centerNodeId = topologyBuildUtils.findCenterNode(centerNodeId, topoNodeOutDtos, id2NodeMap, true);
		}

		// Coordinates are cleared before rebuildLinkByCenterNode runs, so that step sees nodes
		// without positions.
		if (xyClear!= null && xyClear && !Utils.isEmpty(topoNodeOutDtos)) {
			for (TopoNodeOutDto node : topoNodeOutDtos){
				node.setX(null);
				node.setY(null);
			}
		}
		topologyBuildUtils.rebuildLinkByCenterNode(inputCenterId, centerNodeId, topoNodeOutDtos, topoLinkOutDtos);

		// 从数据库中取出拓扑信息，为了取出分布信息和tree结构的字符串
		topologyMap.setName("default");
		// When no display record exists, a "tree" record with the network id as its id is created.
		// A failed insert is only logged, so the view is still returned.
		TopoDefaultMap topologyDisplay = topologyDisplayDBService.queryTopologyDisplayByNetworkId(networkId);
		if (topologyDisplay == null) {
			topologyDisplay = new TopoDefaultMap();
			topologyDisplay.setId(networkId);
			topologyDisplay.setNetworkId(networkId);
			topologyDisplay.setDisplayType("tree");
			topologyMap.setDisplayType("tree");
			List<TopoDefaultMap> displays = Lists.newArrayList();
			displays.add(topologyDisplay);
			try {
				topologyDisplayDBService.createTopologyDisplays(displays);
			} catch (Exception e) {
				log.error("create network topology failed. -{}",e.getMessage());
			}
		} else {
			topologyMap.setDisplayType(topologyDisplay.getDisplayType());
		}
		// A caller-supplied display type overrides the stored one for this response only and is
		// not persisted.
		if (!Utils.isEmpty(inputDisplayType)) {
			topologyMap.setDisplayType(inputDisplayType);
		} 

		topologyMap.setLinks(topoLinkOutDtos);

		// sizeOf walks the whole list and runs on every call, even with debug off, because
		// arguments are evaluated before log.debug.
		if (topoLinkOutDtos != null) {
			log.debug("List<TopoLink> Size:{}, Total:{}byte, {}", topoLinkOutDtos.size(),
					RamUsageEstimator.sizeOf(topoLinkOutDtos), network.getNetworkName());
		}

		topologyMap.setNodes(topoNodeOutDtos);
		if (topoNodeOutDtos != null) {
			log.debug("List<TopoNode> Size:{}, Total:{}byte, {}", topoNodeOutDtos.size(),
					RamUsageEstimator.sizeOf(topoNodeOutDtos), network.getNetworkName());
		}

		topologyMap.setId(topologyDisplay.getId());
		topologyMap.setSite(network.getSite());
		topologyMap.setNetworkId(network.getNetworkId());
		topologyMap.setNetworkName(network.getNetworkName());

		topologyMap.setPictures(topologyDisplay.getPictures());

		return Utils.success(topologyMap);
	}

	/**
	 * Find specified network
	 *
	 * @return
	 * @throws Exception
	 */
	@Override
	public Result<TopoMapDto> showNetworkOverview(String networkId, String inputCenterId,
			String inputDisplayType, Boolean isOverview, Boolean isLinkInfo,Boolean isNodeAlarm,Boolean xyClear) throws Exception { 

		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		if (Utils.isEmpty(networkId)) {
			log.error("showNetworkOverview: the network id is null.");
			message = messageSource.getMessage("common.param.check.failed", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
					"common.param.check.failed", null);
		}
		TopoMapDto topologyMap = new TopoMapDto();
		List<String> readNetworkIds = Lists.newArrayList();
		readNetworkIds.add(networkId);

		List<String> discoveryRanges = Lists.newArrayList();
		List<TopoLinkOutDto> downUnknowLinks = Lists.newArrayList();
		// The full network is loaded because its discovery scope is needed.
		Network network = dataServerNetworkService.queryNetworkById(networkId);
		if (network == null) {
			message = messageSource.getMessage("network.not.exist", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,
					"network.not.exist", null);
		}
		// showNetworkDefaultTopology throws rather than returning a failed Result, so rs always
		// holds a value here.
		Result<TopoMapDto> rs = showNetworkDefaultTopology(networkId, inputCenterId, inputDisplayType, xyClear);
		TopoMapDto buildMap = rs.getValue();

		// Without the overview flag, discoveryRanges and downUnknowLinks stay empty lists. Ranges
		// with a null value are skipped.
		if (isOverview != null && isOverview ) {
            DiscoveryScope discoveryScope = network.getDiscoveryScope();
            if (discoveryScope != null) {
                List<DiscoveryRange> discoveryRangeList = discoveryScope.getDiscoveryRanges();
                if (!Utils.isEmpty(discoveryRangeList)) {
                    for (DiscoveryRange discoveryRange : discoveryRangeList) {
                        if (discoveryRange.getValue() != null) {
                            discoveryRanges.add(discoveryRange.getValue());
                        }
                    }
                }
            }
			topologyBuildUtils.buildTopoMapOverview(readNetworkIds, topologyMap);

			//only return Down / Unknow links
			List<TopoLinkOutDto> linkElementList = buildMap.getLinks();
			for(TopoLinkOutDto topoLink:linkElementList){
				// Status match is case-insensitive, so "down" and "DOWN" are both collected.
				if("Unknown".equalsIgnoreCase(topoLink.getStatus())||"Down".equalsIgnoreCase(topoLink.getStatus())){
					downUnknowLinks.add(topoLink);
				}
			}
		}

		List<TopoNodeOutDto> nodes = buildMap.getNodes();
		if (isNodeAlarm != null && isNodeAlarm) {
			topologyBuildUtils.enhanceNodesAlarmCount(nodes);
		}
		List<TopoLinkOutDto> links = buildMap.getLinks();
		if (isLinkInfo != null && isLinkInfo && !Utils.isEmpty(links)) {
			topologyBuildUtils.buildAllLinkExtInfo(links);
        }

		topologyMap.setId(buildMap.getId());
		topologyMap.setNodes(nodes);
		topologyMap.setLinks(links);
		topologyMap.setNetworkName(network.getNetworkName());
		topologyMap.setNetworkId(network.getNetworkId());
		topologyMap.setDiscoveryRanges(discoveryRanges);
		topologyMap.setSite(network.getSite());
		topologyMap.setDisplayType(buildMap.getDisplayType());
		topologyMap.setPictures(buildMap.getPictures());

		// The organization shown is the first one returned, or "N/A" when there are none.
		List<Organization> organizations = dataServerOrganizationService.queryAll();
		if (!Utils.isEmpty(organizations)) {
			topologyMap.setOrganization(organizations.get(0).getName());
		} else {
			topologyMap.setOrganization("N/A");
		}
		topologyMap.setDownUnknowsLinks(downUnknowLinks);
		return Utils.success(topologyMap);
	}


	/**
	 * Query specified site topology.
	 *
	 * @param siteId
	 * @return
	 * @throws Exception
	 */
	@Override
	public Result<TopoSiteMapDto> showSiteDefaultTopology(String siteId) throws Exception {
		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		// Only null is rejected, and an empty id reaches the site lookup.
		if (null == siteId) {
			message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,
					"common.param.empty", null);
		}
		Site site = siteDBService.selectSiteById(siteId);
		if (null == site) {
			// This message is a fixed English string rather than a localised one.
			message = "site is not exist.";
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,
					"common.param.check.failed", null);
		}
		String siteName = site.getName();

		// 获取当前所有的子网
		List<String> readNetworkIds = Lists.newArrayList();
		Map<String, Network> id2NetworkMap = Maps.newHashMap();
		List<Network> networks = networkDBService.queryAllBySiteId(siteId);
		if (!Utils.isEmpty(networks)) {
			for (Network network : networks) {
				readNetworkIds.add(network.getNetworkId());
				id2NetworkMap.put(network.getNetworkId(), network);
			}
		}
		// Only networks within the user's read authority are kept. The lookup below assumes the
		// returned ids are a subset of this site's networks.
		readNetworkIds = topologyAuthorityUtils.getAuthorityNetworkIds(readNetworkIds, getUserReadAuthority());

		Map<String, String> networkId2CenterNodeIdMap = Maps.newHashMap();
		Map<String, Map<String, TopoNodeElement>> networkId2Id2NodeMap = Maps.newHashMap();
		Map<String, Device> deviceId2DeviceMap = Maps.newHashMap();
		Map<String, List<TopoNodeElement>> networkId2NodesMap = Maps.newHashMap();
		// deviceId2DeviceMap is shared across all networks of the site, so cross-network links can
		// resolve devices on both ends.
		for (String networkId : readNetworkIds) {
			Map<String, TopoNodeElement> id2NodeMap = Maps.newHashMap();
			networkId2Id2NodeMap.put(networkId, id2NodeMap);
			List<TopoNodeElement> nodeElementList = Lists.newArrayList();
			networkId2NodesMap.put(networkId, nodeElementList);
			String centerNodeId = buildTopoNodeInMap(networkId, id2NodeMap, deviceId2DeviceMap, nodeElementList);
			networkId2CenterNodeIdMap.put(networkId, centerNodeId);
		}

		// Find all current network link edges.
		List<TopoLinkElement> linkDbList = topoLinkElementService.queryTopoLinkElementBySiteId(siteId);

		linkDbList = topologyBuildUtils.selectTopoLinkInDiffNetwork(linkDbList);

		linkDbList = topologyBuildUtils.resolveConflictLink(linkDbList);
		List<TopoLinkOutDto> topoLinkOutDtos = topologyBuildUtils.link2Dto4TopoMap(linkDbList, deviceId2DeviceMap);
		List<TopoNodeOutDto> finalTopoNodes = Lists.newArrayList();
		List<NetworkNodesDto> networkNodes = Lists.newArrayList();
		for (String networkId : readNetworkIds) {
			NetworkNodesDto networkNodesDto = new NetworkNodesDto();
			networkNodesDto.setNetworkId(networkId);
			networkNodesDto.setNetworkName(id2NetworkMap.get(networkId).getNetworkName());
			TopoDefaultMap topoMap = topologyDisplayDBService.queryTopologyDisplayByNetworkId(networkId);
			if (null != topoMap) {
				networkNodesDto.setDisplayType(topoMap.getDisplayType());
			} else {
				// A network without a display record defaults to "star" here, whereas
				// showNetworkDefaultTopology creates a "tree" record.
				networkNodesDto.setDisplayType("star");
			}
			List<TopoNodeElement> nodeElementList = networkId2NodesMap.get(networkId);
			List<TopoNodeOutDto> topoNodeOutDtos = topologyBuildUtils.node2Dto4SiteLink(nodeElementList, topoLinkOutDtos);
			networkNodesDto.setNodes(topoNodeOutDtos);
			networkNodes.add(networkNodesDto);
			finalTopoNodes.addAll(topoNodeOutDtos);
		}
		// Associated links are computed over the nodes of all networks at once, after every
		// per-network list has been built.
		topologyBuildUtils.node4AssociatedLinks(finalTopoNodes, topoLinkOutDtos);
		if (!Utils.isEmpty(finalTopoNodes)) {
			topologyBuildUtils.enhanceNodesAlarmCount(finalTopoNodes);
		}
		if (!Utils.isEmpty(topoLinkOutDtos)) {
			topologyBuildUtils.buildAllLinkExtInfo(topoLinkOutDtos);
		}

		TopoSiteMapDto siteMapDto = new TopoSiteMapDto();
		siteMapDto.setId(siteId);
		siteMapDto.setSite(siteName);
		siteMapDto.setName(siteName);
		siteMapDto.setLinks(topoLinkOutDtos);
		siteMapDto.setNetworkNodes(networkNodes);
		return Utils.success(siteMapDto);
	}

	/**
	 * Query specified site topology overview data
	 *
	 * @param siteId
	 * @return
	 * @throws Exception
	 */
	@Override
	public Result<TopoMapDto> showSiteOverview(String siteId) throws Exception {

		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		TopoMapDto topologyMap = new TopoMapDto();
		if (siteId == null) {
			message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,
					"common.param.empty", null);
		}
		Site site = siteDBService.selectSiteById(siteId);
		if (site == null) {
			// A missing site is reported with the "common.param.empty" key.
			message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,
					"common.param.empty", null);
		}

		// 获取当前所有的子网
		List<String> readNetworkIds = Lists.newArrayList();
		Map<String, Network> id2NetworkMap = Maps.newHashMap();
		List<Network> networks = networkDBService.queryAllBySiteId(siteId);
		if (!Utils.isEmpty(networks)) {
			for (Network network : networks) {
				readNetworkIds.add(network.getNetworkId());
				id2NetworkMap.put(network.getNetworkId(), network);
			}
		}
		readNetworkIds = topologyAuthorityUtils.getAuthorityNetworkIds(readNetworkIds, getUserReadAuthority());
		List<String> networkNames = Lists.newArrayList();
		for (String networkId : readNetworkIds) {
			networkNames.add(id2NetworkMap.get(networkId).getNetworkName());
		}
		topologyBuildUtils.buildTopoMapOverview(readNetworkIds, topologyMap);
		topologyMap.setId(siteId);
		topologyMap.setSite(site.getName());
		topologyMap.setNetworkNames(networkNames);
		List<Organization> organizations = dataServerOrganizationService.queryAll();
		if (!Utils.isEmpty(organizations)) {
			topologyMap.setOrganization(organizations.get(0).getName());
		} else {
			topologyMap.setOrganization("N/A");
		}
		return Utils.success(topologyMap);
	}

	/**
	 * View link details. 
	 *
	 * @param input
	 * @return
	 * @throws Exception
	 */
	@Override
	public Result<TopoLinkOutDto> showLinkDetail(TopoLinkOutDto input) throws Exception {

		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		if (null == input || input.getLinkId() == null) {
			log.error("Input Link is null.");
			message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
					"common.param.empty", null);
		}
		String linkType = input.getLinkType();
		// A null type means the client sent an incomplete link. It is reloaded from storage,
		// keeping only the client's status.
		if (linkType == null) {
			// 前端获取不到类型，后台查找一次
			TopoLinkElement inputTemp = topoLinkElementService.queryTopoLinkElementByLinkId(input.getLinkId());
			if (inputTemp == null) {
				log.error("Input Link id is invaild.");
				message = messageSource.getMessage("common.data.not.exist", null, locale);
				throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,
						"common.data.not.exist", null);
			}
			TopoLinkOutDto temp = topologyBuildUtils.link2TopoLinkDto(inputTemp);
			temp.setStatus(input.getStatus());
			input = temp;
		}
		// Status starts as "Up" unless it is "Block", then device states override it. The Unknown
		// checks run after the Offline checks, so a source that is Offline with a target that is
		// Unknown ends as "Unknown".
		if(!"Block".equals(input.getStatus())){
			input.setStatus("Up");
		}
		//获取设备状态来计算链路状态
		List<String> deviceIds = new ArrayList<String>();
		deviceIds.add(input.getSource());
		deviceIds.add(input.getTarget());
	    List<Device> devices = deviceService.queryDeviceInIds(deviceIds);
	    if(!Utils.isEmpty(devices)){
	    	String devStatusSource = null;
	    	String devStatusTarget = null;
	    	for(Device device:devices){
	    		String devStatus = DeviceStatusEnum.getValueString(device.getStatus());
	    		// Ids are compared case-insensitively. Because of the else-if, a device that is
	    		// both source and target only sets the source fields.
	    		if(device.getId().equalsIgnoreCase(input.getSource())) {
	    			devStatusSource = devStatus;
					if (!Utils.isEmpty(device.getDeviceRunType()) &&
							device.getDeviceRunType().contentEquals("1")) {
						input.setSourceManaged(true);
					}else{
						input.setSourceManaged(false);
					}
				}
	    		else if(device.getId().equalsIgnoreCase(input.getTarget()))
	    		{
	    			devStatusTarget = devStatus;
					if (!Utils.isEmpty(device.getDeviceRunType()) &&
							device.getDeviceRunType().contentEquals("1")) {
						input.setTargetManaged(true);
					}else{
						input.setTargetManaged(false);
					}
				}
	    	}
			if ("Offline".equalsIgnoreCase(devStatusSource)) {
				input.setStatus("Down");
			}
			if ("Offline".equalsIgnoreCase(devStatusTarget)) {
				input.setStatus("Down");
			}
			if ("Unknown".equalsIgnoreCase(devStatusSource)) {
				input.setStatus("Unknown");
			}
			if ("Unknown".equalsIgnoreCase(devStatusTarget)) {
				input.setStatus("Unknown");
			}
	    }else {
			input.setSourceManaged(false);
			input.setTargetManaged(false);
		}
		// Rates are reset to zero strings before the performance lookup, so a lookup that finds
		// nothing leaves these defaults.
		input.setRxRate("0bps");
		input.setTxRate("0bps");
		input.setSpeed("0bps");
		input.setUtilization("0");
		// 链路性能
		linkType = input.getLinkType();
		// LACP and General links share the single-link performance lookup.
		if ("LACP".equalsIgnoreCase(linkType)) {
			topologyBuildUtils.getSingleLinkPerformance(input, true);
		}
		if ("General".equalsIgnoreCase(linkType)) {
			topologyBuildUtils.getSingleLinkPerformance(input, true);
		}
		if ("Multiple".equalsIgnoreCase(linkType)) {
			List<TopoLinkOutDto> multipleLinks = input.getMultipleLinks();
			// A "Multiple" link without sub-links returns here, without port indexes, "N/A" port
			// placeholders or alarm counts.
			if (Utils.isEmpty(multipleLinks)) {
				return Utils.success(input);
			}
			topologyBuildUtils.enhanceMultiLink(multipleLinks, input);
		}
		if ("Logical".equalsIgnoreCase(linkType)) {
		}
		// 端口索引
		String sourceId = input.getSource();
		String targetId = input.getTarget();
		List<String> sourcePortIds = Lists.newArrayList();
		List<String> targetPortIds = Lists.newArrayList();
		// For "Multiple" links, port indexes of every sub-link are gathered, so alarm counts cover
		// all member ports.
		if ("Multiple".equalsIgnoreCase(linkType)) {
			List<TopoLinkOutDto> multipleLinks = input.getMultipleLinks();
			if (!Utils.isEmpty(multipleLinks)) {
				for (TopoLinkOutDto linkOutDto : multipleLinks) {
					getPortIndex(sourcePortIds, targetPortIds, linkOutDto);
				}
			}
		} else {
			getPortIndex(sourcePortIds, targetPortIds, input);
		}
		// 告警信息
		input.setAlarmCount(getLinkAlarmCount(sourceId, targetId, sourcePortIds, targetPortIds));
		return Utils.success(input);
	}

	private List<KeyValue> getLinkAlarmCount(String sourceId, String targetId, List<String> sourcePortIds,
			List<String> targetPortIds) {
		List<KeyValue> alarmCount = Lists.newArrayList();
		Map<String, Long> map = getLinkAlarmCountMap(sourceId, targetId, sourcePortIds, targetPortIds);
		KeyValue alarm = new KeyValue();
		alarm.setKey("Critical");
		// getLinkAlarmCountMap always puts all three keys, so get never returns null here. Output
		// order is Critical, Warning, Info.
		alarm.setValue(map.get("Critical").toString());
		alarmCount.add(alarm);
		alarm = new KeyValue();
		alarm.setKey("Warning");
		alarm.setValue(map.get("Warning").toString());
		alarmCount.add(alarm);
		alarm = new KeyValue();
		alarm.setKey("Info");
		alarm.setValue(map.get("Info").toString());
		alarmCount.add(alarm);
		return alarmCount;
	}

	private Map<String, Long> getLinkAlarmCountMap(String sourceId, String targetId, List<String> sourcePortIds,
			List<String> targetPortIds) {
		Map<String, Long> alarmCountMap = Maps.newHashMap();
		Long alarmCritical = 0L;
		Long alarmWarnnning = 0L;
		Long alarmInfo = 0L;
		// Runs three count queries per port, so two ports on each side cost 12 queries. A port
		// index that is not all digits is replaced by "" before querying, e.g. "Gi0/1" becomes ""
		// and "12" stays. A null index is passed on as null.
		for (String portId : sourcePortIds) {
			if (portId != null) {
				// "[0-9]*" also matches the empty string, so "" passes unchanged.
				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher isNum = pattern.matcher(portId);
				boolean flag = isNum.matches();
				if (!flag) {
					portId = "";
				}
			}
			Long levelCount = alarmDBService.queryCountByDevicePortIdAndAlramLevel(sourceId, portId, "Critical");
			// A null count adds nothing, so every level starts and can stay at 0.
			if (null != levelCount) {
				alarmCritical += levelCount;
			}
			levelCount = alarmDBService.queryCountByDevicePortIdAndAlramLevel(sourceId, portId, "Warning");
			if (null != levelCount) {
				alarmWarnnning += levelCount;
			}
			levelCount = alarmDBService.queryCountByDevicePortIdAndAlramLevel(sourceId, portId, "Info");
			if (null != levelCount) {
				alarmInfo += levelCount;
			}
		}
		for (String portId : targetPortIds) {
			if (portId != null) {
				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher isNum = pattern.matcher(portId);
				boolean flag = isNum.matches();
				if (!flag) {
					portId = "";
				}
			}
			Long levelCount = alarmDBService.queryCountByDevicePortIdAndAlramLevel(targetId, portId, "Critical");
			if (null != levelCount) {
				alarmCritical += levelCount;
			}
			levelCount = alarmDBService.queryCountByDevicePortIdAndAlramLevel(targetId, portId, "Warning");
			if (null != levelCount) {
				alarmWarnnning += levelCount;
			}
			levelCount = alarmDBService.queryCountByDevicePortIdAndAlramLevel(targetId, portId, "Info");
			if (null != levelCount) {
				alarmInfo += levelCount;
			}
		}
		alarmCountMap.put("Critical", alarmCritical);
		alarmCountMap.put("Warning", alarmWarnnning);
		alarmCountMap.put("Info", alarmInfo);
		return alarmCountMap;
	}

	/**
	 * Active ports, when present, replace the single port index in the lists. The "N/A"
	 * placeholders are written after collection, so the lists hold the raw empty index, not "N/A".
	 * Both link ports must be non-null, and they are modified in place.
	 */
	private void getPortIndex(List<String> sourcePortIds, List<String> targetPortIds, TopoLinkOutDto input) {
		TopoLinkPort sourcePort = input.getSourceLinkPort();
		TopoLinkPort targetPort = input.getTargetLinkPort();
		if (!Utils.isEmpty(sourcePort.getActivePorts())) {
			for (ActivePort port : sourcePort.getActivePorts()) {
				sourcePortIds.add(port.getPortIndex());
			}
		} else {
			sourcePortIds.add(sourcePort.getPortIndex());
		}
		if (!Utils.isEmpty(targetPort.getActivePorts())) {
			for (ActivePort port : targetPort.getActivePorts()) {
				targetPortIds.add(port.getPortIndex());
			}
		} else {
			targetPortIds.add(targetPort.getPortIndex());
		}
		if (Utils.isEmpty(sourcePort.getPortIndex())) {
			sourcePort.setPortIndex("N/A");
			sourcePort.setPortName("N/A");
		}
		if (Utils.isEmpty(targetPort.getPortIndex())) {
			targetPort.setPortIndex("N/A");
			targetPort.setPortName("N/A");
		}
	}

	/**
	 * View device details.
	 * 
	 * @throws Exception
	 */
	@Override
	public Result<TopoNodeOutDto> showNodeDetail(TopoNodeOutDto input) throws Exception {

		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		if (null == input || input.getNodeId() == null) {
			log.error("Input Node is null.");
			message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
					"common.param.empty", null);
		}
		String deviceId = input.getNodeId();
		Device inputTemp = deviceService.queryDeviceById(deviceId);
		if (inputTemp == null) {
			log.error("Input Node is not exist.");
			message = messageSource.getMessage("device.not.exist", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,
					"device.not.exist", null);
		}
		String networkId = inputTemp.getNetworkId();
		TopoNodeElement node = topologyBuildUtils.device2Node(inputTemp);
		// The caller's associated links are kept because input is replaced by a DTO rebuilt from
		// the stored device.
		List<TopoLinkOutDto> associatedLinks = input.getAssociatedLinks();
		input = topologyBuildUtils.node2Dto(node);
		input.setAssociatedLinks(associatedLinks);
		input.setSiteName(inputTemp.getSiteName());
		Map<String,Object> performanceMap =commonMonitorService.showBasicMonitors(deviceId);
		// String.valueOf on a missing map entry yields "null", hence the extra check. Values are
		// truncated toward zero, e.g. "37.8" becomes 37.
		String cpu = String.valueOf(performanceMap.get("CPU"));
		if(!Utils.isEmpty(cpu) && !"null".equals(cpu)){
			long cpuLong = (long)(Double.parseDouble(cpu));
			input.setCpu(String.valueOf(cpuLong));
		}else{
			input.setCpu("N/A");
		}
		String memory = String.valueOf(performanceMap.get("Memory"));
		if(!Utils.isEmpty(memory) && !"null".equals(memory)){
			long memoryLong = (long)(Double.parseDouble(memory));
			input.setMemory(String.valueOf(memoryLong));
		}else{
			input.setMemory("N/A");
		}
		String flash = String.valueOf(performanceMap.get("Flash"));
		if(!Utils.isEmpty(flash) && !"null".equals(flash)){
			long flashLong = (long)(Double.parseDouble(flash));
			input.setFlashDisk(String.valueOf(flashLong));
		}else{
			input.setFlashDisk("N/A");
		}

		long now = new Date().getTime();
		// The window is the last 24 hours (60*60*1000*24 = 86,400,000 ms, which fits in int).
		// Integer division truncates: 48 responses give 50 and 10 give 10.
		long countPing = pingDayDBService.countResponseTimeByDevice(deviceId, new Date(now - 60 * 60 * 1000 * 24), new Date());
		long percentPing = (countPing*100)/96;
		input.setAvailability(String.valueOf(percentPing));

		List<AlarmDto> recentAlarms = new ArrayList<AlarmDto>();
		List<Alarm> recentAlarmsDB = alarmDBService.queryTopNAlarm(deviceId,3);
		if(!Utils.isEmpty(recentAlarmsDB)){
			for(Alarm alarm:recentAlarmsDB){
				recentAlarms.add(AssemblerUtils.alarmDtoAssembler.toDto(alarm));
			}
		}
		input.setRecentAlarms(recentAlarms);

		Result<List<TopoMapDto>> rs = listNodeRelateCustomizedTopo(deviceId, networkId);
		if (rs.isSuccess()) {
			List<TopoMapDto> associatedTopoMaps = rs.getValue();
			input.setAssociatedTopoMaps(associatedTopoMaps);
		}

		return Utils.success(input);
	}

	/**
	 * The Query Link List
	 * 
	 * @throws Exception
	 */
	@Override
	public Result<Map<String, Object>> showLinks(PagesInDto<SearchLinkInDto> pageUtils) throws Exception {

		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		if (pageUtils == null || pageUtils.getEntity() == null) {
			message = messageSource.getMessage("common.param.check.failed", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
					"common.param.check.failed", null);
		}
		Integer pageSize = pageUtils.getPageSize();
		// Missing paging values default to page 1 with 15 rows.
		if (pageSize == null) {
			pageSize = 15;
		}
		Integer pageIndex = pageUtils.getPageNo();
		if (pageIndex == null) {
			pageIndex = 1;
		}
		List<String> networkIds = pageUtils.getEntity().getNetworkIds();
		String detectionSource = pageUtils.getEntity().getDetectionSource();
		String name = pageUtils.getEntity().getName();
		String linkType = pageUtils.getEntity().getLinkType();
		Map<String, Object> result = Maps.newHashMap();
		List<TopoLinkOutDto> linkDTOS = Lists.newArrayList();
		Map<String, Object> searchMap = Maps.newHashMap();
		Map<String, String> sorts = pageUtils.getSorts();
		searchMap.put("sorts", sorts);
		searchMap.put("pageNo", pageIndex);
		searchMap.put("pageSize", pageSize);
		searchMap.put("detectionSource", detectionSource);
		searchMap.put("name", name);
		searchMap.put("linkType", linkType);
		searchMap.put("network", networkIds);
		// pageLinks and pageCount use the same search map, so total reflects the same filters as
		// the page.
		List<TopoLinkElement> linkList = topoLinkElementService.pageLinks(searchMap);
		Long total = topoLinkElementService.pageCount(searchMap);
		if (linkList == null) {
			linkList = Lists.newArrayList();
		}
		if (total == null) {
			total = 0L;
		}
		// The set removes duplicate device ids so one batched query, fetching only run type and
		// status, serves all links on the page.
		Set<String> deviceSets = new HashSet<String>();
		for (TopoLinkElement linkElement : linkList) {
			String sourceId = linkElement.getSource();
			String targetId = linkElement.getTarget();
			deviceSets.add(sourceId);
			deviceSets.add(targetId);
		}
		// linkStatus by deviceStatus 获取设备状态
		List<String> deviceIds = Lists.newArrayList(deviceSets);
		Map<String, Device> deviceId2DeviceMap = Maps.newHashMap();
		List<Device> devices = deviceService.queryIn(deviceIds, new String[] {"deviceRunType","status"});
		Map<String, Boolean> deviceRunTypeMap = Maps.newHashMap();
		if (!Utils.isEmpty(devices)) {
			for (Device device : devices) {
				deviceId2DeviceMap.put(device.getId(), device);
				if (!Utils.isEmpty(device.getDeviceRunType()) && device.getDeviceRunType().contentEquals("1")) {
					deviceRunTypeMap.put(device.getId(), true);
				}else {
					deviceRunTypeMap.put(device.getId(), false);
				}
			}
		}
		// Link statuses are derived from device states on the elements before they are converted
		// to DTOs.
		topologyBuildUtils.buildLinksStatusByDevice(linkList, deviceId2DeviceMap);

		for (TopoLinkElement linkElement : linkList) {
			TopoLinkOutDto linkOutDto = topologyBuildUtils.link2TopoLinkDto(linkElement);
			// 链路性能
			topologyBuildUtils.getSingleLinkPerformance(linkOutDto, false);
			String sourceId = linkOutDto.getSource();
			String targetId = linkOutDto.getTarget();
			deviceSets.add(sourceId);
			deviceSets.add(targetId);
			List<String> sourcePortIds = Lists.newArrayList();
			List<String> targetPortIds = Lists.newArrayList();
			getPortIndex(sourcePortIds, targetPortIds, linkOutDto);
			linkOutDto.setAlarmCount(getLinkAlarmCountV2(sourceId, targetId, sourcePortIds, targetPortIds));
            linkOutDto.setSourceAlarmLevel("N/A");
            linkOutDto.setTargetAlarmLevel("N/A");

			// A device missing from the query leaves a null managed flag rather than false.
			linkOutDto.setSourceManaged(deviceRunTypeMap.get(sourceId));
			linkOutDto.setTargetManaged(deviceRunTypeMap.get(targetId));

			linkDTOS.add(linkOutDto);

		}

		result.put("links", linkDTOS);
		result.put("total", total);
		return Utils.success(result);
	}

	/**
	 * Issues one aggregated query per side instead of three per port. Empty and non-numeric
	 * indexes are dropped rather than mapped to "", e.g. ["1","Gi0/2","",null] gives [1].
	 */
	private List<KeyValue> getLinkAlarmCountV2(String sourceId, String targetId, List<String> sourcePortIds,
										   List<String> targetPortIds) {
		List<KeyValue> alarmCount = Lists.newArrayList();
		Long alarmCritical = 0L;
		Long alarmWarnnning = 0L;
		Long alarmInfo = 0L;

		Pattern pattern = Pattern.compile("[0-9]*");
		List<Integer>  sourcePortIdList = Lists.newArrayList();

		for (String portId : sourcePortIds) {
			if (Utils.isEmpty(portId)) {
				continue;
			}

			Matcher isNum = pattern.matcher(portId);
			boolean flag = isNum.matches();
			if (!flag) {
				continue;
			}
			// A digit string above 2147483647 makes Integer.valueOf throw NumberFormatException.
			sourcePortIdList.add(Integer.valueOf(portId));
		}

		AlarmLevelSum alarmLevelSum = alarmDBService.statisticDeviceAlarmSum(sourceId, sourcePortIdList);
		if (null != alarmLevelSum) {
			alarmCritical += alarmLevelSum.getCriticalSum();
			alarmWarnnning += alarmLevelSum.getWarnungSum();
			alarmInfo += alarmLevelSum.getInfoSum();
		}

		List<Integer>  targetPortIdList = Lists.newArrayList();
		for (String portId : targetPortIds) {
			if (Utils.isEmpty(portId)) {
				continue;
			}
			Matcher isNum = pattern.matcher(portId);
			boolean flag = isNum.matches();
			if (!flag) {
				continue;
			}
			targetPortIdList.add(Integer.valueOf(portId));
		}

		alarmLevelSum = alarmDBService.statisticDeviceAlarmSum(targetId, targetPortIdList);
		if (null != alarmLevelSum) {
			alarmCritical += alarmLevelSum.getCriticalSum();
			alarmWarnnning += alarmLevelSum.getWarnungSum();
			alarmInfo += alarmLevelSum.getInfoSum();
		}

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
		return alarmCount;
	}
	
	/**
	 * Query the user-defined Topology view.
	 * 
	 * @throws Exception
	 */
	@Override
	public Result<TopoMapDto> showCustomizedTopology(String customizedTopoId, String inputCenterId, String inputDisplayType,
			Boolean xyClear) throws Exception {

		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		if (Utils.isEmpty(customizedTopoId)) {
			log.error("Query the specified Customized Topology! But the customized topology id is null.");
			message = messageSource.getMessage("common.id.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
					"common.id.empty", null);
		}
		TopoUserMap topologyUser = topologyUserMapDBService.queryTopologyUserById(customizedTopoId);
		if (topologyUser == null) {
			log.error("The Customized Topology is not find. Id:" + customizedTopoId);
			message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,
					"common.data.not.exist", null);
		}
		
		String orgName = null;
		List<Organization> organizations = dataServerOrganizationService.queryAll();
		if (!Utils.isEmpty(organizations)) {
			orgName = organizations.get(0).getName();
		} else {
			orgName = "N/A";
		}
		// 获取当前拓扑所有的节点
		List<String> nodeIds = Lists.newArrayList();
		Map<String, TopoUserNode> id2customizedNodeMap = Maps.newHashMap();
		List<TopoUserNode> nodes = topologyUser.getTopoUserNodes();
		// A map without nodes returns a header-only result with device count "0". It carries no
		// id, nodes or links.
		if (Utils.isEmpty(nodes)) {
			TopoMapDto topologyMap = new TopoMapDto();
			topologyMap.setPictures(topologyUser.getPictures());
			topologyMap.setName(topologyUser.getName());
			topologyMap.setDescription(topologyUser.getDescription());
			topologyMap.setCustomizedTopoId(topologyUser.getCustomizedTopoId());
			topologyMap.setDisplayType(topologyUser.getDisplayType());
			topologyMap.setOrganization(orgName);
			topologyMap.setManageDeviceCount("0");
			topologyMap.setSync(topologyUser.isSync());
			topologyMap.setLevel(topologyUser.getLevel());
			topologyMap.setLevelId(topologyUser.getLevelId());
			topologyMap.setPrivateTopo(topologyUser.isPrivateTopo());
			if (!Utils.isEmpty(inputDisplayType)) {
				topologyMap.setDisplayType(inputDisplayType);
			}
			return Utils.success(topologyMap);
		}
		for (TopoUserNode node : nodes) {
			nodeIds.add(node.getNodeId());
			id2customizedNodeMap.put(node.getNodeId(), node);
		}

		List<TopoLinkElement> userLinks = topologyUser.getTopoUserLinks();
		// For synced maps, a null link list is passed unchanged to buildCustomTopoMap.
		if (userLinks == null && !topologyUser.isSync()) {
			userLinks = new ArrayList<>();
		}
		TopoMapDto topologyMap = topologyBuildUtils.buildCustomTopoMap(nodeIds, id2customizedNodeMap, inputCenterId, xyClear, userLinks);

		topologyMap.setPictures(topologyUser.getPictures());
		topologyMap.setName(topologyUser.getName());
		topologyMap.setDescription(topologyUser.getDescription());
		topologyMap.setCustomizedTopoId(topologyUser.getCustomizedTopoId());
		topologyMap.setDisplayType(topologyUser.getDisplayType());
		topologyMap.setOrganization(orgName);
		topologyMap.setSync(topologyUser.isSync());
		topologyMap.setLevel(topologyUser.getLevel());
		topologyMap.setLevelId(topologyUser.getLevelId());
		topologyMap.setPrivateTopo(topologyUser.isPrivateTopo());
		if (!Utils.isEmpty(inputDisplayType)) {
			topologyMap.setDisplayType(inputDisplayType);
		}
		// 老数据，没有Sync属性，设置为true
		if (topologyMap.getSync() == null) {
			topologyMap.setSync(true);
		}

		buildTopoLevelName(topologyMap,topologyUser.getLevel(),topologyUser.getLevelId());
		// The managed-device count is the number of nodes in the built map.
		topologyMap.setManageDeviceCount(String.valueOf(topologyMap.getNodes().size()));
		topologyMap.setId(customizedTopoId);
		return Utils.success(topologyMap);
	}

	/**
	 * Query the customized topology related to device
	 *
	 * @param nodeId
	 * @return
	 * @throws Exception
	 */
	@Override
	public Result<List<TopoMapDto>> listNodeRelateCustomizedTopo(String nodeId, String networkId) throws Exception {
		String userId = getUserId();
		List<TopoMapDto> mapList = Lists.newArrayList();
		List<TopoUserMap> topologyUsers = topologyUserMapDBService.queryTopologyUserAll();
		if (Utils.isEmpty(topologyUsers)) {
			return Utils.success(mapList);
		}
		Network network = networkDBService.queryNetworkById(networkId);
		if (network == null) {
			return Utils.success(mapList);
		}
		// 拓扑的归属权
		List<Organization> organization = dataServerOrganizationService.queryAll();
		String orgName = "N/A";
		if (!Utils.isEmpty(organization)) {
			orgName = organization.get(0).getName();
		}
		String orgId = getOrgId();
		// 去除没有权限的拓扑
		topologyUsers = topologyAuthorityUtils.getAuthorityTopoMap(topologyUsers, getRoleLevel(),
				getUserOrgSiteAuthority(), getUserReadAuthority(), orgId);
		// 是否包含当前节点
		for (TopoUserMap topologyUser : topologyUsers) {
			// Private maps of other users are skipped. A private map with no owner id is still
			// included.
			if (topologyUser.isPrivateTopo() && topologyUser.getUserId() != null
					&& !userId.equals(topologyUser.getUserId())) {
				continue;
			}
			List<TopoUserNode> nodes = topologyUser.getTopoUserNodes();
			if (!Utils.isEmpty(nodes)) {
				boolean isFind = false;
				List<String> nodeIds = Lists.newArrayList();
				Map<String, TopoUserNode> id2customizedNodeMap = Maps.newHashMap();
				for (TopoUserNode node : nodes) {
					// Node ids may be null. They are tolerated in the match but still added to the
					// lists.
					if (node.getNodeId() != null && node.getNodeId().equals(nodeId)) {
						isFind = true;
					}
					nodeIds.add(node.getNodeId());
					id2customizedNodeMap.put(node.getNodeId(), node);
				}
				// 如果当前拓扑包含当前节点设备，则生成拓扑
				if (isFind) {
					TopoMapDto topologyMap = topologyBuildUtils.buildCustomTopoMap(nodeIds, id2customizedNodeMap, null,
							null, null);
					topologyMap.setName(topologyUser.getName());
					topologyMap.setDescription(topologyUser.getDescription());
					topologyMap.setOrganization(orgName);
					topologyMap.setCustomizedTopoId(topologyUser.getCustomizedTopoId());
					topologyMap.setId(topologyUser.getCustomizedTopoId());
					topologyMap.setNetworkId("");
					topologyMap.setTopoType("Customized");
					mapList.add(topologyMap);
				}
			}
		}

		// 自动拓扑
		Result<TopoMapDto> topologyMapRs = showNetworkDefaultTopology(networkId, null, null, null);
		if (topologyMapRs.isSuccess()) {
			TopoMapDto topologyMap = topologyMapRs.getValue();
			if (topologyMap != null) {
				topologyMap.setCustomizedTopoId(topologyMap.getId());
				topologyMap.setName(network.getNetworkName());
				topologyMap.setTopoType("System");
				mapList.add(topologyMap);
			}
		}

		return Utils.success(mapList);
	}

	/**
	 * Level is compared case-insensitively. For "network", the site of that network supplies the
	 * site name.
	 */
	private void buildTopoLevelName(TopoMapDto topologyMap, String level, String levelId) {
		if (levelId != null && level != null && "site".equalsIgnoreCase(level)) {
			Site site = siteDBService.selectSiteById(levelId);
			if (site != null) {
				topologyMap.setSite(site.getName());
			}
		}

		if (levelId != null && level != null && "network".equalsIgnoreCase(level)) {
			Network network = networkDBService.selectSimpleNetworkById(levelId);
			if (network != null) {
				topologyMap.setNetworkName(network.getNetworkName());
				String siteId = network.getSiteId();
				Site site = siteDBService.selectSiteById(siteId);
				if (site != null) {
					topologyMap.setSite(site.getName());
				}
			}
		}

	}

	/**
	 * Stored node elements are matched to live devices first by nodeId, then by MAC address, and a
	 * device matching neither becomes a new node. Fills the three out-parameters and returns the
	 * id of the first node located "center", or null.
	 */
	private String buildTopoNodeInMap(String networkId, Map<String, TopoNodeElement> id2NodeMap,
			Map<String, Device> deviceId2DeviceMap, List<TopoNodeElement> nodeElementList) throws Exception {
		Map<String, TopoNodeElement> mac2NodeMap = Maps.newHashMap();
		List<TopoNodeElement> nodeElementListDb = topoNodeElementService.queryTopoNodeElementByNetworkId(networkId);
		if (!Utils.isEmpty(nodeElementListDb)) {
			log.debug("List<TopoNodeElement> Size:{}, Total:{}byte, {}", nodeElementListDb.size(),
					RamUsageEstimator.sizeOf(nodeElementListDb), Utils.getLineInfo());
			for (TopoNodeElement nodeElement : nodeElementListDb) {
				// Empty, "null" and "N/A" MACs are not indexed, so devices with such MACs are
				// never matched by MAC. With duplicate MACs the last stored element wins.
				if (!Utils.isEmpty(nodeElement.getMacAddr()) && !"null".equals(nodeElement.getMacAddr())
						&& !"N/A".equals(nodeElement.getMacAddr())) {
					mac2NodeMap.put(nodeElement.getMacAddr(), nodeElement);
				}
				// Every stored element goes into id2NodeMap, but only elements matched to a device
				// that passes the run-type filter reach nodeElementList.
				id2NodeMap.put(nodeElement.getNodeId(), nodeElement);
			}
		}
		String centerNodeId = null;
		List<String> queryDeviceIds = Lists.newArrayList();
		List<String> networkIds = new ArrayList<>();
		networkIds.add(networkId);
		// Only the listed fields are fetched, so other Device properties may be unset on these
		// objects and in deviceId2DeviceMap.
		List<Device> devices = deviceService.queryDeviceByNetworkIds(networkIds,false,
				new String[] {"deviceRunType","ipAddr","macAddr","networkId","networkName","id","sysName","moduleType","deviceType","status","deviceSecondaryType"});
		if (!Utils.isEmpty(devices)) {
			log.debug("List<Device> Size:{}, Total:{}byte, {}", devices.size(), RamUsageEstimator.sizeOf(devices),
					Utils.getLineInfo());
			// 初步筛选device 生成DBList<NodeElement>

			for (Device device : devices) {
				// only devices with a run type other than "2" and "3" become nodes
				if (device.getDeviceRunType() != null && 
						!"2".equals(device.getDeviceRunType()) 
						&& !"3".equals(device.getDeviceRunType())) {
					TopoNodeElement node = id2NodeMap.get(device.getId());
					if (node == null) {
						node = mac2NodeMap.get(device.getMacAddr());
						if (node == null) {
							node = topologyBuildUtils.device2Node(device);
						} else {
							node = topologyBuildUtils.enhanceNodeByDevice(node, device);
						}
					} else {
						node = topologyBuildUtils.enhanceNodeByDevice(node, device);
					}
					nodeElementList.add(node);
					queryDeviceIds.add(device.getId());
					deviceId2DeviceMap.put(device.getId(), device);
					// Only the first "center" node in device order is kept as center; any later
					// one is demoted to "edge" on the node itself.
					if ("center".equals(node.getLocation())) {
						if (centerNodeId != null) {
							node.setLocation("edge");
						} else {
							centerNodeId = node.getNodeId();
						}
					}
				}
			}
		}
		return centerNodeId;
	}

	/**
	 * Query the recommended topologies.
	 * 
	 * @return
	 * @throws Exception
	 */
	@Override
	public Result<List<KeyValue>> showRecommendTopologys() throws Exception {

		// 获取当前用户喜欢的拓扑
		String userId = getUserId();
		Set<KeyValue> topologys = Sets.newHashSet();
		// 先查找用户自身拓扑的推荐
		List<TopoUserMap> topoUserMaps = topologyUserMapDBService.queryTopologyUserAll();
		String orgId = getOrgId();
		topoUserMaps = topologyAuthorityUtils.getAuthorityTopoMap(topoUserMaps, getRoleLevel(),
				getUserOrgSiteAuthority(), getUserReadAuthority(), orgId);
		if (!Utils.isEmpty(topoUserMaps)) {
			for (TopoUserMap userMap : topoUserMaps) {
				// Private maps belonging to other users are excluded from recommendations.
				if (userMap.isPrivateTopo() && userMap.getUserId() != null && !userId.equals(userMap.getUserId())) {
					continue;
				}
				if (userMap.getRecommend() != null && userMap.getRecommend()) {
					int count = 0;
					if (!Utils.isEmpty(userMap.getTopoUserNodes())) {
						count = userMap.getTopoUserNodes().size();
					}
					KeyValue topo = new KeyValue();
					topo.setCount(count);
					topo.setKey(userMap.getCustomizedTopoId());
					topo.setValue(userMap.getName());
					topo.setDescription("Concern");
					topo.setUserData(true);
					topologys.add(topo);
				}
			}
		}
		// 再查找自动拓扑的默认图
		String maxNetworkId = "";
		long manageDevCount = 0;
		List<String> networkIds = getUserReadAuthority();
		List<TopoDefaultMap> topoDefaultMaps = topologyDisplayDBService.queryTopologyDefaultAll();
		if (!Utils.isEmpty(topoDefaultMaps) && !Utils.isEmpty(networkIds)) {
			for (TopoDefaultMap dfMap : topoDefaultMaps) {
				if (networkIds.contains(dfMap.getNetworkId())) {
					long count = 0;
					DeviceCount dCount = deviceService.queryCountByNetworkId(dfMap.getNetworkId());
					if (dCount != null) {
						count = dCount.getManagedCount();
						// "<=" makes the later network win on equal managed counts. Networks
						// without a DeviceCount never become the maximum.
						if (manageDevCount <= count) {
							maxNetworkId = dfMap.getNetworkId();
							manageDevCount = count;
						}
					}
					if (dfMap.getRecommend() != null && dfMap.getRecommend()) {

						KeyValue topo = new KeyValue();
						topo.setKey(dfMap.getNetworkId());
						topo.setCount(count);
						Network network = networkDBService.selectSimpleNetworkById(dfMap.getNetworkId());
						if (network != null) {
							topo.setValue(network.getNetworkName());
							topo.setDescription("Concern");
							topo.setUserData(false);
							topologys.add(topo);
						}
					}
				}
			}
		}
		// The most-managed network is offered as "Recommend" only when nothing is marked as a
		// concern. An empty maxNetworkId means no network qualified.
		if (!Utils.isEmpty(maxNetworkId) && topologys.size() == 0) {

			Network network = networkDBService.selectSimpleNetworkById(maxNetworkId);
			if (network != null) {
				KeyValue topo = new KeyValue();
				topo.setKey(maxNetworkId);
				topo.setCount(manageDevCount);
				topo.setValue(network.getNetworkName());
				topo.setDescription("Recommend");
				topo.setUserData(false);
				topologys.add(topo);
			}
		}

		List<KeyValue> topologyList = new ArrayList<>(topologys);
		if (!Utils.isEmpty(topologyList)) {
			// Sorted by count, highest first.
			Collections.sort(topologyList, new Comparator<KeyValue>() {
				@Override
				public int compare(KeyValue o1, KeyValue o2) {
					return o1.getCount() > o2.getCount() ? -1 : o1.getCount() == o2.getCount() ? 0 : 1;
				}
			});
		}
		return Utils.success(topologyList);
	}

	@Override
	public Result<TopoMapDto> showCustomizedTopologyOverView(String customizedTopoId, String inputCenterId,
			String inputDisplayType, Boolean isOverview, Boolean isLinkInfo, Boolean isNodeAlarm, Boolean xyClear)
			throws Exception {

		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		if (Utils.isEmpty(customizedTopoId)) {
			log.error("showCustomizedTopologyOverView: the customizedTopo Id is null.");
			message = messageSource.getMessage("common.param.check.failed", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
					"common.param.check.failed", null);
		}
		// rs is returned with buildMap mutated in place, so the overview, alarm and link additions
		// appear in the result.
		Result<TopoMapDto> rs = showCustomizedTopology(customizedTopoId, inputCenterId, inputDisplayType, xyClear);
		TopoMapDto buildMap = rs.getValue();
		List<TopoNodeOutDto> nodes = buildMap.getNodes();
		if (isOverview != null && isOverview) {
			
			TopoMapDto rsOverView = showDevicesStatusAlarm(nodes);
			buildMap.setDeviceAlarmStatistics(rsOverView.getDeviceAlarmStatistics());
			buildMap.setDeviceStatusCount(rsOverView.getDeviceStatusCount());

		}
		if (isNodeAlarm != null && isNodeAlarm) {
			topologyBuildUtils.enhanceNodesAlarmCount(nodes);
        }
		List<TopoLinkOutDto> links = buildMap.getLinks();
		if (isLinkInfo != null && isLinkInfo && !Utils.isEmpty(links)) {
			topologyBuildUtils.buildAllLinkExtInfo(links);
        }
		return rs;
	}

	@Override
	public List<Map<String, Object>> countAlarm(String type, List<String> networkIds) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Uses the per-port query version, so cost grows as three queries per port per link.
		// Output order is Info, Warning, Critical.
		List<TopoLinkElement> links = topoLinkElementService.queryTopoLinkElementByNetworkIds(networkIds);
		Long alarmCritical = 0L;
		Long alarmWarnnning = 0L;
		Long alarmInfo = 0L;
		if (Utils.isEmpty(links)) {
			links = Lists.newArrayList();
		}
		for (TopoLinkElement link : links) {
			String sourceId = link.getSource();
			String targetId = link.getTarget();
			List<String> sourcePortIds = Lists.newArrayList();
			List<String> targetPortIds = Lists.newArrayList();
			TopoLinkOutDto linkOutDto = topologyBuildUtils.link2TopoLinkDto(link);
			getPortIndex(sourcePortIds, targetPortIds, linkOutDto);
			Map<String, Long> map = getLinkAlarmCountMap(sourceId, targetId, sourcePortIds, targetPortIds);
			Long alarmCriticalTemp = map.get("Critical");
			Long alarmWarnnningTemp = map.get("Warning");
			Long alarmInfoTemp = map.get("Info");
			alarmCritical += alarmCriticalTemp;
			alarmWarnnning += alarmWarnnningTemp;
			alarmInfo += alarmInfoTemp;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("key", "Info");
		map.put("value", alarmInfo);
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("key", "Warning");
		map.put("value", alarmWarnnning.toString());
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("key", "Critical");
		map.put("value", alarmCritical.toString());
		list.add(map);
		return list;
	}
	
	/**
	 * Counts a device as Online or Offline only when it exists and has a run type; everything else
	 * counts as Unknown. Runs three alarm count queries per found device. An empty node list
	 * yields a map with no statistics.
	 */
	private TopoMapDto  showDevicesStatusAlarm(List<TopoNodeOutDto> nodes) {
		if (Utils.isEmpty(nodes)) {
			return new TopoMapDto();
		}
		Long alarmCritical = 0L;
		Long alarmWarnnning = 0L;
		Long alarmInfo = 0L;
		List<KeyValue> keyValues = Lists.newArrayList();
		KeyValue onlineCount = new KeyValue();
		KeyValue offlineCount = new KeyValue();
		KeyValue unknowCount = new KeyValue();
		int onlineCountInt = 0;
		int offlineCountInt = 0;
		int unknowCountInt = 0;
		for (TopoNodeOutDto node : nodes) {
			Device device = deviceService.queryDeviceByDeviceId(node.getNodeId());
			if (device != null && device.getDeviceRunType() != null && (DeviceStatusEnum.ONLINE.getValue() == device.getStatus())) {
				
				onlineCountInt++;
			} else if(device != null && device.getDeviceRunType() != null && (DeviceStatusEnum.OFFLINE.getValue() == device.getStatus())) {
			
				offlineCountInt++;
			} else {
				unknowCountInt++;
			}

			if (device != null) {
				Long criticalCount = alarmDBService.queryCountByDeviceIdAndAlramLevel(device.getId(), "Critical");
				alarmCritical += criticalCount;
				Long warnnningCount = alarmDBService.queryCountByDeviceIdAndAlramLevel(device.getId(), "Warning");
				alarmWarnnning += warnnningCount;
				Long infoCount = alarmDBService.queryCountByDeviceIdAndAlramLevel(device.getId(), "Info");
				alarmInfo += infoCount;
			}
		}
		onlineCount.setKey("Online");
		onlineCount.setValue(String.valueOf(onlineCountInt));
		offlineCount.setKey("Offline");
		offlineCount.setValue(String.valueOf(offlineCountInt));
		unknowCount.setKey("Unknown");
		unknowCount.setValue(String.valueOf(unknowCountInt));
		keyValues.add(onlineCount);
		keyValues.add(offlineCount);
		keyValues.add(unknowCount);
		List<KeyValue> alarmCounts = Lists.newArrayList();
		KeyValue alarm = new KeyValue();
		alarm.setKey("Critical");
		alarm.setValue(alarmCritical.toString());
		alarmCounts.add(alarm);
		alarm = new KeyValue();
		alarm.setKey("Warning");
		alarm.setValue(alarmWarnnning.toString());
		alarmCounts.add(alarm);
		alarm = new KeyValue();
		alarm.setKey("Info");
		alarm.setValue(alarmInfo.toString());
		alarmCounts.add(alarm);
		
		TopoMapDto topologyMap = new TopoMapDto();
		topologyMap.setDeviceAlarmStatistics(alarmCounts);
		topologyMap.setDeviceStatusCount(keyValues);
		return topologyMap;
	}

	@Override
	public void exportLinks(SearchLinkInDto inDto, HttpServletResponse response) throws Exception {
	    List<TopoLinkExport> linkDTOS = Lists.newArrayList();
        PagesInDto<SearchLinkInDto> input = new PagesInDto<>();
        input.setEntity(inDto);
        input.setPageNo(1);
        // A single page of up to 10000 links is exported.
        input.setPageSize(10000);
        Result<Map<String, Object>> datasResult = showLinks(input);
        if(datasResult ==null || datasResult.getValue()==null
                ||  datasResult.getValue().get("links")==null){
            exportUtils.createCsv(linkDTOS,"Link Information ",response);
        }

        List<TopoLinkOutDto> linkOutDtos =(List<TopoLinkOutDto>) datasResult.getValue().get("links");

        for(TopoLinkOutDto item:linkOutDtos){
            TopoLinkExport topoLinkExport = new TopoLinkExport();
            topoLinkExport.setDetection_Source(item.getDetectionSource());
            topoLinkExport.setLinkName(item.getName());
            // createTime is read as epoch milliseconds.
            topoLinkExport.setLast_Updated(exportUtils.convertDate2String(new Date(item.getCreateTime()),null));
            topoLinkExport.setRX(item.getRxRate());
            topoLinkExport.setStatus(item.getStatus());
            topoLinkExport.setTX(item.getTxRate());
            topoLinkExport.setType(item.getLinkType());
            topoLinkExport.setAlarm(getAlarmLevelMsg(item.getAlarmCount()));
            // A null or "0" utilization exports as "0.0%", and "12.5" exports as "12.5%".
            if(item.getUtilization() != null && !item.getUtilization().equals("0")){
                topoLinkExport.setUtilization(item.getUtilization()+"%");
            }else{
                topoLinkExport.setUtilization("0.0%");
            }
            //deviceA devB
            TopoLinkPort device =item.getSourceLinkPort();
            if(device!=null){
                topoLinkExport.setDeviceA(device.getDevName()+"("+device.getDevIp()+")");
				// Slashes in port names are doubled, e.g. "Gi0/1" becomes "Gi0//1".
				topoLinkExport.setDeviceA_Interface(device.getPortName()==null ? "":device.getPortName().replace("/", "//"));
            }
            TopoLinkPort device1 =item.getTargetLinkPort();
            if(device1!=null){
                topoLinkExport.setDeviceB(device1.getDevName()+"("+device1.getDevIp()+")");
				topoLinkExport.setDeviceB_Interface(device1.getPortName()==null ? "":device1.getPortName().replace("/", "//"));
            }
            linkDTOS.add(topoLinkExport);


        }
        exportUtils.createCsv(linkDTOS,"Link Information ",response);


	}

    /**
     * Joins the keys whose count is positive, e.g. Critical 2, Warning 0, Info 1 gives
     * "Critical,Info". Non-numeric values are ignored.
     */
    private String getAlarmLevelMsg(List<KeyValue> keyValues){
        String msg ="";
        if(!Utils.isEmpty(keyValues)){
            for(KeyValue keyValue:keyValues){
                if(!Utils.isEmpty(keyValue.getValue())){
                    try {
                        int vaule = Integer.parseInt(keyValue.getValue());
                        if(vaule >0 ){
                            msg +=keyValue.getKey()+",";
                        }
                    }catch (Exception e){

                    }
                }
            }
        }
        if(msg.length()>1){
            msg=msg.substring(0,msg.length() - 1 );
        }
        return msg;

    }
    
    @Override
	public Result<List<String>> showNetworkVlans(String networkId) {
		Locale locale = LocaleContextHolder.getLocale();
		String message = "";
		Set<String> vlanIds = new HashSet<String>();
		if (Utils.isEmpty(networkId)) {
			log.error("showNetworkVlans: the network id is null.");
			message = messageSource.getMessage("common.param.check.failed", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
					"common.param.check.failed", null);
		}

		List<TopoLinkElement> linkDbList = topoLinkElementService.queryTopoLinkElementByNetworkId(networkId);
		if (Utils.isEmpty(linkDbList)) {
			linkDbList = Lists.newArrayList();
		}
		for (TopoLinkElement link : linkDbList) {
			// Only links with both ends in one network, or with no source network, contribute.
			// With one side lacking VLAN data the union is used, otherwise the intersection:
			// {10,20} and {20,30} give {20}, while {10} and {} give {10}.
			if (link.getSourceNetworkId() == null || link.getSourceNetworkId().equals(link.getTargetNetworkId())) {
				Set<String> srcVlans = new HashSet<String>();
				Set<String> tarVlans = new HashSet<String>();
				// With a null DTO, a "Multiple" link falls to the plain branch and reads its
				// top-level ports.
				buildSourceTargetPortVlans(link, srcVlans, tarVlans, null, null);
				if (Utils.isEmpty(srcVlans) || Utils.isEmpty(tarVlans)) {
					vlanIds.addAll(srcVlans);
					vlanIds.addAll(tarVlans);
					continue;
				}
				for (String vlanId : srcVlans) {
					if (tarVlans.contains(vlanId)) {
						vlanIds.add(vlanId);
					}
				}
			}
		}
		return Utils.success(new ArrayList<String>(vlanIds));
	}
    
    @Override
    public Result<TopoMapDto> showNetworkOverviewVlan(String networkId, String inputCenterId, String inputDisplayType,
			 Boolean isOverview, Boolean isLinkInfo,Boolean isNodeAlarm,Boolean xyClear, String vlanId)throws Exception {
    	Result<TopoMapDto> map = showNetworkOverview(networkId, inputCenterId, inputDisplayType,
    			isOverview, isLinkInfo,isNodeAlarm, xyClear);
    	// vlanId is validated only after the full overview has been built. A non-200 result or a
    	// null value is returned untouched.
    	if (200 == map.getCode() && map.getValue() != null) {
    		Locale locale = LocaleContextHolder.getLocale();
    		String message = "";
    		if (Utils.isEmpty(vlanId)) {
    			message = messageSource.getMessage("common.param.empty", null, locale);
    			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message,
    					"common.param.empty", null);
    		}
    		List<TopoNodeOutDto> nodes = map.getValue().getNodes();
			List<TopoLinkOutDto> links = map.getValue().getLinks();
			Map<String, TopoNodeOutDto> nodeTmpMap = new HashMap<String, TopoNodeOutDto>();
			if (!Utils.isEmpty(nodes)) {
				for (TopoNodeOutDto node : nodes) {
					nodeTmpMap.put(node.getNodeId(), node);
				}
			}
    		Map<String, TopoNodeOutDto> nodeMap = new HashMap<String, TopoNodeOutDto>();
    		Map<String, TopoLinkOutDto> linkMap = new HashMap<String, TopoLinkOutDto>();
			if (!Utils.isEmpty(links)) {
				for (TopoLinkOutDto link : links) {
					Set<String> srcVlans = new HashSet<String>();
					Set<String> tarVlans = new HashSet<String>();
					// The link DTO is passed both as the element to read and as the DTO to
					// rewrite, so a "Multiple" link can be narrowed or collapsed in place to the
					// sub-links that carry vlanId.
					buildSourceTargetPortVlans(link, srcVlans, tarVlans, link, vlanId);
					if (Utils.isEmpty(srcVlans) || Utils.isEmpty(tarVlans)) {
						// Same rule as showNetworkVlans: when one side has no VLAN data, the link
						// is kept if the other side carries vlanId. Otherwise both sides must
						// carry it.
						if (srcVlans.contains(vlanId)) {
							buildReturnNodeLink(link,nodeMap,linkMap,nodeTmpMap);
						}
						if (tarVlans.contains(vlanId)) {
							buildReturnNodeLink(link,nodeMap,linkMap,nodeTmpMap);
						}
						continue;
					}
					for (String vid : srcVlans) {
						if (vid.equals(vlanId) && tarVlans.contains(vid)) {
							buildReturnNodeLink(link,nodeMap,linkMap,nodeTmpMap);
						}
					}
				}
			}
			List<TopoNodeOutDto> nodesReturn = new ArrayList<TopoNodeOutDto>(nodeMap.values());
			topologyBuildUtils.markCenterNode(nodesReturn);
			List<TopoLinkOutDto> linksReturn = new ArrayList<TopoLinkOutDto>(linkMap.values());
			map.getValue().setNodes(nodesReturn);
			map.getValue().setLinks(linksReturn);
			// The id gets vlanId appended with no separator, e.g. network id "net1" and VLAN "100"
			// give "net1100".
			map.getValue().setId(map.getValue().getId()+vlanId);
		}
    	return map;
    }

    /**
     * The link is added even when an end node is missing from the overview. Nodes are added only
     * in pairs, so a link can appear without its nodes. Both maps are keyed by id, so repeats
     * collapse.
     */
    private void buildReturnNodeLink(TopoLinkOutDto link, Map<String, TopoNodeOutDto> nodeMap,
    		Map<String, TopoLinkOutDto> linkMap, Map<String, TopoNodeOutDto> nodeTmpMap) {
    	linkMap.put(link.getLinkId(), link);
		TopoNodeOutDto node1 = nodeTmpMap.get(link.getSource());
		TopoNodeOutDto node2 = nodeTmpMap.get(link.getTarget());
		if (node1 != null && node2 != null) {			
			nodeMap.put(node1.getNodeId(), node1);
			nodeMap.put(node2.getNodeId(), node2);
		}
	}
    
	/**
	 * Only numeric port indexes are looked up. LACP links read their active ports and "Multiple"
	 * links read their sub-links.
	 */
	private void buildSourceTargetPortVlans(TopoLinkElement link, Set<String> srcVlans, Set<String> tarVlans,TopoLinkOutDto inputLinkDto,String vlanId) {
		String source = link.getSource();
		String target = link.getTarget();
		TopoLinkPort sourceLinkPort = link.getSourceLinkPort();
		TopoLinkPort targetLinkPort = link.getTargetLinkPort();
		String linkType = link.getLinkType();
		if("LACP".equals(linkType)) {
			List<ActivePort> srcActPorts = sourceLinkPort.getActivePorts();
			if (!Utils.isEmpty(srcActPorts)) {
				for (ActivePort ap : srcActPorts) {
					String portIndex = ap.getPortIndex();
					Pattern pattern = Pattern.compile("[0-9]*");
					if (!Utils.isEmpty(portIndex)) {
						Matcher isNum = pattern.matcher(portIndex);
						boolean flag = isNum.matches();
						if (flag) {
							buildVlans(source, portIndex, srcVlans);
						}
					}
				}
			}
			List<ActivePort> tarActPorts = targetLinkPort.getActivePorts();
			if (!Utils.isEmpty(tarActPorts)) {
				for (ActivePort ap : tarActPorts) {
					String portIndex = ap.getPortIndex();
					Pattern pattern = Pattern.compile("[0-9]*");
					if (!Utils.isEmpty(portIndex)) {
						Matcher isNum = pattern.matcher(portIndex);
						boolean flag = isNum.matches();
						if (flag) {
							buildVlans(target, portIndex, tarVlans);
						}
					}
				}
			}
		} else if ("Multiple".equals(linkType) && inputLinkDto!=null){
			List<TopoLinkOutDto> multipleLinks = inputLinkDto.getMultipleLinks();
			if (!Utils.isEmpty(multipleLinks)) {
				List<TopoLinkOutDto> multipleHandleLinks = new ArrayList<TopoLinkOutDto> ();
				for(TopoLinkOutDto multipleLinkItem:multipleLinks) {
					TopoLinkPort sourceMultipleLinkPort = multipleLinkItem.getSourceLinkPort();
					TopoLinkPort targetMultipleLinkPort = multipleLinkItem.getTargetLinkPort();
					String srcPortIndex = sourceMultipleLinkPort.getPortIndex();
					String tarPortIndex = targetMultipleLinkPort.getPortIndex();
					Pattern pattern = Pattern.compile("[0-9]*");
					if (!Utils.isEmpty(srcPortIndex)) {
						Matcher isNum = pattern.matcher(srcPortIndex);
						boolean flag = isNum.matches();
						if (flag) {
							buildVlans(source, srcPortIndex, srcVlans);
						}
					}
					if (!Utils.isEmpty(tarPortIndex)) {
						Matcher isNum = pattern.matcher(tarPortIndex);
						boolean flag = isNum.matches();
						if (flag) {
							buildVlans(target, tarPortIndex, tarVlans);
						}
					}
					// srcVlans and tarVlans accumulate across all sub-links of the loop, so a
					// sub-link is kept when the VLAN has been seen on both sides in this or any
					// earlier sub-link, not only in its own ports.
					if(vlanId!=null&&srcVlans.contains(vlanId)&&tarVlans.contains(vlanId)) {
						multipleHandleLinks.add(multipleLinkItem);
					}
				}
				// Exactly one matching sub-link collapses the link into a plain "General" link
				// carrying that sub-link's ports, status, rates and alarms. Zero or several
				// matches replace the sub-link list with the matches, which may be empty.
				if(multipleHandleLinks.size()==1) {
					inputLinkDto.setIsMultiple(false);
					inputLinkDto.setLinkType("General");
					inputLinkDto.setAlarmCount(multipleHandleLinks.get(0).getAlarmCount());
					inputLinkDto.setDetectionSource(multipleHandleLinks.get(0).getDetectionSource());
					inputLinkDto.setMultipleLinks(new ArrayList<TopoLinkOutDto>());
					inputLinkDto.setSourceLinkPort(multipleHandleLinks.get(0).getSourceLinkPort());
					inputLinkDto.setTargetLinkPort(multipleHandleLinks.get(0).getTargetLinkPort());
					inputLinkDto.setSpeed(multipleHandleLinks.get(0).getSpeed());
					inputLinkDto.setStatus(multipleHandleLinks.get(0).getStatus());
					inputLinkDto.setUtilization(multipleHandleLinks.get(0).getUtilization());
					inputLinkDto.setTxRate(multipleHandleLinks.get(0).getTxRate());
					inputLinkDto.setRxRate(multipleHandleLinks.get(0).getRxRate());
				}else {
					inputLinkDto.setMultipleLinks(multipleHandleLinks);
				}
			}
		} else {
			String srcPortIndex = sourceLinkPort.getPortIndex();
			String tarPortIndex = targetLinkPort.getPortIndex();
			Pattern pattern = Pattern.compile("[0-9]*");
			if (!Utils.isEmpty(srcPortIndex)) {
				Matcher isNum = pattern.matcher(srcPortIndex);
				boolean flag = isNum.matches();
				if (flag) {
					buildVlans(source, srcPortIndex, srcVlans);
				}
			}
			if (!Utils.isEmpty(tarPortIndex)) {
				Matcher isNum = pattern.matcher(tarPortIndex);
				boolean flag = isNum.matches();
				if (flag) {
					buildVlans(target, tarPortIndex, tarVlans);
				}
			}
		}
		
	}
	
	/**
	 * Only vlanInfos is fetched. A port without an interface record adds nothing.
	 */
	private void buildVlans(String deviceId, String portIndex, Set<String> vlans) {
		Interface intf1 = interfaceDBService.queryBaseInfoByDevIdAndPortIndex(deviceId, portIndex, new String[] {"vlanInfos"});
		if (intf1 != null) {
			List<VlanInfo> vlanInfos = intf1.getVlanInfos();
			if (!Utils.isEmpty(vlanInfos)) {
				for (VlanInfo info : vlanInfos) {
					vlans.add(info.getVlanId());
				}
			}
		}
	}

	/**
	 * Show associated link
	 */
	@Override
	public Map<String,List<AssociatedLinksOutDto>> showAssociatedLinks(String linkId) {
		// Both keys are always present, and the lists stay empty for an unknown link id.
		Map<String,List<AssociatedLinksOutDto>> returnMap = new HashMap<String, List<AssociatedLinksOutDto>>();
		List<AssociatedLinksOutDto> sourceAssociatedLinksOutDtos = new ArrayList<AssociatedLinksOutDto>();
		List<AssociatedLinksOutDto> targetAssociatedLinksOutDtos = new ArrayList<AssociatedLinksOutDto>();
		returnMap.put("source", sourceAssociatedLinksOutDtos);
		returnMap.put("target", targetAssociatedLinksOutDtos);
		TopoLinkElement queryLink = topoLinkElementService.queryTopoLinkElementByLinkId(linkId);
		if (queryLink == null) {
			return returnMap;
		}
		String sourceId = queryLink.getSource();
		String targetId = queryLink.getTarget();
		List<TopoLinkElement> sourceLinks = topoLinkElementService.queryTopoLinkBySoureceOrTarget(sourceId);
		List<TopoLinkElement> targetLinks = topoLinkElementService.queryTopoLinkBySoureceOrTarget(targetId);
		if (!Utils.isEmpty(sourceLinks)) {
			for (TopoLinkElement link : sourceLinks) {
				String linkType = link.getLinkType();
				AssociatedLinksOutDto assoLink = new AssociatedLinksOutDto();
				assoLink.setLinkId(link.getLinkId());
				sourceAssociatedLinksOutDtos.add(assoLink);
				// The queried device is always written as the source of the associated link,
				// whichever end it is stored on.
				if (sourceId.equals(link.getSource())) {					
					buildAssociatedLink(
							link.getSource(),link.getSourceLinkPort().getDevIp(),link.getTarget(),link.getTargetLinkPort().getDevIp(),
							link.getSourceLinkPort(),link.getTargetLinkPort(),assoLink,linkType
							);
				}
				
				if (sourceId.equals(link.getTarget())) {
					buildAssociatedLink(
							link.getTarget(),link.getTargetLinkPort().getDevIp(),link.getSource(),link.getSourceLinkPort().getDevIp(),
							link.getTargetLinkPort(),link.getSourceLinkPort(),assoLink,linkType
							);					
				}
			}
		}
		if (!Utils.isEmpty(targetLinks)) {
			for (TopoLinkElement link : targetLinks) {
				String linkType = link.getLinkType();
				AssociatedLinksOutDto assoLink = new AssociatedLinksOutDto();
				assoLink.setLinkId(link.getLinkId());
				targetAssociatedLinksOutDtos.add(assoLink);
				if (targetId.equals(link.getSource())) {					
					buildAssociatedLink(
							link.getSource(),link.getSourceLinkPort().getDevIp(),link.getTarget(),link.getTargetLinkPort().getDevIp(),
							link.getSourceLinkPort(),link.getTargetLinkPort(),assoLink,linkType
							);
				}
				if (targetId.equals(link.getTarget())) {
					buildAssociatedLink(
							link.getTarget(),link.getTargetLinkPort().getDevIp(),link.getSource(),link.getSourceLinkPort().getDevIp(),
							link.getTargetLinkPort(),link.getSourceLinkPort(),assoLink,linkType
							);					
				}
			}
		}
		return returnMap;
	}
	
	private void  buildAssociatedLink(
			String sourceId, String sourceIp,String targetId, String targetIp,
			TopoLinkPort sourcePort,TopoLinkPort targetPort,AssociatedLinksOutDto assoLink,String linkType) {
		assoLink.setSourceId(sourceId);
		assoLink.setTargetId(targetId);
		assoLink.setSourceIp(sourceIp);
		assoLink.setTargetIp(targetIp);
		List<String> sourcePortIndexes = new ArrayList<String>();
		List<String> sourcePortNames = new ArrayList<String>();
		List<String> targetPortIndexes = new ArrayList<String>();
		List<String> targetPortNames = new ArrayList<String>();
		assoLink.setSourcePortIndexes(sourcePortIndexes);
		assoLink.setSourcePortNames(sourcePortNames);
		assoLink.setTargetPortIndexes(targetPortIndexes);
		assoLink.setTargetPortNames(targetPortNames);
		// An LACP link whose active port lists are both null leaves all index and name lists
		// empty.
		if ("LACP".equals(linkType)) {
			if (sourcePort.getActivePorts() != null || targetPort.getActivePorts() != null) {
				List<ActivePort> sourceActivePorts = sourcePort.getActivePorts();
				if (!Utils.isEmpty(sourceActivePorts)) {
					for (ActivePort ap : sourceActivePorts) {
						sourcePortIndexes.add(ap.getPortIndex());
						sourcePortNames.add(ap.getPortName());
					}
				}
				List<ActivePort> targetActivePorts = targetPort.getActivePorts();
				if (!Utils.isEmpty(targetActivePorts)) {
					for (ActivePort ap : targetActivePorts) {
						targetPortIndexes.add(ap.getPortIndex());
						targetPortNames.add(ap.getPortName());
					}
				}
			}
		} else {
			sourcePortIndexes.add(sourcePort.getPortIndex());
			sourcePortNames.add(sourcePort.getPortName());
			targetPortIndexes.add(targetPort.getPortIndex());
			targetPortNames.add(targetPort.getPortName());
		}
	}

	@Override
	public DeviceOverviewOutDto showDeviceOverview( DeviceOverviewInDto input) throws Exception {
		/*
		 * 1. type: customize, network or network_vlan
		 * 2. if type=customize or network and networkId == null throw
		 * 3. if type=network_vlan && (vlanId == null || networkId == null) throw
		 * 4. combine link info and node info
		 * */
		Locale locale = LocaleContextHolder.getLocale();
		DeviceOverviewOutDto outDto = new DeviceOverviewOutDto();
		String message = "";
		if (input == null) {
			message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
					"common.param.empty", null);
		}
		if (Utils.isEmpty(input.getType())) {
			message = messageSource.getMessage("common.type.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
					"common.type.empty", null);
		}
		// The "customize" type also requires networkId, which is passed as the customized topology
		// id below.
		if (("network".equals(input.getType()) || "customize".equals(input.getType())) && Utils.isEmpty(input.getNetworkId())) {
			message = messageSource.getMessage("common.param.check.failed", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
					"common.param.check.failed", null);
		}
		if ("network_vlan".equals(input.getType()) && (Utils.isEmpty(input.getNetworkId()) || Utils.isEmpty(input.getVlanId()))) {
			message = messageSource.getMessage("common.param.check.failed", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
					"common.param.check.failed", null);
		}
		Map<String, Integer> deviceModelDistributionCount = new HashMap<String, Integer>();
		outDto.setDeviceModelDistributionCount(deviceModelDistributionCount);
		Map<String, Integer> deviceTypeDistributionCount = new HashMap<String, Integer>();
		outDto.setDeviceTypeDistributionCount(deviceTypeDistributionCount);
		Map<String, Integer> deviceStatusDistributionCount = new HashMap<String, Integer>();
		outDto.setDeviceStatusDistributionCount(deviceStatusDistributionCount);
		Map<String, Integer> bandWidthDistributionCount = new HashMap<String, Integer>();
		outDto.setBandWidthDistributionCount(bandWidthDistributionCount);
		Map<String, Integer> linkStatusDistributionCount = new HashMap<String, Integer>();
		outDto.setLinkStatusDistributionCount(linkStatusDistributionCount);
		Result<TopoMapDto> map = null;
		if ("network".equalsIgnoreCase(input.getType())) {
			// Fixed options: tree display, no overview, link info on, no node alarms, coordinates
			// kept.
			map = showNetworkOverview(input.getNetworkId(), null, "tree",false, true,false, false);
		}
		if ("network_vlan".equalsIgnoreCase(input.getType())) {
			map = showNetworkOverviewVlan(input.getNetworkId(), null, "tree",false, true,false, false,input.getVlanId());
		}
		if ("customize".equalsIgnoreCase(input.getType())) {
			map = showCustomizedTopologyOverView(input.getNetworkId(), null, "tree",false, true,false, false);
		}
		// A type matching none of the three leaves map null, giving empty distributions and unset
		// totals.
		if (map != null && map.isSuccess()) {
			TopoMapDto mapValue = map.getValue();
			List<TopoNodeOutDto> nodes = mapValue.getNodes();
			if (Utils.isEmpty(nodes)) {
				outDto.setDeviceModelTotal(0);
				outDto.setDeviceStatusTotal(0);
				outDto.setDeviceTypeTotal(0);
			} else {
				for (TopoNodeOutDto node : nodes) {
					String model = node.getModel();
					if (!Utils.isEmpty(model)) {
						Integer modelCount = deviceModelDistributionCount.get(model);
						if (modelCount == null) {modelCount = 0;}
						modelCount++;	
						deviceModelDistributionCount.put(model, modelCount);
						// Totals count only nodes with a non-empty value, so five nodes with one
						// missing model give a model total of 4.
						outDto.setDeviceModelTotal(1 + (outDto.getDeviceModelTotal() == null? 0 : outDto.getDeviceModelTotal()));
					}
					String status = node.getStatus();
					if (!Utils.isEmpty(status)) {
						Integer statusCount = deviceStatusDistributionCount.get(status);
						if (statusCount == null) {statusCount = 0;}
						statusCount++;	
						deviceStatusDistributionCount.put(status, statusCount);
						outDto.setDeviceStatusTotal(1 + (outDto.getDeviceStatusTotal() == null? 0 : outDto.getDeviceStatusTotal()));
					}
					String type = node.getType();
					if (!Utils.isEmpty(type)) {
						Integer typeCount = deviceTypeDistributionCount.get(type);
						if (typeCount == null) {typeCount = 0;}
						typeCount++;	
						deviceTypeDistributionCount.put(type, typeCount);
						outDto.setDeviceTypeTotal(1 + (outDto.getDeviceTypeTotal() == null? 0 : outDto.getDeviceTypeTotal()));
					}
				}
			}
			List<TopoLinkOutDto> links = mapValue.getLinks();
			if (Utils.isEmpty(links)) {
				outDto.setLinkBandWidthTotal(0);
				outDto.setLinkStatusTotal(0);
			} else {
				for (TopoLinkOutDto link : links) {
					String status = link.getStatus();
					if (!Utils.isEmpty(status)) {
						Integer linkStatusCount = linkStatusDistributionCount.get(status);
						if (linkStatusCount == null) {linkStatusCount = 0;}
						linkStatusCount++;	
						linkStatusDistributionCount.put(status, linkStatusCount);
						outDto.setLinkStatusTotal(1 + (outDto.getLinkStatusTotal() == null? 0 : outDto.getLinkStatusTotal()));
					}
					// Bandwidth buckets are keyed by the speed string as given, e.g. "1Gbps".
					String speed = link.getSpeed();
					if (!Utils.isEmpty(speed)) {
						Integer speedCount = bandWidthDistributionCount.get(speed);
						if (speedCount == null) {speedCount = 0;}
						speedCount++;	
						bandWidthDistributionCount.put(speed, speedCount);
						outDto.setLinkBandWidthTotal(1 + (outDto.getLinkBandWidthTotal() == null? 0 : outDto.getLinkBandWidthTotal()));
					}
				}
			}
		}
		return outDto;
	}
}
