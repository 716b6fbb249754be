/*
 * One device placed in a rack, with stack, index and height, embedded in Rack.items.
 */
package com.drarano.dview8.common.model.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class RackItem {

    private String id;

    private String deviceId;

    private Integer stackId;

    private Integer index;

    private Integer height;

}
