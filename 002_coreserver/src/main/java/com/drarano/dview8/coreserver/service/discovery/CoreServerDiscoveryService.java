/*
 * Declares the discovery entry points: queue a north discovery job for a request, queue south jobs
 * for discovered devices or interfaces, and start a recurring network discovery from a schedule
 * entry.
 */
package com.drarano.dview8.coreserver.service.discovery;

import com.drarano.dview8.common.model.device.DiscoveryDevice;
import com.drarano.dview8.common.model.device.Interfaces;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.model.task.Task;

import java.util.List;

public interface CoreServerDiscoveryService {

    void addDiscoveryNorthJob(DiscoveryInput input, Task task);

    void addDiscoverySouthJob(List<DiscoveryDevice> devices, Task task);

    void addInterfacesSouthJob(List<Interfaces> interfaceList, Task task);

    void recurrentDeviceDiscovery(ScheduleTaskInfo info);

}
