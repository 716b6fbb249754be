/*
 * Pairs an authority name with a network authority string, both null after the no-args
 * constructor.
 */
package com.drarano.dview8.webapi.dto.output.user;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserAuthorityInfoOutDto {
    private String authorityName;
    private String networkAuthority;
}
