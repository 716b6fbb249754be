/*
 * Top-N ranking query input: the same scoping fields as the temperature input plus rank type,
 * traffic type, count and sort order.
 */
package com.drarano.dview8.webapi.dto.input.dashboard;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TopNBaseInDto {

    private String idType;
    private List<String> ids;
    private Long timeStamp = 0L;
    private List<String> deviceCategorys;
    private String topType;
    private String trafficType;
    private String timeType = "Current";
    private Integer topN;
    /**
     * The default applies only through the no-argument constructor; the all-arguments one replaces
     * it.
     */
    private Boolean isDescendingOrder = true;
}
