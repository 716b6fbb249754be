/*
 * Declares a single operation that sets up a device discovery task.
 */
package com.drarano.dview8.webapi.mock.task;

@Deprecated
public interface TaskMockService {

	public void deviceDiscoveryTask();
}
