/*
 * Describes one interface of a panel element as a serializable Lombok data holder: its temporary
 * and device indexes, location, rate, protocol, on/off switch, the group id that ties it to the
 * interface view group, its monitoring conditions and any breakout port indexes. Resident is a
 * non-static inner class that pairs a device Interface with its PortMonitorSetting, so every
 * Resident belongs to an enclosing PanelInterface instance and also keeps an explicit back
 * reference to it.
 */
package com.drarano.dview8.common.model.template;

import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.monitor.MonitorItemConditorBasic;
import com.drarano.dview8.common.model.monitor.PortMonitorSetting;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.io.Serializable;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PanelInterface implements Serializable {
    private static final long serialVersionUID = 1L;

    private String portIndex; // 设备临时Index
    private String ifIndex; //设备Index
    private String location; // 接口位置
    private String interfaceRate; // 接口速率
    private String protocolStandard; // 通信协议标准
    private Boolean isOpen; //接口开关
    // 用此分组id与接口视图组分组ID相对应
    private String groupId;
    private List<MonitorItemConditorBasic> monitorConditions; // 接口监控指标的基础数据
    private Long updateTime; //更新时间
    private String type; // 接口类型

    /**
     * 同元件不同接口是否交叉使用，用于标识同一类元件的两个端口外接线缆共用的情况
     */
    private Boolean isBothUse; //接口交叉使用
    private String bothUsed; //共用接口标识

    /**端口号*/
    private String port;
    /**接口带宽设置*/
    private String bandwidthType;

    /**面板元件接口名（如：GE 0）通过此名字与面板元件视图组中对应接口名字相对应*/
    private String name;

    /** 接口对应的 元件接口配置 和 接口监控  */
    private transient List<Resident> residents;
    /**
     引用此模型时，若 isBreakOut = true ，需要 breakoutPortIndexs = List.of( 分线的端口Index )
     */
    private List<String> breakoutPortIndexs;

    /**
     * Resident does not implement Serializable, but the residents list is transient, so Java
     * serialization of a PanelInterface skips it.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public class Resident {
        /**
         * Kept out of toString because PanelInterface's toString prints its residents, and
         * printing this back reference would loop.
         */
        @ToString.Exclude
        private PanelInterface panelInterface;
        private Interface aInterface;
        private PortMonitorSetting portMonitorSetting;

        public Resident(PanelInterface panelInterface) {
            this.panelInterface = panelInterface;
        }
    }
}
