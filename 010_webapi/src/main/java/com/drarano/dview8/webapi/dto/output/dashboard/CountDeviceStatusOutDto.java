/*
 * Carries online, offline, unknown and total device counts for one device type, with
 * Lombok-generated accessors and constructors.
 */
package com.drarano.dview8.webapi.dto.output.dashboard;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description 设备统计,返回类型
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public  class CountDeviceStatusOutDto {
   private String deviceType;
   private long onLineCount;
   private long offLineCount;
   private long unknownLineCount;
   /**
    * Stored as given; nothing here sums the other three counts into it.
    */
   private long totalCount;
 }
