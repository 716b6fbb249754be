/*
 * Declares the monthly-granularity lookups over SflowPacketOneMonth, matching the day and week
 * interfaces method for method. Its queries are bounded by startTime and endTime and filtered by
 * devices, SourceInDto lists, protocol or interface type, and it adds a full drop and a per-device
 * delete.
 */
package com.drarano.dview8.database.service.sflow;

import com.drarano.dview8.common.dto.sflow.SourceInDto;
import com.drarano.dview8.common.model.sflow.SflowPacketOneMonth;

import java.util.Date;
import java.util.List;

public interface SflowPacketOneMonthDBService {

    List<SflowPacketOneMonth> queryPortApplicationMonth(List<String> deviceIds, Date startTime, Date endTime);

    List<SflowPacketOneMonth> queryDeviceConversationMonth(List<SourceInDto> sourceInDtos, String protocol, Date startTime, Date endTime);

    List<SflowPacketOneMonth> queryDashSourceMonth(List<String> deviceIds, String protocol, Date startTime, Date endTime, String interfaceType);

    void dropData();

    List<SflowPacketOneMonth> queryDeviceSourceMonthV2(List<SourceInDto> sourceInDtos, String deviceId, String protocol, Date startTime, Date endTime);

    List<SflowPacketOneMonth> queryDeviceDestinationMonthV2(List<SourceInDto> sourceInDtos, String deviceId, String protocol, Date startTime, Date endTime);

    /**
     * Uses the same parameter order as the day and week variants, including the trailing
     * ipNotEquals flag.
     */
    List<SflowPacketOneMonth> queryDeviceApplicationMonthV2(List<SourceInDto> sourceInDtos, String deviceId, Date startTime, Date endTime, boolean ipNotEquals);

    void deleteByDeviceIds(List<String> deviceIds);

}
