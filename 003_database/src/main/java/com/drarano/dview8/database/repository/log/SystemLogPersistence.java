package com.drarano.dview8.database.repository.log;

import com.drarano.dview8.common.model.log.SystemLog;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage contract for system logs; SystemLogPostgresDB is the implementation shown. The query and
 * count methods take the same filters and should stay in step so a total matches its pages. In
 * that implementation, retainSyetemLogs deletes nothing when the stored count is already at or
 * under retainCount. removeMigrationData deletes rows whose id begins with 000000- and ends with
 * -000000.
 */
public interface SystemLogPersistence {

    /**
     * 存储单条系统日志信息
     * @param systemLog 系统日志
     * */
    public abstract void insertSystemLog(SystemLog systemLog);

    /**
     * 存储系统日志信息
     * @param systemLogs 系统日志
     * */
    public abstract void insertSystemLogs(List<SystemLog> systemLogs);

    /**
     * 按给定条件查询所有系统日志信息
     * @param startTime 起始时间
     * @param endTime 结束时间
     * @param logType 日志类型
     * @param serverType 服务器类型
     * @param networkIds 服务器id列表
     * @param serverIp 服务器IP地址
     * @param page 起始页
     * @param pageSize 每页最大条数
     * @param sorts 排序集合
     * @return List<SystemLog> 系统日志集合
     * */
    public abstract List<SystemLog> selectSystemLog(Date startTime, Date endTime, String logType, String serverType, List<String> networkIds, String serverIp, Integer page, Integer pageSize, Map<String, String> sorts);

    /**
     * 按时间范围查询系统日志信息
     * @param startTime 起始时间
     * @param endTime 结束时间
     * @return List<SystemLog>系统日志集合
     * */
    public abstract List<SystemLog> selectSystemLog(Date startTime, Date endTime);

    /**
     * 按条件统计系统日志
     * @param startTime 查询开始时间
     * @param endTime 查询结束时间
     * @param logType 日志类型
     * @param serverType 服务器类型
     * @param networkIds 查询的服务器ID列表
     * @param serverIp 查询服务器IP地址
     * @return 系统日志总条数
     * */
    public abstract Long countSystemLogsByPage(Date startTime, Date endTime, String logType, String serverType, List<String> networkIds, String serverIp);

    /**
     *  清理数据库中存储的系统日志
     * @param retainCount 要保留的日志条数
     * */
    public abstract void retainSyetemLogs(int retainCount);

    /**
     * 修改指定日志信息
     * @param systemLogs 待修改系统日志信息集合
     * */
    public abstract void updateSystemLogs(List<SystemLog> systemLogs) ;

    /**
     * 删除服务器的系统日志信息
     * @param networkId 服务器的id
     * */
    public abstract void removeSystemLogByNetworkId(String networkId);

    /**
     * 删除系统日志
     * @param networkIds 服务器id列表
     * */
    public abstract void removeSystemLogsByNetworkIds(List<String> networkIds);

    /**
     * 清除迁移数据
     * */
    public abstract void removeMigrationData();

}
