/*
 * Extends MonitorTemplateBasic with a description, vendor id and name, vendor OID and timestamps,
 * stored in DView8_MonitorTemplate. It declares no id field of its own, and its equality and hash
 * code include the superclass fields.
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
 * 监测模板，ID、名称、监测项等基础字段在MonitorTemplateBasic中
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_MonitorTemplate")
public class MonitorTemplate extends MonitorTemplateBasic implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * 描述
     */
    private String description;

    /**
     * 厂商ID
     */
    private String vendorId;

    /**
     * 厂商名称
     */
    private String vendorName;

    /**
     * 厂商OID
     */
    private String oid;
    private Date createTime;
    private Date updateTime;
}
