/*
 * Wraps a list of manual topology links in one object, with Lombok accessors, equality and
 * toString over that list.
 */
package com.drarano.dview8.common.model.topology;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class TopoUserLinkElements {
	
	private List<TopoUserLinkElement> links;

}
