/*
 * Holds an activation result and its per-license entries; Lombok supplies accessors, equality and
 * an all-fields constructor.
 */
package com.drarano.dview8.webapi.dto.output.license;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.List;

@Data
@AllArgsConstructor
public class ActivationDataOutDto {

    /**
     * 激活状态
     */
    private String licenseState;

    /**
     * 认证类型
     */
    private String licenseType;

    /**
     * 同步日期
     */
    private long syncTime;

    /**
     * 错误码
     */
    private String statusCode;

    /**
     * 返回的激活信息列表
     */
    private List<LicenseDataOutDto> activationInfos;

    /**
     * Explicit, because the all-arguments constructor otherwise removes the no-argument one.
     */
    public ActivationDataOutDto() {

    }
}
