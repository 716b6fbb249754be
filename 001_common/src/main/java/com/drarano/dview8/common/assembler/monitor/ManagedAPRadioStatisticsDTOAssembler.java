/*
 * Converts the per-radio statistics of a managed access point into ManagedAPRadioStatisticsDTO and
 * back. Scalar counters are copied, some under new names: the frame duplicate count becomes
 * duplicate frame, the failed count becomes failed to transmit, the tx frame count becomes frames
 * transmitted and the retry count becomes transmit retry. The WLAN, dropped, fragment and
 * multicast counters are regrouped into four ManagedAPTraffic rows with string values. toModel
 * copies back only the same-named scalar fields.
 */
package com.drarano.dview8.common.assembler.monitor;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.monitor.ManagedAPRadioStatisticsDTO;
import com.drarano.dview8.common.model.monitor.ManagedAPRadioStatistics;
import com.drarano.dview8.common.model.monitor.ManagedAPTraffic;
import com.drarano.dview8.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.bson.types.ObjectId;

public class ManagedAPRadioStatisticsDTOAssembler extends DViewDtoAssembler<ManagedAPRadioStatisticsDTO, ManagedAPRadioStatistics>{

	@Override
	public ManagedAPRadioStatisticsDTO toDto(ManagedAPRadioStatistics model) {
		
		ManagedAPRadioStatisticsDTO dto = new ManagedAPRadioStatisticsDTO();
		dto.setAckFailure(model.getAckFailure());
		dto.setApId(model.getApId());
		dto.setCreateTime(model.getCreateTime());
		dto.setCreateTimestamp(model.getCreateTimestamp());
		dto.setDuplicateFrame(model.getFrameDuplicateCount());
		dto.setFailedToTransmit(model.getFailedCount());
		dto.setFcsError(model.getFcsError());
		dto.setFramesTransmitted(model.getTxFrameCount());
		// The model id must be non-null; its string form becomes the DTO id.
		dto.setId(model.getId().toString());
		dto.setMultipleRetry(model.getMultipleRetry());
		dto.setRadioInterface(model.getRadioInterface());
		
		List<ManagedAPTraffic> radioTraffics = new ArrayList<>();;
		// The list is always built in this order: WLAN, WLAN Dropped, Fragment, Multicast Frames.
		ManagedAPTraffic wlan = new ManagedAPTraffic();
		// Each row takes its id from Utils.getUUID at conversion time, not from the model.
		wlan.setId(Utils.getUUID());
		wlan.setName("WLAN");
		// Byte totals go into the Bps fields and packet totals into the Pps fields, as text
		// through String.valueOf. For example, a count of 2048 becomes "2048".
		wlan.setRxBps(String.valueOf(model.getWlanBytesRecvd()));
		wlan.setTxBps(String.valueOf(model.getWlanBytesTransmitted()));
		wlan.setRxPps(String.valueOf(model.getWlanPktsRecvd()));
		wlan.setTxPps(String.valueOf(model.getWlanPktsTransmitted()));
		radioTraffics.add(wlan);
		
		ManagedAPTraffic wlanDropped = new ManagedAPTraffic();
		wlanDropped.setId(Utils.getUUID());
		wlanDropped.setName("WLAN Dropped");
		wlanDropped.setRxBps(String.valueOf(model.getWlanBytesRecvDropped()));
		wlanDropped.setTxBps(String.valueOf(model.getWlanBytesTransmitDropped()));
		wlanDropped.setRxPps(String.valueOf(model.getWlanPktsRecvDropped()));
		wlanDropped.setTxPps(String.valueOf(model.getWlanPktsTransmitDropped()));
		radioTraffics.add(wlanDropped);
		
		ManagedAPTraffic fragment = new ManagedAPTraffic();
		fragment.setId(Utils.getUUID());
		fragment.setName("Fragment");
		// The fragment and multicast rows fill only the Bps pair, using frame counts, and leave
		// their Pps fields unset.
		fragment.setRxBps(String.valueOf(model.getRecvdFragmentCount()));
		fragment.setTxBps(String.valueOf(model.getTxFragmentCount()));
		radioTraffics.add(fragment);
		
		ManagedAPTraffic multicastFrames = new ManagedAPTraffic();
		multicastFrames.setId(Utils.getUUID());
		multicastFrames.setName("Multicast Frames");
		multicastFrames.setRxBps(String.valueOf(model.getMcastRecvdFrameCount()));
		multicastFrames.setTxBps(String.valueOf(model.getMcastTxFrameCount()));
		radioTraffics.add(multicastFrames);
		
		dto.setRadioTraffic(radioTraffics);
		dto.setRtsFailure(model.getRtsFailure());
		dto.setRtsSuccess(model.getRtsSuccess());
		dto.setSwitchId(model.getSwitchId());
		dto.setTransmitRetry(model.getRetryCount());
		dto.setWepUndecryptable(model.getWepUndecryptable());
		return dto;
	}

	@Override
	public ManagedAPRadioStatistics toModel(ManagedAPRadioStatisticsDTO dto) {
		
		// Only fields whose names match on both sides are set here. The traffic list and the
		// renamed counters are not written to the model.
		ManagedAPRadioStatistics model = new ManagedAPRadioStatistics();
		model.setAckFailure(dto.getAckFailure());
		model.setApId(dto.getApId());
		model.setCreateTime(dto.getCreateTime());
		model.setCreateTimestamp(dto.getCreateTimestamp());
		model.setFcsError(dto.getFcsError());
		model.setId(dto.getId());
		model.setMultipleRetry(dto.getMultipleRetry());
		model.setRadioInterface(dto.getRadioInterface());
		model.setRtsFailure(dto.getRtsFailure());
		model.setRtsSuccess(dto.getRtsSuccess());
		model.setSwitchId(dto.getSwitchId());
		model.setWepUndecryptable(dto.getWepUndecryptable());
		return model;
	}

}
