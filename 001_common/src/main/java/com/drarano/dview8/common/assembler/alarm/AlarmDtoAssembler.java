/*
 * Converts alarm records between the model form and the DTO form, using the shared generic
 * assembler base with Alarm and AlarmDto as its type pair. toDto copies the fields, adds
 * epoch-millisecond timestamps and an age measured against the current clock, and turns each
 * attached event into an EventDto. toModel copies the scalar fields back but carries no events,
 * durations or timestamps. Neither method keeps state, so one instance can serve any number of
 * calls.
 */
package com.drarano.dview8.common.assembler.alarm;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.alarm.AlarmDto;
import com.drarano.dview8.common.dto.alarm.EventDto;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.event.Event;
import com.drarano.dview8.common.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlarmDtoAssembler extends DViewDtoAssembler<AlarmDto, Alarm> {

    @Override
    public AlarmDto toDto(Alarm model) {
        AlarmDto dto = new AlarmDto();
        if(model==null) return dto;
        
        dto.setCategoryId(model.getCategoryId());
        dto.setCreateTime(model.getCreateTime());
        // The timestamp and duration are filled only when a create time exists. Duration is the
        // age in milliseconds at the moment of conversion: created at 10:00:00 and converted at
        // 10:05:00 gives 300000. The value does not change afterwards, so a DTO that is kept
        // around shows an age that falls further behind.
        if(model.getCreateTime()!=null) {
            dto.setCreateTimestamp(model.getCreateTime().getTime());
            dto.setDuration(new Date().getTime() - model.getCreateTime().getTime());
        }
        dto.setDeviceId(model.getDeviceId());
        dto.setId(model.getId());
        dto.setLevel(model.getLevel());
        dto.setLevelOrder(model.getLevelOrder());
        dto.setMessage(model.getMessage());
        dto.setTemplateId(model.getTemplateId());
        dto.setCategoryId(model.getCategoryId());
        dto.setIfIndex(model.getIfIndex());
        dto.setUpdateTime(model.getUpdateTime());
        // Reads the update time back from the DTO just filled; a null time leaves the timestamp
        // unset.
        if(dto.getUpdateTime()!=null) {
            dto.setUpdateTimestamp(dto.getUpdateTime().getTime());
        }
        
        // When Utils.isEmpty reports the model's events empty, the DTO still gets an empty list
        // rather than null.
        List<EventDto> eventDtos = new ArrayList<>();
        if(!Utils.isEmpty(model.getEvents())) {
            EventDto eventDto = null;
            // Each event is copied field by field into a new EventDto, keeping the source order.
            for(Event event : model.getEvents()){
                eventDto = new EventDto();
                eventDto.setId(event.getId());
                eventDto.setLevel(event.getLevel());
                eventDto.setMessage(event.getMessage());
                eventDto.setRepetitions(event.getRepetitions());
                eventDto.setUpdateTimestamp(event.getUpdateTimestamp());
                eventDtos.add(eventDto);
            }
        }
        dto.setEvents(eventDtos);
        
        return dto;
    }

    @Override
    public Alarm toModel(AlarmDto dto) {
        Alarm alarm = new Alarm();
        if(dto==null) return alarm;
        
        alarm.setCategoryId(dto.getCategoryId());
        alarm.setCreateTime(dto.getCreateTime());
        alarm.setDeviceId(dto.getDeviceId());
        alarm.setId(dto.getId());
        alarm.setIfIndex(dto.getIfIndex());
        alarm.setLevel(dto.getLevel());
        alarm.setLevelOrder(dto.getLevelOrder());
        alarm.setMessage(dto.getMessage());
        alarm.setTemplateId(dto.getTemplateId());
        alarm.setUpdateTime(dto.getUpdateTime());
        alarm.setCategoryId(dto.getCategoryId());
        
        return alarm;
    }
}
