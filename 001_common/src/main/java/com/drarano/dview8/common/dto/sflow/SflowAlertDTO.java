/*
 * Holds one alert definition as a plain mutable bean: identity and status fields, four optional
 * filter groups (each with a Boolean switch and its values), threshold entries, recipients and a
 * start/end time pair. All state sits in private fields; each getter returns its field as is and
 * each setter overwrites it without any check. An instance is filled either by the all-fields
 * constructor or by the empty constructor followed by setters. Lombok adds toString, equals and
 * hashCode built from these fields.
 */
package com.drarano.dview8.common.dto.sflow;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.sflow.SflowThreshold;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Because equals and hashCode call the superclass versions first, two instances with identical
 * fields here can still differ if their inherited DViewDto state differs.
 */
@ToString
@EqualsAndHashCode(callSuper = true)
public class SflowAlertDTO extends DViewDto implements Serializable {
	/**
	 * The fixed value keeps the serialized form stable; changing it makes previously serialized
	 * instances fail to deserialize.
	 */
	private static final long serialVersionUID = -3798913505279799588L;
	private String sflowAlertId;
	private String alertName;
	private String description;
	private String creator;
	private String status;
	private String category;
	private String direction;
	/**
	 * Stored by reference, so a caller that later edits the list it passed in changes this object
	 * too.
	 */
	private List<String> sourceInterfaces;
	/* ----application config--- */
	private Boolean ifApplication;
	private String applicationName;
	/* ----DSCP config--- */
	private Boolean ifDSCP;
	private String dscpName;
	/* ----ip config--- */
	private Boolean ifIpAddress;
	/**
	 * Both a single address with mask and a start/end range are kept side by side; nothing in this
	 * class enforces which pair is filled.
	 */
	private String ipType;
	private String ipAddress;
	private String netMask;
	private String startIp;
	private String endIp;
	/* ----protocol and port config--- */
	private Boolean ifProtocolPort;
	private String protocolName;
	/**
	 * Boxed so it can be left unset (null), unlike a primitive int that would default to 0.
	 */
	private Integer port;

	private List<SflowThreshold> sflowThresholds;
	private List<String> userIds;
	private String emails;
	/**
	 * Primitive longs: an object made with the empty constructor has both times at 0 until the
	 * setters are called.
	 */
	private long startTime;
	private long endTime;

	public String getSflowAlertId() {
		return this.sflowAlertId;
	}

	public String getAlertName() {
		return this.alertName;
	}

	public String getDescription() {
		return this.description;
	}

	public String getCreator() {
		return this.creator;
	}

	public String getStatus() {
		return this.status;
	}

	public String getCategory() {
		return this.category;
	}

	public String getDirection() {
		return this.direction;
	}

	public List<String> getSourceInterfaces() {
		return this.sourceInterfaces;
	}

	/**
	 * Returns the boxed field unchanged, so null comes back when the switch was never set.
	 */
	public Boolean getIfApplication() {
		return this.ifApplication;
	}

	public String getApplicationName() {
		return this.applicationName;
	}

	public Boolean getIfDSCP() {
		return this.ifDSCP;
	}

	public String getDscpName() {
		return this.dscpName;
	}

	public Boolean getIfIpAddress() {
		return this.ifIpAddress;
	}

	public String getIpType() {
		return this.ipType;
	}

	public String getIpAddress() {
		return this.ipAddress;
	}

	public String getNetMask() {
		return this.netMask;
	}

	public String getStartIp() {
		return this.startIp;
	}

	public String getEndIp() {
		return this.endIp;
	}

	public Boolean getIfProtocolPort() {
		return this.ifProtocolPort;
	}

	public String getProtocolName() {
		return this.protocolName;
	}

	public Integer getPort() {
		return this.port;
	}

	public List<SflowThreshold> getSflowThresholds() {
		return this.sflowThresholds;
	}

	public List<String> getUserIds() {
		return this.userIds;
	}

	public String getEmails() {
		return this.emails;
	}

	public long getStartTime() {
		return this.startTime;
	}

	public long getEndTime() {
		return this.endTime;
	}

	public void setSflowAlertId(final String sflowAlertId) {
		this.sflowAlertId = sflowAlertId;
	}

	public void setAlertName(final String alertName) {
		this.alertName = alertName;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setCreator(final String creator) {
		this.creator = creator;
	}

	public void setStatus(final String status) {
		this.status = status;
	}

	public void setCategory(final String category) {
		this.category = category;
	}

	public void setDirection(final String direction) {
		this.direction = direction;
	}

	/**
	 * Assigns the given reference without copying or null checks; the same holds for the other
	 * list setters.
	 */
	public void setSourceInterfaces(final List<String> sourceInterfaces) {
		this.sourceInterfaces = sourceInterfaces;
	}

	public void setIfApplication(final Boolean ifApplication) {
		this.ifApplication = ifApplication;
	}

	public void setApplicationName(final String applicationName) {
		this.applicationName = applicationName;
	}

	public void setIfDSCP(final Boolean ifDSCP) {
		this.ifDSCP = ifDSCP;
	}

	public void setDscpName(final String dscpName) {
		this.dscpName = dscpName;
	}

	public void setIfIpAddress(final Boolean ifIpAddress) {
		this.ifIpAddress = ifIpAddress;
	}

	public void setIpType(final String ipType) {
		this.ipType = ipType;
	}

	public void setIpAddress(final String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setNetMask(final String netMask) {
		this.netMask = netMask;
	}

	public void setStartIp(final String startIp) {
		this.startIp = startIp;
	}

	public void setEndIp(final String endIp) {
		this.endIp = endIp;
	}

	public void setIfProtocolPort(final Boolean ifProtocolPort) {
		this.ifProtocolPort = ifProtocolPort;
	}

	public void setProtocolName(final String protocolName) {
		this.protocolName = protocolName;
	}

	public void setPort(final Integer port) {
		this.port = port;
	}

	public void setSflowThresholds(final List<SflowThreshold> sflowThresholds) {
		this.sflowThresholds = sflowThresholds;
	}

	public void setUserIds(final List<String> userIds) {
		this.userIds = userIds;
	}

	public void setEmails(final String emails) {
		this.emails = emails;
	}

	public void setStartTime(final long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(final long endTime) {
		this.endTime = endTime;
	}

	/**
	 * Takes all 26 fields in declaration order with no validation, so swapping two String or
	 * Boolean arguments of the same type compiles but silently stores values in the wrong fields.
	 */
	public SflowAlertDTO(final String sflowAlertId, final String alertName, final String description,
			final String creator, final String status, final String category, final String direction,
			final List<String> sourceInterfaces, final Boolean ifApplication, final String applicationName,
			final Boolean ifDSCP, final String dscpName, final Boolean ifIpAddress, final String ipType,
			final String ipAddress, final String netMask, final String startIp, final String endIp,
			final Boolean ifProtocolPort, final String protocolName, final Integer port,
			final List<SflowThreshold> sflowThresholds, final List<String> userIds, final String emails,
			final long startTime, final long endTime) {
		this.sflowAlertId = sflowAlertId;
		this.alertName = alertName;
		this.description = description;
		this.creator = creator;
		this.status = status;
		this.category = category;
		this.direction = direction;
		this.sourceInterfaces = sourceInterfaces;
		this.ifApplication = ifApplication;
		this.applicationName = applicationName;
		this.ifDSCP = ifDSCP;
		this.dscpName = dscpName;
		this.ifIpAddress = ifIpAddress;
		this.ipType = ipType;
		this.ipAddress = ipAddress;
		this.netMask = netMask;
		this.startIp = startIp;
		this.endIp = endIp;
		this.ifProtocolPort = ifProtocolPort;
		this.protocolName = protocolName;
		this.port = port;
		this.sflowThresholds = sflowThresholds;
		this.userIds = userIds;
		this.emails = emails;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	/**
	 * Leaves every reference field null and both times at 0; each value must then be supplied
	 * through the setters.
	 */
	public SflowAlertDTO() {
	}
}
