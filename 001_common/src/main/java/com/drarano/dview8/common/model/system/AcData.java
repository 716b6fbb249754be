/*
 * Lombok data holder grouping mac, node, lk and versionType, built empty or with all four fields
 * in declaration order.
 */
package com.drarano.dview8.common.model.system;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class AcData {
    private String mac;
    private Long node;
    private String lk;
    private String versionType;
}
