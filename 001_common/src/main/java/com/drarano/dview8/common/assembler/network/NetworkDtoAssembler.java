/*
 * Maps network discovery settings between the stored model and its DTO. Each date goes out both as
 * a Date and as its epoch-millisecond timestamp, while on the way in the model's dates are rebuilt
 * only from those timestamps. The discovery state is copied to the DTO only, and the remaining
 * fields pass through unchanged in both directions.
 */
package com.drarano.dview8.common.assembler.network;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.network.NetworkDTO;
import com.drarano.dview8.common.model.network.Network;

import java.util.Date;

/**
 * 网络信息实体转换器
 *
 */
public class NetworkDtoAssembler extends DViewDtoAssembler<NetworkDTO, Network> {

	@Override
	public NetworkDTO toDto(Network t) {
		NetworkDTO network = new NetworkDTO();
		network.setAutoManaged(t.getAutoManaged());
		network.setCreateTime(t.getCreateTime());
		// A null date leaves the matching timestamp unset instead of failing, and a create time at
		// epoch millisecond 1000 gives a timestamp of 1000.
		if (t.getCreateTime() != null) {
			network.setCreateTimeTimestamp(t.getCreateTime().getTime());
		}
		network.setDetectionTool(t.getDetectionTool());
		network.setDiscoveryScope(t.getDiscoveryScope());
		network.setIpCount(t.getIpCount());
		network.setLatestDiscoveryTime(t.getLatestDiscoveryTime());
		if (t.getLatestDiscoveryTime() != null) {
			network.setLatestDiscoveryTimeTimestamp(t.getLatestDiscoveryTime().getTime());
		}
		network.setNetworkId(t.getNetworkId());
		network.setNetworkName(t.getNetworkName());
		network.setPrimaryProbeId(t.getPrimaryProbeId());
		network.setProbeId(t.getProbeId());
		network.setScheduleId(t.getScheduleId());
		network.setSite(t.getSite());
		network.setSiteId(t.getSiteId());
		network.setSpecificDatestamp(t.getSpecificDatestamp());
		network.setStandbyProbeId(t.getStandbyProbeId());
		network.setTaskId(t.getTaskId());
		network.setUpdateTime(t.getUpdateTime());
		if (t.getUpdateTime() != null) {
			network.setUpdateTimeTimestamp(t.getUpdateTime().getTime());
		}
		network.setImmediatelyExecute(t.getImmediatelyExecute());
		network.setRecurrent(t.getRecurrent());
		network.setDiscoveryState(t.getDiscoveryState());
		return network;
	}

	@Override
	public Network toModel(NetworkDTO t) {
		Network network = new Network();
		network.setAutoManaged(t.getAutoManaged());
		// Dates come from the timestamp fields, not the DTO's Date fields, so a DTO carrying only
		// a Date yields a model with that date unset.
		if (t.getCreateTimeTimestamp() != null) {
			network.setCreateTime(new Date(t.getCreateTimeTimestamp()));
		}
		network.setDetectionTool(t.getDetectionTool());
		network.setDiscoveryScope(t.getDiscoveryScope());
		network.setIpCount(t.getIpCount());
		if (t.getLatestDiscoveryTimeTimestamp() != null) {
			network.setLatestDiscoveryTime(new Date(t.getLatestDiscoveryTimeTimestamp()));
		}
		network.setNetworkId(t.getNetworkId());
		network.setNetworkName(t.getNetworkName());
		network.setPrimaryProbeId(t.getPrimaryProbeId());
		network.setProbeId(t.getProbeId());
		network.setScheduleId(t.getScheduleId());
		network.setSite(t.getSite());
		network.setSiteId(t.getSiteId());
		network.setSpecificDatestamp(t.getSpecificDatestamp());
		network.setStandbyProbeId(t.getStandbyProbeId());
		network.setTaskId(t.getTaskId());
		// A null update timestamp leaves the model's update time null.
		if (t.getUpdateTimeTimestamp() != null) {
			network.setUpdateTime(new Date(t.getUpdateTimeTimestamp()));
		}
		network.setImmediatelyExecute(t.getImmediatelyExecute());
		network.setRecurrent(t.getRecurrent());
		// Discovery state is not read back, so a round trip through the DTO drops it.
		return network;
	}

}
