/*
 * Holds the input of a device statistics query: a type, a time type and a list of ids.
 */
package com.drarano.dview8.webapi.dto.input.dashboard;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceStatisticsInDto {
    private String type;
    private String timeType;
    private List<String> ids;
}
