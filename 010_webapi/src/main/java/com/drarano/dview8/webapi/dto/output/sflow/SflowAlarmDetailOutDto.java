/*
 * Pairs one sFlow alarm record with a page of Event entries, so both travel in a single response
 * object.
 */
package com.drarano.dview8.webapi.dto.output.sflow;

import com.drarano.dview8.common.dto.sflow.SflowAlarmOutDto;
import com.drarano.dview8.common.model.event.Event;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SflowAlarmDetailOutDto {

    private SflowAlarmOutDto sflowAlarmOutDto;

    /**
     * Despite its name, this holds a page of Event models, not output DTOs.
     */
    private PageOutDto<Event> sflowEventOutDtoList;

}
