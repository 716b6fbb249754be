/*
 * Lists the task states; each pairs a display name with the code string that Task keeps in
 * taskStatus.
 */
package com.drarano.dview8.common.model.task;

public enum TaskStatus {

  // 任务为创建状态
  CREATE("Create", "0"),

  RUN("Running", "1"),

  // 任务成功
  SUCCESS("Success", "2"),

  // 任务失败
  FAILED("Failed", "3"),

  // 任务超时
  TIMEOUT("TimeOut", "4"),

  // 部分成功
  PARTIAL_SUCCESS("PartialSuccess", "5"),

  WAITTING("waitting", "7"),

  WAIT_PROBE_HANDLE("WaitProbeHandle", "8");

  private String name;
  private String value;

  TaskStatus(String name, String value) {
    this.name = name;
    this.value = value;
  }

  /**
   * Finds a display name by its code and returns null when no constant matches; a null code throws
   * NullPointerException.
   */
  static String getName(final String value) {
    for (TaskStatus c : TaskStatus.values()) {
      if (value.equals(c.getValue())) {
        return c.name;
      }
    }
    return null;
  }

  public String getName() {
    return this.name;
  }

  public String getValue() {
    return this.value;
  }
}
