/*
 * Turns syslog, trap and event records into one alarm row shape holding id, level, detail type,
 * message and time in epoch milliseconds. Each converter sets only the fields its source supplies
 * and leaves the rest null. None of them reads this instance's own fields.
 */
package com.drarano.dview8.webapi.dto.output.event;

import com.drarano.dview8.common.model.event.Event;
import com.drarano.dview8.common.model.event.SysLog;
import com.drarano.dview8.common.model.event.TrapLog;
import com.drarano.dview8.common.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AlarmOutDto implements Serializable {
    private static final long serialVersionUID = 5070153290611388027L;

    private String id;
    // 事件级别
    private String level;
    // 事件类型
    private String detailType;
    // 消息内容
    private String message;
    // 更新时间
    private Long time;

    /**
     * Returns one row per syslog entry, in input order, and leaves level null. An empty list gives
     * an empty list.
     */
    public List<AlarmOutDto> syslogTo(List<SysLog> sysLogS) {
        List<AlarmOutDto> alarmOutDtoS = new ArrayList<>();
        AlarmOutDto alarmOutDto= null;
        for (SysLog sysLog: sysLogS) {
            alarmOutDto = new AlarmOutDto();

            alarmOutDto.setId(sysLog.getId());
            // The row shows N/A as its detail type when Utils.isEmpty reports the severity empty.
            alarmOutDto.setDetailType(Utils.isEmpty(sysLog.getSeverity()) ? "N/A" : sysLog.getSeverity());
            alarmOutDto.setMessage(sysLog.getMessage());
            // Converts the Date to epoch milliseconds, so every entry needs a non-null update
            // time.
            alarmOutDto.setTime(sysLog.getUpdateTime().getTime());

            alarmOutDtoS.add(alarmOutDto);
        }
        return alarmOutDtoS;
    }

    /**
     * Trap rows get only id, detail type and time; message and level stay null.
     */
    public List<AlarmOutDto> trapTo(List<TrapLog> trapLogS) {
        List<AlarmOutDto> alarmOutDtoS = new ArrayList<>();
        AlarmOutDto alarmOutDto= null;
        for (TrapLog trapLog: trapLogS) {
            alarmOutDto = new AlarmOutDto();

            alarmOutDto.setId(trapLog.getId());
            alarmOutDto.setDetailType(Utils.isEmpty(trapLog.getGenericType()) ? "N/A" :trapLog.getGenericType());
            alarmOutDto.setTime(trapLog.getUpdateTime().getTime());

            alarmOutDtoS.add(alarmOutDto);
        }
        return alarmOutDtoS;
    }
    /**
     * Event rows get id, level and message but no time or detail type. For example, an event with
     * an empty level yields a row whose level is N/A.
     */
    public List<AlarmOutDto> eventTo(List<Event> eventS) {
        List<AlarmOutDto> alarmOutDtoS = new ArrayList<>();
        AlarmOutDto alarmOutDto= null;
        for (Event event: eventS) {
            alarmOutDto = new AlarmOutDto();

            alarmOutDto.setId(event.getId());
            alarmOutDto.setLevel(Utils.isEmpty(event.getLevel()) ? "N/A" : event.getLevel());
            alarmOutDto.setMessage(event.getMessage());

            alarmOutDtoS.add(alarmOutDto);
        }
        return alarmOutDtoS;
    }
}
