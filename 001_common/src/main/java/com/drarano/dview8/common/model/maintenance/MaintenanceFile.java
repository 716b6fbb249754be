/*
 * Describes one uploaded maintenance file in DView8_MaintenanceFile: its type and name, and the
 * site, network, device and module it applies to. Its length is kept both as a Long and as display
 * text. The content is kept apart and reached through fileId.
 */
package com.drarano.dview8.common.model.maintenance;

import java.util.Date;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_MaintenanceFile")
public class MaintenanceFile {

    @Id
    private String id;

    private String fileType;

    private String fileName;

    private String siteId;

    private String siteName;

    private String networkId;

    private String networkName;

    private String deviceTemId;

    private String moduleName;

    private Long fileLength;

    private String fileSize;

    private String uploadedUsrName;

    private String deviceId;

    /**
     * Id of the stored file content (FsFiles).
     */
    private String fileId;

    private String md5Id;

    private String usedStatus;

    private String description;

    /**
     * Primitive, so it defaults to false, while baseLined is a Boolean that can be null.
     */
    private boolean firmwareFileShared;

    private Boolean baseLined;

    /**
     * Ids of the config tasks that use this file.
     */
    private Set<String> relationalTaskIds;

    private Date uploadTime;

    private Date createTime;

    private Date updateTime;

}
