/*
 * Keeps one JSON document per device in the DView8_DeviceAlarmSetting table, holding four lists of
 * alarm settings (monitor, trap, syslog and port), and reads, adds, edits, switches and removes
 * entries in those lists. Most single-entry edits follow one read-modify-write path. A query
 * joined with jsonb_array_elements finds the document, Gson turns it into a DeviceAlarmSetting,
 * the matching entry is changed in Java, and the whole list is written back through the inherited
 * updateById. The trap, syslog and port add methods instead append in SQL with jsonb_set and the
 * || operator, and insert a new document when the device has none yet. Several batch methods loop
 * over device ids and sum the 0 or 1 each single call returns, while the schedule lookups unnest
 * all four lists at once and test each entry's curbScheduleIds.
 */
package com.drarano.dview8.database.repository.alarm.postgres;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.model.alarm.DeviceAlarmSetting;
import com.drarano.dview8.common.model.alarm.MonitorAlarmSetting;
import com.drarano.dview8.common.model.alarm.PortAlarmSetting;
import com.drarano.dview8.common.model.alarm.SyslogAlarmSetting;
import com.drarano.dview8.common.model.alarm.TrapAlarmSetting;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.alarm.DeviceAlarmSettingPersistence;
import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

/**
 * Spring component over the inherited Postgres persistence base. Conditions are passed to
 * SqlConditionBuilder as a map whose key is a two-element array {field path, operator} and whose
 * value is the operand. A comma in the path, as in "monitorAlarmSettings,categoryId", names a
 * field inside a list element.
 */
@Component
public class DeviceAlarmSettingPostgresDB extends DViewPersistencePostgresDB<DeviceAlarmSetting, String> implements DeviceAlarmSettingPersistence {

    /**
     * Returns the first document for the device, or null when none matches. Any column names given
     * are passed on unchanged to the inherited executeQuery as its property list, so a call with
     * no columns passes an empty list.
     */
    @Override
    public DeviceAlarmSetting selectByDeviceId(String deviceId, String... columns) {
        Map<Object, Object> conditions = new HashMap();
        conditions.put(new String[]{"deviceId", "equal"}, deviceId);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sql = "SELECT document FROM DView8_DeviceAlarmSetting " + whereClause;

        List<String> properties = new ArrayList<>();
        for (String column : columns) properties.add(column);

        // Only the first row is returned, so if several documents share a deviceId the rest are
        // ignored.
        List<DeviceAlarmSetting> settings = executeQuery(properties, sql, params);
        if (settings.size() == 0) {
            return null;
        }

        return settings.get(0);
    }

    /**
     * Returns the monitor entry of one device whose categoryId matches, parsed by Gson, or null
     * when either argument is empty, nothing matches or the query fails.
     */
    @Override
    public MonitorAlarmSetting selectByDeviceIdAndCategoryId(String deviceId, String categoryId) {
        MonitorAlarmSetting monitorSetting = null;
        if (Utils.isEmpty(deviceId) || Utils.isEmpty(categoryId)) {
            return monitorSetting;
        }

        // The inner query keeps documents that contain {"deviceId": ...} (jsonb @> containment)
        // and unnests their monitorAlarmSettings into one row per element. The outer query keeps
        // elements that contain {"categoryId": ...}.
        String sql = "SELECT * FROM (" +
                "  SELECT  jsonb_array_elements( document #> '{monitorAlarmSettings}' ) as monitorAlarmSetting " +
                " FROM DView8_DeviceAlarmSetting " +
                " WHERE document @> ? " +
                " ) mytable " +
                " WHERE monitorAlarmSetting @> ? ";

        try (Connection conn = getPostgresConnectionObj().getConn()) {

            try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                JSONObject obj = new JSONObject();
                obj.put("deviceId", deviceId);
                // Both parameters are small JSON objects built with fastjson, for example
                // {"deviceId":"d1"} and {"categoryId":"c1"}, so the containment test compares
                // whole keys and values rather than substrings.
                pstmt.setString(1, obj.toString());

                JSONObject obj1 = new JSONObject();
                obj1.put("categoryId", categoryId);
                pstmt.setString(2, obj1.toString());

                try (ResultSet rs = pstmt.executeQuery()) {
                    // Each row overwrites monitorSetting, so when several elements match, the last
                    // row read is the one returned.
                    while (rs.next()) {
                        String refJson = rs.getString(1);
                        Gson gson = new Gson();
                        monitorSetting = gson.fromJson(refJson, MonitorAlarmSetting.class);
                    }
                }
            }
        } catch (SQLException e) {
            // A SQL failure is only printed, and the method then returns whatever was parsed
            // before the failure, which is null if nothing was read.
            e.printStackTrace();
        }

        return monitorSetting;
    }

    /**
     * Turns the bean into a field map with the inherited bean2Map and hands it to the map-based
     * updateById of the base class, which returns the updated document or null.
     */
    @Override
    public DeviceAlarmSetting updateById(String id, DeviceAlarmSetting t) {
        return super.updateById(id, this.bean2Map(t));
    }

    /**
     * Rewrites the monitor entry with the given categoryId in every matching document and returns
     * how many documents were written. At least one of deviceId or deviceIds narrows the devices,
     * and categoryId must be non-null because it is compared with equals below.
     */
    @Override
    public long updateMonitorAlarmSetting(String deviceId, List<String> deviceIds, String categoryId, MonitorAlarmSetting monitorAlarmSetting) {
        Map<String, Object> updateBson = new HashMap<>();

        Map<Object, Object> conditions = new HashMap();
        // Both device conditions are optional and independent, so a call may give a single id, a
        // list, both, or neither. With neither, only the category condition restricts the
        // documents.
        if (!Utils.isEmpty(deviceId)) conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        if (!Utils.isEmpty(deviceIds)) conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        conditions.put(new String[]{"monitorAlarmSettings,categoryId", "arrayEqual"}, categoryId);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        // The comma join with jsonb_array_elements yields one row per monitor element, exposed
        // under the alias monitorAlarmSettings, which matches the first part of the
        // "monitorAlarmSettings,categoryId" condition. The first column is the document id used
        // for the write-back, and the second is the full document.
        String sql = "SELECT document->>'id', document FROM DView8_DeviceAlarmSetting ,jsonb_array_elements(document -> 'monitorAlarmSettings') monitorAlarmSettings " + whereClause;

        int nNum = 0;
        try (Connection conn = getPostgresConnectionObj().getConn()) {

            try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                for (int i = 0; i < params.length; ++i) {
                    pstmt.setObject(i + 1, params[i]);
                }

                // This result set is not in its own try-with-resources; JDBC closes it when the
                // enclosing statement is closed.
                ResultSet rs = pstmt.executeQuery();
                while (rs.next()) {
                    String id = rs.getString(1);
                    DeviceAlarmSetting setting = new Gson().fromJson(rs.getString(2), DeviceAlarmSetting.class);
                    List<MonitorAlarmSetting> monitorList = setting.getMonitorAlarmSettings();
                    // Every entry with the category is edited in place, so unlike the
                    // remove-and-append methods below, the list order stays the same.
                    for (MonitorAlarmSetting item : monitorList) {
                        if (categoryId.equals(item.getCategoryId())) {
                            // A null isOpen in the input keeps the stored flag. The alarm items
                            // and curb schedule ids below are always replaced, even with null.
                            if (null != monitorAlarmSetting.getIsOpen())
                                item.setIsOpen(monitorAlarmSetting.getIsOpen());
                            item.setAlarmItems(monitorAlarmSetting.getAlarmItems());
                            item.setCurbScheduleIds(monitorAlarmSetting.getCurbScheduleIds());
                        }
                    }
                    // The same map is reused for every row. Its single key is overwritten each
                    // time, so no list from an earlier device leaks into the next update.
                    updateBson.put("monitorAlarmSettings", monitorList);
                    // A row counts only when updateById returns a document. For example, three
                    // rows with one failed update give 2.
                    if (null != super.updateById(id, updateBson)) {
                        nNum++;
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return nNum;
    }

    /**
     * Replaces the editable fields of one trap entry, found by id, in the first matching document
     * of the device. Returns 1 when the write-back returns a document, and 0 when no document
     * matches or the update returns null.
     */
    @Override
    public long updateTrapAlarmSetting(String deviceId, String id, TrapAlarmSetting trapAlarmSetting) {
        Map<Object, Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        conditions.put(new String[]{"trapAlarmSettings,id", "arrayEqual"}, id);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        // LIMIT 1 keeps one row, so a single document is edited even if the join yields several
        // matching rows.
        String sql = "SELECT document FROM DView8_DeviceAlarmSetting ,jsonb_array_elements(document -> 'trapAlarmSettings') trapAlarmSettings" + whereClause + " LIMIT 1;";

        // An empty property list is passed, so the base executeQuery gets no column restriction
        // from this call.
        List<DeviceAlarmSetting> deviceAlarmSettings = executeQuery(new ArrayList<>(), sql, params);

        if (deviceAlarmSettings.size() == 0) {
            return 0;
        }

        DeviceAlarmSetting deviceAlarmSetting = deviceAlarmSettings.get(0);
        List<TrapAlarmSetting> trapAlarmSettings = deviceAlarmSetting.getTrapAlarmSettings();

        TrapAlarmSetting temp = null;
        // The entry is removed while iterating and the loop breaks at once, which avoids a
        // ConcurrentModificationException from the for-each iterator. The edited entry is later
        // appended, so for [A,B,C], editing A leaves [B,C,A].
        for (TrapAlarmSetting item : trapAlarmSettings) {
            if (item.getId().equals(id)) {
                temp = item;
                trapAlarmSettings.remove(item);
                break;
            }
        }

        // Each field below is copied from the input even when the input value is null, except
        // isOpen, which is copied only when set.
        temp.setName(trapAlarmSetting.getName());
        temp.setDescription(trapAlarmSetting.getDescription());
        if (null != trapAlarmSetting.getIsOpen())
            temp.setIsOpen(trapAlarmSetting.getIsOpen());
        temp.setVersion(trapAlarmSetting.getVersion());
        temp.setGenericType(trapAlarmSetting.getGenericType());
        temp.setTrapOid(trapAlarmSetting.getTrapOid());
        temp.setIsMatchOid(trapAlarmSetting.getIsMatchOid());
        temp.setEventConfig(trapAlarmSetting.getEventConfig());
        temp.setInfoCond(trapAlarmSetting.getInfoCond());
        temp.setWarningCond(trapAlarmSetting.getWarningCond());
        temp.setCriticalCond(trapAlarmSetting.getCriticalCond());
        temp.setCurbScheduleIds(trapAlarmSetting.getCurbScheduleIds());

        // The same object that was removed is re-added after editing, so the list keeps its size
        // and only the edited entry moves to the end.
        trapAlarmSettings.add(temp);

        Map<String, Object> updateBson = new HashMap<>();
        updateBson.put("trapAlarmSettings", trapAlarmSettings);
        // Only the trapAlarmSettings key is sent, so the other lists in the document are left as
        // stored.
        if (null != super.updateById(deviceAlarmSetting.getId(), updateBson)) {
            return 1;
        }
        return 0;
    }

    /**
     * Same remove-edit-append path as the trap update, applied to the syslog list. It copies name,
     * description, severities and the three conditions and schedule ids, and copies isOpen only
     * when it is non-null.
     */
    @Override
    public long updateSyslogAlarmSetting(String deviceId, String id, SyslogAlarmSetting syslogAlarmSetting) {
        Map<Object, Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        conditions.put(new String[]{"syslogAlarmSettings,id", "arrayEqual"}, id);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sql = "SELECT document FROM DView8_DeviceAlarmSetting ,jsonb_array_elements(document -> 'syslogAlarmSettings') syslogAlarmSettings" + whereClause + " LIMIT 1;";

        List<DeviceAlarmSetting> deviceAlarmSettings = executeQuery(new ArrayList<>(), sql, params);
        if (deviceAlarmSettings.size() == 0) {
            return 0;
        }

        DeviceAlarmSetting deviceAlarmSetting = deviceAlarmSettings.get(0);

        List<SyslogAlarmSetting> syslogAlarmSettings = deviceAlarmSetting.getSyslogAlarmSettings();

        SyslogAlarmSetting temp = null;
        // Matching is by id with item.getId().equals, so every stored syslog entry is expected to
        // carry a non-null id.
        for (SyslogAlarmSetting item : syslogAlarmSettings) {
            if (item.getId().equals(id)) {
                temp = item;
                syslogAlarmSettings.remove(item);
                break;
            }
        }

        temp.setName(syslogAlarmSetting.getName());
        temp.setDescription(syslogAlarmSetting.getDescription());
        temp.setSeverities(syslogAlarmSetting.getSeverities());
        if (null != syslogAlarmSetting.getIsOpen())
            temp.setIsOpen(syslogAlarmSetting.getIsOpen());
        temp.setInfoCond(syslogAlarmSetting.getInfoCond());
        temp.setWarningCond(syslogAlarmSetting.getWarningCond());
        temp.setCriticalCond(syslogAlarmSetting.getCriticalCond());
        temp.setCurbScheduleIds(syslogAlarmSetting.getCurbScheduleIds());

        syslogAlarmSettings.add(temp);

        Map<String, Object> updateBson = new HashMap<>();
        updateBson.put("syslogAlarmSettings", syslogAlarmSettings);
        if (null != super.updateById(deviceAlarmSetting.getId(), updateBson)) {
            return 1;
        }
        return 0;
    }

    /**
     * Edits one port entry, found by interface index, in the first matching document of the
     * device. Only isOpen (when non-null), the interface alarm settings and the curb schedule ids
     * are taken from the input.
     */
    @Override
    public long updatePortAlarmSetting(String deviceId, int ifIndex, PortAlarmSetting portAlarmSetting) {
        Map<Object, Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        // The int ifIndex is the operand of the array condition; below it is autoboxed for equals
        // against the stored Integer index, so 3 matches an entry whose ifIndex is 3.
        conditions.put(new String[]{"portAlarmSettings,ifIndex", "arrayEqual"}, ifIndex);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sql = "SELECT document FROM DView8_DeviceAlarmSetting ,jsonb_array_elements(document -> 'portAlarmSettings') portAlarmSettings " + whereClause + " LIMIT 1;";

        List<DeviceAlarmSetting> deviceAlarmSettings = executeQuery(new ArrayList<>(), sql, params);
        if (deviceAlarmSettings.size() == 0) {
            return 0;
        }

        DeviceAlarmSetting deviceAlarmSetting = deviceAlarmSettings.get(0);

        List<PortAlarmSetting> portAlarmSettings = deviceAlarmSetting.getPortAlarmSettings();

        PortAlarmSetting temp = null;
        for (PortAlarmSetting item : portAlarmSettings) {
            if (item.getIfIndex().equals(ifIndex)) {
                temp = item;
                portAlarmSettings.remove(item);
                break;
            }
        }

        // Leaving isOpen null in the input keeps the port's current on or off state.
        if (null != portAlarmSetting.getIsOpen())
            temp.setIsOpen(portAlarmSetting.getIsOpen());
        temp.setInterfaceAlarmSettings(portAlarmSetting.getInterfaceAlarmSettings());
        temp.setCurbScheduleIds(portAlarmSetting.getCurbScheduleIds());


        portAlarmSettings.add(temp);

        Map<String, Object> updateBson = new HashMap<>();
        updateBson.put("portAlarmSettings", portAlarmSettings);
        if (null != super.updateById(deviceAlarmSetting.getId(), updateBson)) {
            return 1;
        }
        return 0;
    }

    /**
     * Deletes every document whose deviceId is in the list and returns the count reported by the
     * inherited deleteByCondition.
     */
    @Override
    public long deleteByDeviceIds(List<String> deviceIds) {
        Map<Object, Object> conditions = new HashMap<>();
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);

        return deleteByCondition(builder.getWhereClause(), builder.getParameters());
    }

    /**
     * Appends one trap entry to the device's document. If the device has a document, a single SQL
     * UPDATE appends the entry and the affected-row count is returned. Otherwise a new document
     * holding only deviceId and this one-entry list is inserted, and 1 is returned.
     */
    @Override
    public long addTrapAlarmSetting(String deviceId, TrapAlarmSetting trapAlarmSetting) {
        // The lookup only decides between the update and the insert branch, and the document it
        // returns is not otherwise used.
        DeviceAlarmSetting alarmSetting = this.selectByDeviceId(deviceId);
        
        // The bean is serialized with Gson and reparsed with fastjson, so it can be placed in a
        // fastjson array as a one-element JSON list.
        JSONObject data = JSON.parseObject(new Gson().toJson(trapAlarmSetting));
        JSONArray trapArray = new JSONArray();
        trapArray.add(data);
        if (alarmSetting != null) {
            // COALESCE supplies an empty array when the key is absent, and || concatenates two
            // jsonb arrays. For example, [{"id":"a"}] || [{"id":"b"}] gives
            // [{"id":"a"},{"id":"b"}], which jsonb_set then writes back under trapAlarmSettings.
            // The WHERE clause compares deviceId as text, so every document of that device is
            // updated.
            String sql = " UPDATE DView8_DeviceAlarmSetting" +
                    " SET document = jsonb_set(" +
                    " document," +
                    "'{trapAlarmSettings}', " +
                    "COALESCE(document->'trapAlarmSettings', '[]'::jsonb) || ?::jsonb" +
                    " )" +
                    " WHERE document ->> 'deviceId' = ?;";
            try (Connection conn = getPostgresConnectionObj().getConn()) {
                try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                    pstmt.setString(1, trapArray.toString());
                    pstmt.setString(2, deviceId);
                    // executeUpdate counts updated rows, so the result can exceed 1 when several
                    // documents share the deviceId, or be 0 if the document was removed since the
                    // lookup.
                    return pstmt.executeUpdate();
                }
            } catch (SQLException e) {
                // Any SQL failure is turned into a ServiceException with the localized
                // "common.data.used" message. The message is looked up with the current request
                // locale from LocaleContextHolder.
                Locale locale = LocaleContextHolder.getLocale();
                String message = messageSource.getMessage("common.data.used", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.used", null);
            }
        } else {
            // The new document is built as JSON and converted back into a DeviceAlarmSetting with
            // Gson, so it carries only deviceId and the trap list before the inherited insert.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("trapAlarmSettings", trapArray);
            super.insert(new Gson().fromJson(jsonObject.toString(), DeviceAlarmSetting.class));
        }
        return 1;
    }
    
    /**
     * Returns the sum of the per-device results, which may be above the number of devices when one
     * device has several documents.
     */
    @Override
    public long addTrapAlarmSettings(List<String> deviceIds, TrapAlarmSetting trapAlarmSetting) {
        long nNum = 0;
        // Each device takes the entry through addTrapAlarmSetting, which also creates the
        // document of a device that has none yet.
        for (String deviceId : deviceIds) {
            nNum += addTrapAlarmSetting(deviceId, trapAlarmSetting);
        }

        return nNum;
    }

    /**
     * Same append-or-insert path as addTrapAlarmSetting, applied to the syslogAlarmSettings key.
     * It returns the SQL row count on update and 1 on insert.
     */
    @Override
    public long addSyslogAlarmSetting(String deviceId, SyslogAlarmSetting syslogAlarmSetting) {
        DeviceAlarmSetting alarmSetting = this.selectByDeviceId(deviceId);

        JSONObject data = JSON.parseObject(new Gson().toJson(syslogAlarmSetting));
        JSONArray syslogArray = new JSONArray();
        syslogArray.add(data);
        if (alarmSetting != null) {
            String sql = " UPDATE DView8_DeviceAlarmSetting" +
                    " SET document = jsonb_set(" +
                    " document," +
                    "'{syslogAlarmSettings}', " +
                    "COALESCE(document->'syslogAlarmSettings', '[]'::jsonb) || ?::jsonb" +
                    " )" +
                    " WHERE document ->> 'deviceId' = ?;";
            try (Connection conn = getPostgresConnectionObj().getConn()) {
                try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                    pstmt.setString(1, syslogArray.toString());
                    pstmt.setString(2, deviceId);
                    return pstmt.executeUpdate();
                }
            } catch (SQLException e) {
                Locale locale = LocaleContextHolder.getLocale();
                String message = messageSource.getMessage("common.data.used", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.used", null);
            }
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("syslogAlarmSettings", syslogArray);
            super.insert(new Gson().fromJson(jsonObject.toString(), DeviceAlarmSetting.class));
        }
        return 1;
    }

    /**
     * Calls addSyslogAlarmSetting once per id, so a device without a document gets one created,
     * and returns the summed results.
     */
    @Override
    public long addSyslogAlarmSettings(List<String> deviceId, SyslogAlarmSetting syslogAlarmSetting) {
        long nNum = 0;
        for (String id : deviceId) {
            nNum += addSyslogAlarmSetting(id, syslogAlarmSetting);
        }

        return nNum;
    }

    /**
     * Removes the trap entries with the given id from the device's first document. Returns 0 when
     * the device has no document, otherwise 1 or 0 by whether the write-back returned a document.
     */
    @Override
    public long deleteTrapAlarmSetting(String deviceId, String id) {
        DeviceAlarmSetting deviceAlarmSetting = this.selectByDeviceId(deviceId);
        if(deviceAlarmSetting == null){
            return 0;
        }
        List<TrapAlarmSetting> trapAlarmSettings = deviceAlarmSetting.getTrapAlarmSettings();
        // A missing list is replaced by an empty one, so the write-back stores [] instead of
        // skipping the key.
        if(trapAlarmSettings == null){
            trapAlarmSettings = new ArrayList<TrapAlarmSetting>();
        }
        // removeIf drops every entry with that id, not only the first. The result is 1 even when
        // nothing was removed, as long as the update succeeds.
        trapAlarmSettings.removeIf(item -> item.getId().equals(id));

        Map<String, Object> targetValue = new HashMap();
        targetValue.put("trapAlarmSettings", trapAlarmSettings);
        // The whole trap list is written back by the document's own id, which updateById needs
        // rather than deviceId.
        DeviceAlarmSetting alarmSetting =super.updateById(deviceAlarmSetting.getId(), targetValue);
        if(alarmSetting != null){
            return 1;
        }
        return 0;
    }

    /**
     * Same path as deleteTrapAlarmSetting on the syslog list: a device without a document gives 0,
     * and all entries with the id are removed.
     */
    @Override
    public long deleteSyslogAlarmSetting(String deviceId, String id) {
        DeviceAlarmSetting deviceAlarmSetting = this.selectByDeviceId(deviceId);
        if(deviceAlarmSetting == null){
            return 0;
        }
        List<SyslogAlarmSetting> syslogAlarmSettings = deviceAlarmSetting.getSyslogAlarmSettings();
        if(syslogAlarmSettings == null){
            syslogAlarmSettings = new ArrayList<SyslogAlarmSetting>();
        }
        syslogAlarmSettings.removeIf(item -> item.getId().equals(id));

        Map<String, Object> targetValue = new HashMap();
        targetValue.put("syslogAlarmSettings", syslogAlarmSettings);
        DeviceAlarmSetting alarmSetting =super.updateById(deviceAlarmSetting.getId(), targetValue);
        if(alarmSetting != null){
            return 1;
        }
        return 0;
    }

    /**
     * Sets isOpen on the monitor entry with the given category in one device's first matching
     * document. The joined query with LIMIT 1 finds that document, and the entry is removed,
     * changed and re-appended before the list is written back, so it ends up last.
     */
    @Override
    public long turnOnOffMonitorAlarm(String deviceId, String categoryId, boolean isOpen) {
        Map<Object, Object> conditions = new HashMap();
        conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        conditions.put(new String[]{"monitorAlarmSettings,categoryId", "arrayEqual"}, categoryId);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sql = "SELECT document FROM DView8_DeviceAlarmSetting ," +
                "jsonb_array_elements(document -> 'monitorAlarmSettings') monitorAlarmSettings" +
                whereClause + " LIMIT 1;";

        List<DeviceAlarmSetting> alarmSettings = executeQuery(new ArrayList(), sql, params);

        if (alarmSettings.size() == 0) {
            return 0;
        }

        DeviceAlarmSetting deviceAlarmSetting = alarmSettings.get(0);

        List<MonitorAlarmSetting> monitorAlarmSettings = deviceAlarmSetting.getMonitorAlarmSettings();

        // The remove-then-break pattern again avoids iterator failure. The query is expected to
        // have matched an entry with this category, since the loop result is used directly below.
        MonitorAlarmSetting temp = null;
        for (MonitorAlarmSetting item : monitorAlarmSettings) {
            if (item.getCategoryId().equals(categoryId)) {
                temp = item;
                monitorAlarmSettings.remove(item);
                break;
            }
        }

        // The flag is set directly from the primitive argument, so unlike the update methods there
        // is no null case to keep.
        temp.setIsOpen(isOpen);
        monitorAlarmSettings.add(temp);

        Map<String, Object> targetValue = new HashMap();
        targetValue.put("monitorAlarmSettings", monitorAlarmSettings);
        DeviceAlarmSetting alarmSetting =super.updateById(deviceAlarmSetting.getId(), targetValue);
        if(alarmSetting != null){
            return 1;
        }
        return 0;
    }

    /**
     * Trap version of the switch: finds the first document of the device that the id condition
     * matches, sets isOpen on the entry with that id, moves it to the end of the list and writes
     * the list back. Returns 1 or 0.
     */
    @Override
    public long turnOnOffTrapAlarm(String deviceId, String id, boolean isOpen) {
        Map<Object, Object> conditions = new HashMap();
        conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        conditions.put(new String[]{"trapAlarmSettings,id", "arrayEqual"}, id);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sql = "SELECT document FROM DView8_DeviceAlarmSetting ," +
                "jsonb_array_elements(document -> 'trapAlarmSettings') trapAlarmSettings" +
                whereClause + " LIMIT 1;";

        List<DeviceAlarmSetting> alarmSettings = executeQuery(new ArrayList(), sql, params);

        if (alarmSettings.size() == 0) {
            return 0;
        }

        DeviceAlarmSetting deviceAlarmSetting = alarmSettings.get(0);

        List<TrapAlarmSetting> trapAlarmSettings = deviceAlarmSetting.getTrapAlarmSettings();

        TrapAlarmSetting temp = null;
        for (TrapAlarmSetting item : trapAlarmSettings) {
            if (item.getId().equals(id)) {
                temp = item;
                trapAlarmSettings.remove(item);
                break;
            }
        }

        temp.setIsOpen(isOpen);
        trapAlarmSettings.add(temp);

        Map<String, Object> targetValue = new HashMap();
        targetValue.put("trapAlarmSettings", trapAlarmSettings);
        DeviceAlarmSetting alarmSetting =super.updateById(deviceAlarmSetting.getId(), targetValue);
        if(alarmSetting != null){
            return 1;
        }
        return 0;
    }

    /**
     * Syslog version of the switch, with the same remove, set, append and write-back order and the
     * same 1-or-0 result.
     */
    @Override
    public long turnOnOffSyslogAlarm(String deviceId, String id, boolean isOpen) {
        Map<Object, Object> conditions = new HashMap();
        conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        conditions.put(new String[]{"syslogAlarmSettings,id", "arrayEqual"}, id);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sql = "SELECT document FROM DView8_DeviceAlarmSetting ," +
                "jsonb_array_elements(document -> 'syslogAlarmSettings') syslogAlarmSettings" +
                whereClause + " LIMIT 1;";

        List<DeviceAlarmSetting> alarmSettings = executeQuery(new ArrayList(), sql, params);

        if (alarmSettings.size() == 0) {
            return 0;
        }

        DeviceAlarmSetting deviceAlarmSetting = alarmSettings.get(0);

        List<SyslogAlarmSetting> syslogAlarmSettings = deviceAlarmSetting.getSyslogAlarmSettings();

        SyslogAlarmSetting temp = null;
        for (SyslogAlarmSetting item : syslogAlarmSettings) {
            if (item.getId().equals(id)) {
                temp = item;
                syslogAlarmSettings.remove(item);
                break;
            }
        }

        temp.setIsOpen(isOpen);
        syslogAlarmSettings.add(temp);

        Map<String, Object> targetValue = new HashMap();
        targetValue.put("syslogAlarmSettings", syslogAlarmSettings);
        DeviceAlarmSetting alarmSetting =super.updateById(deviceAlarmSetting.getId(), targetValue);
        if(alarmSetting != null){
            return 1;
        }
        return 0;
    }

    /**
     * Port version of the switch, matching the entry by interface index instead of by id.
     */
    @Override
    public long turnOnOffPortAlarm(String deviceId, int ifIndex, boolean isOpen) {
        Map<Object, Object> conditions = new HashMap();
        conditions.put(new String[]{"deviceId", "equal"}, deviceId);
        conditions.put(new String[]{"portAlarmSettings,ifIndex", "arrayEqual"}, ifIndex);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sql = "SELECT document FROM DView8_DeviceAlarmSetting ," +
                "jsonb_array_elements(document -> 'portAlarmSettings') portAlarmSettings" +
                whereClause + " LIMIT 1;";

        List<DeviceAlarmSetting> alarmSettings = executeQuery(new ArrayList(), sql, params);

        if (alarmSettings.size() == 0) {
            return 0;
        }

        DeviceAlarmSetting deviceAlarmSetting = alarmSettings.get(0);

        List<PortAlarmSetting> portAlarmSettings = deviceAlarmSetting.getPortAlarmSettings();

        PortAlarmSetting temp = null;
        for (PortAlarmSetting item : portAlarmSettings) {
            // Integer.equals with the autoboxed int compares values, so matching does not depend
            // on Integer caching.
            if (item.getIfIndex().equals(ifIndex)) {
                temp = item;
                portAlarmSettings.remove(item);
                break;
            }
        }

        temp.setIsOpen(isOpen);
        portAlarmSettings.add(temp);

        Map<String, Object> targetValue = new HashMap();
        targetValue.put("portAlarmSettings", portAlarmSettings);
        DeviceAlarmSetting alarmSetting =super.updateById(deviceAlarmSetting.getId(), targetValue);
        if(alarmSetting != null){
            return 1;
        }
        return 0;
    }

    /**
     * Replaces the whole port list of the first document matching deviceId through the inherited
     * updateFirst. Unlike the add methods there is no insert branch here, and the result is
     * whatever updateFirst returns.
     */
    @Override
    public long initPortAlarmSettings(String deviceId, List<PortAlarmSetting> portAlarmSettings) {
        Map<String[], Object> conditions = new HashMap();
        conditions.put(new String[]{"deviceId", "equal"}, deviceId);

        Map<String, Object> updateBson = new HashMap<>();
        updateBson.put("portAlarmSettings", portAlarmSettings);

        return super.updateFirst(conditions, updateBson);
    }

    /**
     * Same append-or-insert path as addTrapAlarmSetting for portAlarmSettings. No check is made
     * for an entry with the same ifIndex already in the list, so one is appended regardless.
     */
    @Override
    public long addPortAlarmSetting(String deviceId, PortAlarmSetting portAlarmSetting) {
        DeviceAlarmSetting alarmSetting = this.selectByDeviceId(deviceId);
        JSONObject data = JSON.parseObject(new Gson().toJson(portAlarmSetting));
        JSONArray alarmSettingArray = new JSONArray();
        alarmSettingArray.add(data);
        if (alarmSetting != null) {
            String sql = " UPDATE DView8_DeviceAlarmSetting" +
                    " SET document = jsonb_set(" +
                    " document," +
                    "'{portAlarmSettings}', " +
                    "COALESCE(document->'portAlarmSettings', '[]'::jsonb) || ?::jsonb" +
                    " )" +
                    " WHERE document ->> 'deviceId' = ?;";
            try (Connection conn = getPostgresConnectionObj().getConn()) {
                try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                    pstmt.setString(1, alarmSettingArray.toString());
                    pstmt.setString(2, deviceId);
                    return pstmt.executeUpdate();
                }
            } catch (SQLException e) {
                Locale locale = LocaleContextHolder.getLocale();
                String message = messageSource.getMessage("common.data.used", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.used", null);
            }
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("portAlarmSettings", alarmSettingArray);
            super.insert(new Gson().fromJson(jsonObject.toString(), DeviceAlarmSetting.class));
        }
        return 1;
    }

    /**
     * Replaces the whole trap list of the first document matching deviceId, with the same
     * updateFirst call as initPortAlarmSettings.
     */
    @Override
    public long initTrapAlarmSettings(String deviceId, List<TrapAlarmSetting> trapAlarmSettings) {
        Map<String[], Object> conditions = new HashMap();
        conditions.put(new String[]{"deviceId", "equal"}, deviceId);

        Map<String, Object> updateBson = new HashMap<>();
        updateBson.put("trapAlarmSettings", trapAlarmSettings);

        return super.updateFirst(conditions, updateBson);
    }

    /**
     * Replaces the whole syslog list of the first document matching deviceId in the same way.
     */
    @Override
    public long initSyslogAlarmSettings(String deviceId, List<SyslogAlarmSetting> syslogAlarmSettings) {
        Map<String[], Object> conditions = new HashMap();
        conditions.put(new String[]{"deviceId", "equal"}, deviceId);

        Map<String, Object> updateBson = new HashMap<>();
        updateBson.put("syslogAlarmSettings", syslogAlarmSettings);

        return super.updateFirst(conditions, updateBson);
    }

    /**
     * Returns true when at least one entry in any of the four lists of any document names the
     * schedule id in its curbScheduleIds. For an array of strings, jsonb ? tests membership, so
     * ["s1","s2"] matches s2.
     */
    @Override
    public boolean queryByRangeScheduleId(String scheduleId) {
        // "??" is the escaped jsonb key-exists operator, "?" the bound schedule id
        String sql = " SELECT COUNT(*) FROM (" +
                "  SELECT  id, jsonb_array_elements( document #> '{portAlarmSettings}' ) as port" +
                " , jsonb_array_elements( document #> '{trapAlarmSettings}' ) as trap" +
                " , jsonb_array_elements( document #> '{syslogAlarmSettings}' ) as syslog" +
                " , jsonb_array_elements( document #> '{monitorAlarmSettings}' ) as monitor " +
                " FROM DView8_DeviceAlarmSetting " +
                " ) mytable " +
                " WHERE monitor -> 'curbScheduleIds' ?? ?" +
                " OR port -> 'curbScheduleIds' ?? ?" +
                " OR  trap -> 'curbScheduleIds' ?? ?" +
                " OR  syslog -> 'curbScheduleIds' ?? ?";

        try (Connection conn = getPostgresConnectionObj().getConn()) {
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                // The same schedule id is bound to all four placeholders, one for each list tested
                // in the WHERE clause.
                for (int i = 1; i <= 4; i++) {
                    stmt.setString(i, scheduleId);
                }
                try (ResultSet rs = stmt.executeQuery()) {
                    // COUNT(*) counts unnested rows rather than documents, so any positive value
                    // is enough to answer true.
                    while (rs.next()) {
                        int nNum = rs.getInt(1);
                        if(nNum > 0){
                            return true;
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // A SQL failure is printed and the method falls through to false, so callers cannot
            // tell a failure from "not in use".
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the documents with an entry in any list referring to the schedule. Each matching
     * unnested row yields one parsed document, so the same device document can appear more than
     * once in the list.
     */
    @Override
    public List<DeviceAlarmSetting> queryAllByRangeScheduleId(String scheduleId) {
        // "??" is the escaped jsonb key-exists operator, "?" the bound schedule id
        String sql = " SELECT doc FROM (" +
                "  SELECT  id, jsonb_array_elements( document #> '{portAlarmSettings}' ) as port" +
                " , jsonb_array_elements( document #> '{trapAlarmSettings}' ) as trap" +
                " , jsonb_array_elements( document #> '{syslogAlarmSettings}' ) as syslog" +
                " , jsonb_array_elements( document #> '{monitorAlarmSettings}' ) as monitor" +
                " , document as doc " +
                " FROM DView8_DeviceAlarmSetting " +
                " ) mytable " +
                " WHERE monitor -> 'curbScheduleIds' ?? ?" +
                " OR port -> 'curbScheduleIds' ?? ?" +
                " OR  trap -> 'curbScheduleIds' ?? ?" +
                " OR  syslog -> 'curbScheduleIds' ?? ?";

        List<DeviceAlarmSetting> alarmSettings = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn()) {
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                for (int i = 1; i <= 4; i++) {
                    stmt.setString(i, scheduleId);
                }
                try (ResultSet rs = stmt.executeQuery()) {
                    // The single column is the full document, carried through the subquery as doc,
                    // and each row is parsed with its own Gson.
                    while (rs.next()) {
                        String refJson = rs.getString(1);
                        Gson gson = new Gson();
                        DeviceAlarmSetting deviceAlarmSetting = gson.fromJson(refJson, DeviceAlarmSetting.class);
                        alarmSettings.add(deviceAlarmSetting);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return alarmSettings;
    }

    /**
     * Returns the number of unnested rows that refer to the schedule, which can be larger than the
     * number of documents. A SQL failure gives 0.
     */
    @Override
    public long countAllByRangeScheduleId(String scheduleId) {
        // "??" is the escaped jsonb key-exists operator, "?" the bound schedule id
        String sql = " SELECT COUNT(*) FROM (" +
                "  SELECT  id, jsonb_array_elements( document #> '{portAlarmSettings}' ) as port" +
                " , jsonb_array_elements( document #> '{trapAlarmSettings}' ) as trap" +
                " , jsonb_array_elements( document #> '{syslogAlarmSettings}' ) as syslog" +
                " , jsonb_array_elements( document #> '{monitorAlarmSettings}' ) as monitor " +
                " FROM DView8_DeviceAlarmSetting " +
                " ) mytable " +
                " WHERE monitor -> 'curbScheduleIds' ?? ?" +
                " OR port -> 'curbScheduleIds' ?? ?" +
                " OR  trap -> 'curbScheduleIds' ?? ?" +
                " OR  syslog -> 'curbScheduleIds' ?? ?";

        try (Connection conn = getPostgresConnectionObj().getConn()) {
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                for (int i = 1; i <= 4; i++) {
                    stmt.setString(i, scheduleId);
                }
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        // COUNT(*) always returns exactly one row, and it is returned at once as
                        // an int widened to long.
                        return rs.getInt(1);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns all documents of the listed devices, with any column names passed on to executeQuery
     * as in selectByDeviceId.
     */
    @Override
    public List<DeviceAlarmSetting> selectByDeviceIds(List<String> deviceIds, String... columns) {
        Map<Object, Object> conditions = new HashMap<>();

        // With a null or empty list no deviceId condition is added, so the query is not narrowed
        // by device.
        if (!Utils.isEmpty(deviceIds)) {
            conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        // The where clause from the builder is appended directly after the table name.
        String sql = " SELECT document FROM DView8_DeviceAlarmSetting" +
                whereClause;

        List<String> properties = new ArrayList<>();
        for (String column : columns) properties.add(column);

        return this.executeQuery(properties, sql, params);
    }

    /**
     * Returns port-bearing documents narrowed by device ids, by interface indexes inside
     * portAlarmSettings, or by both. Returns null, not an empty list, when both lists are empty.
     */
    @Override
    public List<DeviceAlarmSetting> queryByDevIdsOrIfIndexs(List<String> deviceIds, List<Integer> ifIndexs) {
        if (Utils.isEmpty(deviceIds) && Utils.isEmpty(ifIndexs)) {
            return null;
        }

        Map<Object, Object> conditions = new HashMap<>();

        if (!Utils.isEmpty(deviceIds)) {
            conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        }

        if (!Utils.isEmpty(ifIndexs)) {
            // The "arrayIn" operand is the whole index list, applied to the ifIndex of each
            // unnested port element.
            conditions.put(new String[]{"portAlarmSettings,ifIndex", "arrayIn"}, ifIndexs);
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        List<String> properties = new ArrayList<>();
        properties.add("id");
        properties.add("deviceId");
        properties.add("portAlarmSettings");

        // The join yields one row per port element, so a document with several matching ports can
        // appear several times in the result. Only id, deviceId and portAlarmSettings are
        // requested through the property list.
        String sql = " SELECT document FROM DView8_DeviceAlarmSetting " +
                ",jsonb_array_elements(document -> 'portAlarmSettings') portAlarmSettings " +
                whereClause;

        return this.executeQuery(properties, sql, params);
    }

    /**
     * Deletes every document whose deviceId matches the pattern below, first collecting their ids
     * and then deleting them by id.
     */
    @Override
    public void removeMigrationData() {
        // ~* is a case-insensitive regular expression match. The pattern accepts a deviceId that
        // begins with six zeros and a hyphen and ends with a hyphen and six zeros, such as
        // "000000-a1-000000".
        String sql = " SELECT document ->> 'id'  FROM DView8_DeviceAlarmSetting " +
                " WHERE document ->> 'deviceId' ~* '^000000-.*?-000000$' ";

        List<String> ids = new ArrayList<>();
        try (Connection conn = getPostgresConnectionObj().getConn()) {

            try (PreparedStatement pstmt = conn.prepareStatement(sql)) {

                try (ResultSet rs = pstmt.executeQuery()) {
                    while (rs.next()) {
                        ids.add(rs.getString(1));
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // deleteAll runs even after a SQL failure, with the ids collected up to that point, which
        // is an empty list if the query did not run.
        super.deleteAll(ids);
    }

    /**
     * Calls addMonitorAlarmSetting once per device id, so devices without a document get one
     * created.
     */
    @Override
    public long addMonitorAlarmSettings(List<String> deviceIds, MonitorAlarmSetting alarmSetting) {
        long nNum = 0;
        // The sum counts the devices whose setting was inserted or whose update returned a document.
        for(String deviceId: deviceIds){
            nNum += addMonitorAlarmSetting(deviceId, alarmSetting);
        }
        return nNum;
    }

    /**
     * Appends one monitor entry to the device's document, or inserts a new document with only
     * deviceId and that entry when the device has none. Unlike the trap and syslog adds, the
     * append is done in Java and the whole list is written back.
     */
    @Override
    public long addMonitorAlarmSetting(String deviceId, MonitorAlarmSetting alarmSetting) {
        DeviceAlarmSetting deviceAlarmSetting = this.selectByDeviceId(deviceId);
        // Insert path: the bean goes Gson to fastjson, is wrapped in a one-element array, and is
        // converted back into a DeviceAlarmSetting before insert, after which 1 is returned.
        if (deviceAlarmSetting == null) {
            JSONArray monitorArray = new JSONArray();
            monitorArray.add(JSON.parseObject(new Gson().toJson(alarmSetting)));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("monitorAlarmSettings", monitorArray);
            super.insert(new Gson().fromJson(jsonObject.toString(), DeviceAlarmSetting.class));
            return 1;
        }
        
        List<MonitorAlarmSetting> monitorAlarmSettings = deviceAlarmSetting.getMonitorAlarmSettings();
        if (monitorAlarmSettings == null) {
            monitorAlarmSettings = new ArrayList<>();
        }
        // No check is made for an existing entry with the same categoryId, so calling this twice
        // for one category stores two entries.
        monitorAlarmSettings.add(alarmSetting);

        Map<String, Object> targetValue = new HashMap();
        targetValue.put("monitorAlarmSettings", monitorAlarmSettings);
        DeviceAlarmSetting updated = super.updateById(deviceAlarmSetting.getId(), targetValue);

        if(updated != null){
            return 1;
        }
        
        return 0;
    }

    /**
     * Removes every monitor entry with the category from each listed device's documents and counts
     * the documents whose write-back returned a document.
     */
    @Override
    public long deleteMonitorAlarmSettings(List<String> deviceIds, String categoryId) {
        long nNum = 0;

        // Called without column names, so full documents are loaded. With an empty id list,
        // selectByDeviceIds adds no device condition.
        List<DeviceAlarmSetting> deviceAlarmSettings = selectByDeviceIds(deviceIds);
        for(DeviceAlarmSetting deviceAlarmSetting: deviceAlarmSettings){
            List<MonitorAlarmSetting> monitorList = deviceAlarmSetting.getMonitorAlarmSettings();

            // Each document is written back even when no entry was removed, so the count reflects
            // documents updated, not entries deleted.
            monitorList.removeIf(monitor -> monitor.getCategoryId().equals(categoryId));

            Map<String, Object> targetValue = new HashMap();
            targetValue.put("monitorAlarmSettings", monitorList);
            DeviceAlarmSetting updated = super.updateById(deviceAlarmSetting.getId(), targetValue);
            if(updated != null){
                nNum += 1;
            }
        }

        return nNum;
    }

    /**
     * Calls deleteSyslogAlarmSetting per device and sums the 1 or 0 results.
     */
    @Override
    public long deleteSyslogAlarmSettings(List<String> deviceIds, String referenceId) {
        long nNum = 0;

        for(String deviceId: deviceIds){
            nNum += deleteSyslogAlarmSetting(deviceId, referenceId);
        }

        return nNum;
    }

    /**
     * Calls deleteTrapAlarmSetting per device and sums the 1 or 0 results.
     */
    @Override
    public long deleteTrapAlarmSettings(List<String> deviceIds, String referenceId) {
        long nNum = 0;

        for(String deviceId: deviceIds){
            nNum += deleteTrapAlarmSetting(deviceId, referenceId);
        }

        return nNum;
    }

    /**
     * Sets isOpen on the monitor entry of the given category in every matching document of the
     * listed devices, and counts the successful write-backs.
     */
    @Override
    public long monitorAlarmsSwitch(List<String> deviceIds, String categoryId, boolean isOpen) {
        Map<Object, Object> conditions = new HashMap();
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        conditions.put(new String[]{"monitorAlarmSettings,categoryId", "arrayEqual"}, categoryId);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        // There is no LIMIT here, so every joined row is processed, and a document with more than
        // one matching element is processed once per row.
        String sql = "SELECT document FROM DView8_DeviceAlarmSetting ," +
                "jsonb_array_elements(document -> 'monitorAlarmSettings') monitorAlarmSettings" +
                whereClause;

        List<DeviceAlarmSetting> alarmSettings = executeQuery(new ArrayList(), sql, params);
        if (alarmSettings.size() == 0) {
            return 0;
        }

        long nNum = 0;
        // For each document the entry is removed, switched and re-appended, then the whole monitor
        // list is written back by document id, as in turnOnOffMonitorAlarm.
        for(int i = 0; i < alarmSettings.size(); ++i){
            DeviceAlarmSetting deviceAlarmSetting = alarmSettings.get(i);
            List<MonitorAlarmSetting> monitorAlarmSettings = deviceAlarmSetting.getMonitorAlarmSettings();
            MonitorAlarmSetting temp = null;
            for (MonitorAlarmSetting item : monitorAlarmSettings) {
                if (item.getCategoryId().equals(categoryId)) {
                    temp = item;
                    monitorAlarmSettings.remove(item);
                    break;
                }
            }

            temp.setIsOpen(isOpen);
            monitorAlarmSettings.add(temp);

            Map<String, Object> targetValue = new HashMap();
            targetValue.put("monitorAlarmSettings", monitorAlarmSettings);
            DeviceAlarmSetting alarmSetting =super.updateById(deviceAlarmSetting.getId(), targetValue);
            if(alarmSetting != null){
                nNum += 1;
            }
        }

        return nNum;
    }

    /**
     * Stores batchSettingId on the monitor entry of the given category in each matching document
     * of the listed devices, and returns how many write-backs returned a document.
     */
    @Override
    public long updateMonitorAlarmsRef(List<String> deviceId, String categoryId, String batchSettingId) {
        Map<Object, Object> conditions = new HashMap();
        conditions.put(new String[]{"deviceId", "in"}, deviceId);
        conditions.put(new String[]{"monitorAlarmSettings,categoryId", "arrayEqual"}, categoryId);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sql = "SELECT document FROM DView8_DeviceAlarmSetting ," +
                "jsonb_array_elements(document -> 'monitorAlarmSettings') monitorAlarmSettings " + whereClause;

        List<DeviceAlarmSetting> deviceAlarmSettings = executeQuery(new ArrayList(), sql, params);
        if (deviceAlarmSettings.size() == 0) {
            return 0;
        }

        long nNum = 0;
        for(int i = 0; i < deviceAlarmSettings.size(); ++i){
            DeviceAlarmSetting deviceAlarmSetting = deviceAlarmSettings.get(i);
            List<MonitorAlarmSetting> monitorAlarmSettings = deviceAlarmSetting.getMonitorAlarmSettings();
            MonitorAlarmSetting temp = null;
            for (MonitorAlarmSetting item : monitorAlarmSettings) {
                if (item.getCategoryId().equals(categoryId)) {
                    temp = item;
                    monitorAlarmSettings.remove(item);
                    break;
                }
            }

            // Only the batch reference is changed here; isOpen and the other fields keep their
            // stored values.
            temp.setBatchSettingId(batchSettingId);
            monitorAlarmSettings.add(temp);

            Map<String, Object> targetValue = new HashMap();
            targetValue.put("monitorAlarmSettings", monitorAlarmSettings);
            DeviceAlarmSetting alarmSetting =super.updateById(deviceAlarmSetting.getId(), targetValue);
            if(alarmSetting != null){
                nNum += 1;
            }
        }

        return nNum;
    }

    /**
     * Detaches the given category's monitor entries from their batch setting in each matching
     * document of the listed devices, and counts the successful write-backs.
     */
    @Override
    public long deleteMonitorAlarmsRef(List<String> deviceIds, String categoryId) {
        Map<Object, Object> conditions = new HashMap();
        conditions.put(new String[]{"deviceId", "in"}, deviceIds);
        conditions.put(new String[]{"monitorAlarmSettings,categoryId", "arrayEqual"}, categoryId);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditions);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sql = "SELECT document FROM DView8_DeviceAlarmSetting ," +
                "jsonb_array_elements(document -> 'monitorAlarmSettings') monitorAlarmSettings" +
                whereClause;

        List<DeviceAlarmSetting> deviceAlarmSettings = executeQuery(new ArrayList(), sql, params);
        if (deviceAlarmSettings.size() == 0) {
            return 0;
        }

        long nNum = 0;
        for(int i = 0; i < deviceAlarmSettings.size(); ++i){
            DeviceAlarmSetting deviceAlarmSetting = deviceAlarmSettings.get(i);
            List<MonitorAlarmSetting> monitorAlarmSettings = deviceAlarmSetting.getMonitorAlarmSettings();
            MonitorAlarmSetting temp = null;
            for (MonitorAlarmSetting item : monitorAlarmSettings) {
                if (item.getCategoryId().equals(categoryId)) {
                    temp = item;
                    monitorAlarmSettings.remove(item);
                    break;
                }
            }

            // Detaching both closes the alarm and resets the batch reference to an empty string
            // before the entry is re-appended at the end of the list.
            temp.setIsOpen(false);
            temp.setBatchSettingId("");
            monitorAlarmSettings.add(temp);

            Map<String, Object> targetValue = new HashMap();
            targetValue.put("monitorAlarmSettings", monitorAlarmSettings);
            DeviceAlarmSetting alarmSetting =super.updateById(deviceAlarmSetting.getId(), targetValue);
            if(alarmSetting != null){
                nNum += 1;
            }
        }

        return nNum;
    }

    /**
     * Returns every document in the table through the inherited selectAll, with no filtering.
     */
    @Override
    public List<DeviceAlarmSetting> queryAll() {
        return super.selectAll();
    }
}
