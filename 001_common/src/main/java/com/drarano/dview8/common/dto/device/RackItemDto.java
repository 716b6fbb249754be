package com.drarano.dview8.common.dto.device;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Ties a device to a rack slot through a stack id, an index and a height.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class RackItemDto extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String id;
    private String deviceId;
    private Integer stackId;
    private Integer index;
    private Integer height;
}
