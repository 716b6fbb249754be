/*
 * Deletes devices by id through the cleaner database service. A null or empty id list returns true
 * without any call; otherwise removeDeviceByIds runs first and the id count is logged after it.
 * postHandle does nothing, so no task state is recorded.
 */
package com.drarano.dview8.coreserver.service.device.job;

import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.thread.CoreServerJob;
import com.drarano.dview8.database.service.clean.CleanerDBService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveDevicesAddNorthJob extends CoreServerJob<List<String>, Boolean> {

    private static final Logger logger = LoggerFactory.getLogger(RemoveDevicesAddNorthJob.class);

    private CleanerDBService cleanerDBService;

    @Override
    public boolean check() {
        return true;
    }

    @Override
    public Boolean handle() {
        List<String> devIds = getJobContent();
        if (Utils.isEmpty(devIds)) {
            return Boolean.TRUE;
        }
        cleanerDBService.removeDeviceByIds(devIds);
        logger.info("---Core start remove devices reference, deviceIds({})---", devIds.size());
        return true;
    }

    /**
     * Leaves every task record untouched, whatever handle returned.
     */
    @Override
    public void postHandle(Boolean result) {
    }

    public CleanerDBService getCleanerDBService() {
        return cleanerDBService;
    }

    public void setCleanerDBService(CleanerDBService cleanerDBService) {
        this.cleanerDBService = cleanerDBService;
    }

}
