/*
 * Holds independent on/off flags, one for each monitoring or scheduling feature, in a plain
 * mutable bean. Its only logic is value equality, hashing and a text dump. Each flag is a
 * primitive boolean, so an instance built with the no-argument constructor starts with every flag
 * false, and the all-arguments constructor sets them in declaration order. equals, hashCode and
 * toString all read the flags through their getters in the same fixed order. Two instances are
 * equal exactly when every flag matches. The class enforces no relation between flags, such as one
 * requiring another, so callers must keep any such rule themselves.
 */
package com.drarano.dview8.coreserver.model.other;

public class BusinessSwitchInfo {
    /**
     * Primitive, so it reads false until it is set and can never be null; this is why equals
     * compares flags with != and hashCode uses a plain ternary, both without null checks.
     */
    private boolean openCorn;

    /**
     * Each flag is separate storage, and the class never reads one flag to decide another, so
     * switching one off here leaves every other flag exactly as it was.
     */
    private boolean openMonitor;
    private boolean openAttr;
    private boolean openPing;
    private boolean openPort;
    private boolean openAlarm;
    private boolean openCPUMonitor;
    private boolean openMemoryMonitor;
    private boolean openPowerMonitor;
    private boolean openFanMonitor;
    private boolean openTemperatureMonitor;

    private boolean openStorageMonitor;

    private boolean openRunSofteMonitor;

    private boolean openInstallAppMonitor;
    private boolean openAuthClientMonitor;
    private boolean openWirelessInfoMonitor;

    private boolean openWirelessErrorPktMonitor;

    private boolean openWlanUtilPktMonitor;

    private boolean openWlanUtilByteMonitor;
    private boolean openCanMngAPMonitor;
    private boolean openMngAPWlanByteMonitor;
    private boolean openMngAPWlanPktMonitor;

    private boolean openStackMonitor;
    private boolean openRogueAPMonitor;
    private boolean openClusterMonitor;
    private boolean openMngAPStatusMonitor;
    private boolean openMngAPStatisticMonitor;

    private boolean openPortPoeMonitor;

    private boolean openChassisSlotMonitor;
    private boolean openWirelessPointMonitor;
    private boolean openPrivatePortMonitor;
    private boolean openLACPMonitor;
    private boolean openDLMSMonitor;
    private boolean openValidAPMonitor;

    private boolean openLldpMonitor;
    private boolean openSflowMonitor;
    private boolean openTrapMonitor;
    private boolean openSyslogMonitor;
    private boolean openValnMonitor;

    // 开启任务调度
    public boolean isOpenCorn() {
        // equals, hashCode and toString read every flag through getters like this one rather than
        // the field, so a subclass that overrides a getter changes what all three see.
        return this.openCorn;
    }

    // 开启监控配置
    public boolean isOpenMonitor() {
        return this.openMonitor;
    }


    // 开启基础属性监控任务
    public boolean isOpenAttr() {
        return this.openAttr;
    }

    // 开启Ping任务任务
    public boolean isOpenPing() {
        return this.openPing;
    }

    // 开启端口报警
    public boolean isOpenPort() {
        return this.openPort;
    }

    // 开启告警监控
    public boolean isOpenAlarm() {
        return this.openAlarm;
    }

    // 开启CPU监控任务
    public boolean isOpenCPUMonitor() {
        return this.openCPUMonitor;
    }

    // 开启内存监控任务
    public boolean isOpenMemoryMonitor() {
        return this.openMemoryMonitor;
    }

    // 开启电源监控任务
    public boolean isOpenPowerMonitor() {
        return this.openPowerMonitor;
    }

    // 开启风扇监控任务
    public boolean isOpenFanMonitor() {
        return this.openFanMonitor;
    }

    // 开启温度监控任务
    public boolean isOpenTemperatureMonitor() {
        return this.openTemperatureMonitor;
    }

    // 开启内部存储监控任务
    public boolean isOpenStorageMonitor() {
        return this.openStorageMonitor;
    }

    // 开启运行软件监控任务
    public boolean isOpenRunSofteMonitor() {
        return this.openRunSofteMonitor;
    }

    // 开启安装APP监控任务
    public boolean isOpenInstallAppMonitor() {
        return this.openInstallAppMonitor;
    }

    // 开启接入终端监控任务
    public boolean isOpenAuthClientMonitor() {
        return this.openAuthClientMonitor;
    }

    // 开启无线信息监控任务
    public boolean isOpenWirelessInfoMonitor() {
        return this.openWirelessInfoMonitor;
    }

    // 开启无线接口错误包监控任务
    public boolean isOpenWirelessErrorPktMonitor() {
        return this.openWirelessErrorPktMonitor;
    }

    // 开启WLAN接口收发包监控任务
    public boolean isOpenWlanUtilPktMonitor() {
        return this.openWlanUtilPktMonitor;
    }

    // 开启WLAN接口收发字节数监控任务
    public boolean isOpenWlanUtilByteMonitor() {
        return this.openWlanUtilByteMonitor;
    }

    // 开启管理AP列表监控任务
    public boolean isOpenCanMngAPMonitor() {
        return this.openCanMngAPMonitor;
    }

    // 开启管理AP的wlan字节数监控任务
    public boolean isOpenMngAPWlanByteMonitor() {
        return this.openMngAPWlanByteMonitor;
    }

    // 开启管理AP的WLAN收发包监控任务
    public boolean isOpenMngAPWlanPktMonitor() {
        return this.openMngAPWlanPktMonitor;
    }
    // 开启堆叠监控任务
    public boolean isOpenStackMonitor() {
        return this.openStackMonitor;
    }

    // 开启假AP监控任务任务
    public boolean isOpenRogueAPMonitor() {
        return this.openRogueAPMonitor;
    }

    // 开启集群信息监控任务
    public boolean isOpenClusterMonitor() {
        return this.openClusterMonitor;
    }

    // 开启管理AP状态监控任务
    public boolean isOpenMngAPStatusMonitor() {
        return this.openMngAPStatusMonitor;
    }

    // 开启管理AP统计监控任务
    public boolean isOpenMngAPStatisticMonitor() {
        return this.openMngAPStatisticMonitor;
    }

    // 开启端口POE监控任务
    public boolean isOpenPortPoeMonitor() {
        return this.openPortPoeMonitor;
    }

    // 开启设备槽位监控任务
    public boolean isOpenChassisSlotMonitor() {
        return this.openChassisSlotMonitor;
    }

    // 开启无线扫描点监控任务
    public boolean isOpenWirelessPointMonitor() {
        return this.openWirelessPointMonitor;
    }

    // 开启私有端口監控任务
    public boolean isOpenPrivatePortMonitor() {
        return this.openPrivatePortMonitor;
    }

    // 开启LACP端口监控任务
    public boolean isOpenLACPMonitor() {
        return this.openLACPMonitor;
    }

    // 开启DLMS监控任务
    public boolean isOpenDLMSMonitor() {
        return this.openDLMSMonitor;
    }

    // 开启有效AP监控任务
    public boolean isOpenValidAPMonitor() {
        return this.openValidAPMonitor;
    }

    // 开启Lldp监控任务
    public boolean isOpenLldpMonitor() {
        return this.openLldpMonitor;
    }

    // 开启Sflow监控任务
    public boolean isOpenSflowMonitor() {
        return this.openSflowMonitor;
    }

    // 开启Trap监控任务
    public boolean isOpenTrapMonitor() {
        return this.openTrapMonitor;
    }

    // 开启Syslog监控任务
    public boolean isOpenSyslogMonitor() {
        return this.openSyslogMonitor;
    }

    // 开启vln监控任务
    public boolean isOpenValnMonitor() {
        // The getters use the is prefix for boolean properties, which is what JavaBeans-based
        // tools use to map each flag to its field name.
        return this.openValnMonitor;
    }

    // 设置任务调度
    public void setOpenCorn(boolean openCorn) {
        // Setters do no validation and touch no other flag. Changing any flag changes equals and
        // hashCode, so an instance must not be mutated while it sits in a hash-based set or serves
        // as a map key.
        this.openCorn = openCorn;
    }

    // 设置设备监控
    public void setOpenMonitor(boolean openMonitor) {
        this.openMonitor = openMonitor;
    }


    // 基础属性监控任务
    public void setOpenAttr(boolean openAttr) {
        this.openAttr = openAttr;
    }

    // Ping任务
    public void setOpenPing(boolean openPing) {
        this.openPing = openPing;
    }

    // 端口报警
    public void setOpenPort(boolean openPort) {
        this.openPort = openPort;
    }

    // 告警任务
    public void setOpenAlarm(boolean openAlarm) {
        this.openAlarm = openAlarm;
    }

    // CPU监控任务
    public void setOpenCPUMonitor(boolean openCPUMonitor) {
        this.openCPUMonitor = openCPUMonitor;
    }

    // 内存监控任务
    public void setOpenMemoryMonitor(boolean openMemoryMonitor) {
        this.openMemoryMonitor = openMemoryMonitor;
    }

    // 电源监控任务
    public void setOpenPowerMonitor(boolean openPowerMonitor) {
        this.openPowerMonitor = openPowerMonitor;
    }

    // 风扇监控任务
    public void setOpenFanMonitor(boolean openFanMonitor) {
        this.openFanMonitor = openFanMonitor;
    }

    // 温度监控任务
    public void setOpenTemperatureMonitor(boolean openTemperatureMonitor) {
        this.openTemperatureMonitor = openTemperatureMonitor;
    }

    // 内部存储监控任务
    public void setOpenStorageMonitor(boolean openStorageMonitor) {
        this.openStorageMonitor = openStorageMonitor;
    }

    // 运行软件监控任务
    public void setOpenRunSofteMonitor(boolean openRunSofteMonitor) {
        this.openRunSofteMonitor = openRunSofteMonitor;
    }

    // 安装APP监控任务
    public void setOpenInstallAppMonitor(boolean openInstallAppMonitor) {
        this.openInstallAppMonitor = openInstallAppMonitor;
    }

    // 接入终端监控任务
    public void setOpenAuthClientMonitor(boolean openAuthClientMonitor) {
        this.openAuthClientMonitor = openAuthClientMonitor;
    }

    // 无线信息监控任务
    public void setOpenWirelessInfoMonitor(boolean openWirelessInfoMonitor) {
        this.openWirelessInfoMonitor = openWirelessInfoMonitor;
    }

    // 无线接口错误包监控任务
    public void setOpenWirelessErrorPktMonitor(boolean openWirelessErrorPktMonitor) {
        this.openWirelessErrorPktMonitor = openWirelessErrorPktMonitor;
    }

    // WLAN接口收发包监控任务
    public void setOpenWlanUtilPktMonitor(boolean openWlanUtilPktMonitor) {
        this.openWlanUtilPktMonitor = openWlanUtilPktMonitor;
    }

    // WLAN接口收发字节数监控任务
    public void setOpenWlanUtilByteMonitor(boolean openWlanUtilByteMonitor) {
        this.openWlanUtilByteMonitor = openWlanUtilByteMonitor;
    }

    // 管理AP列表监控任务
    public void setOpenCanMngAPMonitor(boolean openCanMngAPMonitor) {
        this.openCanMngAPMonitor = openCanMngAPMonitor;
    }

    // 管理AP的wlan字节数监控任务
    public void setOpenMngAPWlanByteMonitor(boolean openMngAPWlanByteMonitor) {
        this.openMngAPWlanByteMonitor = openMngAPWlanByteMonitor;
    }

    //管理AP的WLAN收发包监控任务
    public void setOpenMngAPWlanPktMonitor(boolean openMngAPWlanPktMonitor) {
        this.openMngAPWlanPktMonitor = openMngAPWlanPktMonitor;
    }
    // 堆叠监控任务
    public void setOpenStackMonitor(boolean openStackMonitor) {
        this.openStackMonitor = openStackMonitor;
    }

    // 假AP监控任务
    public void setOpenRogueAPMonitor(boolean openRogueAPMonitor) {
        this.openRogueAPMonitor = openRogueAPMonitor;
    }

    // 集群信息监控任务
    public void setOpenClusterMonitor(boolean openClusterMonitor) {
        this.openClusterMonitor = openClusterMonitor;
    }

    // 管理AP状态监控任务
    public void setOpenMngAPStatusMonitor(boolean openMngAPStatusMonitor) {
        this.openMngAPStatusMonitor = openMngAPStatusMonitor;
    }

    // 管理AP统计监控任务
    public void setOpenMngAPStatisticMonitor(boolean openMngAPStatisticMonitor) {
        this.openMngAPStatisticMonitor = openMngAPStatisticMonitor;
    }

    // 端口POE监控任务
    public void setOpenPortPoeMonitor(boolean openPortPoeMonitor) {
        this.openPortPoeMonitor = openPortPoeMonitor;
    }

    // 设备槽位监控任务
    public void setOpenChassisSlotMonitor(boolean openChassisSlotMonitor) {
        this.openChassisSlotMonitor = openChassisSlotMonitor;
    }

    // 无线扫描点监控任务
    public void setOpenWirelessPointMonitor(boolean openWirelessPointMonitor) {
        this.openWirelessPointMonitor = openWirelessPointMonitor;
    }

    // 私有端口監控任务
    public void setOpenPrivatePortMonitor(boolean openPrivatePortMonitor) {
        this.openPrivatePortMonitor = openPrivatePortMonitor;
    }

    // LACP端口监控任务
    public void setOpenLACPMonitor(boolean openLACPMonitor) {
        this.openLACPMonitor = openLACPMonitor;
    }

    // DLMS监控任务
    public void setOpenDLMSMonitor(boolean openDLMSMonitor) {
        this.openDLMSMonitor = openDLMSMonitor;
    }

    // 有效AP监控任务
    public void setOpenValidAPMonitor(boolean openValidAPMonitor) {
        this.openValidAPMonitor = openValidAPMonitor;
    }

    // lldp监控任务
    public void setOpenLldpMonitor(boolean openLldpMonitor) {
        this.openLldpMonitor = openLldpMonitor;
    }

    // sflow监控任务
    public void setOpenSflowMonitor(boolean openSflowMonitor) {
        this.openSflowMonitor = openSflowMonitor;
    }

    // trap监控任务
    public void setOpenTrapMonitor(boolean openTrapMonitor) {
        this.openTrapMonitor = openTrapMonitor;
    }

    // syslog监控任务
    public void setOpenSyslogMonitor(boolean openSyslogMonitor) {
        this.openSyslogMonitor = openSyslogMonitor;
    }

    // vln监控任务
    public void setOpenValnMonitor(boolean openValnMonitor) {
        this.openValnMonitor = openValnMonitor;
    }

    @Override
    public boolean equals(Object o) {
        // The same reference returns true at once, skipping every flag comparison.
        if (o == this) return true;
        // instanceof is false for null, so equals(null) returns false without a null check.
        if (!(o instanceof BusinessSwitchInfo)) return false;
        BusinessSwitchInfo other = (BusinessSwitchInfo) o;
        // Asks the other object's canEqual with this, so a subclass that overrides canEqual to
        // reject plain BusinessSwitchInfo instances keeps equality symmetric from both sides.
        if (!other.canEqual(this)) return false;
        // Flags are compared in declaration order, and the first mismatch returns false. A newly
        // added flag must be added here, in hashCode, in toString and in the all-arguments
        // constructor, or equal-looking instances could hash or print differently.
        if (this.isOpenCorn() != other.isOpenCorn()) return false;
        if (this.isOpenMonitor() != other.isOpenMonitor()) return false;
        if (this.isOpenAttr() != other.isOpenAttr()) return false;
        if (this.isOpenPing() != other.isOpenPing()) return false;
        if (this.isOpenPort() != other.isOpenPort()) return false;
        if (this.isOpenAlarm() != other.isOpenAlarm()) return false;
        if (this.isOpenCPUMonitor() != other.isOpenCPUMonitor()) return false;
        if (this.isOpenMemoryMonitor() != other.isOpenMemoryMonitor()) return false;
        if (this.isOpenPowerMonitor() != other.isOpenPowerMonitor()) return false;
        if (this.isOpenFanMonitor() != other.isOpenFanMonitor()) return false;
        if (this.isOpenTemperatureMonitor() != other.isOpenTemperatureMonitor()) return false;
        if (this.isOpenStorageMonitor() != other.isOpenStorageMonitor()) return false;
        if (this.isOpenRunSofteMonitor() != other.isOpenRunSofteMonitor()) return false;
        if (this.isOpenInstallAppMonitor() != other.isOpenInstallAppMonitor()) return false;
        if (this.isOpenAuthClientMonitor() != other.isOpenAuthClientMonitor()) return false;
        if (this.isOpenWirelessInfoMonitor() != other.isOpenWirelessInfoMonitor()) return false;
        if (this.isOpenWirelessErrorPktMonitor() != other.isOpenWirelessErrorPktMonitor()) return false;
        if (this.isOpenWlanUtilPktMonitor() != other.isOpenWlanUtilPktMonitor()) return false;
        if (this.isOpenWlanUtilByteMonitor() != other.isOpenWlanUtilByteMonitor()) return false;
        if (this.isOpenCanMngAPMonitor() != other.isOpenCanMngAPMonitor()) return false;
        if (this.isOpenMngAPWlanByteMonitor() != other.isOpenMngAPWlanByteMonitor()) return false;
        if (this.isOpenMngAPWlanPktMonitor() != other.isOpenMngAPWlanPktMonitor()) return false;
        if (this.isOpenStackMonitor() != other.isOpenStackMonitor()) return false;
        if (this.isOpenRogueAPMonitor() != other.isOpenRogueAPMonitor()) return false;
        if (this.isOpenClusterMonitor() != other.isOpenClusterMonitor()) return false;
        if (this.isOpenMngAPStatusMonitor() != other.isOpenMngAPStatusMonitor()) return false;
        if (this.isOpenMngAPStatisticMonitor() != other.isOpenMngAPStatisticMonitor()) return false;
        if (this.isOpenPortPoeMonitor() != other.isOpenPortPoeMonitor()) return false;
        if (this.isOpenChassisSlotMonitor() != other.isOpenChassisSlotMonitor()) return false;
        if (this.isOpenWirelessPointMonitor() != other.isOpenWirelessPointMonitor()) return false;
        if (this.isOpenPrivatePortMonitor() != other.isOpenPrivatePortMonitor()) return false;
        if (this.isOpenLACPMonitor() != other.isOpenLACPMonitor()) return false;
        if (this.isOpenDLMSMonitor() != other.isOpenDLMSMonitor()) return false;
        if (this.isOpenValidAPMonitor() != other.isOpenValidAPMonitor()) return false;
        if (this.isOpenLldpMonitor() != other.isOpenLldpMonitor()) return false;
        if (this.isOpenSflowMonitor() != other.isOpenSflowMonitor()) return false;
        if (this.isOpenTrapMonitor() != other.isOpenTrapMonitor()) return false;
        if (this.isOpenSyslogMonitor() != other.isOpenSyslogMonitor()) return false;
        if (this.isOpenValnMonitor() != other.isOpenValnMonitor()) return false;
        // Reached only when every flag matched.
        return true;
    }

    /**
     * A subclass that adds its own state would override this to accept only its own type;
     * otherwise a base instance could compare equal to a subclass instance whose extra fields
     * differ.
     */
    protected boolean canEqual(Object other) {
        return other instanceof BusinessSwitchInfo;
    }

    @Override
    public int hashCode() {
        // Starts at 1, then for each flag multiplies by 59 and adds 79 when the flag is true or 97
        // when it is false. Because of the repeated multiply, a flag's position matters: two
        // instances with the same number of true flags in different places usually hash
        // differently.
        final int PRIME = 59;
        int result = 1;
        // With openCorn false, this step gives 1*59+97 = 156; if openMonitor is also false, the
        // next step gives 156*59+97 = 9301.
        result = result * PRIME + (this.isOpenCorn() ? 79 : 97);
        result = result * PRIME + (this.isOpenMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenAttr() ? 79 : 97);
        result = result * PRIME + (this.isOpenPing() ? 79 : 97);
        result = result * PRIME + (this.isOpenPort() ? 79 : 97);
        result = result * PRIME + (this.isOpenAlarm() ? 79 : 97);
        result = result * PRIME + (this.isOpenCPUMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenMemoryMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenPowerMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenFanMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenTemperatureMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenStorageMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenRunSofteMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenInstallAppMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenAuthClientMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenWirelessInfoMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenWirelessErrorPktMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenWlanUtilPktMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenWlanUtilByteMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenCanMngAPMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenMngAPWlanByteMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenMngAPWlanPktMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenStackMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenRogueAPMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenClusterMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenMngAPStatusMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenMngAPStatisticMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenPortPoeMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenChassisSlotMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenWirelessPointMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenPrivatePortMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenLACPMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenDLMSMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenValidAPMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenLldpMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenSflowMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenTrapMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenSyslogMonitor() ? 79 : 97);
        result = result * PRIME + (this.isOpenValnMonitor() ? 79 : 97);
        // After this many steps the int arithmetic overflows and wraps silently. That is harmless,
        // because equal instances still produce equal values. Reordering these lines would change
        // every hash value but would not break agreement with equals.
        return result;
    }

    @Override
    public String toString() {
        // Lists every flag as name=value in declaration order, read through the getters. The names
        // in the text are literal strings, so renaming a field without editing this string leaves
        // the old name in the output.
        return "BusinessSwitchInfo(openCorn=" + this.isOpenCorn() + ", openMonitor=" + this.isOpenMonitor() + ", openAttr=" + this.isOpenAttr() + ", openPing=" + this.isOpenPing() + ", openPort=" + this.isOpenPort() + ", openAlarm=" + this.isOpenAlarm() + ", openCPUMonitor=" + this.isOpenCPUMonitor() + ", openMemoryMonitor=" + this.isOpenMemoryMonitor() + ", openPowerMonitor=" + this.isOpenPowerMonitor() + ", openFanMonitor=" + this.isOpenFanMonitor() + ", openTemperatureMonitor=" + this.isOpenTemperatureMonitor() + ", openStorageMonitor=" + this.isOpenStorageMonitor() + ", openRunSofteMonitor=" + this.isOpenRunSofteMonitor() + ", openInstallAppMonitor=" + this.isOpenInstallAppMonitor() + ", openAuthClientMonitor=" + this.isOpenAuthClientMonitor() + ", openWirelessInfoMonitor=" + this.isOpenWirelessInfoMonitor() + ", openWirelessErrorPktMonitor=" + this.isOpenWirelessErrorPktMonitor() + ", openWlanUtilPktMonitor=" + this.isOpenWlanUtilPktMonitor() + ", openWlanUtilByteMonitor=" + this.isOpenWlanUtilByteMonitor() + ", openCanMngAPMonitor=" + this.isOpenCanMngAPMonitor() + ", openMngAPWlanByteMonitor=" + this.isOpenMngAPWlanByteMonitor() + ", openMngAPWlanPktMonitor=" + this.isOpenMngAPWlanPktMonitor() + ", openStackMonitor=" + this.isOpenStackMonitor() + ", openRogueAPMonitor=" + this.isOpenRogueAPMonitor() + ", openClusterMonitor=" + this.isOpenClusterMonitor() + ", openMngAPStatusMonitor=" + this.isOpenMngAPStatusMonitor() + ", openMngAPStatisticMonitor=" + this.isOpenMngAPStatisticMonitor() + ", openPortPoeMonitor=" + this.isOpenPortPoeMonitor() + ", openChassisSlotMonitor=" + this.isOpenChassisSlotMonitor() + ", openWirelessPointMonitor=" + this.isOpenWirelessPointMonitor() + ", openPrivatePortMonitor=" + this.isOpenPrivatePortMonitor() + ", openLACPMonitor=" + this.isOpenLACPMonitor() + ", openDLMSMonitor=" + this.isOpenDLMSMonitor() + ", openValidAPMonitor=" + this.isOpenValidAPMonitor() + ", openLldpMonitor=" + this.isOpenLldpMonitor() + ", openSflowMonitor=" + this.isOpenSflowMonitor() + ", openTrapMonitor=" + this.isOpenTrapMonitor() + ", openSyslogMonitor=" + this.isOpenSyslogMonitor() + ", openValnMonitor=" + this.isOpenValnMonitor() + ")";
    }

    /**
     * Leaves every flag at the primitive default false; features must then be switched on through
     * the setters.
     */
    public BusinessSwitchInfo() {
    }

    /**
     * Takes one boolean per flag in declaration order. Since every parameter has the same type,
     * the compiler cannot catch two swapped arguments, so each call site must match this order
     * exactly.
     */
    public BusinessSwitchInfo(boolean openCorn, boolean openMonitor, boolean openAttr, boolean openPing, boolean openPort, boolean openAlarm, boolean openCPUMonitor, boolean openMemoryMonitor, boolean openPowerMonitor, boolean openFanMonitor, boolean openTemperatureMonitor, boolean openStorageMonitor, boolean openRunSofteMonitor, boolean openInstallAppMonitor, boolean openAuthClientMonitor, boolean openWirelessInfoMonitor, boolean openWirelessErrorPktMonitor, boolean openWlanUtilPktMonitor, boolean openWlanUtilByteMonitor, boolean openCanMngAPMonitor, boolean openMngAPWlanByteMonitor, boolean openMngAPWlanPktMonitor, boolean openStackMonitor, boolean openRogueAPMonitor, boolean openClusterMonitor, boolean openMngAPStatusMonitor, boolean openMngAPStatisticMonitor, boolean openPortPoeMonitor, boolean openChassisSlotMonitor, boolean openWirelessPointMonitor, boolean openPrivatePortMonitor, boolean openLACPMonitor, boolean openDLMSMonitor, boolean openValidAPMonitor, boolean openLldpMonitor, boolean openSflowMonitor, boolean openTrapMonitor, boolean openSyslogMonitor, boolean openValnMonitor) {
        this.openCorn = openCorn;
        this.openMonitor = openMonitor;
        this.openAttr = openAttr;
        this.openPing = openPing;
        this.openPort = openPort;
        this.openAlarm = openAlarm;
        this.openCPUMonitor = openCPUMonitor;
        this.openMemoryMonitor = openMemoryMonitor;
        this.openPowerMonitor = openPowerMonitor;
        this.openFanMonitor = openFanMonitor;
        this.openTemperatureMonitor = openTemperatureMonitor;
        this.openStorageMonitor = openStorageMonitor;
        this.openRunSofteMonitor = openRunSofteMonitor;
        this.openInstallAppMonitor = openInstallAppMonitor;
        this.openAuthClientMonitor = openAuthClientMonitor;
        this.openWirelessInfoMonitor = openWirelessInfoMonitor;
        this.openWirelessErrorPktMonitor = openWirelessErrorPktMonitor;
        this.openWlanUtilPktMonitor = openWlanUtilPktMonitor;
        this.openWlanUtilByteMonitor = openWlanUtilByteMonitor;
        this.openCanMngAPMonitor = openCanMngAPMonitor;
        this.openMngAPWlanByteMonitor = openMngAPWlanByteMonitor;
        this.openMngAPWlanPktMonitor = openMngAPWlanPktMonitor;
        this.openStackMonitor = openStackMonitor;
        this.openRogueAPMonitor = openRogueAPMonitor;
        this.openClusterMonitor = openClusterMonitor;
        this.openMngAPStatusMonitor = openMngAPStatusMonitor;
        this.openMngAPStatisticMonitor = openMngAPStatisticMonitor;
        this.openPortPoeMonitor = openPortPoeMonitor;
        this.openChassisSlotMonitor = openChassisSlotMonitor;
        this.openWirelessPointMonitor = openWirelessPointMonitor;
        this.openPrivatePortMonitor = openPrivatePortMonitor;
        this.openLACPMonitor = openLACPMonitor;
        this.openDLMSMonitor = openDLMSMonitor;
        this.openValidAPMonitor = openValidAPMonitor;
        this.openLldpMonitor = openLldpMonitor;
        this.openSflowMonitor = openSflowMonitor;
        this.openTrapMonitor = openTrapMonitor;
        this.openSyslogMonitor = openSyslogMonitor;
        this.openValnMonitor = openValnMonitor;
    }

}
