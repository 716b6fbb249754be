/*
 * Copies event records from a MongoDB source into alarm history records, reading 500 event
 * documents per page. migrateEvent records progress in the migration statistics under the table
 * name Evt_EventInfo and loads the alarm rules once, keyed by category id. For each valid event it
 * fetches the event's history rows, and handleEvent routes the event by SensorType to a handler
 * for that category. Each handler picks a category and template id, builds an Alarm with
 * bulildAlarm, which groups the history rows by level into Event entries, and converts it with
 * getFormAlarm into an AlarmHistory. Each page's histories are saved together before the next page
 * is read.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.enums.MonitorCategoryEnum;
import com.drarano.dview8.common.model.alarm.Alarm;
import com.drarano.dview8.common.model.alarm.AlarmHistory;
import com.drarano.dview8.common.model.alarm.AlarmRuleDefine;
import com.drarano.dview8.common.model.alarm.AlarmRuleItem;
import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.basic.QueryParam;
import com.drarano.dview8.common.model.event.Event;
import com.drarano.dview8.common.model.event.EventInfo;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.alarm.AlarmHistoryDBService;
import com.drarano.dview8.database.service.alarm.AlarmRuleDefineDBService;
import com.drarano.dview8.database.service.alarm.DeviceAlarmSettingDBService;
import com.drarano.dview8.webapi.service.migration.EventInfoMigrateService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton. All working lists live inside migrateEvent, so the injected services are the
 * only state shared between calls.
 */
@Service
public class EventInfoMigrateServiceImpl implements EventInfoMigrateService {

    private static final Logger log = LoggerFactory.getLogger(EventInfoMigrateServiceImpl.class);

    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;

    @Autowired
    private MigrationStatisticsService migrationStatisticsService;

    @Autowired
    private AlarmHistoryDBService alarmHistoryDBService;

    @Autowired
    private AlarmRuleDefineDBService alarmRuleDefineDBService;

    @Autowired
    private DeviceAlarmSettingDBService deviceAlarmSettingDBService;

    /**
     * Returns true when the table was already finished, when it is empty, when a page-loop check
     * finds a finished status, or when every page is processed. Returns false when no usable alarm
     * rules exist or when any exception escapes, including a failed page save. A bad single event
     * is only logged and skipped.
     */
    @Override
    public boolean migrateEvent(MongoURIParamsV2 input) {
        // The key under which the statistics row for this migration is read and written. It is
        // also the source collection that gets counted and paged.
        String tableName = "Evt_EventInfo";
        try {
            MigrationStatistics tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(
                    tableName);
            // A table already marked SUCCESS or Failure is not migrated again, and the call still
            // reports true.
            if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                    || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                return true;
            }
            // The source count fixes how many pages the loop below reads. Rows added to the source
            // after this point are not counted.
            long count = dv7DataMovePersistence.count(input, tableName);
            long migrationCount = 0L;
            // Marks the run as RUN with the total count and zero migrated before any page is read.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0L, null,
                    tableName, count, migrationCount);

            // An empty source is recorded as SUCCESS straight away, so rules are never loaded for
            // it.
            if (count <= 0L) {
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                        tableName, count, migrationCount);
                return true;
            }
        
            // Rules are needed by most handlers to find template ids. Without any, the run stops
            // with false and leaves the status at RUN.
            Map<String, AlarmRuleDefine> categoryId2Rule = getAlarmRules();
            if (Utils.isEmpty(categoryId2Rule)) {
                log.error("Default AlarmRules are empty.");
                return false;
            }

            // The two lists are reused for every page and cleared at its start. The last-id cursor
            // starts at "1" and moves only past events that pass validation.
            List<Document> evnets = null;
            List<Alarm> alarms = Lists.newCopyOnWriteArrayList();
            List<AlarmHistory> alarmHistories = Lists.newCopyOnWriteArrayList();
            long pageNo = 1L;
            long pageSize = 500L;
            String pageLastOneId = "1";
            // The loop runs once per page of 500 until the original count is covered. For example,
            // a count of 1200 gives i = 1200, 700 and 200, which is three pages, and pageNo goes
            // 1, 2, 3.
            for (long i = count; i > 0L; i -= pageSize) {
                tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(
                        tableName);
                // The status is re-read before every page so that a SUCCESS or Failure set
                // elsewhere stops the loop. The status found is then kept (a stop sets Failure),
                // with the count reached so far.
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), 0L, null,
                            tableName, count, migrationCount);
                    return true;
                }

                // pageNo, pageSize and the _id of the last valid event from the previous page are
                // all passed to the page query.
                evnets = dv7DataMovePersistence.selectFastByPage(input, tableName, pageNo, pageSize, pageLastOneId);
                pageNo++;

                // Clearing here keeps only the current page's records in the batch saved below, so
                // no history is saved twice.
                alarms.clear();
                alarmHistories.clear();
                for (Document event : evnets) {
                    // An event without _id, DeviceId, SensorId or EventLevel is logged and
                    // skipped. It also does not move the page cursor.
                    if (Utils.isEmpty(event.getString("_id")) || Utils.isEmpty(event.getString("DeviceId"))
                        || Utils.isEmpty(event.getString("SensorId"))  || null == event.getInteger("EventLevel")) {
                        log.error("Invalid data:{}" , event);
                        continue;
                    }
                    pageLastOneId = event.getString("_id");

                    // A failure in one event, such as a missing SensorType or a bad port number,
                    // is logged here and the rest of the page goes on.
                    try {
                        handleEvent(input, event, categoryId2Rule, alarms, alarmHistories);
                    }  catch (Exception e) {
                        log.error("Handle eventInfo failed.{}.{}", event, Utils.getErrorMsg(e));
                    }
                }
              
                // A page that yields no histories saves nothing and leaves the migrated count
                // unchanged.
                if (!Utils.isEmpty(alarmHistories)){
                    //Save
                    try {
                        alarmHistoryDBService.addAlarmHistories(alarmHistories);
                    } catch (Exception e) {
                        log.error("Migrate alarms failed. Exception : {}", Utils.getErrorMsg(e));
                        throw e;
                    }
                    // The count grows by the page's history count once the save above succeeds.
                    // A failed save ends the run as a failure.
                    migrationCount += alarmHistories.size();
                    migrationStatisticsService.modifyMigrationSum(null, null, tableName,migrationCount, null, null);
                }
            }
            // Reached only after every page is processed. The final count is the number of
            // histories saved, which can be lower than the source count because events are
            // skipped.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0L, null,
                    tableName, count, migrationCount);

            return true;
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(),
                    tableName, null, null, null);
            return false;
        }
    }

    /**
     * Returns null when the rule table is empty. Otherwise returns a map from category id to rule,
     * skipping rules that lack an id, a category id or rule items. When two rules share a category
     * id, the later one read replaces the earlier.
     */
    private Map<String, AlarmRuleDefine> getAlarmRules(){
        List<AlarmRuleDefine> rules = alarmRuleDefineDBService.queryAll();
        if (Utils.isEmpty(rules)){
            return null;
        }
        Map<String, AlarmRuleDefine> rs = new HashMap<String, AlarmRuleDefine>();
        for (AlarmRuleDefine rule : rules){
            if (Utils.isEmpty(rule.getId()) || Utils.isEmpty(rule.getCategoryId()) || Utils.isEmpty(rule.getRuleItems())){
                continue;
            }
            // Only rules with at least one rule item get here, so handlers can call
            // getRuleItems().get(0) on any rule they look up.
            rs.put(rule.getCategoryId(), rule);
        }
        return rs;
    }

    /**
     * Builds at most one AlarmHistory for the event and adds it to alarmHistories. Events with no
     * usable history rows, no EventDetail, or an unhandled sensor type add nothing.
     */
    private void handleEvent(MongoURIParamsV2 uri, Document eventInfo, 
        Map<String, AlarmRuleDefine> categoryId2Rule, List<Alarm> alarms, List<AlarmHistory> alarmHistories) throws Exception {
        // The history rows come back newest first, so every handler reads the latest row at index
        // 0.
        List<Document> eventHistories = getEventHistory(uri, eventInfo);
        if (Utils.isEmpty(eventHistories)){
            log.debug("Invalid eventInfo.{}.{}", eventInfo);
            return;
        }
        // SensorType is unboxed straight to int. If EventDetail has no SensorType, the cast throws
        // and migrateEvent logs and skips the event.
        Map eventDetail = (Map)eventInfo.get("EventDetail");
        if (eventDetail == null){
            log.debug("EventDetail empty,Invalid eventInfo.{}.{}", eventInfo);
            return;
        }
        int sensorType = (int)eventDetail.get("SensorType"); 
      
        // Each sensor type maps to one handler. Types 6, 13, 14 and any other unlisted value
        // produce no history; all of these except 6 are logged as a warning.
        switch (sensorType) {
            case 1:
                handleCPUUtilization(uri, eventInfo, eventHistories, categoryId2Rule, alarms, alarmHistories);
                break;
            case 2:
                handleMemoryUtilization(uri, eventInfo, eventHistories, categoryId2Rule, alarms, alarmHistories);
                break;
            case 3:
                handlePing(uri, eventInfo, eventHistories, categoryId2Rule, alarms, alarmHistories);
                break;
            case 4:
                // Syslog
                handleSyslog(uri, eventInfo, eventHistories, alarms, alarmHistories);
                break;
            case 5: 
                // Trap
                handleTrap(uri, eventInfo, eventHistories, alarms, alarmHistories);
                break;
            case 6:
                // Not migrated here
                break;
            case 7:
                // Wired Traffic
                handleWiredTraffic(uri, eventInfo, eventHistories,  alarms, alarmHistories);
                break;
            case 8:
                // Wireless Ap Type
                handleWirelessAPType(uri, eventInfo, eventHistories, categoryId2Rule, alarms, alarmHistories);
                break;
            case 9:
                // Wireless Client
                handleWirelessClient(uri, eventInfo, eventHistories, categoryId2Rule, alarms, alarmHistories);
                break;
            case 10:
                // Wireless Error Packet
                handleWirelessErrorPacket(uri, eventInfo, eventHistories, categoryId2Rule,  alarms, alarmHistories);
                break;
            case 11:
                //  WLAN Traffic Bytes
                handleWirelessTrafficBit(uri, eventInfo, eventHistories, categoryId2Rule,  alarms, alarmHistories);
                break;
           case 12:
                // WLAN Traffic Packet
                handleWirelessTrafficPacket(uri, eventInfo, eventHistories, categoryId2Rule,  alarms, alarmHistories);
                break;
            case 15:
                // Modem Temperature
                handleModemTemperature(uri, eventInfo, eventHistories, categoryId2Rule,  alarms, alarmHistories);
                break;
            case 16:
                // SIM Traffic
                handleSIMTraffic(uri, eventInfo, eventHistories, categoryId2Rule,  alarms, alarmHistories);
                break;
            // Values without a case, including 13 and 14, end here.
            default:
                log.warn("Invalid sensor type:{}", sensorType);
                break;
        }
    }

    /**
     * Returns the event's history rows that have SensorValue, SensorType, SensorField and
     * DetailInfo, sorted by SensorTime newest first. Returns an empty list when the query finds
     * nothing or every row is rejected.
     */
    private List<Document> getEventHistory(MongoURIParamsV2 uri, Document eventInfo){
        List<Document> rs = new ArrayList<Document>();
        String eventId = eventInfo.getString("_id");

        // A single equality condition on EventID, using the event's _id.
        List<QueryParam> params = new ArrayList<QueryParam>();
		QueryParam<String> paramA = new QueryParam<String>();
		params.add(paramA);
        paramA.setKey("EventID");
        paramA.setValue(eventId);
		paramA.setType("is");
        // The call passes 1 and 600 as its paging arguments and null as its last-id argument.
        List<Document> eventHistories = dv7DataMovePersistence.selectByCondition(uri, "Evt_EventHistory", params, 1, 600, null);
        if (Utils.isEmpty(eventHistories)){
            return rs;
        }

        for (Document eventHistory : eventHistories){
           
            // Trap rows may carry no SensorValue. For these the SensorField text is copied into
            // SensorValue, so the check below does not drop them and the text later becomes the
            // displayed value.
            if (Integer.valueOf(5).equals(eventHistory.getInteger("SensorType"))
                    && (null == eventHistory.get("SensorValue") || Utils.isEmpty(eventHistory.get("SensorValue").toString()))){
                //Trap
                eventHistory.put("SensorValue",  eventHistory.getString("SensorField"));
            }
            if (null == eventHistory 
                    || null == eventHistory.get("SensorValue")
                    || Utils.isEmpty(eventHistory.get("SensorValue").toString())
                    || null == eventHistory.getInteger("SensorType")
                    || Utils.isEmpty(eventHistory.getString("SensorField")) 
                    || Utils.isEmpty(eventHistory.getString("DetailInfo"))) {
               
                log.debug("Invalid eventInfo.{}.{}", eventInfo, eventHistory);
                continue;
            }
            rs.add(eventHistory);
          
        }
        // Descending SensorTime order: s2 is compared to s1, so a row at 10:05 comes before one at
        // 10:00.
        if (rs.size() != 1){
            Collections.sort(rs, (s1, s2) -> s2.getDate("SensorTime").compareTo(s1.getDate("SensorTime")));
        }
        return rs;
    }

    /**
     * Builds the alarm from the event and its sorted history rows. The eventHistories list must
     * hold at least one row, because index 0 is read without a check. Id, level, message and
     * escalation count come from the newest row, and every row becomes either a new Event or an
     * extra EventInfo on an Event of the same level.
     */
    private Alarm bulildAlarm(MongoURIParamsV2 uri, Document eventInfo, List<Document> eventHistories,  String categoryId, String unit){
        Alarm rs = new Alarm();

        Document eventHistory = eventHistories.get(0);

        String eventInfoId = eventInfo.getString("_id");
        // The event info _id and DeviceId pass through StringUtils.resetId before being used as
        // the alarm's id and device id.
        rs.setId(StringUtils.resetId(eventInfoId));
        rs.setDeviceId(StringUtils.resetId(eventInfo.getString("DeviceId")));
       

        rs.setCategoryId(categoryId);
        // The alarm's level is the EventLevel of the newest history row, not the EventLevel of the
        // event record itself.
        rs.setLevelOrder(eventHistory.getInteger("EventLevel"));
        rs.setLevel(Utils.getLevel(rs.getLevelOrder()));
        rs.setMessage(eventHistory.getString("DetailInfo"));
        // Escalation count is copied only when IsEsc is true. A missing IsEsc counts as false.
        if (eventHistory.getBoolean("IsEsc", false)){
            rs.setUpgradeCnt(eventHistory.getInteger("EscReaptTime"));
        }

        // Create time is EventDetail.SensorTime (now if missing).
        // Read events: no update time, duration 0; unread events: update time now, duration now - create time.
        if (eventInfo.get("EventDetail") != null) {
            Document document = (Document) eventInfo.get("EventDetail");
            rs.setCreateTime(document.getDate("SensorTime"));
        }

        if (rs.getCreateTime() == null) {
            rs.setCreateTime(new Date());
        }
        if (eventInfo.getBoolean("IsRead", false)) {
            rs.setUpdateTime(null);
            rs.setDuration(0L);
        } else {
            rs.setUpdateTime(new Date());
            // Example: a create time of 10:00:00 and a current time of 10:05:00 give 300000 ms. A
            // SensorTime later than now would give a negative value, which is clamped to 0.
            long duration = rs.getUpdateTime().getTime() - rs.getCreateTime().getTime();
            if (duration < 0) {
                duration = 0L;
            }
            rs.setDuration(duration);
        }

        // Rows are grouped by level string. The first row at a level opens an Event, and later
        // rows at that level add an EventInfo and raise that Event's repetitions. Since rows are
        // newest first, each Event's message and update timestamp come from the newest row at its
        // level.
        List<Event> events = new ArrayList<Event>();
        //For Event
        for (Document item : eventHistories){
            String level = Utils.getLevel(item.getInteger("EventLevel"));
             // The level comparison ignores case, and the inner loop stops at the first Event with
             // a matching level.
             if (!Utils.isEmpty(events)){
                //inner for
                Boolean isContinue = false;
                for (Event event : events){
                    if (event.getLevel().equalsIgnoreCase(level)){
                        EventInfo info = new EventInfo();
                        if (null != item.getDate("EventStartTime")) {
                            info.setCreateTimetamp(item.getDate("EventStartTime").getTime());
                        }

						// For pps and bps the raw number is passed to Utils.upgradePackage2Higher
						// with 2, and its returned value and unit prefix are joined before the
						// unit. Other units are appended as is, so 85 with "%" becomes "85%", and
						// a Ping value with "" stays bare.
						if("pps".equals(unit) || "bps".equals(unit)){
							Map<String,Object> map = Utils.upgradePackage2Higher(Double.valueOf(item.get("SensorValue").toString()),2);
							info.setValue(map.get("value").toString() + map.get("unit").toString() + unit);
						}else{
							info.setValue(item.get("SensorValue").toString() + unit);
						}

                        if (event.getInfos() == null) {
                            event.setInfos(new ArrayList<EventInfo>());
                        }
                        // When the info list reaches 100 entries it is cut to its first 99 before
                        // the new one is added, so the list seen through the event stays at 100
                        // entries.
                        if (event.getInfos().size() >= 100) {
                            List<EventInfo> eList = event.getInfos();
                            eList = eList.subList(0, 99);
                            event.setInfos(eList);
                        }
                        event.getInfos().add(info);
                        // Repetitions counts only rows added to an existing Event. The row that
                        // opened the Event is not counted here.
                        event.setRepetitions(event.getRepetitions() + 1);
                        isContinue = true;
                        break;
                    }
                }
                if (isContinue){
                    continue;
                }
                
            }
           
            // new event
            Event event = new Event();
            // The Event is added to the list before it is filled, so the next row at the same
            // level already finds it in the inner loop.
            events.add(event);
            // Each Event gets a fresh UUID, so running the migration twice gives different Event
            // ids for the same rows.
            event.setId(Utils.getUUID());
            event.setLevel(level);
            event.setMessage(item.getString("DetailInfo"));
            if (null != item.getDate("EventStartTime")) {
                event.setUpdateTimestamp(item.getDate("EventStartTime").getTime());
            }

            List<EventInfo> infos = new ArrayList<EventInfo>();
            event.setInfos(infos);

            EventInfo info = new EventInfo();
            infos.add(info);
            if (null != item.getDate("EventStartTime")) {
                info.setCreateTimetamp(item.getDate("EventStartTime").getTime());
            }
			// Same value format as for a repeated row, applied to the first row of a new level
			// group.
			if("pps".equals(unit) || "bps".equals(unit)){
				Map<String,Object> map = Utils.upgradePackage2Higher(Double.valueOf(item.get("SensorValue").toString()), 2);
				info.setValue(map.get("value").toString() + map.get("unit").toString() + unit);
			}else{
				info.setValue(item.get("SensorValue").toString() + unit);
			}

           
        }

        rs.setEvents(events);
    
        return rs;
    }

    /**
     * Copies the alarm's fields into an AlarmHistory and sets confirm way 0 and handler id "0".
     * The read flag of the event picks one of two fixed archive messages. A read event also gets
     * null update and archive times. An unread event gets both set to the alarm's update time,
     * which bulildAlarm set to the time of migration.
     */
    private AlarmHistory getFormAlarm(Alarm alarm, Document eventInfo){
		AlarmHistory rs = new AlarmHistory();

        rs.setId(alarm.getId());
        rs.setDeviceId(alarm.getDeviceId());
        rs.setIfIndex(alarm.getIfIndex());
        rs.setTemplateId(alarm.getTemplateId());
        rs.setLevel(alarm.getLevel());
        rs.setLevelOrder(alarm.getLevelOrder());
        rs.setCategoryId(alarm.getCategoryId());
        rs.setMessage(alarm.getMessage());
        rs.setDuration(alarm.getDuration());
        rs.setEvents(alarm.getEvents());
        rs.setConfirmWay(0);

        rs.setHandlerId("0");
        rs.setCreateTime(alarm.getCreateTime());
        if (eventInfo.getBoolean("IsRead", false)) {
            rs.setArchiveMessage("D-View 7 Historical Events");
            rs.setUpdateTime(null);
            rs.setArchiveTime(null);
        } else {
            rs.setArchiveMessage("DView7 to DView8");
            rs.setUpdateTime(alarm.getUpdateTime());
            rs.setArchiveTime(alarm.getUpdateTime());
        }
		
		return rs;
	}
    
    /**
     * CPU events use the first rule item of the CPU rule as the template. The unit "%" is appended
     * to each value.
     */
    private void handleCPUUtilization(MongoURIParamsV2 uri, Document eventInfo, List<Document> eventHistories, Map<String, AlarmRuleDefine> categoryId2Rule, List<Alarm> alarms, List<AlarmHistory> alarmHistories) throws Exception {
        String categoryId = MonitorCategoryEnum.CPU_UTILI.getValue();
        AlarmRuleDefine rule = categoryId2Rule.get(categoryId);
        if (null == rule){
            return;
        }
        Alarm alarm = bulildAlarm(uri, eventInfo, eventHistories, categoryId, "%");
        if (null == alarm){
            log.error("Bulild Alarm failed.{}.{}.{}", categoryId, eventInfo, eventHistories);
            return; 
        }
        
        // Safe to index 0 because getAlarmRules keeps only rules with rule items.
        AlarmRuleItem ruleItem = rule.getRuleItems().get(0);
        alarm.setTemplateId(ruleItem.getId());
        
        alarmHistories.add(getFormAlarm(alarm, eventInfo));
    }

    /**
     * Same flow as CPU, but for the memory category: first rule item as template, "%" as unit.
     */
    private void handleMemoryUtilization(MongoURIParamsV2 uri, Document eventInfo, List<Document> eventHistories, Map<String, AlarmRuleDefine> categoryId2Rule, List<Alarm> alarms, List<AlarmHistory> alarmHistories) throws Exception {
        String categoryId = MonitorCategoryEnum.MEMORY_UTILI.getValue();
        AlarmRuleDefine rule = categoryId2Rule.get(categoryId);
        if (null == rule){
            return;
        }
        Alarm alarm = bulildAlarm(uri, eventInfo, eventHistories, categoryId, "%");
        if (null == alarm){
            log.error("Bulild Alarm failed.{}.{}.{}", categoryId, eventInfo, eventHistories);
            return; 
        }

        AlarmRuleItem ruleItem = rule.getRuleItems().get(0);
        alarm.setTemplateId(ruleItem.getId());
        
        alarmHistories.add(getFormAlarm(alarm, eventInfo));
    }

    /**
     * Ping events use the response-time category, the first rule item as template, and no unit.
     */
    private void handlePing(MongoURIParamsV2 uri, Document eventInfo, List<Document> eventHistories, Map<String, AlarmRuleDefine> categoryId2Rule, List<Alarm> alarms, List<AlarmHistory> alarmHistories) throws Exception {
        String categoryId = MonitorCategoryEnum.RESPONSE_TIME.getValue();
        AlarmRuleDefine rule = categoryId2Rule.get(categoryId);
        if (null == rule){
            return;
        }
        Alarm alarm = bulildAlarm(uri, eventInfo, eventHistories, categoryId, "");
        if (null == alarm){
            log.error("Bulild Alarm failed.{}.{}.{}", categoryId, eventInfo, eventHistories);
            return; 
        }
      
        AlarmRuleItem ruleItem = rule.getRuleItems().get(0);
        alarm.setTemplateId(ruleItem.getId());
       
        alarmHistories.add(getFormAlarm(alarm, eventInfo));
    }

    /**
     * Syslog alarms need no rule. A history is made only if the device has syslog alarm settings.
     * The category is set to "Syslog" and no template id is set.
     */
    private void handleSyslog(MongoURIParamsV2 uri, Document eventInfo, List<Document> eventHistories, List<Alarm> alarms , List<AlarmHistory> alarmHistories) throws Exception {
        Alarm alarm = bulildAlarm(uri, eventInfo, eventHistories, null, "");
        if (null == alarm){
            log.error("Bulild Alarm failed.{}.{}", eventInfo, eventHistories);
            return; 
        }

        // The device id used here has already passed through resetId in bulildAlarm.
        DeviceAlarmSetting setting = deviceAlarmSettingDBService.queryByDeviceId(alarm.getDeviceId(), "syslogAlarmSettings");
        if (null == setting || Utils.isEmpty(setting.getSyslogAlarmSettings())){
            log.error("Device({}) has not syslog alarm settings.", alarm.getDeviceId());
            return;
        }

        alarm.setCategoryId("Syslog");
        alarmHistories.add(getFormAlarm(alarm, eventInfo));
    }

    /**
     * Same as handleSyslog but checks the device's trap alarm settings, and the category is set to
     * "Trap".
     */
    private void handleTrap(MongoURIParamsV2 uri, Document eventInfo, List<Document> eventHistories,  List<Alarm> alarms,  List<AlarmHistory> alarmHistories) throws Exception {
        Alarm alarm = bulildAlarm(uri, eventInfo, eventHistories, null, "");
        if (null == alarm){
            log.error("Bulild Alarm failed.{}.{}", eventInfo, eventHistories);
            return; 
        }

        DeviceAlarmSetting setting = deviceAlarmSettingDBService.queryByDeviceId(alarm.getDeviceId(), "trapAlarmSettings");
        if (null == setting || Utils.isEmpty(setting.getTrapAlarmSettings())){
            log.error("Device({}) has not trap alarm settings.", alarm.getDeviceId());
            return;
        }

        alarm.setCategoryId("Trap");
        alarmHistories.add(getFormAlarm(alarm, eventInfo));
    }

    /**
     * Needs no rule. The template comes from the newest row's SensorField, matched without case,
     * and any other field value yields no history.
     */
    private void handleWiredTraffic(MongoURIParamsV2 uri, Document eventInfo, List<Document> eventHistories,  List<Alarm> alarms,  List<AlarmHistory> alarmHistories) throws Exception {
        String sensorField =  eventHistories.get(0).getString("SensorField");
        String templateId = null;
        //ifInOctets = rxTraffic, ifOutOctets = txTraffic
        if (sensorField.equalsIgnoreCase("ifInOctets")){
            templateId = "rxTraffic";
        }else if (sensorField.equalsIgnoreCase("ifOutOctets")){
            templateId = "txTraffic";
        }

        if (Utils.isEmpty(templateId)){
            log.error("SensorField dose not match.{}.{}", eventInfo, eventHistories);
            return; 
        }

        // The category is the fixed text "Wired Traffic", and values are shown with the bps
        // conversion.
        Alarm alarm = bulildAlarm(uri, eventInfo, eventHistories, "Wired Traffic", "bps");
        // The message taken from the newest row's DetailInfo must carry the port index after a
        // colon.
        if (null== alarm || Utils.isEmpty(alarm.getMessage()) || !alarm.getMessage().contains(":")){
            log.error("Bulild Alarm failed.{}.{}", eventInfo, eventHistories);
            return;
        }
       
        // Message is "<text>:<ifIndex>"
        String[] temp = alarm.getMessage().split(":");
        // Exactly one colon is required. For example, "Traffic over threshold:3" gives ifIndex 3,
        // while "a:b:3" is rejected. A non-numeric index throws NumberFormatException, and
        // migrateEvent logs it and skips the event.
        if (temp.length != 2){
            log.error("Invalid port alarm message.{}", alarm.getMessage());
            return;
        }
        alarm.setIfIndex(Integer.valueOf(temp[1]));
        alarm.setTemplateId(templateId);

        alarmHistories.add(getFormAlarm(alarm, eventInfo));
    }

    /**
     * Picks the AP rule item by the prefix of the newest row's SensorField. The prefix test is
     * case-sensitive. No history is made when the prefix is unknown or the rule has no item with
     * the matching id.
     */
    private void handleWirelessAPType(MongoURIParamsV2 uri, Document eventInfo, List<Document> eventHistories, Map<String, AlarmRuleDefine> categoryId2Rule,  List<Alarm> alarms,  List<AlarmHistory> alarmHistories) throws Exception
    {
        // 1). SensorField starting with Standalone, templateId=Standalone AP
        // 2). SensorField starting with Managed, templateId=Managed AP
        // 3). SensorField starting with Total, templateId=Total AP
        // 4). SensorField starting with Rogue, templateId=Rogue AP
        String categoryId = MonitorCategoryEnum.WIRELESS_ACCESS_POINTS.getValue();;
        AlarmRuleDefine rule = categoryId2Rule.get(categoryId);
        if (null == rule){
            return;
        }

        AlarmRuleItem ruleItem = null;
        Map<String, AlarmRuleItem> id2Item = getId2Item(rule);

        // Only the newest row's SensorField decides the template. Older rows for the event may
        // carry other fields.
        String sensorField =  eventHistories.get(0).getString("SensorField");
        if (sensorField.startsWith("Standalone") ){
            ruleItem = id2Item.get("Standalone AP");
        } 
        else if (sensorField.startsWith("Managed")) {
            ruleItem = id2Item.get("Managed AP");
        }
        else if (sensorField.startsWith("Total")){
            ruleItem = id2Item.get("Total AP");
        }
        else if (sensorField.startsWith("Rogue")){
            ruleItem = id2Item.get("Rogue AP");
        }
        if (null == ruleItem){
            log.error("SensorField dose not match.{}.{}", eventInfo, eventHistories);
            return; 
        }
        Alarm alarm = bulildAlarm(uri, eventInfo, eventHistories, categoryId, "");
        if (null == alarm){
            log.error("Bulild Alarm failed.{}.{}.{}", categoryId, eventInfo, eventHistories);
            return; 
        }
       
        alarm.setTemplateId(ruleItem.getId());
        
        alarmHistories.add(getFormAlarm(alarm, eventInfo));
    }

    /**
     * Maps each rule item's id to the item. If two items share an id, the later one is kept.
     */
    private Map<String, AlarmRuleItem> getId2Item(AlarmRuleDefine rule){
        Map<String, AlarmRuleItem> rs = new HashMap<String, AlarmRuleItem>();
        for (AlarmRuleItem item : rule.getRuleItems()){
            rs.put(item.getId(), item);
        }
        return rs;
    }

    /**
     * Client-count events always use the single item "Count_AuthenticatedClientsInfo", whatever
     * their SensorField. No history is made if the rule lacks that item.
     */
    private void handleWirelessClient(MongoURIParamsV2 uri, Document eventInfo, List<Document> eventHistories, Map<String, AlarmRuleDefine> categoryId2Rule, List<Alarm> alarms, List<AlarmHistory> alarmHistories) throws Exception{
        String categoryId = MonitorCategoryEnum.AUTHENTICATED_CLIENTS_INFO.getValue();
        AlarmRuleDefine rule = categoryId2Rule.get(categoryId);
        if (null == rule){
            return;
        }

        Map<String, AlarmRuleItem> id2Item = getId2Item(rule);
        AlarmRuleItem ruleItem = id2Item.get("Count_AuthenticatedClientsInfo");
        if (null == ruleItem){
            log.error("SensorField dose not match.{}.{}.{}", categoryId, eventInfo, eventHistories);
            return; 
        }
        Alarm alarm = bulildAlarm(uri, eventInfo, eventHistories, categoryId, "");
        if (null == alarm){
            log.error("Bulild Alarm failed.{}.{}.{}", categoryId, eventInfo, eventHistories);
            return; 
        }

        alarm.setTemplateId(ruleItem.getId());
        
        alarmHistories.add(getFormAlarm(alarm, eventInfo));
    }

    /**
     * Picks the received or transmitted error-packet item by the newest row's SensorField, matched
     * without case. Values use the pps conversion.
     */
    private void handleWirelessErrorPacket(MongoURIParamsV2 uri, Document eventInfo, List<Document> eventHistories, Map<String, AlarmRuleDefine> categoryId2Rule,  List<Alarm> alarms,   List<AlarmHistory> alarmHistories) throws Exception{
        String categoryId = MonitorCategoryEnum.WIRELESS_ERROR_PKTS.getValue();
        AlarmRuleDefine rule = categoryId2Rule.get(categoryId);
        if (null == rule){
            return;
        }

        AlarmRuleItem ruleItem = null;
        Map<String, AlarmRuleItem> id2Item = getId2Item(rule);

        String sensorField =  eventHistories.get(0).getString("SensorField");
        if (sensorField.equalsIgnoreCase("Received")){
            ruleItem = id2Item.get("ReceivedWirelessErrorPackets");
        }else if (sensorField.equalsIgnoreCase("Transmitted")){
            ruleItem = id2Item.get("TransmittedWirelessErrorPackets");
        }
        
        if (null == ruleItem){
            log.error("SensorField dose not match.{}.{}.{}", categoryId, eventInfo, eventHistories);
            return; 
        }
        Alarm alarm = bulildAlarm(uri, eventInfo, eventHistories, categoryId, "pps");
        if (null == alarm){
            log.error("Bulild Alarm failed.{}.{}.{}", categoryId, eventInfo, eventHistories);
            return; 
        }

        alarm.setTemplateId(ruleItem.getId());
        
        alarmHistories.add(getFormAlarm(alarm, eventInfo));
    }

    /**
     * Same pattern as the error-packet handler but for WLAN byte items. Values use the bps
     * conversion.
     */
    private void handleWirelessTrafficBit(MongoURIParamsV2 uri, Document eventInfo, List<Document> eventHistories, Map<String, AlarmRuleDefine> categoryId2Rule,   List<Alarm> alarms,   List<AlarmHistory> alarmHistories) throws Exception{
        String categoryId = MonitorCategoryEnum.WLAN_UTILI_BYTES.getValue();;
        AlarmRuleDefine rule = categoryId2Rule.get(categoryId);
        if (null == rule){
            return;
        }

        AlarmRuleItem ruleItem = null;
        Map<String, AlarmRuleItem> id2Item = getId2Item(rule);

        String sensorField =  eventHistories.get(0).getString("SensorField");
        if (sensorField.equalsIgnoreCase("Received")){
            ruleItem = id2Item.get("ReceivedWLANUtilizationBytes");
        }else if (sensorField.equalsIgnoreCase("Transmitted")){
            ruleItem = id2Item.get("TransmittedWLANUtilizationBytes");
        }
        
        if (null == ruleItem){
            log.error("SensorField dose not match.{}.{}.{}", categoryId, eventInfo, eventHistories);
            return; 
        }
        Alarm alarm = bulildAlarm(uri, eventInfo, eventHistories, categoryId, "bps");
        if (null == alarm){
            log.error("Bulild Alarm failed.{}.{}.{}", categoryId, eventInfo, eventHistories);
            return; 
        }
       
        alarm.setTemplateId(ruleItem.getId());
        
        alarmHistories.add(getFormAlarm(alarm, eventInfo));
    }

    /**
     * Same pattern for WLAN packet items. Values use the pps conversion.
     */
    private void handleWirelessTrafficPacket(MongoURIParamsV2 uri, Document eventInfo, List<Document> eventHistories, Map<String, AlarmRuleDefine> categoryId2Rule,  List<Alarm> alarms,  List<AlarmHistory> alarmHistories) throws Exception{
        String categoryId = MonitorCategoryEnum.WLAN_UTILI_PKTS.getValue();
        AlarmRuleDefine rule = categoryId2Rule.get(categoryId);
        if (null == rule){
            return;
        }

        AlarmRuleItem ruleItem = null;
        Map<String, AlarmRuleItem> id2Item = getId2Item(rule);

        String sensorField =  eventHistories.get(0).getString("SensorField");
        if (sensorField.equalsIgnoreCase("Received")){
            ruleItem = id2Item.get("ReceivedWLANUtilizationPackets");
        }else if (sensorField.equalsIgnoreCase("Transmitted")){
            ruleItem = id2Item.get("TransmittedWLANUtilizationPackets");
        }
        
        if (null == ruleItem){
            log.error("SensorField dose not match.{}.{}.{}", categoryId, eventInfo, eventHistories);
            return; 
        }
        Alarm alarm = bulildAlarm(uri, eventInfo, eventHistories, categoryId, "pps");
        if (null == alarm){
            log.error("Bulild Alarm failed.{}.{}.{}", categoryId, eventInfo, eventHistories);
            return; 
        }
       
        alarm.setTemplateId(ruleItem.getId());
        
        alarmHistories.add(getFormAlarm(alarm, eventInfo));
    }

    /**
     * Temperature events use the first rule item of the temperature rule as the template. "℃" is
     * appended to each value.
     */
    private void handleModemTemperature(MongoURIParamsV2 uri, Document eventInfo, List<Document> eventHistories, Map<String, AlarmRuleDefine> categoryId2Rule, List<Alarm> alarms,  List<AlarmHistory> alarmHistories) throws Exception{
        //Modem Temperature 
        String categoryId = MonitorCategoryEnum.TEMPERATURE.getValue();
        AlarmRuleDefine rule = categoryId2Rule.get(categoryId);
        if (null == rule){
            return;
        }
        Alarm alarm = bulildAlarm(uri, eventInfo, eventHistories, categoryId, "℃");
        if (null == alarm){
            log.error("Bulild Alarm failed.{}.{}.{}", categoryId, eventInfo, eventHistories);
            return; 
        }
        
        AlarmRuleItem ruleItem = rule.getRuleItems().get(0);
        alarm.setTemplateId(ruleItem.getId());
       
        alarmHistories.add(getFormAlarm(alarm, eventInfo));
    }

    /**
     * Picks the download or upload item by the newest row's SensorField, matched without case.
     * Values use the bps conversion.
     */
    private void handleSIMTraffic(MongoURIParamsV2 uri, Document eventInfo, List<Document> eventHistories, Map<String, AlarmRuleDefine> categoryId2Rule, List<Alarm> alarms,   List<AlarmHistory> alarmHistories) throws Exception{
        // statSIMTotalUL = SIM total upload, statSIMTotalDL = SIM total download
        String categoryId = MonitorCategoryEnum.M2M_SIMTRAFFIC.getValue();
        AlarmRuleDefine rule = categoryId2Rule.get(categoryId);
        if (null == rule){
            return;
        }

        AlarmRuleItem ruleItem = null;
        Map<String, AlarmRuleItem> id2Item = getId2Item(rule);

        String sensorField =  eventHistories.get(0).getString("SensorField");
        if (sensorField.equalsIgnoreCase("statSIMTotalDL")){
            ruleItem = id2Item.get("SIM total download");
        }else if (sensorField.equalsIgnoreCase("statSIMTotalUL")){
            ruleItem = id2Item.get("SIM total upload");
        }
        
        if (null == ruleItem){
            log.error("SensorField dose not match.{}.{}.{}", categoryId, eventInfo, eventHistories);
            return; 
        }
        // The rule item is resolved before the alarm is built, so an unmatched field costs no
        // alarm construction.
        Alarm alarm = bulildAlarm(uri, eventInfo, eventHistories, categoryId, "bps");
        if (null == alarm){
            log.error("Bulild Alarm failed.{}.{}.{}", categoryId, eventInfo, eventHistories);
            return; 
        }
       
        alarm.setTemplateId(ruleItem.getId());
        
        alarmHistories.add(getFormAlarm(alarm, eventInfo));
    }
}
