/*
 * Carries a selection of network or group ids together with optional query filters, with Lombok
 * generating all accessors and constructors.
 */
package com.drarano.dview8.webapi.dto.input.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class NetworkIdsInDto {
    private List<String> networkIds;
    private List<String> groupIds;

    private String configTemplateId;
    private String configCategory;

    private String queryType;
    private String deviceTemId;

    /**
     * This is a primitive boolean, so it defaults to false and Lombok names its getter
     * isAllSelected.
     */
    private boolean allSelected;
    private String ipAddr;

    private String moduleType;
    private String networkName;
    private String siteName;
    private String sysName;

}
