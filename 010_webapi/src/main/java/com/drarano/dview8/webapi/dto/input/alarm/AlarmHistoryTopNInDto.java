/*
 * Carries the request for a top-N alarm history query: a monitor category and the count N.
 */
package com.drarano.dview8.webapi.dto.input.alarm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class AlarmHistoryTopNInDto {
    /** 标签 */
    private String monitorCategory;
    /** TOP N */
    private Integer topN;
}
