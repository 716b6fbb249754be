/*
 * Converts device events from the source collection "Evt_DeviceEvent" into user-log entries about
 * devices, reading 200 events per page. The progress of the conversion is tracked in a
 * migration-statistics row. Before paging, it loads a map from probe serial number to display text
 * and the admin user's id. For each event, the source, action code and target list become the
 * log's user name, action type and object id. Each page's logs are saved in one batch and the
 * statistics row is updated after every page. At the end the row is set to SUCCESS, or to Failure
 * if an exception escapes.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;
import com.drarano.dview8.common.model.basic.QueryParam;
import com.drarano.dview8.common.model.log.UserLog;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.log.UserLogPersistence;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.user.UserInfoDBService;
import com.drarano.dview8.webapi.service.migration.DeviceEventMigrateService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeviceEventMigrateServiceImpl implements DeviceEventMigrateService {
	private static final Logger log = LoggerFactory.getLogger(DeviceEventMigrateServiceImpl.class);
	@Autowired
	private Dv7DataMovePersistence dv7DataMovePersistence;
	@Autowired
	private MigrationStatisticsService migrationStatisticsService;
	@Autowired
	private UserLogPersistence userLogPersistence;
	@Autowired
	private UserInfoDBService userInfoDBService;
	
	@Override
	public boolean migrateEvents(MongoURIParamsV2 input){
		String tableName = "Evt_DeviceEvent";
		try {
			MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
			if (tableStatus!=null && (tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())) {
				return true;
			}
			long count = dv7DataMovePersistence.count(input, tableName);
			long migrationCount=0L;
			migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null, tableName, count, migrationCount);
			if (count <= 0L){
				migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, tableName, count, migrationCount);
				return true;
			}
			List<Document> events = null;
			// This list is reused across pages and cleared before each one, so it only ever holds
			// the current page's logs.
			List<UserLog> userLogs = Lists.newCopyOnWriteArrayList();
			long pageNo = 1L;
			long pageSize = 200L;
			Map<String,String> sn2ProbeInfo = getProbeInfo(input);
			User user = userInfoDBService.queryUserByUsername("admin", new String[] {"userId"});
			// Starts at "1" and is updated to the _id of the last valid event on each page. It is
			// passed to selectFastByPage together with the page number.
			String pageLastOneId = "1";
			for (long i=count; i>0; i -= pageSize) {
				tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
				if (tableStatus!=null && (tableStatus.getStatus()==MigrationStatusEnum.SUCCESS.getValue() || tableStatus.getStatus()==MigrationStatusEnum.Failure.getValue())) {
					// A terminal status seen between pages is kept (a stop sets Failure), with the
					// count so far.
					migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), 0L, null, tableName, count, migrationCount);
					return true;
				}
				events = dv7DataMovePersistence.selectFastByPage(input, tableName, pageNo, pageSize, pageLastOneId);
				pageNo++;
				userLogs.clear();
				for(Document event : events) {
					// Events that fail these checks are logged and skipped, and they do not
					// advance pageLastOneId.
					if (Utils.isEmpty(event.getString("_id")) || Utils.isEmpty(event.getString("Source")) ||
							null == event.getInteger("Action") || Utils.isEmpty(event.get("Target", List.class))) {
						log.error("Invalid data:{}",event);
						continue;
					}
					pageLastOneId = event.getString("_id");
					try {
						// An error while converting one event is logged and does not stop the rest
						// of the page. Events that handle rejects are simply not added to the
						// list.
						handle(input, event, sn2ProbeInfo, userLogs, user);
					}catch(Exception e) {
						log.error("Invalid data:{}",event);
					}
				}
				// If the batch save fails, the whole page is left out of the count, but the
				// migration moves on to the next page.
				try {
					userLogPersistence.createUserLogs(userLogs);
					migrationCount = migrationCount + userLogs.size();
				}catch(Exception e) {
					log.error("Migrate DeviceEvents failed. Exception : {}",Utils.getErrorMsg(e));
				}
				migrationStatisticsService.modifyMigrationSum(null, null, tableName, migrationCount, null, null);
			}
			migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null, tableName, count, migrationCount);
			return true;
		} catch (Exception e) {
			log.error("migrate data fail --{}",e);
			migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
			return false;
		}
	}
	
	/**
	 * Builds one UserLog from an event and appends it to userLogs. It returns without adding
	 * anything when the source cannot be resolved, the action code is unknown, or the joined
	 * target is empty. The log reuses the event _id, sets the admin user id only when that user
	 * was found, and uses source type 4. Its params map holds the target under "Name".
	 */
	private void handle(MongoURIParamsV2 uri, Document event, Map<String,String> sn2ProbeInfo, List<UserLog> userLogs, User user) {
		String source = parseSource(event.getString("Source"), event.getBoolean("ProbeMake",false), sn2ProbeInfo);
		if (Utils.isEmpty(source)) {
			log.debug("Invalid source.{}",event);
			return;
		}
		OperActionTypeEnum action = parseAction(event.getInteger("Action"));
		if (null == action) {
			log.debug("Invalid action.{}",event);
			return;
		}
		String target = parseTarget(event.get("Target", List.class));
		if (Utils.isEmpty(target)) {
			log.debug("Invalid target.{}",event);
			return;
		}
		UserLog model = new UserLog();
		model.setId(StringUtils.resetId(event.getString("_id")));
		if (user!=null) {
			model.setUserId(user.getUserId());
		}
		model.setUserName(source);
		model.setOperObjectType(OperObjectTypeEnum.DEVICE);
		model.setOperActionType(action);
		model.setOperTime(event.getDate("ExecTime"));
		model.setSourceType(4);
		model.setOperObjectId(target);
		Map<String, String> params = new HashMap<String, String>();
		model.setParams(params);
		params.put("Name", model.getOperObjectId());
		userLogs.add(model);
	}
	
	/**
	 * For probe-made events, the source is a probe serial number that is replaced by its display
	 * text. An unknown serial yields null, which makes handle drop the event.
	 */
	private String parseSource(String source, boolean probeMake, Map<String,String> sn2ProbeInfo) {
		if (probeMake) {
			source = sn2ProbeInfo.get(source);
		}
		return source;
	}

	/**
	 * Codes 0, 1 and 2 map to DISCOVER, MANAGE and UNMANAGE, and any other code gives null. The
	 * caller has already rejected a null code, which would fail on unboxing in the switch.
	 */
	private OperActionTypeEnum parseAction(Integer action) {
		OperActionTypeEnum rs = null;
		switch(action) {
			case 0: rs = OperActionTypeEnum.DISCOVER;break;
			case 1: rs = OperActionTypeEnum.MANAGE;break;
			case 2: rs = OperActionTypeEnum.UNMANAGE;break;
			default:break;
		}
		return rs;
	}
	
	/**
	 * Joins the targets with commas and no trailing comma. For example, [a, b, c] gives "a,b,c",
	 * and an empty list gives "".
	 */
	@SuppressWarnings("rawtypes")
	private String parseTarget(List targets) {
		String rs = "";
		for (int i=0; i<targets.size(); i++) {
			rs = rs + targets.get(i);
			if (i<(targets.size()-1)) {
				rs = rs + ",";
			}
		}
		return rs;
	}
	
	private Map<String, String> getProbeInfo(MongoURIParamsV2 uri){
		Map<String, String> rs = new HashMap<String,String>();
		List<QueryParam> params = new ArrayList<QueryParam>();
		QueryParam<Boolean> param = new QueryParam<Boolean>();
		params.add(param);
		param.setKey("Overdue");
		param.setValue(false);
		param.setType("is");
		List<Document> probes = dv7DataMovePersistence.selectByCondition(uri, "Prb_Probe", params, null);
		if (!Utils.isEmpty(probes)) {
			String info = null;
			String ip = null;
			for(Document probe : probes) {
				if (Utils.isEmpty(probe.getString("SN")) || Utils.isEmpty(probe.getString("Name"))) {
					continue;
				}
				info = probe.getString("Name");
				ip = probe.getString("IP");
				if (!Utils.isEmpty(ip) && (IpUtils.isIPAddress(ip) || IpUtils.isIPV6Address(ip))) {
					info = info+"("+ip+")";
				}
				rs.put(probe.getString("SN"), info);
			}
		}
		return rs;
	}

}
