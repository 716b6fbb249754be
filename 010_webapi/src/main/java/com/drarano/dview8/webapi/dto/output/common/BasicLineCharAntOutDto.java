/*
 * Holds one titled chart point for serialization; both axis values are typed Object, so any value
 * type passes through unchecked.
 */
package com.drarano.dview8.webapi.dto.output.common;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class BasicLineCharAntOutDto implements Serializable {
    private static final long serialVersionUID = 3520760972589361893L;

    private String title;
    private Object xAxisValue;
    private Object yAxisValue;

}
