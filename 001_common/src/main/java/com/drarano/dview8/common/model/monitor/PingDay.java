/*
 * Maps one document of the DView8_Ping_Day MongoDB collection: maximum, minimum and average
 * response times plus ping and online counts for a device at a createTime. Lombok generates
 * accessors, equals, hashCode and both constructors.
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

@Data
@Document(collection = "DView8_Ping_Day")
@AllArgsConstructor
@NoArgsConstructor
@CompoundIndexes({ @CompoundIndex(name = "deviceId_1_createTime_1", def = "{'deviceId': 1, 'createTime': 1}") })
public class PingDay {
    // pingId is stored as the document's _id.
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
