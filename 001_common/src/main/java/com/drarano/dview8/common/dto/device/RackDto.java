/*
 * Describes one rack: its name, order index, height, type, group and room, its position and
 * orientation, and the items mounted in it, with creation and update times.
 */
package com.drarano.dview8.common.dto.device;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.Date;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class RackDto extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private Integer index;
    private String description;
    private Integer height;
    private String type;
    private String groupId;
    private String roomId;
    private RackPosition position;
    private Integer orientation;
    private List<RackItemDto> items;
    private Date createTime;
    private Date updateTime;
    /**
     * These primitive long timestamps default to 0 when unset, while the Date fields default to
     * null.
     */
    private long createTimestamp;
    private long updateTimestamp;
}
