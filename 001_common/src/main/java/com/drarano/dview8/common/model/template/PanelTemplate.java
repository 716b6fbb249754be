/*
 * Extends PanelTemplateBasic with a panel's description, interface count, label, flip and stacking
 * flags, monitoring interval, compressed SVG and timestamps, stored in DView8_PanelTemplate.
 * Equality includes the superclass fields. DeviceModule embeds its own copy of this object.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;
import java.util.Date;

import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 面板模板，面板ID、名称、尺寸等基础字段在PanelTemplateBasic中
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_PanelTemplate")
public class PanelTemplate extends PanelTemplateBasic implements Serializable {

    /**
     * Being static, this is never written to the document.
     */
    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * 面板描述
     */
    private String panelDescription;

    /**
     * 面板的接口数量
     */
    private Integer interfaceCount;

    /**
     * 面板标签
     */
    private String label;

    /**
     * 是否翻转
     */
    private Boolean isFlipping;

    /**
     * 是否支持堆叠
     */
    private Boolean isSupportStack;

    /**
     * 监控间隔时长
     */
    private Integer monitoringInterval;

    /**
     * svg图片（ZlibUtils压缩后的字符串）
     */
    private String svg;
    private Date createTime;
    private Date updateTime;
}
