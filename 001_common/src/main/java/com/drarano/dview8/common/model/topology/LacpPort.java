/*
 * Serializable description of a port group: its id, master port index, member port list, type,
 * state and a handled flag.
 */
package com.drarano.dview8.common.model.topology;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.annotation.Transient;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class LacpPort implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;
    private String groupId;
    private String masterPortIndex;
    private List<String> memberPorts;
    private String portType;
    private String portState;
    /**
     * Boxed Boolean, so this flag can be null as well as true or false.
     */
    private Boolean isHandled;
}
