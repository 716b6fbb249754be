/*
 * Maps one chassis control module LED record to a MongoDB collection, with Lombok generating
 * accessors, equality and constructors; the all-arguments constructor takes the fields in
 * declaration order.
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

@Document(collection = "DView8_ChassisControlModuleLED")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ChassisControlModuleLED {

    
    @Id
    private String id;

	@Indexed
	private String deviceId;  
    
    /**
     * Boxed, so it stays null when the stored document lacks it, whereas the int fields below read
     * as 0.
     */
    private Integer index;

    private int console;
    
    private int master;
    
    private int cpuUtilization;
    
    private int mgmtPortSpeed;
    
    private String mgmtPortStatus;
    
    private Date createTime;
    
    private long createTimestamp;
}
