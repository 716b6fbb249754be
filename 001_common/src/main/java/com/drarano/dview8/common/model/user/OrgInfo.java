package com.drarano.dview8.common.model.user;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 组织结构信息
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class OrgInfo {

    /**
     * 组织机构Id
     */
    private String orgId;

    /**
     * 组织机构名称
     */
    private String orgName;

    /**
     * 组织机构图标
     */
    private String orgImg;
}
