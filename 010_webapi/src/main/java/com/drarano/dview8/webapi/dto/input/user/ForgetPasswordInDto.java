/*
 * Holds an email and a verification code as input, with Lombok-generated accessors and no-arg and
 * all-args constructors.
 */
package com.drarano.dview8.webapi.dto.input.user;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ForgetPasswordInDto extends DViewDto {

	private static final long serialVersionUID = 1L;

	private String email;
	
	private String verificationCode;

}
