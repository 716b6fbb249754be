/*
 * Describes one widget on a user's dashboard: its id, name, port, style, time setting and the ids
 * of the devices it shows.
 */
package com.drarano.dview8.common.model.user;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 用户首页Dashboard的单个面板设置
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserDashboardSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 面板ID
     */
    private String widgetId;
    private String name;
    private Integer port;
    private String style;
    private String time;

    /**
     * 面板关联的设备
     */
    private List<String> deviceIds;
}
