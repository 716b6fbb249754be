/*
 * Flat row of device configuration log values, all held as strings.
 */
package com.drarano.dview8.webapi.dto.output.log;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class DeviceConfigLogExport {

    /**
     * Constructor parameters follow this declaration order, so moving a field changes the
     * all-fields constructor signature.
     */
    private String log_Time;
    private String result;
    private String configuration_Type;
    private String function;
    private String system_Name;
    private String model_Name;
    private String iP;
    private String userName;
    private String site;
    private String netWork;

    public DeviceConfigLogExport() {

    }
}
