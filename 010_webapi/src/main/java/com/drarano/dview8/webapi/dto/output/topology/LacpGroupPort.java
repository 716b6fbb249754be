/*
 * Serializable Lombok data holder that pairs a group identifier with the topology link ports
 * grouped under it.
 */
package com.drarano.dview8.webapi.dto.output.topology;

import com.drarano.dview8.common.model.topology.TopoLinkPort;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.annotation.Transient;

@lombok.Data
@lombok.AllArgsConstructor
@lombok.NoArgsConstructor
public class LacpGroupPort implements Serializable{
    @Transient
    private static final long serialVersionUID = 1L;
    private String groupId;
    /**
     * The all-args constructor takes the fields in declaration order, groupId and then intfs.
     */
    private List<TopoLinkPort> intfs;
}
