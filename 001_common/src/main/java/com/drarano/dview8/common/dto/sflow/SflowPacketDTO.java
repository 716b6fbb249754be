/*
 * Holds one sFlow sample record as a mutable data object keyed by an @Id string. It carries the
 * agent address, interface index, status and counters, MAC and IP addresses, ports, lengths and a
 * start time. Getters and setters pass values through unchanged, except for the start time, which
 * is copied on the way in and on the way out so callers never share the stored Date. Lombok
 * supplies toString, equals and hashCode, and equals and hashCode also call the DViewDto
 * superclass.
 */
package com.drarano.dview8.common.dto.sflow;

import com.drarano.dview8.common.core.base.DViewDto;

import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import org.springframework.data.annotation.Id;

/**
 * equals and hashCode compare every field declared here and also call DViewDto's versions, so two
 * packets with identical fields here can still be unequal if their superclass state differs.
 */
@ToString
@EqualsAndHashCode(callSuper = true)
public class SflowPacketDTO extends DViewDto{

  /**
   * Changing this value stops Java deserialization from reading instances that were written with
   * the old value.
   */
  private static final long serialVersionUID = 5966654075227661093L;

  /**
   * Marks the Spring Data identifier, so a store keyed on it treats two records with the same
   * string as the same record.
   */
  @Id
  private String sFlowPacketId;//特征字符串

  private String agentIp;            //设备ip

  private String type;                //类型 ip mpls

  private String interfaceIndex;      //端口入index

  private String sourceMac;

  private String destinationMac;

  /**
   * The counters are boxed Long values, so null can mean not set; unboxing them for arithmetic
   * throws NullPointerException when they are null.
   */
  private Long inputOctets;           //总字节

  private Long outputOctets;

  private Long interfaceStatus;       //端口状态

  private Long interfaceSpeed;        //端口最大速度

  private String protocol;            //协议ip  类型内

  private String dscpName;            //优先级

  private String sourceIp;            //源ip

  private String destinationIp;       //目的ip

  /**
   * Lengths are held as strings, unlike the Long ports and counters, so they must be parsed before
   * any numeric use.
   */
  private String ipDataLength;        //数据长度

  private Long sourcePort;

  private Long destinationPort;

  private String udpOrTcpDataLength;

  private Date startTime;

  /**
   * Returns a clone, so changing the returned Date leaves this record's start time untouched; a
   * null start time is returned as null.
   */
  public Date getStartTime(){
    return startTime==null?null:(Date)startTime.clone();
  }

  /**
   * Stores a clone of the argument so that later changes to the caller's Date do not alter this
   * record; passing null clears the field.
   */
  public void setStartTime(Date date){
    if(date==null){
      this.startTime=null;
    }else{
      this.startTime=(Date)date.clone();
    }

  }


  public String getSFlowPacketId() {
    return sFlowPacketId;
  }

  public String getAgentIp() {
    return agentIp;
  }

  public String getType() {
    return type;
  }

  public String getInterfaceIndex() {
    return interfaceIndex;
  }

  public String getSourceMac() {
    return sourceMac;
  }

  public String getDestinationMac() {
    return destinationMac;
  }

  public Long getInputOctets() {
    return inputOctets;
  }

  public Long getOutputOctets() {
    return outputOctets;
  }

  public Long getInterfaceStatus() {
    return interfaceStatus;
  }

  public Long getInterfaceSpeed() {
    return interfaceSpeed;
  }

  public String getProtocol() {
    return protocol;
  }

  public String getDscpName() {
    return dscpName;
  }

  public String getSourceIp() {
    return sourceIp;
  }

  public String getDestinationIp() {
    return destinationIp;
  }

  public String getIpDataLength() {
    return ipDataLength;
  }

  public Long getSourcePort() {
    return sourcePort;
  }

  public Long getDestinationPort() {
    return destinationPort;
  }

  public String getUdpOrTcpDataLength() {
    return udpOrTcpDataLength;
  }

  public void setSFlowPacketId(final String sFlowPacketId) {
    this.sFlowPacketId = sFlowPacketId;
  }

  public void setAgentIp(final String agentIp) {
    this.agentIp = agentIp;
  }

  public void setType(final String type) {
    this.type = type;
  }

  public void setInterfaceIndex(final String interfaceIndex) {
    this.interfaceIndex = interfaceIndex;
  }

  public void setSourceMac(final String sourceMac) {
    this.sourceMac = sourceMac;
  }

  public void setDestinationMac(final String destinationMac) {
    this.destinationMac = destinationMac;
  }

  public void setInputOctets(final Long inputOctets) {
    this.inputOctets = inputOctets;
  }

  public void setOutputOctets(final Long outputOctets) {
    this.outputOctets = outputOctets;
  }

  public void setInterfaceStatus(final Long interfaceStatus) {
    this.interfaceStatus = interfaceStatus;
  }

  public void setInterfaceSpeed(final Long interfaceSpeed) {
    this.interfaceSpeed = interfaceSpeed;
  }

  public void setProtocol(final String protocol) {
    this.protocol = protocol;
  }

  public void setDscpName(final String dscpName) {
    this.dscpName = dscpName;
  }

  public void setSourceIp(final String sourceIp) {
    this.sourceIp = sourceIp;
  }

  public void setDestinationIp(final String destinationIp) {
    this.destinationIp = destinationIp;
  }

  public void setIpDataLength(final String ipDataLength) {
    this.ipDataLength = ipDataLength;
  }

  public void setSourcePort(final Long sourcePort) {
    this.sourcePort = sourcePort;
  }

  public void setDestinationPort(final Long destinationPort) {
    this.destinationPort = destinationPort;
  }

  public void setUdpOrTcpDataLength(final String udpOrTcpDataLength) {
    this.udpOrTcpDataLength = udpOrTcpDataLength;
  }

}
