/*
 * Holds one trap instance as a Lombok bean with accessors, both constructors, toString and
 * equals/hashCode. Because callSuper is false, two instances compare equal on these fields alone,
 * ignoring any state inherited from DViewDto.
 */
package com.drarano.dview8.webapi.dto.input.template;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.template.BindingVariable;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

/**
 * @ClassName TrapInstanceDto
 * @Description trap实例表
 **/
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class TrapInstanceDto extends DViewDto {

    /**
     * serialVersionUID is static, so it is Java serialization's class version marker rather than
     * instance data; Spring Data's Transient annotation also keeps it out of mapping.
     */
    @Transient
    private static final long serialVersionUID = 1L;
    /**
     * 实例id
     */
    private String instanceId;

    /**
     * 模版id
     */
    private String templateId;

    /**
     * trap版本
     */
    private String version;

    /**
     * trap严重等级
     */
    private String eventLevel;

    /**
     * trap类型
     */
    private String genericType;

    /**
     * trap描述
     */
    private String description;

    /**
     * trapOid
     */
    private String trapOid;

    /**
     * 模版name
     */
    private String trapTemplateName;

    /**
     * 逻辑关系
     */
    private String logicalRelationship;

    /**
     * 私有变量
     */
    private List<BindingVariable> trapBindingVariables;

}
