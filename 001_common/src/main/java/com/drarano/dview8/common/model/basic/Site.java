/*
 * Stores a named site of an organization in DView8_Site, keeping each time both as a Date and as a
 * long.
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
@Document(collection = "DView8_Site")
public class Site {

    @Id
    private String id;

    private String name;

    private String orgId;

    private Date createTime;

    private Date updateTime;

    /**
     * Primitive long, so an unset value reads 0 instead of null.
     */
    private long createTimestamp;

    private long updateTimestamp;

}
