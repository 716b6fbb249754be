/*
 * Holds a name and whether its parse succeeded, with Lombok-generated accessors and constructors.
 */
package com.drarano.dview8.webapi.dto.output.maintenance;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class LoadMIbIn {

    private String name;

    /**
     * Stays false when built with the no-argument constructor until a setter changes it.
     */
    private boolean parseSuccess;
}
