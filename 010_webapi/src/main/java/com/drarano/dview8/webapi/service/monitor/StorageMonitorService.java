package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.common.model.monitor.Storage;

import java.util.Date;
import java.util.List;

/**
 * 存储统计
 */
public interface StorageMonitorService {
    /**
     * 存储使用率TopN排行(升序)
     * @param deviceIds
     * @param startTime
     * @param endTime
     * @return
     */
    List<Storage> queryLeastMonitorTopN(List<String> deviceIds, Date startTime, Date endTime);

    /**
     * 存储使用率TopN排行
     * @param deviceIds
     * @param startTime
     * @param endTime
     * @return
     */
    List<Storage> queryMostMonitorTopN(List<String> deviceIds, Date startTime, Date endTime);
}
