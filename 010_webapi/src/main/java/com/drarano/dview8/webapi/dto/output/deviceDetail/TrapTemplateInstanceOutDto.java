/*
 * Holds one trap template instance for output: nine string fields plus a list of binding
 * variables. Lombok generates accessors, field-based equals, hashCode and toString, and an
 * all-args constructor that takes the ten fields in declaration order.
 */
package com.drarano.dview8.webapi.dto.output.deviceDetail;

import com.drarano.dview8.common.model.template.BindingVariable;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.annotation.Transient;

/** @描述 Trap模板实例输出Dto */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class TrapTemplateInstanceOutDto {
    /**
     * Because this field is static, Lombok skips it in the generated constructors, accessors,
     * equals, hashCode and toString.
     */
    @Transient private static final long serialVersionUID = 1L;

    /** 实例id */
    private String instanceId;

    /** 模板id */
    private String templateId;

    /** 模版版本 */
    private String version;

    /** 事件等级 */
    private String eventLevel;

    /** 通用类型 */
    private String genericType;

    /** 描述 */
    private String description;

    /** TrapOid */
    private String trapOid;

    /** Trap模板名称 */
    private String trapTemplateName;

    /** 逻辑关系 */
    private String logicalRelationship;

    /** Trap绑定变量 */
    private List<BindingVariable> trapBindingVariables;
}
