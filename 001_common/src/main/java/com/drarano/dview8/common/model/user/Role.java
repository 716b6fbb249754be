/*
 * Stores a role in DView8_Role with its name, level, status, version type and a single
 * RoleAuthorityTree of function permissions embedded in the document.
 */
package com.drarano.dview8.common.model.user;

import java.io.Serializable;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 角色
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_Role")
public class Role implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    /**
     * level and status are Integers and can be null. Compare them with equals, not ==, because
     * boxed values outside the small integer cache differ by identity.
     */
    private String name;

    /**
     * 角色级别，见DViewConstant.RoleLevel
     */
    private Integer level;

    /**
     * 状态，1为可用
     */
    private Integer status;

    /**
     * 版本类型
     */
    private String versionType;

    /**
     * 角色功能权限
     */
    private RoleAuthorityTree roleAuthority;
}
