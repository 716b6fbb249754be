/*
 * Holds the organisation and current-user context passed into each migration call, such as the
 * organisation id that MailServerMigrateServiceImpl uses to find and stamp the mail configuration.
 * Lombok @Data generates the accessors, and the constructor leaves userIdMapping unset.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import java.util.Map;

import lombok.Data;

@Data
public class MigrateBaseInfo {
    /**
     * 组织ID
     */
    private String orgId;

    /**
     * 组织名称
     */
    private String orgName;

    /**
     * 版本类型
     */
    private String versionType;

    /**
     * 当前用户的角色类型ID
     */
    private String roleId;
    /**
     * 当前用户的角色类型等级
     */
    private Integer roleLevel;

    /**
     * 用户id 映射
     */
    private Map<String, String> userIdMapping;

    public MigrateBaseInfo(final String orgId, final String orgName, final String versionType, final String roleId, final Integer roleLevel) {
        this.orgId = orgId;
        this.orgName = orgName;
        this.versionType = versionType;
        this.roleId = roleId;
        this.roleLevel = roleLevel;
    }
}
