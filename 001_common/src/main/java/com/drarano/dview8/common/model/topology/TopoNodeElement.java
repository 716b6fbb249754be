/*
 * Stores one topology node in DView8_TopoNode, keyed by its device id, with its network, name, IP,
 * MAC, model, type, status, location and x/y position.
 */
package com.drarano.dview8.common.model.topology;

import java.io.Serializable;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 拓扑节点，以nodeId（设备ID）为文档ID
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_TopoNode")
public class TopoNodeElement implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * Because nodeId is the _id and networkId is not part of the key, a device has at most one
     * node document across all networks.
     */
    @Id
    private String nodeId;
    private String networkId;
    private String networkName;
    private String name;
    private String ip;
    private String macAddr;
    private String model;
    private String type;
    private String secondaryType;
    private String status;

    /**
     * 节点位置: center / edge
     */
    private String location;
    /**
     * Coordinates are kept as strings, so they must be parsed before any arithmetic.
     */
    private String x;
    private String y;
}
