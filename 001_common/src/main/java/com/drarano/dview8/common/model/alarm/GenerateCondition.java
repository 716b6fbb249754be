package com.drarano.dview8.common.model.alarm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 设备端生成告警的条件
 *
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class GenerateCondition {

    /**
     * 是否开启升级告警(告警升级)
     */
    private Boolean isOpenUpgrade;
    /**
     * 重复次数
     */
    private Integer repeatTimes;
    /**
     * 事件参数信息(有或无)
     */
    private List<EventParameter> parameters;
    /**
     * 设备端触发联动(有或无)
     */
    private AlarmDeviceCmd deviceCmd;
    /**
     * 告警生成时，需要在服务端触发的定向操作(有或无)
     */
    private AlarmServerCmd serverCmd;
}
