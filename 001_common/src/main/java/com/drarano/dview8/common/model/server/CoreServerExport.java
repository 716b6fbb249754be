/*
 * Flat server row for export, with status, name, bound address, port, location and operating
 * system, but no id or flags.
 */
package com.drarano.dview8.common.model.server;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CoreServerExport {
	private String status;
	private String server_Name;
	private String binding_IP;
	private Integer port;
	private String location;
	private String oS;
}
