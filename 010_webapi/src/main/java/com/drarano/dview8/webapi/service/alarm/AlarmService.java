/*
 * Declares queries and actions over current and historical alarms. Paged listings take a
 * PagesInDto wrapped around a filter DTO and return a PageOutDto. Other calls look alarms up by
 * ID, acknowledge them, count them by level or type, and export them to an HTTP response.
 */
package com.drarano.dview8.webapi.service.alarm;

import com.drarano.dview8.common.dto.alarm.AlarmDto;
import com.drarano.dview8.common.dto.alarm.AlarmHistoryDto;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmHistory;
import com.drarano.dview8.common.model.event.EventInfo;
import com.drarano.dview8.webapi.dto.input.alarm.AlarmHistoryTopNInDto;
import com.drarano.dview8.webapi.dto.input.alarm.AlarmLinkPageInDto;
import com.drarano.dview8.webapi.dto.input.alarm.AlarmPageInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.KeyValueOutDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public interface AlarmService {

    /**
     * The boolean plus travels with the paged filter; the dnc listing and the historical query
     * take the same flag.
     */
    PageOutDto<AlarmDto> listAlarmByPage(PagesInDto<AlarmPageInDto> pageInDto, boolean plus) throws Exception;

    PageOutDto<AlarmDto> dnclistAlarmByPage(PagesInDto<AlarmPageInDto> pageInDto, boolean plus) throws Exception;

    /**
     * Takes a bare filter rather than a paged wrapper and returns nothing, so the exported content
     * is written to the supplied servlet response.
     */
    void exportActionAlarm(AlarmPageInDto pageInDto, HttpServletResponse response) throws Exception;

    PageOutDto<AlarmDto> listLinkAlarmByPage(PagesInDto<AlarmLinkPageInDto> pageInDto) throws Exception;

    AlarmDto queryAlarmById(String alarmId);

    PageOutDto<AlarmHistoryDto> queryHistoricalAlarm(PagesInDto<AlarmPageInDto> pageInDto, boolean plus);

    PageOutDto<AlarmHistoryDto> queryHistoricalLinkAlarm(PagesInDto<AlarmLinkPageInDto> pageInDto) throws Exception;

    /**
     * @deprecated 改用queryHistoricalAlarm
     */
    @Deprecated
    List<Alarm> queryHistoricalAlarmByDeviceId(PagesInDto<String> pageInDto);

    Boolean acknowledgeAlarm(List<String> alarmIds);

    List<AlarmHistory> queryHistoricalAlarmTopN(AlarmHistoryTopNInDto alarmHistoryTopNInDto);

    /**
     * @deprecated 使用countAlarmByLevel(List<String> levelIds)代替
     */
    @Deprecated
    Map<String, Long> countAlarmByLevel();

    /**
     * Counts alarms grouped by level, narrowed to the given level IDs; the result maps each key to
     * a Long count.
     */
    Map<String, Long> countAlarmByLevel(List<String> levelIds);

    /**
     * @deprecated 使用countAlarmByType(List<String> typeIds)代替
     */
    @Deprecated
    Map<String, Long> countAlarmByType();

    Map<String, Long> countAlarmByType(List<String> typeIds);

    /**
     * @deprecated 使用countAlarmHistoryByLevel(List<String> levelIds)代替
     */
    @Deprecated
    Map<String, Long> countAlarmHistoryByLevel();

    /**
     * @deprecated 使用countAlarmHistoryByType(List<String> typeIds)代替
     */
    @Deprecated
    Map<String, Long> countAlarmHistoryByType();

    Map<String, Long> countAlarmHistoryByLevel(List<String> levelIds);

    Map<String, Long> countAlarmHistoryByType(List<String> typeIds);

    /**
     * Looks one ID up among current and historical alarms and returns the history DTO form.
     */
    AlarmHistoryDto queryAlarmOrAlarmHistoryById(String alarmId) throws Exception;

    /**
     * 实时/活动告警的统计
     */
    List<KeyValueOutDto> countAlarm(String deviceId, List<String> levelIds, List<String> type, String bodyColumn);

    /**
     * Pages the event records of one alarm; pageNum, pageSize and isRealObject are boxed types, so
     * any of them may arrive null.
     */
    PageOutDto<EventInfo> listAlarmEventInfo(String alarmId, String type, Boolean isRealObject, Integer pageNum, Integer pageSize);
}
