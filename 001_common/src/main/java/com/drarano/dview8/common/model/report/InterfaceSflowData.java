/*
 * Holds nullable rx and tx Double values, with Lombok accessors and constructors.
 */
package com.drarano.dview8.common.model.report;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class InterfaceSflowData {
    private Double rx;
    private Double tx;
}
