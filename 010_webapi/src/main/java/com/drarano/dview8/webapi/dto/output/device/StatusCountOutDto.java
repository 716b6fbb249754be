/*
 * Serializable holder of total, online, offline and unknown counts plus a timestamp; final, yet
 * Lombok setters keep it mutable.
 */
package com.drarano.dview8.webapi.dto.output.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@NoArgsConstructor
@AllArgsConstructor
@Data
public final class StatusCountOutDto implements Serializable {
    /**
     * Changing this value stops earlier serialized forms from deserializing.
     */
    private static final long serialVersionUID = -6704625432512922240L;
    private Long total;
    private Long offline;
    private Long unKnown;
    private Long online;
    private Long currentTimestamp;
}
