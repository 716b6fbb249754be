/*
 * Declares the operations for creating action tasks and running scripts, keyed by a probe id or by
 * command lists; implementations supply the behaviour.
 */
package com.drarano.dview8.coreserver.service.maintenance;

import com.drarano.dview8.common.model.alarm.AlarmDeviceCmd;
import com.drarano.dview8.common.model.alarm.AlarmServerCmd;
import com.drarano.dview8.common.model.alarm.BasicAlarmDeviceCmd;

import java.util.List;

public interface CoreServerActionService {

    void createServiceActionTask(String probeId, List<String> commands);

    /**
     * Takes both a device-level and a server-level command, plus the probe id they go with.
     */
    void executeScript(AlarmDeviceCmd deviceCmds, AlarmServerCmd cmd, String probeId);

    void createActionTask(List<BasicAlarmDeviceCmd> serverCmds);
}
