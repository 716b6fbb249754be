/*
 * Same fields as the quarter document, but stored in DView8_WirelessClient_Week; Lombok generates
 * accessors, equals, hashCode and the no-argument and all-field constructors.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "DView8_WirelessClient_Week")
@NoArgsConstructor
@AllArgsConstructor
public class WirelessClientWeek {

    @Id
    private String id;
    /**
     * Indexed, like createTime, so queries filtering on a device need not scan the whole
     * collection.
     */
    @Indexed
    private String deviceId;
    private String ssidName;
    private Long authenticatedClientsCountMax;
    private Long authenticatedClientsCountMin;
    private Double authenticatedClientsCountAvg;
    @Indexed
    private Date createTime;
}
