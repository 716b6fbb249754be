package com.drarano.dview8.webapi.service.server;

/**
 * @Description: Monitor servers status
 */
public interface ServerMonitorService {
    /**
     * Check coreserver and probe heartbeats
     * Mark overdue servers offline in database
     */
    void checkServerStatus() throws Exception;

    /**
     * Monitor webapi status
     * Store system log when webapi status changes
     * Store webapi performance
     */
    void monitorServers();

    /**
     * Kept for the interface contract; ServerMonitorServiceImpl implements it as an empty,
     * deprecated method.
     */
    void checkAC() throws Exception;
}
