/*
 * Edits network topology data for the web API. It reruns discovery for a network's default
 * topology by submitting a probe task and polling it, and saves that map's display record, node
 * rows and intra-network links. It also builds and maintains user-customized maps, answers
 * next-hop, interface and LACP queries for one device, and applies incremental real-time node and
 * link edits. Inputs become stored elements through TopologyBuildUtils and are written through the
 * database services; link changes go to updateDevIntfByLink as old and new lists so device and
 * interface records follow. Concurrent discovery calls share networkId2Timestamp, so a second
 * caller for the same network waits instead of submitting another task.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError.ErrorTag;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.alarm.AlarmLevelSum;
import com.drarano.dview8.common.model.basic.Organization;
import com.drarano.dview8.common.model.basic.Site;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.device.BasicDevice;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.discovery.DiscoveryRange;
import com.drarano.dview8.common.model.discovery.DiscoveryScope;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.model.topology.ActivePort;
import com.drarano.dview8.common.model.topology.KeyValue;
import com.drarano.dview8.common.model.topology.LacpPort;
import com.drarano.dview8.common.model.topology.TopoDefaultMap;
import com.drarano.dview8.common.model.topology.TopoLinkElement;
import com.drarano.dview8.common.model.topology.TopoLinkPort;
import com.drarano.dview8.common.model.topology.TopoNodeElement;
import com.drarano.dview8.common.model.topology.TopoUserLinkElement;
import com.drarano.dview8.common.model.topology.TopoUserMap;
import com.drarano.dview8.common.model.topology.TopoUserNode;
import com.drarano.dview8.common.model.topology.TopologyInfo;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.TopologyUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.network.SiteDBService;
import com.drarano.dview8.database.service.probe.ProbeDBService;
import com.drarano.dview8.database.service.settings.OrganizationDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.topology.TopoLinkElementDBService;
import com.drarano.dview8.database.service.topology.TopoNodeElementDBService;
import com.drarano.dview8.database.service.topology.TopoUserLinkDBService;
import com.drarano.dview8.database.service.topology.TopologyDefaultMapDBService;
import com.drarano.dview8.database.service.topology.TopologyInfoDBService;
import com.drarano.dview8.database.service.topology.TopologyUserMapDBService;
import com.drarano.dview8.webapi.dto.input.device.TopoBasicDevice;
import com.drarano.dview8.webapi.dto.input.topology.TopoUserInDto;
import com.drarano.dview8.webapi.dto.output.topology.LacpGroupPort;
import com.drarano.dview8.webapi.dto.output.topology.NodeLinkEntity;
import com.drarano.dview8.webapi.dto.output.topology.TopoDeviceOutDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoLinkOutDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoMapDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoNodeOutDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoRealTimeUpdateDto;
import com.drarano.dview8.webapi.dto.output.topology.TopoUserMapOutDto;
import com.drarano.dview8.webapi.service.monitor.SwitchMonitorV2Service;
import com.drarano.dview8.webapi.service.monitor.TopologyEditService;
import com.drarano.dview8.webapi.service.monitor.TopologyShowService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.DevicePortUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * A Spring service bean with the default singleton scope, so its one networkId2Timestamp map is
 * seen by every concurrent request. The current user id, organization id, role level and authority
 * lists come from getters inherited from AbstractAuthorityService.
 */
@Service
public class TopologyEditServiceImpl extends AbstractAuthorityService implements TopologyEditService {
    private static final Logger log = LoggerFactory.getLogger(TopologyEditServiceImpl.class);

    @Autowired
    private OrganizationDBService dataServerOrganizationService;
    @Autowired
    private TopoLinkElementDBService topoLinkElementService;
    @Autowired
    private TopoNodeElementDBService topoNodeElementService;
    @Autowired
    private TopologyUserMapDBService topologyUserMapDBService;
    @Autowired
    private TopoUserLinkDBService topoUserLinkDBService;
    @Autowired
    private NetworkDBService networkDbService;
    @Autowired
    private SiteDBService siteDBService;
    @Autowired
    private DeviceDBService dataServerDeviceService;
    @Autowired
    private TaskDBService taskDbService;
    @Autowired
    private InterfaceDBService interfaceService;
    @Autowired
    private ProbeDBService probeDBService;
    @Autowired
    private AlarmDBService alarmDBService;
    @Autowired
    private TopologyDefaultMapDBService topologyDefaultDBService;
    @Autowired
    private TopologyInfoDBService dataServerTopologyInfoService;
    /**
     * Shared helper used by the save paths to convert DTOs into stored node and link elements, to
     * fill link names, and to resolve conflicting links before they are written.
     */
    @Autowired
    private TopologyBuildUtils topologyBuildUtils;
    @Autowired
    private TopologyAuthorityUtils topologyAuthorityUtils;
    @Autowired
    private MessageSource messageSource;
    @Autowired
    private WebApiUtils webApiUtils;
    @Autowired
    private SwitchMonitorV2Service switchService;
    @Autowired
    private TopologyShowService topologyShowService;
    @Autowired
    private SystemInfoConfig systemInfoConfig;
    @Autowired
    private DevicePortUtils devicePortUtils;
    /**
     * Keyed by network id; an entry means a discovery run for that network is in progress.
     * discoveryTopology puts the start time in milliseconds and removes the key when done, and
     * waitForOtherTaskDone polls for the key to vanish. The code only tests the stored value for
     * null and never reads the timestamp itself.
     */
    private volatile Map<String, Long> networkId2Timestamp = new HashMap<>();

    /**
     * Reruns discovery for one network, then returns its default topology as a map with "nodes",
     * "links" and, on success, "status" = "End". The network must exist and its primary probe must
     * be usable, otherwise a ServiceException is thrown before any task is submitted. The first
     * caller submits and polls the task. Callers that arrive while that entry exists only wait for
     * it to disappear and then read whatever topology is stored.
     */
    @Override
    public Result<Map<String, Object>> discoveryTopology(String networkId) throws Exception {
        // The visitor-access check runs before any lookup, so a rejected caller never reaches the
        // database or the shared timestamp map.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        Network network = networkDbService.queryNetworkById(networkId);
        if (network == null) {
            log.error("network is not exist.");
            message = messageSource.getMessage("network.not.exist", null, locale);
            throw new ServiceException(ErrorTag.DATA_MISSING, message, "network.not.exist", null);
        }
        // Probe usability is checked before the timestamp entry is created, so a failure here
        // leaves no entry behind that would make later callers wait.
        if (!probeDBService.checkIsUseable(network.getProbeId())) {
            log.error("Probe is not useable, -{}", Utils.getLineInfo());
            message = messageSource.getMessage("network.primary.probe.not.useable", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "network.primary.probe.not.useable", null);
        }

        // A null value means no run is in progress for this network, so this caller starts one. A
        // non-null value sends the caller into the wait loop instead of submitting a second
        // discovery task.
        Long timestamp = networkId2Timestamp.get(networkId);
        if (timestamp == null) {
            networkId2Timestamp.put(networkId, new Date().getTime());
            waitForTaskDone(network);
        } else {
            // 如果有执行时间比较久的任务，其他的请求会等到该等待的任务发现完成之后进行返回。
            waitForOtherTaskDone(networkId, networkId2Timestamp);
        }
        // Both branches reach this removal, so the caller that started the run clears the entry
        // and releases any waiters. A waiter that timed out also removes the key, even if the
        // first run has not finished yet.
        networkId2Timestamp.remove(networkId);
        // The result is seeded with empty "links" and "nodes" lists, so an early return when the
        // topology cannot be shown still carries both keys but no "status".
        Map<String, Object> result = Maps.newHashMap();

        // 设置返回结果
        List<TopoNodeOutDto> nodeElements = Lists.newArrayList();
        List<TopoLinkOutDto> linkElements = Lists.newArrayList();
        result.put("links", linkElements);
        result.put("nodes", nodeElements);

        // The topology is read back through the show service with no filters rather than built
        // from the task, so the response reflects what the discovery task stored.
        Result<TopoMapDto> rs = topologyShowService.showNetworkDefaultTopology(networkId, null, null, null);
        // A failed show is not reported as an error: the caller receives a success result holding
        // the empty lists.
        if (!rs.isSuccess()) {
            return Utils.success(result);
        }

        // 非托管设备排后
        List<TopoNodeOutDto> nodeElementsTmp = rs.getValue().getNodes();
        // The seeded empty links list is replaced by the loaded one, and the map entry is
        // overwritten again below.
        linkElements = rs.getValue().getLinks();
        if (!Utils.isEmpty(nodeElementsTmp)) {
            // Two passes keep the original order inside each group while moving every node whose
            // status is exactly "Unmanaged" to the end. For example, input [A Unmanaged, B Online,
            // C Unmanaged] becomes [B, A, C].
            for (TopoNodeOutDto node : nodeElementsTmp) {
                if (!"Unmanaged".equals(node.getStatus())) {
                    nodeElements.add(node);
                }
            }

            for (TopoNodeOutDto node : nodeElementsTmp) {
                if ("Unmanaged".equals(node.getStatus())) {
                    nodeElements.add(node);
                }
            }


        }
        // "status" is set only on this path, so callers can tell a complete answer from the early
        // empty return above.
        result.put("status", "End");
        result.put("links", linkElements);
        result.put("nodes", nodeElements);
        return Utils.success(result);
    }

    /**
     * Polls once per second for up to 60 iterations, about one minute, and returns as soon as the
     * network's entry is gone. On timeout it returns quietly, and the caller goes on to remove the
     * key and read the stored topology.
     */
    private void waitForOtherTaskDone(String networkId, Map<String, Long> networkId2Timestamp) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            Long timestamp = networkId2Timestamp.get(networkId);
            if (timestamp == null) {
                break;
            } else {
                Thread.sleep(1000);
            }
        }
    }

    /**
     * Submits an "add-topology-info" discovery task to the network's primary probe and blocks
     * until the task reports SUCCESS or the polling budget runs out. The task id is a fresh UUID
     * that is also set on the passed Network object. The discovery scope lists the managed device
     * IPs found by getManagedIps.
     */
    private void waitForTaskDone(Network network) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        // 设置Network中的关联任务
        String uuid = UUID.randomUUID().toString();
        // This mutates the caller's Network instance, and the same id is copied into the discovery
        // input just below.
        network.setTaskId(uuid);
        // 组装网段/ip地址发现input
        DiscoveryInput discoveryInput = new DiscoveryInput();
        discoveryInput.setAutoManaged(network.getAutoManaged());
        discoveryInput.setProbeId(network.getProbeId());
        discoveryInput.setNetworkId(network.getNetworkId());
        discoveryInput.setNetworkName(network.getNetworkName());
        discoveryInput.setSiteId(network.getSiteId());
        discoveryInput.setSite(network.getSite());
        discoveryInput.setTaskId(network.getTaskId());
        discoveryInput.setImmediatelyExecute(network.getImmediatelyExecute());
        discoveryInput.setScheduleId(network.getScheduleId());
        discoveryInput.setRecurrent(network.getRecurrent());
        discoveryInput.setSpecificDatestamp(network.getSpecificDatestamp());
        // This reads ipCount before getManagedIps runs on the next line. The discovery input
        // therefore receives the count stored on the Network before this call, while the polling
        // budget below uses the count that getManagedIps writes.
        discoveryInput.setIpCount(network.getIpCount());
        // getManagedIps sets network.ipCount in both of its return paths, so the unboxing into int
        // a few lines down sees a value whenever this call returns normally.
        discoveryInput.setDiscoveryScope(getManagedIps(network));

        // 计算当前任务的周期
        int ipCount = network.getIpCount();
        // times is both the expiry window in seconds and the maximum number of polls. Fewer than
        // 20 devices gives 19, otherwise 100. For example, 12 devices give a task expiring 19 s
        // after submission, polled up to 19 times at 3 s intervals.
        int times = 100;
        if (ipCount < 20) {
            times = 19;
        }
        // The expiry is now plus times seconds, formatted through Utils and converted back to a
        // Date for the submit call. With 50 devices the task expires 100 s ahead while the loop
        // may poll up to 100 times, 3 s apart.
        String expireDate = Utils.getDateByCurrentTimeMillis(times * 1000 + System.currentTimeMillis());

        List<String> probeIds = Lists.newArrayList();
        probeIds.add(network.getProbeId());
        // The task is addressed to the single probe of this network and tagged with the network
        // id; the null argument is passed as is.
        Task task = webApiUtils.submitTask2CoreServerPro(discoveryInput, null, "add-topology-info", probeIds, network.getNetworkId(), Utils.convertString2Date(expireDate));

        // Each iteration re-reads the task by id. Only TaskStatus.SUCCESS ends the loop early; any
        // other status keeps polling until the budget is spent, after which the method returns
        // without error.
        for (int i = 0; i < times; i++) {
            // query task status
            boolean isEnd = false;
            Task taskResult = null;
            taskResult = taskDbService.queryTaskById(task.getTaskId());
            // A task that cannot be found by its id aborts the whole discovery with DATA_MISSING
            // rather than being retried.
            if (taskResult == null) {
                log.error("task value is null: {}", Utils.getLineInfo());
                message = messageSource.getMessage("task.not.exist", null, locale);
                throw new ServiceException(ErrorTag.DATA_MISSING, message, "task.not.exist", null);
            }
            task = taskResult;
            if (TaskStatus.SUCCESS.getValue().equals(task.getTaskStatus())) {
                isEnd = true;
            }

            // prepare end operation
            if (isEnd) {
                break;
            }
            // An interrupted sleep is logged and the loop continues with the next poll instead of
            // stopping.
            try {
                Thread.sleep(3 * 1000);
            } catch (InterruptedException e) {
                log.error("Topology Rediscovery Task is meet Exception.--{}", e.getMessage());
            }
        }
    }


    /**
     * Saves the default topology of one network. It checks write permission, upserts the display
     * record, replaces all node rows, replaces the intra-network link rows with the validated
     * input links, and finally updates device and interface records from the old and new link
     * lists. Input and network id are required. Invalid links are skipped one by one instead of
     * failing the whole save.
     */
    @Override
    public Result<Void> updateNetworkDefaultTopology(TopoMapDto input) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";

        if (input == null) {
            log.error("Save Default Topology, Input TopologyMap is null.--{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        if (Utils.isEmpty(input.getNetworkId())) {
            log.error("Save Default Topology, Input NetworkId is null.--{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }

        // Write authority is evaluated once here but enforced only below, after checking whether a
        // layout was ever saved.
        boolean writeAuthority = checkUserWriteAuthority(input.getNetworkId());
        // xyNull stays true only when no stored node has an X or a Y. A node with just one
        // coordinate set counts as positioned.
        boolean xyNull = true;
        List<TopoNodeElement> nodesInDB = topoNodeElementService.queryTopoNodeElementByNetworkId(input.getNetworkId());
        if (!Utils.isEmpty(nodesInDB)) {
            for (TopoNodeElement node : nodesInDB) {
                if (node.getX() == null && node.getY() == null) {
                    continue;
                }
                xyNull = false;
            }
        }

        // A user without write authority may still save a network whose stored nodes have no
        // coordinates yet, for example a map that was never laid out. Once any stored node has a
        // coordinate, such a user is refused.
        if (!writeAuthority && !xyNull) {
            log.error("User Topology Write Permission Denied.");
            message = messageSource.getMessage("common.no.write.permission", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.no.write.permission", null);
        }

        // check values
        String networkId = input.getNetworkId();
        List<TopoLinkOutDto> inputLinkList = input.getLinks();
        List<TopoNodeOutDto> inputNodeList = input.getNodes();

        Network network = networkDbService.selectSimpleNetworkById(networkId);
        if (network == null) {
            log.error("Network is not exist.");
            message = messageSource.getMessage("network.not.exist", null, locale);
            throw new ServiceException(ErrorTag.DATA_MISSING, message, "network.not.exist", null);
        }
        String siteId = network.getSiteId();

        // When no display record exists, a new one keyed by the network id is created first and
        // then updated below. The update therefore always writes to an existing row.
        TopoDefaultMap display = topologyDefaultDBService.queryTopologyDisplayByNetworkId(networkId);
        if (display == null) {
            display = new TopoDefaultMap();
            display.setId(networkId);
            display.setNetworkId(networkId);
            List<TopoDefaultMap> displays = Lists.newArrayList();
            displays.add(display);
            topologyDefaultDBService.createTopologyDisplays(displays);
        }
        // An empty display type falls back to "star". Pictures are copied as given, so a null list
        // in the input replaces any stored pictures.
        if (!Utils.isEmpty(input.getDisplayType())) {
            display.setDisplayType(input.getDisplayType());
        } else {
            display.setDisplayType("star");
        }
        display.setPictures(input.getPictures());
        List<TopoDefaultMap> displays = Lists.newArrayList();
        displays.add(display);
        topologyDefaultDBService.updateTopologyDisplays(displays);

        // 先删除再加入
        // 更新node拓扑
        List<TopoNodeElement> nodes = Lists.newArrayList();
        // id2TopoNode is keyed by node id. A later DTO with the same node id overwrites the
        // earlier one here, and the node list is rebuilt from this map below, so duplicates
        // collapse to the last entry.
        Map<String, TopoNodeElement> id2TopoNode = new HashMap<>();
        if (!Utils.isEmpty(inputNodeList)) {
            String centerNode = null;
            for (TopoNodeOutDto dto : inputNodeList) {
                if (Utils.isEmpty(dto.getNodeId()) || Utils.isEmpty(dto.getNetworkId())) {
                    log.error("Save Default Topology, Input TopoNode'nodeId or networkId is null.--{}", Utils.getLineInfo());
                    message = messageSource.getMessage("common.param.empty", null, locale);
                    throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
                }
                if (Utils.isEmpty(networkId) && !networkId.equals(dto.getNetworkId())) {
                    log.error("Save Default Topology, Input network id is not only one.");
                    message = messageSource.getMessage("common.param.check.failed", null, locale);
                    throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.param.check.failed", null);
                }
                // Only one node may keep location "center". The first center seen wins, and any
                // later node marked "center" is rewritten to "edge" before conversion.
                if ("center".equals(dto.getLocation())) {
                    if (centerNode != null) {
                        dto.setLocation("edge");
                    } else {
                        centerNode = dto.getNodeId();
                    }
                }
                TopoNodeElement node = topologyBuildUtils.dto2TopoNode(dto);
                id2TopoNode.put(node.getNodeId(), node);
                nodes.add(node);
            }
        }
        // 补充本地Id
        List<String> oldNodeIds = Lists.newArrayList();
        // The ids to delete are the union of the stored node ids and the incoming ones, so stored
        // nodes absent from the input are removed and incoming rows replace their stored versions.
        for (TopoNodeElement oldNode : nodesInDB) {
            oldNodeIds.add(oldNode.getNodeId());
        }
        for (TopoNodeElement newNode : nodes) {
            if (!oldNodeIds.contains(newNode.getNodeId())) {
                oldNodeIds.add(newNode.getNodeId());
            }
        }
        // 分批删除，每批超过500个时提交
        List<String> removeIds = new ArrayList<>();
        for (String nodeId : oldNodeIds) {
            removeIds.add(nodeId);
            if (removeIds.size() > 500) {
                topoNodeElementService.removeTopoNodeElements(removeIds);
                removeIds = new ArrayList<>();
            }
        }
        // The final call runs even when the remainder is empty, for example when the union had
        // exactly 501 ids or none at all.
        topoNodeElementService.removeTopoNodeElements(removeIds);

        // The deduplicated map values replace the list. With no input nodes the list stays empty,
        // so the save leaves the network with no node rows.
        if (!Utils.isEmpty(id2TopoNode)) {
            nodes = Lists.newArrayList(id2TopoNode.values());
        }
        topoNodeElementService.addTopoNodeElements(nodes);


        // 更新Link拓扑，并据此更新Device和Interface
        List<TopoLinkElement> linkList = Lists.newArrayList();
        // Entries flagged as multiple are expanded into their member links, and a wrapper with no
        // members contributes nothing. Each link is checked and appended by checkTopoLinkOutDto;
        // any exception drops just that link and the save continues.
        if (!Utils.isEmpty(inputLinkList)) {
            for (TopoLinkOutDto linkElement : inputLinkList) {
                if (linkElement.getIsMultiple()) {
                    if (Utils.isEmpty(linkElement.getMultipleLinks())) {
                        continue;
                    }
                    for (TopoLinkOutDto linkOutDto : linkElement.getMultipleLinks()) {
                        try {
                            checkTopoLinkOutDto(linkOutDto, networkId, id2TopoNode, linkList);
                        } catch (Exception e) {
                            continue;
                        }
                    }
                } else {
                    try {
                        checkTopoLinkOutDto(linkElement, networkId, id2TopoNode, linkList);
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
        }
        // linkIds starts with the stored links of this network that lie inside it. A link with a
        // non-null source network id that differs from its target network id is left out, so links
        // crossing to another network survive the replace. A link with a null source network id is
        // deleted.
        List<String> linkIds = Lists.newArrayList();
        List<TopoLinkElement> linkDbList = topoLinkElementService.queryTopoLinkElementByNetworkId(networkId);
        if (!Utils.isEmpty(linkDbList)) {
            for (TopoLinkElement linkElement : linkDbList) {
                if (linkElement.getSourceNetworkId() != null && !linkElement.getSourceNetworkId().equals(linkElement.getTargetNetworkId())) {
                    continue;
                }
                linkIds.add(linkElement.getLinkId());
            }
        }
        // Missing source or target network ids default to this network, and every new link is
        // stamped with this network's id and site id before its name is filled in.
        for (TopoLinkElement linkElement : linkList) {
            if (Utils.isEmpty(linkElement.getSourceNetworkId())) {
                linkElement.setSourceNetworkId(networkId);
            }
            if (Utils.isEmpty(linkElement.getTargetNetworkId())) {
                linkElement.setTargetNetworkId(networkId);
            }
            linkElement.setNetworkId(networkId);
            linkElement.setSiteId(siteId);
            // Incoming link ids are added to the delete list too, so a stored row sharing an id
            // with an incoming link, including a cross-network one, is replaced rather than
            // duplicated.
            if (!linkIds.contains(linkElement.getLinkId())) {
                linkIds.add(linkElement.getLinkId());
            }

            topologyBuildUtils.enhanceLinkName(linkElement);
        }
        // The removal uses ids gathered before conflict resolution, so it also covers links that
        // resolveConflictLink later drops.
        topoLinkElementService.removeTopoLinkElements(linkIds);
        linkList = topologyBuildUtils.resolveConflictLink(linkList);
        topoLinkElementService.addTopoLinkElements(linkList);

        // The old list is the full stored set read earlier, including cross-network links, and the
        // new list is what was just written. The node map lets the update resolve link endpoints
        // to the saved nodes.
        topoLinkElementService.updateDevIntfByLink(linkDbList, linkList, id2TopoNode, null);

        return Utils.success(null);
    }

    /**
     * Converts link and node DTOs of a customized map into elements and passes them to
     * updateDevIntfByLink. The node map is keyed by the DTO's node id rather than the converted
     * node's, and null or empty inputs yield empty collections.
     */
    public void updateDevIntfByLinkCustomized(List<TopoLinkOutDto> linkOutOlds, List<TopoLinkElement> linkNews,
                                              List<TopoNodeOutDto> inputNodeList) {
        List<TopoLinkElement> linkOlds = Lists.newArrayList();
        if (!Utils.isEmpty(linkOutOlds)) {
            for (TopoLinkOutDto linkOut : linkOutOlds) {
                TopoLinkElement link = topologyBuildUtils.dto2TopoLink(linkOut);
                linkOlds.add(link);
            }
        }
        Map<String, TopoNodeElement> id2TopoNode = new HashMap<>();
        if (!Utils.isEmpty(inputNodeList)) {
            for (TopoNodeOutDto nodeOut : inputNodeList) {
                TopoNodeElement node = topologyBuildUtils.dto2TopoNode(nodeOut);
                id2TopoNode.put(nodeOut.getNodeId(), node);
            }
        }
        topoLinkElementService.updateDevIntfByLink(linkOlds, linkNews, id2TopoNode, null);
    }

    /**
     * Validates one link DTO against the network being saved and appends the converted element to
     * linkList only when every check passes. Any failure throws, which the caller turns into
     * skipping this link. A DTO without a link id receives a random UUID first, and that change
     * stays on the DTO.
     */
    private Result<Void> checkTopoLinkOutDto(TopoLinkOutDto dto, String networkId, Map<String, TopoNodeElement> id2TopoNode, List<TopoLinkElement> linkList) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        if (Utils.isEmpty(dto.getNetworkId())) {
            log.error("Save Default Topology, Input Link networkId is null.");
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }

        if (Utils.isEmpty(dto.getLinkId())) {
            dto.setLinkId(UUID.randomUUID().toString());
        }
        if (Utils.isEmpty(networkId) && !networkId.equals(dto.getNetworkId())) {
            log.error("Save Default Topology, Input network id is not only one.");
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.param.check.failed", null);
        }
        // Both endpoints must be among the nodes being saved in this call, not merely stored
        // earlier. For example, a link to a node dropped from the input is rejected.
        if (!id2TopoNode.containsKey(dto.getSource()) || !id2TopoNode.containsKey(dto.getTarget())) {
            log.error("Save Default Topology, Input source or target is not in Topology Map.");
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.param.check.failed", null);
        }
        // Self-loops, where source equals target, are rejected like any other invalid link.
        if (dto.getSource().equals(dto.getTarget())) {
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.param.check.failed", null);
        }

        TopoLinkElement element = topologyBuildUtils.dto2TopoLink(dto);
        linkList.add(element);
        return Utils.success(null);
    }

    /**
     * Updates an existing user-customized map. The name is required and is checked for uniqueness
     * only when it changes; display settings and the sync flag are copied over, and the node list
     * is replaced. Unsynced maps keep their links inside the map record, while synced maps write
     * links to the shared link table and update device and interface records. An input with no
     * nodes clears the node list and leaves links as stored.
     */
    @Override
    public Result<Void> updateCustomizedTopology(TopoMapDto input) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        List<String> pictures = input.getPictures();
        String customizedTopoId = input.getCustomizedTopoId();
        List<TopoLinkOutDto> inputLinkList = input.getLinks();
        List<TopoNodeOutDto> inputNodeList = input.getNodes();

        TopoUserMap topologyUserMap = topologyUserMapDBService.queryTopologyUserById(customizedTopoId);
        if (topologyUserMap == null) {
            log.error("User Topology does not exist.---{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }

        if (Utils.isEmpty(input.getName())) {
            log.error("Update Customized Topology, but the Name is null.----{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.name.empty", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
        }
        // A name equal to the stored one skips the lookup, so saving a map under its own name
        // never trips the repeat check.
        if (input.getName() != null && !input.getName().equals(topologyUserMap.getName())) {
            TopoUserMap topoByName = topologyUserMapDBService.queryTopologyUserByName(input.getName());
            if (topoByName != null) {
                log.error("Update Customized Topology, but the Name is existed in database.----{}", Utils.getLineInfo());
                message = messageSource.getMessage("common.name.repeat", null, locale);
                throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
            }
            topologyUserMap.setName(input.getName());
        }

        topologyUserMap.setPictures(pictures);
        topologyUserMap.setDescription(input.getDescription());
        topologyUserMap.setDisplayType(input.getDisplayType());
        // Turning sync on drops the links held in the map, because a synced map takes its links
        // from the shared link table instead.
        if (input.getSync() != null) {
            topologyUserMap.setSync(input.getSync());
            if (input.getSync()) {
                topologyUserMap.setTopoUserLinks(null);
            }
        }

        List<String> nodeIds = Lists.newArrayList();
        Set<String> networkIds = new HashSet<>();
        List<TopoUserNode> userNodeList = Lists.newArrayList();
        Map<String, TopoUserNode> id2CustomizedNodeMap = Maps.newHashMap();
        Map<String, TopoNodeOutDto> id2NodeMap = Maps.newHashMap();
        String centerNodeId = null;

        // The devices behind the input node ids are looked up only to collect their network ids,
        // which the synced branch later turns into site ids.
        List<String> deviceIds = new ArrayList<>();
        if (!Utils.isEmpty(inputNodeList)) {
            for (TopoNodeOutDto nodeElement : inputNodeList) {
                deviceIds.add(nodeElement.getNodeId());
            }
        }
        List<Device> devices = dataServerDeviceService.qrySimpleInfoByDevIds(deviceIds);
        if (!Utils.isEmpty(devices)) {
            for (Device dev : devices) {
                networkIds.add(dev.getNetworkId());
            }
        }
        if (!Utils.isEmpty(inputNodeList)) {
            for (TopoNodeOutDto nodeElement : inputNodeList) {
                if (nodeElement.getNodeId() == null) {
                    log.error("Save Default Topology, Input TopoNode'nodeId or networkId is null.");
                    message = messageSource.getMessage("common.param.empty", null, locale);
                    throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
                }

                // The comparison ignores case. centerNodeId serves only as a seen flag here: the
                // first center keeps its location and any later one becomes "edge".
                if ("center".equalsIgnoreCase(nodeElement.getLocation())) {
                    if (centerNodeId != null) {
                        nodeElement.setLocation("edge");
                    } else {
                        centerNodeId = nodeElement.getLocation();
                    }
                }
                // Each node is kept in three forms: the converted user node list for the map,
                // id2NodeMap with the original DTO for network lookups, and id2CustomizedNodeMap
                // for building the synced topology.
                TopoUserNode userNode = topologyBuildUtils.node2UserNode(nodeElement);
                userNodeList.add(userNode);
                nodeIds.add(userNode.getNodeId());
                id2NodeMap.put(userNode.getNodeId(), nodeElement);
                id2CustomizedNodeMap.put(userNode.getNodeId(), userNode);

            }
            // The stored node list is replaced wholesale, so nodes missing from the input leave
            // the map.
            topologyUserMap.setTopoUserNodes(userNodeList);

            // Unsynced branch: input links, with multiple wrappers expanded into their members,
            // are named, conflict-resolved and stored on the map. With no input links the map's
            // links are set to null.
            if (!topologyUserMap.isSync()) {
                List<TopoLinkElement> userLinks = new ArrayList<>();
                if (!Utils.isEmpty(inputLinkList)) {
                    for (TopoLinkOutDto linkDto : inputLinkList) {
                        if (linkDto.getIsMultiple()) {
                            if (Utils.isEmpty(linkDto.getMultipleLinks())) {
                                continue;
                            }
                            for (TopoLinkOutDto linkOutDto : linkDto.getMultipleLinks()) {
                                TopoLinkElement element = topologyBuildUtils.dto2TopoLink(linkOutDto);
                                topologyBuildUtils.enhanceLinkName(element);
                                userLinks.add(element);
                            }
                        } else {
                            TopoLinkElement element = topologyBuildUtils.dto2TopoLink(linkDto);
                            topologyBuildUtils.enhanceLinkName(element);
                            userLinks.add(element);
                        }
                    }
                    userLinks = topologyBuildUtils.resolveConflictLink(userLinks);
                    topologyUserMap.setTopoUserLinks(userLinks);
                } else {
                    topologyUserMap.setTopoUserLinks(null);
                }
            } else {

                // Synced branch: the map is built from the current shared links among these nodes.
                // The loop below records those links' ids for deletion and adds nothing to a
                // store, because the store argument is null.
                TopoMapDto topologyMap = topologyBuildUtils.buildCustomTopoMap(nodeIds, id2CustomizedNodeMap, null, null, null);

                List<String> linkDeleteIds = Lists.newArrayList(); // 本次操作會存在刪除與更新操作。這裡，將需要刪除連線也進行存儲。
                List<TopoLinkOutDto> linkOutDtos = topologyMap.getLinks();
                for (TopoLinkOutDto link : linkOutDtos) {
                    buildInsightLink(link, linkDeleteIds, null);
                }

                // 這裡，將需要更新的連線進行存儲。
                List<TopoLinkElement> linksStore = Lists.newArrayList();
                // One network lookup per distinct device network maps network id to site id. A
                // network that no longer exists is simply absent from the map, and links from it
                // get a null site.
                Map<String, String> networkId2SiteIdMap = Maps.newHashMap();
                for (String networkId : networkIds) {
                    Network network = networkDbService.selectSimpleNetworkById(networkId);
                    if (network != null) {
                        networkId2SiteIdMap.put(networkId, network.getSiteId());
                    }
                }

                // Links missing either endpoint are skipped. Network ids come from the input
                // nodes: the link network id is set only when both nodes share one, the site id
                // follows the source node's network, and the target network id follows the target
                // node.
                for (TopoLinkOutDto link : inputLinkList) {
                    if (link.getSource() == null || link.getTarget() == null) {
                        continue;
                    }
                    TopoNodeOutDto node1 = id2NodeMap.get(link.getSource());
                    TopoNodeOutDto node2 = id2NodeMap.get(link.getTarget());
                    if (node1 != null && node2 != null && node1.getNetworkId() != null
                            && (node1.getNetworkId().equals(node2.getNetworkId()))) {
                        link.setNetworkId(node1.getNetworkId());
                    }
                    if (node1 != null && node1.getNetworkId() != null) {
                        String sourceNetworkId = node1.getNetworkId();
                        link.setSourceNetworkId(sourceNetworkId);
                        link.setSiteId(networkId2SiteIdMap.get(sourceNetworkId));
                    }
                    if (node2 != null && node2.getNetworkId() != null) {
                        String targetNetworkId = node2.getNetworkId();
                        link.setTargetNetworkId(targetNetworkId);
                    }
                    // Each input link is converted and stored, and its id is added to the delete
                    // list, so the stored copy is replaced.
                    buildInsightLink(link, linkDeleteIds, linksStore);
                }

                // The old links between these nodes and the ids of the input links are removed
                // first, and then the conflict-resolved input links are added. Old links absent
                // from the input are therefore dropped from the shared table.
                topoLinkElementService.removeTopoLinkElements(linkDeleteIds);
                linksStore = topologyBuildUtils.resolveConflictLink(linksStore);
                topoLinkElementService.addTopoLinkElements(linksStore);
                // The links from the built map, as they were before this update, act as the old
                // list, so device and interface records move from those links to the ones just
                // stored.
                updateDevIntfByLinkCustomized(linkOutDtos, linksStore, inputNodeList);
            }
            // The map record is saved after the shared links in both branches, with its nodes,
            // settings and, for unsynced maps, its links.
            List<TopoUserMap> list = Lists.newArrayList();
            list.add(topologyUserMap);
            topologyUserMapDBService.modifyTopologyUser(list);
        } else {
            // Without input nodes the node list is emptied and the map saved, while its links and
            // the shared link table stay as they were.
            topologyUserMap.setTopoUserNodes(new ArrayList<>());
            List<TopoUserMap> list = Lists.newArrayList();
            list.add(topologyUserMap);
            topologyUserMapDBService.modifyTopologyUser(list);
        }
        return Utils.success(null);
    }

    /**
     * Expands a link DTO into stored elements. A "Multiple" link contributes each member and never
     * itself, and a "Multiple" link with no members contributes nothing. Every converted element
     * gets its name filled and is added to linksStore when that list is non-null, while its id
     * goes into linkDeleteIds once, skipping ids already present. Passing null for linksStore only
     * collects ids.
     */
    private void buildInsightLink(TopoLinkOutDto linkDto, List<String> linkDeleteIds, List<TopoLinkElement> linksStore) {
        if ("Multiple".equals(linkDto.getLinkType())) {
            if (!Utils.isEmpty(linkDto.getMultipleLinks())) {
                for (TopoLinkOutDto linkInsight : linkDto.getMultipleLinks()) {
                    TopoLinkElement linkEle = topologyBuildUtils.dto2TopoLink(linkInsight);
                    topologyBuildUtils.enhanceLinkName(linkEle);
                    if (linksStore != null) {
                        linksStore.add(linkEle);
                    }

                    if (!linkDeleteIds.contains(linkInsight.getLinkId())) {
                        linkDeleteIds.add(linkInsight.getLinkId());
                    }
                }
            }
        } else {
            TopoLinkElement linkEle = topologyBuildUtils.dto2TopoLink(linkDto);
            topologyBuildUtils.enhanceLinkName(linkEle);
            if (linksStore != null) {
                linksStore.add(linkEle);
            }

            if (!linkDeleteIds.contains(linkDto.getLinkId())) {
                linkDeleteIds.add(linkDto.getLinkId());
            }
        }
    }

    /**
     * Creates a user-customized map from a device list, or rebuilds an existing map of the same
     * name when the update flag is set, and returns the built map DTO. The input is validated,
     * write authority is checked against the map's level, and a duplicate name is refused on
     * create. Nodes and links are built from the current topology, stored coordinates and, for
     * unsynced maps, stored links are carried over, and the record is then added or modified.
     */
    @Override
    public Result<TopoMapDto> addCustomizedTopologyMap(TopoUserInDto topoUserInDto) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        String userId = getUserId();
        boolean isUpdateTopoMap = false;
        // Update mode is on only when the flag is non-null and true; a null flag means create.
        if (topoUserInDto.getUpdate() != null && topoUserInDto.getUpdate()) {
            isUpdateTopoMap = true;
        }

        if (Utils.isEmpty(topoUserInDto.getName()) || Utils.isEmpty(topoUserInDto.getDisplayType())) {
            log.error("input name or displayType is null.");
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }

        // The display type must be one of "tree", "star", "circular" or "grid", case-sensitive;
        // the nested checks amount to that single membership test.
        String displayType = "tree";
        if (!displayType.equals(topoUserInDto.getDisplayType()) && !"star".equals(topoUserInDto.getDisplayType())) {
            if (!"circular".equals(topoUserInDto.getDisplayType())) {
                if (!"grid".equals(topoUserInDto.getDisplayType())) {
                    log.error("input displayType is invaild.");
                    message = messageSource.getMessage("common.param.check.failed", null, locale);
                    throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
                }
            }
        }
        // A missing or empty device list is logged but not rejected. It becomes an empty list,
        // giving a map with no nodes.
        if (Utils.isEmpty(topoUserInDto.getDevices())) {
            topoUserInDto.setDevices(new ArrayList<>());
            log.error("input devices is null.");
        }

        // A missing level defaults to "Organization", and a missing level id to the fixed constant
        // below, before the authority check uses both.
        if (topoUserInDto.getLevel() == null) {
            topoUserInDto.setLevel("Organization");
            log.error("Input level is null.");
        }
        if (topoUserInDto.getLevelId() == null) {
            log.error("Input levelId is null.");
            topoUserInDto.setLevelId("728be557-1711-4f0c-98f5-2e23a1848fa3");
        }

        // Write permission is decided by the level and level id together with the caller's
        // read-authority list, and a refusal is raised as SYSTEM_TIPS.
        boolean authority = topologyAuthorityUtils.checkWriteUserTopoAuthority(topoUserInDto.getLevel(),
                topoUserInDto.getLevelId(), getUserReadAuthority());
        if (!authority) {
            log.error("User Topology Write Permission Denied.");
            message = messageSource.getMessage("common.no.write.permission", null, locale);
            throw new ServiceException(ErrorTag.SYSTEM_TIPS, message, "common.no.write.permission", null);
        }

        // The same lookup serves two roles: on create it detects a name clash, and on update it
        // supplies the existing map whose id, pictures, index, center, coordinates and links are
        // reused.
        TopoUserMap topoByName = topologyUserMapDBService.queryTopologyUserByName(topoUserInDto.getName());
        if (!isUpdateTopoMap && topoByName != null) {
            log.error("add Customized Topology, but database existed .");
            message = messageSource.getMessage("common.name.repeat", null, locale);
            throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
        }

        // 将设备转化为Node
        List<String> nodeIds = Lists.newArrayList();
        Map<String, TopoUserNode> id2customizedNodeMap = Maps.newHashMap();
        // Null devices or devices without an id are skipped. A repeated device id aborts the
        // request with DATA_EXISTS instead of being merged.
        for (TopoBasicDevice dev : topoUserInDto.getDevices()) {
            if (dev == null || dev.getId() == null) {
                continue;
            }
            if (!nodeIds.contains(dev.getId())) {
                nodeIds.add(dev.getId());
                TopoUserNode node = topologyBuildUtils.device2TopoUserNode(dev);
                id2customizedNodeMap.put(node.getNodeId(), node);
            } else {
                message = messageSource.getMessage("common.data.repeat", null, locale);
                throw new ServiceException(ErrorTag.DATA_EXISTS, message, "common.data.repeat", null);
            }
        }

        String centerNodeId = null;
        // On create the center comes from the input's center device. On update it is replaced by
        // the center found in the existing map, which may be null, so the center cannot be changed
        // by an edit.
        if (null != topoUserInDto.getCenterDevice()) {
            centerNodeId = topoUserInDto.getCenterDevice().getId();
        }
        // 编辑状态、中心节点不能改变。
        if (isUpdateTopoMap) {
            centerNodeId = topologyBuildUtils.findExistCenterInUserTopo(topoByName);
        }

        // The built map supplies the nodes and links among the chosen devices, with the center
        // node id passed in; the two null arguments are passed as is.
        TopoMapDto topologyOutMap = topologyBuildUtils.buildCustomTopoMap(nodeIds, id2customizedNodeMap, centerNodeId, null, null);
        topologyOutMap.setName(topoUserInDto.getName());
        topologyOutMap.setDescription(topoUserInDto.getDescription());
        // The organization label is the name of the first organization returned, or "N/A" when
        // there is none.
        List<Organization> organization = dataServerOrganizationService.queryAll();
        if (Utils.isEmpty(organization)) {
            topologyOutMap.setOrganization("N/A");
        } else {
            topologyOutMap.setOrganization(organization.get(0).getName());
        }

        topologyOutMap.setDisplayType(topoUserInDto.getDisplayType());
        TopoUserMap topologyUserMap = new TopoUserMap();
        // An existing map keeps its id and pictures. Because a name clash was already refused on
        // create, this reuse happens only in update mode, and otherwise a new UUID is assigned.
        if (topoByName != null) {
            topologyUserMap.setPictures(topoByName.getPictures());
            topologyOutMap.setPictures(topoByName.getPictures());
            topologyUserMap.setCustomizedTopoId(topoByName.getCustomizedTopoId());
        } else {
            topologyUserMap.setCustomizedTopoId(UUID.randomUUID().toString());
        }
        topologyOutMap.setSync(topoUserInDto.isSync());
        topologyOutMap.setPrivateTopo(topoUserInDto.isPrivateTopo());
        topologyOutMap.setId(topologyUserMap.getCustomizedTopoId());
        topologyOutMap.setLevel(topoUserInDto.getLevel());
        topologyOutMap.setLevelId(topoUserInDto.getLevelId());

        topologyUserMap.setSync(topoUserInDto.isSync());
        topologyUserMap.setPrivateTopo(topoUserInDto.isPrivateTopo());
        topologyUserMap.setLevel(topoUserInDto.getLevel());
        topologyUserMap.setLevelId(topoUserInDto.getLevelId());
        topologyUserMap.setName(topoUserInDto.getName());
        topologyUserMap.setDescription(topoUserInDto.getDescription());
        topologyUserMap.setDisplayType(topoUserInDto.getDisplayType());
        topologyUserMap.setUserId(userId);
        // On update the stored index is kept. On create the index is the value from
        // queryCountTopologyNum, or 0 when it returns null.
        Long index = null;
        if (isUpdateTopoMap && topoByName != null) {
            index = topoByName.getIndex();
            topologyUserMap.setIndex(index);
        }
        if (!isUpdateTopoMap) {
            index = topologyUserMapDBService.queryCountTopologyNum();
            if (index == null) {
                index = 0L;
            }
            topologyUserMap.setIndex(index);
        }

        // Each built node becomes a stored user node. The center node is marked "center" both in
        // storage and in the returned DTO, and every other node is stored as "edge" while its DTO
        // keeps the location it was built with.
        List<TopoNodeOutDto> topoNodeOutDtos = topologyOutMap.getNodes();
        List<TopoUserNode> topoUserNodes = Lists.newArrayList();
        if (!Utils.isEmpty(topoNodeOutDtos)) {
            for (TopoNodeOutDto dto : topoNodeOutDtos) {
                TopoUserNode topoUserNode = new TopoUserNode();
                topoUserNode.setNodeId(dto.getNodeId());
                topoUserNode.setMacAddr(dto.getMacAddr());
                topoUserNode.setNetworkId(dto.getNetworkId());
                topoUserNode.setX(dto.getX());
                topoUserNode.setY(dto.getY());
                if (centerNodeId != null && centerNodeId.equals(topoUserNode.getNodeId())) {
                    topoUserNode.setLocation("center");
                    dto.setLocation("center");
                } else {
                    topoUserNode.setLocation("edge");
                }
                topoUserNodes.add(topoUserNode);
            }
        }
        // Stored coordinates override the built ones for nodes that already existed, so an edit
        // keeps the saved layout and only new nodes get fresh positions.
        buildNodeXyByUserTopo(topoByName, topoUserNodes);

        topologyUserMap.setTopoUserNodes(topoUserNodes);
        // Synced maps store no links of their own. Unsynced ones merge stored and built links
        // through buildNoSyncUserLink, expand multiple wrappers, resolve conflicts, and store the
        // result both in the map record and in the returned DTO.
        if (!topologyUserMap.isSync()) {
            List<TopoLinkElement> userLinks = new ArrayList<>();
            List<TopoLinkOutDto> linkDtos = topologyOutMap.getLinks();

            // 获取已存在的用户拓扑的Link存储
            linkDtos = buildNoSyncUserLink(topoByName, linkDtos, nodeIds);
            topologyOutMap.setLinks(linkDtos);
            if (!Utils.isEmpty(linkDtos)) {
                for (TopoLinkOutDto linkDto : linkDtos) {
                    if (linkDto.getIsMultiple()) {
                        if (Utils.isEmpty(linkDto.getMultipleLinks())) {
                            continue;
                        }
                        for (TopoLinkOutDto linkOutDto : linkDto.getMultipleLinks()) {
                            TopoLinkElement element = topologyBuildUtils.dto2TopoLink(linkOutDto);
                            userLinks.add(element);
                        }
                    } else {
                        TopoLinkElement element = topologyBuildUtils.dto2TopoLink(linkDto);
                        userLinks.add(element);
                    }
                }
                userLinks = topologyBuildUtils.resolveConflictLink(userLinks);
                topologyUserMap.setTopoUserLinks(userLinks);
            }
        }
        List<TopoUserMap> topologyUsers = Lists.newArrayList();
        topologyUsers.add(topologyUserMap);
        // The update flag alone chooses between modifying and adding the record.
        if (isUpdateTopoMap) {
            topologyUserMapDBService.modifyTopologyUser(topologyUsers);
        } else {
            topologyUserMapDBService.addTopologyUsers(topologyUsers);
        }
        return Utils.success(topologyOutMap);
    }

    /**
     * Merges links for an unsynced map being rebuilt. With no existing map the built links are
     * returned unchanged. Otherwise stored links whose two endpoints are both still in nodeIds are
     * kept, and built links are added only when they touch a node the map did not have before.
     */
    private List<TopoLinkOutDto> buildNoSyncUserLink(TopoUserMap topoByName, List<TopoLinkOutDto> linkDtos,
                                                     List<String> nodeIds) {
        List<TopoLinkOutDto> returnLinks = new ArrayList<>();
        if (topoByName == null) {
            return linkDtos;
        }
        List<String> newAddNodeIds = new ArrayList<>();
        newAddNodeIds.addAll(nodeIds);

        List<String> oldNodeIds = new ArrayList<>();
        List<TopoUserNode> topoUserNodes = topoByName.getTopoUserNodes();
        if (!Utils.isEmpty(topoUserNodes)) {
            for (TopoUserNode node : topoUserNodes) {
                oldNodeIds.add(node.getNodeId());
            }
        }

        // Stored links are converted back into DTOs. They are kept only when both endpoints
        // remain, so removing a device drops its stored links, while links the user kept or
        // deleted between old nodes stay as stored.
        List<TopoLinkElement> topoUserLinks = topoByName.getTopoUserLinks();
        if (!Utils.isEmpty(topoUserLinks)) {
            for (TopoLinkElement link : topoUserLinks) {
                if (link == null) {
                    continue;
                }
                String source = link.getSource();
                String target = link.getTarget();
                if (!Utils.isEmpty(nodeIds) && nodeIds.contains(source) && nodeIds.contains(target)) {
                    TopoLinkOutDto linkDto = topologyBuildUtils.link2TopoLinkDto(link);
                    returnLinks.add(linkDto);
                }
            }
        }

        // After this removal, newAddNodeIds holds only nodes new to the map. For example, old {A,
        // B} and new {A, B, C} leave {C}: a built link A-B is ignored in favour of the stored
        // state, and a built link B-C is added.
        if (!Utils.isEmpty(nodeIds)) {
            newAddNodeIds.removeAll(oldNodeIds);
        }
        if (!Utils.isEmpty(linkDtos)) {
            for (TopoLinkOutDto link : linkDtos) {
                String source = link.getSource();
                String target = link.getTarget();
                if (newAddNodeIds.contains(source) || newAddNodeIds.contains(target)) {
                    returnLinks.add(link);
                }
            }
        }

        return returnLinks;
    }

    /**
     * Copies the stored X and Y of each old node onto the new node with the same id, including
     * null values. Nodes without a stored match keep the coordinates they were built with. A null
     * old map or an empty list on either side changes nothing.
     */
    private void buildNodeXyByUserTopo(TopoUserMap oldTopoMap, List<TopoUserNode> topoUserNodes) {
        if (oldTopoMap == null) {
            return;
        }

        List<TopoUserNode> oldTopoUserNodes = oldTopoMap.getTopoUserNodes();
        if (!Utils.isEmpty(oldTopoUserNodes) && !Utils.isEmpty(topoUserNodes)) {
            for (TopoUserNode newNode : topoUserNodes) {
                for (TopoUserNode oldNode : oldTopoUserNodes) {
                    if (newNode.getNodeId() != null && newNode.getNodeId().equals(oldNode.getNodeId())) {
                        newNode.setX(oldNode.getX());
                        newNode.setY(oldNode.getY());
                    }
                }
            }
        }
    }


    /**
     * Lists the user-customized maps the caller may see, with level labels, alarm presence flags
     * and sort index. Authority filtering is done by TopologyAuthorityUtils first. After that,
     * private maps owned by other users are hidden unless the caller's id matches the fixed id
     * below.
     */
    @Override
    public Result<List<TopoUserMapOutDto>> listTopologyUserMaps() {
        String userId = getUserId();
        List<TopoUserMap> topoMapsDb = topologyUserMapDBService.queryTopologyUserAll();

        String orgId = getOrgId();
        topoMapsDb = topologyAuthorityUtils.getAuthorityTopoMap(topoMapsDb, getRoleLevel(), getUserOrgSiteAuthority(),
                getUserReadAuthority(), orgId);

        // isAdminUser is true only for the single user id equal to this fixed constant.
        boolean isAdminUser = "59171d56-e6b4-4789-90ff-a7a27fd48548".equals(userId);
        List<TopoUserMapOutDto> topoUserMapsDto = Lists.newArrayList();
        for (TopoUserMap userMap : topoMapsDb) {
            // A private map with no owner id is not hidden by this check.
            if (!isAdminUser && userMap.isPrivateTopo() && userMap.getUserId() != null
                    && !userId.equals(userMap.getUserId())) {
                // 非管理员不显示其他用户的私有拓扑图
                continue;
            }
            TopoUserMapOutDto topoInfo = new TopoUserMapOutDto();
            String level = userMap.getLevel();
            String levelId = userMap.getLevelId();
            topoInfo.setLevelName("N/A");
            topoInfo.setLevelId("N/A");
            // The level is matched ignoring case. An unrecognised level leaves the level unset and
            // the level name and id at "N/A", as does a site or network that no longer exists.
            if ("organization".equalsIgnoreCase(level)) {
                topoInfo.setLevel("Organization");
                List<Organization> organizations = dataServerOrganizationService.queryAll();
                if (!Utils.isEmpty(organizations)) {
                    topoInfo.setLevelName(organizations.get(0).getName());
                    topoInfo.setLevelId(organizations.get(0).getOrgId());
                }
            }
            if ("site".equalsIgnoreCase(level)) {
                topoInfo.setLevel("Site");
                Site site = siteDBService.selectSiteById(levelId);
                if (site != null) {
                    topoInfo.setLevelName(site.getName());
                    topoInfo.setLevelId(site.getId());
                }
            }
            if ("network".equalsIgnoreCase(level)) {
                topoInfo.setLevel("Network");
                Network network = networkDbService.selectSimpleNetworkById(levelId);
                if (network != null) {
                    topoInfo.setLevelName(network.getNetworkName());
                    topoInfo.setLevelId(network.getNetworkId());
                }
            }

            // Alarm flags are set only when the map has nodes. Each flag is true when the alarm
            // sum for that severity across the map's devices is above zero. A map without nodes
            // leaves the flags unset.
            List<String> deviceIds = new ArrayList<>();
            if (!Utils.isEmpty(userMap.getTopoUserNodes())) {
                for (TopoUserNode topoUserNode : userMap.getTopoUserNodes()) {
                    deviceIds.add(topoUserNode.getNodeId());
                }
            }
            if (!Utils.isEmpty(deviceIds)) {
                AlarmLevelSum levelSum = alarmDBService.countDeviceAlarmSum(deviceIds);
                topoInfo.setExistenceCritical(levelSum.getCriticalSum() > 0);
                topoInfo.setExistenceWarning(levelSum.getWarnungSum() > 0);
                topoInfo.setExistenceInfo(levelSum.getInfoSum() > 0);
            }

            topoInfo.setCustomizedTopoId(userMap.getCustomizedTopoId());
            topoInfo.setName(userMap.getName());
            topoInfo.setDescription(userMap.getDescription());
            topoInfo.setIndex(userMap.getIndex());
            topoInfo.setSync(userMap.isSync());
            topoInfo.setPrivateTopo(userMap.isPrivateTopo());
            topoUserMapsDto.add(topoInfo);
        }
        return Utils.success(topoUserMapsDto);
    }

    /**
     * Returns the devices within jump hops of the center device over the links of its network,
     * including the center itself. It is a breadth-first walk in which nodeIds is the visited set,
     * jump is capped at 10, and a jump of zero or less returns only the center. Only ids that
     * resolve to stored devices appear in the output.
     */
    @Override
    public Result<List<TopoDeviceOutDto>> listNextHopRelateNodes(BasicDevice centerDevice, int jump) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        String networkId = centerDevice.getNetworkId();

        // Links are read before the center id is validated, and a null result becomes an empty
        // list, so an unknown network yields just the center.
        List<TopoLinkElement> linkElementList = topoLinkElementService.queryTopoLinkElementByNetworkId(networkId);
        if (linkElementList == null) {
            linkElementList = Lists.newArrayList();
        }
        if (Utils.isEmpty(centerDevice.getId())) {
            log.error("input devices is null.");
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        // key1: device_Id
        Map<String, Map<String, TopoLinkElement>> nodeId2TopoLink = TopologyUtils
                .buildNodeId2AssociatedTopoLink(linkElementList);

        // 存储所有的node
        Map<String, String> nodeIds = new HashMap<>();
        // The center is marked visited up front, so it is never added again as a neighbour. The
        // value "1" is only a marker, because only the key set is used.
        nodeIds.put(centerDevice.getId(), "1");
        // 用来存储每次便利的结果
        List<String> nowNodeIds = Lists.newArrayList();
        nowNodeIds.add(centerDevice.getId());

        List<String> nextNodeIds = null;
        // Each pass consumes one hop. For example, links A-B and B-C give {A, B} for jump 1 and
        // {A, B, C} for jump 2 or more.
        jump = jump > 10 ? 10 : jump;// 最多支持10跳
        while (jump > 0) {
            nextNodeIds = Lists.newArrayList();

            for (String nowNode : nowNodeIds) {
                if (Utils.isEmpty(nowNode)) {
                    continue;
                }
                Map<String, TopoLinkElement> nowLinkElements = nodeId2TopoLink.get(nowNode);
                if (nowLinkElements == null) {
                    continue;
                }
                // Links are treated as undirected: whichever end matches the current node, the
                // other end is added when not yet visited, so each node joins the frontier once.
                for (TopoLinkElement nowLink : nowLinkElements.values()) {
                    if (nowNode.equals(nowLink.getSource()) && !nodeIds.containsKey(nowLink.getTarget())) {
                        nextNodeIds.add(nowLink.getTarget());
                        nodeIds.put(nowLink.getTarget(), "1");
                    }
                    if (nowNode.equals(nowLink.getTarget()) && !nodeIds.containsKey(nowLink.getSource())) {
                        nextNodeIds.add(nowLink.getSource());
                        nodeIds.put(nowLink.getSource(), "1");
                    }
                }
            }

            nowNodeIds = nextNodeIds;
            jump--;
        }

        // The visited ids, in hash order, are resolved in one query, and ids with no device record
        // drop out of the result.
        List<Device> devices = dataServerDeviceService.queryDeviceInIds(new ArrayList<>(nodeIds.keySet()));
        List<TopoDeviceOutDto> basicDevices = Lists.newArrayList();
        for (Device device : devices) {
            String probeId = "";
            if (!Utils.isEmpty(device.getNetworkId())) {
                // The probe id comes from the device's network, one lookup per device. Devices
                // without a network keep an empty probe id and get probe name "N/A".
                probeId = networkDbService.queryProbeIdByNetworkId(device.getNetworkId());
            }
            TopoDeviceOutDto topoDeviceOutDto = new TopoDeviceOutDto();
            topoDeviceOutDto.setStatus(DeviceStatusEnum.getValueString(device.getStatus()));
            topoDeviceOutDto.setDescription(device.getDescription());
            topoDeviceOutDto.setDeviceRunType(device.getDeviceRunType());
            topoDeviceOutDto.setDeviceTemId(device.getDeviceTemId());
            topoDeviceOutDto.setDiscoveryStatus(device.getDiscoveryStatus());
            topoDeviceOutDto.setInterfaceIps(device.getInterfaceIps());
            topoDeviceOutDto.setIpAddr(device.getIpAddr());
            topoDeviceOutDto.setId(device.getId());
            topoDeviceOutDto.setMacAddr(device.getMacAddr());
            topoDeviceOutDto.setModuleType(device.getModuleType());
            topoDeviceOutDto.setNetworkId(device.getNetworkId());
            topoDeviceOutDto.setNetworkName(device.getNetworkName());
            topoDeviceOutDto.setProbeId(probeId);
            topoDeviceOutDto.setSysName(device.getSysName());
            // The DTO's category takes the device's type, and its type takes the device's
            // secondary type.
            topoDeviceOutDto.setDeviceCategory(device.getDeviceType());
            topoDeviceOutDto.setDeviceType(device.getDeviceSecondaryType());
            if (!Utils.isEmpty(topoDeviceOutDto.getProbeId())) {
                Probe probe = probeDBService.queryIsOnlineById(topoDeviceOutDto.getProbeId());
                if (probe != null) {
                    topoDeviceOutDto.setProbeName(probe.getProbeName());
                } else {
                    topoDeviceOutDto.setProbeName("N/A");
                }
            } else {
                topoDeviceOutDto.setProbeName("N/A");
            }
            topoDeviceOutDto.setSiteName(device.getSiteName());
            topoDeviceOutDto.setSysObjectId(device.getSysObjectId());
            basicDevices.add(topoDeviceOutDto);

        }

        return Utils.success(basicDevices);
    }

    /**
     * Updates user links one at a time. Each must already exist by link id, otherwise DATA_MISSING
     * is thrown. A link whose source or target port index is non-empty and differs from the stored
     * one is marked with detection source "USER" before it is saved. For example, stored source
     * port "3" and input "5" mark it, while an empty input port marks nothing.
     */
    @Override
    public Result<Void> updateLink(List<TopoUserLinkElement> input) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        if (input == null || Utils.isEmpty(input)) {
            log.error("link is null.");
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }

        for (TopoUserLinkElement topoUserLinkElement : input) {
            TopoUserLinkElement oldLink = topoUserLinkDBService
                    .queryTopoUserLinkByLinkId(topoUserLinkElement.getLinkId());
            if (oldLink == null || Utils.isEmpty(oldLink.getLinkId())) {
                message = messageSource.getMessage("common.data.not.exist", null, locale);
                throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
            }

            String newSourcePort = topoUserLinkElement.getSourceLinkPort().getPortIndex();
            String newTargetPort = topoUserLinkElement.getTargetLinkPort().getPortIndex();
            String oldSourcePort = oldLink.getSourceLinkPort().getPortIndex();
            String oldTargetPort = oldLink.getTargetLinkPort().getPortIndex();
            if ((!Utils.isEmpty(newSourcePort) && !newSourcePort.equals(oldSourcePort))
                    || (!Utils.isEmpty(newTargetPort) && !newTargetPort.equals(oldTargetPort))) {
                topoUserLinkElement.setDetectionSource("USER");
            }

            // Each link is saved by its own call, so when a later link is missing, the earlier
            // ones have already been written by this loop.
            List<TopoUserLinkElement> lists = Lists.newArrayList();
            lists.add(topoUserLinkElement);
            topoUserLinkDBService.modifyTopoUserLinks(lists);
        }
        return Utils.success(null);
    }

    /**
     * Removes one user link by id without checking first that it exists.
     */
    @Override
    public Result<Void> deleteLink(String linkId) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        List<String> linkIds = Lists.newArrayList();
        linkIds.add(linkId);
        topoUserLinkDBService.removeTopoUserLinks(linkIds);
        return Utils.success(null);
    }

    /**
     * Deleting a map that does not exist returns success, so repeated deletes behave the same as
     * the first.
     */
    @Override
    public Result<Void> deleteCustomizeTopology(String customizedTopoId) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        List<String> customizedIds = Lists.newArrayList();
        customizedIds.add(customizedTopoId);
        TopoUserMap topologyUserMap = topologyUserMapDBService.queryTopologyUserById(customizedTopoId);
        if (topologyUserMap == null) {
            return Utils.success(null);
        }
        topologyUserMapDBService.removeTopologyUser(customizedIds);
        return Utils.success(null);
    }

    /**
     * Rewrites the sort index of user maps in the order given, starting at 0. Ids that are not
     * found are skipped and do not use up an index: [X, missing, Y] gives X = 0 and Y = 1. Maps
     * not named in the input keep their current index, and the records are saved in one call.
     */
    @Override
    public Result<Void> updateCustomizedTopoSort(List<TopoUserMapOutDto> topoUserMapOutDtos) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";

        if (Utils.isEmpty(topoUserMapOutDtos)) {
            log.error("Customize Topology dtos is null.");
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        List<TopoUserMap> updateToplogyList = Lists.newArrayList();
        int in = 0;
        for (TopoUserMapOutDto dto : topoUserMapOutDtos) {
            TopoUserMap topologyUserMap = topologyUserMapDBService.queryTopologyUserById(dto.getCustomizedTopoId());
            if (topologyUserMap == null) {
                continue;
            }
            topologyUserMap.setIndex(Long.valueOf(in));
            updateToplogyList.add(topologyUserMap);
            in++;
        }
        topologyUserMapDBService.modifyTopologyUser(updateToplogyList);
        return Utils.success(null);
    }

    /**
     * Lists a device's interfaces for the topology editor as maps of id, port index, device MAC,
     * port name, type, device name and device IP. An unknown device throws. A device with an empty
     * or "N/A" MAC returns an empty "interfaces" list without reading ports.
     */
    @Override
    public Result<Map<String, Object>> showTopologyInterfaces(String deviceId) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        Device device = dataServerDeviceService.queryDeviceById(deviceId, new String[0]);
        if (device == null) {
            log.error("Device does not exist.--{}", Utils.getLineInfo());
            message = messageSource.getMessage("device.not.exist", null, locale);
            throw new ServiceException(ErrorTag.DATA_MISSING, message, "device.not.exist", null);
        }
        Map<String, Object> result = Maps.newHashMap();
        List<Map<String, Object>> interList = Lists.newArrayList();
        result.put("interfaces", interList);
        if (Utils.isEmpty(device.getMacAddr())) {
            return Utils.success(result);
        }
        if (!Utils.isEmpty(device.getMacAddr()) && "N/A".equals(device.getMacAddr())) {
            return Utils.success(result);
        }

        // Ports come from DevicePortUtils. A port without a name is labelled "Port " plus its
        // index, for example "Port 7", and a null type becomes an empty string.
        List<Interface> interfacesHandle = devicePortUtils.getInterfaceByDeviceId(deviceId);
        for (Interface inft : interfacesHandle) {
            Map<String, Object> map = Maps.newHashMap();
            map.put("id", inft.getId());
            map.put("portIndex", inft.getIndex());
            map.put("deviceMacAddr", inft.getDeviceMacAddr());
            map.put("portName", Utils.isEmpty(inft.getName()) ? "Port " + inft.getIndex() : inft.getName());
            map.put("type", inft.getType() == null ? "" : inft.getType());
            map.put("devName", device.getSysName());
            map.put("devIp", device.getIpAddr());
            interList.add(map);
        }

        return Utils.success(result);
    }

    /**
     * Builds the LACP groups of a device, each with its member ports resolved to names. An unknown
     * device throws. Missing topology info, no LACP ports, or a null interface list return an
     * empty list.
     */
    @Override
    public Result<List<LacpGroupPort>> showTopologyLacpInterfaces(String deviceId) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        List<LacpGroupPort> result = Lists.newArrayList();

        Device device = dataServerDeviceService.queryDeviceById(deviceId, new String[0]);
        if (device == null) {
            log.error("Device is not exist.--{}", Utils.getLineInfo());
            message = messageSource.getMessage("device.not.exist", null, locale);
            throw new ServiceException(ErrorTag.DATA_MISSING, message, "device.not.exist", null);
        }

        TopologyInfo topologyInfo = dataServerTopologyInfoService.queryTopologyInfoById(deviceId);
        if (topologyInfo == null) {
            return Utils.success(result);
        }

        if (Utils.isEmpty(topologyInfo.getLacpPorts())) {
            return Utils.success(result);
        }
        // Interfaces are keyed by String.valueOf of their index so they can be matched against the
        // string member-port indexes held in the LACP data.
        Map<String, Interface> interfaceMap = Maps.newHashMap();
        List<Interface> interfaces = interfaceService.queryByDevId(deviceId);
        if (interfaces == null) {
            return Utils.success(result);
        }
        for (Interface intf : interfaces) {
            interfaceMap.put(String.valueOf(intf.getIndex()), intf);
        }
        for (LacpPort lacpPort : topologyInfo.getLacpPorts()) {
            // Groups without a group id or without member ports are skipped. Members with no
            // matching interface are dropped, so a group can still appear with an empty port list.
            if (Utils.isEmpty(lacpPort.getGroupId())) {
                continue;
            }
            List<String> portIndexes = lacpPort.getMemberPorts();
            if (Utils.isEmpty(portIndexes)) {
                continue;
            }
            List<TopoLinkPort> intfs = Lists.newArrayList();
            for (String index : portIndexes) {
                Interface intf = interfaceMap.get(index);
                if (intf == null) {
                    continue;
                }
                TopoLinkPort port = new TopoLinkPort();
                port.setDevIp(device.getIpAddr());
                port.setDevName(device.getSysName());
                port.setPortIndex(index);
                port.setPortName(intf.getName());
                intfs.add(port);
            }
            LacpGroupPort groupPort = new LacpGroupPort();
            // Group ids are prefixed for display, so group "2" is shown as "GroupID-2".
            groupPort.setGroupId("GroupID-" + lacpPort.getGroupId());
            groupPort.setIntfs(intfs);
            result.add(groupPort);
        }

        return Utils.success(result);
    }

    /**
     * Returns one entry per LACP group of a device, holding its master port index (or an empty
     * string), the group id as port name, and its member ports split into active and blocked by
     * STP status. An unknown device throws; missing topology info or no LACP ports give an empty
     * "interfaces" list.
     */
    @Override
    public Result<Map<String, Object>> showTopologyLacps(String deviceId) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        Map<String, Object> result = Maps.newHashMap();
        List<TopoLinkPort> lacpList = Lists.newArrayList();
        result.put("interfaces", lacpList);

        Device device = dataServerDeviceService.queryDeviceById(deviceId, new String[0]);
        if (device == null) {
            log.error("Device is not exist.--{}", Utils.getLineInfo());
            message = messageSource.getMessage("device.not.exist", null, locale);
            throw new ServiceException(ErrorTag.DATA_MISSING, message, "device.not.exist", null);
        }

        TopologyInfo topologyInfo = dataServerTopologyInfoService.queryTopologyInfoById(deviceId);
        if (topologyInfo == null) {
            log.error("Topology info does not exist.--{}", Utils.getLineInfo());
            return Utils.success(result);
        }

        if (Utils.isEmpty(topologyInfo.getLacpPorts())) {
            return Utils.success(result);
        }

        // A missing status map is treated as empty, which makes every member port active.
        Map<String, String> portIndex2StpStatusMap = topologyInfo.getPortIndex2StpStatusMap();
        if (portIndex2StpStatusMap == null) {
            portIndex2StpStatusMap = Maps.newHashMap();
        }

        for (LacpPort lacpPort : topologyInfo.getLacpPorts()) {
            if (Utils.isEmpty(lacpPort.getGroupId())) {
                continue;
            }
            TopoLinkPort topoLinkPort = new TopoLinkPort();
            List<ActivePort> blockPorts = Lists.newArrayList();
            topoLinkPort.setBlockPorts(blockPorts);
            topoLinkPort.setPortIndex(Utils.isEmpty(lacpPort.getMasterPortIndex()) ? "" :
                    lacpPort.getMasterPortIndex());
            topoLinkPort.setPortName(lacpPort.getGroupId());
            topoLinkPort.setDevIp(device.getIpAddr());
            topoLinkPort.setDevName(device.getSysName());
            List<ActivePort> activePorts = Lists.newArrayList();
            topoLinkPort.setActivePorts(activePorts);

            // Active ports take their names from a per-port interface query, falling back to an
            // empty name when the interface is not found.
            if (!Utils.isEmpty(lacpPort.getMemberPorts())) {
                for (String port : lacpPort.getMemberPorts()) {
                    String state = portIndex2StpStatusMap.get(port);
                    // 无状态或状态为5时，算作活动端口
                    if (state == null || "5".equalsIgnoreCase(state)) {
                        ActivePort activePort = new ActivePort();
                        Interface inter = interfaceService.queryByDevIdAndIfIndex(deviceId, port);
                        activePort.setPortIndex(port);
                        activePort.setPortName(inter == null ? "" : inter.getName());
                        activePorts.add(activePort);
                    } else {
                        // Blocked ports are not looked up: their port index doubles as their name.
                        ActivePort blockPort = new ActivePort();
                        blockPort.setPortIndex(port);
                        blockPort.setPortName(port);
                        blockPorts.add(blockPort);
                    }
                }
            }

            lacpList.add(topoLinkPort);
        }
        return Utils.success(result);
    }

    /**
     * Sets the recommend flag on a default or a user-customized map named by the key. The value
     * must equal "Recommend" exactly to set the flag; any other non-null value clears it. The key
     * is tried first as a default map's network id and then as a user map id, and throws
     * DATA_MISSING when neither exists.
     */
    @Override
    public Result<Void> updateRecommendTopology(KeyValue input) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        if (input == null || input.getKey() == null || input.getValue() == null) {
            log.error("Update Recommend Topology, Input Topology is null.");
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        boolean isRecommend = false;
        if ("Recommend".equals(input.getValue())) {
            isRecommend = true;
        }
        String topologyId = input.getKey();
        TopoDefaultMap topologyDisplay = topologyDefaultDBService.queryTopologyDisplayByNetworkId(topologyId);
        if (topologyDisplay == null) {
            TopoUserMap topologyUser = topologyUserMapDBService.queryTopologyUserById(topologyId);
            if (topologyUser == null) {
                log.error("Update Recommend Topology, but is not exist. Id:" + topologyId);
                message = messageSource.getMessage("common.data.not.exist", null, locale);
                throw new ServiceException(ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
            }
            topologyUser.setRecommend(isRecommend);
            List<TopoUserMap> topologyUserMaps = Lists.newArrayList();
            topologyUserMaps.add(topologyUser);
            topologyUserMapDBService.modifyTopologyUser(topologyUserMaps);
        } else {
            topologyDisplay.setRecommend(isRecommend);

            List<TopoDefaultMap> displays = Lists.newArrayList();
            displays.add(topologyDisplay);
            topologyDefaultDBService.updateTopologyDisplays(displays);
        }

        return Utils.success(null);
    }

    /**
     * Builds a "range" discovery scope with one single-IP range per eligible device of the
     * network, each carrying one credential. As a side effect it sets network.ipCount to the
     * number of devices returned, skipped ones included. For example, 5 devices of which 1 has no
     * IP and 1 is skipped by run type give ipCount 5 and 3 ranges.
     */
    private DiscoveryScope getManagedIps(Network network) throws Exception {
        String networkId = network.getNetworkId();
        List<String> networkIds = new ArrayList<>();
        networkIds.add(networkId);
        // Only the run type, IP address and credential fields are requested, which is all this
        // method reads from each device.
        List<Device> devices = dataServerDeviceService.queryDeviceByNetworkIds(networkIds, true, new String[]{"deviceRunType", "ipAddr", "credit"});

        DiscoveryScope discoveryScope = new DiscoveryScope();
        List<DiscoveryRange> discoveryRanges = Lists.newArrayList();
        discoveryScope.setDiscoveryRanges(discoveryRanges);
        discoveryScope.setDiscoveryMethod("range");
        // No devices yields an empty range list and an ipCount of 0, so the polling budget in
        // waitForTaskDone drops to 19.
        if (Utils.isEmpty(devices)) {
            network.setIpCount(0);
            return discoveryScope;
        }
        network.setIpCount(devices.size());

        // 跳过运行状态为空、2、3或没有IP的设备，其余设备加入IP和凭证（无有效凭证时使用默认凭证）。
        // add ip and credit
        for (Device device : devices) {
            if (device.getDeviceRunType() == null || "2".equals(device.getDeviceRunType())
                    || "3".equals(device.getDeviceRunType())) {
                continue;
            }
            if (Utils.isEmpty(device.getIpAddr())) {
                // 没有IP的情况跳过。
                continue;
            }
            DiscoveryRange range = new DiscoveryRange();
            range.setType("ip");
            range.setValue(device.getIpAddr());
            range.setIp(device.getIpAddr());
            // Any address that IpUtils.isIPAddress rejects is labelled "ipv6", so strings that are
            // neither IPv4 nor IPv6 are also tagged "ipv6".
            if (IpUtils.isIPAddress(device.getIpAddr())) {
                range.setIpProtocol("ipv4");
            } else {
                range.setIpProtocol("ipv6");
            }
            List<Credit> credits = Lists.newArrayList();

            Credit credit = device.getCredit();
            // A credential missing an authentication type or a port is replaced entirely by the
            // default SNMP v2c credential on the standard SNMP port 161, rather than having the
            // missing fields filled in.
            if (credit == null || Utils.isEmpty(credit.getAuthenticationType()) || credit.getPort() == null) {
                credit = new Credit();
                credit.setPort(161);
                credit.setTimeout(3);
                credit.setWriteCommunity("private");
                credit.setReadCommunity("public");
                credit.setAuthenticationType("snmpv2c");
            }

            credits.add(credit);
            range.setCredits(credits);
            discoveryRanges.add(range);
        }
        return discoveryScope;
    }

    /**
     * Applies incremental edits from the editor to a default map or a user-customized map, chosen
     * by topoType ("default", case-insensitive) and looked up by topoId. A missing map returns
     * silently. Display settings are changed only when the input field is non-null. Nodes and
     * links are changed according to each entity's opType of Add, Modify or Remove, compared
     * ignoring case.
     */
    @Override
    public void updateTopologyElement(TopoRealTimeUpdateDto input) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        if (input == null) {
            log.error("RealTime Update Topology, Input Topology is null.");
            message = messageSource.getMessage("common.input.empty", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.input.empty", null);
        }
        if (input.getTopoId() == null) {
            log.error("RealTime Update Topology, Input Topology is null.");
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }

        if ("default".equalsIgnoreCase(input.getTopoType())) {
            // For the default type the display record is read by its own id, and the display
            // changes are saved before any node or link edit.
            TopoDefaultMap defaultMap = topologyDefaultDBService.queryTopologyDisplayById(input.getTopoId());
            if (defaultMap == null) {
                return;
            }
            if (input.getDisplayType() != null) {
                defaultMap.setDisplayType(input.getDisplayType());
            }
            if (input.getPictures() != null) {
                defaultMap.setPictures(input.getPictures());
            }

            List<TopoDefaultMap> defaultMaps = Lists.newArrayList();
            defaultMaps.add(defaultMap);
            topologyDefaultDBService.updateTopologyDisplays(defaultMaps);

            // Default-map node edits change only the coordinates. Each stored row is read by node
            // id, given the new X and Y, and saved with all other fields kept. The opType is not
            // consulted here.
            if (input.getNodesEntity() != null) {
                NodeLinkEntity nodesEntity = input.getNodesEntity();
                List<TopoNodeElement> nodes = nodesEntity.getNodes();
                if (!Utils.isEmpty(nodes)) {
                    List<TopoNodeElement> topoNodeElements = new ArrayList<>();
                    for (Object ele : nodes) {
                        TopoNodeElement node = (TopoNodeElement) ele;
                        TopoNodeElement nodeDb = topoNodeElementService.queryTopoNodeElementByNodeId(node.getNodeId());
                        nodeDb.setX(node.getX());
                        nodeDb.setY(node.getY());
                        topoNodeElements.add(nodeDb);
                    }
                    topoNodeElementService.modifyTopoNodeElements(topoNodeElements);
                }
            }
            // Default-map link edits go straight to the shared link table, together with the
            // device and interface updates, through updateDefaultTopoLink.
            if (input.getLinksEntity() != null) {
                updateDefaultTopoLink(input);
            }

        } else {
            // 自定义拓扑更新
            TopoUserMap userMap = topologyUserMapDBService.queryTopologyUserById(input.getTopoId());
            // Each user-map field is replaced only when its input is non-null, so a partial update
            // leaves the other fields as stored.
            if (userMap == null) {
                return;
            }

            if (input.getTopoDescription() != null) {
                userMap.setDescription(input.getTopoDescription());
            }
            if (input.getDisplayType() != null) {
                userMap.setDisplayType(input.getDisplayType());
            }

            if (input.getPictures() != null) {
                userMap.setPictures(input.getPictures());
            }
            if (input.getTopoName() != null) {
                userMap.setName(input.getTopoName());
            }
            if (input.getSync() != null) {
                // Turning sync off snapshots the links the map currently shows from the shared
                // table into the map record, so the map keeps its picture. Turning sync on drops
                // the stored links. Both checks read the old flag before setSync below.
                if (userMap.isSync() && !input.getSync()) {
                    Result<TopoMapDto> rs = topologyShowService.showCustomizedTopology(input.getTopoId(), null, null, false);
                    if (rs.isSuccess()) {
                        TopoMapDto map = rs.getValue();
                        List<TopoLinkElement> links = new ArrayList<>();
                        List<TopoLinkOutDto> linkDtos = map.getLinks();
                        if (!Utils.isEmpty(linkDtos)) {
                            for (TopoLinkOutDto linkDto : linkDtos) {
                                links.add(topologyBuildUtils.dto2TopoLink(linkDto));
                            }
                        }
                        userMap.setTopoUserLinks(links);
                    }
                }
                if (!userMap.isSync() && input.getSync()) {
                    userMap.setTopoUserLinks(null);
                }
                userMap.setSync(input.getSync());
            }
            Map<String, TopoUserNode> id2UsrNode = new HashMap<>();
            List<TopoUserNode> topoUserNodes = userMap.getTopoUserNodes();
            if (!Utils.isEmpty(topoUserNodes)) {
                for (TopoUserNode node : topoUserNodes) {
                    id2UsrNode.put(node.getNodeId(), node);
                }
            }
            Map<String, TopoLinkElement> id2UsrLink = new HashMap<>();
            List<TopoLinkElement> topoUserLinks = userMap.getTopoUserLinks();
            if (!Utils.isEmpty(topoUserLinks)) {
                for (TopoLinkElement link : topoUserLinks) {
                    id2UsrLink.put(link.getLinkId(), link);
                }
            }

            // Read after the sync change, so the new setting decides where the link edits below
            // go.
            boolean isSync = userMap.isSync();
            if (input.getNodesEntity() != null) {
                NodeLinkEntity nodesEntity = input.getNodesEntity();
                String opType = nodesEntity.getOpType();
                List<TopoNodeElement> nodes = nodesEntity.getNodes();
                // Add and Modify upsert a node by id with the given coordinates, MAC, network and
                // location, and Remove deletes it. Any other opType leaves the nodes unchanged.
                if (!Utils.isEmpty(nodes) && !Utils.isEmpty(opType)) {
                    for (TopoNodeElement node : nodes) {
                        TopoUserNode userNode = new TopoUserNode();
                        userNode.setX(node.getX());
                        userNode.setY(node.getY());
                        userNode.setNodeId(node.getNodeId());
                        userNode.setMacAddr(node.getMacAddr());
                        userNode.setNetworkId(node.getNetworkId());
                        userNode.setLocation(node.getLocation());
                        if (opType.equalsIgnoreCase("Modify") || opType.equalsIgnoreCase("Add")) {
                            id2UsrNode.put(userNode.getNodeId(), userNode);
                        }
                        if (opType.equalsIgnoreCase("Remove")) {
                            id2UsrNode.remove(userNode.getNodeId());
                        }
                    }
                }
            }
            if (input.getLinksEntity() != null) {
                NodeLinkEntity linksEntity = input.getLinksEntity();
                String opType = linksEntity.getOpType();
                List<TopoLinkElement> links = linksEntity.getLinks();
                if (!Utils.isEmpty(links) && !Utils.isEmpty(opType)) {

                    for (TopoLinkElement link : links) {
                        // 已同步Link情况下，更新接口数据
                        if (isSync) {
                            // For a synced map link edits go to the shared table.
                            // updateDefaultTopoLink handles the whole links entity on each call
                            // and is called once per element of that list, so a list of n links is
                            // applied n times.
                            updateDefaultTopoLink(input);
                        }

                        // For an unsynced map the links live in the record itself: Add and Modify
                        // upsert by link id and Remove deletes by id.
                        if (!isSync) {
                            if (opType.equalsIgnoreCase("Modify") || opType.equalsIgnoreCase("Add")) {
                                id2UsrLink.put(link.getLinkId(), link);
                            }
                            if (opType.equalsIgnoreCase("Remove")) {
                                id2UsrLink.remove(link.getLinkId());
                            }
                        }
                    }

                }
            }

            // Nodes and links are rebuilt from the id maps, so their stored order follows hash
            // order rather than input order. A synced map ends up with an empty link list.
            List<TopoUserMap> usrMaps = Lists.newArrayList();
            userMap.setTopoUserNodes(new ArrayList<>(id2UsrNode.values()));
            userMap.setTopoUserLinks(new ArrayList<>(id2UsrLink.values()));
            usrMaps.add(userMap);
            topologyUserMapDBService.modifyTopologyUser(usrMaps);
        }

    }

    /**
     * Applies one links entity to the shared link table and then updates device and interface
     * records. Each link's missing source or target network id defaults to its network id. Add and
     * Modify modify an existing row or add a new one, and Remove deletes by id. For example,
     * Modify of a stored link gives an old list [stored copy] and a new list [link], while Remove
     * gives [stored copy] and [].
     */
    private void updateDefaultTopoLink(TopoRealTimeUpdateDto input) {
        NodeLinkEntity linksEntity = input.getLinksEntity();
        String opType = linksEntity.getOpType();
        List<TopoLinkElement> links = linksEntity.getLinks();
        if (!Utils.isEmpty(links) && !Utils.isEmpty(opType)) {

            List<TopoLinkElement> linkOlds = new ArrayList<>();
            List<TopoLinkElement> linkNews = new ArrayList<>();
            for (TopoLinkElement link : links) {
                if (Utils.isEmpty(link.getSourceNetworkId())) {
                    link.setSourceNetworkId(link.getNetworkId());
                }
                if (Utils.isEmpty(link.getTargetNetworkId())) {
                    link.setTargetNetworkId(link.getNetworkId());
                }

                // The stored copy is read before any write, so the old list reflects the state
                // before this edit for every opType.
                TopoLinkElement linkDb = topoLinkElementService
                        .queryTopoLinkElementByLinkId(link.getLinkId());
                if (linkDb != null) {
                    linkOlds.add(linkDb);
                }
                if (opType.equalsIgnoreCase("Modify") || opType.equalsIgnoreCase("Add")) {
                    List<TopoLinkElement> linksDb = new ArrayList<>();
                    linksDb.add(link);
                    if (linkDb != null) {
                        topoLinkElementService.modifyTopoLinkElements(linksDb);
                    } else {
                        topoLinkElementService.addTopoLinkElements(linksDb);
                    }
                    linkNews.add(link);
                }
                if (opType.equalsIgnoreCase("Remove")) {
                    List<String> linkIds = new ArrayList<>();
                    linkIds.add(link.getLinkId());
                    topoLinkElementService.removeTopoLinkElements(linkIds);
                }
            }
            // The two null arguments mean no node map is given, so the update has only the links
            // themselves to work from.
            topoLinkElementService.updateDevIntfByLink(linkOlds, linkNews, null, null);
        }
    }

}
