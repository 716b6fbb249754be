/*
 * Wraps a list of MIB load results so that several can be returned as one object.
 */
package com.drarano.dview8.webapi.dto.output.maintenance;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MibLoadOutDtos {
    
    private List<MibLoadOutDto> mibLoadOutDtos;
}
