/*
 * Holds one device template: its ids, model, vendor, category and type labels, and the panel,
 * monitor, attribute and configuration templates it groups, either as whole objects or as id
 * lists. Lombok generates accessors, both constructors, and equals/hashCode that also compare the
 * superclass fields; Jackson leaves null fields out of the JSON.
 */
package com.drarano.dview8.common.dto.template;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.template.AttributeTemplate;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

@Data
@EqualsAndHashCode(callSuper = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@AllArgsConstructor
@NoArgsConstructor
public class DeviceTemplateDTO extends DViewDto {

    @Transient
    private static final long serialVersionUID = 1L;

    private String deviceTemId;

    private String modelName;

    private String deviceOid;

    private String hardwareVersion;

    private String vendorId;

    private String oid;

    private String vendorName;

    private String deviceCategoryId;

    private String deviceCategory;

    private String deviceTypeId;

    private String deviceTypeName;

    /**
     * Nothing here keeps this object in step with panelTemplateId; the lists and their id lists
     * are likewise set independently.
     */
    private PanelTemplate panelTemplate;

    private List<MonitorTemplate> monitorTemplates;

    private List<AttributeTemplate> attributeTemplates;

    private List<ConfigurationTemplate> configurationTemplates;

    private String panelTemplateId;

    private List<String> monitorTemplateIds;

    private List<String> configurationTemplateIds;

    private List<String> attributeTemplateIds;

    /**
     * A Boolean wrapper, so it may stay null, and under NON_NULL it is then omitted rather than
     * written as false.
     */
    private Boolean isBuiltIn;

    private Date createTime;

    /**
     * Set separately from createTime; no code here derives one from the other.
     */
    private Long createTimeTimestamp;

    private Date updateTime;

    private Long updateTimeTimestamp;

    private List<OIDEnumValue> extendedInfos;
}
