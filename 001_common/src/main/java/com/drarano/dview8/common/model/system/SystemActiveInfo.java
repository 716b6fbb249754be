/*
 * Lombok data holder that Spring Data maps to a MongoDB collection, keyed by a string id.
 */
package com.drarano.dview8.common.model.system;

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
@Document(collection = "DView8_DeviceTemplateInfo")
public class SystemActiveInfo {
    /**
     * Spring Data maps this field to the document's _id.
     */
    @Id
    private String id;
    private String activationFile;
    private String autoUpgradeDV7Probe;
    private Date createTime;
    private Date updateTime;
    /**
     * These defaults hold after no-args construction; the all-args constructor replaces them with
     * its arguments.
     */
    private Date dv8SysUpdateTime = new Date();
    private int installEdition = 0;
    private int count = 0;
    private String softwareVersion;
    private String licenses;
}
