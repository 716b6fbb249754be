/*
 * A serializable record of one network interface on a device, stored as a document in the
 * DView8_Interface MongoDB collection and also written out as JSON. It holds the interface's
 * identity, its owning device, its status, traffic counters and deltas, neighbour and VLAN
 * details. Lombok generates the accessors, and the two constructors decide whether the field
 * defaults apply.
 */
package com.drarano.dview8.common.model.device;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Lombok generates getters, setters, toString, equals and hashCode, and equality compares every
 * non-static field, including the mutable lists and counters.
 */
@Data
@JsonInclude(Include.NON_NULL)
@Document(collection = "DView8_Interface")
public class Interface implements Serializable {
    
    /**
     * Changing this value stops Java serialization from reading instances serialized under the old
     * value.
     */
    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * This is mapped to the MongoDB _id, and Spring Data generates a value when a String id is
     * null on insert.
     */
    @Id
    private String id;
    
    private int index;
    
    private int portIndex;
    
    private String networkId;
    
    /**
     * This single-field index lets queries that filter interfaces by owning device avoid scanning
     * the whole collection.
     */
    @Indexed
    private String deviceId;
   
    private String deviceMacAddr;
    
    private String deviceIp;
    
    private String ipAlias;
    
    private String name;
    
    private String description;
    
    private String type;
    
    private String traffic;
    
    private Long speed;
    
    private String intfMacAddr;
    
    private String adminStatus;
    
    private String linkStatus;
    
    private Double inOctets;
    
    private Double inUcastPkts;
    
    private Double outOctets;
    
    private Double outUcastPkts;
    
    private Double inNUcastPkts;
    
    private Double inErrors;
    
    private Double outNUcastPkts;
    
    private Double outErrors;
    
    private Double inDiscards;
    
    private Double outDiscards;
    
    private Double inOctetsDiff;
    
    private Double outOctetsDiff;
    
    private boolean ifXTable;
    
    private Date createTime;
    
    private Date updateTime;
    
    /**
     * The -1 marks an instance whose monitor time has not been set, and only the no-arg
     * constructor keeps it, because the full constructor overwrites it.
     */
    private long lastMonitorTime = -1;
    
    /**
     * "N/A" holds only for instances built with the no-arg constructor, since the full constructor
     * may store null, which JSON output then omits.
     */
    private String connectedMac = "N/A";
    
    private String connectedIfName = "N/A";
    
    private String detectionSource;
    
    private List<String> learnedMacList;
    
    private List<VlanInfo> vlanInfos;
    
    private Double utilization;
    
    /**
     * This defaults to true under the no-arg constructor, and the full constructor replaces it
     * with the caller's value.
     */
    private boolean vaildPort = true;
    
    private String sysName;
    
    private String modelName;
    
    /**
     * Field initializers such as -1, "N/A" and true apply here, and Jackson and Spring Data
     * mapping can create instances through this constructor.
     */
    public Interface() {
        super();
    }

    /**
     * Every field is assigned exactly as passed, with no defaults or checks, and the list
     * arguments are stored by reference, so the caller's lists stay shared with this object.
     */
    public Interface(String id, int index, int portIndex, String networkId, String deviceId, String deviceMacAddr,
            String deviceIp, String ipAlias, String name, String description, String type, String traffic, Long speed,
            String intfMacAddr, String adminStatus, String linkStatus, Double inOctets, Double inUcastPkts,
            Double outOctets, Double outUcastPkts, Double inNUcastPkts, Double inErrors, Double outNUcastPkts,
            Double outErrors, Double inDiscards, Double outDiscards, Double inOctetsDiff, Double outOctetsDiff,
            boolean ifXTable, Date createTime, Date updateTime, long lastMonitorTime, String connectedMac, String connectedIfName, 
            String detectionSource, List<String> learnedMacList, List<VlanInfo> vlanInfos, Double utilization, boolean vaildPort, String sysName, 
            String modelName) {
        super();
        this.id = id;
        this.index = index;
        this.portIndex = portIndex;
        this.networkId = networkId;
        this.deviceId = deviceId;
        this.deviceMacAddr = deviceMacAddr;
        this.deviceIp = deviceIp;
        this.ipAlias = ipAlias;
        this.name = name;
        this.description = description;
        this.type = type;
        this.traffic = traffic;
        this.speed = speed;
        this.intfMacAddr = intfMacAddr;
        this.adminStatus = adminStatus;
        this.linkStatus = linkStatus;
        this.inOctets = inOctets;
        this.inUcastPkts = inUcastPkts;
        this.outOctets = outOctets;
        this.outUcastPkts = outUcastPkts;
        this.inNUcastPkts = inNUcastPkts;
        this.inErrors = inErrors;
        this.outNUcastPkts = outNUcastPkts;
        this.outErrors = outErrors;
        this.inDiscards = inDiscards;
        this.outDiscards = outDiscards;
        this.inOctetsDiff = inOctetsDiff;
        this.outOctetsDiff = outOctetsDiff;
        this.ifXTable = ifXTable;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.lastMonitorTime = lastMonitorTime;
        this.connectedMac = connectedMac;
        this.connectedIfName = connectedIfName;
        this.detectionSource = detectionSource;
        this.learnedMacList = learnedMacList;
        this.vlanInfos = vlanInfos;
        this.utilization = utilization;
        this.vaildPort = vaildPort;
        this.sysName = sysName;
        this.modelName = modelName;
    }
    
}
