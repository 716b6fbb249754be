/*
 * Describes a trap OID entry with its name, description and type and the binding variables it
 * carries, plus creation and update timestamps.
 */
package com.drarano.dview8.common.dto.mib;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class TrapOIDDto extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String id;
    private String oid;
    private String name;
    private String description;
    /** Trap OID / Binding Variable OID */
    private String type;

    private List<TrapBindingVariableDto> bindingVariables;
    /**
     * These primitive timestamps read 0 when they are not set.
     */
    private long createTimestamp;
    private long updateTimestamp;
}
