/*
 * Carries four per-status user counts; the all-args constructor takes them in field order, offline
 * first, prohibit last.
 */
package com.drarano.dview8.webapi.dto.output.user;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CountUserStatusOutDto {
    private Long offlineCount;
    private Long onlineCount;
    private Long inactiveCount;
    private Long prohibitCount;
}
