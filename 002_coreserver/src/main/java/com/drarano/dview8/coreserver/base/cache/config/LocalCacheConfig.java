/*
 * Builds Spring singleton Guava LoadingCache beans, one per cached model type, each registered
 * under its own bean name, and holds the server ID read from configuration. Every loader returns
 * null. Guava refuses null from load, so get on a missing key throws InvalidCacheLoadException
 * instead of caching anything; entries enter through explicit writes such as put, and reads that
 * must tolerate absence use getIfPresent. Most caches drop entries 60 minutes after their last
 * write and cap their size at 1000 or 5000; the log hash cache expires after one minute and has no
 * cap.
 */
package com.drarano.dview8.coreserver.base.cache.config;

import com.drarano.dview8.common.model.alarm.AlarmRuleDefine;
import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogBatchAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapBatchAlarmSetting;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.model.schedule.ScheduleRange;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.model.template.VendorTemplate;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class LocalCacheConfig {

    private String sysVersion;

    /**
     * The placeholder must resolve when the context starts; if server.serverId is not defined, the
     * bean cannot be created.
     */
    @Value("${server.serverId}")
    private String serverId;

    /**
     * This cache is bounded only by time: one minute after a write the entry is gone, however many
     * keys exist.
     */
    @Bean(name = "log_hash_code")
    public LoadingCache<Integer, Integer> logHashCodeCache() {
        return CacheBuilder.newBuilder()
                .expireAfterWrite(1, TimeUnit.MINUTES)
                .build(new CacheLoader<Integer, Integer>() {
                    @Override
                    public Integer load(Integer key) {
                        // Returning null here makes Guava throw on get for an absent key, so
                        // lookups must go through getIfPresent or handle the exception.
                        return null;
                    }
                });
    }

    @Bean(name = "monitor_alarm_rule")
    public LoadingCache<String, AlarmRuleDefine> monitorAlarmRuleCache() {
        // maximumSize is approximate; Guava may evict an entry before the count reaches 1000, so a
        // put does not guarantee a later hit.
        return CacheBuilder.newBuilder().maximumSize(1000)
                .expireAfterWrite(60, TimeUnit.MINUTES)
                .build(new CacheLoader<String, AlarmRuleDefine>() {
                    @Override
                    public AlarmRuleDefine load(String ruleId) {
                        return null;
                    }
                });
    }

    /**
     * Device-level settings get a cap of 5000 entries instead of 1000, presumably sized for more
     * keys; past that, older entries are evicted even within the 60 minutes.
     */
    @Bean(name = "device_monitor_setting")
    public LoadingCache<String, DeviceMonitorSetting> deviceMoniotrSettingCache() {
        return CacheBuilder.newBuilder().maximumSize(5000)
                .expireAfterWrite(60, TimeUnit.MINUTES)
                .build(new CacheLoader<String, DeviceMonitorSetting>() {
                    @Override
                    public DeviceMonitorSetting load(String key) {
                        return null;
                    }
                });
    }

    /**
     * Same 5000-entry, 60-minute policy as the monitor-setting cache, keyed by deviceId.
     */
    @Bean(name = "device_alarm_setting")
    public LoadingCache<String, DeviceAlarmSetting> deviceAlarmSettingCache() {
        return CacheBuilder.newBuilder().maximumSize(5000)
                .expireAfterWrite(60, TimeUnit.MINUTES)
                .build(new CacheLoader<String, DeviceAlarmSetting>() {
                    @Override
                    public DeviceAlarmSetting load(String deviceId) {
                        return null;
                    }
                });
    }

    /**
     * Batch threshold settings also use the 5000-entry cap, unlike the syslog and trap batch
     * caches below, which use 1000.
     */
    @Bean(name = "monitor_batch_alarm_setting")
    public LoadingCache<String, MonitorBatchAlarmSetting> monitorBatchAlarmSettingCache() {
        return CacheBuilder.newBuilder().maximumSize(5000)
                .expireAfterWrite(60, TimeUnit.MINUTES)
                .build(new CacheLoader<String, MonitorBatchAlarmSetting>() {
                    @Override
                    public MonitorBatchAlarmSetting load(String Id) {
                        return null;
                    }
                });
    }

    /**
     * Port batch settings share the 5000-entry, 60-minute policy.
     */
    @Bean(name = "port_batch_alarm_setting")
    public LoadingCache<String, PortBatchAlarmSetting> portBatchAlarmSettingCache() {
        return CacheBuilder.newBuilder().maximumSize(5000)
                .expireAfterWrite(60, TimeUnit.MINUTES)
                .build(new CacheLoader<String, PortBatchAlarmSetting>() {
                    @Override
                    public PortBatchAlarmSetting load(String Id) {
                        return null;
                    }
                });
    }

    /**
     * Syslog batch settings use the smaller 1000-entry cap.
     */
    @Bean(name = "syslog_batch_alarm_setting")
    public LoadingCache<String, SyslogBatchAlarmSetting> syslogBatchAlarmSettingCache() {
        return CacheBuilder.newBuilder().maximumSize(1000)
                .expireAfterWrite(60, TimeUnit.MINUTES)
                .build(new CacheLoader<String, SyslogBatchAlarmSetting>() {
                    @Override
                    public SyslogBatchAlarmSetting load(String id) {
                        return null;
                    }
                });
    }

    @Bean(name = "trap_batch_alarm_setting")
    public LoadingCache<String, TrapBatchAlarmSetting> trapBatchAlarmSettingCache() {
        return CacheBuilder.newBuilder().maximumSize(1000)
                .expireAfterWrite(60, TimeUnit.MINUTES)
                .build(new CacheLoader<String, TrapBatchAlarmSetting>() {
                    @Override
                    public TrapBatchAlarmSetting load(String id) {
                        return null;
                    }
                });
    }

    /**
     * Schedule and ScheduleRange live in separate caches with the same 1000-entry, 60-minute
     * policy, so an entry in one can expire while the matching entry in the other remains.
     */
    @Bean(name = "schedule")
    public LoadingCache<String, Schedule> scheduleCache() {
        return CacheBuilder.newBuilder().maximumSize(1000)
                .expireAfterWrite(60, TimeUnit.MINUTES)
                .build(new CacheLoader<String, Schedule>() {
                    @Override
                    public Schedule load(String id) {
                        return null;
                    }
                });
    }

    @Bean(name = "schedule_range")
    public LoadingCache<String, ScheduleRange> scheduleRangeCache() {
        return CacheBuilder.newBuilder().maximumSize(1000)
                .expireAfterWrite(60, TimeUnit.MINUTES)
                .build(new CacheLoader<String, ScheduleRange>() {
                    @Override
                    public ScheduleRange load(String id) {
                        return null;
                    }
                });
    }

    /**
     * Template-type caches for vendors, device types and device categories share the 1000-entry,
     * 60-minute policy.
     */
    @Bean(name = "vendor_cache")
    public LoadingCache<String, VendorTemplate> vendorCache() {
        return CacheBuilder.newBuilder().maximumSize(1000)
                .expireAfterWrite(60, TimeUnit.MINUTES)
                .build(new CacheLoader<String, VendorTemplate>() {
                    @Override
                    public VendorTemplate load(String id) {
                        return null;
                    }
                });
    }

    @Bean(name = "device_type_cache")
    public LoadingCache<String, DeviceType> deviceTypeCache() {
        return CacheBuilder.newBuilder().maximumSize(1000)
                .expireAfterWrite(60, TimeUnit.MINUTES)
                .build(new CacheLoader<String, DeviceType>() {
                    @Override
                    public DeviceType load(String id) {
                        return null;
                    }
                });
    }

    @Bean(name = "device_category_cache")
    public LoadingCache<String, DeviceCategory> deviceCategoryCache() {
        return CacheBuilder.newBuilder().maximumSize(1000)
                .expireAfterWrite(60, TimeUnit.MINUTES)
                .build(new CacheLoader<String, DeviceCategory>() {
                    @Override
                    public DeviceCategory load(String id) {
                        return null;
                    }
                });
    }

    /**
     * Returns null unless setSysVersion has been called, because the field has no initializer or
     * injection.
     */
    public String getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(final String sysVersion) {
        this.sysVersion = sysVersion;
    }

    /**
     * Returns the value injected from server.serverId; there is no setter, so it changes only
     * through injection.
     */
    public String getServerId() {
        return serverId;
    }
}
