/*
 * Maps each daily memory-utilisation statistics document of the DView8_MemoryUtili_Day MongoDB
 * collection, with Lombok generating accessors and constructors. The compound index on deviceId
 * then createTime serves lookups of one device's days in date order, alongside the single-field
 * indexes on each.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 内存资源利用率
 *
 * 表名： DView8_MemoryUtili_Day
 * 存储天内存资源利用率最大、最小、平均值等统计值
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Document(collection = "DView8_MemoryUtili_Day")
@CompoundIndexes({ @CompoundIndex(name = "deviceId_1_createTime_1", def="{'deviceId': 1, 'createTime': 1}") })
public class MemoryUtiliDay {

  // Maps to the MongoDB _id field; being first in field order, it is also the first argument of
  // the Lombok all-fields constructor.
  @Id
  private String id;

  /**
   * 设备Id
   */
  @Indexed
  private String deviceId;

  /**
   * 单元id
   */
  private long unitId;

  /**
   * 内存利用率最小值
   */
  private Double minValue;

  /**
   * 内存利用率平均值
   */
  private Double avgValue;

  /**
   * 内存利用率最大值
   */
  private Double maxValue;

  /**
   * 当天总内存
   */
  private Long totalTotalMemory;

  /**
   * 当天内存占用
   */
  private Long totalUsedMemory;

  /**
   * 当天空闲内存
   */
  private Long totalFreeMemory;

  /**
   * 日期
   */
  @Indexed
  private Date createTime;

}
