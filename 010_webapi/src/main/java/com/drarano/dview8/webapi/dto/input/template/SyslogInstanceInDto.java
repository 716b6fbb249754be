/*
 * Carries a Syslog template instance: its template reference, level, description and the
 * severities to match. It also holds two sets of bound variables, each joined by its own logical
 * relationship, one for basic matching and one for recovery (rearm). Lombok generates the
 * accessors, equals, hashCode, toString and both constructors.
 */
package com.drarano.dview8.webapi.dto.input.template;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.template.BindingVariable;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SyslogInstanceInDto extends DViewDto {
    /**
     * Spring Data's Transient marks this field as unmapped; since it is static, Lombok's all-args
     * constructor also leaves it out.
     */
    @Transient
    private static final long serialVersionUID = -2399478204515270994L;
    /**
     *  模板实例ID
     */
    private String instanceId;

    /**
     *  Syslog模板ID
     */
    private String templateId;

    /**
     *  Syslog模板名称
     */
    private String syslogTemplateName;

    /**
     *  模板级别
     */
    private String eventLevel;

    /**
     *  描述
     */
    private String description;

    /**
     *  级别值
     */
    private List<String> severitys;

    /**
     *  基本逻辑关系
     */
    private String basicLogicalRelationship;

    /**
     *  模板特征变量
     */
    private List<BindingVariable> syslogBindingVariables;

    /**
     *  恢复逻辑关系
     */
    private String rearmLogicalRelationship;

    /**
     *  恢复特征变量
     */
    private List<BindingVariable> rearmSyslogBindingVariables;
}
