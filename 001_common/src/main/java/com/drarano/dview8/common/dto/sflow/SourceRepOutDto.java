/*
 * Report row for one traffic source, shaped like DestinationRepOutDto, with traffic and percentage
 * as preformatted strings.
 */
package com.drarano.dview8.common.dto.sflow;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SourceRepOutDto {

    private String source;
    private String traffic;
    private String percentage;
}
