/*
 * Defines the two schedule kinds, each paired with a string code and a description, and builds
 * static lookups from them once when the class loads. The static block fills a code-to-message map
 * and a fixed list of all constants. getCategory walks that list to turn a code back into a
 * constant.
 */
package com.drarano.dview8.probe.config.enumeration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public enum ScheduleTypeEnum {
    /**
     * single discovery schedule
     */
    SINGLE_DISCOVERY("0", "single discovery schedule"),
    /**
     * recurrent discovery schedule
     */
    RECURRENT_DISCOVERY("1", "recurrent discovery schedule");



    /**
     * 编码到描述的映射
     */
    private static Map<String, String> map = new LinkedHashMap<>();
    /**
     * 所有枚举值
     */
    private static List<ScheduleTypeEnum> list = new ArrayList<>();

    static {
        // Runs after every constant has been constructed, so values() is complete here; the
        // LinkedHashMap keeps declaration order, code "0" before "1".
        for (ScheduleTypeEnum status : values()) {
            map.put(status.getCode(), status.getMessage());
        }
        // Replaces the empty ArrayList with a fixed-size list view, so a caller of getList cannot
        // add or remove entries.
        list = Arrays.asList(values());
    }

    /**
     * 类型编码
     */
    private String code;

    /**
     * 类型描述
     */
    private String message;

    /**
     * 构造函数
     *
     * @param code value
     * @param message 类型描述
     */
    private ScheduleTypeEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * 根据编码获取调度类型
     *
     * @param id value
     * @return ScheduleType
     */
    public static ScheduleTypeEnum getCategory(String id) {
        // Linear scan comparing codes: "1" returns RECURRENT_DISCOVERY, while a null or unknown
        // code matches nothing and yields null, because equals is called on the constant's code,
        // not on id.
        for (ScheduleTypeEnum status : list) {
            if (status.getCode().equals(id)) {
                return status;
            }
        }
        return null;
    }

    /**
     * Returns the shared static map itself, so a change made through it is seen by every later
     * caller.
     */
    public static Map<String, String> getMap() {
        return map;
    }

    public static List<ScheduleTypeEnum> getList() {
        return list;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
