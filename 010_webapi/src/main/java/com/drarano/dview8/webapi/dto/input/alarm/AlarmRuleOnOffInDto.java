/*
 * Requests switching a list of alarm rules, named by id, on or off together.
 */
package com.drarano.dview8.webapi.dto.input.alarm;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * isOpen starts as true only through the no-args constructor; the all-args constructor stores
 * whatever is passed, including null.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AlarmRuleOnOffInDto {
    /** id列表 */
    private List<String> ids;
    /** 是否开启 */
    private Boolean isOpen = true;
}
