/*
 * Holds a switch's monitor view on top of the base DTO; Lombok builds accessors, both constructors
 * and an equals and hashCode that include the superclass fields.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.webapi.dto.output.device.ActivatedLicense;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper=true)
@NoArgsConstructor
@AllArgsConstructor
public class DeviceViewSwitchOutDto extends BaseDeviceViewSwitchOutDto {
  private Integer temperature;
  private String temperatureUnit;

  /**
   * These string defaults apply only through the no-arg constructor; the all-args constructor
   * overwrites every field with what is passed, null included.
   */
  private String stackStatus = "NO";

  private String sFlowVersion = "Not Supported";
  private String sFlowAgentAddress = "Not Supported";
  private String sFlowAgentState = "Not Supported";

  private String currentActiveLicense = "Not Supported";
  private String activatedLicenseValue = "Not Supported";
  private ActivatedLicense activatedLicense;

  private String cpuState = "N/A";
  private List<DeviceMonitorValueOutDto> cpuValue;

  private String memoryState = "N/A";
  private List<DeviceMonitorValueOutDto> memoryValue;

  private String temperatureState = "N/A";
  private List<DeviceMonitorValueOutDto> temperatureValue;
  private Double powerDelivered;

  private Integer clientNumber;
  /**
   * Without a private modifier this field is package-visible, yet Lombok still generates its
   * getter and setter.
   */
  String deviceType;

  private List<JSONObject> fdb;
}
