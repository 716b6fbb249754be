/*
 * A MongoDB document class for one wireless client record, stored in the DView8_Wireless_Client
 * collection. Lombok's @Data generates the getters, setters, equals, hashCode and toString. A
 * record can be built empty and filled through setters, or filled in one call through the
 * all-fields constructor. The deviceId and apId fields carry index annotations, so queries that
 * filter on them can be served by an index.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import lombok.Data;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Because this class declares its own constructors, Lombok generates none, so the two written
 * below are the only ones.
 */
@Data
@Document(collection = "DView8_Wireless_Client")
public class WirelessClient {
    /**
     * Left null on a new object, insert stores the row under a generated UUID; a non-null value
     * is used as the row id.
     */
    @Id
    private String id;

    /**
     * Declares a single-field index that the mapping layer creates when automatic index creation
     * is enabled.
     */
    @Indexed
    private String deviceId;
    private String ip;
    private String mac;
    private String radioInterface;
    private String clientRadioInterface;
    private String ssid;
    private Date authTime;
    private String authenticated;
    /**
     * Boxed Long, so it can be stored as null, unlike the primitive counters below, which default
     * to zero when never set.
     */
    private Long connectionTime;
    /**
     * These traffic counters and rates are doubles, so a missing value reads as 0.0, not null.
     */
    private double rxPackets;
    private double txPackets;
    private double rxBytes;
    private double txBytes;
    private double rxPktDiff;
    private double txPktDiff;
    private double rxBytesDiff;
    private double txBytesDiff;
    private double rxPps;
    private double txPps;
    private double rxBps;
    private double txBps;

    /**
     * Also indexed on its own field; nothing declares a compound index with deviceId.
     */
    @Indexed
    private String apId;
    private String apMacAddress;
    private String clientBSSID;

    private String associatingSwitch;
    private String switchMacAddress;
    private String switchIpAddress;

    /**
     * A primitive int, so an unset index is 0 and can't be told apart from a real index of 0.
     */
    private int index;
    private String protocol;
    private String authenticationType;
    /**
     * The constructor sets createTime and createTimestamp from separate arguments, and nothing in
     * this class keeps the two in step.
     */
    private Date createTime;
    private long createTimestamp;

    public WirelessClient() {
    }

    /**
     * Arguments follow field declaration order; twelve doubles sit side by side, so swapping two
     * of them still compiles and silently stores wrong values.
     */
    public WirelessClient(final String id, final String deviceId, final String ip, final String mac,
                          final String radioInterface, final String clientRadioInterface,
                          final String ssid, final Date authTime, final String authenticated,
                          final Long connectionTime, final double rxPackets, final double txPackets, final double rxBytes,
                          final double txBytes, final double rxPktDiff, final double txPktDiff, final double rxBytesDiff,
                          final double txBytesDiff, final double rxPps, final double txPps, final double rxBps,
                          final double txBps, final String apId, final String apMacAddress, final String clientBSSID,
                          final String associatingSwitch, final String switchMacAddress,
                          final String switchIpAddress, final int index, final String protocol,
                          final String authenticationType, final Date createTime, final long createTimestamp) {
        this.id = id;
        this.deviceId = deviceId;
        this.ip = ip;
        this.mac = mac;
        this.radioInterface = radioInterface;
        this.clientRadioInterface = clientRadioInterface;
        this.ssid = ssid;
        this.authTime = authTime;
        this.authenticated = authenticated;
        this.connectionTime = connectionTime;
        this.rxPackets = rxPackets;
        this.txPackets = txPackets;
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
        this.rxPktDiff = rxPktDiff;
        this.txPktDiff = txPktDiff;
        this.rxBytesDiff = rxBytesDiff;
        this.txBytesDiff = txBytesDiff;
        this.rxPps = rxPps;
        this.txPps = txPps;
        this.rxBps = rxBps;
        this.txBps = txBps;
        this.apId = apId;
        this.apMacAddress = apMacAddress;
        this.clientBSSID = clientBSSID;
        this.associatingSwitch = associatingSwitch;
        this.switchMacAddress = switchMacAddress;
        this.switchIpAddress = switchIpAddress;
        this.index = index;
        this.protocol = protocol;
        this.authenticationType = authenticationType;
        this.createTime = createTime;
        this.createTimestamp = createTimestamp;
    }
}
