/*
 * Describes one license entry: its key, model, controller MAC and a start-to-end validity window.
 */
package com.drarano.dview8.webapi.dto.output.license;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class LicenseDataOutDto {

    /**
     * 授权码
     */
    private String licenseKey;

    /**
     * 许可证型号
     */
    private String licenseModel;

    /**
     * 控制器MAC地址
     */
    private String mac;

    /**
     * 开始生效的时间
     */
    private long startTime;

    /**
     * 失效的时间
     */
    private long endTime;
    
    /**
     * Kept alongside the generated all-fields constructor so instances can also be built empty.
     */
    public LicenseDataOutDto() {
    	
    }
}
