/*
 * Plain data holder pairing an id with a list of Authority values; Lombok generates accessors,
 * equality and both constructors.
 */
package com.drarano.dview8.webapi.dto.input.role;

import com.drarano.dview8.common.model.user.Authority;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class BasePrivilegeInOut {

    private String id;
    /**
     * Lombok's setter and constructor store the list reference as given, with no null or duplicate
     * checks.
     */
    private List<Authority> authorities;

}
