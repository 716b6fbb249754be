/*
 * Contract for converting user data between versions and checking the keystore.
 */
package com.drarano.dview8.database.service.system;

public interface UpgradeDataConversionService {

	void upgradeUserDataByVersion(String oldVersion, String newVersion);
	
	void checkJKS();
}
