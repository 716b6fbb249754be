package com.drarano.dview8.webapi.dto.output.monitor;

import com.drarano.dview8.common.model.monitor.SflowAnalyzerServer;
import com.drarano.dview8.common.model.monitor.SflowCounterPoller;
import com.drarano.dview8.common.model.monitor.SflowFlowSampler;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 网络通用Sflow对象
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SflowProfileOutDto {

	/**
	 * 主键ID
	 */
	private String id;
	
	/**
	 * 设备id
	 */
	private String deviceId;
	
	/**
	 * SFlow state
	 */
	private String sFlowState;
	
	/**
	 * SFlow version
	 */
	private String sFlowVersion;
	
	/**
	 * SFlow agent address
	 */
	private String sFlowAgentAddress;
	
	/**
	 * sflow analyzer servers
	 */
	private List<SflowAnalyzerServer> analyzerServers;
	
	/**
	 * sflow flow samplers
	 */
	private List<SflowFlowSampler> flowSamplers;
	
	/**
	 * sflow counter pollers
	 */
	private List<SflowCounterPoller> counterPollers;
	
	
}
