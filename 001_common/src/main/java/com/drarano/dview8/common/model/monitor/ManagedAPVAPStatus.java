/*
 * Maps one VAP status snapshot, with its MAC, SSID and authenticated client count, to a document
 * in the named MongoDB collection; Lombok supplies accessors and both constructors.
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

@Document(collection = "DView8_ManagedAP_VAP_Status")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ManagedAPVAPStatus
{
    @Id
    private String id;
    @Indexed
    private String switchId;
    @Indexed
    private String apId;
    private String apMac;
    private String radioInterface;
    private String vapId;
    private String mac;
    private String ssid;
    /**
     * Stored as an int, unlike the long failure counters in the statistics document.
     */
    private int authClientsCount;

    private Date createTime;
    private long createTimestamp;
}
