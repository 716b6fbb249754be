/*
 * Maps one document of the DView8_Ping_Month collection, with the same response-time, ping-count
 * and online-count fields per device and createTime as the day and quarter documents.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The compound index on deviceId then createTime, both ascending, serves queries for one device
 * over a time range.
 */
@Data
@Document(collection = "DView8_Ping_Month")
@AllArgsConstructor
@NoArgsConstructor
@CompoundIndexes({ @CompoundIndex(name = "deviceId_1_createTime_1", def = "{'deviceId': 1, 'createTime': 1}") })
public class PingMonth {
    @Id
    private String pingId;

    @Indexed
    private String deviceId;

    private Long responseTimeMax;

    private Long responseTimeMin;

    private Long responseTimeAvg;

    private Integer pingCount;

	private Integer onlineCount;

    @Indexed
    private Date createTime;
}
