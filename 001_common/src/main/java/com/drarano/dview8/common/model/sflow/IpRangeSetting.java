/*
 * Describes an IP range setting that can hold a single address, a network with mask, or an
 * application IP range, tagged by a type string.
 */
package com.drarano.dview8.common.model.sflow;

import lombok.Data;

import java.io.Serializable;

@Data
public class IpRangeSetting implements Serializable {


    /**
     * serialVersionUID
     */

    private static final long serialVersionUID = -4259570092322128344L;
    /**
     * Nothing in this class links this value to which of the other fields is filled.
     */
    private String type;
    private String ipAddress;
    private IpNetwork ipNetwork;
    private AppIpRange appIpRange;

    public IpRangeSetting(String type, String ipAddress, IpNetwork ipNetwork, AppIpRange appIpRange) {
        this.type = type;
        this.ipAddress = ipAddress;
        this.ipNetwork = ipNetwork;
        this.appIpRange = appIpRange;
    }

    public IpRangeSetting() {

    }
}
