/*
 * Declares no fields of its own; Lombok's equals and hashCode defer to the superclass, and its
 * toString lists no fields.
 */
package com.drarano.dview8.common.dto.event;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class EventHistoryDto extends DViewDto {

    private static final long serialVersionUID = 1L;
}
