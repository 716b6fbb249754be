/*
 * Same shape as the monthly and weekly port traffic records, but mapped to its own quarter
 * collection, whose name is used exactly as written.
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
@Document(collection = "DView8_PortTraffic_LastQuater")
public class PortTrafficLastQuarter {
    /**
     * The generated all-args constructor takes fields in declaration order: trafficId, deviceId,
     * ifIndex, the two sums, then updateTime. Reordering fields changes its parameters.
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
