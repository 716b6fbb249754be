/*
 * Carries a syslog template between layers as a Lombok-generated bean: its name and description,
 * an enabled flag, a list of EventThreshold rules, severity strings, creation and update times,
 * and built-in and modifiable flags.
 */
package com.drarano.dview8.common.dto.template;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.template.EventThreshold;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class SyslogTemplateDTO extends DViewDto {

    @Transient private static final long serialVersionUID = 1L;

    // syslog模板id
    private String syslogTemplateId;
    // syslog模板名称
    private String syslogTemplateName;
    // 描述信息
    private String description;
    // 是否启用
    private Boolean isOpen;
    // 模式规则
    private List<EventThreshold> syslogRules;
    // 告警等级
    private List<String> severitys;
    // 创建时间
    private Date createTime;
    /**
     * Nothing in this class keeps the Long timestamps in step with their Date fields, so whoever
     * fills the DTO must set each pair.
     */
    private Long createTimeTimestamp;
    private Date updateTime;
    private Long updateTimeTimestamp;
    // 是否是内建模板
    private Boolean isBuiltIn;
    // 是否可修改
    private Boolean isModifiable;

}
