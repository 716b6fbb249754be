/*
 * Carries one configuration template between layers: identity, category, vendor, invocation method
 * with its CLI command or OID binding, item and product-binding lists, built-in and modifiable
 * flags, timestamps, device figures and custom view settings. Lombok generates accessors, equality
 * that includes the superclass fields, and no-argument and all-argument constructors.
 */
package com.drarano.dview8.common.dto.template;

import com.alibaba.fastjson.JSONArray;
import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.template.TraitProfile;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.model.template.config.ConfigProfile;

import java.util.Date;
import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class ConfigurationTemplateDTO extends DViewDto {
    /**
     * Spring Data's Transient annotation keeps the serialization version constant out of
     * persistence mapping.
     */
    @Transient
    private static final long serialVersionUID = 1L;
    /**
     * 配置模板ID
     */
    private String configId;

    /**
     * 配置模板名称
     */
    private String configName;

    /**
     * 配置模板类型
     */
    private String configCategoryId;

    private String configCategory;

    /**
     * 配置模板调用方法（cli、snmp）
     */
    private String method;

    /**
     * 适用厂商id
     */
    private String vendorId;

    private String vendorName;

    /**
     * 配置模板描述
     */
    private String description;

    /**
     * 绑定oid
     */
    private String oidType;

    private String oidSuffix;

    /**
     * 索引配置类型
     */
    private String indexMethod;

    /**
     * 配置模板项
     */
    private List<ConfigItem> configItems;

    /**
     * 配置模板与产品绑定关系
     */
    private List<ConfigProfile> profiles;

    /**
     * 配置命令
     */
    private String cliCommand;

    /**
     * 是否由系统定义
     */
    private Boolean isBuiltIn;

    /**
     * 系统内置的模板是否可以新增删除修改模板参数
     */
    private Boolean isModifiable;

    private Date createTime;

    private Long createTimeTimestamp;

    private Date updateTime;

    private Long updateTimeTimestamp;

    private Set<String> deviceModelNames;

    private Long deviceTotal;

    private Boolean quickConfigured;

    /**
     * A primitive boolean, so it defaults to false and is never null, unlike the Boolean flags;
     * Lombok names its getter isCustomViewConfig.
     */
    private boolean customViewConfig;

    private String oid;

    private TraitProfile traitProfile;

    /**
     * Starts at 1 only through the no-argument constructor; the all-argument constructor
     * overwrites it with whatever is passed, null included.
     */
    private Integer version = 1;

    /**
     * 自定义视图配置
     */
    private JSONArray profileViews;
}
