/*
 * Names the cache kinds with an Integer code from 0 to 12 and a string key. Every key is kept in a
 * static list, and a key is resolved back to its constant by case-insensitive search.
 */
package com.drarano.dview8.common.enums;

import java.util.ArrayList;
import java.util.List;

public enum CacheTypeEnum {


    DEVICE_ALARM_SETTING(0,"deviceAlarmSetting"),
    DEVICE_MONITOR_SETTING(1,"deviceMonitorSetting"),
    ALARM_RULE_DEFINITION(2,"alarmRuleDefinition"),
    MONITOR_BATCH_ALARM_SETTING(3,"monitorBatchAlarmSetting"),
    PORT_BATCH_ALARM_SETTING(4,"portBatchAlarmSetting"),
    SYSLOG_BATCH_ALARM_SETTING(5,"syslogBatchAlarmSetting"),
    TRAP_BATCH_ALARM_SETTING(6,"trapBatchAlarmSetting"),

    SCHEDULE(7,"schedule"),
    SCHEDULE_RANGE(8,"scheduleRange"),
    BACKUP(9,"backup"),
    RESTORE(10,"restore"),
    FIRMWARE_UPGRADE(11,"firmwareUpgrade"),
    MONITRO_CATEGORY(12,"monitorCategory"),
    ;

    private Integer code;
    private String value;
    /**
     * Filled once in the static block below, in declaration order; getList hands out this same
     * list, so one caller's changes are seen by all others.
     */
    private static List<String> list = new ArrayList<>();

    static {
        for (CacheTypeEnum item : CacheTypeEnum.values()) {
            list.add(item.getValue());
        }
    }

    // 构造函数，枚举类型只能为私有
    CacheTypeEnum(final Integer code, final String value) {
        this.code = code;
        this.value = value;
    }

    public Integer getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public static List<String> getList() {
        return list;
    }

    /**
     * Linear search over all constants: "SCHEDULE" and "schedule" both give SCHEDULE, while an
     * unknown key gives null, and so does null, because equalsIgnoreCase(null) is false.
     */
    public static CacheTypeEnum valueBy(String input){
        for (CacheTypeEnum item : CacheTypeEnum.values()) {
            if (item.getValue().equalsIgnoreCase(input)){
                return item;
            }
        }
        return null;
    }

}
