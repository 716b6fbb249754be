/*
 * Declares batch storage of hourly port traffic and field-selected queries that return the
 * PortTrafficHourPro type.
 */
package com.drarano.dview8.database.service.statistics;

import com.drarano.dview8.common.model.monitor.PortTrafficHour;
import com.drarano.dview8.common.model.monitor.PortTrafficHourPro;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface PortTrafficHourProDBService {
    /**
     * 批量插入一个小时的数据
     * @param portTrafficHours
     */
    void adds(List<PortTrafficHour> portTrafficHours);

    /**
     * adds takes PortTrafficHour while both queries return PortTrafficHourPro; this overload
     * filters by a map of string keys to string lists.
     */
    List<PortTrafficHourPro> queryPortTraffic(Map<String, List<String>> ifIndexMap, Date startTime, Date endTime, String... fields);
	/**
	 * 查询指标字段构成的集合(升序)
	 * @param deviceIds
	 * @param fields
	 * @return
	 */
	List<PortTrafficHourPro> queryPortTraffic(List<String> deviceIds, Date startTime, Date endTime , String... fields);
}
