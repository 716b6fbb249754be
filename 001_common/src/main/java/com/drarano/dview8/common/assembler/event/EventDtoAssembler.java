/*
 * Copies an Event's id, level and message into a new EventDto. A null model gives back an empty
 * EventDto, not null.
 */
package com.drarano.dview8.common.assembler.event;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.event.EventDto;
import com.drarano.dview8.common.model.event.Event;

public class EventDtoAssembler extends DViewDtoAssembler<EventDto, Event> {

    @Override
    public EventDto toDto(Event model) {
        EventDto dto = new EventDto();
        // Null input still returns the fresh, unfilled DTO, so toDto never returns null.
        if(model == null){
            return dto;
        }

        dto.setId(model.getId());
        dto.setLevel(model.getLevel());
        dto.setMessage(model.getMessage());

        return dto;
    }

    @Override
    public Event toModel(EventDto dto) {
        return null;
    }
}
