/*
 * Stores one radio interface's status on a managed access point as a MongoDB document, with Lombok
 * generating accessors, equality, toString and both constructors; queries by switch or AP id use
 * the indexed fields.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;
import java.util.List;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@ToString
@Document(collection = "DView8_ManagedAP_Radio_Status")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ManagedAPRadioStatus {
    /**
     * Spring Data maps this to the document's _id field.
     */
    @Id
    private String id;
    @Indexed
    private String switchId;
    @Indexed
    private String apId;
    private String apMac;
    private String radioInterface;
    private String mac;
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
    private List<Integer> supportedChannels;
	
	/**
	 * Both creation fields are set independently, since no code here keeps them in sync.
	 */
	private Date createTime;
    private long createTimestamp;

}
