/*
 * Serializable input that carries only the user name of a user mapping.
 */
package com.drarano.dview8.webapi.dto.input.sflow;

import java.io.Serializable;

import lombok.Data;

@Data
public class UserMappingInDto implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * description //用户名称<br>
	 */
	private String userName;

}
