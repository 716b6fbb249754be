/*
 * Lists, counts and looks up sFlow alarms drawn from two sources. One is the SflowAlarm documents
 * in SflowAlarmPersistence. The other is the category "sFlow" alarms read through AlarmDBService
 * and turned into SflowAlarm objects using their alert from SflowAlertDBService. Paging is done in
 * memory over the raised alarms followed by the documents, and the count adds both sources so that
 * totals agree with the pages.
 */
package com.drarano.dview8.database.service.sflow.impl;

import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.sflow.SflowAlarm;
import com.drarano.dview8.common.model.sflow.SflowAlert;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.sflow.SflowAlarmPersistence;
import com.drarano.dview8.database.service.alarm.AlarmDBService;
import com.drarano.dview8.database.service.sflow.SflowAlarmDBService;
import com.drarano.dview8.database.service.sflow.SflowAlertDBService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service over SflowAlarmPersistence that adds paging defaults and shortcuts for null or empty
 * device lists, and joins the flow alarms the coreserver raises to the documents.
 */
@Service
public class SflowAlarmDBServiceImpl implements SflowAlarmDBService {
	
	@Autowired
	private SflowAlarmPersistence sflowAlarmPersistence;

	@Autowired
	private AlarmDBService alarmDBService;

	@Autowired
	private SflowAlertDBService sflowAlertDBService;

	@Override
	public List<SflowAlarm> querySflowAlarmByPage(String deviceIP, String dataType, String user, String nm, String proto,
			Date start, Date end,  List<String> userDeviceIds, Integer pageNum, Integer pageSize, Map<String, String> orderBy) {
		if(pageSize == null || pageSize <= 0) {
			pageSize = 10;
		}
		if(pageNum == null || pageNum <= 0) {
			pageNum = 1;
		}
		if(orderBy == null || orderBy.isEmpty()) {
			orderBy = new LinkedMap();
			orderBy.put("lastUpdate", "DESC");
		}
		// The alarms the coreserver raises come first, then the documents in the asked order.
		List<SflowAlarm> sflowAlarms = queryRaisedSflowAlarms(deviceIP, dataType, user, nm, proto, start, end, userDeviceIds);
		// Documents are fetched as page 1 with pageNum * pageSize rows, because the requested
		// slice is cut from the combined list after the raised alarms are placed in front.
		sflowAlarms.addAll(sflowAlarmPersistence.querySflowAlarmByPage(deviceIP, dataType, user, nm, proto, start, end, userDeviceIds, 1, pageNum * pageSize, orderBy));
		// Example: pageNum 3, pageSize 10 and 4 raised alarms give a list of 4 alarms plus up to
		// 30 documents. The slice [20, 30) then returns documents 17 to 26. Both ends are clamped
		// to the list size, so a page past the end comes back empty.
		return sflowAlarms.subList(Math.min(sflowAlarms.size(), (pageNum - 1) * pageSize), Math.min(sflowAlarms.size(), pageNum * pageSize));
	}

	@Override
	public long querySflowAlarmCount(String deviceIP, String dataType, String user, String nm, String proto,
			Date start, Date end,  List<String> userDeviceIds) {
		// The total is the raised alarms that pass the same filters plus the documents' likeCount,
		// the same two sources that querySflowAlarmByPage pages over.
		return queryRaisedSflowAlarms(deviceIP, dataType, user, nm, proto, start, end, userDeviceIds).size()
				+ sflowAlarmPersistence.likeCount(deviceIP, dataType, user, nm, proto, start, end, userDeviceIds);
	}

	/**
	 * The coreserver keeps the flow alarms it raises in the alarm table under category "sFlow" (the
	 * rows /sflow/alarm_count counts), newest first; each is read as an SflowAlarm of its alert,
	 * with source "deviceId_ifIndex", and the filters are matched as the documents' regex
	 * conditions are (contained, any case).
	 */
	private List<SflowAlarm> queryRaisedSflowAlarms(String name, String message, String category, String level,
			String source, Date start, Date end, List<String> deviceIds) {
		List<SflowAlarm> sflowAlarms = new ArrayList<>();
		// Reads page 1 with Integer.MAX_VALUE as the size, so every matching alarm is loaded. Only
		// message is passed as a query filter; the other four filters are checked below in memory.
		for (Alarm alarm : alarmDBService.queryAlarmBy(deviceIds, Collections.singletonList("sFlow"), message, null,
				start, end, null, 1, Integer.MAX_VALUE, null, null)) {
			SflowAlarm sflowAlarm = toSflowAlarm(alarm);
			if (contains(sflowAlarm.getSflowAlertName(), name) && contains(sflowAlarm.getCategory(), category)
					&& contains(sflowAlarm.getLevel(), level) && contains(sflowAlarm.getSource(), source)) {
				sflowAlarms.add(sflowAlarm);
			}
		}
		return sflowAlarms;
	}

	private SflowAlarm toSflowAlarm(Alarm alarm) {
		// Makes one alert lookup per alarm, by its template id. A missing alert leaves name and
		// category null, and a null value fails any non-empty filter on it. For the source, device
		// "d1" with ifIndex 3 gives "d1_3".
		SflowAlert alert = sflowAlertDBService.querySflowAlert(alarm.getTemplateId());
		return new SflowAlarm(alarm.getId(), alert == null ? null : alert.getAlertName(), alarm.getDeviceId(),
				alert == null ? null : alert.getCategory(), alarm.getLevel(), alarm.getDeviceId() + "_" + alarm.getIfIndex(),
				alarm.getMessage(), alarm.getEvents(), alarm.getUpdateTime());
	}

	private static boolean contains(String value, String filter) {
		// An empty filter matches anything. Otherwise this is a case-insensitive substring test,
		// so filter "cpu" matches "High CPU", and a null value never matches.
		return Utils.isEmpty(filter) || value != null && value.toLowerCase().contains(filter.toLowerCase());
	}

	@Override
	public SflowAlarm queryAlarmDetail(String id) {
		SflowAlarm sflowAlarm = sflowAlarmPersistence.queryAlarmDetail(id);
		// The alarm table is read only when no document has this id, and its row is used only if
		// its category is "sFlow"; otherwise the document result, possibly null, is returned.
		Alarm alarm = sflowAlarm == null ? alarmDBService.queryAlarmById(id) : null;
		// an alarm the coreserver raised, listed by querySflowAlarmByPage
		return alarm != null && "sFlow".equals(alarm.getCategoryId()) ? toSflowAlarm(alarm) : sflowAlarm;
	}

	@Override
	public void addSflowAlarm(SflowAlarm sflowAlarm) {
		sflowAlarmPersistence.addSflowAlarm(sflowAlarm);
	}

	@Override
	public List<SflowAlarm> queryAll(List<String> usderDeviceIds) {
		// A null list returns null without a query, while an empty list still goes to the
		// persistence layer.
		if(usderDeviceIds == null) return null;
		return sflowAlarmPersistence.queryAll(usderDeviceIds);
	}

	@Override
	public List<SflowAlarm> querySflowAlarmBy(List<String> deviceIds, List<String> ruleIds, Date start, Date end) {
		return sflowAlarmPersistence.querySflowAlarmBy(deviceIds, ruleIds, start, end);
	}

	@Override
	public Long countByDeviceIds(List<String> deviceIds) {
		// A null or empty list counts as 0 without a query.
		if(Utils.isEmpty(deviceIds)) return 0L;
		return sflowAlarmPersistence.countByDeviceIds(deviceIds);
	}

}
