/*
 * Carries one syslog template instance's settings as an output object: its identifiers, name,
 * event level, note and severity list, plus two groups of bound variables, base and rearm, each
 * paired with a string giving the logical relationship between them. Lombok generates the
 * accessors, equals, hashCode, toString, and the no-argument and all-arguments constructors.
 */
package com.drarano.dview8.webapi.dto.output.deviceDetail;

import com.drarano.dview8.common.model.template.BindingVariable;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Transient;

/**
 * @Description: Syslog模板实例的所有参数
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class SyslogTemplateInstanceOutDto {
    /**
     * Lombok leaves static fields out of accessors and the all-arguments constructor, so this
     * constant is not part of the data.
     */
    @Transient
    private static final long serialVersionUID = -2399478204659270994L;
    /**
     * 视图标识
     */
    private String instanceId;

    /**
     * 模板ID
     */
    private String templateId;

    /**
     * 模板名称
     */
    private String  syslogTemplateName;

    /**
     * 事件等级
     */
    private String eventLevel;

    /**
     * 备注
     */
    private String description;

    /**
     * 严重程度
     */
    private List<String> severitys;


    /**
     * 基础服务器变量间的逻辑关系
     */
    private String basicLogicalRelationship;

    /**
     * 基础syslog模板绑定的变量
     */
    private List<BindingVariable> syslogBindingVariables;

    /**
     * 可以恢复模板变量间逻辑关系
     */
    private String   rearmLogicalRelationship;

    /**
     * 恢复模板变量信息
     */
    private List<BindingVariable> rearmSyslogBindingVariables;
}
