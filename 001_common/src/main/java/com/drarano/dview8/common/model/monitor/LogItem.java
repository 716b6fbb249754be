/*
 * Serializable carrier of a device id, a network id, an ip and a message, with no Spring mapping
 * annotations.
 */
package com.drarano.dview8.common.model.monitor;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class LogItem implements Serializable {
	/**
	 * Static, so it is left out of the Lombok constructors.
	 */
	private static final long serialVersionUID = 1L;

	private String deviceId;
	private String networkId;
	private String ip;
	private String message;
}
