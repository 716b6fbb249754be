/*
 * Holds a process-wide set of boolean print flags, one per kind of collected data, reached through
 * getInstance() and read or changed through matching isPrint... and setPrint... methods. Unlike
 * BusinessSwitch, no field has an initializer, so every flag starts false by Java's default and
 * stays off until a setter turns it on. Each flag is an independent volatile field, read and
 * written without locks, so a write from one thread is visible to later reads on other threads.
 * The class is marked @Deprecated, so the compiler warns wherever non-deprecated code refers to
 * it.
 */
package com.drarano.dview8.coreserver.base.utils;

@Deprecated
public final class SourceDataPrintSwitch {

	/**
	 * Filled by the first getInstance() call; no method here clears or replaces it afterwards.
	 */
	private static SourceDataPrintSwitch instance = null;

	/**
	 * Fields from here through printWLANUtiliPkts have no initializer and so hold false after
	 * construction; the later groups follow the same rule.
	 */
	private volatile boolean printPortTraffic;
	private volatile boolean printInterfaces;
	private volatile boolean printDeviceDiscovery;
	private volatile boolean printAuthClientsInfo;
	private volatile boolean printCanManagedAPInfo;
	private volatile boolean printCPUUtili;
	private volatile boolean printDeviceStatus;
	private volatile boolean printDHCPStatus;
	private volatile boolean printFan;
	private volatile boolean printHttpsStatus;
	private volatile boolean printHttpStatus;
	private volatile boolean printLACPLinkAggInfo;
	private volatile boolean printLLDPStatus;
	private volatile boolean printMngApStatistics;
	private volatile boolean printMngAPStatus;
	private volatile boolean printMngAPWLANUtiliBytes;
	private volatile boolean printMngAPWLANUtiliPkts;
	private volatile boolean printMngValidAP;
	private volatile boolean printMemoryUtili;
	private volatile boolean printPing;
	private volatile boolean printPortPoe;
	private volatile boolean printPower;
	private volatile boolean printPrivatePort;
	private volatile boolean printPublic;
	private volatile boolean printRMONStatus;
	private volatile boolean printRougeAP;
	private volatile boolean printRunProcess;
	private volatile boolean printSafeguardStatus;
	private volatile boolean printSflow;
	private volatile boolean printSIMTraffic;
	private volatile boolean printSNTPStatus;
	private volatile boolean printSoftware;
	private volatile boolean printSSHStatus;
	private volatile boolean printStackInfo;
	private volatile boolean printStorage;
	private volatile boolean printSTPStatus;
	private volatile boolean printSwitchDLMS;
	private volatile boolean printSyslog;
	private volatile boolean printSyslogStatus;
	private volatile boolean printTelnetStatus;
	private volatile boolean printTemperature;
	private volatile boolean printTrap;
	private volatile boolean printTrapStatus;
	private volatile boolean printVlan8021Q;
	private volatile boolean printWirelessAccessPoints;
	private volatile boolean printWirelessErrorPkts;
	private volatile boolean printWirelessInfo;
	private volatile boolean printWlanSwitchStatus;
	private volatile boolean printWLANUtiliBytes;
	private volatile boolean printWLANUtiliPkts;
	
	private volatile boolean printClusterInfo;
	
	/**
	 * The four chassis flags and printClusterInfo above them are declared apart from the main
	 * block but behave the same: volatile, false by default, each with its own getter and setter.
	 */
	private volatile boolean printChassisSlot;
	private volatile boolean printChassisPower;
	private volatile boolean printChassisPortLED;
	private volatile boolean printChassisControlModuleLED;
	
	private volatile boolean printCellularInfo;
	
	private volatile boolean printApDiscoveryIpOrVlan;
	
	/**
	 * printModuleTemperature is a different field from printTemperature; setting either one leaves
	 * the other unchanged.
	 */
	private volatile boolean printModuleTemperature;
	
	private volatile boolean printCustomMonitor;
	
	/**
	 * printProbeRequest is the only flag whose setter parameter is named value rather than after
	 * the field.
	 */
	private volatile boolean printProbeRequest;
	
	
	/**
	 * Private, and the class is final, so getInstance() is the only way this code creates the
	 * object.
	 */
	private SourceDataPrintSwitch() {
	}

	/**
	 * The first call finds instance null and creates it; later calls return the stored object, so
	 * a flag set through one reference is seen through every other reference obtained here.
	 */
	public static SourceDataPrintSwitch getInstance() {
		if (instance == null) {
			instance = new SourceDataPrintSwitch();
		}
		return instance;
	}

	/**
	 * Each getter returns its field as it stands; with no lock, two successive calls can differ if
	 * a setter runs between them.
	 */
	public boolean isPrintPortTraffic() {
		return printPortTraffic;
	}

	public boolean isPrintInterfaces() {
		return printInterfaces;
	}

	public boolean isPrintDeviceDiscovery() {
		return printDeviceDiscovery;
	}

	public boolean isPrintAuthClientsInfo() {
		return printAuthClientsInfo;
	}

	public boolean isPrintCanManagedAPInfo() {
		return printCanManagedAPInfo;
	}

	public boolean isPrintCPUUtili() {
		return printCPUUtili;
	}

	public boolean isPrintDeviceStatus() {
		return printDeviceStatus;
	}

	public boolean isPrintDHCPStatus() {
		return printDHCPStatus;
	}

	public boolean isPrintFan() {
		return printFan;
	}

	/**
	 * isPrintHttpsStatus and isPrintHttpStatus read two different fields whose names differ by one
	 * letter; swapping the calls still compiles but reads the other flag.
	 */
	public boolean isPrintHttpsStatus() {
		return printHttpsStatus;
	}

	public boolean isPrintHttpStatus() {
		return printHttpStatus;
	}

	public boolean isPrintLACPLinkAggInfo() {
		return printLACPLinkAggInfo;
	}

	public boolean isPrintLLDPStatus() {
		return printLLDPStatus;
	}

	public boolean isPrintMngApStatistics() {
		return printMngApStatistics;
	}

	/**
	 * isPrintMngApStatistics and isPrintMngAPStatus differ in the case of "Ap" and "AP" as well as
	 * in suffix; Java names are case-sensitive, so each must be spelled exactly.
	 */
	public boolean isPrintMngAPStatus() {
		return printMngAPStatus;
	}

	/**
	 * The MngAP WLAN getters read fields that are separate from printWLANUtiliBytes and
	 * printWLANUtiliPkts further down.
	 */
	public boolean isPrintMngAPWLANUtiliBytes() {
		return printMngAPWLANUtiliBytes;
	}

	public boolean isPrintMngAPWLANUtiliPkts() {
		return printMngAPWLANUtiliPkts;
	}

	public boolean isPrintMngValidAP() {
		return printMngValidAP;
	}

	public boolean isPrintMemoryUtili() {
		return printMemoryUtili;
	}

	public boolean isPrintPing() {
		return printPing;
	}

	public boolean isPrintPortPoe() {
		return printPortPoe;
	}

	public boolean isPrintPower() {
		return printPower;
	}

	public boolean isPrintPrivatePort() {
		return printPrivatePort;
	}

	public boolean isPrintPublic() {
		return printPublic;
	}

	public boolean isPrintRMONStatus() {
		return printRMONStatus;
	}

	public boolean isPrintRougeAP() {
		return printRougeAP;
	}

	/**
	 * No getter combines flags; a caller that needs to know whether any chassis flag is on must
	 * call each isPrintChassis... getter itself.
	 */
	public boolean isPrintRunProcess() {
		return printRunProcess;
	}

	public boolean isPrintSafeguardStatus() {
		return printSafeguardStatus;
	}

	public boolean isPrintSflow() {
		return printSflow;
	}

	public boolean isPrintSIMTraffic() {
		return printSIMTraffic;
	}

	public boolean isPrintSNTPStatus() {
		return printSNTPStatus;
	}

	public boolean isPrintSoftware() {
		return printSoftware;
	}

	public boolean isPrintSSHStatus() {
		return printSSHStatus;
	}

	public boolean isPrintStackInfo() {
		return printStackInfo;
	}

	public boolean isPrintStorage() {
		return printStorage;
	}

	public boolean isPrintSTPStatus() {
		return printSTPStatus;
	}

	public boolean isPrintSwitchDLMS() {
		return printSwitchDLMS;
	}

	/**
	 * isPrintSyslog and isPrintSyslogStatus read separate fields, as do isPrintTrap and
	 * isPrintTrapStatus below.
	 */
	public boolean isPrintSyslog() {
		return printSyslog;
	}

	public boolean isPrintSyslogStatus() {
		return printSyslogStatus;
	}

	public boolean isPrintTelnetStatus() {
		return printTelnetStatus;
	}

	public boolean isPrintTemperature() {
		return printTemperature;
	}

	public boolean isPrintTrap() {
		return printTrap;
	}

	public boolean isPrintTrapStatus() {
		return printTrapStatus;
	}

	public boolean isPrintVlan8021Q() {
		return printVlan8021Q;
	}

	public boolean isPrintWirelessAccessPoints() {
		return printWirelessAccessPoints;
	}

	public boolean isPrintWirelessErrorPkts() {
		return printWirelessErrorPkts;
	}

	public boolean isPrintWirelessInfo() {
		return printWirelessInfo;
	}

	public boolean isPrintWlanSwitchStatus() {
		return printWlanSwitchStatus;
	}

	public boolean isPrintWLANUtiliBytes() {
		return printWLANUtiliBytes;
	}

	public boolean isPrintWLANUtiliPkts() {
		return printWLANUtiliPkts;
	}

	public boolean isPrintClusterInfo() {
		return printClusterInfo;
	}

	public boolean isPrintChassisSlot() {
		return printChassisSlot;
	}

	public boolean isPrintChassisPower() {
		return printChassisPower;
	}

	public boolean isPrintChassisPortLED() {
		return printChassisPortLED;
	}

	public boolean isPrintChassisControlModuleLED() {
		return printChassisControlModuleLED;
	}

	public boolean isPrintCellularInfo() {
		return printCellularInfo;
	}
	
	public boolean isPrintApDiscoveryIpOrVlan() {
		return printApDiscoveryIpOrVlan;
	}

	/**
	 * The last three getters read through this.field; the result is the same as the bare field
	 * reads above.
	 */
	public boolean isPrintModuleTemperature(){
		return this.printModuleTemperature;
	}
	public boolean isPrintCustomMonitor(){
		return this.printCustomMonitor;
	}
	
	public boolean isPrintProbeRequest(){
		return this.printProbeRequest;
	}

	/**
	 * Each setter only stores its argument; there is no validation, no notification and no change
	 * to any other flag, so turning on a group takes one call per flag.
	 */
	public void setPrintPortTraffic(boolean printPortTraffic) {
		this.printPortTraffic = printPortTraffic;
	}

	public void setPrintInterfaces(boolean printInterfaces) {
		this.printInterfaces = printInterfaces;
	}

	public void setPrintDeviceDiscovery(boolean printDeviceDiscovery) {
		this.printDeviceDiscovery = printDeviceDiscovery;
	}

	public void setPrintAuthClientsInfo(boolean printAuthClientsInfo) {
		this.printAuthClientsInfo = printAuthClientsInfo;
	}

	public void setPrintCanManagedAPInfo(boolean printCanManagedAPInfo) {
		this.printCanManagedAPInfo = printCanManagedAPInfo;
	}

	public void setPrintCPUUtili(boolean printCPUUtili) {
		this.printCPUUtili = printCPUUtili;
	}

	public void setPrintDeviceStatus(boolean printDeviceStatus) {
		this.printDeviceStatus = printDeviceStatus;
	}

	public void setPrintDHCPStatus(boolean printDHCPStatus) {
		this.printDHCPStatus = printDHCPStatus;
	}

	public void setPrintFan(boolean printFan) {
		this.printFan = printFan;
	}

	public void setPrintHttpsStatus(boolean printHttpsStatus) {
		this.printHttpsStatus = printHttpsStatus;
	}

	public void setPrintHttpStatus(boolean printHttpStatus) {
		this.printHttpStatus = printHttpStatus;
	}

	public void setPrintLACPLinkAggInfo(boolean printLACPLinkAggInfo) {
		this.printLACPLinkAggInfo = printLACPLinkAggInfo;
	}

	public void setPrintLLDPStatus(boolean printLLDPStatus) {
		this.printLLDPStatus = printLLDPStatus;
	}

	public void setPrintMngApStatistics(boolean printMngApStatistics) {
		this.printMngApStatistics = printMngApStatistics;
	}

	public void setPrintMngAPStatus(boolean printMngAPStatus) {
		this.printMngAPStatus = printMngAPStatus;
	}

	public void setPrintMngAPWLANUtiliBytes(boolean printMngAPWLANUtiliBytes) {
		this.printMngAPWLANUtiliBytes = printMngAPWLANUtiliBytes;
	}

	public void setPrintMngAPWLANUtiliPkts(boolean printMngAPWLANUtiliPkts) {
		this.printMngAPWLANUtiliPkts = printMngAPWLANUtiliPkts;
	}

	public void setPrintMngValidAP(boolean printMngValidAP) {
		this.printMngValidAP = printMngValidAP;
	}

	public void setPrintMemoryUtili(boolean printMemoryUtili) {
		this.printMemoryUtili = printMemoryUtili;
	}

	public void setPrintPing(boolean printPing) {
		this.printPing = printPing;
	}

	public void setPrintPortPoe(boolean printPortPoe) {
		this.printPortPoe = printPortPoe;
	}

	/**
	 * Writes printPower only; for example, after setPrintPower(true) alone, isPrintPower() returns
	 * true while isPrintChassisPower() still returns its default false.
	 */
	public void setPrintPower(boolean printPower) {
		this.printPower = printPower;
	}

	public void setPrintPrivatePort(boolean printPrivatePort) {
		this.printPrivatePort = printPrivatePort;
	}

	public void setPrintPublic(boolean printPublic) {
		this.printPublic = printPublic;
	}

	public void setPrintRMONStatus(boolean printRMONStatus) {
		this.printRMONStatus = printRMONStatus;
	}

	public void setPrintRougeAP(boolean printRougeAP) {
		this.printRougeAP = printRougeAP;
	}

	public void setPrintRunProcess(boolean printRunProcess) {
		this.printRunProcess = printRunProcess;
	}

	public void setPrintSafeguardStatus(boolean printSafeguardStatus) {
		this.printSafeguardStatus = printSafeguardStatus;
	}

	public void setPrintSflow(boolean printSflow) {
		this.printSflow = printSflow;
	}

	public void setPrintSIMTraffic(boolean printSIMTraffic) {
		this.printSIMTraffic = printSIMTraffic;
	}

	public void setPrintSNTPStatus(boolean printSNTPStatus) {
		this.printSNTPStatus = printSNTPStatus;
	}

	public void setPrintSoftware(boolean printSoftware) {
		this.printSoftware = printSoftware;
	}

	public void setPrintSSHStatus(boolean printSSHStatus) {
		this.printSSHStatus = printSSHStatus;
	}

	public void setPrintStackInfo(boolean printStackInfo) {
		this.printStackInfo = printStackInfo;
	}

	public void setPrintStorage(boolean printStorage) {
		this.printStorage = printStorage;
	}

	public void setPrintSTPStatus(boolean printSTPStatus) {
		this.printSTPStatus = printSTPStatus;
	}

	public void setPrintSwitchDLMS(boolean printSwitchDLMS) {
		this.printSwitchDLMS = printSwitchDLMS;
	}

	/**
	 * setPrintSyslog(true) leaves printSyslogStatus false unless setPrintSyslogStatus(true) is
	 * also called; the trap pair below works the same way.
	 */
	public void setPrintSyslog(boolean printSyslog) {
		this.printSyslog = printSyslog;
	}

	public void setPrintSyslogStatus(boolean printSyslogStatus) {
		this.printSyslogStatus = printSyslogStatus;
	}

	public void setPrintTelnetStatus(boolean printTelnetStatus) {
		this.printTelnetStatus = printTelnetStatus;
	}

	public void setPrintTemperature(boolean printTemperature) {
		this.printTemperature = printTemperature;
	}

	public void setPrintTrap(boolean printTrap) {
		this.printTrap = printTrap;
	}

	public void setPrintTrapStatus(boolean printTrapStatus) {
		this.printTrapStatus = printTrapStatus;
	}

	public void setPrintVlan8021Q(boolean printVlan8021Q) {
		this.printVlan8021Q = printVlan8021Q;
	}

	public void setPrintWirelessAccessPoints(boolean printWirelessAccessPoints) {
		this.printWirelessAccessPoints = printWirelessAccessPoints;
	}

	public void setPrintWirelessErrorPkts(boolean printWirelessErrorPkts) {
		this.printWirelessErrorPkts = printWirelessErrorPkts;
	}

	public void setPrintWirelessInfo(boolean printWirelessInfo) {
		this.printWirelessInfo = printWirelessInfo;
	}

	public void setPrintWlanSwitchStatus(boolean printWlanSwitchStatus) {
		this.printWlanSwitchStatus = printWlanSwitchStatus;
	}

	/**
	 * After setPrintWLANUtiliBytes(true) alone, isPrintMngAPWLANUtiliBytes() still returns false;
	 * the MngAP variants change only through their own setters.
	 */
	public void setPrintWLANUtiliBytes(boolean printWLANUtiliBytes) {
		this.printWLANUtiliBytes = printWLANUtiliBytes;
	}

	public void setPrintWLANUtiliPkts(boolean printWLANUtiliPkts) {
		this.printWLANUtiliPkts = printWLANUtiliPkts;
	}

	/**
	 * The cluster and chassis setters follow the same store-only pattern as the main block above.
	 */
	public void setPrintClusterInfo(boolean printClusterInfo) {
		this.printClusterInfo = printClusterInfo;
	}

	public void setPrintChassisSlot(boolean printChassisSlot) {
		this.printChassisSlot = printChassisSlot;
	}

	public void setPrintChassisPower(boolean printChassisPower) {
		this.printChassisPower = printChassisPower;
	}

	public void setPrintChassisPortLED(boolean printChassisPortLED) {
		this.printChassisPortLED = printChassisPortLED;
	}

	public void setPrintChassisControlModuleLED(boolean printChassisControlModuleLED) {
		this.printChassisControlModuleLED = printChassisControlModuleLED;
	}

	public void setPrintCellularInfo(boolean printCellularInfo) {
		this.printCellularInfo = printCellularInfo;
	}
	
	public void setPrintApDiscoveryIpOrVlan(boolean printApDiscoveryIpOrVlan) {
		this.printApDiscoveryIpOrVlan = printApDiscoveryIpOrVlan;
	}
	
	public void setPrintModuleTemperature(boolean printModuleTemperature) {
		this.printModuleTemperature = printModuleTemperature;
	}
	
	public void setPrintCustomMonitor(boolean printCustomMonitor) {
		this.printCustomMonitor = printCustomMonitor;
	}
	
	/**
	 * Stores value into printProbeRequest; because the field is volatile, the next read of
	 * isPrintProbeRequest() on any thread sees it.
	 */
	public void setPrintProbeRequest(boolean value){
		this.printProbeRequest = value;
	}
}
