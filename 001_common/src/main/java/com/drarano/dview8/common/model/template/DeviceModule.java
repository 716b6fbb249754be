/*
 * Describes a device module stored in DView8_DeviceModule. It is linked to a device type and a
 * device template by id, and it carries its PanelTemplate embedded in the same document rather
 * than referenced.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;
import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 设备模块
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_DeviceModule")
public class DeviceModule implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    private String name;
    private String description;
    private String soid;
    private String hardwareVersion;
    private String deviceTypeId;
    private String deviceTemplateId;
    /**
     * PanelTemplate is a document class itself, but as a field here it is written inline, so later
     * changes to DView8_PanelTemplate do not reach this copy.
     */
    private PanelTemplate panelTemplate;
    private String image;
    private Date createTime;
    /**
     * Each time is kept both as a Date and as a Long timestamp. Nothing here ties each pair
     * together, so writers must set both values.
     */
    private Long createTimestamp;
    private Date updateTime;
    private Long updateTimestamp;
}
