/*
 * Lombok-generated data holder for an activation request: purpose, a legacy key and its code, a
 * list of new keys, a MAC address and a rebound flag.
 */
package com.drarano.dview8.common.model.system;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class LicenseActiveData {
    private String purpose;
    private String legacy_license_key;
    private List<String> new_license_keys;
    private String legacy_license_key_ac;
    private String mac_address;
    private Boolean rebound;
}
