/*
 * One discovered address with its status and description, not mapped to a collection.
 */
package com.drarano.dview8.common.model.history;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DiscoverDevice {

    private String ipAddr;

    private String status;

    private String description;

}
