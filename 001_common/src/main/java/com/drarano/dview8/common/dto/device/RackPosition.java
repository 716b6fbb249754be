/*
 * The x and y coordinates of a rack; being boxed, either may be null when not set.
 */
package com.drarano.dview8.common.dto.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RackPosition {

    private Integer x;
    private Integer y;
}
