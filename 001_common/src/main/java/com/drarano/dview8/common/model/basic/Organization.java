/*
 * Stores one organization, with its country, time zone and custom logo, in DView8_Organization,
 * with Lombok-generated accessors and constructors.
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
@Document(collection = "DView8_Organization")
public class Organization {

    /**
     * Stored as _id; Site and MailServer carry an orgId field of the same name.
     */
    @Id
    private String orgId;

    private String name;

    private String country;

    private String timeZone;

    private String customizeLogo;

    /**
     * Identity of this installation.
     */
    private String dview8Id;

    private Date createTime;

    private Date updateTime;

}
