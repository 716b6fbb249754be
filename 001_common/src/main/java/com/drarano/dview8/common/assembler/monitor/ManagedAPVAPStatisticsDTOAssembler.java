/*
 * Builds the display form of one virtual AP's statistics, combining its identity fields with a
 * list of traffic rows made from the model's flat WLAN counters. toDto adds two rows, WLAN then
 * WLAN Dropped, and gives each a new id from Utils.getUUID, so converting the same model twice
 * yields different row ids. toModel restores only the identity, failure-count and time fields.
 */
package com.drarano.dview8.common.assembler.monitor;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.monitor.ManagedAPVAPStatisticsDTO;
import com.drarano.dview8.common.model.monitor.ManagedAPTraffic;
import com.drarano.dview8.common.model.monitor.ManagedAPVAPStatistics;
import com.drarano.dview8.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.bson.types.ObjectId;

public class ManagedAPVAPStatisticsDTOAssembler extends DViewDtoAssembler<ManagedAPVAPStatisticsDTO, ManagedAPVAPStatistics> {

	@Override
	public ManagedAPVAPStatisticsDTO toDto(ManagedAPVAPStatistics model){
		
		ManagedAPVAPStatisticsDTO dto = new ManagedAPVAPStatisticsDTO();
		
		dto.setApId(model.getApId());
        dto.setApMac(model.getApMac());
        dto.setClientAssociationFailures(model.getClientAssociationFailures());
        dto.setClientAuthenticationFailures(model.getClientAuthenticationFailures());
        dto.setCreateTime(model.getCreateTime());
        dto.setCreateTimestamp(model.getCreateTimestamp());
        // getId().toString() throws NullPointerException for a model without an id.
        dto.setId(model.getId().toString());
        dto.setRadioInterface(model.getRadioInterface());
        dto.setSwitchId(model.getSwitchId());
        dto.setVapId(model.getVapId());
		
		/*VAP流量*/
        List<ManagedAPTraffic> vapTraffics = new ArrayList<ManagedAPTraffic>();
        
		/*WLAN流量(WLAN)*/
		ManagedAPTraffic wlan = new ManagedAPTraffic();
		wlan.setId(Utils.getUUID());
		wlan.setName("WLAN");
		// String.valueOf turns each counter into text, so 2048 received bytes become "2048" in
		// rxBps.
		wlan.setRxBps(String.valueOf(model.getWlanBytesRecvd()));
		wlan.setTxBps(String.valueOf(model.getWlanBytesTransmitted()));
		wlan.setRxPps(String.valueOf(model.getWlanPktsRecvd()));
		wlan.setTxPps(String.valueOf(model.getWlanPktsTransmitted()));
		vapTraffics.add(wlan);
		
		/*WLAN丢弃(WLAN Dropped)*/
		ManagedAPTraffic wlanDropped = new ManagedAPTraffic();
		wlanDropped.setId(Utils.getUUID());
		wlanDropped.setName("WLAN Dropped");
		wlanDropped.setRxBps(String.valueOf(model.getWlanBytesRecvDropped()));
		wlanDropped.setTxBps(String.valueOf(model.getWlanBytesTransmitDropped()));
		wlanDropped.setRxPps(String.valueOf(model.getWlanPktsRecvDropped()));
		wlanDropped.setTxPps(String.valueOf(model.getWlanPktsTransmitDropped()));
        vapTraffics.add(wlanDropped);
        
		// The row list is set as a whole after both rows are built.
		dto.setVapTraffic(vapTraffics);
		
		return dto;
	}

	/**
	 * The DTO's vapTraffic list is not read, so the WLAN counters of the resulting model stay as a
	 * new ManagedAPVAPStatistics starts them.
	 */
	@Override
	public ManagedAPVAPStatistics toModel(ManagedAPVAPStatisticsDTO dto) {
		
		ManagedAPVAPStatistics model = new ManagedAPVAPStatistics();
		
		model.setApId(dto.getApId());
		model.setApMac(dto.getApMac());
		model.setClientAssociationFailures(dto.getClientAssociationFailures());
		model.setClientAuthenticationFailures(dto.getClientAuthenticationFailures());
		model.setCreateTime(dto.getCreateTime());
		model.setCreateTimestamp(dto.getCreateTimestamp());
		model.setId(dto.getId());
		model.setRadioInterface(dto.getRadioInterface());
		model.setSwitchId(dto.getSwitchId());
		model.setVapId(dto.getVapId());
		
		return model;
	}

}
