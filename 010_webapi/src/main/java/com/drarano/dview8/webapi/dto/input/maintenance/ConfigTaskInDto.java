package com.drarano.dview8.webapi.dto.input.maintenance;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * @description: 更新配置任务信息
 **/
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class ConfigTaskInDto extends DViewDto {

    /**
     * The fixed version ID keeps serialized instances compatible while it stays 1L, so change it
     * when a field change makes old streams unreadable. Equality includes the DViewDto fields.
     * Wrapper fields such as recurrent, immediatelyExecute and specificDatestamp stay null when
     * not supplied. The primitive ones (standardFile, afterRebbotMinutes, rebootTime,
     * generatedAlarm, checkRestore) fall back to false or 0.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 配置任务ID
     */
    private String configTaskId;

    /**
     * 任务名称
     */
    private String taskName;

    /**
     * 描述
     */
    private String description;

    /**
     * 目标网元列表
     */
    private List<ConfigDevice> devices;

    /**
     * 批量配置类型 true:循环 false:非循环
     */
    private Boolean recurrent;

    /**
     * 立即执行 true:是 false:否
     */
    private Boolean immediatelyExecute;

    /**
     * 不重复批量配置时間
     */
    private Date specificDate;


    /**
     * 不重复批量配置時間WITH TIME ZONE
     */
    private Long specificDatestamp;

    /**
     * 调度ID
     */
    private String scheduleId;

    /**
     * 批量配置类型 true:是 false:非
     */
    private boolean standardFile;

    /**
     * 重启类型 NONE:無 AUTO: 自動 MANUAL: 手動
     */
    private String rebootType;
    /**
     * 配置任务执行且重启完成后，间隔n分钟后，对网元进行自动重启重启时，对网元进行自动重启(单位M)
     */
    private int afterRebbotMinutes;
    /**
     * 网元进行手动重启，指定网元进行重启的日期：时区
     */
    private long rebootTime;

    /**
     * 事務失敗時（配置或重启）
     */
    private boolean generatedAlarm;

    /**
     * 事務失敗時emergency：緊急警報 critical：嚴重警報 major：主要警報 minor：輕微警報 warning：警告警報 indeterminate：不確定的警報
     */

    private String alarmLevel;

    /**
     * true:校验可恢复,false: 不进行恢复
     */
    private boolean checkRestore;

    /**
     * 校验时间
     */
    private String checkRestoreTime;
}
