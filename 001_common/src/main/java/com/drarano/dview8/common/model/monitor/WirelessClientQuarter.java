/*
 * Maps a document of the DView8_WirelessClient_Quarter collection that holds, per device and SSID,
 * the maximum, minimum and average authenticated client counts with a creation time; Lombok
 * supplies accessors and both constructors.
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
@Document(collection = "DView8_WirelessClient_Quarter")
@NoArgsConstructor
@AllArgsConstructor
public class WirelessClientQuarter {

    @Id
    private String id;
    @Indexed
    private String deviceId;
    private String ssidName;
    private Long authenticatedClientsCountMax;
    private Long authenticatedClientsCountMin;
    /**
     * Double, since an average of whole client counts can be fractional.
     */
    private Double authenticatedClientsCountAvg;
    @Indexed
    private Date createTime;
}
