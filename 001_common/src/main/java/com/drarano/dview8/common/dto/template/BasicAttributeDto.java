/*
 * One attribute of a template: name, the OID it reads, description, type and unit. isUnchanged is
 * a boxed flag that may be null. Lombok equality includes the DViewDto fields.
 */
package com.drarano.dview8.common.dto.template;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class BasicAttributeDto extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String name;
    private String oid;
    private String description;
    private String type;
    private String unit;
    private Boolean isUnchanged;
}
