/*
 * Reports one address found during device discovery, with a status string and a description.
 */
package com.drarano.dview8.common.dto.history;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DiscoverDeviceDTO {

    private String ipAddr;
    private String status;
    private String description;
}
