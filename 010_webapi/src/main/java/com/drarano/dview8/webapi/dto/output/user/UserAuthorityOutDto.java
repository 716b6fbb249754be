/*
 * Bundles a data authority tree and a role authority tree into one object; Lombok generates
 * accessors, equality and toString.
 */
package com.drarano.dview8.webapi.dto.output.user;

import com.drarano.dview8.common.model.user.DataAuthorityTree;
import com.drarano.dview8.common.model.user.RoleAuthorityTree;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserAuthorityOutDto {
    private DataAuthorityTree dataAuthority;
    private RoleAuthorityTree roleAuthority;
}
