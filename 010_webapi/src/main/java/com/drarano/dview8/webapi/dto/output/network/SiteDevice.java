/*
 * Holds one site's name, id and network device entries, plus critical, warning and info flags.
 * Lombok adds accessors, all-field equality, a no-arg constructor and an all-field constructor.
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
public class SiteDevice implements Serializable {

    private static final long serialVersionUID = 1L;

    @Getter
    @Setter
    private String siteName;

    @Getter
    @Setter
    private String siteId;

    @Getter
    @Setter
    private List<NetworkDevicesOutDto> networkDiscoveries;

    /**
     * The false defaults hold only through the no-arg constructor; the all-field constructor
     * overwrites them with whatever is passed, null included.
     */
    @Getter
    @Setter
    private Boolean existenceCritical = false;

    @Getter
    @Setter
    private Boolean existenceWarning = false;

    @Getter
    @Setter
    private Boolean existenceInfo = false;

}
