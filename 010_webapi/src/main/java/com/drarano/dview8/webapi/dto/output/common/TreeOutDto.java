/*
 * Wraps a list of tree nodes as one serializable output bean; the no-argument constructor leaves
 * the list null until it is set.
 */
package com.drarano.dview8.webapi.dto.output.common;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TreeOutDto implements Serializable {
    private static final long serialVersionUID = -9072870329922328520L;

    private List<TreeNodeOutDto> nodes;

}
