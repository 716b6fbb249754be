/*
 * Maps bit-rate unit labels such as "Mbps" to short prefix keys such as "M" and back, comparing
 * ignoring case in every lookup. The label list is filled once at class initialization in
 * declaration order, and toString prints the label.
 */
package com.drarano.dview8.common.enums;

import java.util.ArrayList;
import java.util.List;

public enum TrafficUnitEnum {

    bps("", "bps"),
    Kbps("K", "Kbps"),
    Mbps("M", "Mbps"),
    Gbps("G", "Gbps");

    private String key;
    private String value;
    public static List<String> list = new ArrayList<String>();

    static {
        for (TrafficUnitEnum item : TrafficUnitEnum.values()) {
            list.add(item.getValue());
        }
    }

    TrafficUnitEnum(final String key, final String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Returns null for an unmatched or null label, whereas getKey and getValue fall back to bps.
     */
    public static TrafficUnitEnum valueBy(final String input) {
        for (TrafficUnitEnum item : TrafficUnitEnum.values()) {
            if (item.getValue().equalsIgnoreCase(input)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Case-insensitive, so "gbps" gives "G"; any label that matches nothing falls back to the bps
     * key.
     */
    public static String getKey(final String value) {
        for (TrafficUnitEnum item : TrafficUnitEnum.values()) {
            if (item.getValue().equalsIgnoreCase(value)) {
                return item.getKey();
            }
        }
        return TrafficUnitEnum.bps.getKey();
    }

    /**
     * Compares prefix keys ignoring case, so "k" gives "Kbps"; an unmatched or null key returns
     * "bps".
     */
    public static String getValue(final String key) {
        for (TrafficUnitEnum item : TrafficUnitEnum.values()) {
            if (item.getKey().equalsIgnoreCase(key)) {
                return item.getValue();
            }
        }
        return TrafficUnitEnum.bps.getValue();
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public static List<String> getList() {
        return list;
    }
}
