/*
 * Describes one WMI monitoring item as a WQL query in the given namespace, with the value type its
 * result is read as.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * WMI监测项
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MonitorTemplateWmi implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String nameSpace;
    private String wql;
    private String valueType;
}
