/*
 * Flat, all-string row of system log time, type, server and detail values.
 */
package com.drarano.dview8.webapi.dto.output.log;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class SystemLogExport {

    private String log_Time;
    private String log_Type;
    private String server;
    private String detail;

    public SystemLogExport() {

    }
}
