/*
 * Holds login result fields and flags; the isOrg and isActivitie defaults apply only with the
 * no-args constructor, since the all-args one overwrites them.
 */
package com.drarano.dview8.webapi.dto.output.user;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserLoginInfoOutDto {
    private String userId;
    private String token;
    private Boolean isReset;
    private String userName;
    private String loginIp;
    private Boolean isOrg = true;
    private Boolean isActivitie = false;
    private String userDashboardId;
}
