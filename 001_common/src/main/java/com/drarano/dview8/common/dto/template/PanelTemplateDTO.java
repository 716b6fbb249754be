/*
 * Carries a panel template between layers: its identity and label, drawing geometry and SVG
 * markup, monitoring settings with default conditions, its interfaces and panel detail, the device
 * template ids it fits, and creation and update times held both as Date and as Long values. It
 * holds no logic of its own; Lombok generates the accessors and constructors.
 */
package com.drarano.dview8.common.dto.template;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.monitor.MonitorItemConditorBasic;
import com.drarano.dview8.common.model.template.PanelInterface;
import com.drarano.dview8.common.model.template.SinglePanel;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Transient;

/**
 * Equality and hash codes also compare the inherited DViewDto fields, so two instances with equal
 * own fields but different base fields are unequal. The all-args constructor takes the declared
 * fields in source order, so adding or reordering fields changes its parameter list and breaks
 * callers that use it positionally.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class PanelTemplateDTO extends DViewDto {

    /**
     * serialVersionUID
     */
    @Transient
    private static final long serialVersionUID = 8539628319534136300L;

    /**
     * 面板Id
     */
    private String panelId;

    /**
     * 面板名称
     */
    private String panelName;

    /**
     * 面板标签
     */
    private String label;

    /**
     * 是否翻转
     */
    private Boolean isFlipping;

    /**
     * 面板描述
     */
    private String panelDescription;

    /**
     * 面板的接口数量
     */
    private Integer interfaceCount;

    /**
     * 是否支持堆叠
     */
    private Boolean isSupportStack;

    /**
     * 监控间隔时长
     */
    private Integer monitoringInterval;

    /**
     * 是否需要端口响应监控
     */
    private Boolean isPortResponseCheck;

    /**
     * 接口使用率异常判定,判定连续几次认为异常
     */
    private Integer consecutiveTimes;
    
    /**
     * 面板默认监控条件
     */
    private List<MonitorItemConditorBasic> defaultMonitorConditions;

    
    /**
     * 面板接口
     */
    private List<PanelInterface> panelInterfaces;

    /**
     * 面板详情
     */
    private SinglePanel panel;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 创建时间戳
     */
    private Long createTimeTimestamp;

    /**
     * 更新时间
     */
    private Date updateTime;

    /**
     * 更新时间戳
     */
    private Long updateTimeTimestamp;

    /**
     * 适配的关联设备类型Id
     */
    private List<String> deviceTemplateIds;

    /**
     * 当前面板对应的oid
     */
    private String deviceOid;


    /**
     * 面板高度
     */
    private Integer height;

    /**
     * 面板宽度
     */
    private Float width;

    /**
     * 是否自定义宽度
     */
    private Boolean isCustomWidth;

    /**
     * 是否水平方向
     */
    private Boolean isHorizontal;

    /**
     * 是否内置
     */
    private Boolean isBuiltIn;

    /**
     * 是否可以修改
     */
    private Boolean isModifiable;

    /**
     * svg图片
     */
    private String svgStr;
}
