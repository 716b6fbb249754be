/*
 * Describes one batch alarm configuration: its name, description, category, linked device ids with
 * a separate device count, action and built-in flags, and creation and update times held as Long
 * values. Lombok supplies accessors, both constructors, and equals/hashCode that include
 * DViewDto's.
 */
package com.drarano.dview8.webapi.dto.output.alarm;

import com.drarano.dview8.common.core.base.DViewDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 监测-批量报警配置Dto
 */
@Data
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class MonitorBatchAlarmSettingOutDto extends DViewDto {

    /**
     * The all-args constructor takes the ten instance fields below in declaration order, so adding
     * or reordering fields changes its calls.
     */
    private static final long serialVersionUID = 1L;

    // 配置ID
    private String id;
    // 配置名称
    private String name;
    // 配置描述 (description)
    private String description;
    // 分类ID
    private String categoryId;
    // 关联设备id列表
    private List<String> deviceIds;
    // 关联设备数量 (deviceCount)
    private Integer deviceCount;
    // 是否有动作 (hasAction)
    private Boolean hasAction;
    // 是否内置 (isBuiltIn)
    private Boolean isBuiltIn;
    // 创建时间 (createTime)
    private Long createTime;
    // 更新时间 (updateTime)
    private Long updateTime;

}
