/*
 * Holds the basic settings of a monitor template: name, interval, protocol, the device template
 * and monitor category it references (the category both by name and by ID), and one nested item.
 * Jackson leaves out every null field when writing it, so a partly filled instance gives a shorter
 * JSON object. monitorTemId carries the Spring Data identifier mark.
 */
package com.drarano.dview8.common.model.template;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;

/**
 * @class description: 监测模板基本实体
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@NoArgsConstructor
@AllArgsConstructor
@Data
public class MonitorTemplateBasic implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * 唯一标识
     */
    @Id
    protected String monitorTemId;

    /**
     * 监测模板名称
     */
    protected String monitorName;

    /**
     * 监测频率
     */
    protected Integer monitorInterval;

    /**
     * 监测模板所选主协议
     */
    private String protocol;

    /**
     * 设备模板ID
     */
    protected String deviceTemplateId;

    /**
     * 监测类型
     */
    protected String monitorCategory;

    /**
     * 监测类型ID
     */
    protected String monitorCategoryId;

    /**
     * 是否系统内置数据
     */
    private Boolean isBuiltIn;

    /**
     * 选项条目，参照MonitorTemplateItem
     */
    private MonitorTemplateItem monitorItem;
}
