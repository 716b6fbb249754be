/*
 * Describes one HTTP(S) monitoring item by name, protocol, port and path, with the value type its
 * result is read as.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * HTTP(S)监测项
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MonitorTemplateUrl implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String protocol;
    /**
     * This is an Integer, so an unset port is null rather than 0.
     */
    private Integer port;
    private String path;
    private String valueType;
}
