/*
 * Recursive tree of function permissions. Each node names a module or function, carries read and
 * write flags, and lists its sub-functions as children.
 */
package com.drarano.dview8.common.model.user;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 角色功能权限树
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RoleAuthorityTree implements Serializable {

    /**
     * The Boolean flags may be null, so treat null explicitly rather than unboxing it.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 模块或功能名称
     */
    private String name;

    /**
     * 是否可读
     */
    private Boolean read;

    /**
     * 是否可写
     */
    private Boolean write;

    /**
     * 下级功能
     */
    private List<RoleAuthorityTree> children;
}
