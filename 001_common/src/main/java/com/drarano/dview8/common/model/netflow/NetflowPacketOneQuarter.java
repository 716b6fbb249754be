/*
 * Netflow one-quarter record for MongoDB, made of the inherited sFlow one-quarter fields plus a
 * next hop.
 */
package com.drarano.dview8.common.model.netflow;

import com.drarano.dview8.common.model.sflow.SflowPacketOneQuarter;

import lombok.Data;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Netflow一个季度范围的流量数据对象
 */
@Document(collection = "NetFlow_samplerData_1day")
@Data
public class NetflowPacketOneQuarter extends SflowPacketOneQuarter {
    /**
     * Held as a String, whereas Netflow parses nexthop into a long.
     */
    private String nextHop; // 以太网接口的下一跳地址

}
