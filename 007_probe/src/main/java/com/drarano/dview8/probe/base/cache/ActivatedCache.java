/*
 * Holds probe-wide activation state in static fields: the license type, the probe version, whether
 * the core server has acknowledged the probe as online, and a set of network ids. Each field is
 * read and written through a plain static getter and setter, with no volatile or locking.
 */
package com.drarano.dview8.probe.base.cache;

import java.util.HashSet;
import java.util.Set;

public class ActivatedCache {
	public static String getLicenseType() {
		return licenseType;
	}
	public static void setLicenseType(String licenseType) {
		ActivatedCache.licenseType = licenseType;
	}
	private static String licenseType = "";
	
	
	public static String getProbeVersion() {
		return probeVersion;
	}
	public static void setProbeVersion(String probeVersion) {
		ActivatedCache.probeVersion = probeVersion;
	}
	private static String probeVersion = "probe0.0.1";
	
	
	public static boolean isCoreServerAckOnline() {
		return isCoreServerAckOnline;
	}
	public static void setCoreServerAckOnline(boolean isCoreServerAckOnline) {
        ActivatedCache.isCoreServerAckOnline = isCoreServerAckOnline;
    }
    private static boolean isCoreServerAckOnline = false;
	
	
	
	/**
	 * Returns the live HashSet, so callers that add to it change the shared set;
	 * setInvaildNetworkIds replaces the whole reference instead.
	 */
	public static Set<String> getInvaildNetworkIds() {
		return invaildNetworkIds;
	}
	public static void setInvaildNetworkIds(Set<String> invaildNetworkIds) {
		ActivatedCache.invaildNetworkIds = invaildNetworkIds;
	}
	
	private static Set<String> invaildNetworkIds = new HashSet<String>();

	
	
}
