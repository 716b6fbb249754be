/*
 * Pairs a credential id with a name; DiscoveryRangeDTO lists these as wmiCredits.
 */
package com.drarano.dview8.common.dto.network;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class AccountCreditInfoDTO {

    private String id;
    private String name;
}
