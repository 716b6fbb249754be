/*
 * Stores one device's alarm settings as a MongoDB document, with monitor, port, Trap and Syslog
 * settings kept in separate lists.
 */
package com.drarano.dview8.common.model.alarm;

import java.util.List;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates the accessors, equals, hashCode and both constructors; the all-args constructor
 * takes the fields in declaration order.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_DeviceAlarmSetting")
public class DeviceAlarmSetting {

    //主键id
    @Id
    private String id;
    //设备id
    private String deviceId;
    //监控告警设置
    private List<MonitorAlarmSetting> monitorAlarmSettings;
    //端口告警设置
    private List<PortAlarmSetting> portAlarmSettings;
    //Trap告警设置
    private List<TrapAlarmSetting> trapAlarmSettings;
    //Syslog告警设置
    private List<SyslogAlarmSetting> syslogAlarmSettings;

}
