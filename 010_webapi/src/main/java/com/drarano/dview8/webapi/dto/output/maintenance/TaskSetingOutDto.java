/*
 * Carries the result of a maintenance task query: task identity and type, target devices and
 * hierarchy, scheduling, firmware and maintenance files, alarm settings and lifecycle timestamps.
 * Lombok generates the accessors, equality, toString and both constructors, so the class has no
 * hand-written logic. Some times exist both as a Date and as a long timestamp, and nothing here
 * keeps each pair in step.
 */
package com.drarano.dview8.webapi.dto.output.maintenance;

import com.drarano.dview8.common.dto.schedule.ScheduleDto;
import com.drarano.dview8.common.model.maintenance.SiteHierarchy;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The all-args constructor takes parameters in field declaration order, so reordering or inserting
 * fields changes its signature for every caller.
 */
@lombok.Data
@lombok.AllArgsConstructor
@lombok.NoArgsConstructor
/* 任务查询结果输出Dto */
public class TaskSetingOutDto implements Serializable {
    /**
     * A fixed value means Java serialization will not reject older serialized forms after fields
     * change unless this is updated.
     */
    private static final long serialVersionUID = 1L;
    //设备列表
    List<ConfigDeviceOutDto> devices;
    //任务唯一标识ID
    private String configTaskId;
    //任务类型
    private String configType;
    //任务名称
    private String taskName;
    //任务描述
    private String description;
    //是否重复执行
    private boolean recurrent;
    //是否立即执行
    private boolean immediatelyExecute;
    //指定时间日期
    private Date specificDate;
    //指定时间时间戳
    private long specificDatestamp;
    //开始时间日期
    private Date startTimeDate;
    //开始时间时间戳
    private long startTimeDatestamp;
    //执行周期ID
    private String scheduleId;
    //设备节点选择树形结构
    private SiteHierarchy deviceHierarchy;
    //配置模板
    private String configTemplateId;
    //快速配置类别
    private String quickConfigCategory;
    //配置执行周期
    private ScheduleDto schedule;
    //重启类型
    private String rebootType;
    //模块名称
    private String moudleName;
    //在线升级文件id
    private String firmwareUpgradeFileId;
    //维护文件id
    private String maintenanceFileId;
    //在线升级文件
    private String firmwareUpgradeFileName;
    //是否生成告警
    private boolean generatedAlarm;
    //告警级别
    private String alarmLevel;
    //状态
    private String status;
    //创建者
    private String createUserName;
    //功能
    private String function;
    //任务下次执行的执行时间时间戳
    private long nextExecuteTimestamp;
    //任务执行的执行时间时间戳
    private long executeTimestamp;
    //任务创建时间时间戳
    private long createTimestamp;
    //任务结束时间时间戳
    private long endTimestamp;
    //任务修改时间时间戳
    private long updateTimestamp;
    //回滚检查
    private boolean checkRestore;

}
