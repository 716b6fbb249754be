package com.drarano.dview8.common.model.report;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.Data;

/**
 * Description The class InterfaceInPpsData contains interface inbound pps info.
 */

@Data
public class InterfaceInPpsData implements Comparable<InterfaceInPpsData>{
	
	private String deviceIP;
	
	private String deviceMAC;
	
	private int ifIndex;
	
	private String date;
	
	private double ifInPps;
	
	/**
	 * Reversed comparison: the argument's date is parsed first, so sorting puts the latest samples
	 * first.
	 */
	@Override
	public int compareTo(InterfaceInPpsData o) {
		// A fresh formatter is made per call because SimpleDateFormat keeps mutable state.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// Dates must match "yyyy-MM-dd HH:mm:ss"; a parse failure makes the two items compare as
		// equal.
		try {
			Date d1 = formatter.parse(o.getDate());
			Date d2 = formatter.parse(this.date);
			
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
	 * @return the deviceMAC
	 */
	public String getDeviceMAC() {
		return deviceMAC;
	}

	/**
	 * @return the ifIndex
	 */
	public int getIfIndex() {
		return ifIndex;
	}

	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @return the ifInPps
	 */
	public double getIfInPps() {
		return ifInPps;
	}

	public void setDeviceIP(String deviceIP) {
		this.deviceIP = deviceIP;
	}
	
	/**
	 * @param deviceMAC the deviceMAC to set
	 */
	public void setDeviceMAC(String deviceMAC) {
		this.deviceMAC = deviceMAC;
	}

	/**
	 * @param ifIndex the ifIndex to set
	 */
	public void setIfIndex(int ifIndex) {
		this.ifIndex = ifIndex;
	}

	/**
	 * @param date the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * @param ifInPps the ifInPps to set
	 */
	public void setIfInPps(double ifInPps) {
		this.ifInPps = ifInPps;
	}
}
