/*
 * Stores one user's interface preferences in DView8_UserPreferenceSettings, keyed by userId. It
 * holds table and theme settings, per-view refresh switches, per-topology preferences, the last
 * viewed topology, the time notifications were acknowledged, and dashboard choices with their
 * widget settings.
 */
package com.drarano.dview8.common.model.user;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 用户偏好设置，以userId为文档ID
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_UserPreferenceSettings")
public class UserPreferenceSettings implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * Keying on userId gives each user at most one preferences document.
     */
    @Id
    private String userId;
    private String tableNumber;
    private String tableSize;
    private String tableTips;
    private String navTheme;
    private String primaryColor;
    /**
     * These switches are Boolean objects, so null means never set and is distinct from an explicit
     * false.
     */
    private Boolean switchViewRefresh;
    private Boolean wirelessViewRefresh;
    private Boolean hostViewRefresh;
    private Boolean otherViewRefresh;

    /**
     * 拓扑ID -> 拓扑偏好设置
     */
    private Map<String, TopoPreferenceSettings> id2TopoPreferenceMap;
    /**
     * Both the id and its topology type are kept, so the last view can be reopened without looking
     * the type up.
     */
    private String lastViewedTopoId;
    private String lastViewedTopoType;

    /**
     * 确认通知的时间
     */
    private Date userNotificationTime;

    /**
     * 确认通知的时间戳，未确认过为0
     */
    private long userNotificationTimeStamp;

    /**
     * APP首页Dashboard ID
     */
    private String userDashboardId;

    /**
     * 各Dashboard的面板设置
     */
    private List<UserDashboardSettings> userDashboardPreferences;
}
