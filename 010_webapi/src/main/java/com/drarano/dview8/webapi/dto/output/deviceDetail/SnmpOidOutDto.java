/*
 * Describes one SNMP OID: its name, identifier, expression status, value type and the list of
 * polled values.
 */
package com.drarano.dview8.webapi.dto.output.deviceDetail;

import com.drarano.dview8.common.model.template.SnmpOidValue;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Transient;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SnmpOidOutDto {

    @Transient
    private static final long serialVersionUID = -2399478209319270994L;

    private String name;

    private String oid;

    private String expressionStatus;

    /**
     * Stays null after the no-args constructor until it is set.
     */
    private List<SnmpOidValue> valueList;

    private String valueType;
}
