/*
 * Serializable Lombok bean tying an association id to one network's id, name and IP ranges, with
 * all accessors and both constructors generated.
 */
package com.drarano.dview8.common.model.probe;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class AssociatedNetwork implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;
    
    private String associatedNetworkId;
    private String networkId;
    private String networkName;
    /**
     * Protected rather than private, so subclasses can reach the list directly.
     */
    protected List<NetworkIpRange> ipRanges;
}
