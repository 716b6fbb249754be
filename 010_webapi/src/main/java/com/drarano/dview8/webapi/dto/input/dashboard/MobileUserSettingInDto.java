/*
 * Pairs a user dashboard id with a list of dashboard setting models in one request body.
 */
package com.drarano.dview8.webapi.dto.input.dashboard;

import com.drarano.dview8.common.model.user.UserDashboardSetting;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MobileUserSettingInDto {
    private String userDashboardId;
    private List<UserDashboardSetting> settings;
}
