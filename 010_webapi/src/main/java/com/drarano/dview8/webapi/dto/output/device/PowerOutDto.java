/*
 * Serializable holder for one power output entry, with Lombok generating accessors, equals,
 * hashCode, toString and both constructors.
 */
package com.drarano.dview8.webapi.dto.output.device;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 *PowerOutDto POJO
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PowerOutDto implements Serializable {
    private static final long serialVersionUID = -5762397375829985468L;

    private Integer index;

    private String type;

    /**
     * Primitive, so it defaults to false and cannot be null, unlike index; Lombok names its getter
     * isAlive().
     */
    private boolean alive;
}
