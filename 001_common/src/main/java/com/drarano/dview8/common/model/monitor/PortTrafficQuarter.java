/*
 * Maps a per-port traffic record to a MongoDB collection through Spring Data annotations. Lombok
 * generates the accessors, equals/hashCode, toString and both constructors.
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
import lombok.ToString;

@Document(collection = "DView8_PortTraffic_Quarter")
@CompoundIndexes({ @CompoundIndex(name = "deviceId_1_createTime_1", def = "{'deviceId': 1, 'createTime': 1}")})
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class PortTrafficQuarter {
	
	// Spring Data maps this field to the document's _id.
	@Id
	private String trafficId;
	
	@Indexed
	private String deviceId;
	
	// This is a primitive int, so a document lacking it loads as 0 rather than null.
	private int ifIndex;
	
	// The boxed Double fields stay null when the stored document omits them.
	private Double ifInOctetsSum;

	private Double ifOutOctetsSum;
	
	private Double ifInUcastPktsSum;
	
	private Double ifInNUcastPktsSum;
	
	private Double ifInErrorsSum;
	
	private Double ifInDiscardsSum;
	
	private Double ifOutUcastPktsSum;
	
	private Double ifOutNUcastPktsSum;
	
	private Double ifOutErrorsSum;
	
	private Double ifOutDiscardsSum;
	

	private Double portInUnknowProtosSum;
	
	private Double receivedSpeedMax;
	
	private Double receivedSpeedMin;
	
	private Double receivedSpeedAvg;
	
	private Double transmittedSpeedMax;
	
	private Double transmittedSpeedMin;
	
	private Double transmittedSpeedAvg;
	
	private Double ifInPpsMax; //每秒接收数据包最大数
	
	private Double ifInPpsMin; //每秒接收数据包最小数
	
	private Double ifInPpsAvg; //每秒接收数据包平均数
	
	private Double ifOutPpsMax; //每秒发送数据包最大数
	
	private Double ifOutPpsMin; //每秒发送数据包最小数
	
	private Double ifOutPpsAvg; //每秒发送数据包平均数
	
	// This separate index supports queries on createTime alone.
	@Indexed
    private Date createTime;
}
