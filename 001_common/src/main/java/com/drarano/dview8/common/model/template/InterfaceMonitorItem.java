/*
 * Sets up monitoring for one interface: its port and interface indexes, an on/off flag and a list
 * of monitor conditions. The indexes are primitive ints that default to 0, while isOpen is a
 * Boolean that can be null.
 */
package com.drarano.dview8.common.model.template;

import com.drarano.dview8.common.model.monitor.MonitorItemConditorBasic;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class InterfaceMonitorItem {

    /**
     * 端口Index
     * 比如Serial接口存在多个端口（0 or 1）
     */
    private int portIndex;

    /**
     * 接口Index（唯一）
     * 对应于Mib里定义的唯一Index
     */
    private int ifIndex;

    /** 是否开启监控 */
    private Boolean isOpen;

    /** 接口监控条件 */
    private List<MonitorItemConditorBasic> monitorConditions;
}
