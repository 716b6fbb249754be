/*
 * Holds incoming dashboard widget setting fields as a mutable bean, with Lombok generating
 * accessors, equals, hashCode, toString and both constructors.
 */
package com.drarano.dview8.webapi.dto.input.dashboard;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserSettingInDto {
    private String userDashboardId;
    private String widgetId;
    private Integer port;
    private String time;
    private String style;
    private String name;
    /**
     * Stays null after the no-argument constructor until a setter or the all-argument constructor
     * fills it.
     */
    private List<String> deviceIds;
}
