/*
 * Lombok data holder giving one DSCP name's percent share and traffic amount.
 */
package com.drarano.dview8.common.dto.sflow;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DscpOutDto {
    private String dscpName;
    private double percent;
    private double traffic;
}
