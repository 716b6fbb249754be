/*
 * Carries one value read for a named scenario, either as a single value or as a list, along with
 * its SNMP OID or list of OIDs and a category for how it was obtained.
 */
package com.drarano.dview8.common.model.monitor;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Equality compares all six instance fields, and the lists are compared element by element.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor
public class MonitorValue implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * snmp oid
     */
    private String snmpOid;
    /**
     * 用于标识该属性获取的场景名
     */
    private String name;
    /**
     * 获取方式分类
     */
    private String valueCategory;
    /**
     * 值
     */
    private String value;
    /**
     * 值集合
     */
    private List<String> valueList;
    /**
     * snmp oid 集合
     */
    private List<String> valueOidList;
}
