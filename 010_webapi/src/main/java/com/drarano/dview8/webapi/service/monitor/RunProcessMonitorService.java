package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.common.model.monitor.RunProcess;

import java.util.Date;
import java.util.List;

/**
 * 进程监控
 */
public interface RunProcessMonitorService {
    /**
     * 进程CPU使用率 TopN排行
     * @param deviceIds
     * @param startTime
     * @param endTime
     * @return
     */
    List<RunProcess> queryCPUMonitorTopN(List<String> deviceIds, Date startTime, Date endTime);

    /**
     * 进程内存使用率TopN排行
     * @param deviceIds
     * @param startTime
     * @param endTime
     * @return
     */
    List<RunProcess> queryMemoryMonitorTopN(List<String> deviceIds, Date startTime, Date endTime);
}
