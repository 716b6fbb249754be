/*
 * Describes one node of a custom dashboard: its name, URL, type, chart and index type, its colors,
 * device categories, devices and values, a full flag, and a port, time and style.
 */
package com.drarano.dview8.common.dto.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserDashboardNodeDTO {

    private String id;
    private String name;
    private String description;
    private String url;
    private String type;
    private String chart;
    private String indexType;
    private List<String> colors;
    private List<String> deviceCategorys;
    private List<String> devices;
    private List<String> values;
    private boolean full;
    private Integer port;
    private String time;
    private String style;
}
