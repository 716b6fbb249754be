/*
 * Declares two license operations, activation and upgrade, each taking its request data and
 * returning a ReturnData, with failures surfacing as a checked Exception.
 */
package com.drarano.dview8.webapi.mock.License;

import com.drarano.dview8.common.model.system.SystemActiveData;
import com.drarano.dview8.common.model.system.SystemUpgradeData;
import com.drarano.dview8.webapi.dto.output.license.ReturnData;

@Deprecated
public interface LicenseMockService {

	public ReturnData activation(SystemActiveData activeDate) throws Exception;

	public ReturnData upgrade(SystemUpgradeData upgradeDate) throws Exception;

}
