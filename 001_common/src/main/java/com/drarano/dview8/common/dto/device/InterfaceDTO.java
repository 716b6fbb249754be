/*
 * Describes one network interface together with its device's IP, MAC, system name, model and
 * network. It holds the interface's index, name, type, speed, MTU, MAC and status, its traffic
 * counters with their unit strings, the neighbour it connects to, its learned MACs and its VLANs.
 */
package com.drarano.dview8.common.dto.device;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.device.VlanInfo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class InterfaceDTO extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String deviceId;
    private String deviceIp;
    private String deviceMacAddr;
    private String sysName;
    private String modelName;
    private String networkName;
    /**
     * index and portIndex are primitive ints, so an unset value reads as 0 rather than null,
     * unlike the boxed fields around them.
     */
    private int index;
    private int portIndex;
    private String name;
    private String description;
    private String type;
    private Long speed;
    private Double mtu;
    private String intfMacAddr;
    private String status;
    private Double inOctets;
    private String inOctetsUnit;
    private Double inUcastPkts;
    private Double outOctets;
    private String outOctetsUnit;
    private Double outUcastPkts;
    private String connectedIfName;
    private String connectedMac;
    private String connectedId;
    private String connectedIp;
    private String connectedSysName;
    private List<String> learnedMacList;
    private List<VlanInfo> vlanInfos;
    private Long updateTimestamp;
}
