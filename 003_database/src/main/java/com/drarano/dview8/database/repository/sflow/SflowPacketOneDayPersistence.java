/*
 * Declares the day-level sFlow packet store. It offers queries over device ids or SourceInDto
 * lists within a start and end date window, bulk adds for sFlow and NetFlow day records, and
 * removal by date, by device ids or of all data.
 */
package com.drarano.dview8.database.repository.sflow;

import com.drarano.dview8.common.dto.sflow.SourceInDto;
import com.drarano.dview8.common.model.sflow.SflowPacketOneDay;
import com.drarano.dview8.common.model.sflow.SflowPacketOneWeek;

import java.util.Date;
import java.util.List;

public interface SflowPacketOneDayPersistence {

    List<SflowPacketOneDay> queryPortApplicationDay(List<String> deviceIds, Date start, Date end);

    List<SflowPacketOneDay> queryDeviceConversationDay(List<SourceInDto> devices, String type, Date start, Date end);

    List<SflowPacketOneDay> queryDashSourceDay(List<String> deviceIds, String type, Date start, Date end, String tid);

    void dropData();

    List<SflowPacketOneDay> queryDeviceSourceDayV2(List<SourceInDto> devices, String type, String tid, Date start, Date end);

    List<SflowPacketOneDay> queryDeviceDestinationDayV2(List<SourceInDto> devices, String type, String tid, Date start, Date end);

    List<SflowPacketOneDay> queryDeviceApplicationDayV2(List<SourceInDto> devices, String type, Date start,
                                                        Date end, boolean appRef);

    /**
     * Both add methods take List<Object>, so the compiler does not check what kind of record each
     * element is.
     */
    void addDeviceNetflowPacketDays(List<Object> records);

    void addDeviceSflowPacketDays(List<Object> records);

    void removeByDate(Date date);

    /**
     * Although it is declared on the day store, this query returns SflowPacketOneWeek rows.
     */
    List<SflowPacketOneWeek> selectSflowPacketsWeekByDeviceIdsAndCreateTime(List<String> deviceIds, Date weekDate, Date nowDate);

    void deleteByDeviceIds(List<String> deviceIds);
}
