/*
 * Holds one link as a flat record of text fields. Lombok generates the accessors, equals, hashCode
 * and toString, plus an empty constructor and a constructor taking every field in declaration
 * order.
 */
package com.drarano.dview8.webapi.dto.output.topology;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TopoLinkExport {
    /**
     * Reordering or adding fields changes the all-args constructor's parameter order, so
     * positional callers must change with it.
     */
    private String status;
    private String alarm;
    private String linkName;
    private String deviceA;
    private String deviceA_Interface;
    private String deviceB;
    private String deviceB_Interface;
    private String rX;
    private String tX;
    private String utilization;
    private String type;
    private String last_Updated;
    private String detection_Source;


}
