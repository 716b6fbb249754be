/*
 * Carries one topology map's data out of the web API: identifying fields, the network it belongs
 * to, display settings, device counts, the node and link lists, and summary statistics. Lombok
 * fills in constructors, equals, hashCode and toString, while the hand-written setters take the
 * place of the ones @Data would generate. The class holds no logic and no invariants, so callers
 * populate it field by field or through the all-arguments constructor, and any field may be left
 * null.
 */
package com.drarano.dview8.webapi.dto.output.topology;

import com.drarano.dview8.common.model.topology.KeyValue;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Transient;

/**
 * Lombok skips generating any method already written in the class, so the explicit setters below
 * are the ones used; equals and hashCode compare every instance field, including the generated id.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TopoMapDto implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * Each new instance gets a fresh random UUID string, so two maps built without setting an id
     * are never equal; the all-arguments constructor and setId overwrite it.
     */
    @Getter private String id = UUID.randomUUID().toString();
    @Getter private String networkId;
    @Getter private String networkName;
    @Getter private List<String> networkNames;
    @Getter private String site;
    /**
     * Defaults to "star" whenever the no-arguments constructor is used and nothing sets it.
     */
    @Getter private String displayType = "star";
    @Getter private String organization;
    @Getter private String level;
    @Getter private String levelId;
    @Getter private String name;
    /**
     * Boolean wrappers let these flags stay null, meaning unset, as distinct from false.
     */
    @Getter private Boolean sync;
    @Getter private Boolean privateTopo;
    /**
     * Counts are held as strings, so callers must convert them before doing arithmetic.
     */
    @Getter private String manageDeviceCount;
    @Getter private String unmanageDeviceCount;
    @Getter private List<TopoNodeOutDto> nodes;
    @Getter private List<TopoLinkOutDto> links;
    @Getter private List<String> discoveryRanges;
    @Getter private List<KeyValue> deviceStatusCount;
    @Getter private List<KeyValue> deviceAlarmStatistics;
    /**
     * Kept separate from links so the down or unknown links can be read without filtering the full
     * list.
     */
    @Getter private List<TopoLinkOutDto> downUnknowsLinks;
    @Getter private String topoType;
    @Getter private String description;
    @Getter private String customizedTopoId;
    @Getter private List<String> pictures;

    public void setId(String id) {
        this.id = id;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public void setNetworkNames(List<String> networkNames) {
        this.networkNames = networkNames;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSync(Boolean sync) {
        this.sync = sync;
    }

    public void setPrivateTopo(Boolean privateTopo) {
        this.privateTopo = privateTopo;
    }

    public void setManageDeviceCount(String manageDeviceCount) {
        this.manageDeviceCount = manageDeviceCount;
    }

    public void setUnmanageDeviceCount(String unmanageDeviceCount) {
        this.unmanageDeviceCount = unmanageDeviceCount;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through this
     * object.
     */
    public void setNodes(List<TopoNodeOutDto> nodes) {
        this.nodes = nodes;
    }

    public void setLinks(List<TopoLinkOutDto> links) {
        this.links = links;
    }

    public void setDiscoveryRanges(List<String> discoveryRanges) {
        this.discoveryRanges = discoveryRanges;
    }

    public void setDeviceStatusCount(List<KeyValue> deviceStatusCount) {
        this.deviceStatusCount = deviceStatusCount;
    }

    public void setDeviceAlarmStatistics(List<KeyValue> deviceAlarmStatistics) {
        this.deviceAlarmStatistics = deviceAlarmStatistics;
    }

    public void setDownUnknowsLinks(List<TopoLinkOutDto> downUnknowsLinks) {
        this.downUnknowsLinks = downUnknowsLinks;
    }

    public void setTopoType(String topoType) {
        this.topoType = topoType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCustomizedTopoId(String customizedTopoId) {
        this.customizedTopoId = customizedTopoId;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }
}
