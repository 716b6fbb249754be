/*
 * Declares the probe's maintenance operations: batch configuration, backup, restore, firmware
 * upgrade, reboot and device status update. Each takes the owning Task and returns a Result with
 * no payload.
 */
package com.drarano.dview8.probe.service.maintenance;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.maintenance.BatchConfig;
import com.drarano.dview8.common.model.maintenance.FirmwareUpgradeConfig;
import com.drarano.dview8.common.model.task.Task;

public interface MaintenanceService {
    Result<Void> addDevicesConfig(Task task, BatchConfig batchConfig);
    Result<Void> addConfigBackup(Task task, BatchConfig batchConfig);
    Result<Void> addConfigRestore(Task task, BatchConfig batchConfig);
    /**
     * The only operation that takes a FirmwareUpgradeConfig instead of a BatchConfig.
     */
    Result<Void> addFirmwareUpgrade(Task task, FirmwareUpgradeConfig firmwareUpgradeConfig);
    Result<Void> addFirmwareReboot(Task task, BatchConfig batchConfig);
    Result<Void> updateDeviceStatus(Task task, BatchConfig batchConfig);

}
