/*
 * Output holder pairing a site's id and name with its network entries; Lombok generates accessors
 * and both constructors.
 */
package com.drarano.dview8.webapi.dto.output.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SiteInfoOutDto {

    private String siteId;
    private String siteName;
    private List<NetworkInfoOutDto> netowrks;
}
