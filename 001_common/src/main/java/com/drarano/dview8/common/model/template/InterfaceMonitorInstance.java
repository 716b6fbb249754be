/*
 * Stores, as a MongoDB document, the interface monitoring setup of one device: the linked device
 * and panel template ids, an interval, the per-interface items, and creation and update times.
 */
package com.drarano.dview8.common.model.template;

import java.util.Date;
import java.util.List;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Spring Data maps each instance to one document in this collection and stores
 * interfaceMonitorInstanceId as its _id.
 */
@Document(collection="DView8_InterfaceMonitor_Instance")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class InterfaceMonitorInstance {

    /** Id */
    @Id
    private String interfaceMonitorInstanceId;

    /** 关联设备Id */
    private String deviceId;

    /** 关联面板Id */
    private String panelTemplateId;

    /** 监控频率 */
    private Integer interval;

    /** 接口监控项 */
    private List<InterfaceMonitorItem> interfaceMonitorItems;

    /** 创建时间 */
    private Date createTime;

    /** 更新时间 */
    private Date updateTime;

}
