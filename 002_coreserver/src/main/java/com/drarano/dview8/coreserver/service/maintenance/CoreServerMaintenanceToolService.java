/*
 * Declares a single operation that takes a login Task and adds a ping job from it.
 */
package com.drarano.dview8.coreserver.service.maintenance;

import com.drarano.dview8.common.model.task.Task;

public interface CoreServerMaintenanceToolService {

    void addPingNorthJob(Task loginTaskNorth);

}
