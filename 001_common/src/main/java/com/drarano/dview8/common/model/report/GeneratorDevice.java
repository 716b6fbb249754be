package com.drarano.dview8.common.model.report;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

import lombok.Data;

/**
 * Description The class GeneratorDevice holds device info and its chart data.
 */
@Data
public class GeneratorDevice implements Serializable {

	/**
	 * Bump this value whenever the serialized field layout changes, or older serialized objects
	 * will fail to deserialize.
	 */
	private static final long serialVersionUID = -8864438194827096544L;

	private String deviceId;

	private String deviceIP;

	private String ipAlias;

	private String systemName;

	private String deviceMAC;

	private String site;

	private String network;

	private String moduleType;

	private String deviceType;

	/**
	 * This JSONArray must be serializable along with the rest of the object, since the class is
	 * Serializable.
	 */
	private JSONArray chartData;
	
	/**
	 * A no-argument constructor is kept for frameworks that build the object by reflection and
	 * then call setters.
	 */
	public GeneratorDevice(){}

	/**
	 * The chartData array is stored by reference, so later changes by the caller are visible
	 * through this object.
	 */
	public GeneratorDevice(String deviceId, String deviceIP, String ipAlias, String systemName, String deviceMAC,
			String site, String network, String moduleType, String deviceType, JSONArray chartData) {
		// The superclass is Object, so this call has no effect beyond what is implicit.
		super();
		this.deviceId = deviceId;
		this.deviceIP = deviceIP;
		this.ipAlias = ipAlias;
		this.systemName = systemName;
		this.deviceMAC = deviceMAC;
		this.site = site;
		this.network = network;
		this.moduleType = moduleType;
		this.deviceType = deviceType;
		this.chartData = chartData;
	}

	/**
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * @return the deviceIP
	 */
	public String getDeviceIP() {
		return deviceIP;
	}

	/**
	 * @return the ipAlias
	 */
	public String getIpAlias() {
		return ipAlias;
	}

	/**
	 * @return the systemName
	 */
	public String getSystemName() {
		return systemName;
	}

	/**
	 * @return the deviceMAC
	 */
	public String getDeviceMAC() {
		return deviceMAC;
	}

	/**
	 * @return the site
	 */
	public String getSite() {
		return site;
	}

	/**
	 * @return the network
	 */
	public String getNetwork() {
		return network;
	}

	/**
	 * @return the moduleType
	 */
	public String getModuleType() {
		return moduleType;
	}

	/**
	 * @return the deviceType
	 */
	public String getDeviceType() {
		return deviceType;
	}

	/**
	 * @return the chartData
	 */
	public JSONArray getChartData() {
		return chartData;
	}

	/**
	 * @param deviceId
	 *            the deviceId to set
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * @param deviceIP
	 *            the deviceIP to set
	 */
	public void setDeviceIP(String deviceIP) {
		this.deviceIP = deviceIP;
	}

	/**
	 * @param ipAlias
	 *            the ipAlias to set
	 */
	public void setIpAlias(String ipAlias) {
		this.ipAlias = ipAlias;
	}

	/**
	 * @param systemName
	 *            the systemName to set
	 */
	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	/**
	 * @param deviceMAC
	 *            the deviceMAC to set
	 */
	public void setDeviceMAC(String deviceMAC) {
		this.deviceMAC = deviceMAC;
	}

	/**
	 * @param site
	 *            the site to set
	 */
	public void setSite(String site) {
		this.site = site;
	}

	/**
	 * @param network
	 *            the network to set
	 */
	public void setNetwork(String network) {
		this.network = network;
	}

	/**
	 * @param moduleType
	 *            the moduleType to set
	 */
	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}

	/**
	 * @param deviceType
	 *            the deviceType to set
	 */
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * @param chartData
	 *            the chartData to set
	 */
	public void setChartData(JSONArray chartData) {
		this.chartData = chartData;
	}

}
