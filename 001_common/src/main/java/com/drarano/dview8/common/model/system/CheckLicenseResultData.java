/*
 * Holds a licence-check result as a success flag, an error object and a list of CheckLicenseInfo
 * entries.
 */
package com.drarano.dview8.common.model.system;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CheckLicenseResultData {
	/**
	 * The flag is a primitive boolean, so it reads false when never set.
	 */
	private boolean success;
	private LicenseErrorInfo errors;
	private List<CheckLicenseInfo> activation_infos;
}
