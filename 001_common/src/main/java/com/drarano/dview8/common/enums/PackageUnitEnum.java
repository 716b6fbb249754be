/*
 * Maps packet-rate unit labels such as "Kpps" to short prefix keys such as "K" and back, and each
 * lookup compares ignoring case. The static label list is filled once when the enum initializes,
 * in declaration order, so its positions follow the constants' ordinals.
 */
package com.drarano.dview8.common.enums;

import java.util.ArrayList;
import java.util.List;

public enum PackageUnitEnum {

    pps("", "pps"),
    Kpps("K", "Kpps"),
    Mpps("M", "Mpps"),
    Gpps("G", "Gpps");

    private String key;
    private String value;
    public static List<String> list = new ArrayList<String>();

    static {
        for (PackageUnitEnum item : PackageUnitEnum.values()) {
            list.add(item.getValue());
        }
    }

    PackageUnitEnum(final String key, final String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Returns null for an unknown or null label rather than a default, unlike the two static
     * lookups below.
     */
    public static PackageUnitEnum valueBy(final String input) {
        for (PackageUnitEnum item : PackageUnitEnum.values()) {
            if (item.getValue().equalsIgnoreCase(input)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Case-insensitive, so "mpps" gives "M"; an unmatched or null label falls back to the pps key.
     */
    public static String getKey(final String value) {
        for (PackageUnitEnum item : PackageUnitEnum.values()) {
            if (item.getValue().equalsIgnoreCase(value)) {
                return item.getKey();
            }
        }
        return PackageUnitEnum.pps.getKey();
    }

    public static String getValue(final String key) {
        for (PackageUnitEnum item : PackageUnitEnum.values()) {
            if (item.getKey().equalsIgnoreCase(key)) {
                return item.getValue();
            }
        }
        return PackageUnitEnum.pps.getValue();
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
