/*
 * Carries a user ID and an Integer type as input; Lombok generates accessors, equals, hashCode,
 * toString and both constructors.
 */
package com.drarano.dview8.webapi.dto.input.user;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class BaseNetworkAuthorityInDto extends DViewDto {

	private static final long serialVersionUID = 1L;

	private String userId;
	
	/**
	 * As a boxed Integer this stays null when no type is given.
	 */
	private Integer type;

}
