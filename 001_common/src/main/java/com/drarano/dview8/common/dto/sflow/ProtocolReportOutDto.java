/*
 * Holds one protocol report row, keeping traffic and percentage as strings, unlike ProtocolOutDto.
 */
package com.drarano.dview8.common.dto.sflow;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ProtocolReportOutDto {

    private String protocol;
    private String traffic;
    private String percentage;
}
