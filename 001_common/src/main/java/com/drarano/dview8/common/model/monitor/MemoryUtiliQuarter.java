/*
 * Stores memory utilisation figures for a single device and monitor unit as a Spring Data MongoDB
 * document in the DView8_MemoryUtili_Quarter collection. The min, avg and max values are nullable
 * Doubles, while unitId is a primitive that reads as 0 when unset. Lombok generates the accessors,
 * equals, hashCode and both constructors, and the all-args constructor takes parameters in field
 * declaration order, so reordering fields changes its signature.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @describtion:监视中的内存利用率类，15分钟内存利用率聚簇根据时间和设备进行索引
 */
@Document(collection = "DView8_MemoryUtili_Quarter")
@CompoundIndexes({
    // Ascending on deviceId and then createTime, this index serves queries that fix one device and
    // filter or sort by time, which the single-field indexes alone cannot cover.
    @CompoundIndex(name = "deviceId_1_createTime_1", def="{'deviceId': 1, 'createTime': 1}")
})
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MemoryUtiliQuarter {

    /**
     * 数据库ID
     */
    @Id
    private String id;

    /**
     * 设备ID
     */
    @Indexed
    private String deviceId;

    /**
     * 监视项在设备的序号
     */
    private long unitId;

    /**
     * 内存利用率最小值Min
     */
    private Double minValue;

    /**
     * 内存利用率平均值Avg
     */
    private Double avgValue;

    /**
     * 内存利用率最大值Max
     */
    private Double maxValue;

    /**
     * 总内存量
     */
    private Long totalTotalMemory;

    /**
     * 总已用内存量
     */
    private Long totalUsedMemory;

    /**
     * 总空闲内存量
     */
    private Long totalFreeMemory;

    /**
     * 创建时间
     */
    @Indexed
    private Date createTime;

}
