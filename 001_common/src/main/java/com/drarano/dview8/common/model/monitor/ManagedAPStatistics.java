package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 托管AP的统计数据信息,对应DView8_ManagedAP_Statistics集合
 */
@Data
@AllArgsConstructor
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@Document(collection = "DView8_ManagedAP_Statistics")
public class ManagedAPStatistics {

    /**
     * Lombok equality covers every field, this id included, so two records with identical counters
     * but different ids are not equal; an unsaved object has a null id (insert then generates a UUID).
     */
    @Id
    private String id;

    /**
     * Indexed for lookups by switch; switchId and apId carry separate single-field indexes, not a
     * compound one.
     */
    @Indexed
    private String switchId;

    @Indexed
    private String apId;

    private String apMac;

    private double wlanPktsRecvd;

    private double wlanBytesRecvd;

    private double wlanPktsTransmitted;

    private double wlanBytesTransmitted;

    private double ethernetPktsRecvd;

    private double ethernetBytesRecvd;

    private double ethernetMcastPktsRecvd;

    private double ethernetPktsTransmitted;

    private double ethernetBytesTransmitted;

    private double ethernetTransmitErrorCount;

    private double ethernetRecvdErrorCount;

    private double wlanPktsRecvDropped;

    private double wlanBytesRecvDropped;

    private double wlanPktsTransmitDropped;

    private double wlanBytesTransmitDropped;

    private long filteredArpReqs;

    private long arpReqsFromBcastToUcast;

    private long broadcastedArpReqs;

    private Date createTime;

    /**
     * Kept beside createTime; nothing in this class keeps the two consistent, so whoever builds
     * the record must set both.
     */
    private long createTimestamp;

}
