/*
 * Ties an event type to a list of bound variables and the string that says how those variables
 * combine; it is a serializable Lombok data class.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class EventThreshold implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 事件类型 */
    private String eventType;

    /** 变量之间的逻辑Or/And */
    private String logicalRelationship;

    /** 绑定变量 */
    private List<BindingVariable> bindingVariables;
}
