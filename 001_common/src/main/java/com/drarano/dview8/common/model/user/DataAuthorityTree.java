/*
 * Recursive tree of data permissions. Each node names an organisation, site or network, records
 * the role held there and whether it is writable, and lists the next level as children.
 */
package com.drarano.dview8.common.model.user;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 用户数据权限树
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DataAuthorityTree implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    /**
     * 该节点上的角色ID
     */
    private String roleId;

    /**
     * 是否可编辑
     */
    private Boolean isWrite;

    /**
     * 下级节点: 组织 -> 站点 -> 网络
     */
    private List<DataAuthorityTree> children;
}
