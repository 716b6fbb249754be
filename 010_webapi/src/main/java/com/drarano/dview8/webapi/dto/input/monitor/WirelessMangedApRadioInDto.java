/*
 * Identifies a radio by switch ID and AP ID; Lombok supplies accessors and constructors.
 */
package com.drarano.dview8.webapi.dto.input.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class WirelessMangedApRadioInDto {
    private String switchId;
    private String apId;
}
