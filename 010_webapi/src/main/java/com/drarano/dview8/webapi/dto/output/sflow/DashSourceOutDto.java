/*
 * Holds one source's inbound and outbound traffic; Lombok generates accessors, equality and both
 * constructors.
 */
package com.drarano.dview8.webapi.dto.output.sflow;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @description: 来源
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DashSourceOutDto implements Serializable{
	/**
	 * Fixed so serialized instances stay readable after recompiling.
	 */
	private static final long serialVersionUID = -3171858906198726506L;
	/**
	 *  来源
	 */
    private String source;
    /**
     * 进
     */
    private double inTraffic;
    /**
     * 出
     */
    private double outTraffic;
}
