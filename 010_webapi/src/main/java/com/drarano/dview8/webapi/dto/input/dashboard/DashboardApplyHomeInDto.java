/*
 * Request holder for one user dashboard id; Lombok generates accessors and both constructors.
 */
package com.drarano.dview8.webapi.dto.input.dashboard;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DashboardApplyHomeInDto {
    private String userDashboardId;
}
