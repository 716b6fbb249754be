/*
 * Lombok data holder pairing an activation code with start and end timestamps; the longs default
 * to zero.
 */
package com.drarano.dview8.common.model.system;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class LicenseActiveInfo {
    private String activation_code;
    private long start_timestamp;
    private long end_timestamp;
}
