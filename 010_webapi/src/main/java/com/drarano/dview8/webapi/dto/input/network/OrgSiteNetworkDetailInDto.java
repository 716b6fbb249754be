/*
 * Input carrying a type string and an id string, with Lombok generating getters, setters, equals,
 * hashCode, toString, a no-argument constructor and an all-fields constructor.
 */
package com.drarano.dview8.webapi.dto.input.network;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.springframework.data.annotation.Transient;

/**
 * 获取组织或区域详情
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class OrgSiteNetworkDetailInDto {
    @Transient
    private static final long serialVersionUID = 5410017104936645293L;

    private String type;
    private String id;

}
