/*
 * Groups a device's IP address and its device and network ids with a Credit, an AccountCredit and
 * a MonitorTemplate in one serializable object.
 */
package com.drarano.dview8.common.model.template.config;

import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.template.MonitorTemplate;

import java.io.Serializable;

import org.springframework.data.annotation.Transient;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor


public class DeviceDataGet implements Serializable{
	@Transient
	private static final long serialVersionUID = 1L;
	private String deviceIp;
	private String deviceId;
	private String networkId;	
	private Credit credit;	
	private AccountCredit accountCredit;	
	/**
	 * Java serialization of this object succeeds only if the referenced credit and template
	 * objects are serializable as well.
	 */
	private MonitorTemplate monitor;
	
}
