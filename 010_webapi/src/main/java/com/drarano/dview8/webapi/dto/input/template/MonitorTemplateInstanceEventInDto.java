/*
 * Carries one batch request that applies a monitor category, a monitoring interval and four
 * threshold levels (info, warning, critical and normal/recovery) to a list of devices. Lombok
 * generates the accessors, both constructors and toString.
 */
package com.drarano.dview8.webapi.dto.input.template;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.template.MonitorThreshold;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * @Description: 批量下发模板监测指标DTO
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class MonitorTemplateInstanceEventInDto extends DViewDto {

    /**
     * Because it is static, Lombok leaves it out of the generated constructor, accessors and
     * toString.
     */
    private static final long serialVersionUID = 1L;
    //设备id
    private List<String> deviceIds;
    //监测指标分类
    private String monitorCategory;
    //监测频率
    private Integer monitoringInterval;
    //基本信息阈值
    private MonitorThreshold infoThreshold;
    //警告阈值
    private MonitorThreshold warningThreshold;
    //严重阈值
    private MonitorThreshold criticalThreshold;
    //恢复阈值
    private MonitorThreshold normalThreshold;

}
