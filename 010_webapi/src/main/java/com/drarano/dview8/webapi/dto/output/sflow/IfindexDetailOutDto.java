package com.drarano.dview8.webapi.dto.output.sflow;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Title: 设备端口信息
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class IfindexDetailOutDto {
    /**
     * 端口索引
     **/
    private String index;

    /**
     * 端口类型
     **/
    private String type;

    /**
     * 状态
     **/
    private String status;

    /**
     * 最后上线时间
     **/
    private long lastReceiveTime;

    /**
     * 端口名
     */
    private String name;


}
