/*
 * Carries one monitor category's settings between layers as a plain data holder, with no logic of
 * its own. Lombok generates getters, setters, toString, and equals and hashCode that also include
 * the superclass fields, plus no-arg and all-args constructors. Only the no-arg constructor
 * applies the false default of isUnchanged. Creation and update times are held both as Date and as
 * Long timestamp fields, and nothing here keeps each pair in step.
 */
package com.drarano.dview8.common.dto.template;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.template.MonitorTemplateOID;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

/**
 * <p>
 * 监控类型
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class MonitorCategoryDTO extends DViewDto {

    /**
     * Being static, this field is skipped by Lombok's accessors, constructors, equals and
     * hashCode; the fixed value pins the Java serialization identifier.
     */
    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * monitorCategoryId
     */
    private String monitorCategoryId;

    /**
     * 监控类型名称
     */
    private String monitorCategoryName;

    /**
     * 协议类型
     */
    private String protocol;

    /**
     * 描述
     */
    private String description;

    /**
     * 监控结果类型(gauge,counter)
     */
    private String monitorValueType;

    /**
     * 单位 count，bytes等
     */
    private String valueUnit;

    /**
     * 监控结果类型(数字,YES/NO...)
     */
    private String monitorResultType;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 创建时间
     */
    private Long createTimeTimestamp;

    /**
     * 更新时间
     */
    private Date updateTime;

    /**
     * 是否内置:true or false
     */
    private Boolean isBuiltIn;

    /**
     * 是否被用户删除的
     */
    private Boolean isUnchanged = false;

    /**
     * 是否是自定义的监控类型
     */
    private Boolean isCustom;

    /**
     * 默认值
     */
    private List<MonitorTemplateOID> defaultValues;

    /**
     * 是否支持数据合并功能
     */
    private Boolean isSupportDataMerge;

    /**
     * 更新时间
     */
    private Long updateTimeTimestamp;

    /**
     * 是否支持根据间隔计算结果
     */
    private Boolean isSupportInterval;

}
