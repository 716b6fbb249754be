/*
 * Holds a licence activation result as a nullable Boolean success flag plus a LicenseErrorInfo.
 */
package com.drarano.dview8.common.model.system;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class LicenseActiveResultData {
	private Boolean success;
	private LicenseErrorInfo errors;
}
