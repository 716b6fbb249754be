/*
 * Declares the weekly-granularity lookups over SflowPacketOneWeek with the same shape as the day
 * and month interfaces, so callers can change granularity by choosing the service while keeping
 * the arguments. Every query takes a startTime–endTime window, and dropData and deleteByDeviceIds
 * remove rows.
 */
package com.drarano.dview8.database.service.sflow;

import com.drarano.dview8.common.dto.sflow.SourceInDto;
import com.drarano.dview8.common.model.sflow.SflowPacketOneWeek;

import java.util.Date;
import java.util.List;

public interface SflowPacketOneWeekDBService {

    List<SflowPacketOneWeek> queryPortApplicationWeek(List<String> deviceIds, Date startTime, Date endTime);

    List<SflowPacketOneWeek> queryDeviceConversationWeek(List<SourceInDto> sourceInDtos, String protocol, Date startTime, Date endTime);

    /**
     * interfaceType is accepted only by this dashboard query.
     */
    List<SflowPacketOneWeek>  queryDashSourceWeek(List<String> deviceIds, String protocol, Date startTime, Date endTime, String interfaceType);

    void dropData();

    List<SflowPacketOneWeek> queryDeviceSourceWeekV2(List<SourceInDto> sourceInDtos, String deviceId, String protocol, Date startTime, Date endTime);

    List<SflowPacketOneWeek> queryDeviceDestinationWeekV2(List<SourceInDto> sourceInDtos, String deviceId, String protocol, Date startTime, Date endTime);

    List<SflowPacketOneWeek> queryDeviceApplicationWeekV2(List<SourceInDto> sourceInDtos, String deviceId, Date startTime, Date endTime, boolean ipNotEquals);

    void deleteByDeviceIds(List<String> deviceIds);

}
