/*
 * Returns one topology node to API callers by extending the node element with its highest alarm
 * level, per-level alarm counts, linked links and topology maps, recent alarms and utilisation
 * figures. Lombok generates the accessors and the no-argument constructor.
 */
package com.drarano.dview8.webapi.dto.output.topology;

import com.drarano.dview8.common.dto.alarm.AlarmDto;
import com.drarano.dview8.common.model.topology.KeyValue;
import com.drarano.dview8.common.model.topology.TopoNodeElement;
import com.google.common.collect.Lists;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Topology node output, adding alarm and status information to the node element.
 * equals and hashCode include the parent class's properties; toString prints only the properties below.
 */

@NoArgsConstructor
@Data
@EqualsAndHashCode(callSuper = true)
public class TopoNodeOutDto extends TopoNodeElement {
    private static final long serialVersionUID = 1L;


    private String alarmStatus;  //当前景中最高级别告警
    private List<KeyValue> alarmCounts;//不同级别的告警数统计
    /**
     * Starts as an empty list with the no-argument constructor, so callers can add links without a
     * null check. The all-fields constructor replaces it with whatever is passed, which may be
     * null.
     */
    private List<TopoLinkOutDto> associatedLinks = Lists.newArrayList();//所关联的链路
    private List<TopoMapDto> associatedTopoMaps = Lists.newArrayList();//所关联的拓扑和视景
    private List<AlarmDto> recentAlarms;//最近的告警信息
    private String cpu;//CPU利用率
    private String memory;//内存利用率
    private String flashDisk;
    private String availability;
    private String siteName;

    public TopoNodeOutDto(String alarmStatus, List<KeyValue> alarmCounts, List<TopoLinkOutDto> associatedLinks,
                          List<TopoMapDto> associatedTopoMaps, List<AlarmDto> recentAlarms, String cpu, String memory,
                          String flashDisk, String availability, String siteName) {
        // Only the parent's no-argument constructor runs, so no inherited node-element field is
        // filled from these arguments and they must be set through setters.
        super();
        this.alarmStatus = alarmStatus;
        this.alarmCounts = alarmCounts;
        this.associatedLinks = associatedLinks;
        this.associatedTopoMaps = associatedTopoMaps;
        this.recentAlarms = recentAlarms;
        this.cpu = cpu;
        this.memory = memory;
        this.flashDisk = flashDisk;
        this.availability = availability;
        this.siteName = siteName;


    }

}
