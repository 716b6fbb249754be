/*
 * Carries one access point radio's wireless statistics as a plain data object. Lombok generates
 * accessors, an empty constructor, an all-fields constructor, and equality that also compares the
 * inherited DViewDto state.
 */
package com.drarano.dview8.common.dto.monitor;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.monitor.ManagedAPTraffic;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class ManagedAPRadioStatisticsDTO extends DViewDto {

    private static final long serialVersionUID = -745660894842690074L;


    /**
     * The all-fields constructor takes its arguments in this declaration order, so reordering or
     * inserting fields changes its signature for callers.
     */
    private String id;
    private String switchId;
    private String apId;
    private String radioInterface;
    private double duplicateFrame;
    private double transmitRetry;
    private long rtsSuccess;
    private long ackFailure;
    private double framesTransmitted;
    private double failedToTransmit;
    private long multipleRetry;
    private long rtsFailure;
    private long fcsError;
    private long wepUndecryptable;
    private List<ManagedAPTraffic> radioTraffic;
    /**
     * Both time fields are set independently; nothing here keeps the Date and the timestamp
     * consistent.
     */
    private Date createTime;
    private long createTimestamp;

}
