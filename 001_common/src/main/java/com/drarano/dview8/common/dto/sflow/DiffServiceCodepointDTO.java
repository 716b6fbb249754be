/*
 * Lombok data holder for one DSCP entry; callSuper makes equals and hashCode also compare the
 * DViewDto fields.
 */
package com.drarano.dview8.common.dto.sflow;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class DiffServiceCodepointDTO extends DViewDto {
    private static final long serialVersionUID = 7665073310482084224L;
    private String dscpId;
    private String dscpName;
    /**
     * Binary and decimal code point forms are separate Strings, so this class never keeps them in
     * sync.
     */
    private String codePointBinary;
    private String codePointDecimal;
    private String ipPrecedence;
}
