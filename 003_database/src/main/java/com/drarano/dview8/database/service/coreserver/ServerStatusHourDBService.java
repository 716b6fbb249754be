package com.drarano.dview8.database.service.coreserver;

import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.monitor.ServerStatusHour;

import java.util.Date;
import java.util.List;

/**
 * 小时统计数据接口类
 */
public interface ServerStatusHourDBService {

    /**
     * 保存服务一小时的状态信息
     * @param time
     */
    void addServerStatusOneHour(ServerStatusHour time);

    /**
     * 查询该服务信息在时间范围内的小时数据
     * @param id
     * @param start
	 * @param end
     * @return
     */
    List<ServerStatusHour> queryServerStatusOneHourById(String id, Date start, Date end);

    /**
     * 根据时间查询上一条小时数据
     * @return
     */
    ServerStatusHour queryPrevServerStatusOneHour(String ip, Date time);

    /**
     * 删除迁移数据
     */
    void removeMigrationData();

    /**
     * 数据合并统计
     *
     * @param mergeEnum
     * @param startTime
     * @param endTime
     * @param mergeTime
     * @param expireTime
     * @param ips
     */
    public void handleDataMerge(DataMergeEnum mergeEnum, Date startTime, Date endTime, Date mergeTime, Date expireTime, List<String> ips);
    
}
