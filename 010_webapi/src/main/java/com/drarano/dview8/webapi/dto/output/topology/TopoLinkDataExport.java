/*
 * Holds one topology link's fields as a mutable bean; Lombok generates accessors, equality and
 * toString, an empty constructor, and one taking all twenty-eight fields in declaration order.
 */
package com.drarano.dview8.webapi.dto.output.topology;

import com.drarano.dview8.common.model.topology.TopoLinkPort;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TopoLinkDataExport {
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
    private String targetLinkPort;
    private String lacpLinks;
    /**
     * These defaults apply only through the empty constructor; the all-arguments constructor
     * overwrites them, possibly with null.
     */
    private Boolean isConflictLink = false;
    private String conflictLinkId;
    /**
     * The only primitive field, so it starts at zero and never holds null.
     */
    private long createTime;
    private String speed;
    private String utilization;
    private Boolean isMultiple = false;
    private Integer linkNum = 1;
    private String txRate;
    private String rxRate;
    /**
     * Counts are kept as strings, starting at "0".
     */
    private String errors = "0";
    private String discard = "0";
    private String alarmCount;
    private String multipleLinks = null;
    private String sourceAlarmLevel;
    private String targetAlarmLevel;
}
