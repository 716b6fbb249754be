/*
 * Request body holding a list of monitor OID expression entries.
 */
package com.drarano.dview8.webapi.dto.input.monitor;

import java.util.List;

import javax.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MonitorOidExpressionListInDto {
    /**
     * Cascades bean validation into each list element.
     */
    @Valid
    private List<MonitorOidExpressionInDto> monitors;
}
