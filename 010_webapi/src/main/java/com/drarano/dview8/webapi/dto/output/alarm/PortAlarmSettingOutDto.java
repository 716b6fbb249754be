/*
 * Output carrier for the alarm setting of a single port, including its per-interface alarm
 * details, suppression schedule ids and the name of the batch setting it falls under.
 */
package com.drarano.dview8.webapi.dto.output.alarm;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * With callSuper set to true, the generated equals and hashCode also compare the fields inherited
 * from DViewDto.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class PortAlarmSettingOutDto extends DViewDto {
    private static final long serialVersionUID = 1L;

    /**
     * 端口号
     */
    private Integer ifIndex;

    /**
     * 是否开启告警
     */
    private Boolean isOpen;

    /**
     * 告警配置详情
     */
    private List<InterfaceAlarmSettingOutDto> interfaceAlarmSettings;

    /**
     * 抑制列表
     */
    private List<String> curbScheduleIds;

    /**
     * 所属批量端口告警配置的名称
     */
    private String batchSettingName;

}
