/*
 * Serializable type with no fields of its own, only a version id.
 */
package com.drarano.dview8.webapi.dto.output.device;

import java.io.Serializable;

public class DevicePoeOutDto implements Serializable {

	private static final long serialVersionUID = 1L;

}
