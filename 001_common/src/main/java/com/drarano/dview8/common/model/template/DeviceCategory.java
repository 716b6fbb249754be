/*
 * Maps a device category to the DView8_DeviceCategory MongoDB collection, with its identifier as
 * the document id, its icon, its built-in and editable flags, and its creation and update times.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 设备类型
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_DeviceCategory")
public class DeviceCategory implements Serializable{
    /**
     * The serialization version is fixed, so instances written by Java serialization stay readable
     * while it is unchanged.
     */
    @Transient
    private static final long serialVersionUID = 1L;
    // 设备类型标识
    @Id
    private String deviceCategoryId;
    // 设备类型
    private String deviceCategory;
    // 分类图标
    private String categoryImage;
    // 是否内置
    private Boolean isBuiltIn;
    // 是否可编辑
    private Boolean isModifiable;
    // 创建时间
    private Date createTime;
    // 更新时间
    private Date updateTime;
}
