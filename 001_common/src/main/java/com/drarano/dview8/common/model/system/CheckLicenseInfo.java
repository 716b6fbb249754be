/*
 * License details tied to a MAC address: key, model, start and end timestamps as longs, order
 * date, sold_to, obu and customer PO.
 */
package com.drarano.dview8.common.model.system;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CheckLicenseInfo {
    private String license_key;
    private String license_model;
    private String mac_address;
    private long start_time_stamp;
    private long end_timestamp;
    private String order_date;
    private int sold_to;
    private String obu;
    private String customer_po;


}
