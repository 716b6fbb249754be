/*
 * A flat row describing a process for export, holding CPU time and memory as text and no ids.
 * Lombok builds the accessor names from these field names, giving getSystem_Name and getIP.
 */
package com.drarano.dview8.common.dto.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RunProcessExport {

    private String system_Name;
    private String iP;
    private String network;
    private String name;
    private String type;
    private String path;
    private String parameters;
    private Long process_Index;
    private String status;
    private String cPU_Usage_Time;
    private String memory_Usage_Size;
}
