/*
 * Output record for one batch trap alarm setting, which ties a single nested alarm setting to a
 * list of device IDs. Lombok generates accessors, a no-arg constructor and an all-field
 * constructor whose parameters follow declaration order, and equals/hashCode over these fields
 * only.
 */
package com.drarano.dview8.webapi.dto.output.alarm;

import com.drarano.dview8.common.core.base.DViewDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.Date;
import java.util.List;

/**
 * Trap批量告警设置
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class TrapBatchAlarmSettingOutDto extends DViewDto{
    /**
     * Fixed serialization version; Java deserialization rejects a stream whose stored value
     * differs from this one.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private String description;

    /**
     * Trap厂商标识
     */
    private String genericType;

    /**
     * 对应的到设备ID
     */
    private List<String> deviceIds;

    /**
     * 告警设置
     */
    private TrapAlarmSettingOutDto alarmSetting;

    /**
     * 是否预置
     */
    private Boolean isBuiltIn;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 更新时间
     */
    private Date updateTime;


}
