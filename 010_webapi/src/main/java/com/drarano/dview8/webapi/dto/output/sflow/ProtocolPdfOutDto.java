/*
 * Holds one protocol row, with its traffic and percentage kept as strings rather than numbers.
 */
package com.drarano.dview8.webapi.dto.output.sflow;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ProtocolPdfOutDto {

    private String protocol;
    private String traffic;
    private String percentage;

}
