/*
 * Holds static monitoring state for the probe in concurrent maps. These cover monitored devices by
 * id, lookups from IP and MAC to device id, per-device panel interfaces by port index, and the
 * last collection date per device metric. Further maps hold blacklists, trap forwarding and WMI
 * connections. Methods that add or remove entries take the class lock, while the plain getters
 * return the live maps for callers to read and change directly. Removing a device also clears its
 * address lookups, its panel interfaces and its SNMP credential in CreditCache.
 */
package com.drarano.dview8.probe.base.cache;

import com.drarano.dview8.common.model.device.BasicDevice;
import com.drarano.dview8.common.model.template.PanelInterface;
import com.drarano.dview8.common.model.template.SinglePanel;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.model.monitor.MonitorDevice;
import com.drarano.dview8.probe.service.wmic.WMIConnection;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class MonitorCache
{

    /*
     * Trap转发数据缓存 ip=address
     */
    private static volatile Map<String, String> forwardTrapMap = Maps.newConcurrentMap();

    /*
     * 设备面板接口缓存 deviceId=(index, PanelInterfaces)
     */
    private static volatile Map<String, Map<String, PanelInterface>> devId2PanelInterfaceMap = Maps.newConcurrentMap();

    /*
     * 监控设备列表缓存 id=managerDevice
     */
    private static volatile Map<String, MonitorDevice> id2MonitorDevMap = Maps.newConcurrentMap();

    /*
     * 管理设备IP集合key-value：ip=deviceId
     */
    private static volatile Map<String, String> ip2DeviceIdMap = Maps.newConcurrentMap();

    /*
     * 管理设备Mac集合key-value：mac=deviceId
     */
    private static volatile Map<String, String> mac2DeviceIdMap = Maps.newConcurrentMap();
    
    /**
     * 管理设备ip-Mac集合key-value：ip=mac
     */
    private static volatile Map<String, String> ip2MacMap = Maps.newConcurrentMap();

    /*
     * 管理设备Ip集合key-value:ip=soid
     */
    private static volatile Map<String, String> ip2SoidMap = Maps.newConcurrentMap();
    
    /*
     * 设备性能指标-监控日期集合key-value：id=yyyyMMddHH(例如：2018110320 - > 年月日小时，即每小时采集一次)
     */
    private static volatile Map<String, String> deviceMonitorId2DateMap = Maps.newConcurrentMap();

    /*
     * 耗时黑名单 ip=opOid_namOid_time(opOid: 操作Oid/命令; namOid: 名称Oid; time: 上次扫描耗时)
     */
    private static volatile Map<String, String> ip2OpOidNameOidTime = Maps.newConcurrentMap();

    /*
     * 耗时黑名单 ip=timeStamp
     */
    private static volatile Map<String, Long> ip2Timestamp = Maps.newConcurrentMap();

    /*
     * snmp黑名单 ip=snmpInvaildCount
     */
    private static volatile Map<String, Integer> ip2SnmpInvaildCount = Maps.newConcurrentMap();

    /*
     * 存储WMI连接的Map 因为采集过程中，共用WMIConnection
     * 有：css9.id_svr6.id_accountIndex_ip
     */
    private static volatile Map<String, WMIConnection> auth2WmiCon = Maps.newConcurrentMap();

    /**
     * 清空缓存
     */
    public static void clear()
    {
        // Clears five of the twelve maps. Trap forwarding, MAC lookups, IP-to-MAC, the three
        // blacklist maps and WMI connections keep their entries.
        getDevId2PanelInterfaceMap().clear();
        getId2MonitorDevMap().clear();
        getDeviceMonitorId2DateMap().clear();
        getIp2DeviceIdMap().clear();
        getIp2SoidMap().clear();
    }

    /**
     * 向缓存添加设备面板接口列表
     * 
     * @param deviceId 监控设备ID
     * @param panels 面板列表
     */
    public synchronized static void addPanelInterfaces(String deviceId, List<SinglePanel> panels)
    {
        Map<String, Map<String, PanelInterface>> devId2PanelInterfaceMap = getDevId2PanelInterfaceMap();

        // The per-device map is created on first use. Holding the class lock keeps two
        // synchronized adders from each creating one and losing the other's ports.
        Map<String, PanelInterface> id2intfCopyMap = devId2PanelInterfaceMap.get(deviceId);
        if (id2intfCopyMap == null)
        {
            id2intfCopyMap = Maps.newConcurrentMap();
            devId2PanelInterfaceMap.put(deviceId, id2intfCopyMap);
        }

        // Entries are merged, not replaced: ports already cached stay, and a port index seen again
        // takes the later PanelInterface. Example: with ports 1 and 2 cached, panels holding 2 and
        // 3 leave 1, 2 and 3, with 2 updated.
        for (SinglePanel singlePanel : panels)
        {
            List<PanelInterface> panelInterfaces = singlePanel.getPanelInterfaces();
            // Panels with no interfaces are skipped.
            if (Utils.isEmpty(panelInterfaces))
            {
                continue;
            }

            for (PanelInterface panelInterface : panelInterfaces)
            {
                id2intfCopyMap.put(panelInterface.getPortIndex(), panelInterface);
            }
        }

    }

    /**
     * 从缓存中移除设备面板接口列表
     * 
     * @param deviceId 监控设备ID
     * @param portIndexes 接口号列表
     */
    public synchronized static void removePanelInterfaces(String deviceId, List<String> portIndexes)
    {
        Map<String, Map<String, PanelInterface>> devId2PanelInterfaceMap = getDevId2PanelInterfaceMap();

        Map<String, PanelInterface> id2intfCopyMap = devId2PanelInterfaceMap.get(deviceId);
        // The empty check runs on every pass, so the loop stops as soon as the device's port map
        // is empty, for example right after its last port is removed.
        for (String portIndex : portIndexes)
        {
            if (Utils.isEmpty(id2intfCopyMap))
            {
                return;
            }

            id2intfCopyMap.remove(portIndex);
        }

    }

    /**
     * 从缓存中移除设备面板接口列表
     * 
     * @param deviceId 监控设备ID
     */
    public synchronized static void removePanelInterfaces(String deviceId)
    {
        Map<String, Map<String, PanelInterface>> devId2PanelInterfaceMap = getDevId2PanelInterfaceMap();

        if (devId2PanelInterfaceMap.get(deviceId) != null)
        {
            // Drops the device's whole port map in one step.
            devId2PanelInterfaceMap.remove(deviceId);
        }

    }

    /**
     * 从接口缓存中获取设备ID对应的面板接口列表
     * 
     * @param deviceId 监控设备ID
     * @return 面板列表
     */
    public static Map<String, PanelInterface> getPanelInterfaceMap(String deviceId)
    {
        return getDevId2PanelInterfaceMap().get(deviceId);
    }

    /**
     * 将被监控设备添加入缓存
     * 
     * @param device 被监控设备model
     */
    public synchronized static void addManagedDevice(MonitorDevice device)
    {
        Map<String, MonitorDevice> id2MonitorDevsMap = getId2MonitorDevMap();
        
        // A device with the same id replaces the earlier one; IP and MAC lookups are not filled
        // here.
        id2MonitorDevsMap.put(device.getId(), device);
    }

    /**
     * 从被监控设备缓存中移除该设备，以及下属信息
     * 
     * @param device 被监控设备model
     */
    public synchronized static void removeManagedDevice(BasicDevice device)
    {
        Map<String, MonitorDevice> id2MonitorDevsMap = getId2MonitorDevMap();
        
        // When no device is cached at all, the method returns at once, leaving address, panel and
        // credential entries for this device as they are.
        if (Utils.isEmpty(id2MonitorDevsMap))
        {
            return;
        }

        id2MonitorDevsMap.remove(device.getId());

        // Address lookups are removed using the addresses on the device passed in; a null address
        // is skipped.
        if (device.getIpAddr() != null)
        {
            getIp2DeviceIdMap().remove(device.getIpAddr());
        }

        if (device.getMacAddr() != null)
        {
            getMac2DeviceIdMap().remove(device.getMacAddr());
        }

        // 删除设备相关缓存
        removePanelInterfaces(device.getId());
        // Also drops the device's SNMP credential from CreditCache, so both caches lose this
        // device together.
        CreditCache.getDeviceId2SnmpCreditMap().remove(device.getId());
    }


    /**
     * 获取设备性能指标的监控日期
     * 
     * @param deviceMonitorId 设备性能指标ID
     * @return 监控时间，格式yyyyMMddHH(例如：2018110320 - > 年月日小时，即每小时采集一次)
     */
    public static String getDeviceMonitorDate(String deviceMonitorId)
    {
        // Returns null when no date was recorded for this metric.
        return getDeviceMonitorId2DateMap().get(deviceMonitorId);
    }

    /**
     * 向缓存添加设备性能指标的监控日期
     * 
     * @param deviceMonitorId 设备性能指标ID
     * @param date 监控时间，格式yyyyMMddHH(例如：2018110320 - > 年月日小时，即每小时采集一次)
     * @return
     */
    public synchronized static String addDeviceMonitorDate(String deviceMonitorId, String date)
    {
        // Returns the date it replaced, or null on the first record for this metric.
        return getDeviceMonitorId2DateMap().put(deviceMonitorId, date);
    }

    /**
     * 获取所有与soid匹配的设备id列表
     * 
     * @param soid 设备类型id
     * @return 设备id列表
     */
    public static List<String> getDeviceIds(String soid)
    {
        // Scans all monitored devices; the result is always a new list, empty when nothing
        // matches.
        List<String> deviceIds = new ArrayList<String>();
        Collection<MonitorDevice> managerDevicess = getId2MonitorDevMap().values();
        if (managerDevicess == null || managerDevicess.size() == 0)
        {
            return deviceIds;
        }
        for (MonitorDevice device : managerDevicess)
        {
            // soid is the receiver of equals, so it must not be null once any device is cached.
            // Devices with no sysObjectId never match.
            if (soid.equals(device.getSysObjectId()))
            {
                deviceIds.add(device.getId());
            }
        }

        return deviceIds;
    }

    public static Map<String, String> getForwardTrapMap()
    {
        // These getters hand out the live maps, so writes through them do not take the class lock
        // that the synchronized methods use.
        return forwardTrapMap;
    }

    public static Map<String, Map<String, PanelInterface>> getDevId2PanelInterfaceMap()
    {
        return devId2PanelInterfaceMap;
    }

    public static Map<String, MonitorDevice> getId2MonitorDevMap()
    {
        return id2MonitorDevMap;
    }

    public static Map<String, String> getIp2DeviceIdMap()
    {
        return ip2DeviceIdMap;
    }

    public static Map<String, String> getMac2DeviceIdMap()
    {
        return mac2DeviceIdMap;
    }

    public static Map<String, String> getIp2MacMap()
    {
        return ip2MacMap;
    }

    public static Map<String, String> getIp2SoidMap()
    {
        return ip2SoidMap;
    }

    public static Map<String, String> getDeviceMonitorId2DateMap()
    {
        return deviceMonitorId2DateMap;
    }

    public static Map<String, String> getIp2OpOidNameOidTime()
    {
        return ip2OpOidNameOidTime;
    }

    public static Map<String, Long> getIp2Timestamp()
    {
        return ip2Timestamp;
    }

    public static Map<String, Integer> getIp2SnmpInvaildCount()
    {
        return ip2SnmpInvaildCount;
    }

    public static Map<String, WMIConnection> getAuth2WmiCon()
    {
        return auth2WmiCon;
    }

}
