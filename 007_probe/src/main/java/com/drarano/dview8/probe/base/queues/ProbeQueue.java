/*
 * Holds the probe's shared, bounded LinkedBlockingQueues as static fields and hands them out
 * through static getters. Code on different threads exchanges discovery data, monitor and ping
 * results, flow packets, syslog datagrams, traps, and WMI and NBNS data through them. Each queue
 * is created once at class initialization with a fixed capacity. When a queue is full, put blocks
 * and offer returns false, so the capacity bounds memory for each stream. The three result counts
 * serve both as queue capacities and as the denominators ScheduledService uses to judge how full a
 * queue is.
 */
package com.drarano.dview8.probe.base.queues;

import com.drarano.dview8.common.model.device.DiscoveryDevice;
import com.drarano.dview8.common.model.device.Interfaces;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.monitor.DeviceMonitorsSet;
import com.drarano.dview8.common.model.monitor.DevicePortsSet;
import com.drarano.dview8.common.model.monitor.PingHourExtension;
import com.drarano.dview8.common.model.monitor.WmiWin32Info;
import com.drarano.dview8.common.model.topology.KeyValue;
import com.drarano.dview8.common.model.topology.TopologyInfo;
import com.drarano.dview8.probe.model.monitor.NetflowPacket;
import com.drarano.dview8.probe.model.monitor.SflowPacket;

import java.net.DatagramPacket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.snmp4j.CommandResponderEvent;

public class ProbeQueue {

    // ***************** Configuration ***************************************************/

    public static int getMonitorResultsCount() {
        // ScheduledService reads this as the monitor queue's capacity when it computes the fill
        // ratio.
        return monitorResultsCount;
    }

    /**
     * Must stay declared above the queues that use it, because static fields initialize in text
     * order. A queue declared earlier would read 0 here, and LinkedBlockingQueue(0) throws
     * IllegalArgumentException. Sizes the small monitor, monitor result and panel port queues.
     */
    private static int monitorResultsCount = 20000;

    public static int getAttributeResultsCount() {
        return attributeResultsCount;
    }

    /**
     * Capacity of the device attribute queue, three times the monitor result capacity.
     */
    private static int attributeResultsCount = 60000;

    public static int getPingResultsCount() {
        return pingResultsCount;
    }

    /**
     * Capacity of the ping queue and the denominator of the ping fill check: 16001 pending results
     * out of 20000 skips a ping round.
     */
    private static int pingResultsCount = 20000;

    // ***************** Configuration ***************************************************/

    //**********************    Device IP List Queue  ***********************************//
    //************************* Begin Discovery/Scan tasks *****************************//
    //**********************    [Discovery Config]    ***********************************//
    // 接收Core端发送过来的TrapIP List
    private static volatile BlockingQueue<String> trapDevIpQueue = new LinkedBlockingQueue<>(500);
    /**
     * Trap source IPs sent by the core, capped at 500 entries.
     */
    public static BlockingQueue<String> getTrapDevIpQueue() {
        return trapDevIpQueue;
    }


    // 设备包含的接口树表等信息，用于Ping和监控消息接收
    private static volatile BlockingQueue<DiscoveryDevice> deviceQueue = new LinkedBlockingQueue<>(20000);
    /**
     * Device entries, up to 20000.
     */
    public static BlockingQueue<DiscoveryDevice> getDeviceQueue(){
        return deviceQueue;
    }

    private static volatile BlockingQueue<Interfaces> interfaceQueue = new LinkedBlockingQueue<>(500000);
    /**
     * The largest capacity in the class, at 500000 entries.
     */
    public static BlockingQueue<Interfaces> getInterfaceQueue(){
        return interfaceQueue;
    }

    // 针对扫描子网，每个子网对应一个过程集合
    private static volatile BlockingQueue<TopologyInfo> topoInfoQueue = new LinkedBlockingQueue<>(3000);
    /**
     * Topology results, capped at 3000.
     */
    public static BlockingQueue<TopologyInfo> getTopoInfoQueue(){
        return topoInfoQueue;
    }

    //配置管理结果
    private static volatile BlockingQueue<DeviceConfigResult> deviceConfigResultQueue = new LinkedBlockingQueue<>(2000);
    /**
     * Configuration-management results, capped at 2000.
     */
    public static BlockingQueue<DeviceConfigResult> getDeviceConfigResultQueue(){
        return deviceConfigResultQueue;
    }
    //**********************    [End Discovery Config]    ***********************************//
    //************************* End  Discovery/Scan tasks *****************************//

    //**********************    [StartMonitor Config]    ***********************************//
    //************************* Begin Device Monitor/Collect tasks *****************************//
    // 小监控任务
    private static volatile BlockingQueue<DeviceMonitorsSet> devSmallMonitorsQueue = new LinkedBlockingQueue<>(monitorResultsCount);
    /**
     * Small monitor sets share the 20000 capacity value with the main monitor queue but live in a
     * separate queue, so filling one does not block the other. ScheduledService checks only
     * deviceMonitorsQueue.
     */
    public static BlockingQueue<DeviceMonitorsSet> getDevSmallMonitorsQueue(){
        return devSmallMonitorsQueue;
    }


    // 设备Snmp监控(+Wmi)结果集
    private static volatile BlockingQueue<DeviceMonitorsSet> deviceMonitorsQueue = new LinkedBlockingQueue<>(monitorResultsCount);
    /**
     * The size of this queue decides whether scheduleMonitorTasks starts a round.
     */
    public static BlockingQueue<DeviceMonitorsSet> getDeviceMonitorsQueue(){
        return deviceMonitorsQueue;
    }

    // 发现相关的属性
    private static volatile BlockingQueue<DeviceMonitorsSet> deviceAttributesQueue = new LinkedBlockingQueue<>(attributeResultsCount);
    /**
     * Attribute sets get the larger 60000 capacity, while their element type is the same as the
     * monitor queues'.
     */
    public static BlockingQueue<DeviceMonitorsSet> getDeviceAttributesQueue(){
        return deviceAttributesQueue;
    }

    // dPort相关的属性(SNMP+WMI) <-- SnmpUtilInfo.doSNMPDevPorts
    private static volatile BlockingQueue<DevicePortsSet> devicePanelPortsQueue = new LinkedBlockingQueue<>(monitorResultsCount);
    /**
     * Port sets, bounded by the shared monitor result count of 20000.
     */
    public static BlockingQueue<DevicePortsSet> getDevicePanelPortsQueue(){
        return devicePanelPortsQueue;
    }

    //**********************   [Device Monitor Config]  ***********************************//
    //************************* End  Device Monitor/Collect tasks *****************************//

    //**********************    [PingStart Config]    ***********************************//
    //************************* Begin Device Ping tasks *****************************//
    private static volatile BlockingQueue<PingHourExtension> pingQueue = new LinkedBlockingQueue<>(pingResultsCount);
    /**
     * Ping results, bounded by pingResultsCount. Its size decides whether schedulePingTasks starts
     * a round.
     */
    public static BlockingQueue<PingHourExtension> getPingQueue(){
        return pingQueue;
    }
    //**********************    [PingEnd Config]    ***********************************//
    //************************* End Device Ping tasks *****************************//

    //**********************    [TrapReceiver Config]    ***********************************//
    //************************* Begin Trap tasks *****************************//

    // Sflow数据包
    private static volatile BlockingQueue<SflowPacket> sflowQueue = new LinkedBlockingQueue<>(1000);
    /**
     * sFlow packets, capped at 1000. When the queue is full, a producer blocks or loses the
     * packet, depending on whether it calls put or offer.
     */
    public static BlockingQueue<SflowPacket> getSflowQueue(){
        return sflowQueue;
    }

    // Nflow数据包
    private static volatile BlockingQueue<NetflowPacket> netflowQueue = new LinkedBlockingQueue<>(1000);
    /**
     * NetFlow packets, with the same 1000 cap as the sFlow queue.
     */
    public static BlockingQueue<NetflowPacket> getNetflowQueue(){
        return netflowQueue;
    }

    // Syslog数据包
    private static volatile BlockingQueue<DatagramPacket> syslogQueue = new LinkedBlockingQueue<>(500);
    /**
     * Raw syslog DatagramPackets. The 500 cap counts packets, not bytes.
     */
    public static BlockingQueue<DatagramPacket> getSyslogQueue(){
        return syslogQueue;
    }

    // Trap消息
    private static volatile BlockingQueue<CommandResponderEvent> trapsQueue = new LinkedBlockingQueue<>(500);
    /**
     * SNMP4J trap events, capped at 500.
     */
    public static BlockingQueue<CommandResponderEvent> getTrapsQueue(){
        return trapsQueue;
    }

    //**********************    [TrapReceiver Config]    ***********************************//
    //************************* End Trap tasks *****************************//

    //**********************    [Other Config]    ***********************************//
    //************************* Begin other *****************************//

    //**********************   [Wmi Discovery Config]    **********************************//
    private static volatile BlockingQueue<WmiWin32Info> wmiDiscoveryQueue = new LinkedBlockingQueue<>(500);
    /**
     * WMI discovery and WMI monitor data use separate 500-entry queues of the same element type,
     * so each consumer must take from its own queue.
     */
    public static BlockingQueue<WmiWin32Info> getWmiDiscoveryQueue(){
        return wmiDiscoveryQueue;
    }
    //**********************   [Wmi Discovery Config]    **********************************//

    //**********************    [Wmi Monitor Config]  ***********************************//
    private static volatile BlockingQueue<WmiWin32Info> wmiMonitorQueue = new LinkedBlockingQueue<>(500);
    public static BlockingQueue<WmiWin32Info> getWmiMonitorQueue(){
        return wmiMonitorQueue;
    }

    //**********************   [Nbns Discovery Config]  ***********************************//
    private static volatile BlockingQueue<KeyValue> nbnsQueue = new LinkedBlockingQueue<>(500);
    /**
     * NBNS key/value results, capped at 500.
     */
    public static BlockingQueue<KeyValue> getNbnsQueue(){
        return nbnsQueue;
    }

    //**********************    [Other End Config]    ***********************************//
}
