/*
 * Output record for a link's id, network, site and name; Lombok generates accessors, equals and
 * hashCode, and both constructors.
 */
package com.drarano.dview8.webapi.dto.output.sflow;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class LinkOutDto {
    /**
     * Spring Data uses linkId as the identifier; the all-args constructor takes fields in declared
     * order, starting with linkId.
     */
    @Id
    private String linkId;
  
    private String networkId;
  
    private String siteId;
  
    private String name;
}
