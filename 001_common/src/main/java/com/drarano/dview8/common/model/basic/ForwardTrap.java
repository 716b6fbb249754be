/*
 * Trap forwarding target in DView8_ForwardTrap: a destination host and port, with forwardTrapId
 * mapped to the MongoDB _id through @Id and create and update Dates.
 */
package com.drarano.dview8.common.model.basic;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_ForwardTrap")
public class ForwardTrap {

    @Id
    private String forwardTrapId;

    private String destinationHost;

    private Integer destinationPort;

    private Date createTime;

    private Date updateTime;

}
