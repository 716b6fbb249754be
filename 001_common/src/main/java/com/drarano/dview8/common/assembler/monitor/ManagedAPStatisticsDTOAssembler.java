/*
 * Turns one access point's statistics snapshot into a DTO for display, regrouping the model's flat
 * Ethernet and WLAN counters into a list of named traffic rows. toDto builds four rows in a fixed
 * order: Ethernet, WLAN, WLAN Dropped and Total Errors. Each row gets its own id from
 * Utils.getUUID, so the row ids differ every time the same model is converted. toModel goes the
 * other way for scalar fields only.
 */
package com.drarano.dview8.common.assembler.monitor;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.monitor.ManagedAPStatisticsDTO;
import com.drarano.dview8.common.model.monitor.ManagedAPStatistics;
import com.drarano.dview8.common.model.monitor.ManagedAPTraffic;
import com.drarano.dview8.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.bson.types.ObjectId;

public class ManagedAPStatisticsDTOAssembler extends DViewDtoAssembler<ManagedAPStatisticsDTO, ManagedAPStatistics> {

	@Override
	public ManagedAPStatisticsDTO toDto(ManagedAPStatistics model){
		
		ManagedAPStatisticsDTO dto = new ManagedAPStatisticsDTO();
		
		dto.setApId(model.getApId());
        dto.setArpReqsFromBcastToUcast(model.getArpReqsFromBcastToUcast());
        dto.setBroadcastedArpReqs(model.getBroadcastedArpReqs());
        dto.setCreateTime(model.getCreateTime());
        dto.setCreateTimestamp(model.getCreateTimestamp());
        dto.setFilteredArpReqs(model.getFilteredArpReqs());
        // A model without an id throws NullPointerException here, so callers must pass records
        // that already have one.
        dto.setId(model.getId().toString());
        // The DTO's multicast field is filled from the model's Ethernet multicast receive counter.
        dto.setMulticastPacketsReceived(model.getEthernetMcastPktsRecvd());//以太网多播包接收
        dto.setSwitchId(model.getSwitchId());
        
		/*以太网流量(Ethernet)*/
        List<ManagedAPTraffic> walnTraffic = new ArrayList<ManagedAPTraffic>();
        ManagedAPTraffic ethernet = new ManagedAPTraffic();
        ethernet.setId(Utils.getUUID());
		ethernet.setName("Ethernet");
		// Counters are stored as text with String.valueOf, so a count of 1500 becomes "1500". The
		// Bps and Pps setters receive the byte and packet counts exactly as the model reports
		// them.
		ethernet.setRxBps(String.valueOf(model.getEthernetBytesRecvd()));
		ethernet.setTxBps(String.valueOf(model.getEthernetBytesTransmitted()));
		ethernet.setRxPps(String.valueOf(model.getEthernetPktsRecvd()));
		ethernet.setTxPps(String.valueOf(model.getEthernetPktsTransmitted()));
		walnTraffic.add(ethernet);
		
		/*WLAN流量(WLAN)*/
		ManagedAPTraffic wlan = new ManagedAPTraffic();
		wlan.setId(Utils.getUUID());
		wlan.setName("WLAN");
		wlan.setRxBps(String.valueOf(model.getWlanBytesRecvd()));
		wlan.setTxBps(String.valueOf(model.getWlanBytesTransmitted()));
		wlan.setRxPps(String.valueOf(model.getWlanPktsRecvd()));
		wlan.setTxPps(String.valueOf(model.getWlanPktsTransmitted()));
		walnTraffic.add(wlan);
		
		/*WLAN丢弃(WLAN Dropped)*/
		ManagedAPTraffic wlanDropped = new ManagedAPTraffic();
		wlanDropped.setId(Utils.getUUID());
		wlanDropped.setName("WLAN Dropped");
		wlanDropped.setRxBps(String.valueOf(model.getWlanBytesRecvDropped()));
		wlanDropped.setTxBps(String.valueOf(model.getWlanBytesTransmitDropped()));
		wlanDropped.setRxPps(String.valueOf(model.getWlanPktsRecvDropped()));
		wlanDropped.setTxPps(String.valueOf(model.getWlanPktsTransmitDropped()));
		walnTraffic.add(wlanDropped);
		
		/*总错误(Total Errors)*/
		ManagedAPTraffic errors = new ManagedAPTraffic();
		errors.setId(Utils.getUUID());
		errors.setName("Total Errors");
		// The error row sets only its packet fields, taken from the Ethernet error counters. Its
		// Bps fields keep whatever a new ManagedAPTraffic starts with.
		errors.setRxPps(String.valueOf(model.getEthernetRecvdErrorCount()));
		errors.setTxPps(String.valueOf(model.getEthernetTransmitErrorCount()));
		walnTraffic.add(errors);
        
		// The list is attached only after all four rows are added, so its order is Ethernet first
		// and Total Errors last.
		dto.setWalnTraffic(walnTraffic);
		
		return dto;
	}

	/**
	 * Copies back eight scalar fields. A DTO's walnTraffic list and multicast count have no effect
	 * on the result, so the model's traffic counters stay as a new ManagedAPStatistics starts
	 * them.
	 */
	@Override
	public ManagedAPStatistics toModel(ManagedAPStatisticsDTO dto) {
		
		ManagedAPStatistics model = new ManagedAPStatistics();
		
		model.setApId(dto.getApId());
		model.setArpReqsFromBcastToUcast(dto.getArpReqsFromBcastToUcast());
		model.setBroadcastedArpReqs(dto.getBroadcastedArpReqs());
		model.setCreateTime(dto.getCreateTime());
		model.setCreateTimestamp(dto.getCreateTimestamp());
		model.setFilteredArpReqs(dto.getFilteredArpReqs());
		model.setId(dto.getId());
		model.setSwitchId(dto.getSwitchId());
		
		return model;
	}

}
