/*
 * Maps a DNS name, keyed by dnsId, to an IP address, all as strings. The equals and hashCode
 * generated by Lombok also compare the DViewDto fields through callSuper.
 */
package com.drarano.dview8.common.dto.sflow;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class DnsMappingDTO extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String dnsId;
    private String dnsName;
    private String ipAddress;
}
