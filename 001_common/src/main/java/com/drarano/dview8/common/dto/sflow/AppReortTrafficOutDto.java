/*
 * One application row of a traffic report, with traffic and its share held as already formatted
 * strings.
 */
package com.drarano.dview8.common.dto.sflow;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class AppReortTrafficOutDto {

    private String name;
    private String traffic;
    private String percent;
}
