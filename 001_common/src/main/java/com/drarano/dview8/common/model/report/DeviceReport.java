/*
 * Holds one device's report fields as strings, plus a list of index strings, and can be
 * serialized. Lombok's @Data adds equals, hashCode and toString over all nine fields, while the
 * hand-written getters and setters stand in for the ones it would generate. No field is validated,
 * so any of them may be null.
 */
package com.drarano.dview8.common.model.report;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Description The class DeviceReport contains device report info.
 */

@Data
public class DeviceReport implements Serializable {

	/**
	 * Keep this value fixed while the field layout stays compatible, so that serialized reports
	 * still deserialize.
	 */
	private static final long serialVersionUID = 1465836911991171967L;

	private String deviceIP;

	private String deviceMac;

	private String ifIndex;

	private String systemName;

	private String deviceType;

	private String modelName;

	private String label;

	private String status;

	private List<String> indexList;
	
	/**
	 * Leaves every field null; the fields are then filled one by one through the setters.
	 */
	public DeviceReport(){}
	public DeviceReport(String deviceIP, String deviceMac, String ifIndex, 
			String systemName, String deviceType, String modelName, 
			String label, String status, List<String> indexList){
		this.deviceIP = deviceIP;
		this.deviceMac = deviceMac;
		this.ifIndex = ifIndex;
		this.systemName = systemName;
		this.deviceType = deviceType;
		this.modelName = modelName;
		this.label = label;
		this.status = status;
		// The list is kept by reference, not copied, so later changes the caller makes to it also
		// show here and through getIndexList.
		this.indexList = indexList;
	}

	public String getDeviceIP() {
		return deviceIP;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public String getIfIndex() {
		return ifIndex;
	}

	public String getSystemName() {
		return systemName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getModelName() {
		return modelName;
	}

	public String getLabel() {
		return label;
	}

	public String getStatus() {
		return status;
	}

	public List<String> getIndexList() {
		return indexList;
	}

	public void setDeviceIP(String deviceIP) {
		this.deviceIP = deviceIP;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public void setIfIndex(String ifIndex) {
		this.ifIndex = ifIndex;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setIndexList(List<String> indexList) {
		this.indexList = indexList;
	}

}
