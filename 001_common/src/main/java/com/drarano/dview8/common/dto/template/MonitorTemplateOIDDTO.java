/*
 * Describes one SNMP OID entry of a metric, nested in the metric DTO's snmpOidList. It carries the
 * OID and a walk or get method, index data, a leaf-node flag, and value type and unit. Per the
 * field notes, tableType and valueList mean a mapping method and data source on a leaf node, and a
 * node in the name otherwise. Lombok generates the accessors, equality including parent fields,
 * and a field-order constructor.
 */
package com.drarano.dview8.common.dto.template;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.common.model.template.RelationalOids;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

/**
 * @ClassName MonitorTemplateOIDDTO
 */
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class MonitorTemplateOIDDTO extends DViewDto {

    /**
     * Kept constant so serialized data stays readable after compatible field changes; editing it
     * makes older serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -2259715652618036413L;

    /**
     * OID
     */
    private String oid;
    /**
     * 指示类型
     */
    private String name;
    /**
     * OID负责层级
     */
    private String index;
    /**
     * 扩展字段
     */
    private String options;
    /**
     * walk/get
     */
    private String oidMethod;
    /**
     * Number
     */
    private String indexSuffixNumber;
    /**
     * 为叶子节点代表映射方式/不为叶子节点时代表name中的node
     */
    private String tableType;
    /**
     * 关联tableType生效
     */
    private RelationalOids relationalOids;
    /**
     * 为叶子节点代表数据源/不为叶子节点时代表name中的node用于人机交互
     */
    private Map<String, String> valueList;
    /**
     * 枚举文本
     */
    private List<OIDEnumValue> enumValues;
    /**
     * 数据类型 bitrate 用于采集点创建时加筛选
     */
    private String trafficType;

    /**
     * 数据类型
     */
    private String valueType;

    /**
     * 数据单位
     */
    private String valueUnit;

    /**
     * 是否为叶子节点
     */
    private Boolean isLeafNode;

    /**
     * 是否为索引
     */
    private Boolean isIndex;

    /**
     * 准入
     */
    private String access;


}
