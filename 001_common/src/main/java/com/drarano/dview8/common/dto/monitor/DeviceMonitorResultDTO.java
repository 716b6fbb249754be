/*
 * Holds one monitoring result as a mutable bean over DViewDto: a result id, a device id, a monitor
 * template id, a double reading and a Date. It is filled through the five-argument constructor or
 * the no-arg constructor plus setters. equals and hashCode cover all five fields plus DViewDto's
 * own comparison and hash, with the same null rules as the other DTOs here. Only the double gets
 * special handling.
 */
package com.drarano.dview8.common.dto.monitor;

import com.drarano.dview8.common.core.base.DViewDto;

import java.util.Date;

/**
 * 监控值结果实体
 **/
public class DeviceMonitorResultDTO extends DViewDto {
    /**
     * Serialization version id; changing it breaks deserializing instances written earlier.
     */
    private static final long serialVersionUID = -7456608944842690074L;
    private String resultId;
    private String deviceId;
    private String monitorTemplateId;
    /**
     * Primitive double, so it defaults to 0.0 and is never null; NaN and infinities are stored as
     * given.
     */
    private double monitorValue;
    private Date createDate;

    public String getResultId() {
        return resultId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMonitorTemplateId() {
        return monitorTemplateId;
    }

    public double getMonitorValue() {
        return monitorValue;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setResultId(final String resultId) {
        this.resultId = resultId;
    }

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMonitorTemplateId(final String monitorTemplateId) {
        this.monitorTemplateId = monitorTemplateId;
    }

    public void setMonitorValue(final double monitorValue) {
        this.monitorValue = monitorValue;
    }

    /**
     * Keeps the caller's Date object itself, so changing that Date later changes this DTO's
     * equals, hashCode and toString results.
     */
    public void setCreateDate(final Date createDate) {
        this.createDate = createDate;
    }

    @Override
    public String toString() {
        return "DeviceMonitorResultDTO(resultId=" + getResultId() + ", deviceId=" + getDeviceId() + ", monitorTemplateId=" + getMonitorTemplateId() + ", monitorValue=" + getMonitorValue() + ", createDate=" + getCreateDate() + ")";
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DeviceMonitorResultDTO)) return false;
        final DeviceMonitorResultDTO other = (DeviceMonitorResultDTO) o;
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        // Double.compare rather than == makes NaN equal to NaN and 0.0 unequal to -0.0. This
        // matches the bit pattern used in hashCode, so equal objects still hash alike.
        if (Double.compare(this.getMonitorValue(), other.getMonitorValue()) != 0) return false;
        final Object this$resultId = this.getResultId();
        final Object other$resultId = other.getResultId();
        if (this$resultId == null ? other$resultId != null : !this$resultId.equals(other$resultId)) return false;
        final Object this$deviceId = this.getDeviceId();
        final Object other$deviceId = other.getDeviceId();
        if (this$deviceId == null ? other$deviceId != null : !this$deviceId.equals(other$deviceId)) return false;
        final Object this$monitorTemplateId = this.getMonitorTemplateId();
        final Object other$monitorTemplateId = other.getMonitorTemplateId();
        if (this$monitorTemplateId == null ? other$monitorTemplateId != null : !this$monitorTemplateId.equals(other$monitorTemplateId))
            return false;
        final Object this$createDate = this.getCreateDate();
        final Object other$createDate = other.getCreateDate();
        // Date.equals compares the millisecond time values, so two distinct Date objects for the
        // same instant match.
        if (this$createDate == null ? other$createDate != null : !this$createDate.equals(other$createDate))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof DeviceMonitorResultDTO;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        // doubleToLongBits gives every NaN the same bits, and the 64 bits are then folded by
        // XOR-ing the high half onto the low half. For 1.0 the bits are 0x3FF0000000000000, so the
        // fold yields 0x3FF00000.
        final long $monitorValue = Double.doubleToLongBits(this.getMonitorValue());
        result = result * PRIME + (int) ($monitorValue >>> 32 ^ $monitorValue);
        final Object $resultId = this.getResultId();
        result = result * PRIME + ($resultId == null ? 43 : $resultId.hashCode());
        final Object $deviceId = this.getDeviceId();
        result = result * PRIME + ($deviceId == null ? 43 : $deviceId.hashCode());
        final Object $monitorTemplateId = this.getMonitorTemplateId();
        result = result * PRIME + ($monitorTemplateId == null ? 43 : $monitorTemplateId.hashCode());
        final Object $createDate = this.getCreateDate();
        result = result * PRIME + ($createDate == null ? 43 : $createDate.hashCode());
        return result;
    }

    /**
     * Arguments are positional and the first three are all String, so swapping ids still compiles;
     * the double and Date are stored as passed.
     */
    public DeviceMonitorResultDTO(final String resultId, final String deviceId, final String monitorTemplateId, final double monitorValue, final Date createDate) {
        this.resultId = resultId;
        this.deviceId = deviceId;
        this.monitorTemplateId = monitorTemplateId;
        this.monitorValue = monitorValue;
        this.createDate = createDate;
    }

    public DeviceMonitorResultDTO() {
    }
}
