/*
 * Maps one MongoDB document in the DView8_WirelessClient_Month collection, with the same fields as
 * the day-level class: maximum, minimum and average authenticated client counts per device and
 * SSID, indexed on deviceId and createTime.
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
@Document(collection = "DView8_WirelessClient_Month")
public class WirelessClientMonth {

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
    /**
     * Average is a Double while max and min are Long, so a mean such as 7.5 is kept without
     * rounding.
     */
    private Double authenticatedClientsCountAvg;
    /**
     * 创建时间
     */
    @Indexed
    private Date createTime ;

}
