/*
 * Holds one record as a mutable bean over DViewDto, made of nine fields. These are an id, a device
 * id, three int port numbers, two Strings of member and active ports, a port type String and a
 * long timestamp. equals checks DViewDto's equals, then the four primitives, then the five
 * references. hashCode folds the same nine fields onto DViewDto's hash with multiplier 59, so
 * equal objects hash alike.
 */
package com.drarano.dview8.common.dto.monitor;

import com.drarano.dview8.common.core.base.DViewDto;

public class LACPLinkAggreInfoDTO extends DViewDto {
    /**
     * Serialization version id shared with the other DTOs in this package; changing it breaks
     * deserializing instances written earlier.
     */
    private static final long serialVersionUID = -7456608944842690074L;
    private String id;
    private String deviceId;
    /**
     * The three int port fields default to 0 under the no-arg constructor, so 0 cannot be told
     * apart from a value never set.
     */
    private int portIndex;
    private int masterPort;
    /**
     * memberPorts and activePorts are kept as opaque Strings, and equals compares them as whole
     * text. The same ports written in another order or with other spacing therefore count as
     * different.
     */
    private String memberPorts;
    private String activePorts;
    private String portType;
    private int floodingPort;
    private long createTimestamp;

    public String getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getPortIndex() {
        return portIndex;
    }

    public int getMasterPort() {
        return masterPort;
    }

    public String getMemberPorts() {
        return memberPorts;
    }

    public String getActivePorts() {
        return activePorts;
    }

    public String getPortType() {
        return portType;
    }

    public int getFloodingPort() {
        return floodingPort;
    }

    public long getCreateTimestamp() {
        return createTimestamp;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPortIndex(final int portIndex) {
        this.portIndex = portIndex;
    }

    public void setMasterPort(final int masterPort) {
        this.masterPort = masterPort;
    }

    public void setMemberPorts(final String memberPorts) {
        this.memberPorts = memberPorts;
    }

    public void setActivePorts(final String activePorts) {
        this.activePorts = activePorts;
    }

    public void setPortType(final String portType) {
        this.portType = portType;
    }

    public void setFloodingPort(final int floodingPort) {
        this.floodingPort = floodingPort;
    }

    public void setCreateTimestamp(final long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    @Override
    public String toString() {
        // Prints every field through its getter, with null Strings shown as the text null;
        // DViewDto's state is not included.
        return "LACPLinkAggreInfoDTO(id=" + getId() + ", deviceId=" + getDeviceId() + ", portIndex=" + getPortIndex() + ", masterPort=" + getMasterPort() + ", memberPorts=" + getMemberPorts() + ", activePorts=" + getActivePorts() + ", portType=" + getPortType() + ", floodingPort=" + getFloodingPort() + ", createTimestamp=" + getCreateTimestamp() + ")";
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof LACPLinkAggreInfoDTO)) return false;
        final LACPLinkAggreInfoDTO other = (LACPLinkAggreInfoDTO) o;
        if (!other.canEqual(this)) return false;
        // Base-class state is compared before any field of this class, so a mismatch there returns
        // false at once.
        if (!super.equals(o)) return false;
        // The ints and the long are compared with plain != first; any mismatch returns false
        // before a String field is read.
        if (this.getPortIndex() != other.getPortIndex()) return false;
        if (this.getMasterPort() != other.getMasterPort()) return false;
        if (this.getFloodingPort() != other.getFloodingPort()) return false;
        if (this.getCreateTimestamp() != other.getCreateTimestamp()) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$deviceId = this.getDeviceId();
        final Object other$deviceId = other.getDeviceId();
        if (this$deviceId == null ? other$deviceId != null : !this$deviceId.equals(other$deviceId)) return false;
        final Object this$memberPorts = this.getMemberPorts();
        final Object other$memberPorts = other.getMemberPorts();
        if (this$memberPorts == null ? other$memberPorts != null : !this$memberPorts.equals(other$memberPorts))
            return false;
        final Object this$activePorts = this.getActivePorts();
        final Object other$activePorts = other.getActivePorts();
        if (this$activePorts == null ? other$activePorts != null : !this$activePorts.equals(other$activePorts))
            return false;
        final Object this$portType = this.getPortType();
        final Object other$portType = other.getPortType();
        // A null portType matches only another null; otherwise String.equals decides, which is
        // case-sensitive.
        if (this$portType == null ? other$portType != null : !this$portType.equals(other$portType)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof LACPLinkAggreInfoDTO;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // An int field is added directly without hashing. Starting from a base hash h, portIndex 3
        // gives h*59 + 3, and masterPort 7 then gives (h*59 + 3)*59 + 7, with overflow wrapping.
        result = result * PRIME + this.getPortIndex();
        result = result * PRIME + this.getMasterPort();
        result = result * PRIME + this.getFloodingPort();
        final long $createTimestamp = this.getCreateTimestamp();
        // Folds the 64-bit timestamp into 32 bits by XOR-ing its high half onto its low half, the
        // same way as the timestamp in CanManagedAPInfoDTO.
        result = result * PRIME + (int) ($createTimestamp >>> 32 ^ $createTimestamp);
        final Object $id = this.getId();
        // Each String adds its own hash, or 43 when null.
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $deviceId = this.getDeviceId();
        result = result * PRIME + ($deviceId == null ? 43 : $deviceId.hashCode());
        final Object $memberPorts = this.getMemberPorts();
        result = result * PRIME + ($memberPorts == null ? 43 : $memberPorts.hashCode());
        final Object $activePorts = this.getActivePorts();
        result = result * PRIME + ($activePorts == null ? 43 : $activePorts.hashCode());
        final Object $portType = this.getPortType();
        result = result * PRIME + ($portType == null ? 43 : $portType.hashCode());
        return result;
    }

    /**
     * Arguments are positional, with adjacent ints and adjacent Strings, so swapping portIndex
     * with masterPort or memberPorts with activePorts still compiles.
     */
    public LACPLinkAggreInfoDTO(final String id, final String deviceId, final int portIndex, final int masterPort, final String memberPorts, final String activePorts, final String portType, final int floodingPort, final long createTimestamp) {
        this.id = id;
        this.deviceId = deviceId;
        this.portIndex = portIndex;
        this.masterPort = masterPort;
        this.memberPorts = memberPorts;
        this.activePorts = activePorts;
        this.portType = portType;
        this.floodingPort = floodingPort;
        this.createTimestamp = createTimestamp;
    }

    /**
     * Leaves the Strings null and the ints and timestamp 0 for the setters to fill in.
     */
    public LACPLinkAggreInfoDTO() {
    }
}
