/*
 * Maps one access point a device can manage to a MongoDB collection, with its MAC, IP and vendor
 * id and creation and update times held as both Date and long.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * <p>
 * ${CanMngAP}表
 * </p>
 */

@Document(collection = "DView8_ManagedAP_CanMngAP")
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class ManagedAPCanMngAP {
  /**
   * Stays null until insert, when MongoDB generates the ObjectId.
   */
  @Id
  private ObjectId id;
  private String deviceId;
  // mac地址
  private String apMacAddress;
  // IP地址
  private String apIpAddress;
  // 型号
  private String apVendorId;
  // 创建时间
  private Date createTime;
  // 更新时间
  private Date updateTime;
  // 创建时间时间戳
  private long createTimestamp;
  // 更新时间时间戳
  private long updateTimestamp;
}
