/*
 * Reports whether the automatic upgrade switch is on, held as a String rather than a boolean,
 * together with the list of probes that still need upgrading.
 */
package com.drarano.dview8.webapi.dto.output.system;

import com.drarano.dview8.common.dto.probe.ProbeDTO;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>检查是否属于升级开关登陆和获取client信息的返回</p>
 * 
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class UpgradeProbesResult implements Serializable{
	
	
	/**
	 * Serializing an instance also requires the ProbeDTO elements in the list to be serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 是否开启自动升级开关
	 */
	private String autoUpgrade;
	
	/**
	 * 需升级的探针列表
	 */
	private List<ProbeDTO> dv7Probes ;
	
	
}
