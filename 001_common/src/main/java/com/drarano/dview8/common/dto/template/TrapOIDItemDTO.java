/*
 * Describes one SNMP trap OID entry as a Lombok bean holding the OID string, its description and
 * the BindingVariable structures for that OID.
 */
package com.drarano.dview8.common.dto.template;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.template.BindingVariable;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

/**
 * Equality and hash code cover the DViewDto superclass fields as well as these three.
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Data
public class TrapOIDItemDTO extends DViewDto {

    @Transient private static final long serialVersionUID = 1L;

    // Trap OID字符串形式的标准OID
    private String trapOid;
    // OID的描述信息
    private String oidDescription;
    // 每个OID对应的变量结构
    private List<BindingVariable> trapBindingVariables;
}
