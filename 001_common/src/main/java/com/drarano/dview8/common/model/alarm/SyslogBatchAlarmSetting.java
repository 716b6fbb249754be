/*
 * Document in DView8_SyslogBatchAlarmSetting that applies one SyslogAlarmSetting to the listed
 * device ids, with name, description, built-in flag and create and update Dates. The id maps to
 * the MongoDB _id.
 */
package com.drarano.dview8.common.model.alarm;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_SyslogBatchAlarmSetting")
public class SyslogBatchAlarmSetting {

    @Id
    private String id;

    private String name;

    private String description;

    private Boolean isBuiltIn;

    private List<String> deviceIds;

    private SyslogAlarmSetting alarmSetting;

    private Date createTime;

    private Date updateTime;

}
