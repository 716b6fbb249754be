/*
 * Holds one snapshot of radio status values as a mutable data object, where Lombok's @Data
 * generates the getters, setters, toString, equals and hashCode. It is filled either all at once
 * through the full constructor or empty first and then through the setters.
 */
package com.drarano.dview8.common.dto.monitor;

import com.drarano.dview8.common.core.base.DViewDto;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Date;
import java.util.List;

/**
 * Because callSuper is true, two instances are equal only when the inherited DViewDto part and
 * every field declared here match, and the channel list compares by its contents.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ManagedAPRadioStatusDTO extends DViewDto {

    private static final long serialVersionUID = -745660894842690074L;

    private String id;

    private String switchId;

    private String apId;

    private String apMac;

    private String radioInterface;

    private String mac;

    /**
     * These int fields start at 0 after the no-arg constructor, so an unset value cannot be told
     * apart from a real reading of zero.
     */
    private int channel;

    private String txPower;

    private String authClients;

    private int wlanUtilization;

    private String fixedChannelIndicator;

    private String mcaStatus;

    private String fixedPowerIndicator;

    private String mpaStatus;

    private int neighborCount;

    private String fixedChannelAction;

    private String fixedPowerAction;

    private String fixedPower;

    private String bandwidth;

    /**
     * The list reference is stored as passed, so later changes to the caller's list show up here,
     * and null is kept as null.
     */
    private List<Integer> supportedChannels;

    /**
     * createTime and createTimestamp are set separately, and nothing here keeps them in step.
     */
    private Date createTime;

    private long createTimestamp;



    /**
     * Fields are assigned straight from the parameters, whose order must match at each call site,
     * since swapping two adjacent String arguments still compiles.
     */
    public ManagedAPRadioStatusDTO(String id, String switchId, String apId, String apMac, String radioInterface, String mac, int channel, String txPower, String authClients, int wlanUtilization, String fixedChannelIndicator, String mcaStatus, String fixedPowerIndicator, String mpaStatus, int neighborCount, String fixedChannelAction, String fixedPowerAction, String fixedPower, String bandwidth, List<Integer> supportedChannels, Date createTime, long createTimestamp) {
        this.id = id;
        this.switchId = switchId;
        this.apId = apId;
        this.apMac = apMac;
        this.radioInterface = radioInterface;
        this.mac = mac;
        this.channel = channel;
        this.txPower = txPower;
        this.authClients = authClients;
        this.wlanUtilization = wlanUtilization;
        this.fixedChannelIndicator = fixedChannelIndicator;
        this.mcaStatus = mcaStatus;
        this.fixedPowerIndicator = fixedPowerIndicator;
        this.mpaStatus = mpaStatus;
        this.neighborCount = neighborCount;
        this.fixedChannelAction = fixedChannelAction;
        this.fixedPowerAction = fixedPowerAction;
        this.fixedPower = fixedPower;
        this.bandwidth = bandwidth;
        this.supportedChannels = supportedChannels;
        this.createTime = createTime;
        this.createTimestamp = createTimestamp;
    }


    public ManagedAPRadioStatusDTO() {
    }
}
