/*
 * Carries one device's inventory fields, alarm counts, CPU, memory and temperature readings, sFlow
 * agent details and its sFlow interface list as an output object; Lombok generates the getters,
 * setters, equals, hashCode, toString and both constructors.
 */
package com.drarano.dview8.webapi.dto.output.device;

import com.drarano.dview8.webapi.dto.output.sflow.SflowInterfaceOutDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceSflowOutDto {
    private String id;
    private String macAddr;
    private String ipAddr;
    private String sysName;
    private String status;
    private String vendor;
    private String modelName;
    private String deviceTypeName;
    private String category;
    private String serialNumber;
    private String categoryImage;
    private List<String> alarmLevels; // 告警

    private Long infoNumber;

    private Long warningNumber;

    private Long criticalNumber;
    private Integer levelOrder;
    private Integer cpu;
    private Long cpuTime;
    private Integer memory;
    private Long memoryTime ;
    private Integer temperature;
    private Long temperatureTime;
    private String temperatureUnit;
    private String upTime;
    private Long upTimeStamp;
    private String hwVersion;
    private String fwVersion;
    private String networkId;
    private String networkName;
    private String probeId;
    private String probeName;
    private String siteId;
    private String siteName;
    private List<String> templateIds;

    /**
     * Lombok names these accessors getSFlowVersion and setSFlowVersion, and likewise for the other
     * sFlow fields.
     */
    private String sFlowVersion;

    private String sFlowAgentAddress;

    private String sFlowAgentState;

    private List<SflowInterfaceOutDto> sflowInterfaceOutDtos;
}
