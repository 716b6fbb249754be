/*
 * Lombok generates the accessors for port log analysis output, which pairs monitored categories
 * with ports, each entry a loose map.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import com.drarano.dview8.common.core.base.DViewDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.List;
import java.util.Map;

/**
 * 端口日志分析
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = false)
public class MonitorPortOutDto extends DViewDto {

    private static final long serialVersionUID = 1L;

    /**
     * Map values are untyped Object here, unlike the string-only port maps below.
     */
    private List<Map<String, Object>> monitorCategories; //监控参数，例如：入方向流量/出方向流量等
    private List<Map<String, String>> ports; //监控端口，例如：端口1/端口2等

}
