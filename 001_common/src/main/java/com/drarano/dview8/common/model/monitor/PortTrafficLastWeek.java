/*
 * Weekly counterpart of the port traffic records, with identical fields but stored in the separate
 * LastWeek collection, so each period's sums are read and written independently.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Document(collection = "DView8_PortTraffic_LastWeek")
public class PortTrafficLastWeek {
    /**
     * This field is stored as the document's _id, so two records with the same trafficId cannot
     * coexist in the collection.
     */
    @Id
    private String trafficId;
    @Indexed
    private String deviceId;//设备ID
    private int ifIndex;//端口号
    private Double ifInOctetsSum;//接收流量的总和
    private Double ifOutOctetsSum;//发送流量的总和
    private Date updateTime;//流量更新时间
}
