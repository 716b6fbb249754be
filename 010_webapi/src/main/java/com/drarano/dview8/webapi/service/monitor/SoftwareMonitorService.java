package com.drarano.dview8.webapi.service.monitor;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 软件统计
 */
public interface SoftwareMonitorService {
    /**
     * 软件统计TopN排行
     * @param deviceIds
     * @param startTime
     * @param endTime
     * @return
     */
    List<Map> queryMonitorTopN(List<String> deviceIds, Date startTime, Date endTime);
}
