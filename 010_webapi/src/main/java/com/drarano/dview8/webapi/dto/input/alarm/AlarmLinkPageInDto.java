/*
 * Filters a paged alarm query down to one link, given by source and target devices and the ports
 * at each end, on top of every general alarm filter it inherits.
 */
package com.drarano.dview8.webapi.dto.input.alarm;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Because callSuper is true, the generated equals and hashCode compare the inherited page filters
 * as well as the link fields.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class AlarmLinkPageInDto extends AlarmPageInDto {
    /** 始端设备id */
    private String sourceDeviceId;
    /** 末端设备id */
    private String targetDeviceId;
    /** 始端接口 */
    private List<String> sourcePortIds;
    /** 目的端接口 */
    private List<String> targetPortIds;
    /** 告警明细类型 */
    private List<String> detailIds;
    /** 内容 */
    private String message;
}
