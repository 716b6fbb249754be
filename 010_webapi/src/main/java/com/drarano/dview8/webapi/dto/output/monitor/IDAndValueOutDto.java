/*
 * Lombok generates the accessors for one identifier-and-value pair; both parts are plain strings
 * with no checks.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
@EqualsAndHashCode
public class IDAndValueOutDto {

    private String ID;
    private String Value;
}
