/*
 * Converts topology data read through Dv7DataMovePersistence (node, net-link and topology
 * collections) into TopoLinkElement and TopoUserMap objects and stores them through the topology
 * DB services. Progress is tracked under the "Tpo_Topology" statistics record: the run is skipped
 * when that record is already SUCCESS or Failure, set to RUN before work starts, and finally set
 * to SUCCESS or Failure. Nodes are grouped by topology id first, then links are built, then each
 * topology document becomes a map that picks up its grouped nodes and its own embedded links.
 * buildLinks resolves link endpoints to devices through a cache shared across all its calls in one
 * run.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.topology.ActivePort;
import com.drarano.dview8.common.model.topology.LacpLink;
import com.drarano.dview8.common.model.topology.TopoLinkElement;
import com.drarano.dview8.common.model.topology.TopoLinkPort;
import com.drarano.dview8.common.model.topology.TopoUserMap;
import com.drarano.dview8.common.model.topology.TopoUserNode;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.topology.TopoLinkElementDBService;
import com.drarano.dview8.database.service.topology.TopologyUserMapDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.migration.TopoMigrateService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TopoMigrateServiceImpl implements TopoMigrateService {
    private final static Logger log = LoggerFactory.getLogger(TopoMigrateServiceImpl.class);

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private TopoLinkElementDBService topoLinkElementDBService;

    @Autowired
    private TopologyUserMapDBService topologyUserMapDBService;

    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;

    @Autowired
    private MigrationStatisticsService migrationStatisticsService;

    /**
     * Returns true when the migration is skipped, finds nothing to migrate, or succeeds, and false
     * when any exception is caught, after recording Failure with the exception message.
     */
    @Override
    public boolean migrateTopologyInfo(MongoURIParamsV2 input) {
        log.debug("start migrate topology infos --{}", new Date());
        try {
            // A SUCCESS or Failure record means an earlier run already finished, so the method
            // returns true without touching data; a missing record or any other status lets the
            // migration proceed.
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Tpo_Topology");
            if (tableStatus != null
                    && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }

            long count = dv7DataMovePersistence.count(input, "Tpo_Topology");
            long countLink = dv7DataMovePersistence.count(input, "Tpo_NetLink");
            long topoMapCount = 0L;
            // Marks the table as RUN with the number of topology documents as the total and 0 maps
            // so far; later upserts overwrite this record.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, "Tpo_Topology", count, topoMapCount);
            // When there are neither links nor topology maps, nothing is migrated and the table is
            // marked SUCCESS with a map count of 0.
            if (countLink <= 0 && count <= 0) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Tpo_Topology", count, topoMapCount);
                return true;
            }

            // Device cache filled by buildLinks and shared by every call in this run, keyed by the
            // reset id; ids the database does not return are never cached and are looked up again
            // each time they appear.
            Map<String, Device> id2DeviceMap = new HashMap<>();
            List<TopoLinkElement> topoLinks = new ArrayList<>();
            List<TopoUserMap> userMaps = new ArrayList<>();
            // Maps a reset topology id to its nodes; filled from Tpo_TopoNode before the topology
            // documents are read, so every map can pick up its node list.
            Map<String, List<TopoUserNode>> topoId2NodesMap = new HashMap<>();
            // The status is read again after the RUN upsert; if it is now SUCCESS or Failure, the
            // method returns true before loading any documents.
            tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName("Tpo_Topology");
            if (tableStatus != null
                    && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }

            //topology nodes, grouped by topology id
            List<Document> topoNodeList = dv7DataMovePersistence.selectAll(input, "Tpo_TopoNode");
            if (!Utils.isEmpty(topoNodeList)) {
                for (Document topoNode : topoNodeList) {
                    // Only nodes that have _id, NodeId and TopoId are grouped; any other node is
                    // logged and left out of every map.
                    if (topoNode.get("_id") != null && topoNode.get("NodeId") != null && topoNode.get("TopoId") != null) {
                        String topoId = StringUtils.resetId(topoNode.getString("TopoId"));
                        List<TopoUserNode> userNodes = topoId2NodesMap.get(topoId);
                        if (userNodes == null) {
                            userNodes = new ArrayList<>();
                            topoId2NodesMap.put(topoId, userNodes);
                        }
                        TopoUserNode node = new TopoUserNode();
                        node.setMacAddr("");
                        node.setNodeId(StringUtils.resetId(topoNode.getString("NodeId")));
                        // X and Y are read as integers and stored as strings, for example X = 120
                        // becomes "120".
                        node.setX(topoNode.getInteger("X").toString());
                        node.setY(topoNode.getInteger("Y").toString());
                        userNodes.add(node);
                    } else {
                        log.error("Object: {}, Data abnormity", topoNode);
                    }
                }
            }

            List<Document> topoLinkList = dv7DataMovePersistence.selectAll(input, "Tpo_NetLink");
            if (!Utils.isEmpty(topoLinkList)) {
                // Links from the Tpo_NetLink collection form the list inserted into the link
                // store; links embedded in each topology document are built separately below and
                // only attached to that map.
                topoLinks = buildLinks(topoLinkList, id2DeviceMap);
            }

            List<Document> topoMapList = dv7DataMovePersistence.selectAll(input, "Tpo_Topology");
            // Counts only accepted maps, so each stored map gets an index from 0 upward with no
            // gaps for skipped documents.
            long index = 0L;
            for (Document topoMap : topoMapList) {
                // Topology documents without _id or Name are logged and not migrated, and they do
                // not raise topoMapCount.
                if (topoMap.get("_id") != null && topoMap.get("Name") != null) {
                    TopoUserMap userMap = new TopoUserMap();

                    Object linkObjs = topoMap.get("NetLinkInfoList");
                    if (linkObjs != null) {
                        List<Document> links = (List<Document>) topoMap.get("NetLinkInfoList");
                        // Shares id2DeviceMap with the global link build, so devices already
                        // resolved there are not queried again.
                        List<TopoLinkElement> topoUserLinks = buildLinks(links, id2DeviceMap);
                        userMap.setTopoUserLinks(topoUserLinks);
                    }

                    String layout = "tree";

                    // Dock equal to 0 gives the "tree" layout; a missing Dock or any other value
                    // gives "star", for example Dock = 1 or no Dock field at all yields "star".
                    if (topoMap.getInteger("Dock") != null && topoMap.getInteger("Dock") == 0) {
                        layout = "tree";
                    } else {
                        layout = "star";
                    }
                    // The same resetId transform is applied to node TopoId values above, so this
                    // id matches the keys of topoId2NodesMap.
                    String topoId = StringUtils.resetId(topoMap.getString("_id"));
                    userMap.setCustomizedTopoId(topoId);

                    userMap.setDescription(topoMap.getString("Description"));
                    userMap.setName(topoMap.getString("Name"));
                    userMap.setIndex(index++);
                    userMap.setSync(topoMap.getBoolean("Auto"));

                    userMap.setDisplayType(layout);
                    userMap.setLevel("organization");
                    // Every migrated map is placed at organization level with this fixed level id.
                    userMap.setLevelId("728be557-1711-4f0c-98f5-2e23a1848fa3");

                    // A topology with no valid nodes gets null here, not an empty list.
                    List<TopoUserNode> topoUserNodes = topoId2NodesMap.get(topoId);
                    userMap.setTopoUserNodes(topoUserNodes);
                    userMaps.add(userMap);
                    topoMapCount++;

                } else {
                    log.error("Object: {}, Data abnormity", topoMap);
                }

            }

            // Links are inserted before maps, so if the map insert throws, the links already
            // stored remain. A ServiceException here marks the table as Failure and the method
            // returns false.
            try {
                topoLinkElementDBService.addTopoLinkElements(topoLinks);
                topologyUserMapDBService.addTopologyUsers(userMaps);
                // The statistics record stores both the source document count and the number of
                // maps actually built, which can be lower when documents were skipped.
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, "Tpo_Topology", count, topoMapCount);
            } catch (ServiceException e) {
                log.error("migrate data: insert datas failed --{}", e);
                migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), "Tpo_Topology", null, null, null);
                return false;
            }
            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), "Tpo_Topology", null, null, null);
            return false;
        }
    }

    /**
     * Turns net-link documents into TopoLinkElement objects and returns only links whose source
     * and target devices were both found; each document with a missing field or endpoint device is
     * logged and left out. Found devices are added to id2DeviceMap, so later calls with the same
     * map reuse them.
     */
    private List<TopoLinkElement> buildLinks(List<Document> topoLinkList, Map<String, Device> id2DeviceMap) {
        List<TopoLinkElement> topoLinks = new ArrayList<>();
        for (Document topoLink : topoLinkList) {
            if (topoLink.get("_id") != null && topoLink.get("Source") != null && topoLink.get("Object") != null) {
                TopoLinkElement link = new TopoLinkElement();
                link.setLinkId(StringUtils.resetId(topoLink.getString("_id")));
                link.setCreateTime(new Date().getTime());

                // LinkMethod 0 maps to LLDP, 1 to USER, and both 2 and 3 to FDB; any other value
                // leaves the detection source unset.
                int linkMethod = topoLink.getInteger("LinkMethod");
                if (0 == linkMethod) {
                    link.setDetectionSource("LLDP");
                }
                if (1 == linkMethod) {
                    link.setDetectionSource("USER");
                }

                if (2 == linkMethod) {
                    link.setDetectionSource("FDB");
                }
                if (3 == linkMethod) {
                    link.setDetectionSource("FDB");
                }

                // Kind 0 gives General, 1 gives LACP, 2 gives General with status Block, 3 gives
                // Logical; only Kind 1 enters the LACP port handling further down.
                int kind = topoLink.getInteger("Kind");
                if (0 == kind) {
                    link.setLinkType("General");  //normal
                }
                if (1 == kind) {
                    link.setLinkType("LACP"); //LACP-link
                }

                if (2 == kind) {
                    link.setLinkType("General"); //MSTP - Block
                    link.setStatus("Block"); //MSTP - Block
                }

                if (3 == kind) {
                    link.setLinkType("Logical");
                }

                //link source
                String source = StringUtils.resetId(topoLink.getString("Source"));
                link.setSource(source);

                //link target
                String target = StringUtils.resetId(topoLink.getString("Object"));
                link.setTarget(target);

                Device srcDevice = id2DeviceMap.get(source);
                if (srcDevice == null) {
					// Only the listed device fields are loaded; the link uses the IP address,
					// system name and network id from them.
					srcDevice = deviceDBService.queryDeviceById(source, new String[] {"deviceRunType","ipAddr","macAddr","networkId","networkName","id","sysName","moduleType","deviceType","status"});
					if (srcDevice != null) {
                        id2DeviceMap.put(source, srcDevice);
                    }
                }

                Device tarDevice = id2DeviceMap.get(target);
                if (tarDevice == null) {
					tarDevice = deviceDBService.queryDeviceById(target, new String[] {"deviceRunType","ipAddr","macAddr","networkId","networkName","id","sysName","moduleType","deviceType","status"});
					if (tarDevice != null) {
                        id2DeviceMap.put(target, tarDevice);
                    }
                }

                link.setSiteId("");  //Site
                link.setNetworkId("");
                if (srcDevice != null && tarDevice != null) {
                    link.setNetworkId(srcDevice.getNetworkId()); //region
                    // The name joins the two device IP addresses with a dash, for example devices
                    // A and B give "A-B".
                    link.setName(srcDevice.getIpAddr() + "-" + tarDevice.getIpAddr());
                } else {
                    link.setName(topoLink.get("_id").toString());
                }

                Object sourceLacpPortValue = topoLink.get("SourceLACPPort");
                Object targetLacpPortValue = topoLink.get("ObjectLACPPort");

                // Missing LACP port arrays leave these as empty lists, which makes the LACP branch
                // skip the link.
                List<Integer> sourceLacpPorts = new ArrayList<>();
                List<Integer> targetLacpPorts = new ArrayList<>();

                if (sourceLacpPortValue != null) {
                    sourceLacpPorts = (List<Integer>) sourceLacpPortValue;
                }

                if (targetLacpPortValue != null) {
                    targetLacpPorts = (List<Integer>) targetLacpPortValue;
                }

                //source port
                String sourcePortIndex = null;
                if (topoLink.getInteger("SourcePort") != null) {
                    sourcePortIndex = topoLink.getInteger("SourcePort").toString();
                    if ("0".equals(sourcePortIndex)) {
                        sourcePortIndex = "";
                    }
                }

                TopoLinkPort sourceLinkPort = new TopoLinkPort();
                sourceLinkPort.setDevIp("");
                sourceLinkPort.setDevName("");
                if (!Utils.isEmpty(sourcePortIndex)) {
                    sourceLinkPort.setPortIndex(sourcePortIndex);
                    sourceLinkPort.setPortName("1/" + sourcePortIndex);
                }
                link.setSourceLinkPort(sourceLinkPort);

                //target port
                String targetPortIndex = null;
                if (topoLink.getInteger("ObjectPort") != null) {
                    targetPortIndex = topoLink.getInteger("ObjectPort").toString();
                    if ("0".equals(targetPortIndex)) {
                        targetPortIndex = "";
                    }
                }

                TopoLinkPort targetLinkPort = new TopoLinkPort();
                targetLinkPort.setDevIp("");
                targetLinkPort.setDevName("");
                if (!Utils.isEmpty(targetPortIndex)) {
                    targetLinkPort.setPortIndex(targetPortIndex);
                    targetLinkPort.setPortName("1/" + targetPortIndex);
                }
                link.setTargetLinkPort(targetLinkPort);

                // Source device data overrides the empty IP, name and network id set earlier; a
                // link without a source device is logged and dropped.
                if (srcDevice != null) {
                    sourceLinkPort.setDevIp(srcDevice.getIpAddr());
                    sourceLinkPort.setDevName(srcDevice.getSysName());
                    link.setSourceNetworkId(srcDevice.getNetworkId()); //region
                    link.setNetworkId(srcDevice.getNetworkId()); //region
                    if (tarDevice != null) {
                        targetLinkPort.setDevIp(tarDevice.getIpAddr());
                        targetLinkPort.setDevName(tarDevice.getSysName());
                        link.setTargetNetworkId(tarDevice.getNetworkId()); //region
                        // For LACP links the source LACP ports each become an active port and a
                        // LacpLink, then the target LACP ports fill in the target side of those
                        // links by position.
                        if (1 == kind) {
                            //LACP-link, active-ports
                            List<ActivePort> blockPorts = new ArrayList<>();

                            List<ActivePort> srcActivePorts = new ArrayList<>();
                            List<ActivePort> tarActivePorts = new ArrayList<>();
                            List<LacpLink> activeLacpLinks = Lists.newArrayList();
                            link.setLacpLinks(activeLacpLinks);

                            // When either side has no LACP ports, continue moves to the next
                            // document, so this link is not added to the returned list.
                            if (Utils.isEmpty(sourceLacpPorts) || Utils.isEmpty(targetLacpPorts)) {
                                continue;
                            }

                            sourceLinkPort.setBlockPorts(blockPorts);
                            sourceLinkPort.setActivePorts(srcActivePorts);
                            for (Integer index : sourceLacpPorts) {
                                ActivePort actPort = new ActivePort();
                                actPort.setPortIndex(index.toString());
                                actPort.setPortName("1/" + index.toString());
                                // Port index 0 keeps index "0" but gets the name "N/A", for
                                // example ports [0, 3] give names "N/A" and "1/3".
                                if (0 == index) {
                                    actPort.setPortName("N/A");
                                }
                                srcActivePorts.add(actPort);
                                //LACP link
                                LacpLink lacpLink = new LacpLink();
                                lacpLink.setSourceDevIp(sourceLinkPort.getDevIp());
                                lacpLink.setSourceDevName(sourceLinkPort.getDevName());
                                lacpLink.setTargetDevIp(targetLinkPort.getDevIp());
                                lacpLink.setTargetDevName(targetLinkPort.getDevName());
                                lacpLink.setSourcePortIndex(actPort.getPortIndex());
                                lacpLink.setSourcePortName(actPort.getPortName());
                                activeLacpLinks.add(lacpLink);
                            }

                            int lacpLkcount = 0;
                            targetLinkPort.setBlockPorts(blockPorts);
                            targetLinkPort.setActivePorts(tarActivePorts);
                            // Pairing is positional: source ports [1, 2, 3] and target ports [4,
                            // 5] give links 1/1→1/4 and 1/2→1/5, while the link for 1/3 keeps no
                            // target port; extra target ports become active ports with no link.
                            for (Integer index : targetLacpPorts) {
                                ActivePort actPort = new ActivePort();
                                actPort.setPortIndex(index.toString());
                                actPort.setPortName("1/" + index.toString());
                                if (0 == index) {
                                    actPort.setPortName("N/A");
                                }
                                tarActivePorts.add(actPort);

                                // pair target ports with the source-side LACP links in order
                                if (lacpLkcount < activeLacpLinks.size()) {
                                    LacpLink lacpLink = activeLacpLinks.get(lacpLkcount++);
                                    lacpLink.setTargetPortIndex(actPort.getPortIndex());
                                    lacpLink.setTargetPortName(actPort.getPortName());
                                }
                            }

                            // When the main source port was missing or 0, it becomes index "0"
                            // with name "N/A"; the interim name "0" is always replaced because the
                            // index was just set to "0".
                            if (Utils.isEmpty(sourceLinkPort.getPortIndex())) {
                                sourceLinkPort.setPortIndex("0");
                                sourceLinkPort.setPortName("0");
                                if ("0".equals(sourceLinkPort.getPortIndex())) {
                                    sourceLinkPort.setPortName("N/A");
                                }
                            }

                            // Same defaulting for the target's main port: a missing or 0
                            // ObjectPort ends as index "0" named "N/A", but only on LACP links.
                            if (Utils.isEmpty(targetLinkPort.getPortIndex())) {
                                targetLinkPort.setPortIndex("0");
                                targetLinkPort.setPortName("0");
                                if ("0".equals(targetLinkPort.getPortIndex())) {
                                    targetLinkPort.setPortName("N/A");
                                }
                            }


                        }
                        // Reached only when both endpoint devices exist and, for LACP links, both
                        // LACP port lists are non-empty.
                        topoLinks.add(link);
                    } else {
                        log.error("Object: {}, link.dst.device is null", topoLink);
                    }

                } else {
                    log.error("Object: {}, link.src.device is null", topoLink);
                }
            } else {
                log.error("Object: {}, link is invaild, Data abnormity", topoLink);
            }
        }
        return topoLinks;
    }
}
