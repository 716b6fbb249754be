/*
 * Declares the month-level packet store. It has the same shape of queries, adds and removals as
 * the day and week stores, with Month in each name.
 */
package com.drarano.dview8.database.repository.sflow;

import com.drarano.dview8.common.dto.sflow.SourceInDto;
import com.drarano.dview8.common.model.sflow.SflowPacketOneMonth;
import com.drarano.dview8.common.model.sflow.SflowPacketOneQuarter;

import java.util.Date;
import java.util.List;

public interface SflowPacketOneMonthPersistence {

    List<SflowPacketOneMonth> queryPortApplicationMonth(List<String> deviceIds, Date start, Date end);

    List<SflowPacketOneMonth> queryDeviceConversationMonth(List<SourceInDto> devices, String type, Date start, Date end);

    List<SflowPacketOneMonth> queryDashSourceMonth(List<String> deviceIds, String type, Date start, Date end, String tid);

    void dropData();

    List<SflowPacketOneMonth> queryDeviceSourceMonthV2(List<SourceInDto> devices, String type, String tid, Date start, Date end);

    List<SflowPacketOneMonth> queryDeviceDestinationMonthV2(List<SourceInDto> devices, String type, String tid, Date start, Date end);

    List<SflowPacketOneMonth> queryDeviceApplicationMonthV2(List<SourceInDto> devices, String type, Date start,
                                                            Date end, boolean appRef);

    /**
     * There are separate add methods for sFlow and network records, and both accept List<Object>,
     * so element types go unchecked at compile time.
     */
    void addDeviceSflowPacketMonths(List<Object> records);

    void addDeviceNetworkPacketMonths(List<Object> records);

    void removeByDate(Date date);

    /**
     * This returns SflowPacketOneQuarter rows from the month store, and its first date argument is
     * still named weekDate.
     */
    List<SflowPacketOneQuarter> selectSflowPacketQuarterByDeviceIdsAndCreateTime(List<String> deviceIds, Date weekDate, Date nowDate);

    void deleteByDeviceIds(List<String> deviceIds);
}
