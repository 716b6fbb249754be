/*
 * Lombok data holder for one topology node, with its id, name, type and three existence flags.
 */
package com.drarano.dview8.webapi.dto.output.topology;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;

@lombok.Data
@lombok.AllArgsConstructor
@lombok.NoArgsConstructor
public class TopoArchNodeElement {
	@Transient
	private static final long serialVersionUID = 1L;
	@Id
	private String nodeId;
	private String name;
	private String type;
	/**
	 * These flags start false only under the no-args constructor; the all-args one assigns the
	 * given values, which may be null.
	 */
	private Boolean existenceCritical=false;
	private Boolean existenceWarning=false;
	private Boolean existenceInfo=false;
}
