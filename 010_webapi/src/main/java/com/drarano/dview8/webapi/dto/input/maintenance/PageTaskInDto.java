/*
 * Holds the filter criteria for a paged query of maintenance tasks: status, function, recurrence
 * flag, task name, latest result, config type, creator, related device ids and a custom-view flag,
 * plus several time windows. The creation, start and end windows each have a Date field and a
 * primitive long "stamp" field. The next-execution window has only stamps. An unset stamp reads 0
 * while an unset Date or Boolean reads null.
 */
package com.drarano.dview8.webapi.dto.input.maintenance;

import com.drarano.dview8.common.core.base.DViewDto;

import java.util.Date;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Lombok generates accessors and constructors, and its equals/hashCode also take in DViewDto's
 * state. The all-args constructor takes fields in declaration order, so reordering fields changes
 * its signature.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class PageTaskInDto extends DViewDto {

    /**
     * Being static, this is left out of the generated constructor, equals and toString.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 状态
     */
    private String status;
    /**
     * 功能
     */
    private String function;
    /**
     * 是否反复
     */
    private Boolean recurrent;
    /**
     * 任务名
     */
    private String taskName;
    /**
     * 任务最新结果
     */
    private String latestResult;
    /**
     * 配置分类
     */
    private String configType;
    /**
     * 创建人
     */
    private String createUserName;
    /**
     * 创建开始时间
     */
    private Date createTimeFrom;
    /**
     * 创建开始时间
     */
    private long createTimeFromstamp;
    /**
     * 创建结束时间
     */
    private Date createTimeTo;
    /**
     * 创建结束时间
     */
    private long createTimeTostamp;
    /**
     * 开始执行开始时间
     */
    private Date startTimeFrom;
    /**
     * 开始执行开始时间
     */
    private long startTimeFromstamp;
    /**
     * 开始执行结束时间
     */
    private Date startTimeTo;
    /**
     * 开始执行结束时间
     */
    private long startTimeTostamp;
    /**
     * 下次执行开始时间
     */
    private long nextExecuteTimeFromstamp;
    /**
     * 下次执行结束时间
     */
    private long nextExecuteTimeTostamp;
    /**
     * 结束时间开始时间
     */
    private Date endTimeFrom;
    /**
     * 结束时间开始时间
     */
    private long endTimeFromstamp;
    /**
     * 结束时间结束时间
     */
    private Date endTimeTo;
    /**
     * 结束时间结束时间
     */
    private long endTimeTostamp;
    /**
     * 任务设备
     */
    private Set<String> relationDeviceIds;

    /**
     * 是否自定义视图配置
     */
    private Boolean customViewConfig;
}
