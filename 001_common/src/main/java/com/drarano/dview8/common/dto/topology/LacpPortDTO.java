/*
 * Carries one link-aggregation group as a mutable bean: a group id, a master port index, the
 * member port list and string type and state fields. The fields are filled through the
 * all-arguments constructor or the setters. Equality and hashing cover all five fields plus
 * whatever DViewDto's equals and hashCode compare, and toString prints each field in declaration
 * order.
 */
package com.drarano.dview8.common.dto.topology;

import com.drarano.dview8.common.core.base.DViewDto;

import java.util.List;

import org.springframework.data.annotation.Transient;

public class LacpPortDTO extends DViewDto {
    
    /**
     * Spring Data's Transient marks this as excluded from mapping; the constant only fixes the
     * Java serialization version.
     */
    @Transient
    private static final long serialVersionUID = 1L;

    private String groupId;

    private String masterPortIndex;

    /**
     * Stored as given: the constructor and setter keep the caller's list reference, so later
     * changes to that list show up here and in equals and hashCode.
     */
    private List<String> memberPorts;

    private String portType;

    private String portState;

    public String getGroupId() {
        return groupId;
    }

    public String getMasterPortIndex() {
        return masterPortIndex;
    }

    public List<String> getMemberPorts() {
        return memberPorts;
    }

    public String getPortType() {
        return portType;
    }

    public String getPortState() {
        return portState;
    }

    public void setGroupId(final String groupId) {
        this.groupId = groupId;
    }

    public void setMasterPortIndex(final String masterPortIndex) {
        this.masterPortIndex = masterPortIndex;
    }

    public void setMemberPorts(final List<String> memberPorts) {
        this.memberPorts = memberPorts;
    }

    public void setPortType(final String portType) {
        this.portType = portType;
    }

    public void setPortState(final String portState) {
        this.portState = portState;
    }

    @Override
    public String toString() {
        return "LacpPortDTO(groupId=" + this.getGroupId() + ", masterPortIndex=" + this.getMasterPortIndex() + ", memberPorts=" + this.getMemberPorts() + ", portType=" + this.getPortType() + ", portState=" + this.getPortState() + ")";
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof LacpPortDTO)) return false;
        final LacpPortDTO other = (LacpPortDTO) o;
        // canEqual is asked from the other object's side, so a subclass that overrides it can
        // refuse equality and keep equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        // Fields held by DViewDto must match as well before this class's own fields are compared.
        if (!super.equals(o)) return false;
        final Object this$groupId = this.getGroupId();
        final Object other$groupId = other.getGroupId();
        // Null-safe comparison: two nulls match, while one null against a value does not.
        if (this$groupId == null ? other$groupId != null : !this$groupId.equals(other$groupId)) return false;
        final Object this$masterPortIndex = this.getMasterPortIndex();
        final Object other$masterPortIndex = other.getMasterPortIndex();
        if (this$masterPortIndex == null ? other$masterPortIndex != null : !this$masterPortIndex.equals(other$masterPortIndex)) return false;
        final Object this$memberPorts = this.getMemberPorts();
        final Object other$memberPorts = other.getMemberPorts();
        // List equality is element by element in order, so ["1","2"] and ["2","1"] are different
        // groups here.
        if (this$memberPorts == null ? other$memberPorts != null : !this$memberPorts.equals(other$memberPorts)) return false;
        final Object this$portType = this.getPortType();
        final Object other$portType = other.getPortType();
        if (this$portType == null ? other$portType != null : !this$portType.equals(other$portType)) return false;
        final Object this$portState = this.getPortState();
        final Object other$portState = other.getPortState();
        if (this$portState == null ? other$portState != null : !this$portState.equals(other$portState)) return false;
        return true;
    }

    /**
     * A subclass that overrides this should return true only for its own type.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof LacpPortDTO;
    }

    @Override
    public int hashCode() {
        // Starts from DViewDto's hash and folds in each field as result*59 + fieldHash, using 43
        // for a null field, so objects equal under equals hash alike; with a parent hash of 0 and
        // a null groupId, the first step gives 0*59+43 = 43.
        final int PRIME = 59;
        int result = super.hashCode();
        final Object $groupId = this.getGroupId();
        result = result * PRIME + ($groupId == null ? 43 : $groupId.hashCode());
        final Object $masterPortIndex = this.getMasterPortIndex();
        result = result * PRIME + ($masterPortIndex == null ? 43 : $masterPortIndex.hashCode());
        final Object $memberPorts = this.getMemberPorts();
        result = result * PRIME + ($memberPorts == null ? 43 : $memberPorts.hashCode());
        final Object $portType = this.getPortType();
        result = result * PRIME + ($portType == null ? 43 : $portType.hashCode());
        final Object $portState = this.getPortState();
        result = result * PRIME + ($portState == null ? 43 : $portState.hashCode());
        return result;
    }

    /**
     * Assigns every field without checks, so null is accepted for each.
     */
    public LacpPortDTO(final String groupId, final String masterPortIndex, final List<String> memberPorts, final String portType, final String portState) {
        this.groupId = groupId;
        this.masterPortIndex = masterPortIndex;
        this.memberPorts = memberPorts;
        this.portType = portType;
        this.portState = portState;
    }

    /**
     * Leaves every field null until the setters fill them.
     */
    public LacpPortDTO() {
    }
}
