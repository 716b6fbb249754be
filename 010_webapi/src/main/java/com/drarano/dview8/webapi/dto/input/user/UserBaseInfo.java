/*
 * Holds profile input of nickname, location, description and phone; the generated equals and
 * hashCode compare only these four fields.
 */
package com.drarano.dview8.webapi.dto.input.user;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserBaseInfo extends DViewDto {

	private static final long serialVersionUID = 1L;

	private String nickname;

	private String location;

	private String description;

	private String phone;

}
