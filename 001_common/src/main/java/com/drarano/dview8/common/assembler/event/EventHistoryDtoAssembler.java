/*
 * Binds EventHistoryDto and EventHistory as the DTO and model type pair of a DViewDtoAssembler
 * subclass, so it can be used wherever that base type is expected.
 */
package com.drarano.dview8.common.assembler.event;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.event.EventHistoryDto;
import com.drarano.dview8.common.model.event.EventHistory;

public class EventHistoryDtoAssembler extends DViewDtoAssembler<EventHistoryDto, EventHistory> {
    @Override
    public EventHistoryDto toDto(EventHistory model) {
        return null;
    }

    @Override
    public EventHistory toModel(EventHistoryDto dto) {
        return null;
    }
}
