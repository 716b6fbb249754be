/*
 * Serializable holder for one topology link with an id, name, source and target, with Lombok
 * generating accessors, equality and both constructors.
 */
package com.drarano.dview8.webapi.dto.output.topology;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TopoArchLinkElement implements Serializable {
	/**
	 * Spring Data's mapping skips this constant.
	 */
	@Transient
    private static final long serialVersionUID = 1L;
	/**
	 * Spring Data's identifier; the all-args constructor takes linkId, name, source, target in
	 * that order.
	 */
	@Id
	private String linkId;	
    private String  name;
    private String  source;
    private String  target;

}
