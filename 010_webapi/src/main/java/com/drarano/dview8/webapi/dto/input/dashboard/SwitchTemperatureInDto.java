/*
 * Filter input for temperature data by id type, ids, device categories, time stamp and time type.
 */
package com.drarano.dview8.webapi.dto.input.dashboard;

import java.util.List;

import javax.validation.constraints.Min;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SwitchTemperatureInDto {
    private String idType;
    private List<String> ids;
    private Long timeStamp = 0L;
    private List<String> deviceCategorys;

    /**
     * Checked only under Bean Validation; negatives fail, null passes.
     */
    @Min(0)
    private Integer temperatureValue;
    private String timeType = "Current";
}
