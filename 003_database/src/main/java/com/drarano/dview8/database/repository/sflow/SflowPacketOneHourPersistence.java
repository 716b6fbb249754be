/*
 * Declares the hour-level packet store. Unlike the day, week, month and quarter stores, its add
 * methods take typed SflowPacketOneHour and NetflowPacketOneHour lists. Several of its methods are
 * generic and take an entity Class argument: queryLastDatas, dropTable, dataMerge and
 * deleteByDeviceIds.
 */
package com.drarano.dview8.database.repository.sflow;

import com.drarano.dview8.common.dto.sflow.SourceInDto;
import com.drarano.dview8.common.model.netflow.NetflowPacketOneHour;
import com.drarano.dview8.common.model.sflow.SflowPacketOneHour;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface SflowPacketOneHourPersistence {

    <T, N> List<N> queryLastDatas(Map<String, Object> conditionValues, Class<T> sourceClass, Class<N> targetClass);

    /**
     * 批量添加包分析信息
     */
    void addSflowPacketsOneHour(List<SflowPacketOneHour> sflowDatas);

    /**
     * NetFlow hourly rows go through their own method and element type rather than through
     * addSflowPacketsOneHour.
     */
    void addNetflowPacketsOneHour(List<NetflowPacketOneHour> netflowDatas);


    /**
     * The conversation query takes SourceInDto device descriptors, while queryDashSourceHour takes
     * plain device id strings plus a source string.
     */
    List<SflowPacketOneHour> queryDeviceConversationHour(List<SourceInDto> devices, String type, Date start, Date end);

    List<SflowPacketOneHour> queryDashSourceHour(List<String> deviceIds, String type, Date start, Date end, String source);

    void dropData();

    /**
     * Drops the table of the given entity class.
     */
    <N> void dropTable(Class<N> entityClass);

    /**
     * 根据sourceIps和deviceIds来获取时间内的流量
     *
     * @param deviceIds
     * @param sourceIps
     * @param start
     * @param end
     * @return
     */
    List<SflowPacketOneHour> queryPacketByDeviceIdAndIndexsAndTime(List<String> deviceIds, List<String> sourceIps, Date start, Date end);

    /**
     * The V2 source and destination queries share one argument order: devices, type, tid, then the
     * start and end dates.
     */
    List<SflowPacketOneHour> queryDeviceSourceHourV2(List<SourceInDto> devices, String type, String tid, Date start, Date end);

	List<SflowPacketOneHour> queryDeviceDestinationHourV2(List<SourceInDto> devices, String type, String tid, Date start, Date end);

	<T,N>  void dataMerge(Date start, Date end, Date minMsDateE, Date maxMsDateE, Class<T> sourceClass, Class<N> targetClass);

    <T> void deleteByDeviceIds(List<String> deviceIds, Class<T> claz);
}
