/*
 * Serializable type holding only a serialVersionUID, so under @Data all instances compare equal.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;

import lombok.Data;

/**
 * SNMP OID的值
 */
@Data
public class SnmpOidValue implements Serializable {

    private static final long serialVersionUID = 1L;
}
