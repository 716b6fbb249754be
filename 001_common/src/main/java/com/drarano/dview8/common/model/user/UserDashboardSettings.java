package com.drarano.dview8.common.model.user;

import java.util.List;

import lombok.Data;

/**
 * 用户首页Dashboard设置
 *
 */
@Data
public class UserDashboardSettings {

    /**
     * 用户首页是否排序
     */
    private Boolean isUserDashboardSort = false;
    /**
     * 用户首页Dashboard Id
     */
    private String userDashboardId;

    /**
     * 设置面板List
     */
    private List<UserDashboardSetting> settings;
}
