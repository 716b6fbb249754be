/*
 * Maps each port record to one document in the MongoDB collection DView8_PrivatePort. Lombok
 * generates accessors, equals, hashCode, toString and both constructors, and the all-args
 * constructor takes the fields in declaration order.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_PrivatePort")
public class PrivatePort {

    @Id
    private String id;
    /**
     * The index speeds up queries that filter by device. It is not unique, so many port documents
     * can share one deviceId.
     */
    @Indexed
    private String deviceId;
    private int ifIndex;
    private String mediumType;
    private int unitID;
    private String portType;
    private String linkStatus;
    private String nwayStatus;
    private String errorDisabled;
    private String disabledReason;
    private Date createTime;
    private Date updateTime;
    private long createTimestamp;
    private long updateTimestamp;
}
