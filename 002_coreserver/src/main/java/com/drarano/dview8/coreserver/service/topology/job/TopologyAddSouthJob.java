/*
 * Rebuilds the stored topology of one network from a batch of discovered device records. handle
 * first replaces the persisted TopologyInfo rows for the batch; then, once the task has finished,
 * it derives nodes and links from LLDP neighbor tables and from MAC forwarding (FDB) tables. The
 * build steps share per-job state: devicesById caches device rows, topologyInfoById and
 * topologyInfoByChassisId index every record of the site, and existingPortKeys records ports
 * already claimed by a link. Order matters: the indexes are filled before any link is built, and
 * LLDP links come before FDB links so that FDB matching skips ports LLDP already used. The new
 * links are reduced to one set per device pair, reconciled with stored and user-defined links, and
 * saved, and their shared VLAN ids go to the network's default map; postHandle then copies the
 * task outcome back to the task table.
 */
package com.drarano.dview8.coreserver.service.topology.job;

import com.carrotsearch.sizeof.RamUsageEstimator;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.device.VlanInfo;
import com.drarano.dview8.common.model.monitor.LACPLinkAggreInfo;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.model.topology.ActivePort;
import com.drarano.dview8.common.model.topology.LacpPort;
import com.drarano.dview8.common.model.topology.LldpPortEntry;
import com.drarano.dview8.common.model.topology.TopoDefaultMap;
import com.drarano.dview8.common.model.topology.TopoLinkElement;
import com.drarano.dview8.common.model.topology.TopoLinkPort;
import com.drarano.dview8.common.model.topology.TopoNodeElement;
import com.drarano.dview8.common.model.topology.TopologyInfo;
import com.drarano.dview8.common.utils.TopologyUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.coreserver.service.alarm.CoreServerAlarmService;
import com.drarano.dview8.coreserver.service.common.CoreServerCommonService;
import com.drarano.dview8.coreserver.service.monitor.job.LACPLinkAggregationInfoJob;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.drarano.dview8.database.repository.network.NetworkPersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.monitor.LACPLinkAggreInfoDBService;
import com.drarano.dview8.database.service.network.NetworkDBService;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.topology.TopoLinkElementDBService;
import com.drarano.dview8.database.service.topology.TopoNodeElementDBService;
import com.drarano.dview8.database.service.topology.TopoUserLinkDBService;
import com.drarano.dview8.database.service.topology.TopologyDefaultMapDBService;
import com.drarano.dview8.database.service.topology.TopologyInfoDBService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * use for discovery topology by south
 */
public class TopologyAddSouthJob extends CoreServerJob<List<TopologyInfo>, Boolean> {
    private static final Logger logger = LoggerFactory.getLogger(TopologyAddSouthJob.class);/*日志对象*/
    private NetworkDBService networkDBService; //数据加载的数据库服务的Bean
    private NetworkPersistence networkPersistence;//数据加载的数据库服务的Bean
    private DeviceDBService deviceDBService;//数据库服务的Bean
    private TaskDBService taskDBService;//数据库服务的Bean
    private TopoLinkElementDBService topoLinkElementDBService;//数据库服务的Bean
    private TopoNodeElementDBService topoNodeElementDBService;//数据库服务的Bean
    private TopologyInfoDBService topologyInfoDBService;
    private DeviceTemplateDBService deviceTemplateDBService;
    private InterfaceDBService interfaceDBService;
    private TopoUserLinkDBService topoUserLinkDBService;
    private FailureTaskDBService failureTaskDBService;
    private TopologyDefaultMapDBService topologyDefaultMapDBService;
    private CoreServerCommonService coreServerCommonService;
    /**
     * A second DeviceDBService that is only handed to the LACP sub-job; it is set through
     * setDeviceDBService, whereas deviceDBService above is set through setDataServerDeviceService.
     */
    private DeviceDBService jobDeviceDBService;
    private LACPLinkAggreInfoDBService lacpLinkAggreInfoDBService;
    private CoreServerAlarmService coreServerAlarmService;
    private CoreServerCacheService coreServerCacheService;
    /**
     * Pool that runs the LACP sub-job in loadLacpPorts; the calling thread blocks on each result,
     * so sub-jobs for one batch run one after another.
     */
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    /**
     * Site of the network resolved in processDiscoveredDevices; it is also stamped onto each
     * processed record.
     */
    private String currentSiteId = null;
    /**
     * Device rows by id, filled during discovery and reused by the link builders and the old-link
     * check to avoid repeat queries; entries may hold only the few columns that were queried for
     * them.
     */
    private Map<String, Device> devicesById = Maps.newHashMap();
    /**
     * Records of the job's network only, as returned by indexTopologyInfos; buildLldpLinks builds
     * its nodes from these.
     */
    private List<TopologyInfo> networkTopologyInfos = Lists.newArrayList();
    /**
     * Every stored record of the site; buildFdbLinks uses it to map node ids to their forwarding
     * tables.
     */
    private List<TopologyInfo> siteTopologyInfos = Lists.newArrayList();
    /**
     * Id index over all site records; buildLinkPort reads device IP and name from it, and an LLDP
     * target must be present here before its port is resolved.
     */
    private Map<String, TopologyInfo> topologyInfoById = Maps.newHashMap();
    /**
     * Index by LLDP local chassis id over all site records, used to turn a neighbor's chassis id
     * from a remote LLDP entry into its record; a later record with the same chassis id replaces
     * an earlier one.
     */
    private Map<String, TopologyInfo> topologyInfoByChassisId = Maps.newHashMap();
    // keys are device id + port index of ports already used by a link
    private Map<String, String> existingPortKeys = Maps.newHashMap();
    // separator that line breaks in a port id are replaced with
    private static String lineMarker = "ω";

    /**
     * No precondition is enforced; the job is always accepted.
     */
    @Override
    public boolean check() {
        return true;
    }

    /**
     * Discovery processing must finish before link computation, because computeTopoNodeAndLink
     * reads the records back from the database rather than from the job content. Returns true
     * whenever both steps finish without throwing.
     */
    @Override
    public Boolean handle() {
        Task job = getJob();
        processDiscoveredDevices((List<TopologyInfo>) this.getJobContent(), job);
        computeTopoNodeAndLink(job);
        return true;
    }


    /**
     * Reloads the task row and copies status, message, result and update time from the in-memory
     * task only once its status has left the running value, so a task still marked as running is
     * not overwritten. A null or false result also moves the task into the failure table under the
     * "South" label.
     */
    @Override
    public void postHandle(Boolean result) {
        Task job = getJob();
        String jobId = job.getTaskId();
        Task workingJob = taskDBService.queryTaskById(jobId);
        if ((workingJob != null) && (!job.getTaskStatus().equals(TaskStatus.RUN.getValue()))) {
            workingJob.setTaskStatus(job.getTaskStatus());
            workingJob.setErrorMessage(this.getMsg());
            workingJob.setUpdateTime(new Date());
            workingJob.setResult(job.getResult());
            this.taskDBService.modifyTaskById(workingJob);
        }
        if ((result == null) || (!result.booleanValue())) {
            this.failureTaskDBService.moveTask2FailureTaskWithCheck(job, "South");
        }
    }

    /**
     * Inverts the device's MAC-to-port forwarding map and caches, per port, the MAC of each port
     * that learned exactly one address. For example {M1:1, M2:1, M3:2} groups into {1:[M1,M2],
     * 2:[M3]}, and only {2:M3} is cached, because port 1 saw two MACs. Nothing is written when the
     * device id or the forwarding map is empty; when every port has several MACs an empty map is
     * still cached with the current time.
     */
    private void saveInterfaceFdbInfo(TopologyInfo topologyInfo, String deviceId) {

        Map<String, String> mac2PortIndexForwardMap = topologyInfo.getMac2PortIndexForwardMap();
        if ((Utils.isEmpty(deviceId)) || (Utils.isEmpty(mac2PortIndexForwardMap))) {
            return;
        }
        Set<String> macs = mac2PortIndexForwardMap.keySet();
        if (Utils.isEmpty(macs)) {
            return;
        }
        Map<String, List<String>> portIndex2Macs = new HashMap<>();
        for (String mac : macs) {
            String portIndex = mac2PortIndexForwardMap.get(mac);
            // Entries with an empty port index are dropped rather than grouped.
            if (Utils.isEmpty(portIndex)) {
                continue;
            }
            List<String> macList = portIndex2Macs.get(portIndex);
            if (macList == null) {
                macList = new ArrayList<>();
                portIndex2Macs.put(portIndex, macList);
            }
            macList.add(mac);
        }
        Map<String, String> fdbInfo = new HashMap<>();
        if (!Utils.isEmpty(portIndex2Macs)) {
            Set<String> portIndices = portIndex2Macs.keySet();
            for (String portIndex : portIndices) {
                List<String> macList = portIndex2Macs.get(portIndex);
                if (macList.size() == 1) {
                    fdbInfo.put(portIndex, macList.get(0));

                }
            }
        }
        this.coreServerCacheService.putInterfaceFdbInfo(deviceId, fdbInfo, new Date());
    }


    /**
     * Matches each discovered record to a known device, rewrites its id, MAC and name from the
     * device row, and replaces its stored topology record. The ids to delete include both the old
     * record's id and the new id, so the delete that runs after the loop clears every row the
     * inserts would collide with. Within the batch only the first record per device id is inserted
     * and has its LACP ports loaded, while FDB caching runs for every matched record.
     */
    private void processDiscoveredDevices(List<TopologyInfo> jobContent, Task job) {
        if (Utils.isEmpty(jobContent)) {
            return;
        }

        Network network = null;
        List<String> oldTopoIds = Lists.newArrayList();
        List<String> dontDelArray = Lists.newArrayList();
        List<TopologyInfo> newTopoInfos = Lists.newArrayList();
        for (TopologyInfo topologyInfo : jobContent) {
            // The network is looked up from the first record whose network exists and is then
            // reused for all later records, even if their network id differs; records before that
            // point are skipped.
            if (network == null) {
                network = this.networkPersistence.selectSimpleNetworkById(topologyInfo.getNetworkId());
                if (null == network) {
                    continue;
                }
            }
            this.currentSiteId = network.getSiteId();
            topologyInfo.setSiteId(this.currentSiteId);

            // Looks the device up by id first, then by IP inside the network, so a record whose id
            // has no device row can still be matched by address.
            Device device = this.deviceDBService.queryDeviceById(topologyInfo.getId(), new String[]{"macAddr", "deviceRunType", "sysName", "status", "ipAddr"});
            if (device == null) {
                device = this.deviceDBService.queryByIpAndNetId(topologyInfo.getIp(), network.getNetworkId());
            }
            // Records with no matching device, or whose device run type is "3" or "2", are left
            // out of discovery entirely.
            if ((device == null) || ("3".equals(device.getDeviceRunType())) || ("2".equals(device.getDeviceRunType()))) {
                continue;
            }
            topologyInfo.setId(device.getId());
            topologyInfo.setMac(device.getMacAddr());
            topologyInfo.setDevName(device.getSysName());
            this.devicesById.put(device.getId(), device);

            // The previous record is found by device id and, failing that, by IP and network, so a
            // device whose record was stored under another id still has its old row removed.
            TopologyInfo oldTopologyInfo = null;

            if (!Utils.isEmpty(topologyInfo.getId())) {
                oldTopologyInfo = this.topologyInfoDBService.queryTopologyInfoById(topologyInfo.getId());
            }
            if (oldTopologyInfo == null) {
                oldTopologyInfo = this.topologyInfoDBService.queryTopologyInfoByIpAddrAndNetworkId(topologyInfo.getIp(), topologyInfo.getNetworkId());
            }
            if (oldTopologyInfo != null) {
                oldTopoIds.add(oldTopologyInfo.getId());
            }

            if (!oldTopoIds.contains(topologyInfo.getId())) {
                oldTopoIds.add(topologyInfo.getId());
            }
            // dontDelArray keeps the first occurrence of each device id in the batch; later
            // duplicates are neither inserted again nor have their LACP sub-job rerun.
            if (!dontDelArray.contains(topologyInfo.getId())) {
                loadLacpPorts(topologyInfo);

                dontDelArray.add(topologyInfo.getId());
                newTopoInfos.add(topologyInfo);
                if (LogPrint.LogDiscover) {
                    logger.info("[TopoDiscoverResult @ TopologyInfo] IP:{},TopologyInfo:{}", topologyInfo.getIp(), Utils.obj2JsonStr(topologyInfo));
                }
            }
            saveInterfaceFdbInfo(topologyInfo, device.getId());
        }

        // Deletion runs before insertion so that inserted rows never clash with ids that are being
        // replaced.
        if (!Utils.isEmpty(oldTopoIds)) {
            this.topologyInfoDBService.removeTopologyInfos(oldTopoIds);
        }
        if (!Utils.isEmpty(newTopoInfos)) {
            this.topologyInfoDBService.addTopologyInfos(newTopoInfos);
        }
    }


    /**
     * Runs a LACPLinkAggregationInfoJob for the record's LACP monitor item on the thread pool,
     * waits for it, then reads the aggregation rows stored for the device and turns them into
     * LacpPort entries on the record. The sub-job gets its own throwaway task of type
     * "add-topology-info" and this job's shared services. When the sub-job throws or returns
     * anything but true, the record is left as it was, monitor item included.
     */
    private void loadLacpPorts(TopologyInfo topologyInfo) {
        if (topologyInfo == null) {
            return;
        }
        MonitorItem lacpMonitorItem = topologyInfo.getLacpMonitorItem();
        if (lacpMonitorItem == null) {
            return;
        }
        List monitorItems = Arrays.asList(new MonitorItem[]{lacpMonitorItem});
        Task task = new Task();
        task.setTaskType("add-topology-info");
        LACPLinkAggregationInfoJob lacpJob = new LACPLinkAggregationInfoJob();
        lacpJob.setJobContent(monitorItems);
        lacpJob.setJob(task);
        lacpJob.setCoreServerCommonService(this.coreServerCommonService);
        lacpJob.setDeviceDBService(this.jobDeviceDBService);
        lacpJob.setLacpLinkAggreInfoDBService(this.lacpLinkAggreInfoDBService);
        lacpJob.setCoreServerAlarmService(this.coreServerAlarmService);
        lacpJob.setCoreServerCacheService(this.coreServerCacheService);

        // future.get blocks this job until the sub-job finishes; an exception from it is only
        // logged and treated as failure.
        Future future = this.threadPoolTaskExecutor.submit(lacpJob);
        Boolean isSuccess = null;
        try {
            isSuccess = (Boolean) future.get();
        } catch (Exception e) {
            logger.error(Utils.getErrorMsg(e));
        }
        if ((isSuccess == null) || (!Boolean.TRUE.equals(isSuccess))) {
            return;
        }
        List<LACPLinkAggreInfo> lacpLinkAggreInfos = this.lacpLinkAggreInfoDBService.queryByDeviceId(topologyInfo.getId());
        if (!Utils.isEmpty(lacpLinkAggreInfos)) {
            List<LacpPort> lacpPorts = new ArrayList();
            // Numeric aggregation fields become strings so they compare with the string port
            // indexes used by buildLinkPort; for example a member list [1, 2] becomes ["1", "2"],
            // and the row's port index becomes the group id.
            for (LACPLinkAggreInfo info : lacpLinkAggreInfos) {
                LacpPort lacpPort = new LacpPort();
                lacpPort.setGroupId(info.getPortIndex() + "");
                lacpPort.setMasterPortIndex(info.getMasterPort() + "");
                lacpPort.setMemberPorts((List) info.getMemberPorts().stream().map(String::valueOf).collect(Collectors.toList()));
                lacpPort.setPortState(info.getPortState());
                lacpPort.setPortType(info.getPortType());

                lacpPorts.add(lacpPort);
            }
            topologyInfo.setLacpPorts(lacpPorts);
            // The monitor item is cleared only after LACP rows were found, so the record is stored
            // without it; with no rows it keeps the item.
            topologyInfo.setLacpMonitorItem(null);
        }
    }

    /**
     * Runs only when the task status is "6" or the success value and the task carries a business
     * id, which serves as the network id. It loads the site's records, builds nodes plus LLDP and
     * FDB links, keeps one set of links per device pair, reconciles them against stored and user
     * links, and saves the result.
     */
    private void computeTopoNodeAndLink(Task task) {
        if (((!"6".equalsIgnoreCase(task.getTaskStatus()))
                && (!TaskStatus.SUCCESS.getValue().equalsIgnoreCase(task.getTaskStatus()))) || (task.getBusinessId() == null)) {
            return;
        }
        String networkId = task.getBusinessId();

        Network network = this.networkPersistence.selectSimpleNetworkById(networkId);
        if (network == null) {
            logger.error("---computeTopoNodeAndLink--- network is not exist.", networkId);

            return;
        }
        // A network without a display map gets one with the "tree" display type, created here so
        // the VLAN update at the end has a row to update.
        TopoDefaultMap topoDefaultMap = this.topologyDefaultMapDBService.queryTopologyDisplayById(networkId);
        if (topoDefaultMap == null) {
            topoDefaultMap = new TopoDefaultMap();
            topoDefaultMap.setId(networkId);
            topoDefaultMap.setDisplayType("tree");
            topoDefaultMap.setNetworkId(networkId);

            List<TopoDefaultMap> topoDefaultMapList = Lists.newArrayList();
            topoDefaultMapList.add(topoDefaultMap);
            this.topologyDefaultMapDBService.createTopologyDisplays(topoDefaultMapList);
        }
        // All records of the site are loaded, not only this network's, so links can point at
        // devices in sibling networks of the same site.
        this.siteTopologyInfos = this.topologyInfoDBService.queryTopologyInfosBySiteId(network.getSiteId());
        if (this.siteTopologyInfos != null) {
            logger.debug("List<TopologyInfo> Size:{}, Total:{}byte, {}", new Object[]{Integer.valueOf(this.siteTopologyInfos.size()), Long.valueOf(RamUsageEstimator.sizeOf(this.siteTopologyInfos)), network.getSite()});
        }

        // indexTopologyInfos must run before the link builders, which read topologyInfoById and
        // topologyInfoByChassisId.
        this.networkTopologyInfos = indexTopologyInfos(this.siteTopologyInfos, networkId);
        if (Utils.isEmpty(this.networkTopologyInfos)) {
            return;
        }
        List<TopoNodeElement> allNodes = Lists.newArrayList();
        List<TopoLinkElement> allLinks = Lists.newArrayList();

        // LLDP runs first: it fills allNodes and claims its ports in existingPortKeys, and
        // buildFdbLinks returns early without nodes and skips claimed ports.
        buildLldpLinks(allNodes, allLinks, networkId);
        buildFdbLinks(allNodes, allLinks, networkId);
        if (LogPrint.LogFDBLink) {
            logger.info("[AllLinks] {}", Utils.obj2JsonStr(allLinks));
        }
        // Collapses parallel links between the same pair of devices, preferring LLDP links over
        // FDB ones.
        allLinks = selectUniqueLinks(allLinks);
        if (LogPrint.LogFDBLink) {
            logger.info("[AllLinks.remove] {}", Utils.obj2JsonStr(allLinks));
        }

        List<String> newNodesArray = Lists.newArrayList();
        Map<String, TopoNodeElement> oldNodes = Maps.newHashMap();
        List<TopoNodeElement> topoNodeElements = this.topoNodeElementDBService.queryTopoNodeElementByNetworkId(networkId);
        if (!Utils.isEmpty(topoNodeElements)) {
            for (TopoNodeElement node : topoNodeElements) {
                newNodesArray.add(node.getNodeId());
                oldNodes.put(node.getNodeId(), node);
            }
        }
        // Coordinates are cleared and the stored location of an existing node is carried over.
        // Nodes whose status is the online code seed availableNodes, which the old-link pass below
        // extends with endpoints the device table reports as online.
        Set<String> availableNodes = new HashSet<>();
        for (TopoNodeElement node : allNodes) {
            node.setY(null);
            node.setX(null);
            TopoNodeElement tmpNode = oldNodes.get(node.getNodeId());
            if (tmpNode != null) {
                node.setLocation(tmpNode.getLocation());
            }
            if (DeviceStatusEnum.ONLINE.getCode().equalsIgnoreCase(node.getStatus())) {
                availableNodes.add(node.getNodeId());
            }
        }
        if (!Utils.isEmpty(newNodesArray)) {
        }
        Map<String, Set<String>> linkKeys = TopologyUtils.buildNodeId2AssociatedPort2InLink(allLinks);
        Set<String> deleteLinkArray = new HashSet<>();
        List<TopoLinkElement> allFilterLinks = new ArrayList();
        List<TopoLinkElement> oldLinks = this.topoLinkElementDBService.queryTopoLinksBySourceOrTargetNetwork(networkId);
        if (!Utils.isEmpty(oldLinks)) {


            // Each stored link touching this network is checked. A link whose source or target
            // device no longer exists is deleted whatever its source. Any other link is deleted
            // when both endpoints are available, when it came from FDB, or when one of its ports
            // is used by a new link, but links with detection source "USER" are never deleted by
            // these rules. Every non-user old link, deleted or not, is passed on in allFilterLinks
            // for the interface update.
            for (TopoLinkElement link : oldLinks) {

                // The cached device is tried first; the fallback query fetches only status and IP.
                Device device = this.devicesById.get(link.getSource());
                if (device == null) {
                    device = this.deviceDBService.queryDeviceById(link.getSource(), new String[]{"status", "ipAddr"});
                }
                if (device == null) {
                    allFilterLinks.add(link);
                    deleteLinkArray.add(link.getLinkId());
                }
                // An endpoint that is online in the device table counts as available even if it
                // got no node in this run, so a stored link between two online devices is replaced
                // by this run's result.
                if ((device != null) && (!availableNodes.contains(device.getId())) && (device.getStatus() != null)
                        && (DeviceStatusEnum.ONLINE.getValue() == device.getStatus().intValue())) {
                    this.devicesById.put(device.getId(), device);
                    availableNodes.add(device.getId());
                }
                Device target = this.devicesById.get(link.getTarget());
                if (target == null) {
                    target = this.deviceDBService.queryDeviceById(link.getTarget(), new String[]{"status", "ipAddr"});
                }
                if (target == null) {
                    allFilterLinks.add(link);
                    deleteLinkArray.add(link.getLinkId());
                }
                if ((target != null) && (!availableNodes.contains(target.getId())) && (target.getStatus() != null)
                        && (DeviceStatusEnum.ONLINE.getValue() == target.getStatus().intValue())) {
                    this.devicesById.put(target.getId(), target);
                    availableNodes.add(target.getId());
                }
                if (((availableNodes.contains(link.getSource()) && availableNodes.contains(link.getTarget()))
                        || ("FDB".equalsIgnoreCase(link.getDetectionSource()))
                        || (!Utils.isEmpty(TopologyUtils.isPortConflictedInSysLink(link, linkKeys))))
                        && (!"USER".equalsIgnoreCase(link.getDetectionSource()))) {
                    deleteLinkArray.add(link.getLinkId());
                }
                if (!"USER".equalsIgnoreCase(link.getDetectionSource())) {
                    allFilterLinks.add(link);
                }
            }
        }

        // The id set keeps a link from being deleted twice when several conditions hit it.
        List<String> deleteLinkIds = Lists.newArrayList(deleteLinkArray);
        if (!Utils.isEmpty(deleteLinkIds)) {
            this.topoLinkElementDBService.removeTopoLinkElements(deleteLinkIds);
        }

        List<String> srcLinkIds = Lists.newArrayList();

        // User-defined links of all networks are loaded once. A new link is not added when it
        // matches a user link exactly, when one of its ports is held by a user link (it is then
        // flagged with that link's id), or when compareLinkByDevice pairs it with a user link.
        List<TopoLinkElement> userTopoLinks = this.topoLinkElementDBService.queryAllUserTopoLinks();

        Map<String, Set<String>> userTopoLinkKeys = TopologyUtils.buildNodeId2AssociatedPort2InLink(userTopoLinks);
        for (TopoLinkElement allLink : allLinks) {
            boolean ret = false;

            // With no user links at all the loop exits at once and every new link is added.
            if (Utils.isEmpty(userTopoLinks)) {
                break;
            }
            for (TopoLinkElement linkElem : userTopoLinks) {
                ret = TopologyUtils.compareLink(allLink, linkElem);
                if (!ret)
                    continue;
                srcLinkIds.add(allLink.getLinkId());
                break;
            }
            if (!ret) {
                // topoLink2UserLink puts the link into the form isPortConflicted takes; a
                // non-empty result is the id of the user link holding one of its ports.
                String conflictedLinkId = TopologyUtils.isPortConflicted(TopologyUtils.topoLink2UserLink(allLink), userTopoLinkKeys);
                if (!Utils.isEmpty(conflictedLinkId)) {
                    allLink.setIsConflictLink(true);
                    allLink.setConflictLinkId(conflictedLinkId);
                    srcLinkIds.add(allLink.getLinkId());
                }
            }
            for (TopoLinkElement linkElem : userTopoLinks) {
                ret = TopologyUtils.compareLinkByDevice(allLink, linkElem);
                if (!ret)
                    continue;
                srcLinkIds.add(allLink.getLinkId());
                break;
            }
        }
        // Keyed by link id, so a link object appearing twice in allLinks is written once; links
        // collected in srcLinkIds are left out.
        Map<String, TopoLinkElement> addLinkArray = Maps.newHashMap();
        for (TopoLinkElement link : allLinks) {
            if ((!Utils.isEmpty(srcLinkIds)) && (srcLinkIds.contains(link.getLinkId())))
                continue;
            addLinkArray.put(link.getLinkId(), link);
        }
        List<TopoLinkElement> addLinks = Lists.newArrayList(addLinkArray.values());

        Map<String, TopoNodeElement> addNodeArray = Maps.newHashMap();
        for (TopoNodeElement node : allNodes) {
            addNodeArray.put(node.getNodeId(), node);
        }
        List<TopoNodeElement> addNodes = Lists.newArrayList(addNodeArray.values());

        // Only the filtered new links are stored; the task row is saved right after, and
        // postHandle saves it again with the final status.
        this.topoLinkElementDBService.addTopoLinkElements(addLinks);

        this.taskDBService.modifyTaskById(task);

        // The interface update gets both the old non-user links and the added links together with
        // the cached devices, and returns interfaces keyed by device id plus port index, which
        // collectVlanIds reads.
        Map<String, Interface> interfaceMap = this.topoLinkElementDBService.updateDevIntfByLink(allFilterLinks, addLinks,
                null, this.devicesById);
        // A null list is stored when no link was added.
        List<String> vlanIds = collectVlanIds(addLinks, interfaceMap);
        topoDefaultMap.setVlanIds(vlanIds);
        List<TopoDefaultMap> topoDefaultMaps = Lists.newArrayList();
        topoDefaultMaps.add(topoDefaultMap);
        this.topologyDefaultMapDBService.updateTopologyDisplays(topoDefaultMaps);
    }

    /**
     * Gathers the VLAN ids carried over the new links. For a LACP link every active port of each
     * side counts, otherwise the single port per side, and only port indexes made of digits are
     * looked up. When both sides report VLANs only the shared ids are kept, otherwise whatever one
     * side reports is taken: source {10, 20} and target {20, 30} give {20}, while source {10} with
     * an empty target gives {10}. Ids from all links are merged without duplicates.
     */
    private List<String> collectVlanIds(List<TopoLinkElement> addLinks, Map<String, Interface> interfaceMap) {
        if (Utils.isEmpty(addLinks)) {
            return null;
        }
        Set<String> setVlanIds = new HashSet<>();

        for (TopoLinkElement link : addLinks) {
            Set<String> sourceVlanIds = new HashSet<>();
            Set<String> targetVlanIds = new HashSet<>();
            String sourceDevID = link.getSource();
            String targetDevID = link.getTarget();
            TopoLinkPort sourceLinkPort = link.getSourceLinkPort();
            TopoLinkPort targetLinkPort = link.getTargetLinkPort();
            if ("LACP".equals(link.getLinkType())) {
                List<ActivePort> sourcePorts = sourceLinkPort.getActivePorts();
                if (!Utils.isEmpty(sourcePorts)) {
                    for (ActivePort port : sourcePorts) {
                        String sourcePortIndex = port.getPortIndex();

                        // The pattern also matches an empty string, which the emptiness check
                        // excludes, so only non-empty all-digit indexes such as "12" are looked
                        // up.
                        Pattern pattern = Pattern.compile("[0-9]*");
                        if ((!Utils.isEmpty(sourcePortIndex)) && (pattern.matcher(sourcePortIndex).matches())) {
                            addVlanIdsOfPort(sourceDevID, sourcePortIndex, sourceVlanIds, interfaceMap);
                        }
                    }
                }
                List<ActivePort> targetPorts = targetLinkPort.getActivePorts();
                if (!Utils.isEmpty(targetPorts)) {
                    for (ActivePort port : targetPorts) {
                        String targetPortIndex = port.getPortIndex();

                        Pattern pattern1 = Pattern.compile("[0-9]*");
                        if ((!Utils.isEmpty(targetPortIndex)) && (pattern1.matcher(targetPortIndex).matches())) {
                            addVlanIdsOfPort(targetDevID, targetPortIndex, targetVlanIds, interfaceMap);
                        }
                    }
                }
            } else {
                String sourcePortIndex = sourceLinkPort.getPortIndex();
                String targetPortIndex = targetLinkPort.getPortIndex();

                Pattern pattern1 = Pattern.compile("[0-9]*");
                if ((!Utils.isEmpty(sourcePortIndex)) && (pattern1.matcher(sourcePortIndex).matches())) {
                    addVlanIdsOfPort(sourceDevID, sourcePortIndex, sourceVlanIds, interfaceMap);
                }
                if ((!Utils.isEmpty(targetPortIndex)) && (pattern1.matcher(targetPortIndex).matches())) {
                    addVlanIdsOfPort(targetDevID, targetPortIndex, targetVlanIds, interfaceMap);
                }
            }
            if ((!Utils.isEmpty(sourceVlanIds)) && (!Utils.isEmpty(targetVlanIds))) {
                for (String vlanId : sourceVlanIds) {
                    if (targetVlanIds.contains(vlanId)) {
                        setVlanIds.add(vlanId);
                    }
                }
            } else {
                setVlanIds.addAll(sourceVlanIds);
                setVlanIds.addAll(targetVlanIds);
            }
        }

        return new ArrayList<>(setVlanIds);
    }

    /**
     * Looks the port up by device id concatenated with port index, for example device "d7" and
     * port "3" give key "d73"; a port missing from the map adds nothing.
     */
    private void addVlanIdsOfPort(String devId, String portIndex, Set<String> setVlanIds, Map<String, Interface> interfaceMap) {
        Interface port = interfaceMap.get(devId + portIndex);
        if (port == null) {
            return;
        }
        List<VlanInfo> vlanInfos = port.getVlanInfos();
        if (!Utils.isEmpty(vlanInfos)) {
            for (VlanInfo vlanInfo : vlanInfos) {
                setVlanIds.add(vlanInfo.getVlanId());
            }
        }
    }

    /**
     * Creates one node per network record whose device is known, then turns each remote LLDP entry
     * into a link from that record's local port to the site record whose local chassis id matches
     * the neighbor, and resolves the neighbor's port from its own LLDP local table. When the
     * source port was already claimed by an earlier link, no new link is added; the port pair is
     * merged into the existing LACP link between the two devices instead.
     */
    private void buildLldpLinks(List<TopoNodeElement> linkNodes, List<TopoLinkElement> allLinkArray, String networkId) {
        // Subtypes as named here: a remote chassis id with subtype "4" or "3" is treated as a MAC
        // and one with "7" as a local id, and any other chassis subtype drops the entry.
        String LLDP_CHASSISID_SUBTYPE_MAC = "4";
        String LLDP_CHASSISID_SUBTYPE_LOCAL = "7";
        String LLDP_PORTID_SUBTYPE_MAC = "3";
        String LLDP_PORTID_SUBTYPE_LOCAL = "7";

        List<TopologyInfo> linkedTopoInfos = Lists.newArrayList();
        for (TopologyInfo topoInfo : this.networkTopologyInfos) {
            TopoNodeElement node = new TopoNodeElement();
            Device tmpDevice = this.devicesById.get(topoInfo.getId());
            // A device already in the cache skips the run-type filter; a device read here is
            // dropped when its run type is missing, "2" or "3".
            if (tmpDevice == null) {
                tmpDevice = this.deviceDBService.queryDeviceById(topoInfo.getId(), new String[0]);
                if ((tmpDevice == null) || (tmpDevice.getDeviceRunType() == null) || ("2".equals(tmpDevice.getDeviceRunType())) || ("3".equals(tmpDevice.getDeviceRunType())))
                    continue;
                this.devicesById.put(tmpDevice.getId(), tmpDevice);
            }
            linkedTopoInfos.add(topoInfo);
            node.setNetworkId(networkId);
            node.setNodeId(tmpDevice.getId());
            if (!Utils.isEmpty(topoInfo.getMac())) {
                topoInfo.setMac(topoInfo.getMac().toUpperCase());
                node.setMacAddr(topoInfo.getMac().toUpperCase());
            }
            node.setIp(tmpDevice.getIpAddr());
            node.setName(tmpDevice.getSysName());
            node.setStatus(DeviceStatusEnum.getValueString(tmpDevice.getStatus()));
            linkNodes.add(node);
        }
        // Without any node no link can be built, and buildFdbLinks also stops on an empty node
        // list.
        if (Utils.isEmpty(linkNodes)) {
            return;
        }
        for (TopologyInfo topoInfo : linkedTopoInfos) {

            if (LogPrint.LogTopoLink) {
                logger.info("------------{}-------------", "LLDP");
                logger.info("--Source:{},TopologyInfo: {}", topoInfo.getId(), Utils.obj2JsonStr(topoInfo));
            }

            List<LldpPortEntry> remotePortEntries = topoInfo.getLldpRemPortTable();
            if (Utils.isEmpty(remotePortEntries)) {
                continue;
            }
            for (LldpPortEntry remotePortEntry : remotePortEntries) {
                if (LogPrint.LogTopoLink) {
                    logger.info("--remoteLldpPortEntry:{}", Utils.obj2JsonStr(remotePortEntry));
                }
                String remoteNodeType = remotePortEntry.getRemoteChassisIdSubtype();
                if (remoteNodeType == null) {
                    continue;
                }
                String remoteNodeMac = null;
                String remoteNodeLocal = null;
                if ((LLDP_CHASSISID_SUBTYPE_MAC.equals(remoteNodeType)) || ("3".equals(remoteNodeType))) {
                    remoteNodeMac = remotePortEntry.getRemoteChassisId();
                } else if (LLDP_CHASSISID_SUBTYPE_LOCAL.equals(remoteNodeType)) {
                    remoteNodeLocal = remotePortEntry.getRemoteChassisId();
                }
                if (LogPrint.LogTopoLink) {
                    logger.info("--remoteNodeType:{},remoteNodeMac:{},remoteNodeLocal:{}", new Object[]{remoteNodeType, remoteNodeMac, remoteNodeLocal});
                }
                if ((remoteNodeMac == null) && (remoteNodeLocal == null)) {
                    continue;
                }
                String remotePortIdSubType = remotePortEntry.getPortIdSubtype();
                if (remotePortIdSubType == null) {
                    continue;
                }
                String remotePortMac = null;
                String remotePortLocal = null;
                String remoteNodePortID = null;
                // Remote port ids with subtype "3" or "4" are treated as MACs, "7" as a local name
                // that may be hex-encoded and is decoded, "5" as a local name used as is, and "1"
                // as an id compared directly with the neighbor's port ids; other subtypes are only
                // logged, and the entry is skipped.
                if ((LLDP_PORTID_SUBTYPE_MAC.equals(remotePortIdSubType)) || ("4".equals(remotePortIdSubType))) {
                    remotePortMac = remotePortEntry.getPortId();
                } else if (LLDP_PORTID_SUBTYPE_LOCAL.equals(remotePortIdSubType)) {
                    remotePortLocal = decodeLldpPortId(remotePortEntry.getPortId());
                } else if ("5".equals(remotePortIdSubType)) {
                    remotePortLocal = remotePortEntry.getPortId();
                } else if ("1".equals(remotePortIdSubType)) {
                    remoteNodePortID = remotePortEntry.getPortId();
                } else {
                    logger.info("!!! lldpRemPortTable.portIdSubtype={} is not found handle function !!!", remotePortIdSubType);
                    logger.info("!!! lldpRemPortTable:{}", Utils.obj2JsonStr(remotePortEntry));
                }
                if (LogPrint.LogTopoLink) {
                    logger.info("--remotePortIdSubType:{},remotePortMac:{},remotePortLocal:{},remotePortId：{},portId:{}", new Object[]{remotePortIdSubType, remotePortMac, remotePortLocal, remoteNodePortID, remotePortEntry.getPortId()});
                }
                if ((remotePortMac == null) && (remotePortLocal == null) && (remoteNodePortID == null)) {
                    continue;
                }
                // The remote entry's port index is the local port on which the neighbor was heard,
                // so it becomes the link's source port.
                String sourcePortIndex = remotePortEntry.getPortIndex();


                TopoLinkElement linkElem = new TopoLinkElement();
                linkElem.setLinkId(UUID.randomUUID().toString());
                linkElem.setCreateTime(new Date().getTime());
                linkElem.setUpdateTime(linkElem.getCreateTime());
                linkElem.setNetworkId(networkId);
                linkElem.setStatus("Up");
                linkElem.setSource(topoInfo.getId());

                String localPortMac = null;
                String localPortLocal = null;
                // The local table entry with the same port index supplies the name or MAC used to
                // find the local interface; with no matching entry both stay null and
                // findLocalPortName relies on the index alone.
                List<LldpPortEntry> locaPortEntries = topoInfo.getLldpLocPortTable();
                if (Utils.isEmpty(locaPortEntries)) {
                    continue;
                }
                for (LldpPortEntry lldpLocPort : locaPortEntries) {
                    if ((sourcePortIndex.equals(lldpLocPort.getPortIndex()))) {
                        if (LogPrint.LogTopoLink) {
                            logger.info("--lldpLocPort:{}", Utils.obj2JsonStr(lldpLocPort));
                        }
                        // For a MAC-type local port id the description serves as the name; for a
                        // local-type id the id itself is the name.
                        if (("3".equals(lldpLocPort.getPortIdSubtype())) || ("4".equals(lldpLocPort.getPortIdSubtype()))) {
                            localPortMac = lldpLocPort.getPortId();
                            localPortLocal = lldpLocPort.getPortDesc();
                        }
                        if ("7".equals(lldpLocPort.getPortIdSubtype())) {
                            localPortLocal = lldpLocPort.getPortId();
                        }
                        if (LogPrint.LogTopoLink) {
                            logger.info("--lldpLocPortIdSubtype:{},portMac:{},portLocal：{}", new Object[]{lldpLocPort.getPortIdSubtype(), localPortMac, localPortLocal});
                        }
                        break;
                    }
                }
                String sourcePortName = findLocalPortName(topoInfo, linkElem, sourcePortIndex, localPortLocal, localPortMac);

                TopoLinkPort topoLinkSrcPort = buildLinkPort(topoInfo, linkElem, sourcePortIndex, sourcePortName, true);
                if (LogPrint.LogTopoLink) {
                    logger.info("[SourceLinkPort] {}", Utils.obj2JsonStr(topoLinkSrcPort));
                }
                if (topoLinkSrcPort == null) {
                    continue;
                }
                linkElem.setSourceLinkPort(topoLinkSrcPort);
                // The target is the site record whose LLDP local chassis id equals the neighbor's
                // chassis id; a neighbor outside the site's records gives no target and no link.
                if ((remoteNodeMac != null) && (this.topologyInfoByChassisId.get(remoteNodeMac) != null)) {
                    TopologyInfo destTopoInfo = this.topologyInfoByChassisId.get(remoteNodeMac);

                    linkElem.setTarget(destTopoInfo.getId());
                    setNetworkScope(topoInfo, destTopoInfo, linkElem);
                }
                if ((remoteNodeLocal != null) && (this.topologyInfoByChassisId.get(remoteNodeLocal) != null)) {
                    TopologyInfo destTopoInfo = this.topologyInfoByChassisId.get(remoteNodeLocal);
                    linkElem.setTarget(destTopoInfo.getId());

                    setNetworkScope(topoInfo, destTopoInfo, linkElem);
                }
                if (LogPrint.LogTopoLink) {
                    logger.info("--Target:{}", linkElem.getTarget());
                }
                if (linkElem.getTarget() == null) {
                    continue;
                }
                String destTopoNodeId = linkElem.getTarget();
                TopologyInfo destTopoInfo = this.topologyInfoById.get(destTopoNodeId);
                if (LogPrint.LogTopoLink) {
                    logger.info("--remoteNodeId:{},remoteTopologyInfo:{}", destTopoNodeId, Utils.obj2JsonStr(destTopoInfo));
                }
                if (destTopoInfo == null) {
                    continue;
                }
                String targetPortIndex = findRemotePortIndex(topoInfo, destTopoInfo, remotePortLocal, remotePortMac, remoteNodePortID);
                if (LogPrint.LogTopoLink) {
                    logger.info("--remotePortIndex:{}", targetPortIndex);
                }
                if (Utils.isEmpty(targetPortIndex)) {
                    continue;
                }
                String targetPortName = findLocalPortName(destTopoInfo, linkElem, targetPortIndex, remotePortLocal, remotePortMac);
                TopoLinkPort topoLinkTargetPort = buildLinkPort(destTopoInfo, linkElem, targetPortIndex, targetPortName, false);
                if (LogPrint.LogTopoLink) {
                    logger.info("[TargetLinkPort] {}", Utils.obj2JsonStr(topoLinkTargetPort));
                }
                if (topoLinkTargetPort == null) {
                    continue;
                }
                linkElem.setTargetLinkPort(topoLinkTargetPort);

                linkElem.setDetectionSource("LLDP");
                // A source port already in existingPortKeys belongs to an earlier link. Any LACP
                // link between the same two IPs, in either direction, then gets this port pair
                // added to its active ports, provided each port is a member of its side and not
                // yet active there; the link built for this entry is discarded.
                if (this.existingPortKeys.get(topoInfo.getId() + sourcePortIndex) != null) {
                    if (LogPrint.LogLACPLink) {
                        logger.info("[LACP ExistPort] sourcePort:{},targetPort:{},link:{}", new Object[]{sourcePortIndex, targetPortIndex, Utils.obj2JsonStr(linkElem)});
                    }
                    String linkname = topoInfo.getIp() + "-" + destTopoInfo.getIp();
                    String oderlinkname = destTopoInfo.getIp() + "-" + topoInfo.getIp();
                    for (TopoLinkElement getlinkElem : allLinkArray) {
                        if (!"LACP".equals(getlinkElem.getLinkType())) {
                            continue;
                        }
                        TopoLinkPort sourcelinkPort = null;
                        TopoLinkPort targetlinkPort = null;
                        if (linkname.equalsIgnoreCase(getlinkElem.getName())) {
                            sourcelinkPort = getlinkElem.getSourceLinkPort();
                            targetlinkPort = getlinkElem.getTargetLinkPort();
                        }
                        // When the stored link runs the other way its ends are swapped, so
                        // sourcelinkPort always belongs to this record's device.
                        if (oderlinkname.equalsIgnoreCase(getlinkElem.getName())) {
                            sourcelinkPort = getlinkElem.getTargetLinkPort();
                            targetlinkPort = getlinkElem.getSourceLinkPort();
                        }
                        if ((sourcelinkPort == null) || (targetlinkPort == null)) {
                            continue;
                        }
                        if (Utils.isEmpty(sourcelinkPort.getMemberPorts())) {
                            continue;
                        }
                        if (Utils.isEmpty(targetlinkPort.getMemberPorts())) {
                            continue;
                        }
                        if (Utils.isEmpty(sourcelinkPort.getActivePorts())) {
                            continue;
                        }
                        if (Utils.isEmpty(targetlinkPort.getActivePorts())) {
                            continue;
                        }
                        // For example a LACP link whose source members are 1 and 2 with only 1
                        // active gains 2 as active when LLDP reports a neighbor on port 2 and the
                        // peer port is likewise a member that is not yet active.
                        Optional<ActivePort> ap = sourcelinkPort.getMemberPorts().stream()
                                .filter(l -> l.getPortIndex().equals(sourcePortIndex)).findAny();
                        if (!ap.isPresent()) {
                            continue;
                        }
                        ap = sourcelinkPort.getActivePorts().stream().filter(l -> l.getPortIndex().equals(sourcePortIndex)).findAny();
                        if (ap.isPresent()) {
                            continue;
                        }
                        ap = targetlinkPort.getMemberPorts().stream()
                                .filter(l -> l.getPortIndex().equals(targetPortIndex)).findAny();
                        if (!ap.isPresent()) {
                            continue;
                        }
                        ap = targetlinkPort.getActivePorts().stream().filter(l -> l.getPortIndex().equals(targetPortIndex)).findAny();
                        if (ap.isPresent()) {
                            continue;
                        }
                        ActivePort newAP = new ActivePort();
                        newAP.setPortIndex(sourcePortIndex);

                        newAP.setPortName(sourcePortName);
                        sourcelinkPort.getActivePorts().add(newAP);
                        newAP = new ActivePort();
                        newAP.setPortIndex(targetPortIndex);

                        newAP.setPortName(targetPortName);
                        targetlinkPort.getActivePorts().add(newAP);
                        if (LogPrint.LogLACPLink) {
                            logger.info("[LACP AddActivePort] sourceActivePorts:{},targetActivePorts:{},link:{}", new Object[]{
                                    Utils.obj2JsonStr(sourcelinkPort.getActivePorts()), Utils.obj2JsonStr(targetlinkPort.getActivePorts()), Utils.obj2JsonStr(linkElem)});
                        }
                    }
                } else {
                    // With both ends inside a LACP group the link is aggregated and claims every
                    // member port on both devices, so LLDP entries for the other members fold into
                    // this link instead of creating parallel ones.
                    if ((topoLinkSrcPort.isLACP()) && (topoLinkTargetPort.isLACP())) {
                        linkElem.setLinkType("LACP");
                        List<ActivePort> mPorts = linkElem.getSourceLinkPort().getMemberPorts();
                        for (ActivePort p : mPorts) {
                            this.existingPortKeys.put(linkElem.getSource() + p.getPortIndex(), "Exist");
                        }
                        mPorts = linkElem.getTargetLinkPort().getMemberPorts();
                        for (ActivePort p : mPorts) {
                            this.existingPortKeys.put(linkElem.getTarget() + p.getPortIndex(), "Exist");
                        }
                    } else {
                        // Otherwise an ordinary link claims just its two ports; a LACP group found
                        // on one end only is logged.
                        linkElem.setLinkType("General");
                        if (!Utils.isEmpty(targetPortIndex)) {
                            this.existingPortKeys.put(linkElem.getTarget() + targetPortIndex, "Exist");
                        }
                        if (!Utils.isEmpty(sourcePortIndex)) {
                            this.existingPortKeys.put(linkElem.getSource() + sourcePortIndex, "Exist");
                        }
                        if ((topoLinkSrcPort.isLACP()) || (topoLinkTargetPort.isLACP())) {
                            logger.info("[LACP Exception] Device failure to find LACP info!!! \nsource:{}\ntarget:{}", Utils.obj2JsonStr(topoLinkSrcPort), Utils.obj2JsonStr(topoLinkTargetPort));
                        }
                    }
                    // The name is source IP, a dash and target IP, which the LACP merge above
                    // matches in either order.
                    linkElem.setName(topoInfo.getIp() + "-" + destTopoInfo.getIp());
                    allLinkArray.add(linkElem);
                    if (LogPrint.LogTopoLink) {
                        logger.info("[TopoLink]--Link:{}", Utils.obj2JsonStr(linkElem));
                    }
                }
            }
            if (LogPrint.LogTopoLink) {
                logger.info("-----------End--------------\n\n");
            }
        }
    }

    /**
     * Turns a port id that arrives as lines of hex bytes into text. After normalizeLineBreaks, a
     * value with a single line is returned as normalised; otherwise each non-empty line is cut to
     * its first 52 characters, stripped of spaces, decoded as hex bytes read as UTF-8 and trimmed,
     * and the lines are joined by spaces. For example the lines "41 42" and "43" give "AB C". Any
     * exception is logged and the value normalised so far is returned.
     */
    private String decodeLldpPortId(String lldpRemPortId) {
        if (!Utils.isEmpty(lldpRemPortId)) {
            try {
                lldpRemPortId = normalizeLineBreaks(lldpRemPortId);

                String[] lines = lldpRemPortId.split(lineMarker);

                if (lines.length <= 1) {
                    return lldpRemPortId;
                }
                List<String> result = new ArrayList<>();
                for (String line : lines) {
                    if (!Utils.isEmpty(line)) {
                        // The 52-character limit counts the spaces still in the line, so at most
                        // 26 bytes come from each line.
                        String _lldpRemPortId = line.substring(0, Math.min(52, line.length()));
                        if (!Utils.isEmpty(_lldpRemPortId)) {
                            byte[] bytetest = hexToBytes(_lldpRemPortId.replace(" ", ""));
                            String txt = (new String(bytetest, "utf-8")).replace("\\0", " ").trim();
                            result.add(txt);
                        }
                    }
                }
                if (Utils.isEmpty(result)) return lldpRemPortId;

                return String.join(" ", result);
            } catch (Exception e) {
                logger.info("!!! lldpRemPortId.HexToString:{},Exception:{}", lldpRemPortId, e.getMessage());
            }
        }
        return lldpRemPortId;
    }

    /**
     * Removes every dot, then maps CRLF written as XML character references in both spellings,
     * real CRLF, and lone CR or LF to lineMarker. Pairs are replaced before single CR and LF,
     * otherwise one break would yield two markers and an empty line between them.
     */
    private String normalizeLineBreaks(String lldpRemPortId) {
        lldpRemPortId = lldpRemPortId.replace(".", "");
        lldpRemPortId = lldpRemPortId.replace("&#xD;&#xA;", lineMarker);
        lldpRemPortId = lldpRemPortId.replace("&#x0D;&#x0A;", lineMarker);
        lldpRemPortId = lldpRemPortId.replace("\r\n", lineMarker);
        lldpRemPortId = lldpRemPortId.replace("\r", lineMarker);
        lldpRemPortId = lldpRemPortId.replace("\n", lineMarker);
        return lldpRemPortId;
    }

    /**
     * Reads two hex digits per byte, so "4142" gives bytes 0x41 and 0x42; an odd trailing digit is
     * ignored and a non-hex pair throws NumberFormatException.
     */
    private byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Finds the neighbor's port index by matching what the LLDP entry said about the remote port
     * against the neighbor's own LLDP local table: an entry's port id is compared with the MAC,
     * the raw and decoded local name and the id-type value, and its description with the raw and
     * decoded local name. The first matching entry wins. Failing that, with a local name known,
     * the interface table is searched by the neighbor's MAC and that raw name. Null means no port
     * was found, and the caller drops the link.
     */
    private String findRemotePortIndex(TopologyInfo topologyInfo, TopologyInfo destTopoInfo, String remotePortLocal, String remotePortMac, String remoteNodePortID) {
        String targetPortIndex = null;
        String changeRemotePortLocal = "";
        if (!Utils.isEmpty(remotePortLocal)) {
            // A non-hex token leaves the name undecoded.
            try {
                changeRemotePortLocal = decodeColonHex(remotePortLocal);
            } catch (NumberFormatException e) {
                changeRemotePortLocal = remotePortLocal;
                logger.info("--remotePortLocal is not colon hex:{}", remotePortLocal);
            }
        }
        List<LldpPortEntry> lldpRemLocPortTable = destTopoInfo.getLldpLocPortTable();
        if (!Utils.isEmpty(lldpRemLocPortTable)) {
            try {
                // An exception in the scan stops it; it is logged and the method goes on to the
                // interface-table fallback.
                for (LldpPortEntry LldpremLocPortEntry : lldpRemLocPortTable) {
                    if ((LldpremLocPortEntry.getPortId() != null) && ((LldpremLocPortEntry.getPortId().equals(remotePortMac)) || (LldpremLocPortEntry.getPortId().equals(remotePortLocal)) || (LldpremLocPortEntry.getPortId().equals(changeRemotePortLocal)) ||
                            (LldpremLocPortEntry.getPortDesc().equals(remotePortLocal)) || (LldpremLocPortEntry.getPortDesc().equals(changeRemotePortLocal)) || (LldpremLocPortEntry.getPortId().equals(remoteNodePortID)))) {
                        targetPortIndex = LldpremLocPortEntry.getPortIndex();

                        break;
                    }
                }
            } catch (Exception ex) {
                logger.info(Utils.getErrorMsg(ex));
                logger.info("[ex] lldpRemLocPortTable:{}", Utils.obj2JsonStr(lldpRemLocPortTable));
            }
            if (LogPrint.LogTopoLink) {
                if (targetPortIndex == null) {
                    logger.info("--lldpRemLocPortTable:{}", Utils.obj2JsonStr(lldpRemLocPortTable));
                }
                logger.info("--remotePortIndex:{},remotePortMac:{},remotePortLocal:{},changeRemotePortLocal:{},remoteNodePortId:{}", new Object[]{targetPortIndex, remotePortMac, remotePortLocal, changeRemotePortLocal, remoteNodePortID});
            }
        }
        if ((targetPortIndex == null) && (!Utils.isEmpty(remotePortLocal))) {
            Interface port = this.interfaceDBService.queryByMacAndName(destTopoInfo.getMac(), remotePortLocal);
            if (port != null) {
                targetPortIndex = String.valueOf(port.getIndex());
            }
            if (LogPrint.LogTopoLink) {
                logger.info("--remotePortIndex:{},remoteTopologyInfo.getMac:{},remotePortLocal:{}", new Object[]{targetPortIndex, destTopoInfo.getMac(), remotePortLocal});
            }
        }
        if (targetPortIndex == null) {
            logger.info("--remotePortIndex has not found!!!,remotePortMac:{},remotePortLocal:{},changeRemotePortLocal:{},remoteNodePortId:{}", new Object[]{remotePortMac, remotePortLocal, changeRemotePortLocal, remoteNodePortID});
        }
        return targetPortIndex;
    }

    /**
     * Resolves a port's display name from the given device's interface table, trying in turn the
     * interface index mapped from the port index (or the port index itself when unmapped), the
     * given description as a name and then as a description, and the given MAC. A missing name or
     * "N/A" falls back to "1/" plus the port index, so port index "7" gives "1/7".
     */
    private String findLocalPortName(TopologyInfo topologyInfo, TopoLinkElement linkElem, String targetPortIndex, String targetPortDesc, String remotePortMac) {
        String targetPortName = null;

        Map<String, String> portIndex2IfIndexMap = topologyInfo.getPortIndex2IfIndexMap();
        Interface port = null;
        if ((!Utils.isEmpty(portIndex2IfIndexMap)) && (targetPortIndex != null)) {
            String ifIndex = portIndex2IfIndexMap.get(targetPortIndex);

            if (ifIndex != null) {
                port = this.interfaceDBService.queryByDevIdAndIfIndex(topologyInfo.getId(), ifIndex);
            } else {
                port = this.interfaceDBService.queryByDevIdAndPortIndex(topologyInfo.getId(), targetPortIndex);
            }
        }
        if ((port == null) && (targetPortDesc != null)) {
            port = this.interfaceDBService.queryByDevIdAndName(topologyInfo.getId(), targetPortDesc);
            if (port == null) {
                port = this.interfaceDBService.queryByDevIdAndDesc(topologyInfo.getId(), targetPortDesc);
            }
        }
        if ((port == null) && (remotePortMac != null)) {
            port = this.interfaceDBService.queryByDevIdAndPortMac(topologyInfo.getId(), remotePortMac);
        }
        if ((port != null) && (port.getName() != null)) {
            targetPortName = port.getName();
        }
        if ((targetPortName == null) || (targetPortName.equals("N/A"))) {
            targetPortName = "1" + "/" + targetPortIndex;
        }
        return targetPortName;
    }

    /**
     * Adds links inferred from forwarding tables for the nodes built by the LLDP pass and for
     * devices of the network that got no node. For each candidate it looks for another candidate
     * at a different IP whose forwarding table learned the candidate's MAC on an unclaimed port,
     * and takes as source the candidate's own port toward that device's MAC. A remote port that
     * learned only this one MAC counts as a direct neighbor and ends the search.
     */
    private void buildFdbLinks(List<TopoNodeElement> allNodeArray, List<TopoLinkElement> allLinkArray, String networkId) {
        if ((Utils.isEmpty(this.siteTopologyInfos)) || (Utils.isEmpty(allNodeArray))) {
            return;
        }
        if (LogPrint.LogFDBLink) {
            logger.info("--------FDB Start--------");
        }
        String siteID = null;

        Map<String, TopologyInfo> topologyInfos = Maps.newHashMap();

        Map<String, TopoNodeElement> tmpIdArray = Maps.newHashMap();
        // unlinedNodes starts with the site records of the LLDP nodes; devices of the network
        // without a node are added as records built from their device row, which carry no
        // forwarding tables.
        List<TopologyInfo> unlinedNodes = Lists.newArrayList();
        for (TopologyInfo topoInfo : this.siteTopologyInfos) {
            // siteID ends as the site of the last record read, and every record here came from the
            // same site query.
            siteID = topoInfo.getSiteId();
            topologyInfos.put(topoInfo.getId(), topoInfo);
        }
        for (TopoNodeElement node : allNodeArray) {
            tmpIdArray.put(node.getNodeId(), node);
            TopologyInfo topoInfo = topologyInfos.get(node.getNodeId());
            if (topoInfo == null) {
                continue;
            }
            unlinedNodes.add(topoInfo);
        }
        List<String> networkIdArray = new ArrayList<>();
        networkIdArray.add(networkId);
        List<Device> devices = this.deviceDBService.queryDeviceByNetworkIds(networkIdArray, false, new String[]{"ipAddr", "macAddr", "id", "sysName"});
        if (!Utils.isEmpty(devices)) {
            for (Device device : devices) {
                TopoNodeElement node = tmpIdArray.get(device.getId());
                if (node == null) {
                    TopologyInfo topoInfo = new TopologyInfo();
                    topoInfo.setId(device.getId());
                    topoInfo.setIp(device.getIpAddr());
                    topoInfo.setMac(device.getMacAddr());
                    topoInfo.setNetworkId(networkId);
                    topoInfo.setSiteId(siteID);
                    topoInfo.setDevName(device.getSysName());
                    unlinedNodes.add(topoInfo);
                }
            }
        }
        if (LogPrint.LogFDBLink) {
            logger.info("[FDB] Start,networkId:{}\nTopoNodeElement:{}\nTopoLinkElement:{}\nunlinedNodes:{}", new Object[]{networkId, Utils.obj2JsonStr(allNodeArray), Utils.obj2JsonStr(allLinkArray), Utils.obj2JsonStr(unlinedNodes)});
        }


        // For example with A at MAC AA and B at MAC BB: if B's table maps AA to port 3 alone and
        // A's table maps BB to port 12, an FDB link from A port 12 to B port 3 is added and both
        // ports are claimed.
        for (TopologyInfo unlinedNode : unlinedNodes) {
            if (unlinedNode == null) {
                continue;
            }

            TopologyInfo remotedNode = null;
            String sourcePortIndex = null;
            String remotePortIndex = null;
            String nodeMac = unlinedNode.getMac();
            // Without a MAC a candidate cannot be found in anyone's forwarding table.
            if (nodeMac == null) {
                continue;
            }
            nodeMac = nodeMac.toUpperCase();
            // The inner loop scans every other candidate; the last candidate examined stays as the
            // remote even when the loop ends without a break.
            for (TopologyInfo tmpNode : unlinedNodes) {
                if (tmpNode == null) {
                    continue;
                }
                // Candidates with the same IP as the current one, itself included, are skipped.
                if ((unlinedNode.getIp() != null) && (unlinedNode.getIp().equals(tmpNode.getIp()))) {
                    continue;
                }
                Map<String, String> remoteDevMacPortArray = tmpNode.getMac2PortIndexForwardMap();
                if (Utils.isEmpty(remoteDevMacPortArray)) {
                    continue;
                }
                String tmpRemotePortIndex = remoteDevMacPortArray.get(nodeMac);
                if (Utils.isEmpty(tmpRemotePortIndex)) {
                    continue;
                }
                // A remote port already claimed by an LLDP or earlier FDB link is skipped, so FDB
                // never adds a second link on it.
                String name = tmpNode.getId() + tmpRemotePortIndex;
                if (this.existingPortKeys.get(name) != null) {
                    continue;
                }
                remotedNode = tmpNode;
                String tmpRemoteMac = tmpNode.getMac();
                tmpRemoteMac = tmpRemoteMac.toUpperCase();
                remotePortIndex = tmpRemotePortIndex;
                boolean isPortMatch = false;


                // isPortMatch is true when the remote port learned exactly one MAC. If device B
                // learned A's MAC alone on port 3, port 3 leads straight to A; if port 3 also
                // carried other MACs, further devices may sit behind it.
                Map<String, List<String>> portIndex2Macs = new HashMap<>();
                Set<String> macs = remoteDevMacPortArray.keySet();
                for (String mac : macs) {
                    String portIndex = remoteDevMacPortArray.get(mac);
                    List<String> macList = portIndex2Macs.get(portIndex);
                    if (macList == null) {
                        macList = new ArrayList<>();
                        portIndex2Macs.put(portIndex, macList);
                    }
                    macList.add(mac);
                }
                if (remotePortIndex != null) {
                    List<String> macList = portIndex2Macs.get(remotePortIndex);
                    if ((macList != null) && (macList.size() == 1)) {
                        isPortMatch = true;
                    }
                }
                // The source port is where this candidate learned the remote device's MAC; if that
                // port is already claimed the pairing is rejected and the search continues.
                Map<String, String> localDevMacPortArray = unlinedNode.getMac2PortIndexForwardMap();
                if (!Utils.isEmpty(localDevMacPortArray)) {
                    sourcePortIndex = localDevMacPortArray.get(tmpRemoteMac);
                }
                if (this.existingPortKeys.get(unlinedNode.getId() + sourcePortIndex) != null) {
                    sourcePortIndex = null;
                    continue;
                }
                // The search ends on a direct match or on the first remote device that yields a
                // source port; with neither it moves on.
                if (isPortMatch) {
                    break;
                }
                if (!Utils.isEmpty(sourcePortIndex)) {
                    break;
                }
            }
            // Candidates without two usable port indexes get no link, and an index of "0" counts
            // as unusable.
            if ((Utils.isEmpty(sourcePortIndex)) || ("0".equals(sourcePortIndex))
                    || (Utils.isEmpty(remotePortIndex)) || ("0".equals(remotePortIndex))) {
                continue;
            }
            addFdbLink(unlinedNode, remotedNode, allLinkArray, sourcePortIndex,
                    remotePortIndex, networkId);
        }
        if (LogPrint.LogFDBLink) {
            logger.info("--------FDB End--------");
        }
    }

    /**
     * Builds and appends one General link detected by FDB from the candidate to the remote device.
     * Port names come from the interface table by port index, falling back to "1/" plus the index
     * when the interface or its name is missing or "N/A". Either port having STP status "2" marks
     * the link "Block", and both ports are claimed in existingPortKeys so later FDB candidates
     * cannot reuse them.
     */
    private void addFdbLink(TopologyInfo unlinedNode, TopologyInfo remotedNode, List<TopoLinkElement> allLinkArray, String sourcePortIndex, String remotePortIndex, String networkId) {
        if ((unlinedNode == null) || (remotedNode == null)) {
            return;
        }
        String remoteDevMac = remotedNode.getMac();
        String nodeMac = unlinedNode.getMac();
        if ((Utils.isEmpty(remoteDevMac)) || (Utils.isEmpty(nodeMac)) || (Utils.isEmpty(remotePortIndex))) {
            return;
        }
        if (LogPrint.LogFDBLink) {
            logger.info("[FDB] Build FDB link:\nnetworkId:{}\nunlinedNode:{}\nremotedNode:{}\nlinkElementList:{}\nlocalPortIndex:{}\nremotePortIndex:{}", new Object[]{networkId, Utils.obj2JsonStr(unlinedNode), Utils.obj2JsonStr(remotedNode), Utils.obj2JsonStr(allLinkArray),
                    sourcePortIndex, remotePortIndex});
        }
        TopoLinkElement newLink = new TopoLinkElement();
        newLink.setDetectionSource("FDB");
        newLink.setLinkType("General");
        newLink.setLinkId(UUID.randomUUID().toString());
        newLink.setNetworkId(networkId);
        newLink.setSource(unlinedNode.getId());
        newLink.setTarget(remotedNode.getId());
        newLink.setCreateTime(new Date().getTime());
        newLink.setUpdateTime(newLink.getCreateTime());
        newLink.setStatus("Up");
        TopoLinkPort sourceLinkPort = new TopoLinkPort();
        sourceLinkPort.setPortIndex(sourcePortIndex);
        sourceLinkPort.setDevIp(unlinedNode.getIp());
        sourceLinkPort.setDevName(unlinedNode.getDevName());
        if (!Utils.isEmpty(sourcePortIndex)) {
            Interface intfInfo = this.interfaceDBService.queryByDevIdAndPortIndex(unlinedNode.getId(), sourcePortIndex);
            if (intfInfo == null) {
                sourceLinkPort.setPortName("1" + "/" + sourcePortIndex);
                logger.info("[FDB.Warnning] Interface ifName is NULL. IP:{},Interface:{}", unlinedNode.getIp(), Utils.obj2JsonStr(intfInfo));
            } else {
                String sourcePortName = intfInfo.getName();
                if ((sourcePortName != null) && (!sourcePortName.equals("N/A"))) {
                    sourceLinkPort.setPortName(sourcePortName);
                } else {
                    sourceLinkPort.setPortName("1" + "/" + sourcePortIndex);
                    logger.info("[FDB.Warnning] Interface ifName is NULL. IP:{},Interface:{}", unlinedNode.getIp(), Utils.obj2JsonStr(intfInfo));
                }
            }
        }
        TopoLinkPort targetLinkPort = new TopoLinkPort();
        targetLinkPort.setPortIndex(remotePortIndex);
        targetLinkPort.setDevIp(remotedNode.getIp());
        targetLinkPort.setDevName(remotedNode.getDevName());
        if (!Utils.isEmpty(remotePortIndex)) {
            Interface intfInfo = this.interfaceDBService.queryByDevIdAndPortIndex(remotedNode.getId(), remotePortIndex);
            if (intfInfo == null) {
                targetLinkPort.setPortName("1" + "/" + remotePortIndex);
                logger.info("[FDB.Warnning] Interface ifName is NULL. IP:{},Interface:{}", remotedNode.getIp(), Utils.obj2JsonStr(intfInfo));
            } else {
                String sourcePortName = intfInfo.getName();
                if ((sourcePortName != null) && (!sourcePortName.equals("N/A"))) {
                    targetLinkPort.setPortName(sourcePortName);
                } else {
                    targetLinkPort.setPortName("1" + "/" + remotePortIndex);
                    logger.info("[FDB.Warnning] Interface ifName is NULL. IP:{},Interface:{}", remotedNode.getIp(), Utils.obj2JsonStr(intfInfo));
                }
            }
        }
        newLink.setSourceLinkPort(sourceLinkPort);
        newLink.setTargetLinkPort(targetLinkPort);

        newLink.setName(unlinedNode.getIp() + "-" + remotedNode.getIp());

        Map<String, String> stpStatusesLocal = unlinedNode.getPortIndex2StpStatusMap();
        if (!Utils.isEmpty(stpStatusesLocal)) {
            String localPortStatus = stpStatusesLocal.get(sourcePortIndex);
            if ((localPortStatus != null) && ("2".equalsIgnoreCase(localPortStatus))) {
                newLink.setStatus("Block");
            }
        }
        Map<String, String> stpStatusesRemote = remotedNode.getPortIndex2StpStatusMap();
        if (!Utils.isEmpty(stpStatusesRemote)) {
            String remotePortStatus = stpStatusesRemote.get(remotePortIndex);
            if ((remotePortStatus != null) && ("2".equalsIgnoreCase(remotePortStatus))) {
                newLink.setStatus("Block");
            }
        }
        if (remotePortIndex != null) {
            this.existingPortKeys.put(newLink.getTarget() + remotePortIndex, "Exist");
        }
        if (sourcePortIndex != null) {
            this.existingPortKeys.put(newLink.getSource() + sourcePortIndex, "Exist");
        }
        setNetworkScope(unlinedNode, remotedNode, newLink);
        allLinkArray.add(newLink);
        if (LogPrint.LogFDBLink) {
            logger.info("[FDB.Link] {}", Utils.obj2JsonStr(newLink));
        }
    }


    /**
     * Creates the link end for one device port: empty active, blocked and member lists, the given
     * port name, and the device's IP and name taken from topologyInfoById, so the record must have
     * been indexed. It defaults the link's status to Up and its type to General when unset. Each
     * enabled LACP group listing this port turns the end into a LACP end, a later group
     * overwriting an earlier one. A port with STP status "2" sets the whole link to Block.
     */
    private TopoLinkPort buildLinkPort(TopologyInfo topologyInfo, TopoLinkElement linkElement, String portIndex, String ifName, boolean isSourcePort) {
        List<LacpPort> LacpPorts = topologyInfo.getLacpPorts();
        Map<String, String> stpStatusMap = topologyInfo.getPortIndex2StpStatusMap();
        TopoLinkPort linkPort = new TopoLinkPort();
        linkPort.setActivePorts(Lists.newArrayList());
        linkPort.setBlockPorts(Lists.newArrayList());
        linkPort.setMemberPorts(Lists.newArrayList());
        linkPort.setPortIndex(portIndex);
        linkPort.setPortName(ifName);
        if (Utils.isEmpty(linkElement.getStatus())) {
            linkElement.setStatus("Up");
        }
        linkPort.setDevIp(((TopologyInfo) this.topologyInfoById.get(topologyInfo.getId())).getIp());
        linkPort.setDevName(((TopologyInfo) this.topologyInfoById.get(topologyInfo.getId())).getDevName());
        if (Utils.isEmpty(linkElement.getLinkType())) {
            linkElement.setLinkType("General");
        }
        if (!Utils.isEmpty(LacpPorts)) {
            for (LacpPort lacpPort : LacpPorts) {
                if (lacpPort == null) {
                    continue;
                }
                // Groups in state "Disable" or without members are ignored.
                if ("Disable".equals(lacpPort.getPortState())) {
                    continue;
                }
                if (Utils.isEmpty(lacpPort.getMemberPorts())) {
                    continue;
                }
                if (!lacpPort.getMemberPorts().contains(portIndex)) {
                    continue;
                }
                fillLacpLinkPort(linkPort, linkElement, lacpPort, topologyInfo, lacpPort.getMemberPorts());
            }
        }
        if (!Utils.isEmpty(stpStatusMap)) {
            String stpString = stpStatusMap.get(portIndex);
            if ((stpString != null) && ("2".equalsIgnoreCase(stpString))) {
                linkElement.setStatus("Block");
            }
        }
        return linkPort;
    }

    /**
     * Marks the end as LACP with the group's id and lists every member port with its interface
     * name, or the index itself when no usable name exists. Only the member equal to the end's own
     * port index starts as active; other members become active later when LLDP reports them. For
     * example members ["1", "2"] on port "2" give members 1 and 2 and active port 2. Returns the
     * same object it was given.
     */
    private TopoLinkPort fillLacpLinkPort(TopoLinkPort sourcePort, TopoLinkElement linkElement, LacpPort lacpPort, TopologyInfo topoInfo, List<String> srcPortArray) {
        sourcePort.setLACP(true);
        sourcePort.setLacpGroupId(lacpPort.getGroupId());
        // The active list is replaced, so an earlier group's active port does not carry over.
        sourcePort.setActivePorts(Lists.newArrayList());
        List<ActivePort> memberPortArray = Lists.newArrayList();
        for (String memberPort : srcPortArray) {
            // One interface query per member port, repeated each time a link end for this group is
            // built.
            Interface sourceIntf = this.interfaceDBService.queryByDevIdAndPortIndex(topoInfo.getId(), memberPort);
            String sourcePortName = "" + memberPort;
            if ((sourceIntf != null) && (null != sourceIntf.getName()) && (!sourceIntf.getName().equals("N/A"))) {
                sourcePortName = sourceIntf.getName();
            } else {
                logger.info("[Topology Warnning] Can not find dev({}) port({}) name", topoInfo.getId(), memberPort);
            }
            ActivePort memberPortTmp = new ActivePort();
            memberPortTmp.setPortIndex(memberPort);

            memberPortTmp.setPortName(sourcePortName);
            memberPortArray.add(memberPortTmp);
            if (memberPort.equals(sourcePort.getPortIndex())) {
                sourcePort.getActivePorts().add(memberPortTmp);
            }
        }
        sourcePort.setMemberPorts(memberPortArray);
        if (LogPrint.LogLACPLink) {
            logger.info("[LACP setLACP] {}", Utils.obj2JsonStr(sourcePort));
        }
        return sourcePort;
    }

    /**
     * Indexes every site record by id and by non-empty LLDP local chassis id, and returns only the
     * records of the given network. The indexes span the whole site, so LLDP neighbors in other
     * networks of the site still resolve.
     */
    private List<TopologyInfo> indexTopologyInfos(List<TopologyInfo> topologyInfos, String networkId) {
        List<TopologyInfo> retArray = Lists.newArrayList();
        for (TopologyInfo topoInfo : topologyInfos) {
            this.topologyInfoById.put(topoInfo.getId(), topoInfo);
            if (!Utils.isEmpty(topoInfo.getLldpLocChassisId())) {
                this.topologyInfoByChassisId.put(topoInfo.getLldpLocChassisId(), topoInfo);
            }
            if (networkId.equals(topoInfo.getNetworkId())) {
                retArray.add(topoInfo);
            }
        }
        return retArray;
    }

    /**
     * Classifies a link by where its ends live and stamps network and site ids on it. Ends in
     * different sites give "Organization" and ends in different networks of one site give "Site";
     * both set the source and target network ids and take the source's site. Ends in one network
     * also overwrite the link's network id with that network and give "Network". Both records must
     * carry site and network ids.
     */
    private String setNetworkScope(TopologyInfo unlinedNode, TopologyInfo remotedNode, TopoLinkElement newLink) {
        if (!unlinedNode.getSiteId().equals(remotedNode.getSiteId())) {
            newLink.setSourceNetworkId(unlinedNode.getNetworkId());

            newLink.setTargetNetworkId(remotedNode.getNetworkId());
            newLink.setSiteId(unlinedNode.getSiteId());
            return "Organization";
        }
        if (!unlinedNode.getNetworkId().equals(remotedNode.getNetworkId())) {
            newLink.setSourceNetworkId(unlinedNode.getNetworkId());

            newLink.setTargetNetworkId(remotedNode.getNetworkId());

            newLink.setSiteId(unlinedNode.getSiteId());
            return "Site";
        }
        newLink.setNetworkId(unlinedNode.getNetworkId());
        newLink.setSourceNetworkId(unlinedNode.getNetworkId());
        newLink.setTargetNetworkId(unlinedNode.getNetworkId());
        newLink.setSiteId(unlinedNode.getSiteId());
        return "Network";
    }

    /**
     * Groups links by unordered device pair, so A to B and B to A share one bucket stored under
     * whichever end first appeared as source. A bucket of one link is kept as is. In a larger
     * bucket every link whose status is a suffix of "Block" is kept, every other LLDP link is
     * kept, and only when no such LLDP link exists the first FDB link is kept as well. For example
     * LLDP Up plus FDB Up keeps only the LLDP link, while two FDB Up links keep the first.
     */
    private List<TopoLinkElement> selectUniqueLinks(List<TopoLinkElement> allLinks) {
        List<TopoLinkElement> returnLinks = Lists.newArrayList();
        Map<String, Map<String, List<TopoLinkElement>>> linkMap = new HashMap<>();
        for (TopoLinkElement link : allLinks) {
            Map<String, List<TopoLinkElement>> sourceLinks = linkMap.get(link.getSource());
            Map<String, List<TopoLinkElement>> targetLinks = linkMap.get(link.getTarget());
            if (sourceLinks != null) {
                List<TopoLinkElement> tmp = sourceLinks.get(link.getTarget());
                if (!Utils.isEmpty(tmp)) {
                    tmp.add(link);
                } else if ((targetLinks != null) && (targetLinks.get(link.getSource()) != null)) {
                    targetLinks.get(link.getSource()).add(link);
                } else {
                    List<TopoLinkElement> nl = Lists.newArrayList();
                    nl.add(link);
                    sourceLinks.put(link.getTarget(), nl);
                }
            } else if (targetLinks != null) {
                List<TopoLinkElement> tmp = targetLinks.get(link.getSource());
                if (!Utils.isEmpty(tmp)) {
                    tmp.add(link);
                } else {
                    List<TopoLinkElement> nl = Lists.newArrayList();
                    nl.add(link);
                    targetLinks.put(link.getSource(), nl);
                }
            } else {
                Map<String, List<TopoLinkElement>> tmp = new HashMap<>();
                List<TopoLinkElement> nl = Lists.newArrayList();
                nl.add(link);
                tmp.put(link.getTarget(), nl);
                linkMap.put(link.getSource(), tmp);
            }
        }
        for (String source : linkMap.keySet()) {
            Map<String, List<TopoLinkElement>> sourceLinks = linkMap.get(source);
            if (sourceLinks == null)
                continue;
            for (String target : sourceLinks.keySet()) {
                List<TopoLinkElement> tmp = sourceLinks.get(target);
                if (Utils.isEmpty(tmp))
                    continue;
                if (tmp.size() == 1) {
                    TopoLinkElement nl = tmp.get(0);
                    returnLinks.add(nl);
                } else {
                    boolean isFindLLDP = false;
                    for (TopoLinkElement nl : tmp) {
                        if ("Block".endsWith(nl.getStatus())) {
                            returnLinks.add(nl);
                        } else if ("LLDP".endsWith(nl.getDetectionSource())) {
                            isFindLLDP = true;
                            returnLinks.add(nl);
                        }
                    }
                    for (TopoLinkElement nl : tmp) {
                        if ((!isFindLLDP) && ("FDB".endsWith(nl.getDetectionSource()))) {
                            returnLinks.add(nl);
                            break;
                        }
                    }
                }
            }
        }
        return returnLinks;
    }

    /**
     * Decodes text written as colon-separated hex character codes unless the value is a valid MAC.
     * Each piece becomes one character and a zero code ends the text, so "41:42:00:43" gives "AB".
     * A value without colons is returned unchanged, and a non-hex piece throws
     * NumberFormatException for the caller to handle.
     */
    private String decodeColonHex(String s) {
        if (!Utils.isValidMAC(s)) {
            String[] chars = s.split("\\:");
            StringBuffer out = new StringBuffer();

            if (chars.length > 1) {
                for (int i = 0; i < chars.length; i++) {
                    int code = Integer.parseInt(chars[i], 16);
                    if (code == 0) {
                        break;
                    }
                    out.append((char) code);
                }
                s = out.toString();
            }
        }
        return s;
    }

    public NetworkDBService getNetworkDBService() {
        return this.networkDBService;
    }

    public void setNetworkDBService(NetworkDBService networkDBService) {
        this.networkDBService = networkDBService;
    }

    public NetworkPersistence getNetworkPersistence() {
        return this.networkPersistence;
    }

    public void setNetworkPersistence(NetworkPersistence networkPersistence) {
        this.networkPersistence = networkPersistence;
    }

    public DeviceDBService getDataServerDeviceService() {
        return this.deviceDBService;
    }

    /**
     * Sets the device service used for discovery, link building and the old-link check;
     * setDeviceDBService sets the separate one handed to the LACP sub-job.
     */
    public void setDataServerDeviceService(DeviceDBService deviceDBService) {
        this.deviceDBService = deviceDBService;
    }

    public TaskDBService getDataServerTaskService() {
        return this.taskDBService;
    }

    public void setDataServerTaskService(TaskDBService taskDBService) {
        this.taskDBService = taskDBService;
    }

    public TopoLinkElementDBService getTopoLinkElementService() {
        return this.topoLinkElementDBService;
    }

    public void setTopoLinkElementService(TopoLinkElementDBService topoLinkElementDBService) {
        this.topoLinkElementDBService = topoLinkElementDBService;
    }

    public TopoNodeElementDBService getDataServerTopoNodeElementService() {
        return this.topoNodeElementDBService;
    }

    public void setDataServerTopoNodeElementService(TopoNodeElementDBService topoNodeElementDBService) {
        this.topoNodeElementDBService = topoNodeElementDBService;
    }

    public TopologyInfoDBService getDataServerTopologyInfoService() {
        return this.topologyInfoDBService;
    }

    public void setDataServerTopologyInfoService(TopologyInfoDBService topologyInfoDBService) {
        this.topologyInfoDBService = topologyInfoDBService;
    }

    public DeviceTemplateDBService getDataServerDeviceTemplateService() {
        return this.deviceTemplateDBService;
    }

    public void setDataServerDeviceTemplateService(DeviceTemplateDBService deviceTemplateDBService) {
        this.deviceTemplateDBService = deviceTemplateDBService;
    }

    public InterfaceDBService getInterfaceService() {
        return this.interfaceDBService;
    }

    public void setInterfaceService(InterfaceDBService interfaceDBService) {
        this.interfaceDBService = interfaceDBService;
    }

    public TopoUserLinkDBService getTopoUserLinkDBService() {
        return this.topoUserLinkDBService;
    }

    public void setTopoUserLinkDBService(TopoUserLinkDBService topoUserLinkDBService) {
        this.topoUserLinkDBService = topoUserLinkDBService;
    }

    public FailureTaskDBService getFailureTaskDBService() {
        return this.failureTaskDBService;
    }

    public void setFailureTaskDBService(FailureTaskDBService failureTaskDBService) {
        this.failureTaskDBService = failureTaskDBService;
    }

    public TopologyDefaultMapDBService getTopologyDisplayDBService() {
        return this.topologyDefaultMapDBService;
    }

    public void setTopologyDisplayDBService(TopologyDefaultMapDBService topologyDefaultMapDBService) {
        this.topologyDefaultMapDBService = topologyDefaultMapDBService;
    }

    public CoreServerCommonService getCoreServerCommonService() {
        return this.coreServerCommonService;
    }

    public void setCoreServerCommonService(CoreServerCommonService coreServerCommonService) {
        this.coreServerCommonService = coreServerCommonService;
    }

    public DeviceDBService getDeviceDBService() {
        return this.jobDeviceDBService;
    }

    /**
     * Sets jobDeviceDBService, the device service given to the LACP sub-job, not the one used by
     * this job's own queries.
     */
    public void setDeviceDBService(DeviceDBService deviceDBService) {
        this.jobDeviceDBService = deviceDBService;
    }

    public LACPLinkAggreInfoDBService getLacpLinkAggreInfoDBService() {
        return this.lacpLinkAggreInfoDBService;
    }

    public void setLacpLinkAggreInfoDBService(LACPLinkAggreInfoDBService lacpLinkAggreInfoDBService) {
        this.lacpLinkAggreInfoDBService = lacpLinkAggreInfoDBService;
    }

    public CoreServerAlarmService getCoreServerAlarmService() {
        return this.coreServerAlarmService;
    }

    public void setCoreServerAlarmService(CoreServerAlarmService coreServerAlarmService) {
        this.coreServerAlarmService = coreServerAlarmService;
    }

    public CoreServerCacheService getCoreServerCacheService() {
        return this.coreServerCacheService;
    }

    public void setCoreServerCacheService(CoreServerCacheService coreServerCacheService) {
        this.coreServerCacheService = coreServerCacheService;
    }

    public ThreadPoolTaskExecutor getMoniotrThreadPoolTaskExecutor() {
        return this.threadPoolTaskExecutor;
    }

    /**
     * Supplies the pool that loadLacpPorts submits LACP sub-jobs to.
     */
    public void setMoniotrThreadPoolTaskExecutor(ThreadPoolTaskExecutor threadPoolTaskExecutor) {
        this.threadPoolTaskExecutor = threadPoolTaskExecutor;
    }
}
