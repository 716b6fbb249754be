/*
 * Netflow one-day record for MongoDB, made of the inherited sFlow one-day fields plus a next hop.
 */
package com.drarano.dview8.common.model.netflow;

import com.drarano.dview8.common.model.sflow.SflowPacketOneDay;

import lombok.Data;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Netflow一天范围的流量数据对象
 */
@Document(collection = "NetFlow_samplerData_15min")
@Data
public class NetflowPacketOneDay extends SflowPacketOneDay {
    /**
     * Held as a String, whereas Netflow parses nexthop into a long.
     */
    private String nextHop; // 以太网接口的下一跳地址

}
