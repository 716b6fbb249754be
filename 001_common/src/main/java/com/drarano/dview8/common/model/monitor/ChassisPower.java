/*
 * Maps one chassis power record to a MongoDB collection, holding presence, type and alive values,
 * with Lombok generating accessors, equality and constructors.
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

@Document(collection = "DView8_ChassisPower")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ChassisPower {

    @Id
    private String id;
    
	@Indexed
	private String deviceId;

    private int index;
    
    /**
     * Primitive flags read as false when the stored document lacks them.
     */
    private boolean powerExist;
    
    private String powerType;
    
    private boolean powerAlive;

    private Date createTime;
    
    private long createTimestamp;
}
