/*
 * Holds one protocol's name, percent and traffic as primitive doubles, which default to 0, not
 * null.
 */
package com.drarano.dview8.common.dto.sflow;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ProtocolOutDto {
    private String protocolName;
    private double percent;
    private double traffic;

}
