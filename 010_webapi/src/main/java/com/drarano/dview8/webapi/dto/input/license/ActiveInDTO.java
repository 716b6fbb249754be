/*
 * Lombok data holder for the four license input values.
 */
package com.drarano.dview8.webapi.dto.input.license;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ActiveInDTO {
    private String mac;
    private String lk;
    /**
     * Starts as false only through the no-args constructor; the all-args constructor stores
     * whatever it is given, including null.
     */
    private Boolean force = false;
    private String purpose;

}
