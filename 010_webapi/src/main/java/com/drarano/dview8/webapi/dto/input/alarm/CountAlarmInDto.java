package com.drarano.dview8.webapi.dto.input.alarm;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 查询事件统计的入参类
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class CountAlarmInDto {
    /**
     * 网络ID
     */
    private List<String> networkIds;
}
