/*
 * Lombok data holder pairing lk and mac with a force flag.
 */
package com.drarano.dview8.common.model.system;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SystemActiveData {
    
    private String lk;

    private String mac;

    /**
     * Defaults to false only through the no-args constructor; the all-args constructor stores
     * whatever is passed, including null.
     */
    private Boolean force = false;
}
