/*
 * Holds one configuration-restore job as a MongoDB document in the DView8_ConfigRestoreSchedule
 * collection, with Lombok generating accessors, equals/hashCode and both constructors.
 */
package com.drarano.dview8.common.model.maintenance;

import com.drarano.dview8.common.model.discovery.DiscoverySchedule;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "DView8_ConfigRestoreSchedule")
@AllArgsConstructor
@NoArgsConstructor
public class ConfigRestoreSchedule implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    @Id
    private String configRestoreScheduleId;

    private String networkId;

    /**
     * Boxed Boolean, so it can be null as well as true or false, and callers must handle the null
     * case.
     */
    private Boolean isUseExternalFile;

    private String externalFileName;

    private byte[] externalFileContext;

    /**
     * Stored as its own int rather than derived from the byte array, so nothing in this class
     * keeps the two in step.
     */
    private int externalFileLength;

    private String deviceTemplateId;

    private ConfigurationTemplate configTemplate;

    //设备配置文件
    private List<DviewFile> devFiles;

    private DiscoverySchedule restoreSchedule;

}
