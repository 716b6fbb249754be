/*
 * Maps one MongoDB document in the DView8_WirelessClient_Hour collection with a single
 * authenticated client count per device and SSID; the TTL index on createTime makes MongoDB delete
 * each document about 4200 seconds, or 70 minutes, after that time.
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
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_WirelessClient_Hour")
public class WirelessClientHour {

    @Id
    private String id;
    /**
     * AC唯一标识
     */
    @Indexed
    private String deviceId;
    private String ssidName ;
    /**
     * Boxed, so it can be null, while the primitive createTimestamp reads 0 when unset; expiry
     * depends only on createTime.
     */
    private Long authenticatedClientsCount;
    /**
     * 创建时间
     */
    @Indexed(expireAfterSeconds = 4200)
    private Date createTime;
    /**
     * 创建时间戳
     */
    private long createTimestamp;

}
