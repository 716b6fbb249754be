/*
 * Netflow one-week record for MongoDB, made of the inherited sFlow one-week fields plus a next
 * hop.
 */
package com.drarano.dview8.common.model.netflow;

import com.drarano.dview8.common.model.sflow.SflowPacketOneWeek;

import lombok.Data;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Netflow一周范围的流量数据对象
 */
@Document(collection = "NetFlow_samplerData_2hour")
@Data
public class NetflowPacketOneWeek extends SflowPacketOneWeek {
    private String nextHop;

}
