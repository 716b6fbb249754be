/*
 * Carries one row of a trap batch alarm setting list out of the web API. Lombok generates getters,
 * setters, equals, hashCode and toString, plus a no-arg constructor and an all-fields constructor
 * whose parameters follow the field declaration order below.
 */
package com.drarano.dview8.webapi.dto.output.alarm;

import com.drarano.dview8.common.core.base.DViewDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * <p>Title: TrapBatchAlarmSettingRowOutDto</p>
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TrapBatchAlarmSettingRowOutDto extends DViewDto {

    /**
     * Fixed serial version, so Java deserialization accepts stored instances only while this value
     * is unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id
     */
    private String id;

    /**
     * 设置名称
     */
    private String name;

    /**
     * 设置描述
     */
    private String description;

    /**
     * 异常规则指定的泛型类型
     */
    private String genericType;

    /**
     * 设备列表,可为空
     */
    private List<String> deviceIds;

    /**
     * 关联设备总数
     */
    private Integer deviceCount;

    /**
     * 是否存在告警动作
     */
    private Boolean hasAction;

    /**
     * 是否是平台内置
     */
    private Boolean isBuiltIn;

    /**
     * 创建时间
     */
    private Long createTime;

    /**
     * 更新时间
     */
    private Long updateTime;

}
