/*
 * Represents a device configuration log entry: numeric log time, request result, configuration
 * templates and device, user and network details.
 */
package com.drarano.dview8.webapi.dto.output.log;

import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.List;

@Data
@AllArgsConstructor
public class DeviceConfigLogOutDto {

    /*日志时间*/
    private long logTime;

    /*请求是否成功*/
    private String latestResult;
    private List<ConfigurationTemplate> configTemplates;

    private String function;
    private String systemName;
    private String IP;
    private String UserName;
    private String site;
    private String netWork;
    private String modelName;
    private String configType;

    /**
     * Needed because declaring the all-fields constructor drops the implicit no-argument one.
     */
    public DeviceConfigLogOutDto() {

    }
}
