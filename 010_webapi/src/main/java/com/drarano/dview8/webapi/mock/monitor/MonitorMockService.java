/*
 * Declares four void operations that generate monitoring data for a device: port status, device
 * monitor items, port monitor records and stack-unit data.
 */
package com.drarano.dview8.webapi.mock.monitor;

import java.util.List;

@Deprecated
public interface MonitorMockService {

	public void mockPortStatus(String deviceId, Integer index);

	public void mockDeviceMonitor(String deviceId, String templateId, List<String> item);

	public void mockPortMonitor(String deviceId, Integer index, String templateId);

	public void mockDeviceStackData(String deviceId);
}
