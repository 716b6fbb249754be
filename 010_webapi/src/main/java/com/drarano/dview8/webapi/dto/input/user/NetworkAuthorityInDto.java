/*
 * Input holder pairing a network id with a list of per-entry authority inputs; Lombok generates
 * accessors and both constructors.
 */
package com.drarano.dview8.webapi.dto.input.user;

import com.drarano.dview8.common.core.base.DViewDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 普通用户权限入参DTO
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class NetworkAuthorityInDto extends DViewDto {


    private static final long serialVersionUID = 1L;

    /**
     * Stays null under the no-args constructor; no empty list is assigned.
     */
    private List<BaseNetworkAuthorityInDto> networkAuthority;
    private String networkId;
}
