/*
 * Keeps per-device credentials in three static concurrent maps keyed by device id, one each for
 * SNMP, WMIC and CLI. The getters hand out the maps themselves, so callers read and write entries
 * directly. MonitorCache.removeManagedDevice removes a device's SNMP entry through this class when
 * that device is dropped.
 */
package com.drarano.dview8.probe.base.cache;

import com.drarano.dview8.common.model.credit.AccountCreditEx;
import com.drarano.dview8.common.model.credit.Credit;
import com.google.common.collect.Maps;

import java.util.Map;

/*
 * 设备凭证缓存
 */
public class CreditCache
{

    /**
     * 存储设备ID对应的SNMP协议类型的凭证
     * <p>Key：设备ID
     * <p>Value：协议信息
     */
    private static volatile Map<String, Credit> deviceId2SnmpCreditMap = Maps.newConcurrentMap();
    
    /**
     * 存储设备ID对应的WMIC协议类型的凭证
     * <p>Key：设备ID
     * <p>Value：协议信息
     */
    private static volatile Map<String, AccountCreditEx> deviceId2WmicCreditMap = Maps.newConcurrentMap();
    
    
    /**
     * 存储设备ID对应的CLI协议类型的凭证
     * <p>Key：设备ID
     * <p>Value：协议信息
     */
    private static volatile Map<String, AccountCreditEx> deviceId2CliCreditMap = Maps.newConcurrentMap();
    
    
    /**
     * 清空SNMP凭证缓存
     */
    public static void clear(){
        // Only the SNMP map is emptied; WMIC and CLI entries stay in place.
        deviceId2SnmpCreditMap.clear();
    }
    
    /**
     * 存储设备id对应的协议信息
     * <p>Key：设备ID
     * <p>Value：协议信息
     * @return
     */
    public static Map<String, Credit> getDeviceId2SnmpCreditMap()
    {
        // The live map is returned, not a copy, so writes through it are seen by every other user
        // of the cache.
        return deviceId2SnmpCreditMap;
    }
    
    /**
     * 存储设备ID对应的WMIC协议类型的凭证
     * <p>Key：设备ID
     * <p>Value：协议信息
     * @return
     */
    public static Map<String, AccountCreditEx> getDeviceId2WmicCreditMap()
    {
        return deviceId2WmicCreditMap;
    }

    
    /**
     * 存储设备ID对应的CLI协议类型的凭证
     * <p>Key：设备ID
     * <p>Value：协议信息
     * @return
     */
    public static Map<String, AccountCreditEx> getDeviceId2CliCreditMap()
    {
        return deviceId2CliCreditMap;
    }
    
}
