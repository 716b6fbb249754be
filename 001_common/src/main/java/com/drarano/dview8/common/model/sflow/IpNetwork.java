/*
 * Pairs a network segment with its mask as two strings; Lombok generates accessors, equals and
 * hashCode over both fields.
 */
package com.drarano.dview8.common.model.sflow;

import lombok.Data;

import java.io.Serializable;

@Data
public class IpNetwork implements Serializable {

    /**
     * serialVersionUID
     */

    private static final long serialVersionUID = -8047239902853891528L;
    /**
     * 网段
     */
    private String ipNetwork;
    /**
     * 网段掩码
     */
    private String networkMask;

    /**
     * Stores both strings as given, with no format check.
     */
    public IpNetwork(String ipNetwork, String networkMask) {
        this.ipNetwork = ipNetwork;
        this.networkMask = networkMask;
    }

    public IpNetwork() {

    }
}
