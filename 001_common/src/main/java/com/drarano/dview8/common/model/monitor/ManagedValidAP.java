/*
 * Maps each document of the DView8_ManagedValidAP MongoDB collection to this object, with Lombok
 * generating accessors, equals, hashCode, toString and no-argument and all-fields constructors.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Document(collection = "DView8_ManagedValidAP")
public class ManagedValidAP {

    /**
     * The id is left null before insert so insert generates a UUID.
     */
    @Id
    private String id;

    private String switchId;
    private String wsAPMacAddress;
    private String wsAPMode;
    private String wsUseAPProfileId;
    private String wsAPConfigRowStatus;
    private String wsAPLocation;
    private Date createTime;
    /**
     * Unlike createTime, this primitive field reads as zero rather than null when unset.
     */
    private long createTimestamp;
}
