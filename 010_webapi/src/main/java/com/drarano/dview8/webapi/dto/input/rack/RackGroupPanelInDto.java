/*
 * Pairs one rack group id with its network ids, with Lombok-generated accessors and both
 * constructors.
 */
package com.drarano.dview8.webapi.dto.input.rack;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class RackGroupPanelInDto {

    private String rackGroupId;
    private List<String> networkIds;
}
