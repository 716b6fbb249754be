/*
 * Wraps a list of basic monitor templates in one serializable object, with Lombok accessors and
 * constructors.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
public class MonitorTemplateBasics implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<MonitorTemplateBasic> monitorTemplateBasics;
}
