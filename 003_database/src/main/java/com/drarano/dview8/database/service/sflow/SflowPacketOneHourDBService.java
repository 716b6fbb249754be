/*
 * Declares the hourly-granularity store for SflowPacketOneHour. It has two bulk inserts, queries
 * filtered by a time window plus devices, sources, interface indexes or protocol, per-device
 * deletion, table drops and a merge step. Among the day, week and month interfaces here, it is the
 * only one with insert methods, and it also accepts NetflowPacketOneHour rows.
 */
package com.drarano.dview8.database.service.sflow;

import com.drarano.dview8.common.dto.sflow.SourceInDto;
import com.drarano.dview8.common.enums.DataMergeEnum;
import com.drarano.dview8.common.model.netflow.NetflowPacketOneHour;
import com.drarano.dview8.common.model.sflow.SflowPacketOneHour;

import java.util.Date;
import java.util.List;

public interface SflowPacketOneHourDBService {

    void addSflowPacketsOneHour(List<SflowPacketOneHour> sflowPacketsOnehours);

    /**
     * The NetFlow insert shares this hourly interface, so implementations write both packet kinds
     * through the same service.
     */
    void addNetflowPacketsOneHour(List<NetflowPacketOneHour> netflowPacketsOneHours);

    List<SflowPacketOneHour> queryDeviceConversationHour(List<SourceInDto> sourceInDtos, String protocol, Date startTime, Date endTime);

    List<SflowPacketOneHour> queryDashSourceHour(List<String> deviceIds, String protocol, Date startTime, Date endTime, String interfaceType);

    void dropData();

    /**
     * Drops the table of the given entity class.
     */
    <N> void dropData(Class<N> entityClass);

    List<SflowPacketOneHour> queryPacketByDeviceIdAndIndexsAndTime(List<String> deviceIds, List<String> interfaceIndexes, Date startTime, Date endTime);

    List<SflowPacketOneHour> queryDeviceSourceHourV2(List<SourceInDto> sourceInDtos, String deviceId, String protocol, Date startTime, Date endTime);

    List<SflowPacketOneHour> queryDeviceDestinationHourV2(List<SourceInDto> sourceInDtos, String deviceId, String protocol, Date startTime, Date endTime);

    void deleteByDeviceIds(List<String> deviceIds);

    /**
     * Takes two windows, startTime/endTime and afterStart/afterEnd, with the merge kind chosen by
     * dataMergeEnum and scoped to deviceIds.
     */
    void handleDataMerge(DataMergeEnum dataMergeEnum, Date startTime, Date endTime, Date afterStart, Date afterEnd, List<String> deviceIds);
}
