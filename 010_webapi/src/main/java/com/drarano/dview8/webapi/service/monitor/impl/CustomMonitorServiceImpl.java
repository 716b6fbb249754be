/*
 * Builds the custom-monitor views for devices. It lists the custom categories that a device's
 * general monitor settings enable, returns a template's stored results (optionally reshaped by a
 * Groovy display script), and returns the pre-aggregated series for a device and category by
 * period type. Each query reads the catalogue records first (device, template, category, monitor
 * setting) and returns a partly filled DTO as soon as one is missing. For categories flagged as
 * supporting data merge, it then computes a time window from the period type. Series data passes
 * through handleCustomizedDateVaild, which truncates values to whole numbers and inserts one
 * placeholder point after each gap longer than the period's step. The Groovy shell and the
 * parsed-script cache are static, so every caller shares them.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.model.basic.Organization;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.monitor.CustomMonitorDataDay;
import com.drarano.dview8.common.model.monitor.CustomMonitorDataHour;
import com.drarano.dview8.common.model.monitor.CustomMonitorDataMonth;
import com.drarano.dview8.common.model.monitor.CustomMonitorDataQuarter;
import com.drarano.dview8.common.model.monitor.CustomMonitorDataWeek;
import com.drarano.dview8.common.model.monitor.DeviceMonitorSetting;
import com.drarano.dview8.common.model.monitor.GeneralMonitorSetting;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.utils.GroovyUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataDayDBService;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataHourDBService;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataMonthDBService;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataQuarterDBService;
import com.drarano.dview8.database.service.monitor.CustomMonitorDataWeekDBService;
import com.drarano.dview8.database.service.monitor.CustomMonitorResultDBService;
import com.drarano.dview8.database.service.monitor.DeviceMonitorSettingDBService;
import com.drarano.dview8.database.service.settings.OrganizationDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.webapi.dto.output.monitor.CustomMonitorRsDataOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.CustomMonitorTemplateOutDto;
import com.drarano.dview8.webapi.dto.output.monitor.CustomMonitorTemplateResultOutDto;
import com.drarano.dview8.webapi.service.monitor.CustomMonitorService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import com.drarano.dview8.common.utils.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Created and injected by Spring; all database access goes through the autowired DB services
 * below.
 */
@Service
public class CustomMonitorServiceImpl extends AbstractAuthorityService implements CustomMonitorService {

	private static final Logger log = LoggerFactory.getLogger(CustomMonitorServiceImpl.class);

	private static final String FIELD_ID = "_id";
	private static final String FIELD_DEVICEID = "deviceId";
	private static final String FIELD_TEMPLATEID = "templateId";
	private static final String FIELD_CREATETIME = "createTime";
	private static final String FIELD_TIMESTAMP = "timestamp";
	private static final String FIELD_NAME = "name";

	/**
	 * One static shell parses every display script handled by this service.
	 */
	private static GroovyShell GROOVY_SHELL = GroovyUtils.getGroovyShell();
	/**
	 * Parsed scripts are keyed by the MD5 hex of their source text, with at most 100 entries, each
	 * expiring 60 minutes after it is written. Lookups use getIfPresent and entries are added with
	 * put, so the loader is never invoked on these paths.
	 */
	private static LoadingCache<String, Script> SCRIPT_CACHE = CacheBuilder.newBuilder()
			.maximumSize(100)
			.expireAfterWrite(60, TimeUnit.MINUTES)
			.build(new CacheLoader<String, Script>() {
				@Override
				public Script load(String key) {
					return null;
				}
			});

	@Autowired
	private OrganizationDBService organizationDBService;

	@Autowired
	private DeviceDBService deviceDBService;
	
	@Autowired
	private MonitorCategoryDBService monitorCategoryDBService;

	@Autowired
	private MonitorTemplateDBService monitorTemplateDBService;
	
	@Autowired
	private DeviceMonitorSettingDBService deviceMonitorSettingDBService;
	
	@Autowired
	private CustomMonitorResultDBService customMonitorResultDBService;
	
	@Autowired
	private CustomMonitorDataHourDBService customMonitorDataHourDBService;
	
	@Autowired
	private CustomMonitorDataDayDBService customMonitorDataDayDBService;

	@Autowired
	private CustomMonitorDataWeekDBService customMonitorDataWeekDBService;

	@Autowired
	private CustomMonitorDataMonthDBService customMonitorDataMonthDBService;

	@Autowired
	private CustomMonitorDataQuarterDBService customMonitorDataQuarterDBService;

	/**
	 * Returns one DTO per general monitor setting whose category appears in the list from
	 * queryByBuiltInAndSupportReport(false, null), in setting order; duplicate settings for one
	 * category give duplicate DTOs. The result is empty when the device is missing, has no
	 * template id, or has no general settings.
	 */
	@Override
	public List<CustomMonitorTemplateOutDto> queryDeviceCustomMonitorTemplates(String deviceId) {
		List<CustomMonitorTemplateOutDto> rs = new ArrayList<>();

		Device device=deviceDBService.queryDeviceById(deviceId);
		if(device==null||Utils.isEmpty(device.getDeviceTemId())){
			return rs;
		}

		DeviceMonitorSetting setting = deviceMonitorSettingDBService.queryByDeviceId(deviceId, "generalMonitorSettings");
		if(null==setting||Utils.isEmpty(setting.getGeneralMonitorSettings())){
			return rs;
		}

		List<MonitorCategory> monitorCategories = monitorCategoryDBService.queryByBuiltInAndSupportReport(false,null);
		// The merge function keeps the later category when two share an id, which stops toMap from
		// throwing IllegalStateException on duplicate keys.
		Map<String, MonitorCategory> id2MonitorCategory = monitorCategories.stream()
				.collect(Collectors.toMap(MonitorCategory::getMonitorCategoryId, Function.identity(), (oldValue, newValue) -> newValue));

		
		for (GeneralMonitorSetting generalMonitorSetting : setting.getGeneralMonitorSettings()) {
			String monitorCategoryId = generalMonitorSetting.getCategoryId();
			if(!id2MonitorCategory.containsKey(monitorCategoryId)) {
				continue;
			}
			
			MonitorCategory category = id2MonitorCategory.get(monitorCategoryId);
			CustomMonitorTemplateOutDto outDto = new CustomMonitorTemplateOutDto();
			outDto.setCategoryId(category.getMonitorCategoryId());
			outDto.setCategoryName(category.getMonitorCategoryName());
			outDto.setCategoryNameDescrition(category.getDescription());
			// A null merge flag is reported as false.
			outDto.setSupportDataMerge(category.getIsSupportDataMerge() == null ? false : category.getIsSupportDataMerge());
			rs.add(outDto);
		}

		return rs;
	}

	@SuppressWarnings("unchecked")
	@Override
	public CustomMonitorTemplateResultOutDto queryDeviceCustomMonitorResult(String deviceId, String monitorTemplateId,
			String type) {
		Date now = new Date();
		long startTimeTimestamp = now.getTime();
		long endTimeTimestamp = now.getTime();
		
		CustomMonitorTemplateResultOutDto rs = new CustomMonitorTemplateResultOutDto();
		List<Map<String, Object>> values = new ArrayList<>();
		rs.setValues(values);
		rs.setDeviceId(deviceId);
		rs.setStartTimeTimestamp(startTimeTimestamp);
		rs.setEndTimeTimestamp(endTimeTimestamp);
		if (Utils.isEmpty(deviceId) || Utils.isEmpty(monitorTemplateId)) {
			return rs;
		}

		// An empty type falls back to Hour for both the window and the result query.
		if (Utils.isEmpty(type))
			type = "Hour";

		MonitorTemplate monitorTemplate = monitorTemplateDBService.queryMonitorTemplateById(monitorTemplateId);
		if (monitorTemplate == null || monitorTemplate.getMonitorItem() == null || Utils.isEmpty(monitorTemplate.getMonitorCategoryId()))
			return rs;

		rs.setMonitorDescription(monitorTemplate.getDescription());
		String monitorCategoryId = monitorTemplate.getMonitorCategoryId();
		MonitorCategory monitorCategory = monitorCategoryDBService.queryMonitorCategoryById(monitorCategoryId);
		if (monitorCategory == null) {
			return rs;
		}
		
		String unit = monitorCategory.getValueUnit();
		rs.setUnit(unit);
		rs.setTypeDescription(monitorCategory.getDescription());
		DeviceMonitorSetting deviceMonitorSetting = deviceMonitorSettingDBService.queryByDeviceId(deviceId,
				"generalMonitorSettings");
		// The interval comes from the template when the device has no general settings. Otherwise
		// it comes from the first setting whose category matches, ignoring case; if none matches,
		// the interval stays unset.
		if (deviceMonitorSetting == null || Utils.isEmpty(deviceMonitorSetting.getGeneralMonitorSettings())) {
			rs.setMonitorInterval(monitorTemplate.getMonitorInterval());
		} else {
			List<GeneralMonitorSetting> monitors = deviceMonitorSetting.getGeneralMonitorSettings();

			for (GeneralMonitorSetting monitor : monitors) {
				if (monitorCategoryId.equalsIgnoreCase(monitor.getCategoryId())) {
					rs.setMonitorInterval(monitor.getInterval());
					break;
				}
			}
		}

		boolean isSupportDateMerger = monitorCategory.getIsSupportDataMerge() ==null?false:monitorCategory.getIsSupportDataMerge();
		Date startTime=null;
		Date endTime=null;
		// Only merge-capable categories get a window; otherwise startTime and endTime stay null
		// when passed to the result query. Hour ends at Utils.getCloseDate(now, 5) and starts
		// 3600000 ms (1 h) earlier; Day uses step 120 and 86400000 ms (24 h); Week is the
		// 604800000 ms (7 days) ending now.
		if(isSupportDateMerger) {
			if("Hour".equalsIgnoreCase(type)) {
				endTime = Utils.getCloseDate(now, 5L);//连续的两个时刻
				startTime = new Date(endTime.getTime() - 3600000L);
				startTimeTimestamp = startTime.getTime();
				endTimeTimestamp = endTime.getTime();
			} else if("Day".equalsIgnoreCase(type)) {
				endTime = Utils.getCloseDate(now, 120L);
				startTime = new Date(endTime.getTime() - 86400000L);
				startTimeTimestamp = startTime.getTime();
				endTimeTimestamp = endTime.getTime();
			} else if("Week".equalsIgnoreCase(type)) {
				endTime = now;
				startTime = new Date(now.getTime() - 604800000L);
				startTimeTimestamp = startTime.getTime();
				endTimeTimestamp = now.getTime();
			} else if("Month".equalsIgnoreCase(type)) { //30天，奇数到当前日期，偶数到前一日
				// An even day of month moves the end back one day, for example the 14th becomes
				// the 13th while the 15th stays. The end keeps the current time of day, and the
				// start is 2592000 s (30 days) before it.
				Calendar calendar = Calendar.getInstance();
				int i = calendar.get(Calendar.DATE);
				if(i%2==0) {
					calendar.add(Calendar.DATE, -1);
				}
				
				endTime = calendar.getTime();
				startTime=new Date(endTime.toInstant().plusSeconds(-2592000L).toEpochMilli());
				startTimeTimestamp = startTime.getTime();
				endTimeTimestamp = endTime.getTime();
			} else if("Quarter".equalsIgnoreCase(type)) {//90天，奇数到当前日期，偶数到前一日
				Calendar  calendar = Calendar.getInstance();
				int i = calendar.get(Calendar.DATE);
				if(i%2==0) {
					calendar.add(Calendar.DATE, -1);
				}
				
				endTime = calendar.getTime();
				// 7776000 s is 90 days; the even-day rule works the same way as in the Month
				// branch.
				startTime = new Date(endTime.toInstant().plusSeconds(-7776000L).toEpochMilli());
				startTimeTimestamp = startTime.getTime();
				endTimeTimestamp = endTime.getTime();
			}
		}

		rs.setStartTimeTimestamp(startTimeTimestamp);
		rs.setEndTimeTimestamp(endTimeTimestamp);
		// Results are selected by type, device and template, within the window when one was set.
		List<Document> documents = customMonitorResultDBService.queryByDeviceOrTemplateId(type, deviceId, monitorTemplateId,startTime,endTime);
		if (Utils.isEmpty(documents)) {
			return rs;
		}

		MonitorTemplateItem monitorTemplateItem = monitorTemplate.getMonitorItem();
		String dataDisplayScript = monitorTemplateItem.getDataDisplayScript();
		// Without a display script, each non-null document becomes a plain map with the built-in
		// keys removed, and the method returns without running Groovy.
		if (Utils.isEmpty(dataDisplayScript) && !Utils.isEmpty(documents)) {
			List<String> builtInKeys = Arrays.asList(FIELD_ID, FIELD_DEVICEID, FIELD_TEMPLATEID, FIELD_CREATETIME);
			for (Document document : documents) {
				if (document == null) {
					continue;
				}

				Map<String, Object> map = new HashMap<>();
				for (Map.Entry<String, Object> entry : document.entrySet()) {
					String key = entry.getKey();
					Object value = entry.getValue();
					map.put(key, value);
				}
				
				// 排除templateId，deviceId，_id
				for (String key : builtInKeys) {
					map.remove(key);
				}
				
				// createTime was stripped along with the other built-in keys, so it is put back.
				// When it is a Date it is replaced by a copy shifted by the organization offset;
				// getSystemTimeZoneInterval reads the organization list on each call.
				map.put(FIELD_CREATETIME, document.get(FIELD_CREATETIME));
				if(document.get(FIELD_CREATETIME) != null && document.get(FIELD_CREATETIME) instanceof Date) {
					map.put(FIELD_CREATETIME,Utils.convertTimeByTimeZone((Date)document.get(FIELD_CREATETIME), getSystemTimeZoneInterval()));
				}
				// Merge-capable rows also carry timestamp, the epoch millis of the unshifted
				// createTime, and name, the category name.
				if(isSupportDateMerger) {
					if(document.containsKey(FIELD_CREATETIME) && document.get(FIELD_CREATETIME)!=null && document.get(FIELD_CREATETIME) instanceof Date) {
						map.put(FIELD_TIMESTAMP, ((Date)document.get(FIELD_CREATETIME)).getTime());
					}
					map.put(FIELD_NAME, monitorCategory.getMonitorCategoryName());
				}
				values.add(map);
			}

			rs.setValues(values);
			return rs;
		}

		// On the script path, rows keep every field, including _id, deviceId and templateId. The
		// createTime check runs after each put, so the row ends with the shifted value whatever
		// the entry order.
		if (!Utils.isEmpty(documents)) {
			for (Document document : documents) {
				if (document == null) {
					continue;
				}

				Map<String, Object> map = new HashMap<>();
				for (Map.Entry<String, Object> entry : document.entrySet()) {
					String key = entry.getKey();
					Object value = entry.getValue();
					map.put(key, value);
					if(document.get(FIELD_CREATETIME) != null && document.get(FIELD_CREATETIME) instanceof Date) {
						map.put(FIELD_CREATETIME,Utils.convertTimeByTimeZone((Date)document.get(FIELD_CREATETIME), getSystemTimeZoneInterval()));
					}
				}

				values.add(map);
			}
		}

		// The script sees the period type as type and the row list itself as datasources.
		Binding binding = new Binding();
		binding.setProperty("type", type);
		binding.setProperty("datasources", values);
		Script script = null;
		// Identical script text yields the same key, so one parsed Script instance is reused
		// across requests and threads. A parse error here is thrown to the caller because it
		// happens outside the try block.
		String cacheKey = DigestUtils.md5Hex(dataDisplayScript);
		script = (Script) SCRIPT_CACHE.getIfPresent(cacheKey);
		if (script == null) {
			script = GROOVY_SHELL.parse(dataDisplayScript);
			SCRIPT_CACHE.put(cacheKey, script);
		}

		try {
			Object result;
			// The cached Script is shared, so setting the binding and running are done under its
			// lock; otherwise another thread could swap the binding between the two calls.
			synchronized (script) {
				script.setBinding(binding);
				result = script.run();
			}
			// Script output replaces the rows: a Map becomes a single row, a List is appended
			// without element checks, and any other result leaves values empty.
			values.clear();

			if (result instanceof Map) {
				values.add((Map<String, Object>) result);
			} else if (result instanceof List) {
				values.addAll((List<Map<String, Object>>) result);
			}

			rs.setValues(values);
			return rs;
		} catch (Exception e) {
			log.info("Execute display script error:{}", e.getMessage());
			return rs;
		}
		
	}

	@Override
	public CustomMonitorRsDataOutDto queryDeviceCustomMonitorData(String deviceId, String categoryId, String type) {
		CustomMonitorRsDataOutDto rs=new CustomMonitorRsDataOutDto();
		String description=null;
		Integer interval=null;
		MonitorTemplate monitorTemplate = null;
		
		rs.setDeviceId(deviceId);
		rs.setCategoryId(categoryId);
		if(Utils.isEmpty(deviceId) || Utils.isEmpty(categoryId)) {
			return rs;
		}
		
		// Only valueUnit, isSupportDataMerge and description are loaded for the category.
		MonitorCategory monitorCategory = monitorCategoryDBService.queryMonitorCategoryById(categoryId, "valueUnit", "isSupportDataMerge", "description");
		if (monitorCategory == null) {
			return rs;
		}

		// The first template of the category whose category id matches exactly is used; its
		// description and interval take precedence over the category's description and the
		// device's settings.
		List<MonitorTemplate> monitorTemplates = monitorTemplateDBService.queryAllByMonitorCategoryId(categoryId, "description", "monitorInterval", "monitorCategoryId");
		//在不同设备选定的模板中auto pick one
		for (MonitorTemplate item : monitorTemplates) {
			if(item.getMonitorCategoryId().equals(categoryId)) {
				monitorTemplate=item;
				break;
			}
		}

		if(monitorTemplate!=null) {
			description=monitorTemplate.getDescription();
			interval = monitorTemplate.getMonitorInterval();
		}
		
		String unit = monitorCategory.getValueUnit();
		rs.setUnit(unit);
		// Merge is true only when the flag is Boolean.TRUE; null counts as false.
		rs.setMerge(Boolean.TRUE.equals(monitorCategory.getIsSupportDataMerge()));
		// The category description is used when there is no template or the template's description
		// is empty.
		if(Utils.isEmpty(description)) {
			description=monitorCategory.getDescription();
		}
		rs.setMonitorDescription(description);
		
		// Whichever interval is found is converted for the period type by
		// Utils.transormMonitorInterval. If neither the template nor a matching device setting has
		// one, the interval stays unset.
		if(interval!=null) {
			rs.setMonitorInterval(Utils.transormMonitorInterval(interval,type));
		} else {
			DeviceMonitorSetting deviceMonitorSetting = deviceMonitorSettingDBService.queryByDeviceId(deviceId,"generalMonitorSettings");
			if (deviceMonitorSetting != null && !Utils.isEmpty(deviceMonitorSetting.getGeneralMonitorSettings())) {
				List<GeneralMonitorSetting> monitors = deviceMonitorSetting.getGeneralMonitorSettings();
				for (GeneralMonitorSetting monitor : monitors) {
					if (categoryId.equalsIgnoreCase(monitor.getCategoryId())) {
						rs.setMonitorInterval(Utils.transormMonitorInterval(monitor.getInterval(),type));
						break;
					}
				}
			}
		}

		Date now = new Date();
		List<Document> valueList = null;
		long time = now.getTime();
		
		// An empty type or Hour reads the hourly store. Day, Week, Month and Quarter read their
		// own stores, and any other string reads nothing, giving an empty series. When no record
		// is found, the timestamp stays at the current time.
		if(!Utils.isEmpty(type) && !"Hour".equalsIgnoreCase(type)) {
			
			if("Day".equalsIgnoreCase(type)) {
				CustomMonitorDataDay data=customMonitorDataDayDBService.queryByDevAndCategoryId(deviceId, categoryId);
				
				if(data!=null) {
					valueList=data.getValue();
					time=data.getCreateTime();
				}
			} else if("Week".equalsIgnoreCase(type)) {
				CustomMonitorDataWeek data = customMonitorDataWeekDBService.queryByDevAndCategoryId(deviceId, categoryId);
				if(data!=null) {
					valueList=data.getValue();
					time=data.getCreateTime();
				}
			} else if("Month".equalsIgnoreCase(type)) {
				CustomMonitorDataMonth data = customMonitorDataMonthDBService.queryByDevAndCategoryId(deviceId, categoryId);
				if(data!=null) {
					valueList=data.getValue();
					time=data.getCreateTime();
				}
			} else if("Quarter".equalsIgnoreCase(type)) {
				CustomMonitorDataQuarter data = customMonitorDataQuarterDBService.queryByDevAndCategoryId(deviceId, categoryId);
				if(data!=null) {
					valueList=data.getValue();
					time=data.getCreateTime();
				}
			}
		} else {
			CustomMonitorDataHour data = customMonitorDataHourDBService.queryByDevAndCategoryId(deviceId, categoryId);
			if(data!=null) {
				valueList=data.getValue();
				time=data.getCreateTime();
			}
		}
		// Normalizes values and fills gaps; a null valueList becomes an empty list.
		List<Document> datas = handleCustomizedDateVaild(valueList,type);
		rs.setValue(datas);
		rs.setTimestamp(time);
		
		
		long startTimeTimestamp = now.getTime();
		long endTimeTimestamp = now.getTime();
		Date startTime=null;
		// Only sysName and ipAddr are loaded; a missing device leaves both unset.
		Device device = deviceDBService.queryBy(deviceId,"sysName","ipAddr");
		if(device!=null) {
			rs.setSysName(device.getSysName());
			rs.setDeviceIp(device.getIpAddr());
		}
		
		// These windows match those in queryDeviceCustomMonitorResult, except that Week has no
		// separate end date. With an empty or unknown type no branch matches, and both timestamps
		// are set to the current time.
		if(Boolean.TRUE.equals(monitorCategory.getIsSupportDataMerge())) {
			if("Hour".equalsIgnoreCase(type)) {
				
				Date endTime = Utils.getCloseDate(now, 5L);//连续的两个时刻
				startTime = new Date(endTime.getTime() - 3600000L);
				startTimeTimestamp = startTime.getTime();
				endTimeTimestamp = endTime.getTime();
			} else if("Day".equalsIgnoreCase(type)) {
				
				Date endTime = Utils.getCloseDate(now, 120L);
				startTime = new Date(endTime.getTime() - 86400000L);
				startTimeTimestamp = startTime.getTime();
				endTimeTimestamp = endTime.getTime();
			} else if("Week".equalsIgnoreCase(type)) {
				
				startTime = new Date(now.getTime() - 604800000L);
				startTimeTimestamp = startTime.getTime();
				endTimeTimestamp = now.getTime();
			} else if("Month".equalsIgnoreCase(type)) { //30天，奇数到当前日期，偶数到前一日
				
				Calendar calendar = Calendar.getInstance();
				int i = calendar.get(Calendar.DATE);
				if(i%2==0) {
					calendar.add(Calendar.DATE, -1);
				}
				
				Date endTime = calendar.getTime();
				startTime=new Date(endTime.toInstant().plusSeconds(-2592000L).toEpochMilli());
				startTimeTimestamp = startTime.getTime();
				endTimeTimestamp = endTime.getTime();
			} else if("Quarter".equalsIgnoreCase(type)) {//90天，奇数到当前日期，偶数到前一日
				Calendar  calendar = Calendar.getInstance();
				int i = calendar.get(Calendar.DATE);
				if(i%2==0) {
					calendar.add(Calendar.DATE, -1);
				}
				
				Date endTime = calendar.getTime();
				startTime = new Date(endTime.toInstant().plusSeconds(-7776000L).toEpochMilli());
				startTimeTimestamp = startTime.getTime();
				endTimeTimestamp = endTime.getTime();
			}
			
			rs.setStartTimeTimestamp(startTimeTimestamp);
			rs.setEndTimeTimestamp(endTimeTimestamp);
		}
		
		return rs;
	}
	
	/**
	 * Mutates the given documents in place and returns them in input order with placeholders
	 * inserted. value, minValue and maxValue are parsed as doubles and truncated toward zero, so
	 * "12.9" becomes 12 and "-3.7" becomes -3. Gap steps are 900000 ms (15 min) for Day, 7200000
	 * ms (2 h) for Week, 28800000 ms (8 h) for Month and 86400000 ms (24 h) for Quarter; Hour and
	 * other types get no fill.
	 */
	private List<Document> handleCustomizedDateVaild(List<Document> valueList,String type) {
		List<Document>  returnDatas = new ArrayList<Document>();
		if(Utils.isEmpty(valueList)){
			return returnDatas;
		}
		
		long timeInterval = 0L;
		Long oldCreateTime = null;
		Long createTimeLong = null;

		Document mockDoc;
		for(Document doc:valueList) {
			// A non-numeric createTime or value throws, so that document is logged and left out.
			// oldCreateTime then keeps the previous document's time, and the next gap is measured
			// from that earlier time.
			try {
				Object nameObj = doc.get("name");
				Object createTimeObj = doc.get("createTime");
				Object valueObj = doc.get("value");
				Object minValueObj = doc.get("minValue");
				Object maxValueObj = doc.get("maxValue");
				String nameObjStr = null;
				if(nameObj!=null) {
					nameObjStr = nameObj.toString();
				}
				
				// Reset so a document without createTime does not reuse the previous one. A null
				// time skips the fill check for this document and, once stored as oldCreateTime,
				// for the next one too.
				createTimeLong = null;
				if(createTimeObj!=null) {
					String createTimeObjStr = createTimeObj.toString();
					createTimeLong = Long.valueOf(createTimeObjStr);
				}
				
				if(valueObj!=null) {
					String valueObjStr = valueObj.toString();
					Long valueObjLong = Double.valueOf(valueObjStr).longValue();
					doc.put("value", valueObjLong);
				}
				
				if(minValueObj!=null) {
					String minValueObjStr = minValueObj.toString();
					Long minValueObjLong = Double.valueOf(minValueObjStr).longValue();
					doc.put("minValue", minValueObjLong);
				}
				
				if(maxValueObj!=null) {
					String maxValueObjStr = maxValueObj.toString();
					Long maxValueObjLong = Double.valueOf(maxValueObjStr).longValue();
					doc.put("maxValue", maxValueObjLong);
				}
				
				if("Day".equalsIgnoreCase(type)) {
					timeInterval = 900000L;
					// The placeholder is added before the current document, keeping the list in
					// time order.
					mockDoc = supplementaryData(createTimeLong, oldCreateTime, timeInterval, nameObjStr);
					if(mockDoc!=null) {
						returnDatas.add(mockDoc);
					}
				}
				if("Week".equalsIgnoreCase(type)) {
					timeInterval = 7200000L;
					mockDoc = supplementaryData(createTimeLong, oldCreateTime, timeInterval, nameObjStr);
					if(mockDoc!=null) {
						returnDatas.add(mockDoc);
					}
				}
				if("Month".equalsIgnoreCase(type)) {
					timeInterval = 28800000L;
					mockDoc = supplementaryData(createTimeLong, oldCreateTime, timeInterval, nameObjStr);
					if(mockDoc!=null) {
						returnDatas.add(mockDoc);
					}
				}
				if("Quarter".equalsIgnoreCase(type)) {
					timeInterval = 86400000L;
					mockDoc = supplementaryData(createTimeLong, oldCreateTime, timeInterval, nameObjStr);
					if(mockDoc!=null) {
						returnDatas.add(mockDoc);
					}
				}
				
				oldCreateTime = createTimeLong;
				returnDatas.add(doc);
			} catch (Exception e) {
				log.error("handleCustomizedDateVaild error. {}", e.getMessage());
			}
		}
		
		return returnDatas;
	}
	
	/**
	 * Returns at most one placeholder, holding only name and createTime = oldDate + time, and only
	 * when the gap is strictly larger than the step. With old 0, new 2000000 and step 900000, one
	 * point is made at 900000 even though the gap spans two steps; a gap of exactly 900000 gives
	 * none. Any null argument gives null.
	 */
	private Document supplementaryData(Long newDate, Long oldDate, Long time, String name) {
		if(newDate==null || oldDate==null || time==null || name==null) {
			return null;
		}
		
		Document out=null;
		long keyInterval = newDate - oldDate;
		if (keyInterval > time) {
			out=new Document();
			out.put("name", name);
			out.put("createTime", oldDate + time);
		}
		return out;
	}

	/**
	 * Returns 0 when there are no organizations, when the first organization's timeZone has
	 * neither '-' nor '+', or when the string is 8 characters or shorter.
	 */
	public int getSystemTimeZoneInterval() {
		int timeZoneInterval = 0;
		List<Organization> list = organizationDBService.queryAll();
		if(Utils.isEmpty(list)){
			return timeZoneInterval;
		}
		String timeZone = list.get(0).getTimeZone();
		//Only GMT offset formats containing - or + are parsed
		if(!timeZone.contains("-") && !timeZone.contains("+")){

			return timeZoneInterval;
		}
		//The signed hour offset is read from positions 4 to 6
		if(timeZone.length() > 8 ){
			// For "(GMT-05:00) Zone", substring(4,7) is "-05", which parses to -5; a leading '+'
			// parses too, so "+08" gives 8.
			timeZoneInterval = Integer.parseInt(timeZone.substring(4,7));
		}
		return timeZoneInterval;
	}

	@Override
	public List<CustomMonitorRsDataOutDto> showDeviceListCustomMonitorResult(List<String> deviceIds,String monitorCategoryId,String dateType
											   ) throws Exception {
		List<CustomMonitorRsDataOutDto> outList = new ArrayList<>();

		if (!Utils.isEmpty(deviceIds)) {
			for (String deviceId:deviceIds) {

				CustomMonitorRsDataOutDto deviceCustomMonitor = queryDeviceCustomMonitorData(deviceId, monitorCategoryId, dateType);

				outList.add(deviceCustomMonitor);
			}

		}


		return outList;
	}
}
