/*
 * Maps attribute categories to an int code and a string key, and copies every key into a static
 * list in declaration order when the enum is initialised.
 */
package com.drarano.dview8.common.enums;

import java.util.ArrayList;
import java.util.List;

public enum AttributeCategoryEnum {

    PUBLIC(1,"Public"),
    DEVICE_STATUS(1,"Device_Status"),
    HTTP_STATUS(2,"Http_Status"),
    SAFEGUARD_STATUS(3,"Safeguard_Status"),
    SNTP_STATUS(4,"SNTP_Status"),
    SSH_STATUS(5,"SSH_Status"),
    STP_STATUS(6,"STP_Status"),
    TELNET_STATUS(7,"Telnet_Status"),
    DHCP_STATUS(8,"DHCP_Status"),
    RMON_STATUS(9,"RMON_Status"),
    WLAN_SWITCH_STATUS_INFO(10,"WLanSwitchStatusInfo"),
    HTTPS_STATUS(11,"Https_Status"),

    ;
    private int code;
    private String value;

    /**
     * Public and mutable, and filled once from the keys present at class initialisation; a later
     * setValue call does not change entries already stored here.
     */
    public static List<String> list = new ArrayList<>();

    AttributeCategoryEnum(int code, String value) {
        this.code = code;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    /**
     * Setters change the shared constant itself, so the new value is seen by every user of it.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    static {
        // Runs after all twelve constants exist, so the list starts "Public", "Device_Status" and
        // follows declaration order.
        for (AttributeCategoryEnum item : AttributeCategoryEnum.values()) {
            list.add(item.getValue());
        }
    }

    public static List<String> getList() {
        return list;
    }

}
