/*
 * Mutable license-activation record holding a main license, a trial entry without a license, trial
 * and annual license lists, timestamps and a map of string lists. initData sets defaults: zero
 * overdue, node 30, state "not_tried", type "none", and empty lists and map. The clear methods
 * each reset one license slot.
 */
package com.drarano.dview8.common.model.system;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ActivationData {
    // state, initially "not_tried".
    private String licenseState;

    // type, initially "none".
    private String licenseType;

    private int node;
    private long overdue;

    //主license
    private LicenseData mainLicense;
    //非 正式test license
    private LicenseData trialNoLicense;

    private List<LicenseData> trialLicenses;// Trial Licenses
    private List<LicenseData> annualLicenses;
    private Date createTime;
    private Date updateTime;

    private long syncTime;
    private String statusCode;

    private Map<String, List<String>> macMaps;

    @Deprecated
    public List<LicenseData> getAllLicenses() {
        List<LicenseData> list = new ArrayList<>();
        return list;
    }

    public void clearMainLicense() {
        this.mainLicense = null;
    }

    public void clearTrials() {
        // Replaced with a new empty list rather than null, so callers can iterate or add without a
        // null check.
        this.trialLicenses = new ArrayList<>();
    }

    public void clearAnnuals() {
        this.annualLicenses = new ArrayList<>();
    }

    public void clearTrialNoLicense() {
        this.trialNoLicense = null;
    }

    public void initData() {
        this.setOverdue(0);
        this.setNode(30);
        this.setLicenseState("not_tried");
        this.setLicenseType("none");

        this.trialNoLicense = null;
        this.trialLicenses = new ArrayList<>();
        this.mainLicense = null;
        this.annualLicenses = new ArrayList<>();

        this.updateTime = new Date();
        // createTime is set only when missing, so calling initData again keeps the first creation
        // date while updateTime moves to now.
        if (this.createTime == null) {
            this.createTime = new Date();
        }
        // Hashtable rejects null keys and values, so entries put here must be non-null.
        this.macMaps = new Hashtable<>();
    }
}
