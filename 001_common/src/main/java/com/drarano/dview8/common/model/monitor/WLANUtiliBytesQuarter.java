/*
 * Maps one MongoDB document holding per-device received and transmitted byte statistics and rx/tx
 * speed statistics, with Lombok generating the accessors and both constructors.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Document(collection = "DView8_WLANUtiliBytes_Quarter")
public class WLANUtiliBytesQuarter {

	/**
	 * Maps to the document's _id field.
	 */
	@Id
    private String id;
    
    /**
     * Indexed so queries filtering on device can use an index.
     */
    @Indexed
    private String deviceId;
    /**
     * Boxed Double fields stay null when no value is set, instead of defaulting to zero.
     */
    private Double receivedDiffSum;
    private Double transmittedDiffSum;
    
    private Double receivedDiffAvg;
    private Double receivedDiffMin;
    private Double receivedDiffMax;
    
    private Double transmittedDiffAvg;
    private Double transmittedDiffMin;
    private Double transmittedDiffMax;
    
    private Double rxSpeedAvg;
    private Double rxSpeedMin;
    private Double rxSpeedMax;
    
    private Double txSpeedAvg;
    private Double txSpeedMin;
    private Double txSpeedMax;
    
    /**
     * Indexed so queries filtering or sorting by time can use an index.
     */
    @Indexed
    private Date createTime;
}
