/*
 * Holds login input of user, password and Integer type; the generated all-args constructor takes
 * them in that order.
 */
package com.drarano.dview8.webapi.dto.input.user;

import com.drarano.dview8.common.core.base.DViewDto;

import org.springframework.data.annotation.Transient;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class LoginInDto extends DViewDto {

	@Transient
	private static final long serialVersionUID = 4160427539208021536L;

	private String user;

	/**
	 * The generated accessors follow this casing: getPassWord and setPassWord.
	 */
	private String passWord;

	private Integer type;

}
