/*
 * Carries one event row for web output and converts a list of events into rows that hold only id,
 * level and message.
 */
package com.drarano.dview8.webapi.dto.output.event;

import com.drarano.dview8.common.model.event.Event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class EventOutDto implements Serializable {
    private static final long serialVersionUID = 5070153290611388027L;

    private String id;
    //监控类型
    private String monitorType;
    //事件类型
    private String type;
    //告警来源
    private String systemName;
    //事件级别
    private String level;
    //设备类型
    private String deviceCategory;
    // 消息内容
    private String message;
    // 业务名称
    private String org;
    // 站点名称
    private String site;
    // 分组名称
    private String network;
    //ip
    private String ip;
    //资产ID
    private String deviceId;
    // 是否为告警历史
    private Boolean isHistory;
    //是否关联告警
    private Boolean associatedAlarm;
    // 时间
    private Long time;

    /**
     * Returns one row per event, in input order, with the level copied unchanged rather than
     * replaced by N/A. Monitor type, site, IP, the two flags, time and the other fields stay null.
     * An empty list gives an empty list.
     */
    public List<EventOutDto> eventToEventOutDto(List<Event> eLst) {
        List<EventOutDto> eDto = new ArrayList<>();
        EventOutDto eventOutDto= null;
        for (Event e: eLst) {
            eventOutDto = new EventOutDto();
            eventOutDto.setId(e.getId());
            eventOutDto.setLevel(e.getLevel());
            eventOutDto.setMessage(e.getMessage());
            // Sets org to null explicitly, so a row never takes a business name from the event.
            eventOutDto.setOrg(null);
            eDto.add(eventOutDto);
        }
        return eDto;
    }
}
