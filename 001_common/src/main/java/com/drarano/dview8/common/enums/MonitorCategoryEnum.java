/*
 * Lists monitor categories, each with an int code and a string key. Some keys are display labels
 * such as "CPU Utilization" and others are identifiers such as "LACPInfo". The keys from "Public"
 * to "Https_Status" repeat those in AttributeCategoryEnum but carry codes 50 to 61 here against 1
 * to 11 there, so only the strings correspond between the two enums. isSupportThreshold tells
 * whether a given key belongs to a category that supports thresholds.
 */
package com.drarano.dview8.common.enums;

import com.drarano.dview8.common.utils.Utils;

import java.util.Arrays;
import java.util.List;

public enum MonitorCategoryEnum {

    CPU_UTILI(1,"CPU Utilization"),
    MEMORY_UTILI(2,"Memory Utilization"),
    FLASH_UTILI(3,"Flash Utilization"),
    POWER(4,"PowerStatusInfo"),
    FAN(5,"FanStatusInfo"),
    TEMPERATURE(6,"TemperatureStatusInfo"),
    STORAGE(7,"Storage"),
    RUNNING_SOFTWARE(8,"Running Software"),
    INSTALLED_APP(9,"Installed Applications"),
    AUTHENTICATED_CLIENTS_INFO(10,"AuthenticatedClientsInfo"),
    WIRELESS_INFO(11,"WirelessInfo"),
    WIRELESS_ERROR_PKTS(12,"WirelessErrorPackets"),
    WLAN_UTILI_BYTES(13,"WLANUtilizationBytes"),
    WLAN_UTILI_PKTS(14,"WLANUtilizationPackets"),
    CAN_MANAGED_AP_INFO(15,"CanManagedAPInfo"),
    CLUSTER_INFO(16,"ClusterInfo"),
    MANAGED_AP_WLAN_UTILI_BYTES(17,"ManagedAPWLANUtilizationBytes"),
    MANAGED_AP_WLAN_UTILI_PKTS(18,"ManagedAPWLANUtilizationPackets"),
    STACK_INFO(19,"StackInfo"),
    ROGUE_AP_INFO(20,"RogueAPInfo"),
    RESPONSE_TIME(21,"Response Time"),
    MANAGED_AP_STATUS(22,"ManagedApStatus"),
    MANAGED_AP_STATISTICS(23,"ManagedApStatistics"),
    CHASSIS_SLOT(24,"Chassis_SLotInfo"),
    CHASSIS_CONTROL_MODULE_LED(25,"Chassis_ControlModuleLEDInfo"),
    CHASSIS_PORT_LED(26,"Chassis_PortLEDInfo"),
    CHASSIS_POWER(27,"Chassis_PowerInfo"),
    AP_DISCOVERY_IP(28,"ApDiscoverIPInfo"),
    AP_DISCOVERY_VLAN(29,"ApDiscoveryVlanInfo"),
    PORT_POE_INFO(30,"PortPoEInfo"),
    WIRELESS_ACCESS_POINTS(31,"WirelessAccessPointsInfo"),
    PRIVATE_PORT(32,"PrivatePortInfo"),
    LACP_INFO(33,"LACPInfo"),
    DLMS_INFO(34,"DLMSInfo"),
    M2M_CELLULAR_INFO(36,"M2M_CellularInfo"),
    M2M_SIMTRAFFIC(37,"M2M_SIMTraffic"),
    MANAGED_VALID_AP(38,"ValidAP"),
    LLDP_STATUS(39,"LLDPStatus"),
    SFLOW_PROFILE(40,"SflowProfile"),
    TRAP_STATUS(41,"TrapStatus"),
    SYSLOG_STATUS(42,"SyslogStatus"),
    VLAN_8021Q(43,"802.1Q VLAN"),
    PING(44,"Ping"),
    ERROR_PKTS(45,"ErrorPackets"),
    PORT_TRAFFIC(46,"PortTraffic"),
    WIRELESS_CLIENTSINFO(47,"WirelessClientsInfo"),
    HTTP(48,"Http"),
    SNMP(49,"Snmp"),
    PUBLIC(50,"Public"),
    DEVICE_STATUS(51,"Device_Status"),
    HTTP_STATUS(52,"Http_Status"),
    SAFEGUARD_STATUS(53,"Safeguard_Status"),
    SNTP_STATUS(54,"SNTP_Status"),
    SSH_STATUS(55,"SSH_Status"),
    STP_STATUS(56,"STP_Status"),
    TELNET_STATUS(57,"Telnet_Status"),
    DHCP_STATUS(58,"DHCP_Status"),
    RMON_STATUS(59,"RMON_Status"),
    WLAN_SWITCH_STATUS_INFO(60,"WLanSwitchStatusInfo"),
    HTTPS_STATUS(61,"Https_Status"),
    POE_CURRENT(62,"Poe_Current"),
    POE_PD(63,"Poe_Pd"),
    POE_POWER(64,"Poe_Power"),
    POE_PORT_POWER(65,"Poe_Port_Power")
    ;
    /**
     * Codes rise with declaration order but skip 35, so from LACP_INFO onward code cannot be
     * turned into ordinal() by subtracting one.
     */
    private int code;
    private String value;

    MonitorCategoryEnum(int code, String value){
        this.code = code;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Takes the string key from getValue(), not the constant name or code: "CPU Utilization"
     * returns true, while "CPU_UTILI" or "1" returns false.
     */
    public static boolean isSupportThreshold(String monitorCategoryId){
        boolean isSupportThreshold = false;
        // Input that Utils.isEmpty reports as empty returns false before the list is built.
        if(Utils.isEmpty(monitorCategoryId)){return isSupportThreshold;}
        // Six categories support thresholds: CPU, memory, flash, fan, temperature and power. The
        // list is rebuilt on each call from the current getValue() results, so a setValue call
        // changes which strings match.
        List<String> supportThresholdMonitorCategories = Arrays.asList(CPU_UTILI.getValue(),
                MEMORY_UTILI.getValue(),
                FAN.getValue(),
                FLASH_UTILI.getValue(),
                TEMPERATURE.getValue(),
                POWER.getValue());
        // List.contains uses equals, so matching is case-sensitive: "cpu utilization" returns
        // false.
        isSupportThreshold = supportThresholdMonitorCategories.contains(monitorCategoryId);
        return isSupportThreshold;
    }
}
