/*
 * Carries a report search's element count and interval as a Serializable bean, with
 * Lombok-generated accessors and constructors.
 */
package com.drarano.dview8.webapi.dto.input.probe;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReportSearchInDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer elementCount;

    private String interval;

}
