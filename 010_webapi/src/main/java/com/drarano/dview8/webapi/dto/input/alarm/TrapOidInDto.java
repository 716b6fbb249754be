/*
 * Holds a trap's oid, description and type as a plain Lombok bean, compared field by field with no
 * superclass state.
 */
package com.drarano.dview8.webapi.dto.input.alarm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@EqualsAndHashCode()
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class TrapOidInDto {
    private String oid;

    private String description;

    private String type;
}
