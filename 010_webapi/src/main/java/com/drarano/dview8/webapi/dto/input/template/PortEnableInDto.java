/*
 * Request body for turning ports on a single device on or off, naming the ports either by one
 * index or by a list of indexes.
 */
package com.drarano.dview8.webapi.dto.input.template;

import com.drarano.dview8.common.core.base.DViewDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * ifIndex is a primitive int, so an omitted value reads as 0, while isOpen is a Boolean and can
 * stay null.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class PortEnableInDto extends DViewDto {

    private static final long serialVersionUID = 1L;
    /**
     *  设备实例ID
     */
    private String deviceId;
    /**
     *  端口号索引
     */
    private int ifIndex;

    /**
     *  端口号索引
     */
    private List<Integer> ifIndexes;
    /**
     *  端口启停状态
     */
    private Boolean isOpen;
    /**
     *  交换机类型
     */
    private String switchType;

}
