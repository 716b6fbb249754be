/*
 * Maps one stored record of a device port's summed inbound and outbound octets to the MongoDB
 * collection named below; Lombok generates accessors, equals, hashCode, toString and both
 * constructors.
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
@Document(collection = "DView8_PortTraffic_LastMonth")
public class PortTrafficLastMonth {
    @Id
    private String trafficId;
    @Indexed
    private String deviceId;//设备ID
    private int ifIndex;//端口号
    /**
     * Unlike the primitive ifIndex, which defaults to 0, these boxed sums stay null when the
     * no-args constructor is used and nothing sets them.
     */
    private Double ifInOctetsSum;//接收流量的总和
    private Double ifOutOctetsSum;//发送流量的总和
    private Date updateTime;//流量更新时间
}
