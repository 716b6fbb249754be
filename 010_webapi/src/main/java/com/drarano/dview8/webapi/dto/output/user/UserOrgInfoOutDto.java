/*
 * Describes one organization by id and name alongside a list of OrgInfo entries, which is null
 * unless set.
 */
package com.drarano.dview8.webapi.dto.output.user;

import com.drarano.dview8.common.model.user.OrgInfo;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserOrgInfoOutDto {
    private String orgId;
    private String orgName;
    private List<OrgInfo> orgs;
}
