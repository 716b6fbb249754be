package com.drarano.dview8.webapi.dto.output.monitor;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/** 设备分组
 */
@Data
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class DeviceGroupOutDto {

    /**
     * 设备分组ID
     */
    private String id;

    /**
     * 设备分组名称
     */
    private String name;

    /**
     * 描述
     */
    private String description;

    /**
     * 此分组下的设备id集合
     */
    private List<String> deviceIds;

    /**
     * 创建时间
     */
    private long createDateTime;

    /**
     * 更新时间
     */
    private long updateTime;

    /**
     * 级别
     */
    private String level;
    /**
     * 级别ID
     */
    private String levelId;

}
