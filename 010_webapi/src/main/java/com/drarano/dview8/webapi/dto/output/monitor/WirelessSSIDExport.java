package com.drarano.dview8.webapi.dto.output.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * SSID export row; the CSV columns follow the field order. The fields start lower-case so that the
 * accessors (getSSID, getMAC) keep the capitals of the column names.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class WirelessSSIDExport {
    private String sSID;
    private String mAC;
    private String channel;
    private String dotOneOne_Protocol;
    private String authentication_Mode;
    private String status;
    /**
     * client is the only numeric column; the other columns are text.
     */
    private Long client;
}
