package com.drarano.dview8.common.utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.drarano.dview8.common.model.topology.TopoLinkElement;
import com.drarano.dview8.common.model.topology.TopoLinkPort;
import com.drarano.dview8.common.model.topology.TopoUserLinkElement;

/**
 * Helpers for comparing topology links. A link end is a node (device id) and a port of it; the
 * key of a used port is "nodeId_portIndex".
 */
public class TopologyUtils {

    /**
     * Returns null when the node or the port index is missing. Such an end gets no key, so it is
     * never counted or found in a conflict.
     */
    private static String portKey(String nodeId, TopoLinkPort port) {
        if (Utils.isEmpty(nodeId) || port == null || Utils.isEmpty(port.getPortIndex())) {
            return null;
        }
        // E.g. node "dev1" with port index "3" gives "dev1_3".
        return nodeId + "_" + port.getPortIndex();
    }

    private static String portIndex(TopoLinkPort port) {
        return port == null ? null : port.getPortIndex();
    }

    /**
     * Node id to the links (by link id) that start or end at it.
     */
    public static Map<String, Map<String, TopoLinkElement>> buildNodeId2AssociatedTopoLink(
            List<? extends TopoLinkElement> links) {
        // A null list gives an empty map.
        Map<String, Map<String, TopoLinkElement>> rs = new HashMap<>();
        if (links == null) {
            return rs;
        }
        for (TopoLinkElement link : links) {
            if (link == null) {
                continue;
            }
            if (!Utils.isEmpty(link.getSource())) {
                // Links are keyed by link id, so a link whose source and target are the same node
                // is stored once for it. A later link with the same id replaces the earlier one.
                rs.computeIfAbsent(link.getSource(), k -> new LinkedHashMap<>()).put(link.getLinkId(), link);
            }
            if (!Utils.isEmpty(link.getTarget())) {
                rs.computeIfAbsent(link.getTarget(), k -> new LinkedHashMap<>()).put(link.getLinkId(), link);
            }
        }
        return rs;
    }

    /**
     * Used port ("nodeId_portIndex") to the ids of the links that use it.
     */
    public static Map<String, Set<String>> buildNodeId2AssociatedPort2InLink(List<? extends TopoLinkElement> links) {
        // A null list gives an empty map.
        Map<String, Set<String>> rs = new HashMap<>();
        if (links == null) {
            return rs;
        }
        for (TopoLinkElement link : links) {
            if (link == null) {
                continue;
            }
            String sourceKey = portKey(link.getSource(), link.getSourceLinkPort());
            if (sourceKey != null) {
                // A set, so a link that uses the same key at both ends is listed once. Insertion
                // order decides which id findConflict reports first.
                rs.computeIfAbsent(sourceKey, k -> new LinkedHashSet<>()).add(link.getLinkId());
            }
            String targetKey = portKey(link.getTarget(), link.getTargetLinkPort());
            if (targetKey != null) {
                rs.computeIfAbsent(targetKey, k -> new LinkedHashSet<>()).add(link.getLinkId());
            }
        }
        return rs;
    }

    /**
     * The id of another link that uses a port of this link, or null.
     */
    private static String findConflict(TopoLinkElement link, Map<String, Set<String>> portKeys) {
        if (link == null || portKeys == null) {
            return null;
        }
        // The source port is checked before the target port.
        String[] keys = { portKey(link.getSource(), link.getSourceLinkPort()),
                portKey(link.getTarget(), link.getTargetLinkPort()) };
        for (String key : keys) {
            if (key == null || !portKeys.containsKey(key)) {
                continue;
            }
            for (String linkId : portKeys.get(key)) {
                // The link's own id is skipped, so a link already in the map does not conflict
                // with itself. The first other id found is returned.
                if (!Objects.equals(linkId, link.getLinkId())) {
                    return linkId;
                }
            }
        }
        return null;
    }

    /**
     * The id of a (new) link that uses a port of this stored link, or null.
     */
    public static String isPortConflictedInSysLink(TopoLinkElement link, Map<String, Set<String>> linkKeys) {
        // This is the same check as isPortConflicted; the two differ only in which map the caller
        // passes.
        return findConflict(link, linkKeys);
    }

    /**
     * The id of a user link that uses a port of this link, or null.
     */
    public static String isPortConflicted(TopoUserLinkElement link, Map<String, Set<String>> userLinkKeys) {
        return findConflict(link, userLinkKeys);
    }

    /**
     * The link as a user link with the same fields.
     */
    public static TopoUserLinkElement topoLink2UserLink(TopoLinkElement link) {
        if (link == null) {
            return null;
        }
        TopoUserLinkElement rs = new TopoUserLinkElement();
        // Every field is copied one by one, so a field added to TopoLinkElement must be added here
        // as well.
        rs.setLinkId(link.getLinkId());
        rs.setNetworkId(link.getNetworkId());
        rs.setSourceNetworkId(link.getSourceNetworkId());
        rs.setTargetNetworkId(link.getTargetNetworkId());
        rs.setSiteId(link.getSiteId());
        rs.setName(link.getName());
        rs.setStatus(link.getStatus());
        rs.setLinkType(link.getLinkType());
        rs.setDetectionSource(link.getDetectionSource());
        rs.setSource(link.getSource());
        rs.setSourceLinkPort(link.getSourceLinkPort());
        rs.setTarget(link.getTarget());
        rs.setTargetLinkPort(link.getTargetLinkPort());
        rs.setLacpLinks(link.getLacpLinks());
        rs.setIsConflictLink(link.getIsConflictLink());
        rs.setConflictLinkId(link.getConflictLinkId());
        rs.setCreateTime(link.getCreateTime());
        rs.setUpdateTime(link.getUpdateTime());
        return rs;
    }

    /**
     * Whether both links join the same two ports, in either direction.
     */
    public static boolean compareLink(TopoLinkElement a, TopoLinkElement b) {
        if (a == null || b == null) {
            return false;
        }
        // Only node ids and port indexes are compared; other port fields are ignored. Two missing
        // port indexes count as equal.
        boolean same = Objects.equals(a.getSource(), b.getSource())
                && Objects.equals(portIndex(a.getSourceLinkPort()), portIndex(b.getSourceLinkPort()))
                && Objects.equals(a.getTarget(), b.getTarget())
                && Objects.equals(portIndex(a.getTargetLinkPort()), portIndex(b.getTargetLinkPort()));
        // A link read the other way round is the same link, e.g. A:1 to B:2 equals B:2 to A:1.
        boolean reverse = Objects.equals(a.getSource(), b.getTarget())
                && Objects.equals(portIndex(a.getSourceLinkPort()), portIndex(b.getTargetLinkPort()))
                && Objects.equals(a.getTarget(), b.getSource())
                && Objects.equals(portIndex(a.getTargetLinkPort()), portIndex(b.getSourceLinkPort()));
        return same || reverse;
    }

    /**
     * Whether both links join the same two devices, in either direction.
     */
    public static boolean compareLinkByDevice(TopoLinkElement a, TopoLinkElement b) {
        if (a == null || b == null) {
            return false;
        }
        // Ports are ignored here, so parallel links between two devices count as equal.
        return (Objects.equals(a.getSource(), b.getSource()) && Objects.equals(a.getTarget(), b.getTarget()))
                || (Objects.equals(a.getSource(), b.getTarget()) && Objects.equals(a.getTarget(), b.getSource()));
    }
}
