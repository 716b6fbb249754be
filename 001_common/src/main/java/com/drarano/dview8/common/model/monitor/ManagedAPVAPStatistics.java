/*
 * Maps one per-VAP statistics sample from a managed AP radio to a document in the named MongoDB
 * collection. Lombok generates accessors, equals, hashCode, toString, a no-argument constructor
 * for mapping and an all-arguments constructor whose parameters follow field order.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Document(collection = "DView8_ManagedAP_VAP_Statistics")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ManagedAPVAPStatistics
{
    @Id
    private String id;
    /**
     * switchId and apId each get a separate single-field index, so queries filtering on either one
     * alone can use an index.
     */
    @Indexed
    private String switchId;
    @Indexed
    private String apId;
    private String apMac;
    private String radioInterface;
    private String vapId;
    private long clientAssociationFailures;
    private long clientAuthenticationFailures;
    private double wlanPktsRecvd;
    private double wlanBytesRecvd;
    private double wlanPktsTransmitted;
    private double wlanBytesTransmitted;
    private double wlanPktsRecvDropped;
    private double wlanBytesRecvDropped;
    private double wlanPktsTransmitDropped;
    private double wlanBytesTransmitDropped;

    private Date createTime;
    private long createTimestamp;
}
