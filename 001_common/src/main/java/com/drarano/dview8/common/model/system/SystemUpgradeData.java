/*
 * Lombok data holder pairing lk with ac; the all-args constructor takes them in that order.
 */
package com.drarano.dview8.common.model.system;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SystemUpgradeData {
    private String lk;
    private String ac;
}
