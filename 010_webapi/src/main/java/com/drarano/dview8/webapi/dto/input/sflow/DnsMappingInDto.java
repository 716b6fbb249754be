/*
 * Input holder carrying one DNS name, with accessors, equals and hashCode generated by Lombok
 * @Data.
 */
package com.drarano.dview8.webapi.dto.input.sflow;

import java.io.Serializable;

import lombok.Data;

@Data
public class DnsMappingInDto implements Serializable {

	private static final long serialVersionUID = -6999428492802061137L;

	/**
	 * description //dns名称<br>
	 */
	private String dnsName;

}
