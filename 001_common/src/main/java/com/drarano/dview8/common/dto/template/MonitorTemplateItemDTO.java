/*
 * Holds one monitoring metric of a template: its ID, name, value type, unit, OID expression,
 * collection protocol and scripts, plus SNMP OID entries, web URL entries and WMI entries. Lombok
 * generates accessors, equality that includes the parent's fields, and an all-arguments
 * constructor whose parameters follow field order, so reordering fields silently changes that
 * constructor.
 */
package com.drarano.dview8.common.dto.template;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.template.MonitorTemplateUrl;
import com.drarano.dview8.common.model.template.MonitorTemplateWmi;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * @ClassName MonitorTemplateItemDTO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class MonitorTemplateItemDTO extends DViewDto {

    /**
     * Fixed for Java serialization; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -8274101863910699668L;

    /**
     * 指标ID
     */
    private String itemId;

    /**
     * 指标名称
     */
    private String name;

    /**
     * 指标值类型
     */
    private String valueType;

    /**
     * oid表达式
     */
    private String oidExpression;

    /**
     * 值单位
     */
    private String valueUnit;

    /**
     * 采集指标使用的协议
     */
    private String protocol;

    /**
     * SNMP协议采集信息
     */
    private List<MonitorTemplateOIDDTO> snmpOidList;

    /**
     * WEB协议采集信息
     */
    private List<MonitorTemplateUrl> urlList;

    /**
     * WMI协议采集信息
     */
    private List<MonitorTemplateWmi> wmiList;


    /**
     * 保留字段,数据融合脚本
     */
    private String dataMergeScript;

    /**
     * 数据展示脚本
     */
    private String dataDisplayScript;
}
