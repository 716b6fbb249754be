/*
 * Lombok data holder that bundles an operation type string with lists of topology node elements
 * and link elements.
 */
package com.drarano.dview8.webapi.dto.output.topology;

import com.drarano.dview8.common.model.topology.TopoLinkElement;
import com.drarano.dview8.common.model.topology.TopoNodeElement;

import java.util.List;

@lombok.Data
@lombok.AllArgsConstructor
@lombok.NoArgsConstructor
public class NodeLinkEntity {
	private String opType;
	private List<TopoNodeElement> nodes;
	private List<TopoLinkElement> links;
}
