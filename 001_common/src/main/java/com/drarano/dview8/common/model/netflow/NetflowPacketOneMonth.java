/*
 * Netflow one-month record for MongoDB, made of the inherited sFlow one-month fields plus a next
 * hop.
 */
package com.drarano.dview8.common.model.netflow;

import com.drarano.dview8.common.model.sflow.SflowPacketOneMonth;

import lombok.Data;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Netflow一个月范围的流量数据对象
 */
@Document(collection = "NetFlow_samplerData_8hour")
@Data
public class NetflowPacketOneMonth extends SflowPacketOneMonth {
    /**
     * Text next-hop address, whereas Netflow keeps nexthop as a long.
     */
    private String nextHop;

}
