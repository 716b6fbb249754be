/*
 * Holds an organization's networks in two forms: domain Network objects kept out of JSON, and
 * NetworkDTO objects that Jackson serializes along with orgId.
 */
package com.drarano.dview8.common.model.network;

import com.drarano.dview8.common.dto.network.NetworkDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Networks implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Ignored by Jackson both ways via the field and setter annotations, so JSON carries only
     * networks and orgId.
     */
    @JsonIgnore
    private List<Network> networkDomains;
    private List<NetworkDTO> networks;
    private String orgId;


    public List<Network> getNetworkDomains() {
        return networkDomains;
    }

    public List<NetworkDTO> getNetworks() {
        return networks;
    }

    public String getOrgId() {
        return orgId;
    }

    @JsonIgnore
    public void setNetworkDomains(List<Network> networkDomains) {
        this.networkDomains = networkDomains;
    }

    public void setNetworks(List<NetworkDTO> networks) {
        this.networks = networks;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
