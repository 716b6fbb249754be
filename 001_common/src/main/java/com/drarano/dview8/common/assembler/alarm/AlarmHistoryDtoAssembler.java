/*
 * Turns archived alarm history records into DTOs. It copies identifiers, times and messages, adds
 * epoch-millisecond timestamps for the archive, create and update times, and turns each attached
 * event into an EventDto. Unlike the live-alarm assembler, duration is taken from the stored
 * record rather than computed from the clock. The confirm way falls back to a value that
 * AlarmUtils derives from the handler id.
 */
package com.drarano.dview8.common.assembler.alarm;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.alarm.AlarmHistoryDto;
import com.drarano.dview8.common.dto.alarm.EventDto;
import com.drarano.dview8.common.model.alarm.AlarmHistory;
import com.drarano.dview8.common.model.event.Event;
import com.drarano.dview8.common.utils.AlarmUtils;
import com.drarano.dview8.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AlarmHistoryDtoAssembler extends DViewDtoAssembler<AlarmHistoryDto, AlarmHistory>  {

	@Override
	public AlarmHistoryDto toDto(AlarmHistory model) {
		AlarmHistoryDto dto = new AlarmHistoryDto();
		if(model==null) return dto;
		
		dto.setId(model.getId());
		dto.setArchiveTime(model.getArchiveTime());
                // Each epoch timestamp is set only when its Date is present, so a missing time
                // leaves that timestamp at the DTO's default.
                if(model.getArchiveTime()!=null) {
                    dto.setArchiveTimestamp(model.getArchiveTime().getTime());
                }
		dto.setCategoryId(model.getCategoryId());
		dto.setCreateTime(model.getCreateTime());
                dto.setLevelOrder(model.getLevelOrder());
                if(model.getCreateTime()!=null) {
                    dto.setCreateTimestamp(model.getCreateTime().getTime());
                }
		dto.setDeviceId(model.getDeviceId());
		dto.setHandlerId(model.getHandlerId());
                // A stored confirm way takes precedence; otherwise one is derived from the handler
                // id through AlarmUtils.getConfirmWay, so records without the field still get a
                // value.
                if(null != model.getConfirmWay()) {
                    dto.setConfirmWay(model.getConfirmWay());
                } else {
                    dto.setConfirmWay(AlarmUtils.getConfirmWay(model.getHandlerId()));
                }
		dto.setLevel(model.getLevel());
		dto.setMessage(model.getMessage());
		dto.setUpdateTime(model.getUpdateTime());
                dto.setArchiveMessage(model.getArchiveMessage());
                if(model.getUpdateTime()!=null) {
                    dto.setUpdateTimestamp(model.getUpdateTime().getTime());
                }
		// Duration is copied as stored rather than recomputed, so it does not change with the time
		// of conversion.
		dto.setDuration(model.getDuration());
                
                // Events are copied in order into new EventDto objects. When Utils.isEmpty reports
                // none, the list is empty rather than null.
                List<EventDto> eventDtos = new ArrayList<>();
                if(!Utils.isEmpty(model.getEvents())) {
                    EventDto eventDto = null;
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
                
                // The source alarm id is carried across unchanged.
                dto.setSourceAlarmId(model.getSourceAlarmId());
		return dto;
	}

	@Override
	public AlarmHistory toModel(AlarmHistoryDto dto) {
		return null;
	}

}
