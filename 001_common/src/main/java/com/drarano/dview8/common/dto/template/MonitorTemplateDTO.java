/*
 * Carries one device monitoring configuration between layers, with Lombok generating accessors,
 * equals/hashCode that include the superclass fields, and both constructors. The only hand-written
 * method builds the nested item DTO from a MonitorTemplateItem model and stores it in monitorItem.
 */
package com.drarano.dview8.common.dto.template;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.model.template.MonitorTemplateOID;
import com.drarano.dview8.common.utils.Utils;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Transient;

/**
 * 设备监控配置对象 DTO
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class MonitorTemplateDTO extends DViewDto {

    /**
     * Spring Data's Transient annotation marks this field as excluded from Spring Data mapping.
     */
    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * 监测模板ID
     */
    private String monitorTemId;

    /**
     * 监测名称
     */
    private String monitorName;

    /**
     * 监测维度
     */
    private String monitorCategory;

    /**
     * 监测维度ID
     */
    private String monitorCategoryId;

    /**
     * 设备协议
     */
    private String protocol;

    /**
     * 厂商ID
     */
    private String vendorId;

    /**
     * 厂商oid
     */
    private String oid;

    /**
     * 厂商
     */
    private String vendorName;

    /**
     * 监测描述
     */
    private String description;

    /**
     * 监测间隔
     */
    private Integer monitorInterval;

    /**
     * 是否需要监测该数据
     */
    private Boolean isNeedMonitor;

    /**
     * 监测结果类型
     */
    protected String monitorResultType;

    /**
     * 监测源
     */
    private MonitorTemplateItemDTO monitorItem;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 创建时间Timestamp
     */
    private Long createTimeTimestamp;

    /**
     * 是否是预置配置
     */
    private Boolean isBuiltIn;

    /**
     * 是否可修改
     */
    private Boolean isModifiable;

    /**
     * 更新时间
     */
    private Date updateTime;

    /**
     * 更新时间Timestamp
     */
    private Long updateTimeTimestamp;

    private List<String> deviceTemplateIds;

    /**
     * 设备模版Id
     */
    private String deviceTemplateId;

    /**
     * 把MonitorItem从model转换为DTO对象
     * @param monitorItem monitor item model
     */
    public void setMonitorItemsFromModel(MonitorTemplateItem monitorItem){
        MonitorTemplateItemDTO monitorTemplateItemDTO=null;
        // A fresh item DTO is always created, so a null model still leaves monitorItem non-null,
        // just with every field unset.
        monitorTemplateItemDTO = new MonitorTemplateItemDTO();
        if(monitorItem != null) {
            // convert oid expression
            monitorTemplateItemDTO.setOidExpression(monitorItem.getOidExpression());

            // convert oid list
            List<MonitorTemplateOIDDTO> snmpOidList = Lists.newArrayList();
            MonitorTemplateOIDDTO monitorTemplateOIDDTO = null;
            // If the model's OID list is empty by Utils.isEmpty, the loop is skipped and the DTO
            // still gets the new empty list, not null.
            if (!Utils.isEmpty((monitorItem.getSnmpOidList()))) {
                for (MonitorTemplateOID monitorTemplateOID : monitorItem.getSnmpOidList()) {
                    // Each model OID gets its own DTO, and only the nine fields set below are
                    // carried over, so any other field on the model is dropped.
                    monitorTemplateOIDDTO = new MonitorTemplateOIDDTO();
                    monitorTemplateOIDDTO.setOid(monitorTemplateOID.getOid());
                    monitorTemplateOIDDTO.setName(monitorTemplateOID.getName());
                    monitorTemplateOIDDTO.setRelationalOids(monitorTemplateOID.getRelationalOids());
                    monitorTemplateOIDDTO.setValueUnit(monitorTemplateOID.getValueUnit());
                    monitorTemplateOIDDTO.setValueType(monitorTemplateOID.getValueType());
                    monitorTemplateOIDDTO.setIsLeafNode(monitorTemplateOID.getIsLeafNode());
                    monitorTemplateOIDDTO.setEnumValues(monitorTemplateOID.getEnumValues());
                    monitorTemplateOIDDTO.setIsIndex(monitorTemplateOID.getIsIndex());
                    monitorTemplateOIDDTO.setAccess(monitorTemplateOID.getAccess());

                    // Entries are appended in the model's order, so list positions match one to
                    // one.
                    snmpOidList.add(monitorTemplateOIDDTO);
                }
            }
            monitorTemplateItemDTO.setSnmpOidList(snmpOidList);

            // convert url
            monitorTemplateItemDTO.setUrlList(monitorItem.getUrlList());

            // convert wmi list
            monitorTemplateItemDTO.setWmiList(monitorItem.getWmiList());

            // Both scripts are copied as they are, so the DTO carries the same merge and display
            // logic as the model.
            monitorTemplateItemDTO.setDataMergeScript(monitorItem.getDataMergeScript());
            monitorTemplateItemDTO.setDataDisplayScript(monitorItem.getDataDisplayScript());
        }
        // Replaces any monitorItem set before, so calling this after setMonitorItem discards that
        // earlier value.
        this.setMonitorItem(monitorTemplateItemDTO);
    }

}
