/*
 * Lombok data holder for license details, with one helper that switches a record into the
 * no-license trial state.
 */
package com.drarano.dview8.common.model.system;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class LicenseData {
    private String ac;
    private String licenseKey;
    private String licenseModel;
    private String mac;
    private long startTime;
    private long endTime;
    private String orderDate;
    private int soldTo;
    private String obu;
    private String customerPoString;
    private String purpose;
    private boolean isNoLicenseTrial;
    private Date createTime;
    private Date updateTime;

    /**
     * Clears the license model and uses the given epoch-millisecond value as both createTime and
     * startTime; every other field, including endTime, keeps its value.
     */
    public void setTrialNoLicenseData(long startTime) {
        this.setNoLicenseTrial(true);
        this.setLicenseModel(null);
        this.setCreateTime(new Date(startTime));
        this.setStartTime(startTime);
    }
}
