/*
 * Declares the quarter-level packet store. Unlike the day, week and month stores, it has no
 * dropData method and no V2 suffix on its device queries.
 */
package com.drarano.dview8.database.repository.sflow;

import com.drarano.dview8.common.dto.sflow.SourceInDto;
import com.drarano.dview8.common.model.sflow.SflowPacketOneQuarter;

import java.util.Date;
import java.util.List;

public interface SflowPacketOneQuarterPersistence {

    /**
     * The port application query filters only by device ids and a date window, with no type
     * argument.
     */
    List<SflowPacketOneQuarter> queryPortApplicationQuarter(List<String> deviceIds, Date start, Date end);

    List<SflowPacketOneQuarter> queryDeviceConversationQuarter(List<SourceInDto> devices, String type, Date start, Date end);

    List<SflowPacketOneQuarter> queryDashSourceQuarter(List<String> deviceIds, String type, Date start, Date end, String tid);

    List<SflowPacketOneQuarter> queryDeviceSourceQuarter(List<SourceInDto> devices, String type, String tid, Date start, Date end);

    List<SflowPacketOneQuarter> queryDeviceDestinationQuarter(List<SourceInDto> devices, String type, String tid, Date start, Date end);

    List<SflowPacketOneQuarter> queryDeviceApplicationQuarter(List<SourceInDto> devices, String type, Date start,
                                                              Date end, boolean appRef);

    /**
     * Records can be added here through three methods (adds, addsNetflow and
     * addDeviceSflowPacketQuarters), and all of them take List<Object> with no compile-time
     * element type.
     */
    void addDeviceSflowPacketQuarters(List<Object> records);

    void removeByDate(Date date);

    void adds(List<Object> records);

    void addsNetflow(List<Object> records);

    void deleteByDeviceIds(List<String> deviceIds);
}
