/*
 * Output pair of a site's id and name, with Lombok-generated accessors and constructors.
 */
package com.drarano.dview8.webapi.dto.output.network;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SiteOutDto {
    private String siteId;
    private String name;

}
