/*
 * Declares the daily-granularity lookups over SflowPacketOneDay records. Most queries bound
 * results by a startTime–endTime window and narrow them by device ids or SourceInDto lists,
 * sometimes also by protocol or interface type. Two members remove data instead, one wholesale and
 * one per device.
 */
package com.drarano.dview8.database.service.sflow;

import com.drarano.dview8.common.dto.sflow.SourceInDto;
import com.drarano.dview8.common.model.sflow.SflowPacketOneDay;

import java.util.Date;
import java.util.List;

public interface SflowPacketOneDayDBService {

    List<SflowPacketOneDay> queryPortApplicationDay(List<String> deviceIds, Date startTime, Date endTime);

    List<SflowPacketOneDay> queryDeviceConversationDay(List<SourceInDto> sourceInDtos, String protocol, Date startTime, Date endTime);

    List<SflowPacketOneDay>  queryDashSourceDay(List<String> deviceIds, String protocol, Date startTime, Date endTime, String interfaceType);

    void dropData();

    List<SflowPacketOneDay> queryDeviceSourceDayV2(List<SourceInDto> sourceInDtos, String deviceId, String protocol, Date startTime, Date endTime);

    List<SflowPacketOneDay> queryDeviceDestinationDayV2(List<SourceInDto> sourceInDtos, String deviceId, String protocol, Date startTime, Date endTime);

    /**
     * ipNotEquals is the only boolean filter among these queries and is passed in by callers.
     */
    List<SflowPacketOneDay> queryDeviceApplicationDayV2(List<SourceInDto> sourceInDtos, String deviceId, Date startTime, Date endTime, boolean ipNotEquals);

    void deleteByDeviceIds(List<String> deviceIds);
}
