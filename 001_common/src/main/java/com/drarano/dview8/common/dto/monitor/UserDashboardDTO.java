/*
 * Stores one user's dashboard: its name, description and layout type, a level with its id, the
 * nodes that make up the custom layout, and flags for use as the home page and for
 * personalization.
 */
package com.drarano.dview8.common.dto.monitor;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.Date;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class UserDashboardDTO extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;
    private String dashboardName;
    private String description;
    private String layoutType;
    private String level;
    private String levelId;
    private List<UserDashboardNodeDTO> customizeDashboard;
    private Boolean isApplyHome;
    private Boolean isPersonalized;
    private Date updateTime;
}
