/*
 * Lombok data holder describing one network, with its name, site, display type and topology nodes.
 */
package com.drarano.dview8.webapi.dto.output.topology;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.annotation.Transient;

@lombok.Data
@lombok.AllArgsConstructor
@lombok.NoArgsConstructor
public class NetworkNodesDto implements Serializable{
	@Transient
	private static final long serialVersionUID = 1L;
	private String networkId;
	private String networkName;
	private String site;
	/**
	 * Only the no-args constructor keeps the "star" default; the all-args constructor assigns
	 * whatever value is passed, even null.
	 */
	private String displayType="star";
	private List<TopoNodeOutDto> nodes;
}
