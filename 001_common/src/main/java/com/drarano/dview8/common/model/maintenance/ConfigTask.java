package com.drarano.dview8.common.model.maintenance;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * A maintenance task (backup, restore, batch/quick config, firmware upgrade, device status ...)
 * on a list of devices, run once or on a schedule, with the results of every run.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_ConfigTask")
public class ConfigTask {

    @Id
    private String configTaskId;

    private String taskName;

    private String description;

    /**
     * Kind of task, e.g. "Backup", "Quick Config", "Firmware Upgrade", "Device Status".
     */
    private String configType;

    private String function;

    /**
     * How the configuration is delivered, "SNMP" or "CLI".
     */
    private String protocolMethod;

    private String status;

    private String latestResult;

    /**
     * Id of the profile or quick config that holds the configuration to apply.
     */
    private String configContentId;

    /**
     * Devices and results are embedded lists, so the task document grows with every run.
     */
    private List<ConfigDevice> devices;

    /**
     * Results of every run, one entry per execute time.
     */
    private List<SingleExecutionConfigResult> allConfigResults;

    private List<TaskHistory> taskHistories;

    /**
     * The primitive booleans recurrent, immediatelyExecute, checkRestore, generatedAlarm and
     * customViewConfig read back as false when absent.
     */
    private boolean recurrent;

    private boolean immediatelyExecute;

    private Date specificDate;

    private String scheduleId;

    private String scheduleTaskInfoId;

    /**
     * executeTime is a String, while executeDate, nextExecuteTime, startTime and endTime are
     * Dates.
     */
    private String executeTime;

    private Date executeDate;

    private Date nextExecuteTime;

    private Date startTime;

    private Date endTime;

    private String createUserId;

    private String createUserName;

    private Integer userRoleLevel;

    /**
     * Backup tasks: check whether the backup differs from a chosen configuration file.
     */
    private boolean checkRestore;

    private String checkRestoreTime;

    private boolean generatedAlarm;

    private String alarmLevel;

    private String rebootType;

    /**
     * Primitive here but a Boolean in Profile, so only Profile can hold null.
     */
    private boolean customViewConfig;

    private Date createTime;

    private Date updateTime;

}
