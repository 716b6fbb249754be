/*
 * Maps one document of the DView8_Ping_Quarter collection, holding response-time extremes and
 * average plus ping and online counts for a device at a createTime.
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
 * The Lombok all-args constructor takes the fields in declaration order, pingId first and
 * createTime last.
 */
@Data
@Document(collection = "DView8_Ping_Quarter")
@AllArgsConstructor
@NoArgsConstructor
@CompoundIndexes({ @CompoundIndex(name = "deviceId_1_createTime_1", def = "{'deviceId': 1, 'createTime': 1}") })
public class PingQuarter {
    @Id
    private String pingId;

    @Indexed
    private String deviceId;

    private Long responseTimeMax;

    private Long responseTimeMin;

    private Long responseTimeAvg;

    private Integer pingCount;

	private Integer onlineCount;

    // createTime has its own index too, so queries on time alone across all devices can use an
    // index.
    @Indexed
    private Date createTime;
}
