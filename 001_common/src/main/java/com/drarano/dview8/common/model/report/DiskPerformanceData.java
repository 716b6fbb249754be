package com.drarano.dview8.common.model.report;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.Data;

/**
 * Description The class DiskPerformanceData contains disk utilization info.
 */
@Data
public class DiskPerformanceData implements Comparable<DiskPerformanceData>{
	
	private String deviceIP;
	
	private String deviceType;
	
	private String mAC;
	
	private String network;
	
	private String site;
	
	private String createTime;
	
	private String diskUtilization;
	
	/**
	 * Orders by createTime with the other object parsed first, so sorting yields newest first;
	 * "2024-01-02 00:00:00" sorts before "2024-01-01 00:00:00".
	 */
	@Override
	public int compareTo(DiskPerformanceData o) {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe to
		// share.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// If either time fails to parse, the pair is treated as equal, so malformed values keep no
		// defined position.
		try {
			Date d1 = formatter.parse(o.getCreateTime());
			Date d2 = formatter.parse(this.createTime);
			
			// Long.compare avoids the overflow that subtracting two millisecond values could
			// cause.
			return Long.compare(d1.getTime(), d2.getTime());
		} catch (ParseException e) {
		}
		
		return 0;
	}

	/**
	 * @return the deviceIP
	 */
	public String getDeviceIP() {
		return deviceIP;
	}

	/**
	 * @return the deviceType
	 */
	public String getDeviceType() {
		return deviceType;
	}
	
	public String getMAC() {
		return mAC;
	}

	/**
	 * @return the network
	 */
	public String getNetwork() {
		return network;
	}

	/**
	 * @return the site
	 */
	public String getSite() {
		return site;
	}

	/**
	 * @return the createTime
	 */
	public String getCreateTime() {
		return createTime;
	}

	/**
	 * @return the diskUtilization
	 */
	public String getDiskUtilization() {
		return diskUtilization;
	}

	/**
	 * @param deviceIP
	 *            the deviceIP to set
	 */
	public void setDeviceIP(String deviceIP) {
		this.deviceIP = deviceIP;
	}

	/**
	 * @param deviceType
	 *            the deviceType to set
	 */
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	
	/**
	 * @param mAC
	 *            the mAC to set
	 */
	public void setMAC(String mAC) {
		this.mAC = mAC;
	}

	/**
	 * @param network
	 *            the network to set
	 */
	public void setNetwork(String network) {
		this.network = network;
	}

	/**
	 * @param site
	 *            the site to set
	 */
	public void setSite(String site) {
		this.site = site;
	}

	/**
	 * @param createTime
	 *            the createTime to set
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * @param diskUtilization
	 *            the diskUtilization to set
	 */
	public void setDiskUtilization(String diskUtilization) {
		this.diskUtilization = diskUtilization;
	}
}
