/*
 * Holds a report export request that is generic over its payload T, with traffic filters, a time
 * range and a sort map, and Lombok-built accessors.
 */
package com.drarano.dview8.webapi.dto.input.report;

import com.drarano.dview8.common.dto.sflow.SourceInDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReportExportInDto<T> {

    private String deviceIp;

    private String ifIndex;

    private String source;

    /**
     * These defaults apply only through the no-args constructor, because the all-args constructor
     * assigns every field from its arguments, even nulls.
     */
    private String timeType = "Hour";

    private T datas;

    private String base64;

    private String fileType = "pdf";

    private Integer topN;

    private String showType = "ip";

    private String direction = "in";

    private String resolveDns = "on";

    /**
     * Primitive longs, so an unset start or end time is 0 rather than null.
     */
    private long startTime;

    private long endTime;

    private List<SourceInDto> sourceInDtos;

    private String sourceIp;

    private String destinationIp;

    private String dscpName;

    private String protocol;

    private Map<String, String> sorts;
}
