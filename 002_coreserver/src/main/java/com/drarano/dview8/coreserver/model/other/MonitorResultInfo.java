/*
 * Carries a device id, a task type and a result text as three nullable strings in a mutable bean
 * with value equality over all three. equals, hashCode and toString each read the fields through
 * the getters in the order deviceId, taskType, result. A null field equals only another null
 * field.
 */
package com.drarano.dview8.coreserver.model.other;

public class MonitorResultInfo {

    private String deviceId;
    private String taskType;
    private String result;

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getTaskType() {
        return this.taskType;
    }

    public String getResult() {
        return this.result;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof MonitorResultInfo)) return false;
        MonitorResultInfo other = (MonitorResultInfo) o;
        if (!other.canEqual(this)) return false;
        Object this$deviceId = this.getDeviceId();
        Object other$deviceId = other.getDeviceId();
        // Null-safe: two nulls match, a null against a value fails, and otherwise String.equals
        // decides. The first differing field ends the check with false.
        if (this$deviceId == null ? other$deviceId != null : !this$deviceId.equals(other$deviceId)) return false;
        Object this$taskType = this.getTaskType();
        Object other$taskType = other.getTaskType();
        if (this$taskType == null ? other$taskType != null : !this$taskType.equals(other$taskType)) return false;
        Object this$result = this.getResult();
        Object other$result = other.getResult();
        if (this$result == null ? other$result != null : !this$result.equals(other$result)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof MonitorResultInfo;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $deviceId = this.getDeviceId();
        // A null field adds 43 in place of a string hash. With all three fields null the result is
        // ((1*59+43)*59+43)*59+43 = 357642.
        result = result * PRIME + ($deviceId == null ? 43 : $deviceId.hashCode());
        Object $taskType = this.getTaskType();
        result = result * PRIME + ($taskType == null ? 43 : $taskType.hashCode());
        Object $result = this.getResult();
        result = result * PRIME + ($result == null ? 43 : $result.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // A null field shows as the word null, since string concatenation renders a null reference
        // that way.
        return "MonitorResultInfo(deviceId=" + this.getDeviceId() + ", taskType=" + this.getTaskType() + ", result=" + this.getResult() + ")";
    }

    public MonitorResultInfo() {
    }

    /**
     * Arguments go in the order deviceId, taskType, result; all three are strings, so swapping two
     * of them still compiles without any warning.
     */
    public MonitorResultInfo(String deviceId, String taskType, String result) {
        this.deviceId = deviceId;
        this.taskType = taskType;
        this.result = result;
    }
}
