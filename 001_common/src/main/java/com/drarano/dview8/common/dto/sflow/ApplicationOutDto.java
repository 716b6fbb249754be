/*
 * Lombok data holder nesting AppDetailOutDto and AppTrafficOutDto lists under one application's
 * totals.
 */
package com.drarano.dview8.common.dto.sflow;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ApplicationOutDto {
    private String name;
    private String protocol;
    private double traffic;
    private double percent;
    /**
     * The all-args constructor takes fields in declaration order, so reordering them changes its
     * signature.
     */
    private List<AppDetailOutDto> sourceDetail;
    private List<AppTrafficOutDto> timeDetail;
}
