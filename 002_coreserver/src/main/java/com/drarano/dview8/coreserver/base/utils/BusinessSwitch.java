/*
 * Holds one process-wide set of on/off flags, one per feature, reached through getInstance(); each
 * flag is read by an is... getter and changed by the matching set... method. Every flag starts
 * true, so each feature counts as enabled until something turns it off. Each flag is a separate
 * volatile field with no link to any other: turning off openMonitor leaves openCPUMonitor and the
 * other monitor flags at whatever they held. Getters and setters take no lock; volatile alone
 * makes a write from one thread visible to later reads on other threads.
 */
package com.drarano.dview8.coreserver.base.utils;

/**
 * 业务开关
 * 
 * 
 */
public final class BusinessSwitch {

	/**
	 * Set by the first getInstance() call; no method in this class resets or replaces it after
	 * that.
	 */
	private static BusinessSwitch instance = null;

	/**
	 * This and every flag below start true, so a false value can only come from an explicit set...
	 * call.
	 */
	private volatile boolean openCorn = true;

	private volatile boolean openMonitor = true;

	private volatile boolean openAttr = true;

	private volatile boolean openPing = true;

	private volatile boolean openPort = true;

	private volatile boolean openAlarm = true;
	
	/**
	 * The specific monitor flags from here down sit beside openMonitor, not under it; no method
	 * here derives one flag from another.
	 */
	private volatile boolean openCPUMonitor = true;
	
	private volatile boolean openMemoryMonitor = true;
	
	private volatile boolean openPowerMonitor = true;
	
	private volatile boolean openFanMonitor = true;
	
	private volatile boolean openTemperatureMonitor = true;
	
	private volatile boolean openStorageMonitor = true;
	
	private volatile boolean openRunSofteMonitor = true;
	
	private volatile boolean openInstallAppMonitor = true;
	
	private volatile boolean openAuthClientMonitor = true;
	
	private volatile boolean openWirelessInfoMonitor = true;
	
	private volatile boolean openWirelessErrorPktMonitor = true;
	
	private volatile boolean openWlanUtilPktMonitor = true;
	
	private volatile boolean openWlanUtilByteMonitor = true;
	
	private volatile boolean openCanMngAPMonitor = true;

	private volatile boolean openMngAPWlanByteMonitor = true;
	
	private volatile boolean openMngAPWlanPktMonitor = true;
	
	private volatile boolean openStackMonitor = true;
	
	private volatile boolean openRogueAPMonitor = true;
	
	private volatile boolean openClusterMonitor = true;
	
	private volatile boolean openMngAPStatusMonitor = true;
	
	private volatile boolean openMngAPStatisticMonitor = true;

	private volatile boolean openPortPoeMonitor = true;
	
	private volatile boolean openChassisSlotMonitor = true;

	private volatile boolean openWirelessPointMonitor = true;
	
	private volatile boolean openPrivatePortMonitor = true;
	
	private volatile boolean openLACPMonitor = true;
	
	private volatile boolean openDLMSMonitor = true;
	
	private volatile boolean openValidAPMonitor = true;
	
	private volatile boolean openLldpMonitor = true;
	
	private volatile boolean openSflowMonitor = true;
	
	private volatile boolean openTrapMonitor = true;
	
	private volatile boolean openSyslogMonitor = true;
	
	private volatile boolean openValnMonitor = true;
	
	
	/**
	 * Private, and the class is final, so getInstance() is the only way this code creates the
	 * object.
	 */
	private BusinessSwitch() {
	}

	/**
	 * On the first call instance is null, so a new object is created and stored; later calls find
	 * it non-null and return the stored object, whose flags keep every change made through earlier
	 * calls.
	 */
	public static BusinessSwitch getInstance() {
		if (instance == null) {
			instance = new BusinessSwitch();
		}
		return instance;
	}

	/**
	 * Getters read the volatile field directly without synchronization, so a caller sees the
	 * latest value any thread wrote, but two successive calls can return different values if a
	 * setter runs in between.
	 */
	public boolean isOpenCorn() {
		return openCorn;
	}

	public boolean isOpenMonitor() {
		return openMonitor;
	}

	public boolean isOpenAttr() {
		return openAttr;
	}

	public boolean isOpenPing() {
		return openPing;
	}

	public boolean isOpenPort() {
		return openPort;
	}

	public boolean isOpenAlarm() {
		return openAlarm;
	}

	/**
	 * Returns only openCPUMonitor and never consults openMonitor, so it can return true while
	 * isOpenMonitor() returns false.
	 */
	public boolean isOpenCPUMonitor() {
		return openCPUMonitor;
	}
	
	/**
	 * From here the getters read through this.field; the result is the same as the bare field
	 * reads above.
	 */
	public boolean isOpenMemoryMonitor(){
		return this.openMemoryMonitor;
	}
	
	public boolean isOpenPowerMonitor(){
		return this.openPowerMonitor;
	}
	
	public boolean isOpenFanMonitor(){
		return this.openFanMonitor;
	}
	
	public boolean isOpenTemperatureMonitor(){
		return this.openTemperatureMonitor;
	}
	
	public boolean isOpenStorageMonitor(){
		return this.openStorageMonitor;
	}
	
	public boolean isOpenRunSofteMonitor(){
		return this.openRunSofteMonitor;
	}
	
	public boolean isOpenInstallAppMonitor(){
		return this.openInstallAppMonitor;
	}
	
	public boolean isOpenAuthClientMonitor(){
		return this.openAuthClientMonitor;
	}
	
	public boolean isOpenWirelessInfoMonitor(){
		return this.openWirelessInfoMonitor;
	}
	
	public boolean isOpenWirelessErrorPktMonitor(){
		return this.openWirelessErrorPktMonitor;
	}
	
	public boolean isOpenWlanUtilPktMonitor(){
		return this.openWlanUtilPktMonitor;
	}
	
	public boolean isOpenWlanUtilByteMonitor(){
		return this.openWlanUtilByteMonitor;
	}
	
	public boolean isOpenCanMngAPMonitor(){
		return this.openCanMngAPMonitor;
	}
	
	public boolean isOpenMngAPWlanByteMonitor(){
		return this.openMngAPWlanByteMonitor;
	}
	
	public boolean isOpenMngAPWlanPktMonitor(){
		return this.openMngAPWlanPktMonitor;
	}
	
	public boolean isOpenStackMonitor(){
		return this.openStackMonitor;
	}
	
	public boolean isOpenRogueAPMonitor(){
		return this.openRogueAPMonitor;
	}
	
	public boolean isOpenClusterMonitor(){
		return this.openClusterMonitor;
	}
	
	public boolean isOpenMngAPStatusMonitor(){
		return this.openMngAPStatusMonitor;
	}
	
	public boolean isOpenMngAPStatisticMonitor(){
		return this.openMngAPStatisticMonitor;
	}
	
	public boolean isOpenPortPoeMonitor(){
		return this.openPortPoeMonitor;
	}
	
	public boolean isOpenChassisSlotMonitor() {
		return openChassisSlotMonitor;
	}
	
	public boolean isOpenWirelessPointMonitor(){
		return this.openWirelessPointMonitor;
	}
	
	public boolean isOpenPrivatePortMonitor(){
		return this.openPrivatePortMonitor;
	}
	
	public boolean isOpenLACPMonitor(){
		return this.openLACPMonitor;
	}
	
	public boolean isOpenDLMSMonitor(){
		return this.openDLMSMonitor;
	}
	
	public boolean isOpenValidAPMonitor(){
		return this.openValidAPMonitor;
	}
	
	public boolean isOpenLldpMonitor(){
		return this.openLldpMonitor;
	}
	
	public boolean isOpenSflowMonitor(){
		return this.openSflowMonitor;
	}
	
	/**
	 * isOpenTrapMonitor and isOpenSyslogMonitor read two separate fields, so one can be on while
	 * the other is off.
	 */
	public boolean isOpenTrapMonitor() {
		return openTrapMonitor;
	}

	public boolean isOpenSyslogMonitor() {
		return openSyslogMonitor;
	}

	public boolean isOpenValnMonitor() {
		return openValnMonitor;
	}

	/**
	 * Setters store the argument and return; there is no validation, no notification and no change
	 * to any other flag, so switching a whole group off takes one call per flag.
	 */
	public void setOpenCorn(boolean openCorn) {
		this.openCorn = openCorn;
	}

	/**
	 * Changes only openMonitor; for example, after setOpenMonitor(false) alone, isOpenMonitor()
	 * returns false while isOpenCPUMonitor() still returns its default true until
	 * setOpenCPUMonitor(false) is also called.
	 */
	public void setOpenMonitor(boolean openMonitor) {
		this.openMonitor = openMonitor;
	}

	public void setOpenAttr(boolean openAttr) {
		this.openAttr = openAttr;
	}

	public void setOpenPing(boolean openPing) {
		this.openPing = openPing;
	}

	public void setOpenPort(boolean openPort) {
		this.openPort = openPort;
	}

	public void setOpenAlarm(boolean openAlarm) {
		this.openAlarm = openAlarm;
	}

	/**
	 * Like the other monitor setters, this writes one volatile field, and the new value is seen by
	 * the next read of isOpenCPUMonitor() on any thread.
	 */
	public void setOpenCPUMonitor(boolean openCPUMonitor) {
		this.openCPUMonitor = openCPUMonitor;
	}
	
	public void setOpenMemoryMonitor(boolean openMemoryMonitor){
		this.openMemoryMonitor = openMemoryMonitor;
	}
	
	public void setOpenPowerMonitor(boolean openPowerMonitor){
		this.openPowerMonitor = openPowerMonitor;
	}
	
	public void setOpenFanMonitor(boolean openFanMonitor){
		this.openFanMonitor = openFanMonitor;
	}
	
	public void setOpenTemperatureMonitor(boolean openTemperatureMonitor){
		this.openTemperatureMonitor = openTemperatureMonitor;
	}
	
	public void setOpenStorageMonitor(boolean openStorageMonitor){
		this.openStorageMonitor = openStorageMonitor;
	}
	
	public void setOpenRunSofteMonitor(boolean openRunSofteMonitor){
		this.openRunSofteMonitor = openRunSofteMonitor;
	}
	
	public void setOpenInstallAppMonitor(boolean openInstallAppMonitor){
		this.openInstallAppMonitor = openInstallAppMonitor;
	}
	
	public void setOpenAuthClientMonitor(boolean openAuthClientMonitor){
		this.openAuthClientMonitor = openAuthClientMonitor;
	}
	
	public void setOpenWirelessInfoMonitor(boolean openWirelessInfoMonitor){
		this.openWirelessInfoMonitor = openWirelessInfoMonitor;
	}
	
	public void setOpenWirelessErrorPktMonitor(boolean openWirelessErrorPktMonitor){
		this.openWirelessErrorPktMonitor = openWirelessErrorPktMonitor;
	}
	
	public void setOpenWlanUtilPktMonitor(boolean openWlanUtilPktMonitor){
		this.openWlanUtilPktMonitor = openWlanUtilPktMonitor;
	}
	
	public void setOpenWlanUtilByteMonitor(boolean openWlanUtilByteMonitor){
		this.openWlanUtilByteMonitor = openWlanUtilByteMonitor;
	}
	
	public void setOpenCanMngAPMonitor(boolean openCanMngAPMonitor){
		this.openCanMngAPMonitor = openCanMngAPMonitor;
	}
	
	public void setOpenMngAPWlanByteMonitor(boolean openMngAPWlanByteMonitor){
		this.openMngAPWlanByteMonitor = openMngAPWlanByteMonitor;
	}
	
	public void setOpenMngAPWlanPktMonitor(boolean openMngAPWlanPktMonitor){
		this.openMngAPWlanPktMonitor = openMngAPWlanPktMonitor;
	}
	
	public void setOpenStackMonitor(boolean openStackMonitor){
		this.openStackMonitor = openStackMonitor;
	}
	
	public void setOpenRogueAPMonitor(boolean openRogueAPMonitor){
		this.openRogueAPMonitor = openRogueAPMonitor;
	}
	
	public void setOpenClusterMonitor(boolean openClusterMonitor) {
		this.openClusterMonitor = openClusterMonitor;
	}
	
	public void setOpenMngAPStatusMonitor(boolean openMngAPStatusMonitor){
		this.openMngAPStatusMonitor = openMngAPStatusMonitor;
	}
	
	public void setOpenMngAPStatisticMonitor(boolean openMngAPStatisticMonitor){
		this.openMngAPStatisticMonitor = openMngAPStatisticMonitor;
	}
	
	public void setOpenPortPoeMonitor(boolean openPortPoeMonitor){
		this.openPortPoeMonitor = openPortPoeMonitor;
	}
	
	public void setOpenChassisSlotMonitor(boolean openChassisSlotMonitor) {
		this.openChassisSlotMonitor = openChassisSlotMonitor;
	}

	public void setOpenWirelessPointMonitor(boolean openWirelessPointMonitor){
		this.openWirelessPointMonitor = openWirelessPointMonitor;
	}
	
	public void setOpenPrivatePortMonitor(boolean openPrivatePortMonitor){
		this.openPrivatePortMonitor = openPrivatePortMonitor;
	}
	
	public void setOpenLACPMonitor(boolean openLACPMonitor){
		this.openLACPMonitor = openLACPMonitor;
	}
	
	public void setOpenDLMSMonitor(boolean openDLMSMonitor){
		this.openDLMSMonitor = openDLMSMonitor;
	}
	
	public void setOpenValidAPMonitor(boolean openValidAPMonitor){
		this.openValidAPMonitor = openValidAPMonitor;
	}
	
	public void setOpenLldpMonitor(boolean openLldpMonitor){
		this.openLldpMonitor = openLldpMonitor;
	}
	
	public void setOpenSflowMonitor(boolean openSflowMonitor){
		this.openSflowMonitor = openSflowMonitor;
	}
	
	public void setOpenTrapMonitor(boolean openTrapMonitor) {
		this.openTrapMonitor = openTrapMonitor;
	}

	public void setOpenSyslogMonitor(boolean openSyslogMonitor) {
		this.openSyslogMonitor = openSyslogMonitor;
	}

	/**
	 * A new flag needs its own volatile field, getter and setter to fit this class; giving it a
	 * true initializer keeps it in line with every flag above.
	 */
	public void setOpenValnMonitor(boolean openValnMonitor) {
		this.openValnMonitor = openValnMonitor;
	}
}
