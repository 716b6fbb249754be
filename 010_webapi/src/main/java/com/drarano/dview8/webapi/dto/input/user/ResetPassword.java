/*
 * Carries a user ID and a password as input; the all-args constructor takes them in that order.
 */
package com.drarano.dview8.webapi.dto.input.user;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ResetPassword extends DViewDto {

	private static final long serialVersionUID = 1L;

	private String userId;

	private String passWord;

}
