/*
 * Stubs the license contract: activation and upgrade each ignore their argument and return a newly
 * built ReturnData holding only whatever defaults its constructor sets.
 */
package com.drarano.dview8.webapi.mock.License.Impl;

import com.drarano.dview8.common.model.system.SystemActiveData;
import com.drarano.dview8.common.model.system.SystemUpgradeData;
import com.drarano.dview8.webapi.dto.output.license.ReturnData;
import com.drarano.dview8.webapi.mock.License.LicenseMockService;

@Deprecated
public class LicenseMockServiceImpl implements LicenseMockService {

	@Override
	public ReturnData activation(SystemActiveData activeDate) throws Exception {
		ReturnData result = new ReturnData();
		return result;
	}

	@Override
	public ReturnData upgrade(SystemUpgradeData upgradeDate) throws Exception {
		ReturnData result = new ReturnData();
		return result;
	}

}
