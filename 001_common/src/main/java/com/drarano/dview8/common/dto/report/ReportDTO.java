/*
 * Records one generated report: its generator, its type, when it was generated, the start and end
 * times it covers, and whether it has expired.
 */
package com.drarano.dview8.common.dto.report;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ReportDTO extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String reportId;
    private String generatorId;
    private String type;
    /**
     * These times are boxed Long values, so they are null when unset.
     */
    private Long generateTime;
    private Long startTime;
    private Long endTime;
    private Boolean isExpired;
}
