/*
 * Lists the supported protocols, each with a numeric code and a display label, and resolves a
 * label back to its constant; the label list is built once at class initialization in declaration
 * order.
 */
package com.drarano.dview8.common.enums;

import java.util.ArrayList;
import java.util.List;

public enum ProtocolEnum {

    SNMP(0, "SNMP"),
    HTTP(1, "HTTP"),
    HTTPS(2, "HTTPS"),
    HTTP2S(3, "HTTP(S)");

    private Integer code;
    private String value;
    public static List<String> list = new ArrayList<String>();

    static {
        for (ProtocolEnum item : ProtocolEnum.values()) {
            list.add(item.getValue());
        }
    }

    /**
     * Matching ignores case, so "http(s)" resolves to HTTP2S; an unknown or null label gives null.
     */
    public static ProtocolEnum valueBy(final String input) {
        for (ProtocolEnum item : ProtocolEnum.values()) {
            if (item.getValue().equalsIgnoreCase(input)) {
                return item;
            }
        }
        return null;
    }
    
    ProtocolEnum(final Integer code, final String value) {
        this.code = code;
        this.value = value;
    }

    public Integer getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public static List<String> getList(){
        return list;
    }
}
