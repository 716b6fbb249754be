/*
 * A plain value holder of fifty-eight boolean switches, one per field, with no logic of its own;
 * Lombok generates its accessors, equality, string form and both constructors. Callers either fill
 * it through one all-argument call or start from the no-argument form and set single switches.
 */
package com.drarano.dview8.coreserver.base.utils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * For boolean fields whose names begin with "is", Lombok keeps the field name as the getter, so
 * isPrintPing is read with isPrintPing() and written with setPrintPing(...), not setIsPrintPing.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SourceDataPrintSwitchInfo {

    /**
     * The generated all-argument constructor takes the fifty-eight booleans in this declaration
     * order, so reordering, inserting or removing a field silently shifts which switch every
     * positional caller sets.
     */
    private boolean isPrintPortTraffic;
    private boolean isPrintInterfaces;
    private boolean isPrintDeviceDiscovery;
    private boolean isPrintAuthClientsInfo;
    private boolean isPrintCanManagedAPInfo;
    private boolean isPrintCPUUtili;
    private boolean isPrintDeviceStatus;
    private boolean isPrintDHCPStatus;
    private boolean isPrintFan;
    private boolean isPrintHttpsStatus;
    private boolean isPrintHttpStatus;
    private boolean isPrintLACPLinkAggInfo;
    private boolean isPrintLLDPStatus;
    private boolean isPrintMngApStatistics;
    private boolean isPrintMngAPStatus;
    private boolean isPrintMngAPWLANUtiliBytes;
    private boolean isPrintMngAPWLANUtiliPkts;
    private boolean isPrintMngValidAP;
    private boolean isPrintMemoryUtili;
    private boolean isPrintPing;
    private boolean isPrintPortPoe;
    private boolean isPrintPower;
    private boolean isPrintPrivatePort;
    private boolean isPrintPublic;
    private boolean isPrintRMONStatus;
    private boolean isPrintRougeAP;
    private boolean isPrintRunProcess;
    private boolean isPrintSafeguardStatus;
    private boolean isPrintSflow;
    private boolean isPrintSIMTraffic;
    private boolean isPrintSNTPStatus;
    private boolean isPrintSoftware;
    private boolean isPrintSSHStatus;
    private boolean isPrintStackInfo;
    private boolean isPrintStorage;
    private boolean isPrintSTPStatus;
    private boolean isPrintSwitchDLMS;
    private boolean isPrintSyslog;
    private boolean isPrintSyslogStatus;
    private boolean isPrintTelnetStatus;
    private boolean isPrintTemperature;
    private boolean isPrintTrap;
    private boolean isPrintTrapStatus;
    private boolean isPrintVlan8021Q;
    private boolean isPrintWirelessAccessPoints;
    private boolean isPrintWirelessErrorPkts;
    private boolean isPrintWirelessInfo;
    private boolean isPrintWlanSwitchStatus;
    private boolean isPrintWLANUtiliBytes;
    private boolean isPrintWLANUtiliPkts;
    private boolean isPrintClusterInfo;
    private boolean isPrintChassisSlot;
    private boolean isPrintChassisPower;
    private boolean isPrintChassisPortLED;
    private boolean isPrintChassisControlModuleLED;
    private boolean isPrintCellularInfo;
    private boolean isPrintApDiscoveryIpOrVlan;
    /**
     * Through the no-argument constructor this field, like every other, starts false.
     */
    private boolean isPrintModuleTemperature;

}
