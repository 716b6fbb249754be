/*
 * Groups an activation code, MAC address and license key in one record.
 */
package com.drarano.dview8.common.model.system;

import lombok.Data;

@Data
public class CheckAcData {
    private String activation_code;
    private String mac_address;
    private String license_key;
}
