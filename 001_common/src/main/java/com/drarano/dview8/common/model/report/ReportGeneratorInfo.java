/*
 * Holds one device's descriptive fields for a resource-list export as plain strings; Lombok
 * generates the accessors, equals/hashCode and both constructors.
 */
package com.drarano.dview8.common.model.report;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 资源清单导出信息(例如：设备名称，设备型号等)信息类
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ReportGeneratorInfo implements Serializable {

    private static final long serialVersionUID = -8864438194827096544L;
    /**
     * The all-args constructor takes the fields in declaration order, starting with this IP.
     */
    private String deviceIP;        // 设备IP
    private String systemName;      // 设备名称
    private String deviceCategory;  // 设备类型
    private String modelName;       // 设备型号
    private String site;            // 设备站点
    private String network;         // 设备所属网络

}
