/*
 * Places a node in a user-defined topology by node id, network and MAC address, with its location
 * and string x/y coordinates. It has no collection of its own.
 */
package com.drarano.dview8.common.model.topology;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 自定义拓扑中的节点
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TopoUserNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nodeId;
    private String networkId;
    private String macAddr;

    /**
     * 节点位置: center / edge
     */
    private String location;
    private String x;
    private String y;
}
