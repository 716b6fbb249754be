/*
 * Bundles one topology's id, type, name, description, display type, sync flag, pictures and node
 * and link entities into a serializable Lombok data object.
 */
package com.drarano.dview8.webapi.dto.output.topology;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TopoRealTimeUpdateDto implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;

    private String topoId;
    private String topoType;
    private String topoDescription;
    private String topoName;
    private String displayType;
    /**
     * Boxed, so it can be null when unset, unlike a primitive flag.
     */
    private Boolean sync;
    private List<String> pictures;
    private NodeLinkEntity nodesEntity;
    private NodeLinkEntity linksEntity;
}
