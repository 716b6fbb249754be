/*
 * Plain holder of an SSID name with a Long authenticatedClientCount and a Long time, both of which
 * may be null.
 */
package com.drarano.dview8.common.model.report;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class WirelessClientNumber {
	private String id;
	private String ssidName;
	private Long authenticatedClientCount;
	private Long time;
}
