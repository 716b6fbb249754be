/*
 * Labels data kinds with a string code from "0" to "3" and a message. At class initialisation it
 * builds a code-to-message map and a list of the constants, and it finds a constant by exact code.
 */
package com.drarano.dview8.common.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public enum DataTypeEnum {

    DISCOVERY("0", "discovery"),
    DEVICE("1", "device"),
    CREDIT("2", "credit"),
    DEVICE_TEMPLATE("3", "device template"),
    ;

    private String code;
    private String message;
    /**
     * LinkedHashMap keeps declaration order, giving {"0"="discovery", "1"="device", "2"="credit",
     * "3"="device template"}.
     */
    private static Map<String, String> map = new LinkedHashMap<>();
    private static List<DataTypeEnum> list = new ArrayList<>();

    DataTypeEnum(String code, String message) {

        this.code = code;
        this.message = message;
    }

    /**
     * Exact, case-sensitive match on code: getCategory("2") returns CREDIT, while "02", an unknown
     * code or null returns null.
     */
    public static DataTypeEnum getCategory (String id){
        for (DataTypeEnum status : list) {
            if (status.getCode().equals(id)) {
                return status;
            }
        }
        return null;
    }


    static {
        for (DataTypeEnum status : DataTypeEnum.values()) {
            map.put(status.getCode(), status.getMessage());
        }
        // Arrays.asList gives a fixed-size list, so add or remove on getList() throws
        // UnsupportedOperationException.
        list = Arrays.asList(DataTypeEnum.values());
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public static Map<String, String> getMap() {
        return map;
    }

    public static List<DataTypeEnum> getList() {
        return list;
    }
}
