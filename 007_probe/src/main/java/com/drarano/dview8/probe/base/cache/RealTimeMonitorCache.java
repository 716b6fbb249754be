package com.drarano.dview8.probe.base.cache;

import com.drarano.dview8.common.model.monitor.RealTimeMonitorInfo;
import com.google.common.collect.Maps;

import java.util.Map;

public class RealTimeMonitorCache {
	
	/**
	 * Live nested map shared by all callers; the field is never reassigned here.
	 */
	public static Map<String, Map<String, RealTimeMonitorInfo>> getRealTimeMonitorMap() {
		return realTimeMonitorMap;
	}
    private static Map<String, Map<String, RealTimeMonitorInfo>> realTimeMonitorMap = Maps.newConcurrentMap();
}
