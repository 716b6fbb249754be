package com.drarano.dview8.webapi.dto.output.template;

import com.drarano.dview8.common.model.template.BasicAttribute;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * isOpen starts as FALSE only through the no-args constructor; the all-args constructor stores
 * whatever is passed, null included. Its parameter order follows field order.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AttributeTemplateOutDto {

    /** 属性模板 - ID */
    private String id;

    /** 属性模板 - Name */
    private String name;

    /** 目录类型 - ID */
    private String attributeCategoryId;

    /** 目录类型 - Name */
    private String attributeCategoryName;

    /** 厂家模板 - ID */
    private String vendorTemId;

    /** 厂家模板 - Name */
    private String vendorName;

    /** 描述 */
    private String description;

    /** 属性集合 */
    private List<BasicAttribute> attributes;

    /** 属性级别是否可修改 Yes/No */
    private Boolean isOpen = Boolean.FALSE;

    /** 是否内置 Yes/No */
    private Boolean isBuiltIn;

}
