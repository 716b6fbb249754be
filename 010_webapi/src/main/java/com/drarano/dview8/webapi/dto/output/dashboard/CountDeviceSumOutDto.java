/*
 * Lombok-built dashboard holder pairing a type label with a Long sum and a list of device strings.
 */
package com.drarano.dview8.webapi.dto.output.dashboard;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CountDeviceSumOutDto {

    private String type;
    private Long sum;
    private List<String> devices;
}
