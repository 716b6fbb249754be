package com.drarano.dview8.webapi.dto.output.sflow;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Title: 生成PDF导出实体
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ApplicationPdfOutDto {
    /**
     * 应用分类
     **/
    private String name;

    /**
     * 应用协议
     **/
    private String protocol;

    /**
     * 流量
     **/
    private String traffic;

    /**
     * 占比
     **/
    private String percentage;
}
