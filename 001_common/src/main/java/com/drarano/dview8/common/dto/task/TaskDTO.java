/*
 * Carries one task's state, including its ids, type, statuses, schedule and expiry times, content,
 * result and error details. Lombok generates the getters, the setters and the no-argument
 * constructor. The two explicit constructors fill the core fields. Each also stores an
 * epoch-millisecond Long next to each time it receives. toString gives a compact, null-skipping
 * view.
 */
package com.drarano.dview8.common.dto.task;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.utils.Utils;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.springframework.data.annotation.Transient;

/**
 * 代表一个任务的拨测对象
 *
 */
@Setter
@Getter
@NoArgsConstructor
public class TaskDTO extends DViewDto {

    /**
     * A fixed serialVersionUID keeps Java serialization of instances readable across recompiles
     * while the fields stay compatible.
     */
    @Transient
    private static final long serialVersionUID = -8358166902693901470L;

    private String taskId; // 任务id

    private String probeId; // 探针id

    private String taskType; // 任务类型

    private String taskStatus; // 任务状态

    private String runStatus; // 运行状态

    /**
     * The constructors set this Date and its Long twin together, but the Lombok setters change
     * only one of the two.
     */
    private Date executeTime; // 下次执行时间

    /**
     * This holds the same instant in epoch milliseconds: a Date 1000 ms after the epoch gives
     * 1000L. It stays null when no Date was given.
     */
    private Long executeTimeTimestamp; // 下次执行时间

    private Date expireTime; // 过期时间

    private Long expireTimeTimestamp; // 过期时间

    /**
     * Unlike the other times, the delete time is kept as a String and turned into milliseconds
     * only by the second constructor.
     */
    private String deleteTime; // 删除时间

    private Long deleteTimeTimestamp; // 删除时间

    private String context; // 任务内容

    private String result; // 任务结果

    /**
     * As a primitive it defaults to 0, so toString always prints it, even when nothing was set.
     */
    private int errorCode; // 错误码

    private String errorMessage; // 错误信息

    private String businessId; // 业务id

    private Date createTime; // creation time

    private Long createTimeTimestamp; // creation time

    /**
     * None of the four partition fields is set by any constructor, so they stay 0 unless a setter
     * is called.
     */
    private int probePartitionCount;

    private int probePartitionIndex;

    private int csPartitionCount;

    private int csPartitionIndex;

    private Long taskVersion; // 任务当前版本

    private Date updateTime; // update time

    private Long updateTimeTimestamp; // update time

    public TaskDTO(String taskId, String probeId, String taskType, String taskStatus, String runStatus,
                   Date executeTime, Date expireTime, String context, int errorCode, String errorMessage,
                   String businessId){
        // This constructor leaves result, deleteTime and every create and update field null.
        this.taskId = taskId;
        this.probeId = probeId;
        this.taskType = taskType;
        this.taskStatus = taskStatus;
        this.runStatus = runStatus;
        this.setExecuteTime(executeTime);
        // The null check stops a NullPointerException and leaves the timestamp null.
        if(executeTime != null){
            this.setExecuteTimeTimestamp(executeTime.getTime());
        }
        this.setExpireTime(expireTime);
        if(expireTime != null){
            this.setExpireTimeTimestamp(expireTime.getTime());
        }
        this.context = context;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.businessId = businessId;
    }

    public TaskDTO(String taskId, String probeId, String taskType, String taskStatus, String runStatus,
                   Date executeTime, Date expireTime, String context, String result, int errorCode, String errorMessage,
                   String businessId, String deleteTime) {
        this.taskId = taskId;
        this.probeId = probeId;
        this.taskType = taskType;
        this.taskStatus = taskStatus;
        this.runStatus = runStatus;
        this.setExecuteTime(executeTime);
        if(executeTime != null){
            this.setExecuteTimeTimestamp(executeTime.getTime());
        }
        this.setExpireTime(expireTime);
        if(expireTime != null){
            this.setExpireTimeTimestamp(expireTime.getTime());
        }
        this.context = context;
        this.result = result;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.businessId = businessId;
        this.deleteTime  = deleteTime;
        if(deleteTime != null){
            // The string must be in a format that Utils.convertString2Date accepts, because its
            // returned Date is read here without a check.
            this.setDeleteTimeTimestamp(Utils.convertString2Date(deleteTime).getTime());
        }
    }

    // Only non-null fields are listed; timestamps, partitions and version are left out
    @Override
    public String toString() {
        return "TaskDTO [" + (taskId != null ? "taskId=" + taskId + ", " : "")
                + (probeId != null ? "probeId=" + probeId + ", " : "")
                + (taskType != null ? "taskType=" + taskType + ", " : "")
                + (taskStatus != null ? "taskStatus=" + taskStatus + ", " : "")
                + (runStatus != null ? "runStatus=" + runStatus + ", " : "")
                + (executeTime != null ? "executeTime=" + getExecuteTime() + ", " : "")
                + (expireTime != null ? "expireTime=" + getExpireTime() + ", " : "")
                + (createTime != null ? "createTime=" + getCreateTime() + ", " : "")
                + (updateTime != null ? "updateTime=" + getUpdateTime() + ", " : "")
                + (deleteTime != null ? "deleteTime=" + deleteTime + ", " : "")
                + (context != null ? "context=" + context + ", " : "")
                + (result != null ? "result=" + result + ", " : "") + "errorCode=" + errorCode + ", "
                + (errorMessage != null ? "errorMessage=" + errorMessage + ", " : "")
                + (businessId != null ? "businessId=" + businessId : "") + "]";
    }

}
