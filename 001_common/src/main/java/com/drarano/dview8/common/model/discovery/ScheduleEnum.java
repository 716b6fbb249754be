package com.drarano.dview8.common.model.discovery;

/**
 * Schedule types: the periodic plan types of a discovery schedule, and the type a
 * rediscovery schedule is sent with.
 */
public enum ScheduleEnum {

    DAILY("Daily"),

    WEEKLY("Weekly"),

    MONTHLY("Monthly"),

    /**
     * Its value is lower-case, unlike the others, so match it exactly as written.
     */
    REDISCOVERY("rediscovery");

    private final String value;

    ScheduleEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
