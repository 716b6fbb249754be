package com.drarano.dview8.webapi.dto.input.alarm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * @Description: 通知规则查询条件
 * @Po: NotificationFuzzyInDto
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@ToString
@EqualsAndHashCode
public class NotificationFuzzyInDto {
    /**
     * 规则名称
     */
    private String name;
    /**
     * 是否开启
     */
    private Boolean isOpen;
    /**
     * 订阅类型
     */
    private String type;
    /**
     * IP地址
     */
    private String ipAddr;
    /**
     * 订阅方式
     */
    private String subscriptionMethod;
}
