/*
 * Holds one SSID record for an access point, together with the radio and virtual AP it belongs to.
 * It is stored as a MongoDB document in the DView8_WirelessSSID collection, and Lombok generates
 * its accessors, equals, hashCode and toString.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * The all-arguments constructor takes every field in declaration order, so adding or reordering
 * fields changes its signature for all callers.
 */
@Data
@Document(collection = "DView8_WirelessSSID")
@NoArgsConstructor
@AllArgsConstructor
public class WirelessSSID {

    @Id
    private String id;

    /**
     * Indexed like apId, so lookups by device or by access point avoid a full collection scan.
     */
    @Indexed
    private String deviceId;

    @Indexed
    private String apId;

    private String managedApMac;

    private int ssidIndex;

    private String ssidName;

    private String ssidMac;

    private String ssidAuthenticationMode;

    private String ssidState;

    private int index;

    private String primarySsid;

    private String radioId;

    private String radioState;

    private String radioBand;

    private String radioName;

    private String radioMac;

    private long channel;

    private String vapId;

    private String apMode;

    private String interfaceName;

    private String wifiMode;

    private Date createTime;

    private long createTimestamp;
}
