/*
 * Persistent MongoDB record of one topology link between a source and a target, each with port
 * details, plus any LACP member links; Lombok supplies accessors, equality and both constructors.
 */
package com.drarano.dview8.common.model.topology;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Document(collection = "DView8_TopoLink")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TopoLinkElement implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;

    @Id
    private String linkId;

    private String networkId;

    private String sourceNetworkId;

    private String targetNetworkId;

    private String siteId;

    private String name;

    private String status;

    private String linkType;

    private String detectionSource;

    private String source;

    private TopoLinkPort sourceLinkPort;

    private String target;

    private TopoLinkPort targetLinkPort;

    private List<LacpLink> lacpLinks;

    /**
     * Boxed Boolean that starts false under the no-argument constructor, yet can still become null
     * through its setter or the all-arguments constructor.
     */
    private Boolean isConflictLink = false;

    private String conflictLinkId;

    private long createTime;

    /**
     * Primitive, so it holds 0 rather than null when unset, as createTime does.
     */
    private long updateTime = 0;

}
