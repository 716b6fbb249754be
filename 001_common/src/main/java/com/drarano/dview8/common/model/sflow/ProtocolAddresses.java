/*
 * Wraps protocol mappings as both an entity list and a DTO list; JSON output shows only the DTO
 * list, while Java serialization carries both.
 */
package com.drarano.dview8.common.model.sflow;

import com.drarano.dview8.common.dto.sflow.ProtocolAddressDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class ProtocolAddresses implements Serializable {


    /**
     * serialVersionUID
     */

    private static final long serialVersionUID = 2456915722202011856L;
    public ProtocolAddresses(){

    }
    /**
     * Keeps the caller's list references without copying, so later changes to those lists show
     * through this object.
     */
    public ProtocolAddresses(List<ProtocolAddress> protocolAddresses, List<ProtocolAddressDTO> protocolAddressDTOS){
        this.protocolAddresses = protocolAddresses;
        this.protocolAddressDTOS= protocolAddressDTOS;
    }
    /**
     * 协议映射
     */
    @JsonIgnore
    private List<ProtocolAddress> protocolAddresses;
    private List<ProtocolAddressDTO> protocolAddressDTOS;
}
