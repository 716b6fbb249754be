/*
 * Collects SNMP OID strings for interface data, so collectors can request them by constant name.
 * The ifTable columns under .1.3.6.1.2.1.2.2.1 give basic status and 32-bit counters, while the
 * ifXTable columns under .1.3.6.1.2.1.31.1.1.1 give names, 64-bit counters and high speed. Each
 * OID is a table column, so walking it returns one value per interface, with that interface's
 * ifIndex appended to the OID.
 */
package com.drarano.dview8.probe.model.monitor;

public class PortSnmpOidDictionary {

    /********************************************************************
     * 端口基础信息
     *********************************************************************/
    public static final String IF_INDEX = ".1.3.6.1.2.1.2.2.1.1";

    // 端口名称
    public static final String IF_DESCR = ".1.3.6.1.2.1.2.2.1.2";

    // 端口类型
    public static final String IF_TYPE = ".1.3.6.1.2.1.2.2.1.3";

    // 端口速率
    public static final String IF_SPEND = ".1.3.6.1.2.1.2.2.1.5";

    // 端口MAC地址
    public static final String IF_MAC_ADDRESS = ".1.3.6.1.2.1.2.2.1.6";

    // 端口管理状态
    public static final String IF_ADMIN_STATUS = ".1.3.6.1.2.1.2.2.1.7";

    // 端口链路状态
    public static final String IF_LINK_STATUS = ".1.3.6.1.2.1.2.2.1.8";

    /********************************************************************
     * 端口输入流量相关SNMP OID
     *********************************************************************/
    /** 此接口上接收到的字节数。 **/
    public static final String IF_IN_OCTETS = ".1.3.6.1.2.1.2.2.1.10";

    /** 传送到更高层协议的子网单播数据包的数量。 **/
    public static final String IF_IN_UCAST_PKTS = ".1.3.6.1.2.1.2.2.1.11";

    /** 传送到更高层协议的非单播子网数据包（即广播或组播）的数量。 **/
    public static final String IF_IN_NUCAST_PKTS = ".1.3.6.1.2.1.2.2.1.12";

    /** 未检测到错误但仍被丢弃的入站数据包数量。 **/
    public static final String IF_IN_DISCARDS = ".1.3.6.1.2.1.2.2.1.13";

    /** 入站数据包由于报错原因而无法传递到更高层协议。 **/
    public static final String IF_IN_ERRORS = ".1.3.6.1.2.1.2.2.1.14";

    /** 由于协议未知或不支持而被丢弃的入站数据包数量。 **/
    public static final String IF_IN_UNKNOW_PROTOS = ".1.3.6.1.2.1.2.2.1.15";

    /********************************************************************
     * 端口输出流量相关SNMP OID
     *********************************************************************/
    /** 接口上传输的字节数。 **/
    public static final String IF_OUT_OCTETS = ".1.3.6.1.2.1.2.2.1.16";

    /** 上层协议要求传输到子网单播地址的数据包总数，包括被丢弃或未发送的数据包。 **/
    public static final String IF_OUT_UCAST_PKTS = ".1.3.6.1.2.1.2.2.1.17";

    /** 上层协议要求传输到非单播子网地址的数据包总数，包括被丢弃或未发送的数据包。 **/
    public static final String IF_OUT_NUCAST_PKTS = ".1.3.6.1.2.1.2.2.1.18";

    /** 未检测到错误但仍被丢弃的出站数据包数量。 **/
    public static final String IF_OUT_DISCARDS = ".1.3.6.1.2.1.2.2.1.19";

    /** 由于错误而无法发送的出站数据包数量。 **/
    public static final String IF_OUT_ERRORS = ".1.3.6.1.2.1.2.2.1.20";

    /********************************************************************
     * 端口名称SNMP OID
     *********************************************************************/
    /** 接口的文字名称。 **/
    public static final String IFX_NAME = ".1.3.6.1.2.1.31.1.1.1.1";

    /********************************************************************
     * 端口输入流量相关SNMP OID (64位计数器, 避免32位计数器回绕)
     *********************************************************************/
    /** 此接口上接收到的字节数。 **/
    public static final String IFX_HC_IN_OCTETS = ".1.3.6.1.2.1.31.1.1.1.6";

    /** 传送到更高层协议的子网单播数据包的数量。 **/
    public static final String IFX_HC_IN_UCAST_PKTS = ".1.3.6.1.2.1.31.1.1.1.7";

    /********************************************************************
     * 端口输出流量相关SNMP OID (64位计数器, 避免32位计数器回绕)
     *********************************************************************/
    /** 接口上传输的字节数。 **/
    public static final String IFX_HC_OUT_OCTETS = ".1.3.6.1.2.1.31.1.1.1.10";

    /** 上层协议要求传输到子网单播地址的数据包总数，包括被丢弃或未发送的数据包。 **/
    public static final String IFX_HC_OUT_UCAST_PKTS = ".1.3.6.1.2.1.31.1.1.1.11";

    /********************************************************************
     * 端口速率相关SNMP OID
     *********************************************************************/
    /** 接口的当前带宽 单位Mb/s **/
    public static final String IFX_HIGH_SPEED = ".1.3.6.1.2.1.31.1.1.1.15";

}
