/*
 * Contract for checking the license and reading its activation, node count, expiry, type, state
 * and update time.
 */
package com.drarano.dview8.database.service.system;

import java.util.Date;

public interface LicenseServerService {
	void checkLicense();

	boolean isActivation();

	long getNodeCount();

	long getOverdueTime();

	String getLicenseType();
	
	Date getDv8SysUpdateTime();
	
	String getLicenseState();
}
