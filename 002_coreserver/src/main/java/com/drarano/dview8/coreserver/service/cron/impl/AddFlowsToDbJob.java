/*
 * Moves per-flow packet and byte totals from the shared core-server cache into hourly sflow and
 * netflow rows in the database. The caller supplies nowDate and the DB service through the setters
 * before run is invoked. For each of the two cache maps, run detaches it, installs an empty map in
 * its place, and copies each LengthPks total onto its key object. The keys are then passed as one
 * list to the DB service. The sflow and netflow halves are independent, so an empty sflow map does
 * not stop the netflow flush.
 */
package com.drarano.dview8.coreserver.service.cron.impl;

import com.drarano.dview8.common.model.netflow.NetflowPacketOneHour;
import com.drarano.dview8.common.model.sflow.SflowPacketOneHour;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.base.cache.impl.CoreServerCacheServiceImpl;
import com.drarano.dview8.coreserver.service.sflow.impl.LengthPks;
import com.drarano.dview8.database.service.sflow.SflowPacketOneHourDBService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddFlowsToDbJob implements Runnable {
	private Date nowDate;
	private SflowPacketOneHourDBService sflowPacketOneHourDBService;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void run() {
		Map<SflowPacketOneHour, LengthPks> flow2LengthPksMap = CoreServerCacheServiceImpl.getFlow2LengthPksMap();
		if (Utils.isEmpty(flow2LengthPksMap) == false) {
			// The empty map is swapped in before iterating, so the next run starts from an empty
			// map instead of writing these flows a second time. The loop reads only the detached
			// map.
			CoreServerCacheServiceImpl.setFlow2LengthPksMap(new HashMap<SflowPacketOneHour, LengthPks>());
			Set<SflowPacketOneHour> flowKeys = flow2LengthPksMap.keySet();
			List<SflowPacketOneHour> flowPkts = new ArrayList<SflowPacketOneHour>();
			for (SflowPacketOneHour flow : flowKeys) {
				LengthPks lp = flow2LengthPksMap.get(flow);
				// A create time already set on the key is kept. The netflow loop below differs: it
				// always overwrites the create time with nowDate.
				if (flow.getCreateTime() == null) {
					flow.setCreateTime(nowDate);
				}
				// The map key itself becomes the database row, carrying the totals taken from its
				// LengthPks value.
				flow.setPackets(lp.getPackets());
				flow.setOriginalLength(lp.getOriginalLength());
				flowPkts.add(flow);
			}
			// Given the outer non-empty check this list is non-empty, since every key in the map
			// is added to it.
			if (Utils.isEmpty(flowPkts) == false) {
				sflowPacketOneHourDBService.addSflowPacketsOneHour(flowPkts);
			}
		}

		{
			// This block is the same detach-and-flush sequence for netflow counters, written
			// through the same DB service.
			Map<NetflowPacketOneHour, LengthPks> netflowLengthPksMap = CoreServerCacheServiceImpl.getNetflowLengthPksMap();
			if (Utils.isEmpty(netflowLengthPksMap) == false) {
				CoreServerCacheServiceImpl.setNetflowLengthPksMap(new HashMap<NetflowPacketOneHour, LengthPks>());
				Set<NetflowPacketOneHour> flowKeys = netflowLengthPksMap.keySet();
				List<NetflowPacketOneHour> flowPkts = new ArrayList<NetflowPacketOneHour>();
				for (NetflowPacketOneHour flow : flowKeys) {
					LengthPks lp = netflowLengthPksMap.get(flow);
					flow.setCreateTime(nowDate);
					flow.setPackets(lp.getPackets());
					flow.setOriginalLength(lp.getOriginalLength());
					flowPkts.add(flow);
				}
				if (Utils.isEmpty(flowPkts) == false) {
					sflowPacketOneHourDBService.addNetflowPacketsOneHour(flowPkts);
				}
			}
		}
	}

	public void setNowDate(Date nowDate) {
		this.nowDate = nowDate;
	}

	public void setSflowPacketOneHourDBService(SflowPacketOneHourDBService sflowPacketOneHourDBService) {
		this.sflowPacketOneHourDBService = sflowPacketOneHourDBService;
	}
}
