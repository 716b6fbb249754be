/*
 * Pairs a credential id with a name; DiscoveryRangeDTO lists these as credits.
 */
package com.drarano.dview8.common.dto.network;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class BaseCreditInfoDTO {

    private String creditId;
    private String name;
}
