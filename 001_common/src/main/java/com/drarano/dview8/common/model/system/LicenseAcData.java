/*
 * Pairs a license key and model with a MAC address, with Lombok accessors and constructors.
 */
package com.drarano.dview8.common.model.system;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class LicenseAcData {
    private String license_key;
    private String license_model;
    private String mac_address;


}
