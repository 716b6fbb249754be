/*
 * Describes a group of racks by name, description and a MatrixSize layout, with creation and
 * update times.
 */
package com.drarano.dview8.common.dto.device;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.device.MatrixSize;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.Date;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class RackGroupDto extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String description;
    private MatrixSize matrixSize;
    private Date createTime;
    private Date updateTime;
    /**
     * As in RackDto, the timestamps are primitives and read 0 until they are set.
     */
    private long createTimestamp;
    private long updateTimestamp;
}
