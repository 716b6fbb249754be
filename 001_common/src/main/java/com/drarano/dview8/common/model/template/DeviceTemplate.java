/*
 * Maps a device model template to the MongoDB collection DView8_DeviceTemplate, keyed by
 * deviceTemId. It records the model's identity and vendor, refers to category, type and panel by
 * id, and binds lists of monitor, config and attribute template ids.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * @Description: 设备模板
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_DeviceTemplate")
public class DeviceTemplate implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;
    /**
     * Spring Data maps this field to the MongoDB _id; a null value on insert lets one be
     * generated.
     */
    @Id
    private String              deviceTemId;
    // 基本信息
    private String              modelName;          // 设备模型名称
    private String              deviceOid;          // 设备模型OID
    private String              hardwareVersion;    // 硬件版本
    private String              vendorId;           // 供应商ID
    private String              vendorName;         // 供应商名称
    private String              deviceCategoryId;   // 设备分类id
    private String              deviceCategory;     // 设备分类名称（冗余字段）
    private String              deviceTypeId;       // 设备类型ID
    private String              panelTemplateId;    // 面板模板ID
    private List<OIDEnumValue>  extendedInfos;      // 设备模型标记信息

    // 模板绑定
    private List<String>        monitorTemplateIds;     // 监控模板
    private List<String>        configTemplateIds;      // 配置模板
    private List<String>        attributeTemplateIds;   // 属性模板

    /**
     * Boxed Boolean, so it can also be null; unboxing it without a null check would throw.
     */
    private Boolean             isBuiltIn;          // 是否为内置数据
    private Date                createTime;         // 创建时间
    private Date                updateTime;         // 更新时间
}
