/*
 * Input holder for a DSCP name and its binary codepoint string; Lombok @Data generates the
 * accessors.
 */
package com.drarano.dview8.webapi.dto.input.sflow;

import java.io.Serializable;

import lombok.Data;

@Data
public class DiffServiceCodepointInDto implements Serializable {

	/**
	 * Fixed so recompiling keeps the serialization ID.
	 */
	private static final long serialVersionUID = -1126449821727091187L;

	/**
	 * description //DSCP名称<br>
	 */
	private String dscpName;
	
	/**
	 * description //码点二进制值<br>
	 */
	private String codepointBinary;

}
