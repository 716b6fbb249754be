/*
 * Pairs an error code with its message, both strings, for the licence result types.
 */
package com.drarano.dview8.common.model.system;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class LicenseErrorInfo {
	private String code;
	private String message;
}
