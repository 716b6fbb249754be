/*
 * Declares the core server's in-memory store, organised mostly as get, refresh and put methods
 * keyed by string IDs, for alarm rules, device monitor and alarm settings, batch alarm settings,
 * schedules, and monitor and device templates. It also holds mutable runtime state: a discover
 * task per networkId, managed devices, interface FDB and interface maps, counters, and probe
 * online and login flags. Several methods hand out shared ConcurrentHashMap and BlockingQueue
 * instances, so producers and consumers on different threads work on the same structures. Batch
 * getters take a list of IDs and return a list, but the contract does not promise that results
 * line up with inputs by position.
 */
package com.drarano.dview8.coreserver.base.cache;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.alarm.AlarmRuleDefine;
import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapBatchAlarmSetting;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.history.DiscoverDevice;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.model.schedule.ScheduleRange;
import com.drarano.dview8.common.model.server.CoreServer;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.VendorTemplate;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * CoreServer 缓存类
 */
public interface CoreServerCacheService {

    /**
     * 刷新所有服务器设备
     *
     * @return
     */
    List<CoreServer> refreshAllCoreServers();

    /**
     * 查询单条告警规则
     *
     * @param ruleId
     * @return
     */
    AlarmRuleDefine getAlarmRuleDefine(String ruleId);

    /**
     * 获取多条告警规则
     *
     * @param ruleId
     * @return
     */
    List<AlarmRuleDefine> getAlarmRuleDefines(List<String> ruleId);

    /**
     * 刷新单条告警规则
     *
     * @param ruleId
     * @return
     */
    AlarmRuleDefine refreshAlarmRuleDefine(String ruleId);

    /**
     * 刷新多条告警规则
     *
     * @param ruleId
     * @return
     */
    List<AlarmRuleDefine> refreshAlarmRuleDefines(List<String> ruleId);

    /**
     * 获取设备的设备类型对应的监控
     *
     * @param deviceId
     * @return
     */
    DeviceMonitorSetting getDeviceMonitorSetting(String deviceId);

    /**
     * 批量从缓存中获取设备所拥有的设备监控模板
     *
     * @param deviceIds
     * @return
     */
    List<DeviceMonitorSetting> getDeviceMonitorSettings(List<String> deviceIds);

    /**
     * 尝试刷新单条设备监控模板
     *
     * @param deviceId
     * @return
     */
    DeviceMonitorSetting refreshDeviceMonitorSetting(String deviceId);

    /**
     * 批量尝试刷新设备监控模板
     *
     * @param deviceIds
     * @return
     */
    List<DeviceMonitorSetting> refreshDeviceMonitorSettings(List<String> deviceIds);

    /**
     * 往缓存中推送数据
     *
     * @param deviceId
     * @param setting
     */
    void putDeviceMonitorSetting(String deviceId, DeviceMonitorSetting setting);

    /**
     * 批量往缓存中推送数据
     *
     * @param settings
     */
    void putDeviceMonitorSettings(List<DeviceMonitorSetting> settings);

    /**
     * 获取门限告警的配置信息
     *
     * @param deviceId
     * @param monitorId
     * @return
     */
    MonitorAlarmSetting getMonitorAlarmSetting(String deviceId, String monitorId);

    /**
     * 获取端口告警信息
     *
     * @param deviceId
     * @return
     */
    List<PortAlarmSetting> getPortAlarmSettings(String deviceId);

    /**
     * 获取Syslog告警信息
     *
     * @param deviceId
     * @return
     */

    List<SyslogAlarmSetting> getSyslogAlarmSettings(String deviceId);

    /**
     * 获取Trap告警信息
     *
     * @param deviceId
     * @return
     */
    List<TrapAlarmSetting> getTrapAlarmSettings(String deviceId);

    /**
     * 根据设备ID查询对应的告警设定
     *
     * @param deviceIds 设备ID
     * @return
     */
    List<DeviceAlarmSetting> getDeviceAlarmSettings(List<String> deviceIds);

    /**
     * 刷新设备告警设定
     *
     * @param deviceId 设备ID
     * @return
     */
    DeviceAlarmSetting refreshDeviceAlarmSetting(String deviceId);

    /**
     * 刷新设备告警设定
     *
     * @param deviceIds 设备ID
     * @return
     */
    List<DeviceAlarmSetting> refreshDeviceAlarmSettings(List<String> deviceIds);

    /**
     * 更新缓存中的数据
     *
     * @param deviceId
     * @param setting
     */
    void putDeviceAlarmSetting(String deviceId, DeviceAlarmSetting setting);

    /**
     * 更新缓存中的数据
     *
     * @param settings
     */
    void putDeviceAlarmSettings(List<DeviceAlarmSetting> settings);

    /**
     * Takes one Integer hash and returns another as a boxed Integer, so a caller that unboxes the
     * result should check for null first.
     */
    Integer getLogHashCode(Integer hashCode);

    /**
     * Write side of getLogHashCode; it takes the two hashes as an ordered pair, oldHash first.
     */
    void putLogHashCode(Integer oldHash, Integer newHash);

    /*
     * 批量门限模板设置
     */
    MonitorBatchAlarmSetting getMonitorBatchAlarmSetting(String id);

    /**
     * 批量更新门限模板告警设置
     *
     * @param batchAlaramIds
     * @return
     */
    List<MonitorBatchAlarmSetting> refreshMonitorBatchAlarmSettings(List<String> batchAlaramIds);

    /**
     * 根据id获取端口模板批量告警设置信息
     * 从缓存中获取批量告警设置信息
     *
     * @param id
     * @return
     */
    PortBatchAlarmSetting getPortBatchAlarmSetting(String id);

    /**
     * 更新端口模板批量告警设置信息
     *
     * @param ids
     * @return
     */
    List<PortBatchAlarmSetting> refreshPortBatchAlarmSettings(List<String> ids);

    /**
     * 根据id获取Syslog模板批量告警设置信息
     * 从缓存中获取批量告警设置信息
     *
     * @param id
     * @return
     */
    SyslogBatchAlarmSetting getSyslogBatchAlarmSetting(String id);

    /**
     * 更新Syslog批量告警设置信息
     *
     * @param ids
     * @return
     */
    List<SyslogBatchAlarmSetting> refreshSyslogBatchAlarmSettings(List<String> ids);

    /**
     * 根据id获取Trap批量告警设置信息
     *
     * @param id
     * @return
     */
    TrapBatchAlarmSetting getTrapBatchAlarmSetting(String id);

    /**
     * 更新Trap批量告警设置信息
     *
     * @param ids
     * @return
     */
    List<TrapBatchAlarmSetting> refreshTrapBatchAlarmSettings(List<String> ids);


    /**
     * 根据计划ID批量获取计划信息
     *
     * @param Scheduleids
     * @return
     */
    List<Schedule> getSchedules(List<String> Scheduleids);

    /**
     * 根据计划表的id批量获取计划范围信息
     *
     * @param Scheduleids
     * @return
     */
    List<ScheduleRange> getScheduleRanges(List<String> Scheduleids);

    /**
     * 将计划信息缓存进缓存
     *
     * @param Scheduleid
     * @param schedule
     */
    void putSchedule(String Scheduleid, Schedule schedule);

    /**
     * 将计划范围信息缓存进缓存
     *
     * @param Scheduleid
     * @param schedule
     */
    void putScheduleRange(String Scheduleid, ScheduleRange schedule);

    /**
     * 手动刷新计划信息
     *
     * @param scheduleIds
     * @return
     */
    List<Schedule> refreshSchedules(List<String> scheduleIds);

    /**
     * 手动刷新计划范围信息
     *
     * @param scheudleids
     * @return
     */
    List<ScheduleRange> refreshScheduleRanges(List<String> scheudleids);

    /**
     * 获取监测分类信息
     *
     * @param ruleId
     * @return
     */
    MonitorCategory getMonitorCategory(String ruleId);

    /**
     * 更新监测分类信息
     *
     * @param moduleId
     * @return
     */
    MonitorCategory refreshMonitorCategory(String moduleId);

    /**
     * 批量更新监测分类信息
     *
     * @param moduleIds
     * @return
     */
    List<MonitorCategory> refreshMonitorCategories(List<String> moduleIds);


    /**
     * Single-ID template lookup; the parameter is named ruleId, but it is the key for a
     * MonitorTemplate.
     */
    MonitorTemplate getMonitorTemplate(String ruleId);

    /**
     * Batch form of getMonitorTemplate; do not assume one result per input ID or matching order.
     */
    List<MonitorTemplate> getMonitorTemplates(List<String> ruleIds);

    /**
     * 获取设备的模板
     *
     * @param moduleName
     * @return
     */
    DeviceTemplate getDeviceTmpltByModuleName(String moduleName);

    /**
     * Looks up by a soid string; loadTemplateBySOID below takes the same kind of key, so pick the
     * one whose loading behaviour the caller needs.
     */
    DeviceTemplate getDeviceTemplateBySOID(String soid);

    /**
     * 获取设备的模板,有HW版本
     *
     * @param moduleName
     * @param hw
     * @return
     */
    public DeviceTemplate getDeviceTemplateByModuleNameAndHw(String moduleName, String hw);

    /**
     * 数据合并与数据库连接标志
     */
    void setDateMerging(boolean dataMerging);

    /**
     * Read side of the data-merging flag, whose setter is spelled setDateMerging.
     */
    boolean isDataMerging();

    /**
     * Records whether the database connection can be used; isDBConnectAvailable reads the flag
     * back.
     */
    void setDbConnectAvailable(boolean dbConnectAvailable);

    boolean isDBConnectAvailable();

    /**
     * 发现任务缓存（每个networkId一个任务）
     */
    JSONObject startDiscoverTask(String networkId, String taskId, List<DiscoverDevice> discoverDevice, List<String> ignoredIps);

    /**
     * Updates one named entry of the discover task for networkId; value is typed Object, so reader
     * and writer must agree on the type stored under each key.
     */
    void updateDiscoverCache(String networkId, String key, Object value);

    /**
     * Passes a plain int count for the networkId's discover task.
     */
    void handleDiscoverCount(String networkId, int count);

    /**
     * Takes full Device objects, while updateWmiDiscoverDevice below takes only IP strings.
     */
    void updateDiscoverDevice(String networkId, List<Device> devices);

    void updateWmiDiscoverDevice(String networkId, List<String> deviceIps);

    /**
     * Ends the discover task for networkId; like the other discover methods, it acts on the single
     * task per networkId noted above startDiscoverTask.
     */
    void finishDiscoverTask(String networkId);

    /**
     * Status is a free-form String, so writers and readers must use the same values.
     */
    void setDiscoverTaskStatus(String networkId, String status);

    /**
     * Returns the current task as a JSONObject, the same shape that startDiscoverTask returns.
     */
    JSONObject getCurrentDiscoverTask(String networkId);

    /**
     * 添加/获取管理设备
     */
    JSONObject getManagedDevice();

    /**
     * Created and updated devices are passed as separate lists for one networkId.
     */
    void putManagedDevices(String networkId, List<Device> createDevices, List<Device> updateDevices);

    /**
     * 接口Mac（FDB）与接口缓存
     */
    JSONObject getInterfaceFdbByDeviceId(String deviceId);

    /**
     * Stores an ifIndex-to-MAC map together with the time it was gathered, keyed by deviceId.
     */
    void putInterfaceFdbInfo(String deviceId, Map<String, String> ifIndex2Mac, Date updateTime);

    /**
     * Exposes a ConcurrentHashMap, whose iterators are weakly consistent and do not throw
     * ConcurrentModificationException while other threads write to it.
     */
    ConcurrentHashMap<String, JSONObject> getFdbCache();

    /**
     * ifIndex is a primitive int, so callers cannot pass null for it.
     */
    Interface getInterfaceByDeviceIdAndIfIndex(String deviceId, int ifIndex);

    void updateInterface(String deviceId, Interface intf);

    /**
     * Also a ConcurrentHashMap, so the same weakly consistent iteration applies.
     */
    ConcurrentHashMap<String, Interface> getInterfaceCache();

    /**
     * 设备类型、设备分类、厂商模板
     */
    DeviceType getDeviceTypeById(String deviceTypeId);

    /**
     * Lookup by category ID, the counterpart of getDeviceTypeById for categories.
     */
    DeviceCategory getDeviceCategoryById(String categoryId);

    /**
     * Looks up a VendorTemplate by an oid string.
     */
    VendorTemplate getTemplateByOID(String oid);

    /**
     * 统计计数
     */
    String getLogs();

    /**
     * Sets a counter to an absolute int value under key rather than adding to it.
     */
    void setCountLog(String key, int value);

    /**
     * Exposes the counter map itself as a ConcurrentHashMap, separate from getLogs, which returns
     * a String.
     */
    ConcurrentHashMap<String, Integer> getMapLogs();

    /**
     * 监控结果与告警结果队列
     */
    void putMonitorResultData(String monitorCategory, List values);

    /**
     * Consumers can block on take() until an element is available, because the queue is a
     * BlockingQueue.
     */
    BlockingQueue<JSONObject> getMonitorRsDatas();

    /**
     * Accepts a JSONObject, the element type of the queue returned by getAlarmRsDatas.
     */
    void putAlarmRsData(JSONObject object);

    /**
     * BlockingQueue of JSONObject, so one consumer thread can wait on it while others add to it.
     */
    BlockingQueue<JSONObject> getAlarmRsDatas();

    /**
     * 探针任务下发与探针状态
     */
    String getRequestTask(String probeId);

    /**
     * Answers a per-probe yes/no question about task sending, keyed by probeId.
     */
    boolean queryProbeSendTask(String probeId);

    ConcurrentHashMap<String, JSONObject> getProbeInfoCache();

    /**
     * Returns a Date for the probe, which getProbeInfoCache's map may also track.
     */
    Date getProbeUpdateTime(String probeId);

    /**
     * Sets the online flag that probeIsOnline reads back.
     */
    void updateProbeStatus(String probeId, boolean bOnline);

    boolean probeIsOnline(String probeId);

    /**
     * Marks a login request for the probe; probeIsLoginRequest reads it back.
     */
    void updateProbeLoginRequest(String probeId);

    boolean probeIsLoginRequest(String probeId);

    /**
     * Accepts a Task; getProbeQueue and getMonitorDataQueue both hold Task elements, so a
     * maintainer must check which queue the implementation uses.
     */
    void putProbeData(Task task);

    BlockingQueue<Task> getProbeQueue();

    /**
     * A second Task queue, separate from getProbeQueue.
     */
    BlockingQueue<Task> getMonitorDataQueue();

    /**
     * 设备模板（按ID、按SOID从数据库加载、全部缓存的模板、放入缓存）
     */
    DeviceTemplate getDeviceTemplateById(String templateId);

    /**
     * Takes the same kind of soid key as getDeviceTemplateBySOID.
     */
    DeviceTemplate loadTemplateBySOID(String szSoid);

    /**
     * Returns the templates held as a List.
     */
    List<DeviceTemplate> getAllDeviceTemplates();

    /**
     * Writes a template under templateId, so later getDeviceTemplateById calls with that ID can
     * find it.
     */
    void putDeviceTemplate(String templateId, DeviceTemplate deviceTemplate);

}
