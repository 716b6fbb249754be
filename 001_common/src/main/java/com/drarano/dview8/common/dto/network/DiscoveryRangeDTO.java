/*
 * Describes one discovery target by type and value, with fields for the IP protocol and for a
 * single IP, a CIDR block, an IP range or a CSV file, plus the attached credentials.
 */
package com.drarano.dview8.common.dto.network;

import com.drarano.dview8.common.model.discovery.IpRange;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DiscoveryRangeDTO {

    private String rangeId;
    private String type;
    private String value;
    private String ipProtocol;
    private String ip;
    private String cidr;
    private IpRange ipRange;
    private String csvFile;
    private List<BaseCreditInfoDTO> credits;
    private List<AccountCreditInfoDTO> wmiCredits;
}
