/*
 * Holds one task record, stored in the MongoDB collection DView8_Task and written to JSON without
 * its null fields. Lombok generates accessors, equals/hashCode and toString over the instance
 * fields. Each instance takes its creation time when it is built. check validates the identifying
 * fields before use, and toSimpleString gives a short summary without the payload.
 */
package com.drarano.dview8.common.model.task;

import com.drarano.dview8.common.core.base.ResultCode;
import com.drarano.dview8.common.core.exception.DViewException;
import com.drarano.dview8.common.utils.Utils;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "DView8_Task")
@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class Task implements Serializable {

  @Transient
  private static final long serialVersionUID = 1L;

  @Id
  private String taskId;

  private String businessId;

  private String probeId;

  /**
   * taskType and taskStatus are the only indexed fields, so queries that filter on them can use
   * MongoDB indexes.
   */
  @Indexed
  private String taskType;

  /**
   * Holds a TaskStatus code string such as "0" rather than the display name.
   */
  @Indexed
  private String taskStatus;

  private String runStatus;

  private Date executeTime;

  private Date expireTime;

  private String deleteTime;

  private String context;

  private byte[] contextArray;

  private String result;

  private byte[] resultArray;

  private int errorCode;

  private String errorMessage;

  private Date createTime;

  private Date updateTime;

  private Long taskVersion;

  private long extTimestamp;

  private List<String> handlerIds;

  /**
   * A new task starts in the CREATE state (code "0"); the other constructors take the status from
   * the caller instead.
   */
  public Task() {
    this.taskStatus = TaskStatus.CREATE.getValue();
    this.setCreateTime(new Date());
  }

  public Task(final String taskId, final String probeId, final String taskType,
              final String taskStatus, final String runStatus,
              final Date executeTime, final Date expireTime, final String context) {
    this.taskId = taskId;
    this.probeId = probeId;
    this.taskType = taskType;
    this.taskStatus = taskStatus;
    this.runStatus = runStatus;
    this.setExecuteTime(executeTime);
    this.setExpireTime(expireTime);
    // createTime is the moment the object is built, not when it is saved.
    this.setCreateTime(new Date());
    this.context = context;
  }

  public Task(final String taskId, final String probeId, final String taskType,
              final String taskStatus, final String runStatus,
      final Date executeTime, final Date expireTime, final String context,
              final String result) {
    this.taskId = taskId;
    this.probeId = probeId;
    this.taskType = taskType;
    this.taskStatus = taskStatus;
    this.runStatus = runStatus;
    this.setExecuteTime(executeTime);
    this.setExpireTime(expireTime);
    this.setCreateTime(new Date());
    this.context = context;
    this.result = result;
  }

  /**
   * Throws DViewException with the PARAM_IS_BLANK message when the task is null or its taskId or
   * taskType is null or empty; a whitespace-only value passes, because only isEmpty is tested.
   */
  public static void check(final Task task) throws DViewException {
    Optional.ofNullable(task).orElseThrow(
        () -> new DViewException(ResultCode.PARAM_IS_BLANK.message()));
    // This must come after the null check on task, since task.getTaskId() would otherwise throw
    // NullPointerException.
    Optional.ofNullable(task.getTaskId()).filter(val -> !val.isEmpty()).orElseThrow(
        () -> new DViewException(ResultCode.PARAM_IS_BLANK.message()));
    Optional.ofNullable(task.getTaskType()).filter(val -> !val.isEmpty()).orElseThrow(
        () -> new DViewException(ResultCode.PARAM_IS_BLANK.message()));
  }

  /**
   * Leaves out context, both byte arrays and the result text, giving only the result's length: a
   * result "abc" gives result length:3, and a result that Utils.isEmpty reports empty gives 0.
   */
  public String toSimpleString() {
    StringBuffer sb = new StringBuffer();
    sb.append("taskId:" + this.getTaskId()).append(", ");
    sb.append("taskType:" + this.getTaskType()).append(", ");
    sb.append("taskStatus:" + this.getTaskStatus()).append(", ");
    sb.append("taskVersion:" + this.getTaskVersion()).append(", ");
    sb.append("businessId:" + this.getBusinessId()).append(", ");
    sb.append("probeId:" + this.getProbeId()).append(", ");
    sb.append("runStatus:" + this.getRunStatus()).append(", ");
    sb.append("createTime:" + this.getCreateTime()).append(", ");
    sb.append("expireTime:" + this.getExpireTime());
    long resultLength = 0;
    if (!Utils.isEmpty(this.getResult())) {
      resultLength = this.getResult().length();
    }
    sb.append("result length:" + resultLength);

    return sb.toString();
  }
}
