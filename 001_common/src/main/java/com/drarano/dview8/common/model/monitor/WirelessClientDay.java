/*
 * Maps one MongoDB document in the DView8_WirelessClient_Day collection, holding the maximum,
 * minimum and average authenticated client counts for a device and SSID, with deviceId and
 * createTime indexed for lookups.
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

/**
 * The generated all-arguments constructor takes the fields in declaration order, so reordering
 * fields changes its parameter order.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_WirelessClient_Day")
public class WirelessClientDay {

    @Id
    private String id;
    /**
     * AC唯一标识
     */
    @Indexed
    private String deviceId;
    private String ssidName ;
    private Long authenticatedClientsCountMax;
    private Long authenticatedClientsCountMin;
    private Double authenticatedClientsCountAvg;
    /**
     * 创建时间
     */
    @Indexed
    private Date createTime ;

}
