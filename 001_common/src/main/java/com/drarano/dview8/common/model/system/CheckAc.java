/*
 * Lombok data holder wrapping a single ac string.
 */
package com.drarano.dview8.common.model.system;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CheckAc {
    private String ac;
}
