/*
 * Holds one device template category for transfer: the device model and its OID, hardware version,
 * vendor, category, type, panel template and extended OID values, plus three groups of linked
 * templates (monitoring, remote configuration and attribute), each kept both as a list of IDs and
 * as a list of full DTOs. Lombok generates the accessors, both constructors and an equals/hashCode
 * that also compares the superclass fields. Nothing in this class keeps each ID list matched to
 * its object list; the code that fills the DTO decides that.
 */
package com.drarano.dview8.common.dto.template;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.common.model.template.PanelTemplate;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.Date;
import java.util.List;

/**
* (DeviceTemplateCategory)实体类
*/
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class DeviceTemplateCategoryDTO extends DViewDto {

    /**
     * When instances are serialized, this fixed id lets older serialized copies still load after
     * compatible class changes; changing it makes them fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 设备模型ID
     */
     private String deviceTemId;

    /**
     * 设备型号
     */
     private String modelName;

    /**
     * 设备类OID
     */
     private String deviceOid;

    /**
     * 硬件版本
     */
     private String hardwareVersion;

    /**
     * 设备厂商Id
     */
     private String vendorId;

    /**
     * 设备厂商名称
     */
     private String vendorName;

    /**
     * 设备类别Id
     */
     private String deviceCategoryId;

    /**
     * 设备类别
     */
     private String deviceCategory;

    /**
     * 设备类型id
     */
     private String deviceTypeId;

    /**
     * 面板模板Id
     */
     private String panelTemplateId;

    /**
     * 面板模板
     */
     private PanelTemplate panelTemplate;

    /**
     * 扩展信息
     */
     private List<OIDEnumValue> extendedInfos;

    /**
     * 监控配置模版集合ID
     */
     private List<String> monitorTemplateIds;

    /**
     * 监控配置模版集合
     */
     private List<MonitorTemplateCategoryDTO> monitorTemplates;

    /**
     * 远程配置模版集合ID
     */
     private List<String> configTemplateIds;

    /**
     * 远程配置模版集合
     */
     private List<ConfigTemplateCategoryDTO> configTemplates;

    /**
     * 属性模版集合ID
     */
     private List<String> attributeTemplateIds;

    /**
     * 属性模版集合
     */
     private List<AttributeTemplateCategoryDTO> attributeTemplates;

    /**
     * 是否是内置对象
     */
     private Boolean isBuiltIn;

    /**
     * 创建时间
     */
     private Date createTime;

    /**
     * 更新时间
     */
     private Date updateTime;

}
