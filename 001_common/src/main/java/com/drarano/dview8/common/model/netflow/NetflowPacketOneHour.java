/*
 * Netflow one-hour record for MongoDB, stored in the raw collection, made of the inherited sFlow
 * one-hour fields plus a next hop.
 */
package com.drarano.dview8.common.model.netflow;

import com.drarano.dview8.common.model.sflow.SflowPacketOneHour;

import lombok.Data;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Netflow一小时范围的流量数据对象
 */
@Document(collection = "Netflow_samplerData_raw")
@Data
public class NetflowPacketOneHour extends SflowPacketOneHour {
    private String nextHop;

}
