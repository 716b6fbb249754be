/*
 * Serializable input object holding one user's display preferences: table and theme strings that
 * start empty, per-view refresh flags, and topology link and node display toggles. Lombok's @Data
 * generates getters, setters, equals, hashCode and toString.
 */
package com.drarano.dview8.webapi.dto.input.user;

import java.io.Serializable;

import lombok.Data;

@Data
public class UserPreferenceSettingsDto implements Serializable  {

    private static final long serialVersionUID = 1L;

    private String userId;

    private String type;

    private String id;

    private String lastViewedTopoId;

    private String lastViewedTopoType;

    private String tableNumber = "";

    private String tableSize = "";

    private String tableTips = "";

    private String navTheme = "";

    private String primaryColor = "";

    private Boolean switchViewRefresh = false;

    private Boolean wirelessViewRefresh = false;

    private Boolean hostViewRefresh = false;

    private Boolean otherViewRefresh = false;

    private Boolean topoLinkAlarm = false;

    /**
     * Of the topology link toggles, only bandwidth starts on.
     */
    private Boolean topoLinkBandWidth = true;

    private Boolean topoLinkUtilization = false;

    private Boolean topoLinkVlan = false;

    private Boolean topoBlockLink = false;

    /**
     * The three node toggles below all start on.
     */
    private Boolean topoNodeDeviceName = true;

    private Boolean topoNodeIp = true;

    private Boolean topoNodeAlarm = true;

    /**
     * A primitive long, so it reads 0 when never set.
     */
    private long ackNotificationTime;

}
