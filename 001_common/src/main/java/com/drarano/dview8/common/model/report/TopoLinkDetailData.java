/*
 * Report row describing one topology link between two device interfaces, with its type, status,
 * detection source and update time; Lombok generates accessors.
 */
package com.drarano.dview8.common.model.report;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TopoLinkDetailData {
    private String linkName;
    private String deviceA;
    private String deviceAInterface;
    private String deviceB;
    private String deviceBInterface;
    private String type;
    /**
     * Boxed, so it stays null until set.
     */
    private Long lastUpdated;
    private String status;
    private String detectionSource;
}
