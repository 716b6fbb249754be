/*
 * Lombok-generated data holder for a credit page entry, with empty and all-field constructors.
 */
package com.drarano.dview8.webapi.dto.input.system;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CreditPageInDto {
    private String name;
    private String authenticationType;
    private String domain;
    /**
     * A Boolean wrapper, so it can be null as well as true or false.
     */
    private Boolean shard;
    private String description;
}
