/*
 * Lombok data bean holding only a list of network area IDs.
 */
package com.drarano.dview8.webapi.dto.input.monitor;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CountWirelessInDto {
    private List<String> networkIds;
}
