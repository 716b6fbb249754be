/*
 * Carries system log query filters: a time range, log and server attributes, and network IDs, with
 * Lombok-generated accessors, constructors and toString.
 */
package com.drarano.dview8.webapi.dto.input.log;

import java.io.Serial;
import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class SystemLogDto implements Serializable {

    @Serial
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so an absent bound stays null rather than 0.
     */
    private Long startTime;

    private Long endTime;

    private String logType;

    private String serverType;

    private String serverIp;

    private List<String> networkIds;
}
