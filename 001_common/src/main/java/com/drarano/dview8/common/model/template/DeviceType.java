/*
 * Describes a device type stored in DView8_DeviceType, linked to its device category by
 * deviceCategoryId and carrying a copy of that category's name.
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
 * 设备类型
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_DeviceType")
public class DeviceType implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    private String name;
    private String description;
    /**
     * Only this id links to the category. The deviceCategory name copy is not refreshed by
     * anything here when the category is renamed.
     */
    private String deviceCategoryId;

    /**
     * 设备分类名称（冗余字段）
     */
    private String deviceCategory;
    private Boolean isBuiltIn;
    /**
     * Times are stored both as a Date and as a Long timestamp, and each pair is set independently.
     */
    private Date createTime;
    private Long createTimestamp;
    private Date updateTime;
    private Long updateTimestamp;
}
