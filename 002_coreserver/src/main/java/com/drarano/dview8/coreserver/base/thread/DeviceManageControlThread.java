/*
 * Runs as a long-lived pool job that drains device create and update requests from the core server
 * cache into the database. Each request is a JSON object whose "create" or "update" entry holds
 * the device; creates are checked against the licensed node count. After each write it increments
 * the discovery counter named by the request's "networkId" and initialises the device's monitor
 * and alarm settings, then pauses 200 ms. The loop has no exit, so handle never returns normally.
 */
package com.drarano.dview8.coreserver.base.thread;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.CoreServerCacheService;
import com.drarano.dview8.database.service.device.DeviceCommonService;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.system.LicenseServerService;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a fresh job instance with its own task, as getJob is read per
 * instance.
 */
@Component
@Scope("prototype")
public class DeviceManageControlThread extends CoreServerJob<Boolean, Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(DeviceManageControlThread.class);

    @Autowired
    private CoreServerCacheService cacheService;

    @Autowired
    private DeviceDBService deviceDBService;

    @Autowired
    private LicenseServerService licenseServerService;

    @Autowired
    private DeviceCommonService deviceCommonService;

    /**
     * Always accepts, so the job is never filtered out before handle.
     */
    @Override
    public boolean check() {
        return true;
    }

    @Override
    public Boolean handle() {
        deviceHandle();
        return true;
    }

    @Override
    public void postHandle(Boolean res) {
    }

    public void deviceHandle() {
        logger.info("[DeviceManagedControlThread] {} thread is running.", getJob().getTaskType());
        JSONObject json = null;
        Device device = null;
        boolean isCreate = false;
        // Read once when the loop starts, so a change to the licence is not seen until the job is
        // started again.
        long maxNodeCount = licenseServerService.getNodeCount();
        while (true) {
            try {
                // An empty queue or an unusable request leads to a 200 ms sleep and a retry.
                json = cacheService.getManagedDevice();
                if (json == null) {
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                        logger.error(Utils.getErrorMsg(e));
                    }
                    continue;
                }
                isCreate = true;
                // When both keys are present, "create" wins and "update" is ignored.
                device = (Device) json.getObject("create", Device.class);
                if (device == null) {
                    isCreate = false;
                    device = (Device) json.getObject("update", Device.class);
                }
                if (device == null) {
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                        logger.error(Utils.getErrorMsg(e));
                    }
                    continue;
                }
                if (isCreate) {
                    // Counts devices of type "1" with no other filter. A create that reaches the
                    // limit is still stored, but with run type "0"; for example, with a limit of
                    // 50 and 50 counted, the new device gets "0".
                    if (deviceDBService.countByType(null, "1", null) >= maxNodeCount) {
                        device.setDeviceRunType("0");
                    }
                }

                // The create, update and settings calls take lists, so the single device is
                // wrapped in a one-element list.
                List<Device> devices = Arrays.asList(device);
                if (isCreate) {
                    deviceDBService.createDevices(devices);
                } else {
                    deviceDBService.updateDevices(devices);
                }
                // The "networkId" value is used as the id of the discovery job whose count is
                // incremented by one.
                String jobId = json.getString("networkId");
                cacheService.handleDiscoverCount(jobId, 1);
                // Runs after the create or update, so the settings start from the stored device.
                deviceCommonService.initDeviceMonitorSettings(devices);
                deviceCommonService.initDeviceAlarmSettings(devices);

                // Paces the loop between requests; an exception from any step above is logged and
                // the next request is processed.
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                    logger.error(Utils.getErrorMsg(e));
                }
            } catch (Exception e) {
                logger.error(Utils.getErrorMsg(e));
            }
        }
    }

}
