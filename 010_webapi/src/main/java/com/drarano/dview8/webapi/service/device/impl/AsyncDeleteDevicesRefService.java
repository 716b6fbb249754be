/*
 * Deletes stored references for a list of device ids on a background thread by handing the list to
 * the cleaner database service. The ignore-device removal calls it after the device rows are gone.
 */
package com.drarano.dview8.webapi.service.device.impl;

import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.clean.CleanerDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class AsyncDeleteDevicesRefService {

    @Autowired
    private CleanerDBService cleanerDBService;


    /**
     * Runs on the executor named archive_alarms when called through the Spring proxy, so the
     * caller returns before cleanup ends.
     */
    @Async("archive_alarms")
    public void asyncDeleteDevicesRef(List<String> deviceIds) {
        // A null or empty list returns without any database call.
        if (Utils.isEmpty(deviceIds)) {
            return;
        }

        cleanerDBService.removeDeviceByIds(deviceIds);
    }

}
