package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 设备各季访问点数量
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_WirelessAccessPoints_Quarter")
public class WirelessAccessPointsQuarter {

    /**
     * The id is the row key for this collection. Each count is a Double, so an
     * average can hold a fraction. A null count means the field was never set, not zero. Lombok
     * generates the accessors and both constructors, so the all-args constructor takes the fields
     * in declaration order and shifts if a field is added or moved.
     */
    @Id
    private String id;

    /**
     * 设备ID
     */
    @Indexed
    private String deviceId;

    /**
     * 总访问点平均数量
     */
    private Double totalAccessPointsCountAvg;

    /**
     * 总访问点最小数量
     */
    private Double totalAccessPointsCountMin;

    /**
     * 总访问点最大数量
     */
    private Double totalAccessPointsCountMax;

    /**
     * 托管访问点平均数量
     */
    private Double managedAccessPointsCountAvg;

    /**
     * 托管访问点最小数量
     */
    private Double managedAccessPointsCountMin;

    /**
     * 托管访问点最大数量
     */
    private Double managedAccessPointsCountMax;

    /**
     * 未知访问点平均数量
     */
    private Double rogueAccessPointsCountAvg;

    /**
     * 未知访问点最小数量
     */
    private Double rogueAccessPointsCountMin;

    /**
     * 未知访问点最大数量
     */
    private Double rogueAccessPointsCountMax;

    /**
     * 单点模式访问点平均数量
     */
    private Double standaloneAccessPointsCountAvg;

    /**
     * 单点模式访问点最小数量
     */
    private Double standaloneAccessPointsCountMin;

    /**
     * 单点模式访问点最大数量
     */
    private Double standaloneAccessPointsCountMax;

    /**
     * 创建时间
     */
    @Indexed
    private Date createTime;

}
