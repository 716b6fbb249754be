/*
 * Copies report settings and report results from a source store, read page by page through
 * Dv7DataMovePersistence, into the local report, schedule and schedule-task collections, and
 * records per-table progress through MigrationStatisticsService. migrateReport runs three steps in
 * a fixed order. migrateReportSetting turns Rpt_ReportInfo documents into ReportGenerator objects,
 * schedules and tasks, and fills a generator-id-to-user map. migrateReportInfo turns
 * Rpt_ReportResultInfo documents into Report objects and report items, tagging each generator id
 * by whether it has live or deleted results. handleReportSetting then corrects generator statuses
 * from those tags and saves the generators in batches, passing state through reportGeneratorList,
 * generatorId2Value and devId2DevIdIndexs. Both table steps are skipped when their statistics row
 * already reads SUCCESS or Failure, and stop between pages when it changes to one of those.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.basic.Organization;
import com.drarano.dview8.common.model.basic.QueryParam;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.event.SysLog;
import com.drarano.dview8.common.model.mib.SyslogKeyWords;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.model.report.GeneratorDevice;
import com.drarano.dview8.common.model.report.Report;
import com.drarano.dview8.common.model.report.ReportGenerator;
import com.drarano.dview8.common.model.schedule.PeriodicPlan;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.model.schedule.ScheduleTaskInfo;
import com.drarano.dview8.common.model.schedule.StartEndTime;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.utils.ScheduleUtils;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.event.SysLogKeyWordsPersistence;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.device.InterfaceDBService;
import com.drarano.dview8.database.service.report.SyslogReport;
import com.drarano.dview8.database.service.schedule.ScheduleDBService;
import com.drarano.dview8.database.service.schedule.ScheduleTaskDBService;
import com.drarano.dview8.database.service.settings.OrganizationDBService;
import com.drarano.dview8.database.service.sflow.ReportDBService;
import com.drarano.dview8.database.service.sflow.ReportGeneratorDBService;
import com.drarano.dview8.database.service.sflow.ReportItemDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.service.migration.ReportMigrateService;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.compress.utils.Lists;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportMigrateServiceImpl implements ReportMigrateService {
	private static final Logger log = LoggerFactory
			.getLogger(ReportMigrateServiceImpl.class);

	@Autowired
	private Dv7DataMovePersistence dv7DataMovePersistence;

	@Autowired
	private ReportGeneratorDBService reportGeneratorDBService;

	@Autowired
	private ReportDBService reportDBService;

	@Autowired
	private ScheduleDBService scheduleDBService;

	@Autowired
	private UserInfoDBService userInfoDBService;

	@Autowired
	private ScheduleTaskDBService scheduleTaskDBService;

	@Autowired
	private MigrationStatisticsService migrationStatisticsService;

	@Autowired
	private DeviceDBService deviceDBService;

	@Autowired
	private InterfaceDBService interfaceDBService;

	@Autowired
	private ReportItemDBService reportItemDBService;

	@Autowired
	private OrganizationDBService organizationDBService;

	@Autowired
	private SysLogKeyWordsPersistence sysLogKeyWordsPersistence;

	/**
	 * Cache from device id to its "deviceId_index" interface keys, filled by
	 * handleTopNReportSetting so a device that has interfaces is queried only once per run;
	 * migrateReportSetting empties it before paging.
	 */
	private Map<String, List<String>> devId2DevIdIndexs = new HashMap<>();

	/**
	 * Tag per generator id, rebuilt by migrateReportInfo: "executed" when the generator has
	 * non-deleted results and no deleted one, "value" once any deleted result is seen, no entry
	 * when it has no results. generateReportData also tags split Top N generator ids, and
	 * handleReportSetting reads the tags to correct statuses.
	 */
	private Map<String, String> generatorId2Value = new HashMap<>();

	/**
	 * Generators collected by migrateReportSetting page by page but not saved there;
	 * handleReportSetting saves them after migrateReportInfo has filled generatorId2Value.
	 */
	private List<ReportGenerator> reportGeneratorList = Lists.newArrayList();

	@Autowired
	private SyslogReport SyslogReport;

	/**
	 * True when both instants fall on the same calendar day in the JVM default time zone, compared
	 * by era, year and day of year; migrateReportSetting uses it to push a daily schedule's first
	 * run to the next day.
	 */
	private static boolean isSameday(Date date1, Date date2) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);

		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		boolean sameDay = cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
				&& cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
				&& cal1.get(Calendar.DAY_OF_YEAR) == cal2
						.get(Calendar.DAY_OF_YEAR);
		return sameDay;
	}

	@Override
	public boolean migrateReport(MongoURIParamsV2 input) {
		// Filled by migrateReportSetting with generator id to creator, then read by
		// migrateReportInfo to set creator and user id on each result, so the setting step has to
		// run first.
		Map<String, User> reportSettingId2User = Maps.newHashMap();
		boolean reportSetting = migrateReportSetting(input,
				reportSettingId2User);
		boolean reportInfo = migrateReportInfo(input, reportSettingId2User);
		// Runs last because it needs the generators collected by migrateReportSetting and the tags
		// written by migrateReportInfo.
		boolean isSaveReportSetting = handleReportSetting();
		// All three steps have already run at this point, so a failure in one never skips the
		// others; the result is true only when all three returned true.
		return reportSetting && reportInfo & isSaveReportSetting;
	}

	/**
	 * Corrects each collected generator's status from its generatorId2Value tag, saves the list in
	 * slices of 100 and writes the Rpt_ReportInfo statistics row, which migrateReportSetting
	 * leaves unfinished on a normal run.
	 */
	private boolean handleReportSetting() {
		boolean isSaveReport = true;
		long startTime = System.currentTimeMillis();
		int count = reportGeneratorList.size();
		// Slices of 100: with 250 generators the loop takes [0,100), [100,200) and [200,250), the
		// last one cut short by the check below. The slices are views of reportGeneratorList, so
		// status changes land on the listed objects.
		for (int i = 0; i < count; i += 100) {
			List<ReportGenerator> reportGenerators = Lists.newArrayList();
			if (count < i + 100) {
				reportGenerators = reportGeneratorList.subList(i, count);
			} else {
				reportGenerators = reportGeneratorList.subList(i, i + 100);
			}
			for (ReportGenerator reportGenerator : reportGenerators) {
				// status keeps the value read here, so the firstExecute checks below see the
				// status as migrateReportSetting left it; a recurrent generator moved from 0 to 1
				// in this loop still gets firstExecute true.
				String status = reportGenerator.getStatus();
				String generatorId = reportGenerator.getGeneratorId();
				String dv7Status = generatorId2Value.get(generatorId);
				// A generator in status 5 without a live result (tag missing or "value") becomes
				// 6.
				if ("5".equals(status)
						&& !"executed"
								.equals(dv7Status)) {
					reportGenerator.setStatus("6");
				}
				Boolean isRecurrent = reportGenerator.getRecurrent();
				if (isRecurrent != null && isRecurrent) {
					// For recurrent generators, live results move status 0 to 1; with no tag at
					// all, status 1 falls back to 0, while a "value" tag leaves it at 1.
					if ("executed".equals(dv7Status)) {
						if ("0".equals(status)) {
							reportGenerator.setStatus("1");
						}
					} else {
						if ("1".equals(status)
								&& !"value"
										.equals(dv7Status)
								&& !"executed"
										.equals(dv7Status)) {
							reportGenerator.setStatus("0");
						}
					}
					if ("1".equals(status)) {
						reportGenerator.setFirstExecute(false);
					}
					if ("0".equals(status)) {
						reportGenerator.setFirstExecute(true);
					}
				}
			}
			// The migration sum is updated before the save, with the full generator count, so it
			// is applied even when this slice's save throws; a failed slice only clears
			// isSaveReport and later slices are still saved.
			try {
				long endTime = System.currentTimeMillis();
				long duration = (endTime - startTime) / 1000;
				migrationStatisticsService.modifyMigrationSum(null, null,
						"Rpt_ReportInfo", Long.valueOf(count),
						null, duration);
				reportGeneratorDBService.createReportGenerators(reportGenerators);
			} catch (Exception e) {
				isSaveReport = false;
				log.error(Utils.getErrorMsg(e));
			}
		}
		long endTime = System.currentTimeMillis();
		long duration = (endTime - startTime) / 1000;
		// An existing Failure row is left as it is, so a stop set from outside survives this step;
		// otherwise the row becomes SUCCESS or Failure from the slice results, with both counts
		// set to the generator count.
		MigrationStatistics settingStatus = migrationStatisticsService
				.queryMigrationStatisticsByTableName("Rpt_ReportInfo");
		if (settingStatus == null
				|| settingStatus.getStatus() != MigrationStatusEnum.Failure.getValue()) {
			migrationStatisticsService.upsertMgrationStatistics(
					isSaveReport ? MigrationStatusEnum.SUCCESS.getValue()
							: MigrationStatusEnum.Failure.getValue(), duration, " ",
					"Rpt_ReportInfo", Long.valueOf(count), Long.valueOf(count));
		}
		return isSaveReport;
	}

	/**
	 * Migrates Rpt_ReportResultInfo in pages of 100, building one Report per non-deleted document
	 * (two for a Top N result holding both device and interface lists) with its data, and tags
	 * generatorId2Value along the way. Returns true when the table is skipped, empty, stopped from
	 * outside or done, and false after recording Failure.
	 */
	private boolean migrateReportInfo(MongoURIParamsV2 input,
			Map<String, User> reportSettingId2User) {
		String tableName = "Rpt_ReportResultInfo";
		try {
			log.debug("start migrate report result info--{}", new Date());
			long migrationCount = 0;
			long sourceCount = 0;
			String errorMsg = "";
			List<Document> reportList = Lists.newArrayList();

			long startTime = System.currentTimeMillis();
			Report report = null;
			List<String> reportIds = null;
			Device device = new Device();
			try {
				/** 1.1) 数据搬移统计，记录正在执行 **/
				MigrationStatistics tableStatus = migrationStatisticsService
						.queryMigrationStatisticsByTableName(tableName);
				// A finished row means the table is not read again and generatorId2Value is not
				// reset, so handleReportSetting then sees the tags already held by the field.
				if (tableStatus != null
						&& (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS
								.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure
								.getValue())) {
					return true;
				}

				long count = dv7DataMovePersistence.count(input, tableName);
				// Marks the table RUN with the source count before paging; an empty source is
				// finished at once as SUCCESS.
				migrationStatisticsService.upsertMgrationStatistics(
						MigrationStatusEnum.RUN.getValue(), 0L, errorMsg,
						tableName, count, migrationCount);
				if (count <= 0) {
					migrationStatisticsService.upsertMgrationStatistics(
							MigrationStatusEnum.SUCCESS.getValue(), 0L,
							errorMsg, tableName, count, migrationCount);
					return true;
				}
				sourceCount = count;
				int j = 1;
				// Reset here and filled over the whole table before handleReportSetting reads it.
				generatorId2Value = Maps.newHashMap();
				// The keywords are read once and passed to every syslog result.
				List<SyslogKeyWords> syslogKeyWords = sysLogKeyWordsPersistence
						.queryAllKeyWords();
				// i only counts pages down while j is the 1-based page number: for 250 source
				// documents i takes 250, 150 and 50, so pages 1, 2 and 3 are read.
				for (long i = count; i > 0; i -= 100L) {
					tableStatus = migrationStatisticsService
							.queryMigrationStatisticsByTableName(tableName);

					// Re-read on every page, so an outside change of the status stops paging
					// between pages. The row then keeps the status found (a stop sets Failure).
					if (tableStatus != null
							&& (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS
									.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure
									.getValue())) {
						migrationStatisticsService.upsertMgrationStatistics(
								tableStatus.getStatus(), 0L,
								null, tableName, count, migrationCount);
						return true;
					}
					// Each page builds its own reports list, which is saved before the next page
					// is read.
					reportList = dv7DataMovePersistence.selectByPage(input,
							tableName, j, 100L);
					j++;
					reportIds = Lists.newArrayList();
					List<Report> reports = new ArrayList<>();
					for (Document bsonObject : reportList) {
						String reportSettingId = bsonObject
								.getString("ReportId");
						String reportGeneratorId = StringUtils
								.resetId(reportSettingId);
						Boolean isDelete = bsonObject
								.getBoolean("IsDelete");
						// IsDelete must be present: a missing value unboxes null, throws, and the
						// table ends as Failure. A deleted result is not migrated but tags its
						// generator.
						if (isDelete) {
							generatorId2Value.put(reportGeneratorId,
									"value");
							continue;
						}

						// "executed" is only written over a missing or "executed" tag, while a
						// deleted result writes "value" over anything, so one deleted result marks
						// the generator "value" whatever the order of documents.
						if (!"value".equals(generatorId2Value
								.get(reportGeneratorId))) {
							generatorId2Value.put(reportGeneratorId,
									"executed");
						}
						// Counts migrated results; a Top N result that splits adds its extra
						// report further down.
						migrationCount++;
						report = new Report();

						String id = bsonObject
								.getString("_id");
						reportIds.add(id);
						// The Report id is the reset form of the source _id, while the child-data
						// queries below still match ReportResultId against the raw id.
						String reportId = StringUtils.resetId(id);
						report.setReportId(reportId);
						String name = bsonObject
								.getString("Name");
						if (!Utils.isEmpty(name)) {
							report.setReportName(name);
						}
						report.setGeneratorId(reportGeneratorId);

						// The user is keyed by the reset ReportId, the same key
						// migrateReportSetting used as generator id; results whose setting was
						// dropped there keep no creator.
						if (reportSettingId2User.containsKey(StringUtils
								.resetId(reportSettingId))) {
							User user = reportSettingId2User.get(StringUtils
									.resetId(reportSettingId));
							report.setCreator(user.getUserName());
							report.setUserId(user.getUserId());
						}

						// Source dates are stored on the Report as epoch milliseconds.
						Date st = bsonObject
								.getDate("StartTime");
						if (st != null) {
							report.setStartTime(st.getTime());
						}

						Date et = bsonObject
								.getDate("EndTime");
						if (et != null) {
							report.setEndTime(et.getTime());
						}

						Date generateTime = bsonObject
								.getDate("CreateTime");
						if (generateTime != null) {
							report.setGenerateTime(generateTime.getTime());
						}
						Integer kind = bsonObject
								.getInteger("Kind");

						/**
						 * 获取ReportDevices
						 */
						Object deviceInfo = bsonObject
								.get("ReportDevices");
						// Each ReportDevices element has to convert to a JSONObject with an _id
						// and, for traffic reports, a Ports list; the helpers below read it that
						// way.
						List<Object> listTemp = new ArrayList<>();
						if (deviceInfo != null) {
							listTemp = Utils.castList(deviceInfo, Object.class);
						}
						// Filled by getDevId2Indexes with raw source ids as keys, for the
						// MergeType 3 port traffic query.
						Map<String, List<String>> dv7DevId2Indexes = Maps
								.newHashMap();
						List<String> deviceIds = generateDevids(listTemp);
						// Loads the configured devices by reset id with a fixed field list;
						// generateSensorTraffic may add more devices it finds in the data to
						// devId2Device.
						List<Device> devices = deviceDBService.queryIn(
								deviceIds, new String[] {
										"_id",
										"sysName",
										"moduleType",
										"ipAddr",
										"macAddr",
										"siteName",
										"networkName",
										"deviceType",
										"extInfo", });
						Map<String, Device> devId2Device = new HashMap<>();

						if (!Utils.isEmpty(devices)) {
							for (Device dev : devices) {
								devId2Device.put(dev.getId(), dev);
							}
						}
						Map<String, String> devIdIndex2Name = new HashMap<>();
						// For traffic results only, names each configured port: interfaces are
						// keyed "deviceId_portIndex", and wiredCount ends as the number of
						// interfaces found, which every placeholder entry reports as its count.
						int wiredCount = 0;
						// Kind is checked for null here, as it is further down.
						if (kind != null && kind == 1) {
							Map<String, List<String>> devId2Indexes = getDevId2Indexes(
									listTemp, dv7DevId2Indexes);
							if (devId2Indexes != null
									&& devId2Indexes.size() > 0) {
								List<Interface> interfaces = interfaceDBService
										.queryIntfsByDevIds(devId2Indexes,
												new String[] {
														"deviceId",
														"name",
														"portIndex", });
								if (!Utils.isEmpty(interfaces)) {
									for (Interface inter : interfaces) {
										wiredCount++;
										String key = inter.getDeviceId() + "_"
												+ inter.getPortIndex();
										devIdIndex2Name.put(key,
												inter.getName());
									}
								}
							}
						}

						JSONArray jsonArray = new JSONArray();
						// Child data is selected by the raw result _id in ReportResultId, with no
						// sort.
						List<QueryParam> params = new ArrayList<>();
						QueryParam qryParam = new QueryParam();
						qryParam.setKey("ReportResultId");
						qryParam.setValue(id);
						qryParam.setType("is");
						params.add(qryParam);
						Map<String, Integer> sorts = new HashMap<>();
						String type = "syslog";
						if (kind != null) {
							List<String> recordIds = new ArrayList<>();
							// Traffic results: every distinct "devId_ifIndex" with sensor data
							// goes into recordIds, so the placeholder loop skips ports that
							// already have data.
							if (kind == 1) {
								report.setType("wiredTraffic");
								List<Document> repResData = dv7DataMovePersistence
										.selectByCondition(input,
												"Rpt_SensorData", params, sorts);
								type = report.getType();
								if(!Utils.isEmpty(repResData)){
									for (Document document : repResData) {
										Integer indexeKey = document.getInteger("ifIndex");
										String devId = StringUtils.resetId(document
												.getString("DevId"));
										if (!(recordIds.contains(devId+"_"+indexeKey))) {
											recordIds.add(devId+"_"+indexeKey);
										}
									}
									// generateSensorTraffic keeps only the rows of this result and
									// groups them into one entry per port.
									jsonArray = generateSensorTraffic(
											report.getReportId(), repResData,
											devId2Device);
								}
								// For MergeType 3 the sensor entries are replaced by entries built
								// from Rpt_PortTrafficData over the result's StartTime to EndTime
								// range; recordIds keeps the keys from both sources.
								Integer mergeType = bsonObject.getInteger("MergeType");
								if(mergeType != null && mergeType == 3 ){
									jsonArray = handReportPortTraffic(input,reportGeneratorId, dv7DevId2Indexes,st, et, devId2Device, recordIds);
								}
							}

							// Syslog results record each device with data; generateSyslogData
							// returns nothing when none of the configured devices was found
							// locally.
							if (kind == 2) {
								type = "syslog";
								report.setType(type);
								List<Document> repResData = dv7DataMovePersistence
										.selectByCondition(input,
												"Rpt_SyslogData", params, sorts);
								if (!Utils.isEmpty(repResData)) {

									for (Document document : repResData) {
										String devId = StringUtils.resetId(document
												.getString("DevId"));
										recordIds.add(devId);
									}
									JSONArray jsonArrayTemp = generateSyslogData(
											report.getReportId(), repResData,
											devices, syslogKeyWords);
									jsonArray.addAll(jsonArrayTemp);
								}
							}

							// Inventory results replace jsonArray with one entry per data row and
							// attach it to the report right away.
							if (kind == 4) {
								report.setType("deviceInventory");
								List<Document> repResData = dv7DataMovePersistence
										.selectByCondition(input,
												"Rpt_InventoryData",
												params, sorts);
								type = report.getType();
								jsonArray = generateReportInventoryData(
										report.getReportId(), repResData,
										devId2Device);
								report.setReportDatas(jsonArray);
							}

							JSONObject dataRes = null;
							JSONArray contentArray = null;
							// Adds an entry for every configured device or port that has no data,
							// so each selected item appears in the report. device becomes an
							// empty Device when its id is not in devId2Device.
							for (int k = 0; k < listTemp.size(); k++) {
								Object object = listTemp.get(k);
								JSONObject jsonObject = (JSONObject) JSON
										.toJSON(object);
								String devId = StringUtils
										.resetId(jsonObject.getString("_id"));
								device = devId2Device.containsKey(devId) ? devId2Device.get(devId) : new Device();
								// Each configured port not in recordIds gets an entry with an
								// empty traffic series; an interface name missing from
								// devIdIndex2Name shows as N/A.
								if (kind == 1) {
									Object ports = jsonObject.get("Ports");
									List<Integer> portsInt = Utils.castList(ports,
											Integer.class);
									for (Integer port : portsInt) {
										String key = devId + "_" + port;
										if(recordIds.contains(key)){
											continue;
										}
										dataRes = new JSONObject();
										if (device != null) {
											dataRes.put("deviceIP",device.getIpAddr());
											dataRes.put("site",device.getSiteName());
											dataRes.put("moduleType",device.getModuleType());
											dataRes.put("ifname", devIdIndex2Name.get(key) == null ? "N/A":devIdIndex2Name.get(key));
											dataRes.put("macAddr",device.getMacAddr());
											dataRes.put("systemName", device
													.getSysName());
											dataRes.put("network", device
													.getNetworkName());
										}
										
										dataRes.put("deviceId", devId);
										dataRes.put("ifIndex", port);
										dataRes.put("count", wiredCount + "");
										contentArray = new JSONArray();
										dataRes.put("content",contentArray);
										JSONObject dataObject = new JSONObject();
										dataObject.put("contentKey","traffic");
										JSONArray dataArray = new JSONArray();
										dataObject.put("data",dataArray);
										contentArray.add(dataObject);
										jsonArray.add(dataRes);
									}
								}

								// Syslog placeholders are per device, not per port, each with an
								// empty data list.
								if (kind == 2) {
									if(recordIds.contains(devId)){
										continue;
									}
									dataRes = new JSONObject();
									JSONArray data = new JSONArray();
									dataRes.put("data",data);
									if (device != null) {
										dataRes.put(
												"deviceType",
												device.getDeviceType());
										dataRes.put(
												"site",
												device.getSiteName());
										dataRes.put(
												"systemName",
												device.getSysName());
										dataRes.put(
												"moduleType",
												device.getModuleType());
										dataRes.put(
												"deviceIP",
												device.getIpAddr());
										dataRes.put(
												"network",
												device.getNetworkName());
										dataRes.put(
												"macAddr",
												device.getMacAddr());
									}
									dataRes.put("deviceId",
											devId);
									jsonArray.add(dataRes);
								}
							}
						}

						report.setIsExpired(false);
						List<Report> reportsTemp = new ArrayList<>();
						// Traffic and syslog data go to buildReportItem instead of the report's
						// own data, both with an empty GeneratorDevice list; the syslog call uses
						// the reset report id and type "syslog".
						if (kind != null && kind == 1) {
							reportItemDBService.buildReportItem(
									report.getReportId(), report.getType(),
									jsonArray, new ArrayList<>());
							reportsTemp.add(report);
						} else {
							if (kind != null && kind == 2) {
								List<GeneratorDevice> generatorDevices = Lists
										.newArrayList();
								reportItemDBService.buildReportItem(reportId,
										type, jsonArray, generatorDevices);
							} else {
								// Other kinds keep the data on the report; for a Top N result
								// jsonArray is still empty here and generateReportData replaces it
								// once it finds a metric list.
								report.setReportDatas(jsonArray);
							}

							if (kind != null && kind == 3) {
								report.setType("topN");
								List<Document> repResData = dv7DataMovePersistence
										.selectByCondition(input,
												"Rpt_ResultDataInfo",
												params, sorts);
								type = report.getType();
								List<Report> topNReports = generateReportData(
										reportSettingId, report, type,
										repResData, devId2Device);
								// A split Top N result yields two reports, so one extra is
								// counted: with 2 reports migrationCount grows by 1.
								if (topNReports.size() > 1) {
									migrationCount = migrationCount
											+ topNReports.size() - 1;
								}
								reportsTemp.addAll(topNReports);
							} else {
								reportsTemp.add(report);
							}
						}
						reports.addAll(reportsTemp);
					}
					// A failed page is logged and ends the table as Failure.
					try {
						reportDBService.createReports(reports);
					} catch (Exception e) {
						log.error("insert data fail --{}", report);
						throw e;
					}
					// After each saved page, passes the running migrated total and the seconds
					// since the table started.
					long endTime = System.currentTimeMillis();
					long duration = (endTime - startTime) / 1000;
					migrationStatisticsService.modifyMigrationSum(null, null,
							tableName, migrationCount, null, duration);
				}
			} catch (Exception e) {
				// Any failure inside paging, including a failed save or a missing field, marks the
				// table Failure with the counts reached so far.
				log.error("migrate data fail --{}", e);
				log.error("report --{}", report);
				long endTime = System.currentTimeMillis();
				long duration = (endTime - startTime) / 1000;
				migrationStatisticsService.upsertMgrationStatistics(
						MigrationStatusEnum.Failure.getValue(), duration,
						errorMsg, tableName, sourceCount, migrationCount);
				return false;
			}
			// Reached after all pages: the table becomes SUCCESS with its source and migrated
			// counts.
			long endTime = System.currentTimeMillis();
			long duration = (endTime - startTime) / 1000;
			migrationStatisticsService.upsertMgrationStatistics(
					MigrationStatusEnum.SUCCESS.getValue(), duration, errorMsg,
					tableName, sourceCount, migrationCount);
			log.debug("end migrate report result info --{},耗时 {} 秒", new Date(),
					duration);
			return true;
		} catch (Exception e) {
			// Only failures outside the inner try, such as one thrown by the inner catch itself,
			// arrive here; they record Failure with the exception message.
			log.error("migrate data fail --{}", e);
			migrationStatisticsService.modifyMigrationSum(
					MigrationStatusEnum.Failure.getValue(), e.getMessage(),
					tableName, null, null, null);
			return false;
		}
	}

	/**
	 * Builds traffic entries for a MergeType 3 result from Rpt_PortTrafficData, with a "map"
	 * condition on DevId built from devId2Indexes (raw source ids) and an "lg" condition on
	 * ExecTime with st and et, and adds each row's "devId_ifIndex" to the caller's recordIds.
	 * Returns an empty array when no row comes back.
	 */
	private JSONArray handReportPortTraffic(MongoURIParamsV2 input,String reportGeneratorId, Map<String, List<String>> devId2Indexes,
			Date st, Date et, Map<String, Device> devId2Device, List<String> recordIds) {
		JSONArray jsonArray= new JSONArray();
		List<QueryParam> params = new ArrayList<>();
		QueryParam qryParam = new QueryParam();
		qryParam.setKey("DevId");
		qryParam.setValue(devId2Indexes);
		qryParam.setType("map");
		params.add(qryParam);
		
		qryParam = new QueryParam();
		qryParam.setKey("ExecTime");
		List<Date> times = Lists.newArrayList();
		times.add(st);
		times.add(et);
		qryParam.setValues(times);
		qryParam.setType("lg");
		Map<String, Integer> sorts = new HashMap<>();
		params.add(qryParam);
		List<Document> portTrafficData = dv7DataMovePersistence
				.selectByCondition(input,
						"Rpt_PortTrafficData", params, sorts);
		if (Utils.isEmpty(portTrafficData)) {
			portTrafficData = Lists.newArrayList();
		}
		if (!Utils.isEmpty(portTrafficData)) {
			for (Document document : portTrafficData) {
				Integer indexeKey = document.getInteger("ifIndex");
				String devId = StringUtils.resetId(document
						.getString("DevId"));
				if (!(recordIds.contains(devId+"_"+indexeKey))) {
					recordIds.add(devId+"_"+indexeKey);
				}
			}
			// Passes null as reportId; generateSensorTraffic treats an empty reportId as "keep
			// every row and read the non-Avg speed fields".
			jsonArray = generateSensorTraffic(null,portTrafficData, devId2Device);
		}
		return jsonArray;
	}

	/**
	 * Maps each configured device with a non-empty Ports list to its ports as strings, twice:
	 * under the reset id in the returned map and under the raw source id in dv7DevId2Indexes, both
	 * holding the same list. For {_id: X, Ports: [1, 3]} both maps get ["1", "3"]; devices without
	 * ports appear in neither.
	 */
	private Map<String, List<String>> getDevId2Indexes(List<Object> listTemp,
			Map<String, List<String>> dv7DevId2Indexes) {
		Map<String, List<String>> devId2Indexes = new HashMap<>();
		for (int k = 0; k < listTemp.size(); k++) {
			Object object = listTemp.get(k);
			JSONObject jsonObject = (JSONObject) JSON.toJSON(object);
			String dev7DevId = jsonObject.getString("_id");
			String devId = StringUtils.resetId(dev7DevId);
			Object ports = jsonObject.get("Ports");
			List<Integer> portInteger = Utils
					.castList(ports, Integer.class);
			if (!Utils.isEmpty(portInteger)) {
				List<String> portStrs = new ArrayList<>();
				portInteger.forEach((str) -> {
					portStrs.add(String.valueOf(str));
				});
				devId2Indexes.put(devId, portStrs);
				dv7DevId2Indexes.put(dev7DevId, portStrs);
			}
		}
		return devId2Indexes;
	}

	/**
	 * Returns the reset id of every configured device in list order, duplicates included.
	 */
	private List<String> generateDevids(List<Object> listTemp) {
		List<String> deviceIds = new ArrayList<>();
		for (int k = 0; k < listTemp.size(); k++) {
			Object object = listTemp.get(k);
			JSONObject jsonObject = (JSONObject) JSON.toJSON(object);
			String devId = jsonObject.getString("_id");
			String deviceId = StringUtils.resetId(devId);
			deviceIds.add(deviceId);
		}
		return deviceIds;
	}

	/**
	 * Builds one inventory entry per row of this result: the row's own fields first, then site,
	 * network, type, model and system name from the local device where one is found, plus service,
	 * warranty, keeper, purchase and vendor fields. deviceId keeps the raw DevId.
	 */
	private JSONArray generateReportInventoryData(String reportId,
			List<Document> repResData, Map<String, Device> devId2Device) {
		JSONArray jsonArray = new JSONArray();
		Device device = null;
		for (Document document : repResData) {
			String reportResultId = StringUtils.resetId(document
					.getString("ReportResultId"));
			if (!reportId.equalsIgnoreCase(reportResultId)) {
				continue;
			}
			String devId = StringUtils.resetId(document
					.getString("DevId"));
			// Devices missing from devId2Device are queried one by one and not cached, so repeated
			// rows query again; a null result leaves only the row's own fields.
			if (devId2Device.containsKey(devId)) {
				device = devId2Device.get(devId);
			} else {
				device = deviceDBService
						.queryBy(
								devId,
								new String[] {
										"_id",
										"macAddr",
										"moduleType",
										"ipAddr",
										"siteName",
										"deviceType",
										"sysName",
										"networkName" });
			}
			JSONObject jsonObject = new JSONObject();
			String sysName = document.getString("Name");
			jsonObject.put("deviceId",
					document.getString("DevId"));
			jsonObject.put("serialNumber",
					document.getString("SerialNumber"));
			jsonObject.put("site",
					document.getString("ProbeName"));
			jsonObject.put("network",
					document.getString("ProbeLocation"));
			jsonObject.put("deviceType",
					document.getString("DevL1Class"));
			jsonObject.put("moduleType",
					document.getString("Model"));
			jsonObject.put("macAddr",
					document.getString("MAC"));
			// An empty name shows as N/A, here and for the device's sysName below.
			if (Utils.isEmpty(sysName) || "".equalsIgnoreCase(sysName)) {
				sysName = "N/A";
			}
			jsonObject.put("systemName", sysName);
			jsonObject.put("deviceIP",
					document.getString("IP"));
			jsonObject.put("fwVersion",
					document.getString("FWVersion"));
			jsonObject.put("hwVersion",
					document.getString("HWVersion"));
			if (device != null) {
				jsonObject.put("site", device.getSiteName());
				jsonObject.put("network", device.getNetworkName());
				jsonObject.put("deviceType",
						device.getDeviceType());
				jsonObject.put("moduleType",
						device.getModuleType());
				String sysNameTemp = device.getSysName();
				if (Utils.isEmpty(sysNameTemp) || "".equalsIgnoreCase(sysNameTemp)) {
					sysNameTemp = "N/A";
				}
				jsonObject.put("systemName", sysNameTemp);
				jsonObject.put("serviceVendor",
						device.getServiceVendor() == null ? "" : device
								.getServiceVendor());
				if (device.getWarrantlyExpiration() != null) {
					jsonObject.put("warrantlyExpiration",
							device.getWarrantlyExpiration());
				}
				jsonObject.put("keeper",
						device.getKeeper() == null ? "" : device.getKeeper());
				if (device.getPurchaseData() != null) {
					jsonObject.put("purchaseData", device.getPurchaseData());
				}
				jsonObject.put("serviceContact",
						device.getServiceContact() == null ? "" : device
								.getServiceContact());
				jsonObject
						.put("vendor",
								device.getVendor() == null ? "" : device.getVendor());
			}

			jsonArray.add(jsonObject);
		}

		return jsonArray;
	}

	/**
	 * Turns sensor or port traffic rows into one entry per "devId_ifIndex", each with device
	 * details, interface name, a count and a traffic series of rx/tx samples with times. An empty
	 * reportId keeps every row and reads ReceivedSpeed/TransmittedSpeed; otherwise only rows of
	 * that result are kept and the Avg fields are read. Devices it has to look up are added to
	 * devId2Dev, which is the caller's map.
	 */
	private JSONArray generateSensorTraffic(String reportId,
			List<Document> repResData, Map<String, Device> devId2Dev) {
		List<String> deviceIds = new ArrayList<>();
		Map<String, List<String>> deviceId2Indexes =  Maps.newHashMap();
		// First pass: collects unknown devices and the ifIndex values per device for the interface
		// query; a missing ifIndex is listed as an empty string.
		for (Document document : repResData) {
			String reportResultId = StringUtils.resetId(document
					.getString("ReportResultId"));
			if (!Utils.isEmpty(reportId) && !reportId.equalsIgnoreCase(reportResultId)) {
				continue;
			}
			String devId = StringUtils.resetId(document
					.getString("DevId"));
			if (!devId2Dev.containsKey(devId)) {
				if (!deviceIds.contains(devId)) {
					deviceIds.add(devId);
				}
			}

			Integer indexeKey = document.getInteger("ifIndex");
			String index = "";
			if (indexeKey != null) {
				index = String.valueOf(indexeKey);
			}
			if(deviceId2Indexes.containsKey(devId)){
				deviceId2Indexes.get(devId).add(index);
			}else{
				List<String> indexList = Lists.newArrayList();
				indexList.add(index);
				deviceId2Indexes.put(devId, indexList);
			}
		}

		List<Device> devices = deviceDBService.queryIn(deviceIds, new String[] {
				"_id", "sysName",
				"moduleType", "ipAddr",
				"macAddr", "siteName",
				"networkName", "deviceType",
				"extInfo" });
		if (!Utils.isEmpty(devices)) {
			for (Device dev : devices) {
				devId2Dev.put(dev.getId(), dev);
			}
		}

		List<Interface> interfaces = interfaceDBService.queryIntfsByDevIds(
				deviceId2Indexes, new String[] {
						"deviceId",
						"name", "index", });
		// count is the number of interfaces found for all rows together, and every entry carries
		// it as a string.
		int count = 0;
		if(Utils.isEmpty(interfaces)){
			interfaces = Lists.newArrayList();
		}
		count = interfaces.size();

		Map<String, String> devIndex2IndexName = new HashMap<>();
		// Names are keyed "deviceId_index" from the interface's index field; a null name becomes
		// N/A.
		for(Interface anInter:interfaces){
			String deviceId = anInter.getDeviceId();
			int index = anInter.getIndex();
			String indexName = anInter.getName() == null ? "N/A" : anInter.getName();
			devIndex2IndexName.put(deviceId + "_" + index, indexName);
		}
		// Starts as an empty Device and is reset to an empty Device for a row whose id is
		// unknown.
		Device device = new Device();

		JSONArray jsonArray = new JSONArray();
		Map<String, JSONArray> devIdIndex2JsonArray = new HashMap<>();
		// Second pass groups rows: the first row of a key creates its entry, later rows append to
		// that entry's data array. Rows (A,1,t1), (A,1,t2), (B,2,t1) give two entries, A_1 with
		// two samples and B_2 with one, in order of first appearance.
		for (Document document : repResData) {
			String reportResultId = StringUtils.resetId(document
					.getString("ReportResultId"));
			if (!Utils.isEmpty(reportId) && !reportId.equalsIgnoreCase(reportResultId)) {
				continue;
			}
			Integer indexeKey = document.getInteger("ifIndex");
			String devId = StringUtils.resetId(document
					.getString("DevId"));
			String key = devId + "_" + indexeKey;
			device = devId2Dev.containsKey(devId) ? devId2Dev.get(devId) : new Device();
			if (devIdIndex2JsonArray.containsKey(devId + "_" + indexeKey)) {
				JSONObject portTraffic = new JSONObject();
				if (Utils.isEmpty(reportId)) {
					// Speeds are multiplied by 8. Each kept row needs ExecTime and the chosen
					// speed fields; a missing one throws when unboxed or dereferenced.
					portTraffic.put("rx", document.getDouble("ReceivedSpeed") * 8);
					portTraffic.put("tx", document.getDouble("TransmittedSpeed") * 8);
				} else {
					portTraffic.put("rx", document.getDouble("ReceivedSpeedAvg") * 8);
					portTraffic.put("tx", document.getDouble("TransmittedSpeedAvg") * 8);
				}
				portTraffic.put("time",
						document.getDate("ExecTime").getTime());
				devIdIndex2JsonArray.get(devId + "_" + indexeKey).add(
						portTraffic);
			} else {
				JSONObject wireObject = new JSONObject();
				if (device != null) {
					wireObject.put("deviceIP", device.getIpAddr());
					wireObject.put("site", device.getSiteName());
					wireObject.put("moduleType", device.getModuleType() == null ? "N/A":device.getModuleType());
					wireObject.put("ifname", devIndex2IndexName.get(key) == null ? "N/A" : devIndex2IndexName.get(key));
					wireObject.put("systemName", device.getSysName() == null ? "N/A":device.getSysName());
					wireObject.put("network", device.getNetworkName());
					wireObject.put("macAddr", device.getMacAddr() == null ? "N/A":device.getMacAddr());
				}
				wireObject.put("count", count + "");
				wireObject.put("deviceId", devId);
				wireObject.put("ifIndex", indexeKey);

				JSONArray contentArary = new JSONArray();
				wireObject.put("content", contentArary);
				JSONObject dataObject = new JSONObject();
				dataObject.put("contentKey",
						"traffic");
				JSONArray dataArray = new JSONArray();
				dataObject.put("data", dataArray);
				contentArary.add(dataObject);
				JSONObject portTraffic = new JSONObject();
				if (Utils.isEmpty(reportId)) {
					portTraffic.put("rx", document.getDouble("ReceivedSpeed") * 8);
					portTraffic.put("tx", document.getDouble("TransmittedSpeed") * 8);
				} else {
					portTraffic.put("rx", document.getDouble("ReceivedSpeedAvg") * 8);
					portTraffic.put("tx", document.getDouble("TransmittedSpeedAvg") * 8);
				}
				portTraffic.put("time",
						document.getDate("ExecTime").getTime());
				dataArray.add(portTraffic);
				devIdIndex2JsonArray.put(devId + "_" + indexeKey, dataArray);
				jsonArray.add(wireObject);
			}
		}
		return jsonArray;
	}

	/**
	 * Turns this result's syslog rows into SysLog objects (reset device id, message, severity
	 * name, ExcTime) and hands them with the keywords and devices to SyslogReport.getSyslogs,
	 * whose array is returned. Returns an empty array when no configured device was found; rows
	 * without DevId are skipped.
	 */
	private JSONArray generateSyslogData(String reportId,
			List<Document> repResData, List<Device> devices,
			List<SyslogKeyWords> syslogKeyWords) throws Exception {
		if (Utils.isEmpty(devices)) {
			return new JSONArray();
		}
		List<SysLog> sysLogs = new ArrayList<>();
		devices = Utils.makeDevices(devices);
		for (Document document : repResData) {
			String reportResultId = StringUtils.resetId(document
					.getString("ReportResultId"));
			if (!reportId.equalsIgnoreCase(reportResultId)) {
				continue;
			}
			String devId = document.getString("DevId");
			if (Utils.isEmpty(devId)) {
				continue;
			}
			devId = StringUtils.resetId(document
					.getString("DevId"));
			Date excTime = document.getDate("ExcTime");
			Integer severity = document.getInteger("Severity");
			String message = document.getString("Message");
			// Severity must be present, as generateSeverity unboxes it.
			String severityStr = generateSeverity(severity);
			SysLog sysLog = new SysLog();
			sysLog.setDeviceId(devId);
			sysLog.setMessage(message);
			sysLog.setSeverity(severityStr);
			sysLog.setCreateTime(excTime);
			sysLogs.add(sysLog);
		}
		return SyslogReport.getSyslogs(sysLogs, syslogKeyWords, devices);
	}

	/**
	 * Builds the Top N report or reports from the first Rpt_ResultDataInfo row of this result:
	 * cpu, memory and response-time lists become device Top N sections, rx and tx lists become
	 * interface Top N sections. With sections of both groups it returns a new deviceTopN report
	 * plus the given report turned into wiredTopN; with one group the given report takes that
	 * type; with none it is returned unchanged.
	 */
	private List<Report> generateReportData(String reportSettingId,
			Report report, String type, List<Document> repResData,
			Map<String, Device> devId2Device) {
		List<Report> reports = new ArrayList<>();
		String repId = report.getReportId();
		Device device = null;
		Interface anInterface = null;
		Map<String, Interface> mapInterface = new HashMap<>();
		// 设备接口流量
		JSONArray jsonArray = new JSONArray();
		// 设备性能Top N
		JSONArray jsonDevTopArray = new JSONArray();
		// 接口流量Top N
		JSONArray jsonWiredTopArray = new JSONArray();
		boolean isDevtop = false;
		boolean isWiredTop = false;
		List<String> devTopNDeviceIds = Lists.newArrayList();
		List<String> wiredTopNDeviceIds = Lists.newArrayList();
		// The break at the end of the body stops after the first row whose ReportResultId matches;
		// rows of other results are skipped before it.
		for (Document document : repResData) {
			String reportResultId = StringUtils.resetId(document
					.getString("ReportResultId"));
			if (!repId.equalsIgnoreCase(reportResultId)) {
				continue;
			}
			if ("wiredTraffic".equalsIgnoreCase(type)) {
				Object wiredTrafficObj = document
						.get("WiredTrafficList");
				if (wiredTrafficObj != null) {
					JSONObject wireJson = (JSONObject) JSON
							.toJSON(wiredTrafficObj);
					Set<String> keys = wireJson.keySet();
					for (String key : keys) {
						String devId = StringUtils.resetId(key);
						if (devId2Device.containsKey(devId)) {
							device = devId2Device.get(devId);
						} else {
							device = deviceDBService
									.queryBy(
											devId,
											new String[] {
													"_id",
													"macAddr",
													"moduleType",
													"ipAddr",
													"siteName",
													"deviceType",
													"sysName",
													"networkName" });
							devId2Device.put(devId, device);
						}
						JSONArray arrayTemp = (JSONArray) wireJson.get(key);
						JSONArray array = (JSONArray) arrayTemp.get(0);
						Integer indexeKey = (Integer) array.get(0);
						if (mapInterface.containsKey(devId + "_" + indexeKey)) {
							anInterface = mapInterface.get(devId + "_"
									+ indexeKey);
						} else {
							anInterface = interfaceDBService
									.queryBaseInfoByDevIdAndPortIndex(devId,
											String.valueOf(indexeKey),
											new String[] { "name", });
							mapInterface.put(devId + "_" + indexeKey, anInterface);
						}
						JSONObject wireObject = new JSONObject();
						if (device != null) {
							wireObject.put("deviceIP",
									device.getIpAddr());
							wireObject.put("site", device.getSiteName());
							wireObject.put("moduleType",
									device.getModuleType());
							wireObject.put("ifname",
									anInterface.getName());
							wireObject.put("deviceMAC",
									device.getMacAddr());
							wireObject.put("systemName",
									device.getSysName());
							wireObject.put("network",
									device.getNetworkName());
							wireObject.put("macAddr",
									device.getMacAddr());
						}
						wireObject.put("deviceId", devId);
						wireObject.put("ifIndex", indexeKey);
						JSONArray contentArary = new JSONArray();
						wireObject.put("content",
								contentArary);
						JSONObject dataObject = new JSONObject();
						dataObject.put("contentKey",
								"traffic");
						JSONArray dataArray = new JSONArray();
						dataObject.put("data", dataArray);
						contentArary.add(dataObject);
						JSONArray dataarray = (JSONArray) array.get(1);
						for (int k = 0; k < dataarray.size(); k++) {
							JSONObject jsonObject = (JSONObject) dataarray
									.get(k);
							JSONObject jsonDv8Value = new JSONObject();
							jsonDv8Value
									.put("rx",
											jsonObject
													.getDoubleValue("ReceivedSpeedAvg") * 8);
							jsonDv8Value
							.put("tx",
									jsonObject
									.getDoubleValue("TransmittedSpeedAvg") * 8);
							jsonDv8Value
									.put("time",
											jsonObject.getDate(
													"ExecTime").getTime());
							dataArray.add(jsonDv8Value);
						}
						jsonArray.add(wireObject);
					}

				}
			}
			if ("topN".equalsIgnoreCase(type)) {
				// Holds the first cpu or memory entry per device, later used to fill an empty name
				// or IP in rx and tx entries.
				Map<String, JSONObject> map = com.google.common.collect.Maps
						.newHashMap();
				if (document.get("CpuUtilizationList") != null) {
					Object cpuUtilizationList = document
							.get("CpuUtilizationList");
					JSONObject cpuData = new JSONObject();
					cpuData.put("contentKey",
							"cpu");
					JSONArray data = new JSONArray();
					cpuData.put("data", data);
					List<Object> listTemp = Utils.castList(cpuUtilizationList,
							Object.class);
					if (!Utils.isEmpty(listTemp)) {
						for (int k = 0; k < listTemp.size(); k++) {
							Object object = listTemp.get(k);
							JSONObject jsonObject = (JSONObject) JSON
									.toJSON(object);
							JSONObject dataObj = new JSONObject();
							String devId = StringUtils.resetId(jsonObject
									.getString("DevId"));

							String devName = jsonObject
									.getString("DevName");
							if (Utils.isEmpty(devName) || "".equalsIgnoreCase(devName)) {
								devName = "N/A";
							}
							String devIp = jsonObject.getString("DevIP");
							String sensorValue = jsonObject
									.getString("SensorValue");
							// Devices not yet known are collected for one bulk query after the
							// loop.
							if (!devId2Device.containsKey(devId)) {
								if (!devTopNDeviceIds.contains(devId)) {
									devTopNDeviceIds.add(devId);
								}
							}
							dataObj.put("deviceId", devId);
							dataObj.put("deviceIP", devIp);
							dataObj.put("deviceName",
									devName == null ? "N/A" : devName);
							if (!map.containsKey(devId)) {
								map.put(devId, dataObj);
							}
							dataObj.put("value", sensorValue);
							data.add(dataObj);
						}
					}
					isDevtop = true;
					jsonDevTopArray.add(cpuData);
				}

				if (document.get("MemoryUtilizationList") != null) {
					Object memoryUtilizationList = document
							.get("MemoryUtilizationList");
					JSONObject memData = new JSONObject();
					memData.put("contentKey",
							"memory");
					JSONArray data = new JSONArray();
					memData.put("data", data);
					List<Object> listTemp = Utils.castList(
							memoryUtilizationList, Object.class);
					if (!Utils.isEmpty(listTemp)) {
						for (int k = 0; k < listTemp.size(); k++) {
							Object object = listTemp.get(k);
							JSONObject jsonObject = (JSONObject) JSON
									.toJSON(object);
							JSONObject dataObj = new JSONObject();
							String devId = StringUtils.resetId(jsonObject
									.getString("DevId"));
							String devName = jsonObject
									.getString("DevName");
							String devIp = jsonObject
									.getString("DevIP");
							String sensorValue = jsonObject
									.getString("SensorValue");

							dataObj.put("deviceIP", devIp);
							dataObj.put("deviceId", devId);
							if (Utils.isEmpty(devName) || "".equalsIgnoreCase(devName)) {
								devName = "N/A";
							}
							if (!devId2Device.containsKey(devId)) {
								if (!devTopNDeviceIds.contains(devId)) {
									devTopNDeviceIds.add(devId);
								}
							}
							dataObj.put("deviceName", devName);
							if (!map.containsKey(devId)) {
								map.put(devId, dataObj);
							}
							dataObj.put("value", sensorValue);
							data.add(dataObj);
						}
					}
					isDevtop = true;
					jsonDevTopArray.add(memData);
				}

				// Response-time entries don't feed map, so only cpu and memory entries can fill rx
				// and tx gaps.
				if (document.get("ResponseTimeList") != null) {
					Object reponseTimeList = document
							.get("ResponseTimeList");
					JSONObject responseData = new JSONObject();
					responseData.put("contentKey",
							"responseTime");
					JSONArray data = new JSONArray();
					responseData.put("data", data);
					List<Object> listTemp = Utils.castList(reponseTimeList,
							Object.class);
					if (!Utils.isEmpty(listTemp)) {
						for (int k = 0; k < listTemp.size(); k++) {
							Object object = listTemp.get(k);
							JSONObject jsonObject = (JSONObject) JSON
									.toJSON(object);
							JSONObject dataObj = new JSONObject();
							String devId = StringUtils.resetId(jsonObject
									.getString("DevId"));
							String devName = jsonObject
									.getString("DevName");
							String devIp = jsonObject
									.getString("DevIP");
							String sensorValue = jsonObject
									.getString("SensorValue");
							dataObj.put("deviceIP", devIp);
							dataObj.put("deviceId", devId);
							if (Utils.isEmpty(devName) || "".equalsIgnoreCase(devName)) {
								devName = "N/A";
							}

							if (!devId2Device.containsKey(devId)) {
								if (!devTopNDeviceIds.contains(devId)) {
									devTopNDeviceIds.add(devId);
								}
							}
							dataObj.put("deviceName", devName);

							dataObj.put("value", sensorValue);
							data.add(dataObj);
						}
					}
					isDevtop = true;
					jsonDevTopArray.add(responseData);
				}

				if (document.get("WireThroughputRxList") != null) {
					Object wireThroughputRxList = document
							.get("WireThroughputRxList");
					JSONObject rxData = new JSONObject();
					rxData.put("contentKey", "rx");
					JSONArray data = new JSONArray();
					rxData.put("data", data);
					List<Object> listTemp = Utils.castList(wireThroughputRxList,
							Object.class);
					if (!Utils.isEmpty(listTemp)) {
						// indexCount ends equal to the list size and is stored as the section's
						// count.
						int indexCount = 0;
						for (int k = 0; k < listTemp.size(); k++) {
							indexCount++;
							Object object = listTemp.get(k);
							JSONObject jsonObject = (JSONObject) JSON
									.toJSON(object);
							JSONObject dataObj = new JSONObject();
							String devId = StringUtils.resetId(jsonObject
									.getString("DevId"));
							// Caption is "name ω ip ω ifName ω ifIndex"
							String devIpMp = jsonObject
									.getString("Caption");
							// Splitting "aωbωcω7": name "a", remainder "bωcω7", IP "b", ifIndex
							// "7" after the last separator, ifName "c" between the remainder's
							// first and last. A caption needs at least three separators, or
							// substring throws, and a non-numeric ifIndex throws in parseInt.
							String devName = devIpMp.substring(0,
									devIpMp.indexOf("ω"));
							String devIpTemp = devIpMp.substring(devIpMp
									.indexOf("ω") + 1);
							String devIp = devIpTemp.substring(0,
									devIpTemp.indexOf("ω"));
							String ifIndex = devIpTemp.substring(devIpTemp
									.lastIndexOf("ω") + 1);
							String ifName = devIpTemp.substring(
									devIpTemp.indexOf("ω") + 1,
									devIpTemp.lastIndexOf("ω"));
							if (map.containsKey(devId)) {
								JSONObject json = map.get(devId);
								if (Utils.isEmpty(devName) || "".equalsIgnoreCase(devName)) {
									devName = json
											.getString("deviceName");
								}
								if (Utils.isEmpty(devIp) || "".equalsIgnoreCase(devIp)) {
									devIp = json
											.getString("deviceIP");
								}

							}
							if (Utils.isEmpty(devName) || "".equalsIgnoreCase(devName)) {
								devName = "N/A";
							}
							// A missing RX value is stored as the text "null", since
							// String.valueOf receives a null Double.
							Double value = jsonObject
									.getDouble("RX");
							dataObj.put("deviceIP", devIp);
							dataObj.put("deviceId", devId);
							dataObj.put("deviceName", devName);
							if (!Utils.isEmpty(ifIndex)) {
								dataObj.put("ifIndex",
										Integer.parseInt(ifIndex));
							}
							if (!devId2Device.containsKey(devId)) {
								if (!wiredTopNDeviceIds.contains(devId)) {
									wiredTopNDeviceIds.add(devId);
								}
							}
							dataObj.put("ifName", ifName);
							dataObj.put("value",
									String.valueOf(value));
							data.add(dataObj);
						}
						rxData.put("count", indexCount + "");
					}
					isWiredTop = true;
					jsonWiredTopArray.add(rxData);
				}

				if (document.get("WireThroughputTxList") != null) {
					Object wireThroughputTxList = document
							.get("WireThroughputTxList");
					JSONObject txData = new JSONObject();
					txData.put("contentKey", "tx");
					JSONArray data = new JSONArray();
					txData.put("data", data);
					List<Object> listTemp = Utils.castList(wireThroughputTxList,
							Object.class);
					if (!Utils.isEmpty(listTemp)) {
						int indexCount = 0;
						for (int k = 0; k < listTemp.size(); k++) {
							indexCount++;
							Object object = listTemp.get(k);
							JSONObject jsonObject = (JSONObject) JSON
									.toJSON(object);
							JSONObject dataObj = new JSONObject();
							String devId = StringUtils.resetId(jsonObject
									.getString("DevId"));
							String devIpMp = jsonObject
									.getString("Caption");
							String devName = devIpMp.substring(0,
									devIpMp.indexOf("ω"));
							String devIpTemp = devIpMp.substring(devIpMp
									.indexOf("ω") + 1);
							String devIp = devIpTemp.substring(0,
									devIpTemp.indexOf("ω"));
							String ifIndex = devIpTemp.substring(devIpTemp
									.lastIndexOf("ω") + 1);
							String ifName = devIpTemp.substring(
									devIpTemp.indexOf("ω") + 1,
									devIpTemp.lastIndexOf("ω"));
							if (map.containsKey(devId)) {
								JSONObject json = map.get(devId);
								if (Utils.isEmpty(devName) || "".equalsIgnoreCase(devName)) {
									devName = json
											.getString("deviceName");
								}
								if (Utils.isEmpty(devIp) || "".equalsIgnoreCase(devIp)) {
									devIp = json
											.getString("deviceIP");
								}
							}
							Double value = jsonObject
									.getDouble("TX");
							dataObj.put("deviceIP", devIp);
							dataObj.put("deviceId", devId);
							if (!devId2Device.containsKey(devId)) {
								if (!wiredTopNDeviceIds.contains(devId)) {
									wiredTopNDeviceIds.add(devId);
								}
							}
							if (!Utils.isEmpty(ifIndex)) {
								dataObj.put("ifIndex",
										Integer.parseInt(ifIndex));
							}
							if (Utils.isEmpty(devName) || "".equalsIgnoreCase(devName)) {
								devName = "N/A";
							}
							dataObj.put("ifName", ifName);
							dataObj.put("deviceName", devName);
							dataObj.put("value",
									String.valueOf(value));
							data.add(dataObj);
						}
						txData.put("count", indexCount + "");
					}
					isWiredTop = true;
					jsonWiredTopArray.add(txData);
				}
			}
			break;
		}
		// Bulk-loads the devices collected above, with its own field list, into devId2Device.
		List<String> deviceIds = Lists.newArrayList();
		deviceIds.addAll(devTopNDeviceIds);
		deviceIds.addAll(wiredTopNDeviceIds);
		List<Device> devices = deviceDBService.queryIn(deviceIds, new String[] {
				"ipAddr", "id",
				"sysName", "macAddr",
				"siteName", "networkName", });
		if(Utils.isEmpty(devices)){
			devices = Lists.newArrayList();
		}
		devices = Utils.makeDevices(devices);
		for (Device dev : devices) {
			devId2Device.put(dev.getId(), dev);
		}
		Set<String> devIds = devId2Device.keySet();
		if(Utils.isEmpty(devIds)){
			devIds = Sets.newHashSet();
		}
		// The devices section lists every device in devId2Device, which includes the result's
		// configured devices, not only those in the Top N lists; it is appended as the last
		// element of each section array, deduplicated by equals.
		if (isDevtop) {
			List<Device> deviceList = Lists.newArrayList();
			JSONObject devTopNDevJson = new JSONObject();
			for (String devId : devIds) {
				Device dev = devId2Device.get(devId);
				if (!deviceList.contains(dev)) {
					deviceList.add(dev);
				}
			}
			devTopNDevJson.put("devices", deviceList);
			jsonDevTopArray.add(devTopNDevJson);
		}
		if (isWiredTop) {
			List<Device> deviceList = Lists.newArrayList();
			JSONObject wiredTopNDevJson = new JSONObject();
			for (String devId : devIds) {
				Device dev = devId2Device.get(devId);
				if (!deviceList.contains(dev)) {
					deviceList.add(dev);
				}
			}
			wiredTopNDevJson.put("devices", deviceList);
			jsonWiredTopArray.add(wiredTopNDevJson);
		}

		/**
		 * 如果有两个Type生成两个报告，一个值为device Top N,一个为wiredTop N
		 */
		if (isDevtop && isWiredTop) {
			// The split deviceTopN report gets a fresh id and generator id resetId(settingId +
			// "0"), the same id handleTopNReportSetting gives the split generator.
			Report newReport = new Report();
			newReport.setReportId(StringUtils.resetId(Utils.getUUID()));
			newReport.setGeneratorId(StringUtils.resetId(reportSettingId + "0"));
			newReport.setType("deviceTopN");
			newReport.setReportDatas(jsonDevTopArray);
			newReport.setReportName(report.getReportName() + "_"
					+ "deviceTopN");
			newReport.setGenerateTime(report.getGenerateTime());
			newReport.setStartTime(report.getStartTime());
			newReport.setEndTime(report.getEndTime());
			newReport.setIsExpired(false);
			newReport.setCreator(report.getCreator());
			newReport.setUserId(report.getUserId());
			reports.add(newReport);

			report.setType("wiredTopN");
			report.setReportDatas(jsonWiredTopArray);
			report.setReportName(report.getReportName() + "_"
					+ "wiredTopN");
			reports.add(report);
			// Tags the split generator id as executed for handleReportSetting; the tag is written
			// unless the stored value is an empty string, which this class never stores.
			if (!"".equals(generatorId2Value.get(newReport.getGeneratorId()))) {
				generatorId2Value.put(newReport.getGeneratorId(),
						"executed");
			}
		} else if (isDevtop && !isWiredTop) {
			report.setType("deviceTopN");
			report.setReportDatas(jsonDevTopArray);
			reports.add(report);
		} else if (!isDevtop && isWiredTop) {
			report.setType("wiredTopN");
			report.setReportDatas(jsonWiredTopArray);
			reports.add(report);
		} else {
			reports.add(report);
		}

		return reports;

	}

	/**
	 * Maps a syslog severity number to its standard name, 0 Emergency through 7 Debug; any other
	 * number gives Debug, and a null argument throws when unboxed.
	 */
	private String generateSeverity(Integer syslogSeverity) {
		String severity = "Debug";
		int severityInt = syslogSeverity;
		if (severityInt == 7) {
			severity = "Debug";
		} else if (severityInt == 6) {
			severity = "Informational";
		} else if (severityInt == 5) {
			severity = "Notice";
		} else if (severityInt == 4) {
			severity = "Warning";
		} else if (severityInt == 3) {
			severity = "Error";
		} else if (severityInt == 2) {
			severity = "Critical";
		} else if (severityInt == 1) {
			severity = "Alert";
		} else if (severityInt == 0) {
			severity = "Emergency";
		}
		return severity;
	}

	/**
	 * Migrates Rpt_ReportInfo in pages of 100: each non-deleted document with a known or empty
	 * Creator becomes one ReportGenerator (two for a Top N setting with device and interface
	 * contents), plus a Schedule and ScheduleTaskInfo entries when recurrent or task-enabled.
	 * Schedules and tasks are saved per page; generators only go into reportGeneratorList. For a
	 * non-empty table it never writes SUCCESS itself; handleReportSetting does.
	 */
	private boolean migrateReportSetting(MongoURIParamsV2 input,Map<String, User> reportSettingId2User) {
		String tableName = "Rpt_ReportInfo";
		try {
			log.debug("start migrate report info--{}", new Date());
			long migrationCount = 0;
			long sourceCount = 0;
			List<Document> reportGeneratorDocuments = Lists.newArrayList();

			long startTime = System.currentTimeMillis();
			ReportGenerator reportGenerator = null;
			List<ReportGenerator> reportGenerators = null;
			String userId = null;
			Map<String, String> userName2UserId = Maps.newHashMap();
			try {
				MigrationStatistics tableStatus = migrationStatisticsService
						.queryMigrationStatisticsByTableName(tableName);
				if (tableStatus != null
						&& (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS
								.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure
								.getValue())) {
					return true;
				}

				long count = dv7DataMovePersistence.count(input, tableName);
				if (count <= 0) {
					migrationStatisticsService.upsertMgrationStatistics(
							MigrationStatusEnum.SUCCESS.getValue(), 0L,
							"", tableName, count, migrationCount);
					return true;
				}
				// Creators are matched by user name; the users are read once for all pages.
				List<User> users = userInfoDBService.queryAll(new String[] { "userName" });
				if (!Utils.isEmpty(users)) {
					for (User userDB : users) {
						userName2UserId.put(userDB.getUserName(),
								userDB.getUserId());
					}
				}
				sourceCount = count;
				int j = 1;
				// Offset 0 hours and the default zone label apply when no organization record is
				// returned.
				int timeZoneInterval = 0;
				String timeZone = "(GMT+08:00) Beijing, Chongqing, Hong Kong, Urumqi";

				Organization organization = organizationDBService.showOrganizationTimeZone(new String[]{"timeZone"});
				if (organization != null) {
					timeZone = organization.getTimeZone();
					// Labels longer than 8 characters give their hour offset from characters 4 to
					// 6: "(GMT-05:00)…" yields "-05", so -5. Minutes are dropped, so a +05:30
					// label gives 5, and a null timeZone on the organization throws and fails the
					// table.
					if (timeZone.length() > 8) {
						// hour offset from "(GMT+hh:mm) ..."
						timeZoneInterval = Integer.parseInt(timeZone.substring(
								4,
								7));
					}
				}
				// Reset before paging, so these fields hold only this run's generators and
				// interface cache.
				reportGeneratorList = Lists.newArrayList();
				devId2DevIdIndexs = Maps.newHashMap();
				// Numbers unnamed schedules in the order they are built.
				int num = 0;
				for (long i = count; i > 0; i -= 100L) {
					tableStatus = migrationStatisticsService
							.queryMigrationStatisticsByTableName(tableName);

					if (tableStatus != null
							&& (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS
									.getValue() || tableStatus.getStatus() == MigrationStatusEnum.Failure
									.getValue())) {
						migrationStatisticsService.upsertMgrationStatistics(
								tableStatus.getStatus(), 0L,
								null, tableName, count, migrationCount);
						return true;
					}

					reportGeneratorDocuments = dv7DataMovePersistence
							.selectByPage(input, tableName, j,
									100L);
					j++;
					reportGenerators = Lists.newArrayList();
					List<Schedule> schedules = Lists.newArrayList();
					List<ScheduleTaskInfo> scheduleTaskInfos = Lists
							.newArrayList();
					for (Document bsonObject : reportGeneratorDocuments) {
						
						reportGenerator = new ReportGenerator();
						userId = null;
						Boolean isDelete = bsonObject
								.getBoolean("IsDelete");
						// Deleted settings are dropped; IsDelete must be present, as a null value
						// throws when unboxed.
						if (isDelete) {
							continue;
						}
						
						String creator = bsonObject
								.getString("Creator");
						if (!Utils.isEmpty(creator)) {
							// A Creator unknown among local users drops the whole setting, and it
							// isn't counted. A setting with an empty Creator gets a null userId in
							// reportSettingId2User.
							if(!userName2UserId.containsKey(creator)){
								continue;
							}
							userId = userName2UserId.get(creator);
							reportGenerator.setCreator(creator);
							reportGenerator.setUserId(userId);
						}

						String id = bsonObject
								.getString("_id");
						String generatorId = StringUtils.resetId(id);
						// Only the first document per generator id is recorded for
						// migrateReportInfo.
						if (!reportSettingId2User.containsKey(generatorId)) {
							User user = new User();
							user.setUserId(userId);
							user.setUserName(creator);
							reportSettingId2User.put(generatorId, user);
						}
						reportGenerator.setGeneratorId(generatorId);
						String name = bsonObject
								.getString("Name");

						if (!Utils.isEmpty(name)) {
							reportGenerator.setReportName(name);
						}

						Date st = bsonObject
								.getDate("StartTime");

						if (st != null) {
							reportGenerator.setStartTime(st);
						}

						Date et = bsonObject
								.getDate("EndTime");

						if (et != null) {
							reportGenerator.setEndTime(et);
						}

						String dateRange = bsonObject.getString("DateRange");
						if (!Utils.isEmpty(dateRange)) {
							String timeSpan = generateTimeSpan(dateRange);
							reportGenerator.setTimeSpan(timeSpan);
						}

						Integer kind = bsonObject
								.getInteger("Kind");

						// Kind decides type and contents; with a null Kind the generator is built
						// but never kept, while its schedule and tasks are still saved.
						if (kind != null) {
							String type = generaterReportType(kind);
							reportGenerator.setType(type);
							Object object = bsonObject
									.get("StatisticTypeList");
							List<String> contents = generateContents(kind,
									object);
							reportGenerator.setContents(contents);
						}

						Integer state = bsonObject
								.getInteger("State");
						String reportStatus = generateReportStatus(state);

						reportGenerator.setFirstExecute(true);

						reportGenerator.setStatus(reportStatus);
						Date execDate = bsonObject
								.getDate("ExecDate");
						String type = reportGenerator.getType();
						// status keeps the value mapped from State; the schedule tasks below are
						// built from it even after later lines change the generator's status.
						String status = reportGenerator.getStatus();
						String execTime = bsonObject
								.getString("ExecTime");
						Date nowDate = new Date();
						Integer timeSpan = bsonObject
								.getInteger("TimeSpan");
						// With both ExecDate and ExecTime, the text of ExecDate up to and
						// including its first space is joined with ExecTime and ":00", e.g.
						// "<date> 09:30:00", and read as a wall-clock time in the organization
						// zone.
						if (execDate != null && !Utils.isEmpty(execTime)) {
							String executeDateStr = Utils
									.convertDate2String(execDate);
							String executeDateStrRes = executeDateStr
									.substring(0, executeDateStr.indexOf(" ") + 1)
									+ execTime + ":00";

							Date nextExecuteDate = generateNextExcuteDate(
									executeDateStrRes, timeSpan, timeZoneInterval);
							
							// A setting in status 5 whose next run is still ahead goes back to 1.
							if(nextExecuteDate.getTime() > nowDate.getTime() && "5".equalsIgnoreCase(status)){
								reportGenerator.setStatus("1");
							}

							reportGenerator.setNextExecuteTime(nextExecuteDate);
						} else {
							reportGenerator.setSpecificDatestamp(execDate.getTime());
							reportGenerator.setNextExecuteTime(execDate);
							if(execDate.getTime() > nowDate.getTime() && "5".equalsIgnoreCase(status)){
								reportGenerator.setStatus("1");
							}
						}

						String description = bsonObject
								.getString("Description");
						if (!Utils.isEmpty(description)) {
							reportGenerator.setDescription(description);
						}

						Integer reportEffect = bsonObject
								.getInteger("ReportEffect");
						// ReportEffect 0 means non-recurrent and any other value recurrent;
						// IsRecurrent below overrides this when present.
						if (reportEffect != null) {
							if (reportEffect == 0) {
								reportGenerator.setRecurrent(false);
							} else {
								reportGenerator.setRecurrent(true);
							}
						}
						Integer expired = bsonObject
								.getInteger("ActiveSpan");
						if (expired != null) {
							reportGenerator.setExpired(String.valueOf(expired));
						}

						reportGenerator.setImmediatelyExecute(false);

						Boolean isRecurrent = bsonObject
								.getBoolean("IsRecurrent");

						// On a recurrent setting, TimeSpan 1, 2 and 3 also fix frequency and
						// report window: Daily/last24, Weekly/last7, Monthly/last30, replacing the
						// DateRange span.
						if (timeSpan != null) {
							String timeInterval = null;
							if (isRecurrent != null && isRecurrent) {
								timeInterval = generateTimeInterval(timeSpan,
										true);
								if (timeSpan == 1) {
									reportGenerator
											.setFrequency("Daily");
									reportGenerator
											.setTimeSpan("last24");
								}
								if (timeSpan == 2) {
									reportGenerator
											.setFrequency("Weekly");
									reportGenerator
											.setTimeSpan("last7");
								}
								if (timeSpan == 3) {
									reportGenerator
											.setFrequency("Monthly");
									reportGenerator
											.setTimeSpan("last30");
								}
							} else {
								timeInterval = generateTimeInterval(timeSpan,
										false);

							}

							// For wired traffic, MergeType decides the interval instead. A null
							// MergeType throws here.
							if (kind != null && kind == 1) {
								Integer mergeType = bsonObject
										.getInteger("MergeType");
								timeInterval = generateIntervalByMergeType(
										mergeType, generatorId);
							}

							reportGenerator.setTimeInterval(timeInterval);
						}

						// Inventory settings drop interval and time range and get the schedule id
						// "deviceInventory", which a recurrent schedule id replaces below.
						if (kind != null && kind == 4) {
							handleDeviceInventory(reportGenerator);
						}
						
						// A non-recurrent setting still in status 1 whose run time has passed
						// becomes 4.
						if((isRecurrent != null && !isRecurrent) && "1".equals(reportGenerator.getStatus())){
							if(nowDate.getTime() > reportGenerator.getNextExecuteTime().getTime()){
								reportGenerator.setStatus("4");
							}
						}
						
						Schedule schedule = new Schedule();
						List<ScheduleTaskInfo> scheduleTaskInfoList = Lists
								.newArrayList();
						Object taskObj = bsonObject.get("TaskInfo");
						JSONObject task = (JSONObject) JSON
								.toJSON(taskObj);
						if (task != null) {
							Integer taskEffect = task.getInteger("TaskEffect");
							// TaskEffect 1 adds a task with no schedule id, pinned to ExecDate as
							// its specific date.
							if (taskEffect != null && taskEffect == 1) {
								ScheduleTaskInfo scheduleTaskInfo = addScheduleTaskInfoToDB(
										status, type, name, generatorId, null,
										execDate);
								scheduleTaskInfoList.add(scheduleTaskInfo);
							}
						}

						if (isRecurrent != null) {
							reportGenerator.setRecurrent(isRecurrent);
							if (isRecurrent) {
								Boolean isLimitRecurrent = bsonObject
										.getBoolean("IsLimitRecurrent");
								String executeTime = bsonObject
										.getString("ExecTime");
								// Without ExecTime the run time is derived from ExecDate shifted
								// by the organization offset.
								if (Utils.isEmpty(executeTime)) {
									executeTime = Utils.convertDate2Str(Utils
											.convertTimeByTimeZone(execDate,
													timeZoneInterval));
								}
								// Recurrent settings first take ExecDate as next run; the schedule
								// may replace it below.
								reportGenerator.setNextExecuteTime(execDate);

								String scheduleId = StringUtils.resetId(Utils
										.getUUID());
								schedule.setId(scheduleId);
								reportGenerator.setScheduleId(scheduleId);

								// IsLimitRecurrent must be present when IsRecurrent is true, as a
								// null value throws when unboxed. Without a limit the schedule
								// gets a fixed far-future expiration; a task EndTime, when
								// present, overrides either.
								if (!isLimitRecurrent) {
									schedule.setExpirationTime(Utils
											.convertString2Date("2099-12-31 15:59:59"));
								} else {
									Date limitRecurrentDate = bsonObject
											.getDate("LimitRecurrentDate");
									schedule.setExpirationTime(limitRecurrentDate);
								}

								// Effective time starts at CreateTime and moves to the task
								// StartTime when that is later; CreateTime must then be present.
								Date startTimeTemp = bsonObject
										.getDate("CreateTime");
								String execTimeTemp = "";
								if (task != null) {
									Date endTime = task.getDate("EndTime");
									if (endTime != null) {
										schedule.setExpirationTime(endTime);
									}
									
									execTimeTemp = task.getString("ExecTime");

									Date startTmp = task.getDate("StartTime");
									if (startTmp != null
											&& startTmp.getTime() > startTimeTemp
													.getTime()) {
										startTimeTemp = startTmp;
									}
								}
								schedule.setEffectiveTime(startTimeTemp);

								schedule.setShard(true);
								schedule.setUserId("PublicID");
								if (Utils.isEmpty(name)) {
									schedule.setName("report_" + num
											+ "<From DV7 Report>");
									num++;
								} else {
									schedule.setName(name
											+ "<From DV7 Report>");
								}

								setReportSchedule(schedule, timeSpan, task,
										executeTime, timeZone);
								Date firstDate = new Date();
								Date firstDateTemp = new Date();
								Date startTimeTemps = new Date();
								Result<Date> firstExecuteDate = ScheduleUtils
										.calculateFirstExecuteTime(schedule, false);
								// A schedule whose first run can't be computed drops the whole
								// setting, including a TaskEffect task built above, which hasn't
								// reached scheduleTaskInfos yet.
								if (!firstExecuteDate.isSuccess()) {
									log.error("report generator--{}", reportGenerator);
									continue;
								}
								firstDate = firstExecuteDate.getValue();
								// Daily schedules without a task: the effective start and the
								// first run are both shifted by the organization offset and
								// compared by calendar day; if they share a day, the first run
								// moves one day (86400000 ms) later.
								if ("Daily"
										.equals(schedule.getPeriodicPlan()
												.getType()) && task == null) {
									firstDateTemp = Utils
											.convertTimeByTimeZone(firstDate,
													timeZoneInterval);
									startTimeTemps = Utils
											.convertTimeByTimeZone(
													startTimeTemp,
													timeZoneInterval);
									boolean isSameday = isSameday(startTimeTemps,firstDateTemp);
									if(isSameday){
										firstDateTemp = new Date(firstDateTemp.getTime() + 86400000L);
										firstDate = new Date(firstDate.getTime() + 86400000L);
									}
								}
								// A first run still ahead sets status 0, which handleReportSetting
								// may later move to 1 and uses to set firstExecute.
								if(firstDate.getTime() > nowDate.getTime()){
									reportGenerator.setStatus("0");
								}
								// Status also becomes 0 when the shifted start equals the shifted
								// first run, ExecDate lies exactly one day after it and the task
								// ExecTime is 00:00.
								if(startTimeTemps.getTime() == firstDateTemp.getTime() && (execDate.getTime() - firstDateTemp.getTime()) == 24*60*60*1000 &&
										"00:00".equalsIgnoreCase(execTimeTemp)){
									reportGenerator.setStatus("0");
								}
								// A first run after the expiration drops the setting the same way
								// a failed calculation does.
								if (firstDate.getTime() > schedule
										.getExpirationTime().getTime()) {
									continue;
								}
								schedule.setEffectiveTime(firstDate);

								// When ExecDate has passed and the status isn't 3, the next run is
								// recomputed from now; if that fails, ExecDate stays as next run.
								if (nowDate.getTime() > execDate.getTime() && !"3".equalsIgnoreCase(reportGenerator.getStatus())) {
									Result<Date> nextExecuteDate = ScheduleUtils
											.calculateExecuteTimeFromNow(schedule);
									if (nextExecuteDate.isSuccess()) {
										reportGenerator
												.setNextExecuteTime(nextExecuteDate
														.getValue());
									}
								}
								schedules.add(schedule);

								// This task carries the schedule id, so addScheduleTaskInfoToDB
								// leaves its specific date unset.
								ScheduleTaskInfo scheduleTaskInfo = addScheduleTaskInfoToDB(
										status, type, name, generatorId,
										scheduleId, execDate);
								scheduleTaskInfoList.add(scheduleTaskInfo);
							}
						}

						// CreateTime becomes both create and update time; without it both are the
						// current time.
						Date createDate = bsonObject
								.getDate("CreateTime");
						if (createDate != null) {
							reportGenerator.setCreateTime(createDate);
							reportGenerator.setUpdateTime(createDate);
						} else {
							reportGenerator.setCreateTime(new Date());
							reportGenerator.setUpdateTime(new Date());
						}

						Object devList = bsonObject.get("DevPortList");
						Object devListV2 = bsonObject.get("DevList");
						List<String> deviceIdTemp = new ArrayList<>();
						// Only settings with a Kind are counted and kept. Traffic settings (Kind
						// 1) take their device ids as "devId_port" keys from DevPortList; the
						// others take plain ids from DevList.
						if (kind != null) {
							migrationCount++;
							if (kind == 1) {
								deviceIdTemp = generateDevceIds(devList);
								reportGenerator.setDeviceIds(deviceIdTemp);
								reportGenerators.add(reportGenerator);
							} else {
								deviceIdTemp = generateDevceIdsV2(devListV2);
								reportGenerator.setDeviceIds(deviceIdTemp);
								if (kind == 3) {
									List<ReportGenerator> topNReportGenerators = handleTopNReportSetting(
											id, reportGenerator,
											scheduleTaskInfoList, deviceIdTemp);
									// A split Top N setting counts once more for its second
									// generator.
									if (topNReportGenerators.size() > 1) {
										migrationCount = migrationCount
												+ topNReportGenerators.size()
												- 1;
									}
									reportGenerators.addAll(topNReportGenerators);
								} else {
									reportGenerators.add(reportGenerator);
								}
							}
						}
						// Tasks reach the page list only here, after every continue above has been
						// passed.
						scheduleTaskInfos.addAll(scheduleTaskInfoList);
					}
					// A ServiceException, like any other exception, fails the table through the
					// outer catch.
					try {
						// Schedules and tasks are written per page; generators wait in
						// reportGeneratorList for handleReportSetting.
						if (!Utils.isEmpty(schedules)) {
							scheduleDBService.adds(schedules);
						}
						if (!Utils.isEmpty(scheduleTaskInfos)) {
							scheduleTaskDBService.creates(scheduleTaskInfos);
						}
						if (!Utils.isEmpty(reportGenerators)) {
							reportGeneratorList.addAll(reportGenerators);
						}
					} catch (ServiceException e) {
						log.error("migrate data: insert datas failed --{}", e);
						throw e;
					}
				}
			} catch (Exception e) {
				// Failure is recorded with the counts reached; reportGeneratorList keeps the
				// generators of earlier pages, which handleReportSetting still saves without
				// overwriting the Failure row.
				log.error("migrate data fail --{}", e);
				long endTime = System.currentTimeMillis();
				long duration = (endTime - startTime) / 1000;
				migrationStatisticsService.upsertMgrationStatistics(
						MigrationStatusEnum.Failure.getValue(), duration,
						"", tableName, sourceCount, migrationCount);
				return false;
			}
		} catch (Exception e) {
			// Only failures outside the inner try, such as one thrown by the inner catch, arrive
			// here; they record Failure with the exception message.
			log.error("migrate data fail --{}", e);
			migrationStatisticsService.modifyMigrationSum(
					MigrationStatusEnum.Failure.getValue(), e.getMessage(),
					tableName, null, null, null);
			return false;
		}
		return true;
	}

	/**
	 * Clears interval and time range of an inventory generator and sets its schedule id to
	 * "deviceInventory".
	 */
	private void handleDeviceInventory(ReportGenerator reportGenerator) {
		reportGenerator.setTimeInterval(null);
		reportGenerator.setStartTime(null);
		reportGenerator.setEndTime(null);
		reportGenerator.setScheduleId("deviceInventory");
	}

	/**
	 * Translates Kind and StatisticTypeList into content keys: Kind 1 always gives [traffic]; Kind
	 * 3 maps codes 0 cpu, 1 memory, 2 responseTime, 4 rx, 5 tx and skips others, so [0, 4, 5]
	 * gives [cpu, rx, tx]; other kinds give an empty list.
	 */
	private List<String> generateContents(Integer kind, Object object) {
		List<String> contents = new ArrayList<>();
		if (kind == 1) {
			String[] contentStr = { "traffic" };
			contents.addAll(Arrays.asList(contentStr));
		}
		if (kind == 3) {
			List<Integer> contentList = Utils.castList(object, Integer.class);
			if (!Utils.isEmpty(contentList)) {
				for (Integer param : contentList) {
					if (param == 0) {
						contents.add("cpu");
						continue;
					}
					if (param == 1) {
						contents.add("memory");
						continue;
					}
					if (param == 2) {
						contents.add("responseTime");
						continue;
					}
					if(param == 4){
						contents.add("rx");
						continue;
					}
					if(param == 5){
						contents.add("tx");
					}
				}
			}
		}
		return contents;
	}

	/**
	 * Kind 1 gives wiredTraffic, 3 deviceTopN, 4 deviceInventory; Kind 2 and any other value keep
	 * syslog.
	 */
	private String generaterReportType(Integer kind) {
		String type = "syslog";
		if (kind == 1) {
			type = "wiredTraffic";
		}
		if (kind == 2) {
		}
		if (kind == 3) {
			type = "deviceTopN";
		}
		if (kind == 4) {
			type = "deviceInventory";
		}
		return type;
	}

	/**
	 * Splits a Top N generator by its contents into device metrics (cpu, memory, responseTime) and
	 * interface throughput (rx, tx). With both, it returns a copy as deviceTopN under generator id
	 * resetId(id + "0") and the original as wiredTopN, each with a name suffix; with one group the
	 * generator takes that type; with neither it is returned as it is. Interface generators get
	 * their device ids widened to "deviceId_index" keys.
	 */
	private List<ReportGenerator> handleTopNReportSetting(String id,
			ReportGenerator reportGenerator,
			List<ScheduleTaskInfo> scheduleTaskInfoList,
			List<String> deviceIdTemp) {
		List<ReportGenerator> reportGenerators = new ArrayList<>();
		List<String> contents = reportGenerator.getContents();
		boolean isSeperator = false;
		boolean isContent = false;
		List<String> wiredRep = new ArrayList<>();
		List<String> devRep = new ArrayList<>();
		for (String str : contents) {
			if ("cpu".equalsIgnoreCase(str)
					|| "memory".equalsIgnoreCase(str)
					|| "responseTime".equalsIgnoreCase(str)) {
				isContent = true;
				devRep.add(str);
			}
			if ("rx".equalsIgnoreCase(str)
					|| "tx".equalsIgnoreCase(str)) {
				isSeperator = true;
				wiredRep.add(str);
			}
		}
		List<String> deviceIdList = Lists.newArrayList();
		// Devices missing from devId2DevIdIndexs get their interfaces queried in one call and
		// cached; devices with no interface stay uncached and drop out of deviceIdList. For [A, B]
		// with A cached as [A_1, A_2] and B returning interface 7, deviceIdList is [A_1, A_2,
		// B_7].
		if (isSeperator && !Utils.isEmpty(deviceIdTemp)) {
			List<String> devIdTmp = Lists.newArrayList();
			boolean isAll = true;
			for (String devId : deviceIdTemp) {
				if (!devId2DevIdIndexs.containsKey(devId)) {
					isAll = false;
					devIdTmp.add(devId);
				}
			}
			if (!isAll) {
				List<Interface> interfaces = interfaceDBService.queryIntfsByDevIds(
						devIdTmp, new String[] { "deviceId",
								"index" });
				if(Utils.isEmpty(interfaces)){
					interfaces = Lists.newArrayList();
				}
				for(Interface anInter:interfaces){
					String deviceId = anInter.getDeviceId();
					int index = anInter.getIndex();
					String devIdIndex = deviceId + "_" +    index;
					if(devId2DevIdIndexs.containsKey(deviceId)){
						devId2DevIdIndexs.get(deviceId).add(devIdIndex);
					}else{
						List<String> devIdIndexList = Lists.newArrayList();
						devIdIndexList.add(devIdIndex);
						devId2DevIdIndexs.put(deviceId, devIdIndexList);
					}
				}
			}
			for (String devId : deviceIdTemp) {
				if (devId2DevIdIndexs.containsKey(devId)) {
					deviceIdList.addAll(devId2DevIdIndexs.get(devId));
				}
			}
		}
		ScheduleTaskInfo scheduleTaskInfo = null;
		// Only the first task built for the document is retargeted: in a split it now refers to
		// the deviceTopN generator, and a copy with a new id is added for wiredTopN.
		if (!Utils.isEmpty(scheduleTaskInfoList)) {
			scheduleTaskInfo = scheduleTaskInfoList.get(0);
		}
		if (isContent && isSeperator) {
			ReportGenerator reportGeneratorNew = new ReportGenerator();
			// The copy shares the original's property values, including the schedule id, and keeps
			// the plain device ids, because only the original then receives deviceIdList.
			BeanUtils.copyProperties(reportGenerator, reportGeneratorNew);
			reportGeneratorNew.setGeneratorId(StringUtils.resetId(id
					+ "0"));
			reportGeneratorNew.setType("deviceTopN");
			reportGeneratorNew.setContents(devRep);
			reportGeneratorNew.setReportName(reportGeneratorNew.getReportName()
					+ "_" + "deviceTopN");
			reportGenerators.add(reportGeneratorNew);
			if (scheduleTaskInfo != null) {
				scheduleTaskInfo.setBusinessId(reportGeneratorNew
						.getGeneratorId());
				scheduleTaskInfo.setBusinessName(reportGeneratorNew
						.getReportName());
			}

			reportGenerator.setType("wiredTopN");
			reportGenerator.setContents(wiredRep);
			reportGenerator.setDeviceIds(deviceIdList);
			reportGenerator.setReportName(reportGenerator.getReportName() + "_"
					+ "wiredTopN");
			reportGenerators.add(reportGenerator);
			if (scheduleTaskInfo != null) {
				ScheduleTaskInfo scheduleTaskInfoTemp = new ScheduleTaskInfo();
				BeanUtils.copyProperties(scheduleTaskInfo,
						scheduleTaskInfoTemp);
				scheduleTaskInfoTemp.setBusinessName(reportGenerator
						.getReportName());
				scheduleTaskInfoTemp.setId(StringUtils.resetId(Utils.getUUID()));
				scheduleTaskInfoTemp.setBusinessId(reportGenerator
						.getGeneratorId());
				scheduleTaskInfoTemp
						.setBusinessType(Utils
								.generateReportTitle("wiredTopN"));
				scheduleTaskInfoList.add(scheduleTaskInfoTemp);
			}
		} else if (isContent && !isSeperator) {
			reportGenerator.setType("deviceTopN");
			reportGenerator.setContents(devRep);
			reportGenerators.add(reportGenerator);
		} else if (!isContent && isSeperator) {
			reportGenerator.setType("wiredTopN");
			reportGenerator.setContents(wiredRep);
			reportGenerator.setDeviceIds(deviceIdList);
			reportGenerators.add(reportGenerator);
			// A lone interface generator keeps its task pointing at it; only the business type
			// changes.
			if (scheduleTaskInfo != null) {
				scheduleTaskInfo
						.setBusinessType(Utils
								.generateReportTitle("wiredTopN"));
			}
		} else {
			reportGenerators.add(reportGenerator);
		}
		return reportGenerators;
	}

	private String generateIntervalByMergeType(Integer timeSpan,
			String generatorId) {
		String timeInterval = null;
		if (timeSpan == 0) {
			timeInterval = "M15";
		}
		if (timeSpan == 1) {
			timeInterval = "TwoH";
		}
		if (timeSpan == 2) {
			timeInterval = "OneD";
		}
		if (timeSpan == 3) {
			timeInterval = "REAL";
		}
		return timeInterval;
	}

	/**
	 * Reads "yyyy-MM-dd HH:mm:ss" as UTC and subtracts the organization's hour offset, turning a
	 * wall-clock time in that zone into an instant; TimeSpan 1 adds one more day. "… 09:30:00"
	 * with offset 8 becomes 01:30 UTC that day. A parse failure returns null, and a null timeSpan
	 * throws.
	 */
	private Date generateNextExcuteDate(String executeDateStrRes,
			Integer timeSpan, int timeZoneInterval) {
		Date date = null;
		if (executeDateStrRes == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			date = format.parse(executeDateStrRes);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.HOUR, -timeZoneInterval);
			if (timeSpan == 1) {
				calendar.add(Calendar.DATE, 1);
			}
			date = calendar.getTime();
			return date;
		} catch (ParseException e) {
		}
		return date;
	}

	/**
	 * Fills a closed, non-single schedule with a periodic plan from TimeSpan (1 Daily, 2 Weekly, 3
	 * Monthly) and one start time, then lets setPeriodPlan rebuild the plan from the task when
	 * there is one. Without a task, Weekly runs on weekday "1" and Monthly on day 1. timeSpan must
	 * be non-null, as it is unboxed.
	 */
	private void setReportSchedule(Schedule schedule, Integer timeSpan,
			JSONObject task, String executeTime, String timeZone) {
		schedule.setTimeZone(timeZone);
		schedule.setIsOpen(false);
		schedule.setIsSinglePlan(false);

		PeriodicPlan periodicPlan = new PeriodicPlan();
		periodicPlan.setIsRange(false);
		periodicPlan.setAllMonthed(true);
		periodicPlan.setAllMonthDayed(true);
		periodicPlan.setMonthDay(1);
		periodicPlan.setMonthWeek("First");
		periodicPlan.setSpecificDates(new ArrayList<String>());
		periodicPlan.setValidWeeks(new ArrayList<String>());
		periodicPlan.setMonths(new ArrayList<String>());
		periodicPlan.setMonthDays(new ArrayList<String>());

		if (timeSpan == 1) {
			periodicPlan.setType("Daily");
		}
		if (timeSpan == 2) {
			periodicPlan.setType("Weekly");
			if (task == null) {
				List<String> validWeeks = com.google.common.collect.Lists
						.newArrayList();
				validWeeks.add("1");
				periodicPlan.setIsMonthlyDate(true);
				periodicPlan.setValidWeeks(validWeeks);
			}
		}
		if (timeSpan == 3) {
			periodicPlan.setType("Monthly");
			if (task == null) {
				periodicPlan.setAllMonthed(true);
				periodicPlan.setIsMonthlyDate(true);
				periodicPlan.setAllMonthDayed(false);
				List<String> monthDays = new ArrayList<>();
				monthDays.add("1");
				periodicPlan.setMonthDays(monthDays);
				periodicPlan.setMonthDay(1);
				periodicPlan.setMonthWeek("First");
			}
		}

		List<StartEndTime> timePeriods = new ArrayList<>();
		StartEndTime startEndTime = new StartEndTime();
		// An "HH:mm" time gets ":00" appended; a value with three parts is used as it is. The plan
		// holds at most one period, since a task ExecTime below overwrites the same StartEndTime
		// object rather than adding a second.
		if (!Utils.isEmpty(executeTime)) {
			String[] timeValue = executeTime.split(":");
			if (timeValue.length > 2) {
				startEndTime.setStartTime(executeTime);
			} else {
				startEndTime.setStartTime(executeTime + ":00");
			}

			if (!timePeriods.contains(startEndTime)) {
				timePeriods.add(startEndTime);
			}
			periodicPlan.setRecursInterval(1);
			periodicPlan.setTimePeriods(timePeriods);
		}

		// 如果task 不为null ,用该task解析
		if (task != null) {
			executeTime = task.getString("ExecTime");
			periodicPlan.setRecursInterval(1);
			if (!Utils.isEmpty(executeTime)) {
				startEndTime.setStartTime(executeTime + ":00");
				if (!timePeriods.contains(startEndTime)) {
					timePeriods.add(startEndTime);
				}
				periodicPlan.setTimePeriods(timePeriods);
			}
			setPeriodPlan(periodicPlan, task);
		}

		if (Utils.isEmpty(timePeriods)) {
			periodicPlan.setTimePeriods(timePeriods);
		}

		schedule.setPeriodicPlan(periodicPlan);
		Date date = new Date();
		schedule.setCreateTime(date);
		schedule.setUpdateTime(date);
	}

	/**
	 * Builds, without saving, a task for the generator: status 0 or 1 gives "1", 3 gives "2", 5
	 * gives "3", and any other status leaves it unset. Without a schedule id the task is pinned to
	 * execDate; a null name becomes "ReportSchedule".
	 */
	private ScheduleTaskInfo addScheduleTaskInfoToDB(String status,
			String type, String name, String id, String scheduleId, Date execDate) {
		ScheduleTaskInfo scheduleTaskInfo = new ScheduleTaskInfo();
		scheduleTaskInfo.setId(StringUtils.resetId(Utils.getUUID()));
		if ("0".equals(status)
				|| "1".equals(status)) {
			scheduleTaskInfo
					.setStatus("1");
		}
		if ("3".equals(status)) {
			scheduleTaskInfo
					.setStatus("2");
		}
		if ("5".equals(status)) {
			scheduleTaskInfo
					.setStatus("3");
		}
		scheduleTaskInfo.setScheduleId(scheduleId);
		scheduleTaskInfo.setBusinessType(Utils.generateReportTitle(type));
		scheduleTaskInfo.setBusinessName(name == null ? "ReportSchedule"
				: name);
		scheduleTaskInfo.setBussinessFunction("Scheduled Report");
		scheduleTaskInfo.setBusinessId(id);
		if(Utils.isEmpty(scheduleId)){
			scheduleTaskInfo.setSpecificDate(execDate);
		}
		
		scheduleTaskInfo.setCreateTime(new Date());
		scheduleTaskInfo.setUpdateTime(new Date());
		return scheduleTaskInfo;
	}

	/**
	 * Rebuilds the plan from the task's ExecDate text, chosen by the tag it contains: WeekDayList
	 * gives Weekly, MonthList Monthly, ExecDateList Specific, anything else Daily. ExecDate must
	 * be present and the numbers read must parse, or the call throws.
	 */
	private void setPeriodPlan(PeriodicPlan periodicPlan,
			JSONObject task) {
		String executeDate = task
				.getString("ExecDate");
		// Weekly: "<DateSetting><Interval>2</Interval><WeekDayList>1,3</WeekDayList>…" gives
		// interval 2, capped at 48, and weekdays [1, 3]; empty items are dropped.
		if (executeDate.contains("<WeekDayList>")) {
			periodicPlan.setType("Weekly");
			executeDate = executeDate.replace("<DateSetting><Interval>", "");
			String inteval = executeDate.substring(0, executeDate.indexOf("<"));
			Integer intervalValue = Integer.valueOf(inteval);
			if (intervalValue > 48) {
				intervalValue = 48;
			}
			periodicPlan.setRecursInterval(intervalValue);
			executeDate = executeDate.replace(inteval + "</Interval><WeekDayList>", "");
			String week = executeDate.substring(0, executeDate.indexOf("<"));
			String[] weeks = week.split("\\,");
			List<String> validWeeks = com.google.common.collect.Lists
					.newArrayList();
			for (int k = 0; k < weeks.length; k++) {
				String value = weeks[k];
				if (!Utils.isEmpty(value)) {
					validWeeks.add(value);
				}
			}
			periodicPlan.setValidWeeks(validWeeks);
		} else if (executeDate.contains("<MonthList>")) {
			periodicPlan.setType("Monthly");
			periodicPlan.setRecursInterval(1);
			executeDate = executeDate.replace("<DateSetting><MonthList>","");
			String monthsStr = executeDate.substring(0,executeDate.indexOf("<"));
			String[] months = monthsStr.split("\\,");
			if (months.length >= 12) {
				periodicPlan.setAllMonthed(true);
			} else {
				periodicPlan.setMonths(com.google.common.collect.Lists.newArrayList(months));
				periodicPlan.setAllMonthed(false);
			}
			executeDate = executeDate.replace(monthsStr
					+ "</MonthList><DayList>", "");
			String day = executeDate.substring(0, executeDate.indexOf("<"));
			String[] days = day.split("\\,");
			if (days.length >= 31) {
				periodicPlan.setAllMonthDayed(true);
			} else {
				periodicPlan.setMonthDays(com.google.common.collect.Lists.newArrayList(days));
				periodicPlan.setAllMonthDayed(false);
			}
			periodicPlan.setValidWeeks(com.google.common.collect.Lists.newArrayList());
		} else if (executeDate.contains("<ExecDateList>")) {
			periodicPlan.setType("Specific");
			executeDate = executeDate.replace("<DateSetting><ExecDateList>", "");
			executeDate = executeDate.replace("</ExecDateList></DateSetting>", "");
			String[] temps = executeDate.split("\\,");
			List<String> specificDates = com.google.common.collect.Lists.newArrayList();
			for (int m = 0; m < temps.length; m++) {
				String value = temps[m];
				// MM/dd/yyyy -> yyyy-MM-dd
				String[] temp = value.split("\\/");
				if (temp.length == 3) {
					StringBuilder newExecDate = new StringBuilder();
					newExecDate.append(temp[2]);
					newExecDate.append("-");
					newExecDate.append(temp[0]);
					newExecDate.append("-");
					newExecDate.append(temp[1]);
					specificDates.add(newExecDate.toString());
				}
			}
			periodicPlan.setSpecificDates(specificDates);
		} else {
			periodicPlan.setType("Daily");
			String inteval = executeDate.replace("<DateSetting><Interval>", "");
			inteval = inteval.replace("</Interval></DateSetting>", "");

			Integer intervalValue = Integer.valueOf(inteval);
			if (intervalValue > 366) {
				intervalValue = 366;
			}
			periodicPlan.setRecursInterval(intervalValue);
		}
	}

	/**
	 * Maps State 0, 1, 2, 3 to status "1", "3", "4", "5"; a missing or other State gives "1".
	 */
	private String generateReportStatus(Integer state) {
		String status = "1";
		if (state != null) {
			if (state == 0) {
				status = "1";
			}
			if (state == 1) {
				status = "3";
			}
			if (state == 2) {
				status = "4";
			}
			if (state == 3) {
				status = "5";
			}
		}
		return status;
	}

	/**
	 * Resets every id of DevList in order; a missing list gives an empty one.
	 */
	private List<String> generateDevceIdsV2(Object devListV2) {
		List<String> deviceIds = Lists.newArrayList();
		if (devListV2 != null) {
			List<String> deviceIdTemps = Utils.castList(devListV2,
					String.class);
			for (String devId : deviceIdTemps) {
				devId = StringUtils.resetId(devId);
				deviceIds.add(devId);
			}
		}
		return deviceIds;
	}

	/**
	 * Reads DevPortList as a map from device id to ports: {X: [1, 2], Y: []} gives [X_1, X_2, Y]
	 * with reset ids, so a device without ports is kept whole. A value that isn't a map throws
	 * ClassCastException.
	 */
	private List<String> generateDevceIds(Object devList) {
		List<String> sourceInterfaces = Lists.newArrayList();
		if (devList != null) {
			Map<String, Object> mapDevice = (Map<String, Object>) devList;
			Set<String> deviceIds = mapDevice.keySet();
			for (String deviceId : deviceIds) {
				Object devicePort = mapDevice.get(deviceId);
				List<Integer> portList = Utils.castList(devicePort,
						Integer.class);
				if (!Utils.isEmpty(portList)) {
					for (Integer port : portList) {
						String sourceInterface = StringUtils.resetId(deviceId)
								+ "_" + port;
						sourceInterfaces.add(sourceInterface);
					}
				} else {
					sourceInterfaces.add(StringUtils.resetId(deviceId));
				}
			}
		}
		return sourceInterfaces;
	}

	/**
	 * Maps TimeSpan to a sampling interval: 0 REAL, 1 M15, 2 TwoH, 3 EightH, 4 OneD; non-recurrent
	 * settings also map 5 and 6 to OneD. Anything else, and a recurrent 5 or 6, stays M15.
	 */
	private String generateTimeInterval(Integer timeSpan,
			boolean isRecurrent) {
		String timeInterval = "M15";
		if (isRecurrent) {
			if (timeSpan == 0) {
				timeInterval = "REAL";
			}
			if (timeSpan == 1) {
				timeInterval = "M15";
			}
			if (timeSpan == 2) {
				timeInterval = "TwoH";
			}
			if (timeSpan == 3) {
				timeInterval = "EightH";
			}
			if (timeSpan == 4) {
				timeInterval = "OneD";
			}
		} else {
			if (timeSpan == 0) {
				timeInterval = "REAL";
			}
			if (timeSpan == 1) {
				timeInterval = "M15";
			}
			if (timeSpan == 2) {
				timeInterval = "TwoH";
			}
			if (timeSpan == 3) {
				timeInterval = "EightH";
			}
			if (timeSpan == 4 || timeSpan == 5 || timeSpan == 6) {
				timeInterval = "OneD";
			}
		}
		return timeInterval;
	}

	/**
	 * Maps a DateRange label to its local key, e.g. "Last 7 Days" to last7; unknown labels and
	 * "Customized Period" give customized.
	 */
	private String generateTimeSpan(String dateRange) {
		String timeSpan = "customized";
		if ("Last 24 Hours".equals(dateRange)) {
			timeSpan = "last24";
		}
		if ("Last 12 Hours".equals(dateRange)) {
			timeSpan = "last12Hour";
		}
		if ("Last 6 Hours".equals(dateRange)) {
			timeSpan = "last6Hour";
		}
		if ("Last Hour".equals(dateRange)) {
			timeSpan = "lastHour";
		}
		if ("This Week".equals(dateRange)) {
			timeSpan = "thisWeek";
		}
		if ("Today".equals(dateRange)) {
			timeSpan = "today";
		}
		if ("Yesterday".equals(dateRange)) {
			timeSpan = "yesterday";
		}
		if ("Last 7 Days".equals(dateRange)) {
			timeSpan = "last7";
		}
		if ("Last Week".equals(dateRange)) {
			timeSpan = "lastWeek";
		}
		if ("Last 30 Days".equals(dateRange)) {
			timeSpan = "last30";
		}
		if ("This Month".equals(dateRange)) {
			timeSpan = "thisMonth";
		}
		if ("Last Month".equals(dateRange)) {
			timeSpan = "lastMonth";
		}
		if ("Customized Period".equals(dateRange)) {
			timeSpan = "customized";
		}
		return timeSpan;
	}
}
