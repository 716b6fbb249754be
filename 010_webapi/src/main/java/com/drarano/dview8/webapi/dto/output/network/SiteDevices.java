/*
 * Wraps a list of SiteDevice entries with string counts for total, normal, info, warning, critical
 * and offline devices. Lombok adds accessors, all-field equality, and no-arg and all-field
 * constructors.
 */
package com.drarano.dview8.webapi.dto.output.network;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * @desc 直接存放设备.
 */
@AllArgsConstructor
@RequiredArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = false)
public class SiteDevices implements Serializable {

    private static final long serialVersionUID = 1L;

    @Getter
    @Setter
    private List<SiteDevice> siteDevices;

    @Getter
    @Setter
    private String deviceTotal;

    @Getter
    @Setter
    private String normalTotal;

    @Getter
    @Setter
    private String infoTotal;

    @Getter
    @Setter
    private String warningTotal;

    @Getter
    @Setter
    private String criticalTotal;

    @Getter
    @Setter
    private String offlineTotal;

    /**
     * Sets only the list, so every count stays null until its setter is called.
     */
    public SiteDevices(List<SiteDevice> siteDevices) {
        this.siteDevices = siteDevices;
    }
}
