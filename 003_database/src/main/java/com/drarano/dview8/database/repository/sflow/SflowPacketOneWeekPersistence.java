/*
 * Declares the week-level packet store. It follows the same shape as the day store with Week
 * names, including one query that returns the next coarser level, here SflowPacketOneMonth rows.
 */
package com.drarano.dview8.database.repository.sflow;

import com.drarano.dview8.common.dto.sflow.SourceInDto;
import com.drarano.dview8.common.model.sflow.SflowPacketOneMonth;
import com.drarano.dview8.common.model.sflow.SflowPacketOneWeek;

import java.util.Date;
import java.util.List;

public interface SflowPacketOneWeekPersistence {
    List<SflowPacketOneWeek> queryPortApplicationWeek(List<String> deviceIds, Date start, Date end);

    List<SflowPacketOneWeek> queryDeviceConversationWeek(List<SourceInDto> devices, String type, Date start, Date end);

    List<SflowPacketOneWeek> queryDashSourceWeek(List<String> deviceIds, String type, Date start, Date end, String tid);

    void dropData();

    List<SflowPacketOneWeek> queryDeviceSourceWeekV2(List<SourceInDto> devices, String type, String tid, Date start, Date end);

    List<SflowPacketOneWeek> queryDeviceDestinationWeekV2(List<SourceInDto> devices, String type, String tid, Date start, Date end);

    List<SflowPacketOneWeek> queryDeviceApplicationWeekV2(List<SourceInDto> devices, String type, Date start,
                                                          Date end, boolean appRef);

    /**
     * Both add methods take List<Object>, so nothing checks at compile time that the elements are
     * week records.
     */
    void addSflowPacketOneWeeks(List<Object> records);

    void addNetSflowPacketOneWeeks(List<Object> records);

    void removeByDate(Date date);

    /**
     * This returns month rows, not week rows, for the given device ids and two dates.
     */
    List<SflowPacketOneMonth> selectSflowPacketMonthByDeviceIdsAndCreateTime(List<String> deviceIds, Date weekDate, Date nowDate);

    void deleteByDeviceIds(List<String> deviceIds);
}
