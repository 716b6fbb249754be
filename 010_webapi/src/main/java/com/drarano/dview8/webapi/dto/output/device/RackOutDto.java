/*
 * Serializable output object for a rack, nesting its item DTOs and a position; Lombok generates
 * accessors, equals, hashCode, toString and both constructors.
 */
package com.drarano.dview8.webapi.dto.output.device;

import com.drarano.dview8.common.dto.device.RackPosition;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@NoArgsConstructor
@AllArgsConstructor
@Data
public class RackOutDto implements Serializable {
    private static final long serialVersionUID = 3502805347179180770L;

    /**
     * The all-args constructor takes fields in this declared order, so reordering them changes its
     * parameters.
     */
    private String id;
    private String name;
    private Integer index;
    private String description;
    private Integer height;
    private String groupId;
    private String type;
    private List<RackItemOutDto> items;
    private RackPosition position;
    private Integer orientation;
}
