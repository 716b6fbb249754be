package com.drarano.dview8.webapi.service.monitor;

import com.drarano.dview8.common.model.monitor.PingDay;
import com.drarano.dview8.common.model.monitor.PingHour;
import com.drarano.dview8.common.model.monitor.PingMonth;
import com.drarano.dview8.common.model.monitor.PingQuarter;
import com.drarano.dview8.common.model.monitor.PingWeek;

import java.util.Date;
import java.util.List;

/**
 * PING状态业务逻辑接口类
 */
public interface PingMonitorService {

    /**
     * 查询链路24小时内状态情况
     * @param targetAddress
     * @param startTime
     * @param endTime
     * @return
     */
    List<PingHour> queryMonitorHour(String targetAddress,Date startTime, Date endTime);

    /**
     * 查询链路31天内状态情况
     * @param targetAddress
     * @param startTime
     * @param endTime
     * @return
     */
    List<PingDay> queryMonitorDay(String targetAddress,Date startTime,Date endTime);

    /**
     * 查询链路53周内状态情况
     * @param targetAddress
     * @param startTime
     * @param endTime
     * @return
     */
    List<PingWeek> queryMonitorWeek(String targetAddress, Date startTime, Date endTime);

    /**
     * 查询链路12个月内状态情况
     * @param targetAddress
     * @param startTime
     * @param endTime
     * @return
     */
    List<PingMonth> queryMonitorMonth(String targetAddress, Date startTime, Date endTime);

    /**
     * 查询链路12个季度内状态情况
     * @param targetAddress
     * @param startTime
     * @param endTime
     * @return
     */
    List<PingQuarter> queryMonitorQuarter(String targetAddress, Date startTime, Date endTime);



    /**
     * 删除Ping  小时级内 旧数据
     */
    void dropHourData();

    /**
     * 删除Ping  天级内 旧数据
     */
    void dropDayData();

    /**
     * 删除Ping  周级内 旧数据
     */
    void dropWeekData();

    /**
     * 删除Ping  月级内 旧数据
     */
    void dropMonthData();

    /**
     * 删除Ping  季度级内 旧数据
     */
    void dropQuarterData();

    /**
     * 链路延时响应TopN
     * @param deviceIds
     * @param desc
     * @param startTime
     * @param endTime
     * @param topN
     * @return
     */
    List<PingHour> queryResponseTimeTopN(List<String> deviceIds, Boolean desc,Date startTime, Date endTime,Integer topN);

    /**
     * 根据链路日级数据延时TopN
     * @param collect
     * @param desc
     * @param startTime
     * @param endTime
     * @param topN
     * @return
     */
    List<PingDay> queryDayResponseTimeTopN(List<String> collect, Boolean desc, Date startTime, Date endTime, Integer topN);

    /**
     * 根据链路周级数据延时TopN
     * @param collect
     * @param desc
     * @param startTime
     * @param endTime
     * @param topN
     * @return
     */
    List<PingWeek> queryWeekResponseTimeTopN(List<String> collect, Boolean desc, Date startTime, Date endTime, Integer topN);

    /**
     * 根据链路月级数据延时TopN
     * @param collect
     * @param desc
     * @param startTime
     * @param endTime
     * @param topN
     * @return
     */
    List<PingMonth> queryMonthResponseTimeTopN(List<String> collect, Boolean desc, Date startTime, Date endTime, Integer topN);

    /**
     * 根据链路季度级季度数据延时TopN
     * @param collect
     * @param desc
     * @param startTime
     * @param endTime
     * @param topN
     * @return
     */
    List<PingQuarter> queryQuarterResponseTimeTopN(List<String> collect, Boolean desc, Date startTime, Date endTime, Integer topN);


    /**
     * This method has the same parameter types, order and return type as queryResponseTimeTopN, so
     * callers can tell them apart only by name. The sort flag sits between the ID list and the
     * time range. Because it is a boxed Boolean, a null argument compiles.
     */
    List<PingHour> queryHourResponseTimeTopN(List<String> collect, Boolean desc, Date startTime, Date endTime, Integer topN);
}
