/*
 * Plain value holder with Lombok accessors and constructors; it has no @Document annotation, so it
 * maps to no collection by itself.
 */
package com.drarano.dview8.common.model.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SwDlmsActLicense {
	private Integer dlmsStackLicenseModelUnitId;
	private String dlmsStackLicenseModelName;
	private String dlmsLicenseAc;
	private String dlmsLicenseAcStatus;
}
