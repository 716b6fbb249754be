/*
 * Stores and queries network devices held as JSON documents in the DView8_Device table of a
 * PostgreSQL database, implementing DevicePersistence on top of the generic
 * DViewPersistencePostgresDB base. Many queries follow one path: the method collects filter
 * entries in a map keyed by a {field, operator} String array, hands the map to SqlConditionBuilder
 * for a WHERE clause and a parameter array, appends that clause to a SELECT over the document
 * column, and passes SQL, parameters and an optional column list to the inherited executeQuery or
 * count. Because Java arrays hash by identity, several entries for the same field and operator can
 * sit in one map without replacing each other. Some methods write SQL by hand and read the
 * ResultSet themselves, and the update methods send partial key-value maps to the inherited
 * updateById. Shared filter builders such as buildDeviceConditions and buildSiteHierarchyWhere
 * feed both a page query and its count, so the two see the same rows.
 */
package com.drarano.dview8.database.repository.device.postgresdb;

import com.alibaba.fastjson.JSONObject;
import com.beust.jcommander.internal.Lists;
import com.beust.jcommander.internal.Maps;
import com.drarano.dview8.common.dto.device.GeneralDeviceDto;
import com.drarano.dview8.common.enums.DeviceCategoryEnum;
import com.drarano.dview8.common.enums.DeviceStatusEnum;
import com.drarano.dview8.common.model.credit.AccountCredit;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.device.BasicDevice;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.device.DeviceExtInfo;
import com.drarano.dview8.common.model.maintenance.SiteHierarchy;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.device.DevicePersistence;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class DevicePostgresDB extends DViewPersistencePostgresDB<Device, String> implements DevicePersistence {


    @Override
    public void createDevices(List<Device> devices) {
        // Hands the whole list to the inherited batch insert in one call.
        super.batchInsert(devices);
    }

    @Override
    public void updateDevices(List<Device> devices) {
        // Each device is written to the row matching its own id through the inherited batch
        // update.
        super.batchUpdateById(devices);
    }

    @Override
    public void deleteDevices(List<String> ids) {
        // Removes every row whose id is in the list through the inherited bulk delete.
        super.deleteAll(ids);
    }

    @Override
    public List<Device> selectAll() {
        return super.selectAll();
    }

    /**
     * Returns whole device documents of one network; a null or empty networkId adds no condition,
     * so the query then covers every device in the table.
     */
    @Override
    public List<Device> queryDeviceByNetworkId(String networkId) {
        // Each key pairs a document field with an operator name, and the value is the operand;
        // SqlConditionBuilder turns the map into the WHERE text and a parameter array in matching
        // order.
        Map<String[], Object> condition = new HashMap<>();
        if(!Utils.isEmpty(networkId)) {
            condition.put(new String[]{"networkId", "equal"}, networkId);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = "SELECT document FROM DView8_Device " + whereClause;

        // An empty column list is passed, as in the other whole-document reads in this class.
        List<String> selectCols = new ArrayList<>();
        return executeQuery(selectCols, sqlString, params);
    }

    @Override
    public void updateDeviceById(String id, Device device) {
        // The device is first turned into a key-value map by the inherited bean2Map, and the id
        // argument, not the device's own id field, picks the row that receives it.
        super.updateById(id, super.bean2Map(device));
    }
    @Override
    public long queryCount(Map<String, Object> filter) {
        Map<String[], Object> condition = new HashMap<>();
        if(filter != null) {
            if(filter.get("siteName") != null) {
                condition.put(new String[]{"siteName", "equal"}, filter.get("siteName"));
            }
            if(filter.get("networkId") != null) {
                condition.put(new String[]{"networkId", "equal"}, filter.get("networkId"));
            }
            if(filter.get("macAddr") != null) {
                condition.put(new String[]{"macAddr", "regex"}, filter.get("macAddr"));
            }
            if(filter.get("ipAddr") != null) {
                condition.put(new String[]{"ipAddr", "regex"}, filter.get("ipAddr"));
            }
            if(filter.get("moduleType") != null) {
                condition.put(new String[]{"moduleType", "regex"}, filter.get("moduleType"));
            }
            if(filter.get("deviceRunType") != null) {
                condition.put(new String[]{"deviceRunType", "equal"}, filter.get("deviceRunType"));
            }
            if(filter.get("status") != null) {
                condition.put(new String[]{"status", "equal"}, filter.get("status"));
            }
            if(filter.get("deviceTemId") != null) {
                condition.put(new String[]{"deviceTemId", "equal"}, filter.get("deviceTemId"));
            }
            if(filter.get("sysName") != null) {
                condition.put(new String[]{"sysName", "regex"}, filter.get("sysName"));
            }
            if(filter.get("networkName") != null) {
                condition.put(new String[]{"networkName", "regex"}, filter.get("networkName"));
            }
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = "SELECT count(*) FROM DView8_Device " + whereClause;


        // The count query and its parameters go to the inherited count helper, which returns the
        // single count value.
        return super.count(sqlString, params);
    }

    @Override
    public List<Device> queryDevices(Map<String, Object> filter, Integer pageNo, Integer pageSize, Map<String, String> sorts) {
        Map<String[], Object> condition = new HashMap<>();
        if(filter != null) {
            if(filter.get("siteName") != null) {
                condition.put(new String[]{"siteName", "equal"}, filter.get("siteName"));
            }
            if(filter.get("networkId") != null) {
                condition.put(new String[]{"networkId", "equal"}, filter.get("networkId"));
            }
            if(filter.get("macAddr") != null) {
                condition.put(new String[]{"macAddr", "regex"}, filter.get("macAddr"));
            }
            if(filter.get("ipAddr") != null) {
                condition.put(new String[]{"ipAddr", "regex"}, filter.get("ipAddr"));
            }
            if(filter.get("moduleType") != null) {
                condition.put(new String[]{"moduleType", "regex"}, filter.get("moduleType"));
            }
            if(filter.get("deviceRunType") != null) {
                condition.put(new String[]{"deviceRunType", "equal"}, filter.get("deviceRunType"));
            }
            if(filter.get("status") != null) {
                condition.put(new String[]{"status", "equal"}, filter.get("status"));
            }
            if(filter.get("deviceTemId") != null) {
                condition.put(new String[]{"deviceTemId", "equal"}, filter.get("deviceTemId"));
            }
            if(filter.get("sysName") != null) {
                condition.put(new String[]{"sysName", "regex"}, filter.get("sysName"));
            }
            if(filter.get("networkName") != null) {
                condition.put(new String[]{"networkName", "regex"}, filter.get("networkName"));
            }
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        // A sort on ipAddr is replaced by one on ipAlias with the same direction, and the caller's
        // map is changed in place, so it must be mutable; for example {ipAddr: ASC} becomes
        // {ipAlias: ASC} before the ORDER BY text is built.
        if (sorts.containsKey("ipAddr")){
            sorts.put("ipAlias",sorts.get("ipAddr"));
            sorts.remove("ipAddr");
        }
        // The string returned for the sort map and page values is appended after the WHERE clause,
        // so ordering and paging live in one tail.
        String sortStr = sqlSortString(sorts, pageNo, pageSize);
        String sqlString = "SELECT document FROM DView8_Device " + whereClause + sortStr;

        List<String> selectCols = new ArrayList<>();
        return executeQuery(selectCols, sqlString, params);
    }

    @Override
    public List<Device> queryByNetworkAndRunType(String networkId, String runType, String... selectCols) {
        Map<String[], Object> condition = new HashMap<>();
        if(!Utils.isEmpty(networkId)) {
            condition.put(new String[]{"networkId", "equal"}, networkId);
        }
        if(!Utils.isEmpty(runType)) {
            condition.put(new String[]{"deviceRunType", "equal"}, runType);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = "SELECT document FROM DView8_Device " + whereClause;

        List<String> mSelectCols = new ArrayList<>();
        // A null varargs array only arises when a caller passes null explicitly; every element
        // must be non-null since equals is called on it, and empty names are dropped.
        if(null != selectCols && selectCols.length > 0) {
            for(String col : selectCols) {
                if(!col.equals("")) {
                    mSelectCols.add(col);
                }
            }
        }

        return executeQuery(mSelectCols, sqlString, params);
    }

    @Override
    public List<Device> queryByDeviceTemplateId(String deviceTemId, String... selectCols) {
        Map<String[], Object> condition = new HashMap<>();
        condition.put(new String[]{"deviceTemId","equal"},deviceTemId);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = "SELECT document FROM DView8_Device " + whereClause;

        List<String> mSelectCols = new ArrayList<>();
        if(null != selectCols && selectCols.length > 0) {
            for(String col : selectCols) {
                if(!col.equals("")) {
                    mSelectCols.add(col);
                }
            }
        }
        return executeQuery(mSelectCols,sqlString,params);
    }


    @Override
    public Long count(Map<String, Object> filters) {
        Map<String[], Object> condition = new HashMap<>();
        filters.keySet().forEach(key -> {
            condition.put(new String[]{key, "equal"}, filters.get(key));
        });
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = "SELECT count(*) FROM DView8_Device " + whereClause;

        return super.count(sqlString, params);
    }

    @Override
    public List<Device> queryDeviceIn(List<String> ids) {
        // Delegates to the inherited id lookup, returning the documents whose ids are in the list.
        return super.selectAllByIds(ids);
    }

    @Override
    public List<Device> queryDeviceBySysObjIds(List<String> sysObjectIds) {
        Map<String[], Object> condition = new HashMap<>();
        condition.put(new String[]{"sysObjectId", "in"}, sysObjectIds);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = " SELECT document FROM DView8_Device " + whereClause;

        List<String> mSelectCols = new ArrayList<>();
        return executeQuery(mSelectCols, sqlString, params);
    }

    @Override
    public List<Device> pageDevicesPro(Map<String, Object> filter, String... selectCols) {
        Map<String[], Object> condition = buildDeviceConditions(filter);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        List<String> mSelectCols = new ArrayList<>();
        if(null != selectCols && selectCols.length > 0) {
            for(String col : selectCols) {
                if(!col.equals("")) {
                    mSelectCols.add(col);
                }
            }
        }
        // Defaults to page 1 with 15 rows; pageNo and pageSize override them only when present and
        // positive, and both must be Integer values because they are cast with (int). Example:
        // {pageNo: 3, pageSize: 20} asks for the third page of 20, while pageSize 0 keeps 15.
        int pageNo = 1;
        int pageSize = 15;
        if(filter!=null&&filter.get("pageNo")!=null&&(int)filter.get("pageNo")>0){
            pageNo = (int)filter.get("pageNo");
        }
        if(filter!=null&&filter.get("pageSize")!=null&&(int)filter.get("pageSize")>0){
            pageSize = (int)filter.get("pageSize");
        }
        String sortStr = "";
        // The sorts entry is cast unchecked to a String-to-String map; when it is present and
        // non-empty an ipAddr key is renamed to ipAlias in the caller's map, otherwise the page is
        // ordered by status descending.
        Map<String, String> sorts = (Map<String, String>) (filter != null ? filter.get("sorts") : null);
        if(!Utils.isEmpty(sorts)&&sorts!=null) {
            if (sorts.containsKey("ipAddr")) {
                sorts.put("ipAlias", sorts.get("ipAddr"));
                sorts.remove("ipAddr");
            }
            sortStr = sqlSortString(sorts,pageNo,pageSize);
        }else {
            Map<String,String> pageSorts = new HashMap<>();
            pageSorts.put("status","DESC");
            sortStr = sqlSortString(pageSorts,pageNo,pageSize);
        }
        String sqlString = " SELECT document FROM DView8_Device " + whereClause + sortStr;
        return executeQuery(mSelectCols, sqlString, params);
    }
    /**
     * Translates the loose filter map used by pageDevicesPro and pageCount into builder
     * conditions. Each filter key is read once and null values are skipped, so a null filter
     * yields an empty map and no WHERE restriction. Several keys feed the same document field,
     * e.g. modelName and moduleType both add a moduleType regex, and because array keys never
     * collide both conditions apply together.
     */
    private Map<String[], Object> buildDeviceConditions(Map<String, Object> filter) {
        // Time filters are rendered as ISO-8601 text with milliseconds and zone offset before
        // comparison; SimpleDateFormat.format accepts only Date or Number values, so upTime,
        // startTime and endTime must be one of those. A new formatter is made on each call since
        // SimpleDateFormat instances are not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> condition = new HashMap<>();
        if(filter != null) {
            if(filter.get("isManagedAp") != null) {
                // Field names written as document->'extInfo',key name a key inside the nested
                // extInfo object rather than a top-level field, and are paired with the array*
                // operators of the builder.
                condition.put(new String[]{"document->'extInfo',acManagedAp", "arrayEqual"}, filter.get("isManagedAp"));
            }
            if(filter.get("siteName") != null) {
                condition.put(new String[]{"siteName", "regex"}, filter.get("siteName"));
            }
            if(filter.get("ip") != null) {
                condition.put(new String[]{"ipAddr", "regex"}, filter.get("ip"));
            }
            if(filter.get("vendorName") != null) {
                condition.put(new String[]{"vendor", "regex"}, filter.get("vendorName"));
            }
            if(filter.get("networkName") != null) {
                condition.put(new String[]{"networkName", "regex"}, filter.get("networkName"));
            }
            // filteredDeviceIds excludes the listed ids while deviceIds further down restricts to
            // its ids; both may be present and then both apply.
            if(filter.get("filteredDeviceIds") != null) {
                condition.put(new String[]{"id", "notIn"}, filter.get("filteredDeviceIds"));
            }
            if(filter.get("network") != null) {
                condition.put(new String[]{"networkId","in"},filter.get("network"));
            }
            if(filter.get("deviceTemIds") != null) {
                condition.put(new String[]{"deviceTemId","in"},filter.get("deviceTemIds"));
            }
            // The value must be a List, since it is cast before the emptiness test; only a
            // non-empty list restricts deviceSecondaryType.
            if(filter.get("deviceSecondaryTypes") != null && !Utils.isEmpty((List<String>) filter.get("deviceSecondaryTypes"))) {
                condition.put(new String[]{"deviceSecondaryType","in"},filter.get("deviceSecondaryTypes"));
            }
            if(filter.get("deviceRunType") != null) {
                condition.put(new String[]{"deviceRunType", "regex2"}, filter.get("deviceRunType"));
            }
            if(filter.get("macAddr") != null) {
                condition.put(new String[]{"macAddr", "regex"}, filter.get("macAddr"));
            }
            if(filter.get("upTime") != null) {
                // updateTime must be strictly later than the formatted upTime text.
                condition.put(new String[]{"updateTime", "greater"}, sdf.format(filter.get("upTime")));
            }
            if(filter.get("status") != null) {
                // A list of status names is mapped to integer values through DeviceStatusEnum and
                // matched with in; any other value is matched as given with equal.
                if(filter.get("status") instanceof List) {
                    List<Integer> statusList = toStatusValues((List<String>) filter.get("status"));
                    condition.put(new String[]{"status", "in"}, statusList);
                }else {
                    condition.put(new String[]{"status", "equal"}, filter.get("status"));
                }
            }
            if(filter.get("modelName") != null) {
                condition.put(new String[]{"moduleType", "regex"}, filter.get("modelName"));
            }
            if(filter.get("moduleType") != null) {
                condition.put(new String[]{"moduleType", "regex"}, filter.get("moduleType"));
            }
            if(filter.get("deviceType") != null) {
                condition.put(new String[]{"deviceType", "regex"}, filter.get("deviceType"));
            }
            if(filter.get("deviceTypes") != null) {
                // When the list holds the Other category value the filter switches from inclusion
                // to exclusion: deviceType must exist and be non-null, and each of the five named
                // types missing from the list is ruled out. Example: [Other, AP] excludes Switch,
                // Unified Switch, Wireless Controller and Host while keeping AP. The repeated
                // notEqual entries all survive because each new String[] is a distinct map key. A
                // list without Other is matched with a plain in.
                List<String> deviceTypes = (List<String>) filter.get("deviceTypes");
                if(deviceTypes.indexOf(DeviceCategoryEnum.Other.getValue()) >= 0) {
                    condition.put(new String[]{"deviceType","exists"},true);
                    condition.put(new String[]{"deviceType","notEqual"},null);
                    if(deviceTypes.indexOf("Switch") < 0) {
                        condition.put(new String[]{"deviceType", "notEqual"}, "Switch");
                    }
                    if(deviceTypes.indexOf("Unified Switch") < 0) {
                        condition.put(new String[]{"deviceType", "notEqual"}, "Unified Switch");
                    }
                    if(deviceTypes.indexOf("Wireless Controller") < 0) {
                        condition.put(new String[]{"deviceType", "notEqual"}, "Wireless Controller");
                    }
                    if(deviceTypes.indexOf("Host") < 0) {
                        condition.put(new String[]{"deviceType", "notEqual"}, "Host");
                    }
                    if(deviceTypes.indexOf("AP") < 0) {
                        condition.put(new String[]{"deviceType", "notEqual"}, "AP");
                    }
                }else {
                    condition.put(new String[]{"deviceType", "in"}, deviceTypes);
                }
            }
            if(filter.get("deviceIds") != null) {
                condition.put(new String[]{"id", "in"}, filter.get("deviceIds"));
            }
            if(filter.get("id") != null) {
                condition.put(new String[]{"id", "equal"}, filter.get("id"));
            }
            if(filter.get("sysName") != null) {
                condition.put(new String[]{"sysName", "regex"}, filter.get("sysName"));
            }
            if(filter.get("startTime") != null) {
                // startTime and endTime bound discoveryTime inclusively, and either one alone
                // gives a half-open range.
                condition.put(new String[]{"discoveryTime", "greaterEqual"}, sdf.format(filter.get("startTime")));
            }
            if(filter.get("endTime") != null) {
                condition.put(new String[]{"discoveryTime", "lessEqual"}, sdf.format(filter.get("endTime")));
            }
            if(filter.get("filterAcManagedAp") != null) {
                // Any non-null filterAcManagedAp value, true or false alike, adds the condition
                // that extInfo acManagedAp is not in the list [true].
                condition.put(new String[]{"document->'extInfo',acManagedAp", "arrayNotIn"}, Lists.newArrayList(true));
            }
            if(filter.get("managedById") != null) {
                condition.put(new String[]{"document->'extInfo',acIdMngAp", "arrayEqual"}, filter.get("managedById"));
            }
            if(filter.get("managedApStatus") != null) {
                // The value other, in any letter case, selects documents whose extInfo
                // acManagedApStatus is neither ConnectionFailed nor Managed; any other value must
                // match exactly.
                if("other".equalsIgnoreCase(filter.get("managedApStatus").toString())) {
                    List<String> list = new ArrayList<>();
                    list.add("ConnectionFailed");
                    list.add("Managed");
                    condition.put(new String[]{"document->'extInfo',acManagedApStatus", "arrayNotIn"}, list);
                }else {
                    condition.put(new String[]{"document->'extInfo',acManagedApStatus", "arrayEqual"}, filter.get("managedApStatus"));
                }
            }
        }
        return condition;
    }
    @Override
    public Long pageCount(Map<String, Object> filter) {
        Map<String[], Object> condition = buildDeviceConditions(filter);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = " SELECT count(*) FROM DView8_Device " + whereClause;
        return super.count(sqlString, params);
    }
    @Override
    public Device selectDeviceByIpAddrNetworkIdAndType(String ipAddr, String networkId, String deviceRunType, String... selectCols) {
        Map<String[], Object> condition = new HashMap<>();
        if(!Utils.isEmpty(ipAddr)) {
            condition.put(new String[]{"ipAddr", "equal"}, ipAddr);
        }
        if(!Utils.isEmpty(networkId)) {
            condition.put(new String[]{"networkId", "equal"}, networkId);
        }
        if(!Utils.isEmpty(deviceRunType)) {
            condition.put(new String[]{"deviceRunType", "equal"}, deviceRunType);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = " SELECT document FROM DView8_Device " + whereClause;

        List<String> mSelectCols = new ArrayList<>();
        if(null != selectCols && selectCols.length > 0) {
            for(String col : selectCols) {
                if(!col.equals("")) {
                    mSelectCols.add(col);
                }
            }
        }
        List<Device> resultList = executeQuery(mSelectCols, sqlString, params);
        if(resultList.size() == 0) {
            return null;
        }
        return resultList.get(0);
    }
    @Override
    public Long countPageByStatus(Integer status, String deviceRunType, List<String> networkIdList) {
        Map<String[], Object> condition = new HashMap<>();
        if(networkIdList != null) {
            condition.put(new String[]{"networkId", "in"}, networkIdList);
        }
        if(status != null) {
            condition.put(new String[]{"status", "equal"}, status);
        }
        if(!Utils.isEmpty(deviceRunType)) {
            condition.put(new String[]{"deviceRunType", "equal"}, deviceRunType);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = " SELECT count(*) FROM DView8_Device " + whereClause;
        return super.count(sqlString, params);
    }
    @Override
    public void updateCreditByDeviceId(String deviceId, Credit credential,AccountCredit accountWmi,AccountCredit accountCli) {
        Map<String, Object> keyValues = new HashMap<>();
        if(credential != null) {
            keyValues.put("credit", credential);
        }
        if(accountWmi != null) {
            keyValues.put("wmiCredit", accountWmi);
        }
        if(accountCli != null) {
            keyValues.put("cliCredit", accountCli);
        }
        super.updateById(deviceId, keyValues);
    }
    @Override
    public Map<String,Map<String,Long>> countVariousRunType(String networkId) {
        Map<String[],Object> condition = new HashMap<>();
        if(!Utils.isEmpty(networkId)){
            condition.put(new String[]{"networkId","equal"},networkId);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = " SELECT  document ->> 'deviceRunType' deviceRunType , document ->> 'deviceType' deviceType , COUNT(*) count FROM DView8_Device " + whereClause + " GROUP BY document ->> 'deviceRunType',document ->> 'deviceType'";
        Map<String,Map<String,Long>> result = new HashMap<>();
        // Parameters are bound positionally in the order SqlConditionBuilder returned them, which
        // is the order of its placeholders in the WHERE text; the connection and statement are
        // closed by try-with-resources.
        try (Connection connection = getPostgresConnectionObj().getConn();
             PreparedStatement stmt = connection.prepareStatement(sqlString)){
            // 设置参数
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                String[] runTypeMap = {"discoveredMap", "managedMap", "ignoredMap", "conflictedMap"};
                while(rs.next()) {
                    String deviceRunTypeNum = rs.getString("deviceRunType");
                    String deviceTypeName = rs.getString("deviceType");
                    long count = rs.getLong("count");
                    Map<String,Long> deviceTypeNumMap = result.computeIfAbsent(runTypeMap[Integer.parseInt(deviceRunTypeNum)], key -> new HashMap<>());
                    // A device type repeated within one bucket cannot occur because the query
                    // groups by both columns, so each put stores a fresh key; a null deviceType
                    // becomes a null key in the inner HashMap.
                    deviceTypeNumMap.put(deviceTypeName,count);
                }
            }

        } catch (SQLException e) {
            // SQL errors are printed and swallowed, so callers receive whatever was collected
            // before the failure, possibly an empty map.
            e.printStackTrace();
        }
        return result;
    }
    @Override
    public Long countByStatusAndDeviceIds(Integer status, String deviceRunType, List<String> deviceIds, List<String> deviceTypeList, List<String> deviceSecondaryTypes) {
        Map<String[], Object> condition = new HashMap<>();
        if(status != null) {
            condition.put(new String[]{"status", "equal"}, status);
        }
        if(!Utils.isEmpty(deviceRunType)) {
            condition.put(new String[]{"deviceRunType", "equal"}, deviceRunType);
        }
        if(deviceIds != null) {
            condition.put(new String[]{"id", "in"}, deviceIds);
        }
        if(!Utils.isEmpty(deviceTypeList)) {
            if(deviceTypeList.indexOf(DeviceCategoryEnum.Other.getValue()) >= 0) {
                condition.put(new String[]{"deviceType","exists"},true);
                condition.put(new String[]{"deviceType","notEqual"},null);
                if(deviceTypeList.indexOf("Switch") < 0) {
                    condition.put(new String[]{"deviceType", "notEqual"}, "Switch");
                }
                if(deviceTypeList.indexOf("Unified Switch") < 0) {
                    condition.put(new String[]{"deviceType", "notEqual"}, "Unified Switch");
                }
                if(deviceTypeList.indexOf("Wireless Controller") < 0) {
                    condition.put(new String[]{"deviceType", "notEqual"}, "Wireless Controller");
                }
                if(deviceTypeList.indexOf("Host") < 0) {
                    condition.put(new String[]{"deviceType", "notEqual"}, "Host");
                }
                if(deviceTypeList.indexOf("AP") < 0) {
                    condition.put(new String[]{"deviceType", "notEqual"}, "AP");
                }
            }else {
                condition.put(new String[]{"deviceType", "in"}, deviceTypeList);
            }
        }else {
            condition.put(new String[]{"deviceType","exists"},true);
            condition.put(new String[]{"deviceType","notEqual"},null);
            condition.put(new String[]{"deviceType","notEqual"},"");
        }
        if(!Utils.isEmpty(deviceSecondaryTypes)) {
            condition.put(new String[]{"deviceSecondaryType","in"}, deviceSecondaryTypes);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = " SELECT count(*) FROM DView8_Device " + whereClause;
        return super.count(sqlString, params);
    }

    @Override
    public Long countByStatusAndNetworkIds(Integer status, String deviceRunType, List<String> networkIds, List<String> deviceTypeList, List<String> deviceSecondaryTypes) {
        Map<String[], Object> condition = new HashMap<>();
        if(status != null) {
            condition.put(new String[]{"status", "equal"}, status);
        }
        if(!Utils.isEmpty(deviceRunType)) {
            condition.put(new String[]{"deviceRunType", "equal"}, deviceRunType);
        }
        if(networkIds != null) {
            condition.put(new String[]{"networkId", "in"}, networkIds);
        }
        if(!Utils.isEmpty(deviceTypeList)) {
            if(deviceTypeList.indexOf(DeviceCategoryEnum.Other.getValue()) >= 0) {
                condition.put(new String[]{"deviceType","exists"},true);
                condition.put(new String[]{"deviceType","notEqual"},null);
                if(deviceTypeList.indexOf("Switch") < 0) {
                    condition.put(new String[]{"deviceType", "notEqual"}, "Switch");
                }
                if(deviceTypeList.indexOf("Unified Switch") < 0) {
                    condition.put(new String[]{"deviceType", "notEqual"}, "Unified Switch");
                }
                if(deviceTypeList.indexOf("Wireless Controller") < 0) {
                    condition.put(new String[]{"deviceType", "notEqual"}, "Wireless Controller");
                }
                if(deviceTypeList.indexOf("Host") < 0) {
                    condition.put(new String[]{"deviceType", "notEqual"}, "Host");
                }
                if(deviceTypeList.indexOf("AP") < 0) {
                    condition.put(new String[]{"deviceType", "notEqual"}, "AP");
                }
            }else {
                condition.put(new String[]{"deviceType", "in"}, deviceTypeList);
            }
        }else {
            condition.put(new String[]{"deviceType","exists"},true);
            condition.put(new String[]{"deviceType","notEqual"},null);
            condition.put(new String[]{"deviceType","notEqual"},"");
        }
        if(!Utils.isEmpty(deviceSecondaryTypes)) {
            condition.put(new String[]{"deviceSecondaryType","in"}, deviceSecondaryTypes);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = " SELECT count(*) FROM DView8_Device " + whereClause;
        return super.count(sqlString, params);
    }

    @Override
    public Long countByDevTypeAndDevRunTypeAndNetworkIds( String deviceType,String deviceSecondaryType, String deviceRunType, List<String> networkIds, String isManagedAp) {
        Map<String[], Object> condition = new HashMap<>();
        if(!Utils.isEmpty(deviceType)) {
            condition.put(new String[]{"deviceType", "equal"}, deviceType);
        }
        if(!Utils.isEmpty(deviceSecondaryType)) {
            condition.put(new String[]{"deviceSecondaryType", "equal"}, deviceSecondaryType);
        }
        if(networkIds != null) {
            condition.put(new String[]{"networkId", "in"}, networkIds);
        }
        if(!Utils.isEmpty(deviceRunType)) {
            condition.put(new String[]{"deviceRunType", "equal"}, deviceRunType);
        }
        if(!Utils.isEmpty(isManagedAp)) {
            condition.put(new String[]{"isManagedAp", "equal"}, isManagedAp);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = " SELECT count(*) FROM DView8_Device " + whereClause;
        return super.count(sqlString, params);
    }
    @Override
    public List<String> selectIdsByNetworkIdsAndDeviceCategory(List<String> networkIds, String deviceRunType, List<String> deviceTypeList, Integer status, List<String> deviceSecondaryTypes) {
        Map<String[], Object> condition = new HashMap<>();
        if(networkIds != null) {
            condition.put(new String[]{"networkId", "in"}, networkIds);
        }
        if(!Utils.isEmpty(deviceTypeList)) {
            condition.put(new String[]{"deviceType","in"},deviceTypeList);
        }
        if(!Utils.isEmpty(deviceRunType)) {
            condition.put(new String[]{"deviceRunType","equal"},deviceRunType);
        }
        if(status != null) {
            condition.put(new String[]{"status","equal"},status);
        }
        if(!Utils.isEmpty(deviceSecondaryTypes)) {
            condition.put(new String[]{"deviceSecondaryType","in"},deviceSecondaryTypes);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString =   "SELECT id FROM DView8_Device " + whereClause;
        return executeQuery(sqlString,params);
    }
    @Override
    public Map<Integer, Integer> selectGroupCountByStatusAndNetworkId(String networkId,String deviceRunType) {
        Map<String[], Object> condition = new HashMap<>();
        if(Utils.isEmpty(deviceRunType)) {
            condition.put(new String[]{"networkId", "equal"}, networkId);
        }else {
            condition.put(new String[]{"networkId", "equal"}, networkId);
            condition.put(new String[]{"deviceRunType", "equal"}, deviceRunType);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        // The status text is cast to decimal and rounded, so stored values "2" and "2.0" both fall
        // into group 2; the GROUP BY refers to the output alias status.
        String sqlString = "SELECT ROUND(CAST( document->>'status' AS Decimal)) as status, COUNT(document) AS num  FROM DView8_Device " + whereClause + " GROUP BY status ";
        Map<Integer, Integer> result = new HashMap<>();
        try (Connection connection = getPostgresConnectionObj().getConn();
             PreparedStatement stmt = connection.prepareStatement(sqlString)){
            // 设置参数
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                while(rs.next()) {
                    // ResultSet.getInt returns 0 for SQL NULL, so documents without a status are
                    // counted under key 0.
                    int status = rs.getInt("status");
                    int count = rs.getInt("num");
                    result.put(status,count);
                }
            }
        } catch (SQLException e) {
            // Errors are printed and the map built so far is returned.
            e.printStackTrace();
        }
        return result;
    }
    @Override
    public Long countByType(String deviceType, String deviceRunType, List<String> networkIds) {
        Map<String[], Object> condition = new HashMap<>();
        if(deviceType != null) {
            condition.put(new String[]{"deviceType", "regex2"}, deviceType);
        }
        if(networkIds != null) {
            condition.put(new String[]{"networkId", "in"}, networkIds);
        }
        if(deviceRunType != null) {
            condition.put(new String[]{"deviceRunType", "equal"}, deviceRunType);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sqlString = "SELECT count(*) FROM DView8_Device " + whereClause;

        return super.count(sqlString, params);
    }
    @Override
    public List<String> queryDeviceIdsByNetworkIds(String deviceRunType, List<String> networkIds) {
        Map<String[], Object> condition = new HashMap<>();
        if(!Utils.isEmpty(networkIds)) {
            condition.put(new String[]{"networkId", "in"}, networkIds);
        }

        if(!Utils.isEmpty(deviceRunType)) {
            condition.put(new String[]{"deviceRunType", "equal"}, deviceRunType);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = "SELECT id FROM DView8_Device " + whereClause;

        return executeQuery(sqlString, params);
    }
    @Override
    public List<Device> selectByVendorAndTypeNetAndTmplt(String vendor, String deviceType, String networkId, String deviceTemId) {
        Map<String[], Object> condition = new HashMap<>();
        if(vendor != null) {
            condition.put(new String[]{"vendor", "equal"}, vendor);
        }
        if(deviceType != null) {
            condition.put(new String[]{"deviceType", "equal"}, deviceType);
        }
        if(networkId != null) {
            condition.put(new String[]{"networkId", "equal"}, networkId);
        }
        if(deviceTemId != null) {
            condition.put(new String[]{"deviceTemId", "equal"}, deviceTemId);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = " SELECT document ->>'ipAddr' AS ipAddr , document ->>'macAddr' AS macAddr  FROM DView8_Device " + whereClause;

        List<Device> resultList = new ArrayList<>();
        try (Connection connection = getPostgresConnectionObj().getConn();
             PreparedStatement stmt = connection.prepareStatement(sqlString)){
            // 设置参数
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                while(rs.next()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ipAddr",rs.getString("ipAddr"));
                    jsonObject.put("macAddr",rs.getString("macAddr"));
                    Device device = new Gson().fromJson(jsonObject.toString(),Device.class);
                    resultList.add(device);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resultList;
    }
    @Override
    public List<Device> selectByIdsPage(List<String> ids, Integer offset, Integer limit) {
        if (ids==null||ids.isEmpty()){
            return Collections.emptyList();
        }
        // The id filter is on the table's ID column, while the selected fields are read from the
        // document.
        String sqlString = " SELECT document ->> 'sysName' AS sysName, " +
                " document ->> 'ipAddr' AS ipAddr, " +
                " document ->> 'networkName' AS networkName, " +
                " document ->> 'deviceTemId' AS deviceTemId, " +
                " document ->> 'moduleType' AS moduleType, " +
                " document ->> 'deviceRunType' AS deviceRunType, " +
                " document ->> 'macAddr' AS macAddr, " +
                " document ->> 'status' AS status, " +
                " document ->> 'id' AS id " +
                " FROM DView8_Device " +
                " WHERE ID IN (";
        String inStr = String.join(",", Collections.nCopies(ids.size(),"?"));
        sqlString += inStr +") ";
        if (limit != null) {
            sqlString += " LIMIT ? ";
        }
        if (offset != null) {
            sqlString += " OFFSET ? ";
        }
        List<Device> resultList = new ArrayList<>();
        try(Connection connection = getPostgresConnectionObj().getConn();
            PreparedStatement stmt = connection.prepareStatement(sqlString)){

            for (int i = 0; i < ids.size(); i++) {
                stmt.setString(i + 1, ids.get(i));
            }
            // paramIndex starts at the last id position and is pre-incremented, so limit and
            // offset follow the ids directly. Example: three ids, limit 10 and offset 20 bind the
            // ids to positions 1 to 3, 10 to position 4 and 20 to position 5; without a limit,
            // offset takes position 4.
            int paramIndex = ids.size();
            if (limit != null) {
                stmt.setInt(++paramIndex, limit);
            }
            if (offset != null) {
                stmt.setInt(++paramIndex, offset);
            }

            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    JSONObject jsonObject =new JSONObject();
                    jsonObject.put("sysName",rs.getString("sysName"));
                    jsonObject.put("ipAddr",rs.getString("ipAddr"));
                    jsonObject.put("networkName",rs.getString("networkName"));
                    jsonObject.put("deviceTemId",rs.getString("deviceTemId"));
                    jsonObject.put("moduleType",rs.getString("moduleType"));
                    jsonObject.put("deviceRunType",rs.getString("deviceRunType"));
                    jsonObject.put("macAddr",rs.getString("macAddr"));
                    jsonObject.put("status",rs.getString("status"));
                    jsonObject.put("id",rs.getString("id"));
                    // Every field, status included, is read as text and put into the JSONObject,
                    // so Gson converts the values to Device's field types while parsing.
                    Device device = new Gson().fromJson(jsonObject.toString(),Device.class);
                    resultList.add(device);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resultList;
    }

    @Override
    public Long countByIdsPage(List<String> ids) {
        Map<String[],Object> condition = new HashMap<>();
        condition.put(new String[]{"ID","in"},ids);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = "SELECT count(*) FROM DView8_Device " + whereClause;
        return super.count(sqlString, params);
    }

    @Override
    public List<String> selectByNetworkIds(List<String> networkIds) {
        Map<String[],Object> condition = new HashMap<>();
        if(!Utils.isEmpty(networkIds)) {
            condition.put(new String[]{"networkId", "in"}, networkIds);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        return executeQuery(" SELECT ID FROM DView8_Device " + whereClause,params);
    }

    @Override
    public List<String> selectByNetworkIdsAndRunType(List<String> networkIds, String deviceRunType) {
        Map<String[],Object> condition = new HashMap<>();
        condition.put(new String[]{"networkId", "in"}, networkIds);
        condition.put(new String[]{"deviceRunType","equal"},deviceRunType);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        return executeQuery(" SELECT ID FROM DView8_Device " + whereClause,params);
    }

    @Override
    public Device queryByMacAndNetId(String macAddr, String networkId) {
        Map<String[],Object> condition = new HashMap<>();
        if(!Utils.isEmpty(macAddr)) {
            condition.put(new String[]{"macAddr", "equal"}, macAddr);
        }
        if(!Utils.isEmpty(networkId)) {
            condition.put(new String[]{"networkId", "equal"}, networkId);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = " SELECT document FROM DView8_Device " + whereClause;
        List<Device> resultList = executeQuery(new ArrayList<>(),sqlString,params);
        if(resultList.size() == 0) {
            return null;
        }
        return resultList.get(0);
    }

    @Override
    public Device selectByIpAndNetId(String ipAddr, String networkId) {
        Map<String[],Object> condition = new HashMap<>();
        if(!Utils.isEmpty(ipAddr)) {
            condition.put(new String[]{"ipAddr", "equal"}, ipAddr);
        }
        if(!Utils.isEmpty(networkId)) {
            condition.put(new String[]{"networkId", "equal"}, networkId);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = " SELECT document FROM DView8_Device " + whereClause;
        String[] selectCols = {"id","moduleType","deviceTemId","deviceRunType","sysName","networkName","sysObjectId","networkId","ipAddr","macAddr","status"};
        List<String> mSelectCols = new ArrayList<>();
        for(String col : selectCols){
            mSelectCols.add(col);
        }
        List<Device> resultList = executeQuery(mSelectCols,sqlString,params);
        if(resultList.size() == 0) {
            return null;
        }
        return resultList.get(0);
    }
    @Override
    public List<String> selectIgnoreIpByNetworkId(String networkId) {
        List<Device> devices = queryByNetworkAndRunType(networkId, "2", "ipAddr");
        if(Utils.isEmpty(devices)){
            return null;
        }
        List<String> ipList = devices.stream().map(BasicDevice::getIpAddr).collect(Collectors.toList());
        return ipList;
    }
    @Override
    public PageUtils<Device> pageDevicesByDeviceIds(Map<String,Object> where) {
        Map<String[], Object> condition = new HashMap<>();
        if(where != null) {
            if(where.get("deviceIds") != null) {
                condition.put(new String[]{"id", "in"}, where.get("deviceIds"));
            }
            if(where.get("deviceRunType") != null) {
                condition.put(new String[]{"deviceRunType", "regex"}, where.get("deviceRunType"));
            }
            if(where.get("sysName") != null) {
                condition.put(new String[]{"sysName", "regex"}, where.get("sysName"));
            }
            if(where.get("ip") != null) {
                condition.put(new String[]{"ipAddr", "regex"}, where.get("ip"));
            }
        }
        String whereStr = sqlConditionString(condition);
        String ipRegex ="";
        // where is dereferenced here without a null check, so it must be non-null; the ip filter
        // is wrapped as .*?value.* and compared with each sort key below, and a matching key adds
        // an ipAlias ordering in the same direction.
        ipRegex = ".*?"+where.get("ip")+".*";
        String sorts = "";
        if(where != null && where.get("sorts") != null) {
            Map<String, String> sortsMap = (Map<String, String>) where.get("sorts");
            Set<String> keySet = sortsMap.keySet();
            for(String key : keySet) {
                // Each sort key becomes an order term on the document field, with single quotes
                // doubled and the direction reduced by sortDirection to DESC, ASC or nothing; for
                // example {sysName: desc} gives , document ->> 'sysName' DESC, and the leading
                // comma is cut by substring(1) when the SQL is assembled.
                sorts = sorts + ", document ->> '"+key.replace("'", "''")+"' "+sortDirection(sortsMap.get(key));
                if(key.equals(ipRegex)){
                    sorts+=", document ->> 'ipAlias' "+sortDirection(sortsMap.get(key));
                }
            }
        }else{
            // Without sorts the page is ordered by createTime with no direction given, which
            // PostgreSQL treats as ascending.
            sorts = sorts + ", document ->> 'createTime' ";
        }
        int pageNo = 1;
        // The default page size here is 10, not the 15 used by the other page methods; pageNo and
        // pageSize must be positive Integer values to override the defaults.
        int pageSize = 10;
        if(where!=null&&where.get("pageNo")!=null&&(int)where.get("pageNo")>0){
            pageNo = (int)where.get("pageNo");
        }
        if(where!=null&&where.get("pageSize")!=null&&(int)where.get("pageSize")>0){
            pageSize = (int)where.get("pageSize");
        }
        String sqlString = " SELECT document FROM DView8_Device " + whereStr + " ORDER BY " + sorts.substring(1)+
                " LIMIT ? " +
                " OFFSET ? ";
        int total = 0;
        PageUtils<Device> pageUtils = new PageUtils<>();
        List<Device> resultList = new ArrayList<>();
        try(Connection connection = getPostgresConnectionObj().getConn();
            PreparedStatement stmt = connection.prepareStatement(sqlString)){

            stmt.setInt(1,pageSize);
            // OFFSET is (pageNo-1)*pageSize, so page 3 of 10 skips 20 rows.
            stmt.setInt(2,(pageNo-1)*pageSize);

            try(ResultSet rs  = stmt.executeQuery()){
                while (rs.next()) {
                    total++;
                    String stringValue = rs.getString(1);
                    // Each document is parsed into a plain map, copied into a JSONObject and
                    // parsed again into Device; Gson reads untyped JSON numbers as Double, so
                    // numeric fields pass through the map as doubles before conversion back to
                    // Device's field types.
                    HashMap<String,Object> jsonMap = new Gson().fromJson(stringValue, HashMap.class);
                    JSONObject jsonObject = new JSONObject();
                    for(String key : jsonMap.keySet()){
                        jsonObject.put(key,jsonMap.get(key));
                    }
                    Device device = new Gson().fromJson(jsonObject.toString(), Device.class);
                    resultList.add(device);
                }
            }
            pageUtils.setTotal(total);
            pageUtils.setContent(resultList);
        } catch (SQLException e) {
            // On an SQL error the stack trace is printed and a PageUtils with whatever was set,
            // possibly nothing, is returned.
            e.printStackTrace();
        }
        return pageUtils;
    }
    @Override
    public PageUtils<Device> pageDeviceBySiteHierarchys(List<SiteHierarchy> siteHierarchyList, Map<String, Object> filter, Integer pageNo, Integer pageSize) {
        if(pageNo == null) {
            pageNo = 1;
        }
        if(pageSize == null) {
            pageSize = 15;
        }
        PageUtils<Device> page = new PageUtils<>();
        String whereClause = buildSiteHierarchyWhere(siteHierarchyList,filter);

        String sqlString = " SELECT document FROM DView8_Device " + whereClause;

        String countStr = " SELECT count(*) FROM DView8_Device " + whereClause;
        // The count uses the inherited overload without a parameter array, matching the WHERE text
        // from buildSiteHierarchyWhere, which is passed as plain text.
        int total = (int) count(countStr);
        if(total == 0) {
            page.setTotal(0);
            page.setContent(Lists.newArrayList());
            return page;
        }
        String sortStr = "";
        if(filter != null && filter.get("sorts") != null) {
            Map<String, String> sorts = (Map<String, String>) filter.get("sorts");
            if (sorts.containsKey("ipAddr")){
                sorts.put("ipAlias",sorts.get("ipAddr"));
                sorts.remove("ipAddr");
            }
            sortStr = sqlSortString(sorts, pageNo, pageSize);
        }else {
            Map<String, String> sorts = new HashMap<>();
            sorts.put("updateTime","DESC");
            sortStr = sqlSortString(sorts, pageNo, pageSize);
        }

        sqlString += sortStr;
        List<String> mSelectCols = new ArrayList<>();
        // The page query likewise goes through the executeQuery overload without parameters.
        List<Device> deviceList = executeQuery(mSelectCols,sqlString);
        page.setContent(deviceList);
        page.setTotal(total);
        return page;
    }
    private String buildSiteHierarchyWhere(List<SiteHierarchy> siteHierarchyList, Map<String, Object> filter) {
        // Builds the WHERE text shared by both site hierarchy page methods and
        // countDeviceBySiteHierarchys. With a non-empty hierarchy list, a non-null filter and no
        // ids entry, each hierarchy gives one parenthesised group of conditions and the groups are
        // joined with OR. Otherwise the hierarchies are ignored and only the filter entries are
        // used; a null filter yields the text of an empty condition map.
        Map<String[], Object> condition = new HashMap<>();
        if(!Utils.isEmpty(siteHierarchyList) && filter != null && filter.get("ids") == null) {
            List<String> whereClauses = new ArrayList<>();
            String whereStr = "";
            // Example: hierarchies (n1, no group) and (n2, group g) give (networkId n1 plus the
            // filter conditions including deviceTemIds) OR (networkId n2 and deviceTemId g plus
            // the filter conditions without deviceTemIds).
            for(SiteHierarchy siteHierarchy : siteHierarchyList) {
                String networkId = siteHierarchy.getNetworkId();
                String deviceTemId = siteHierarchy.getGroupId();
                condition.put(new String[]{"networkId", "equal"}, networkId);

                boolean empty = true;
                if (!Utils.isEmpty(deviceTemId)) {
                    empty = false;
                    condition.put(new String[]{"networkId", "equal"}, networkId);
                    condition.put(new String[]{"deviceTemId", "equal"}, deviceTemId);
                }
                // empty tells addFilterConditions whether the filter's deviceTemIds list may
                // apply, because a hierarchy with its own group id pins deviceTemId itself.
                addFilterConditions(condition,filter,empty);
                String sqlString = sqlConditionString(condition);
                // The same map is reused for every hierarchy, so it is cleared once the group text
                // is rendered; without this each group would also carry the conditions of all
                // earlier groups.
                condition.clear();
                // The WHERE keyword is removed from the rendered text so the group fits inside
                // parentheses under the single WHERE added after the loop.
                sqlString = sqlString.replace("WHERE","");
                whereClauses.add("(" + sqlString + ")");
            }
            String whereClause = String.join(" OR ",whereClauses);
            whereStr= " WHERE "+whereClause;
            return whereStr;
        }

        if(filter != null) {
            // Each entry is cast to List or String before the emptiness test, so a value of
            // another type throws ClassCastException; the status list is read from the key spelled
            // statues.
            if(!Utils.isEmpty((List<String>) filter.get("ids"))) {
                condition.put(new String[]{"id", "in"}, filter.get("ids"));
            }

            if(!Utils.isEmpty((List<String>) filter.get("networkIds"))) {
                condition.put(new String[]{"networkId", "in"}, filter.get("networkIds"));
            }
            if(!Utils.isEmpty((String) filter.get("ip"))) {
                condition.put(new String[]{"ipAddr", "regex"}, filter.get("ip").toString());
            }
            if(!Utils.isEmpty((List<String>) filter.get("statues"))) {
                condition.put(new String[]{"status","in"}, filter.get("statues"));
            }
            if(!Utils.isEmpty((String) filter.get("sysName"))) {
                condition.put(new String[]{"sysName", "regex"}, filter.get("sysName").toString());
            }
            if(!Utils.isEmpty((String) filter.get("modelName"))) {
                condition.put(new String[]{"moduleType", "regex"}, filter.get("modelName").toString());
            }
            if(!Utils.isEmpty((String) filter.get("site"))) {
                condition.put(new String[]{"siteName", "regex"}, filter.get("site").toString());
            }
            if(!Utils.isEmpty((String) filter.get("networkName"))) {
                condition.put(new String[]{"networkName", "regex"}, filter.get("networkName").toString());
            }
            if(!Utils.isEmpty((String) filter.get("deviceType"))) {
                condition.put(new String[]{"deviceType", "regex"}, filter.get("deviceType").toString());
            }
            if(!Utils.isEmpty((String) filter.get("deviceRunType"))) {
                condition.put(new String[]{"deviceRunType", "equal"}, filter.get("deviceRunType"));
            }
            if(!Utils.isEmpty((List<String>) filter.get("deviceTemIds"))) {
                condition.put(new String[]{"deviceTemId", "in"}, filter.get("deviceTemIds"));
            }
            if(!Utils.isEmpty((String) filter.get("latestBackupResult"))) {
                condition.put(new String[]{"latestBackupResult", "regex"}, filter.get("latestBackupResult").toString());
            }
            if(!Utils.isEmpty((String) filter.get("latestRestoreResult"))) {
                condition.put(new String[]{"latestRestoreResult", "regex"}, filter.get("latestRestoreResult").toString());
            }
            if(!Utils.isEmpty((String) filter.get("latestUpgradeResult"))) {
                condition.put(new String[]{"latestUpgradeResult", "regex"}, filter.get("latestUpgradeResult").toString());
            }
            if(!Utils.isEmpty((String) filter.get("fwVersion"))) {
                condition.put(new String[]{"document->'extInfo',fwVersion", "arrayRegex"}, filter.get("fwVersion").toString());
            }
            // Whenever a filter is given, extInfo acManagedAp must equal false, in addition to the
            // other entries.
            condition.put(new String[]{"document->'extInfo',acManagedAp", "arrayEqual"}, false);

        }
        String whereClause = sqlConditionString(condition);

        return whereClause;
    }
    private void addFilterConditions(Map<String[], Object> condition,Map<String, Object> filter,boolean empty) {
        // Adds the filter's field conditions to one hierarchy's group. It matches the filter
        // branch of buildSiteHierarchyWhere except that ids and networkIds are not read, since the
        // hierarchy supplies the network, and deviceTemIds is applied only when empty is true. The
        // acManagedAp false condition is always added, and a null filter adds nothing at all.
        if(filter == null) {
            return;
        }
        if(!Utils.isEmpty((String) filter.get("ip"))) {
            condition.put(new String[]{"ipAddr", "regex"}, filter.get("ip").toString());
        }
        if(!Utils.isEmpty((List<String>) filter.get("statues"))) {
            condition.put(new String[]{"status","in"}, filter.get("statues"));
        }
        if(!Utils.isEmpty((String) filter.get("sysName"))) {
            condition.put(new String[]{"sysName", "regex"}, filter.get("sysName").toString());
        }
        if(!Utils.isEmpty((String) filter.get("modelName"))) {
            condition.put(new String[]{"moduleType", "regex"}, filter.get("modelName").toString());
        }
        if(!Utils.isEmpty((String) filter.get("site"))) {
            condition.put(new String[]{"siteName", "regex"}, filter.get("site").toString());
        }
        if(!Utils.isEmpty((String) filter.get("networkName"))) {
            condition.put(new String[]{"networkName", "regex"}, filter.get("networkName").toString());
        }
        if(!Utils.isEmpty((String) filter.get("deviceType"))) {
            condition.put(new String[]{"deviceType", "regex"}, filter.get("deviceType").toString());
        }
        if(!Utils.isEmpty((String) filter.get("deviceRunType"))) {
            condition.put(new String[]{"deviceRunType", "equal"}, filter.get("deviceRunType"));
        }
        if(empty) {
            if(!Utils.isEmpty((List<String>) filter.get("deviceTemIds"))) {
                condition.put(new String[]{"deviceTemId", "in"}, filter.get("deviceTemIds"));
            }
        }
        if(!Utils.isEmpty((String) filter.get("latestBackupResult"))) {
            condition.put(new String[]{"latestBackupResult", "regex"}, filter.get("latestBackupResult").toString());
        }
        if(!Utils.isEmpty((String) filter.get("latestRestoreResult"))) {
            condition.put(new String[]{"latestRestoreResult", "regex"}, filter.get("latestRestoreResult").toString());
        }
        if(!Utils.isEmpty((String) filter.get("latestUpgradeResult"))) {
            condition.put(new String[]{"latestUpgradeResult", "regex"}, filter.get("latestUpgradeResult").toString());
        }
        if(!Utils.isEmpty((String) filter.get("fwVersion"))) {
            condition.put(new String[]{"document->'extInfo',fwVersion", "arrayRegex"}, filter.get("fwVersion").toString());
        }
        condition.put(new String[]{"document->'extInfo',acManagedAp", "arrayEqual"}, false);
    }

    @Override
    public List<String> selectAlarmDeviceIds2(String ipAddr, String sysName, List<String> networkIds, List<String> deviceTypes, String deviceRunType, List<String> alarmSiteDeviceIds, boolean include) {
        Map<String[], Object> condition = new HashMap<>();
        if(!Utils.isEmpty(ipAddr)) {
            condition.put(new String[]{"ipAddr", "regex"}, ipAddr);
        }
        if(!Utils.isEmpty(sysName)) {
            condition.put(new String[]{"sysName", "regex"}, sysName);
        }
        if(!Utils.isEmpty(deviceTypes)) {
            condition.put(new String[]{"deviceType", "in"}, deviceTypes);
        }
        if(!Utils.isEmpty(alarmSiteDeviceIds)) {
            if(include) {
                condition.put(new String[]{"id", "in"}, alarmSiteDeviceIds);
            }else {
                condition.put(new String[]{"id", "notIn"}, alarmSiteDeviceIds);
            }
        }
        if(!Utils.isEmpty(deviceRunType)) {
            condition.put(new String[]{"deviceRunType", "equal"}, deviceRunType);
        }
        if(!Utils.isEmpty(networkIds)) {
            condition.put(new String[]{"networkId", "in"}, networkIds);
        }

        // With no criterion at all the method returns null instead of querying, so an all-empty
        // call does not read every id.
        if(Utils.isEmpty(condition)) {
            return null;
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString =  " SELECT ID FROM DView8_Device " + whereClause;

        return executeQuery(sqlString,params);
    }

    @Override
    public List<String> selectAlarmDeviceIds(String ipAddr, String sysName, List<String> networkIds, List<String> deviceTypes, String deviceRunType, List<String> ids) {
        // Delegates with include set to true, so ids restricts the result to the listed devices.
        return this.selectAlarmDeviceIds2(ipAddr, sysName, networkIds, deviceTypes, deviceRunType, ids, true);
    }

    /**
     * desc: 统计网络下指定发现状态的设备数量。
     * @param networkId 网络id
     * @param state 发现状态
     * @return 设备个数
     */
    @Override
    public long countByDiscoveryStatus(String networkId, int state) {
        Map<String[], Object> condition = new HashMap<>();
        // A null networkId counts across all networks, while the discovery state is always part of
        // the condition.
        if(networkId != null) {
            condition.put(new String[]{"networkId", "equal"}, networkId);
        }
        condition.put(new String[]{"discoveryStatus", "equal"}, state);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] param = builder.getParameters();
        String sqlString = " SELECT COUNT(*) FROM DView8_Device " + whereClause;
        return count(sqlString,param);
    }

    @Override
    public List<Device> queryDeviceByNetworkIdsAndTYpe(List<String> networkIds, List<String> deviceTypes, String runType, String... selectCols) {
        List<String> mSelectCols = new ArrayList<>();
        if(null != selectCols && selectCols.length > 0) {
            for(String col : selectCols) {
                mSelectCols.add(col);
            }
        }
        Map<String[], Object> condition = new HashMap<>();
        if(!Utils.isEmpty(networkIds)) {
            condition.put(new String[]{"networkId", "in"}, networkIds);
        }
        if(!Utils.isEmpty(deviceTypes)) {
            condition.put(new String[]{"deviceType", "in"}, deviceTypes);
        }
        if(!Utils.isEmpty(runType)) {
            condition.put(new String[]{"deviceRunType", "equal"}, runType);
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = " SELECT document FROM DView8_Device " + whereClause;
        return executeQuery(mSelectCols, sqlString, params);
    }

    @Override
    public Device selectByMacAndRunType(String macAddr, String deviceRunType) {
        Map<String[],Object> condition = new HashMap<>();
        if(!Utils.isEmpty(macAddr)) {
            condition.put(new String[]{"macAddr", "regex2"}, macAddr);
        }
        if(!Utils.isEmpty(deviceRunType)) {
            condition.put(new String[]{"deviceRunType", "equal"}, deviceRunType);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = " SELECT document FROM DView8_Device " + whereClause;
        List<Device> resultList = executeQuery(new ArrayList<>(), sqlString, params);
        if(resultList.size() == 0) {
            return null;
        }
        return resultList.get(0);
    }

    @Override
    public List<Device> selectDeviceByMacAddrsAndNetworkId(List<String> macAddrs, String networkId) {
        Map<String[],Object> condition = new HashMap<>();
        if(!Utils.isEmpty(macAddrs)) {
            condition.put(new String[]{"macAddr", "in"}, macAddrs);
        }
        if(!Utils.isEmpty(networkId)) {
            condition.put(new String[]{"networkId", "equal"}, networkId);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = " SELECT document FROM DView8_Device " + whereClause;

        return executeQuery(new ArrayList<>(), sqlString, params);
    }

    @Override
    public List<Device> selectDeviceByIpAddrsAndNetworkId(List<String> ipAddrs, String networkId, String... selectCols) {
        Map<String[],Object> condition = new HashMap<>();
        if(!Utils.isEmpty(ipAddrs)) {
            condition.put(new String[]{"ipAddr", "in"}, ipAddrs);
        }
        if(!Utils.isEmpty(networkId)) {
            condition.put(new String[]{"networkId", "equal"}, networkId);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        List<String> mSelectCols = new ArrayList<>();
        if(null != selectCols && selectCols.length > 0) {
            for(String col : selectCols) {
                if(!col.equals("")) {
                    mSelectCols.add(col);
                }
            }
        }
        String sqlString = " SELECT document FROM DView8_Device " + whereClause;
        return executeQuery(mSelectCols, sqlString, params);
    }

    @Override
    public List<Device> queryWithConditions(Map<String, Object> filter, String... selectCols) {
        String orderbyStr = "";
        Map<String[], Object> condition = new HashMap<>();
        if(!Utils.isEmpty(filter)) {
            if(filter.containsKey("deviceIds")) {
                condition.put(new String[]{"id","in"}, filter.get("deviceIds"));
            }
            if(filter.containsKey("sysName")) {
                condition.put(new String[]{"sysName","regex"}, escapeSpecialWord(filter.get("sysName").toString()));
            }
            if(filter.containsKey("ipAddr")) {
                condition.put(new String[]{"ipAddr","regex"}, escapeSpecialWord(filter.get("ipAddr").toString()));
            }
            if(filter.containsKey("networkName")) {
                condition.put(new String[]{"networkName","regex"}, escapeSpecialWord(filter.get("networkName").toString()));
            }
            // networkIds is only applied when its value is a List, so a single id string is
            // ignored.
            if(filter.containsKey("networkIds") && filter.get("networkIds") instanceof List) {
                condition.put(new String[]{"networkId","in"}, filter.get("networkIds"));
            }
            if(filter.containsKey("deviceRunType")) {
                condition.put(new String[]{"deviceRunType","equal"}, filter.get("deviceRunType"));
            }
            if(filter.containsKey("deviceType")) {
                condition.put(new String[]{"deviceType","regex"}, filter.get("deviceType"));
            }
            Map<String, String> sorts = (Map<String, String>)filter.get("sorts");
            if(Utils.isEmpty(sorts)) {
                orderbyStr = orderbyStr + " ORDER BY document ->> 'status' DESC ";
            }else {
                if (sorts.containsKey("ipAddr")){
                    sorts.put("ipAlias",sorts.get("ipAddr"));
                    sorts.remove("ipAddr");
                }
                orderbyStr = orderbyStr + sqlSortString(sorts, null, null);
            }

        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        List<String> mSelectCols = new ArrayList<>();
        // selectCols must be non-null because it is iterated directly.
        for(String col : selectCols) {
            mSelectCols.add(col);
        }
        String sqlString = " SELECT document FROM DView8_Device " + whereClause + orderbyStr;
        return executeQuery(mSelectCols, sqlString, params);
    }

    @Override
    public void updateNetworkName(String networkId, String name) {
        // With the PostgreSQL JDBC driver a doubled ?? stands for the jsonb ? operator, leaving
        // the final ? as the networkId parameter; for a jsonb string value, ? is true when it
        // equals the given text.
        String sqlString = " SELECT ID FROM DView8_Device WHERE document -> 'networkId' ?? ?";
        List<String> idList = executeQuery(sqlString, networkId);
        if(!Utils.isEmpty(idList)) {
            Map<String,Object> keyValues = new HashMap<>();
            keyValues.put("networkName",name);
            for(String id : idList) {
                super.updateById(id,keyValues);
            }
        }
    }

    @Override
    public synchronized long updateSpecifiedExtInfo(List<DeviceExtInfo> validList, List<String> fieldFilter) {
        if(Utils.isEmpty(validList)) {
            return 0;
        }
        long updateNum = 0;
        for(DeviceExtInfo extInfo : validList) {
            if(extInfo != null && !Utils.isEmpty(extInfo.getDeviceId())) {
                if(Utils.isEmpty(fieldFilter)) {
                    Map<String, Object> keyValues = new HashMap<>();
                    keyValues.put("extInfo", extInfo);
                    super.updateById(extInfo.getDeviceId(), keyValues);
                    updateNum++;
                }else {
                    // Filtered mode needs the stored document to merge into; a device that no
                    // longer exists is skipped and not counted.
                    Device device = super.selectById(extInfo.getDeviceId());
                    if(device == null) {
                        continue;
                    }
                    DeviceExtInfo newDev = new DeviceExtInfo();
                    if(device.getExtInfo() != null) {
                        newDev = device.getExtInfo();
                    }
                    // Jackson converts both extInfo objects to field-name maps so fields can be
                    // copied by name without knowing DeviceExtInfo's properties.
                    Map<String, Object> has = new ObjectMapper().convertValue(newDev, Map.class);
                    Map<String, Object> add = new ObjectMapper().convertValue(extInfo, Map.class);
                    for(String field : fieldFilter) {
                        if(field == null) {
                            continue;
                        }
                        // Each listed field is copied even when its incoming value is null, so
                        // listing a field the incoming object does not set clears it. Example:
                        // stored {fwVersion: a, hwVersion: h}, incoming {fwVersion: b} and filter
                        // [fwVersion] write {fwVersion: b, hwVersion: h}.
                        has.put(field, add.get(field));
                    }
                    DeviceExtInfo newExtInfo = new ObjectMapper().convertValue(has, DeviceExtInfo.class);

                    Map<String, Object> keyValues = new HashMap<>();
                    keyValues.put("extInfo", newExtInfo);
                    super.updateById(extInfo.getDeviceId(), keyValues);
                    updateNum++;
                }

            }
        }
        // The count covers every write issued, leaving out null entries, entries without deviceId
        // and, in filtered mode, missing devices.
        return updateNum;
    }

    @Override
    public Long countByDevTypeAndDevRunType(String deviceType, String deviceRunType, List<String> networkIds) {
        Map<String[], Object> condition = new HashMap<>();
        if(!Utils.isEmpty(deviceType)) {
            condition.put(new String[]{"deviceType", "equal"}, deviceType);
        }
        if(networkIds != null) {
            condition.put(new String[]{"networkId", "in"}, networkIds);
        }
        if(!Utils.isEmpty(deviceRunType)) {
            condition.put(new String[]{"deviceRunType", "equal"}, deviceRunType);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = " SELECT count(*) FROM DView8_Device " + whereClause;
        return super.count(sqlString, params);
    }

    @Override
    public List<Device> queryDevciesCanPlaced2Rack(List<String> ids, Device conditions, Integer pageNo, Integer pageSize, Map<String, String> sorts) {
        // Only devices whose template has a non-null, non-empty panelTemplateId qualify, and a
        // non-null interfaceIps on conditions additionally drops Host devices. The fragment begins
        // with AND and is appended directly after the WHERE text.
        String notNullPanelTemplateId = " AND deviceTemplate.document->>'panelTemplateId' IS NOT NULL AND deviceTemplate.document->>'panelTemplateId' <> '' ";
        if(conditions.getInterfaceIps() != null){
            notNullPanelTemplateId += " AND d.document ->> 'deviceType' != 'Host' ";
        }
        Map<String[], Object> condition = new HashMap<>();
        if(ids != null) {
            // Keys are qualified with the d alias because both joined tables carry a document
            // column; the matching array* operators are used with these qualified names.
            // conditions must be non-null since its getters are called unguarded.
            condition.put(new String[]{"d.document,id", "arrayIn"}, ids);
        }
        if(!Utils.isEmpty(conditions.getDeviceRunType())) {
            condition.put(new String[]{"d.document,deviceRunType", "arrayEqual"}, conditions.getDeviceRunType());
        }
        if(!Utils.isEmpty(conditions.getSysName())) {
            condition.put(new String[]{"d.document,sysName", "arrayRegex"}, conditions.getSysName());
        }
        if(!Utils.isEmpty(conditions.getIpAddr())) {
            condition.put(new String[]{"d.document,ipAddr", "arrayRegex"}, conditions.getIpAddr());
        }
        if(!Utils.isEmpty(conditions.getDeviceType())) {
            condition.put(new String[]{"d.document,deviceType", "arrayRegex"}, conditions.getDeviceType());
        }
        if(!Utils.isEmpty(conditions.getDeviceSecondaryType())) {
            condition.put(new String[]{"d.document,deviceSecondaryType", "arrayRegex"}, conditions.getDeviceSecondaryType());
        }
        if(!Utils.isEmpty(conditions.getModuleType())) {
            condition.put(new String[]{"d.document,moduleType", "arrayRegex"}, conditions.getModuleType());
        }
        if(!Utils.isEmpty(conditions.getMacAddr())) {
            condition.put(new String[]{"d.document,macAddr", "arrayRegex"}, conditions.getMacAddr());
        }
        if(!Utils.isEmpty(conditions.getNetworkName())) {
            condition.put(new String[]{"d.document,networkName", "arrayRegex"}, conditions.getNetworkName());
        }
        if(!Utils.isEmpty(conditions.getSiteName())) {
            condition.put(new String[]{"d.document,siteName", "arrayRegex"}, conditions.getSiteName());
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        // sorts must be non-null and mutable: an ipAddr key is renamed to ipAlias in the caller's
        // map before the ORDER BY text is built.
        if (sorts.containsKey("ipAddr")){
            sorts.put("ipAlias",sorts.get("ipAddr"));
            sorts.remove("ipAddr");
        }
        String orderByStr = "";
        if(!Utils.isEmpty(sorts)) {
            for (String key : sorts.keySet()) {
                // Ordering is written by hand against d.document, doubling single quotes in the
                // key and limiting the direction to DESC, ASC or nothing through sortDirection;
                // substring(1) removes the leading comma, e.g. , d.document ->> 'sysName' DESC
                // becomes d.document ->> 'sysName' DESC.
                orderByStr = orderByStr + ", d.document ->> '"+key.replace("'", "''")+"' "+sortDirection(sorts.get(key));
            }
            orderByStr = " ORDER BY "+orderByStr.substring(1);
        }

        // sqlSortString receives null sorts here because ordering is already built above with the
        // d alias.
        String limitStr = sqlSortString(null,pageNo,pageSize);

        String sqlString = " SELECT d.document  FROM DView8_Device d "+
                " JOIN " + "DView8_DeviceTemplate" + " deviceTemplate " +
                " ON d.document->>'deviceTemId' = deviceTemplate.document->>'deviceTemId'" +
                whereClause + notNullPanelTemplateId + orderByStr + limitStr;
        // A fixed list of twelve fields is read for every device, whatever the caller's filters.
        List<String> selectCols = new ArrayList<>();
        selectCols.add("id");
        selectCols.add("sysName");
        selectCols.add("deviceType");
        selectCols.add("deviceSecondaryType");
        selectCols.add("moduleType");
        selectCols.add("macAddr");
        selectCols.add("ipAddr");
        selectCols.add("ipAlias");
        selectCols.add("status");
        selectCols.add("networkName");
        selectCols.add("siteName");
        selectCols.add("deviceTemId");
        return executeQuery(selectCols, sqlString, params);
    }

    @Override
    public long queryCountCanPlaced2Rack(List<String> ids, Device conditions) {
        String notNullPanelTemplateId = " AND deviceTemplate.document->>'panelTemplateId' IS NOT NULL AND deviceTemplate.document->>'panelTemplateId' <> '' ";
        if(conditions.getInterfaceIps() != null){
            notNullPanelTemplateId += " AND d.document ->> 'deviceType' != 'Host' ";
        }
        Map<String[], Object> condition = new HashMap<>();
        if(ids != null) {
            condition.put(new String[]{"d.document,id", "arrayIn"}, ids);
        }
        if(!Utils.isEmpty(conditions.getDeviceRunType())) {
            condition.put(new String[]{"d.document,deviceRunType", "arrayEqual"}, conditions.getDeviceRunType());
        }
        if(!Utils.isEmpty(conditions.getSysName())) {
            condition.put(new String[]{"d.document,sysName", "arrayRegex"}, conditions.getSysName());
        }
        if(!Utils.isEmpty(conditions.getIpAddr())) {
            condition.put(new String[]{"d.document,ipAddr", "arrayRegex"}, conditions.getIpAddr());
        }
        if(!Utils.isEmpty(conditions.getDeviceType())) {
            condition.put(new String[]{"d.document,deviceType", "arrayRegex"}, conditions.getDeviceType());
        }
        if(!Utils.isEmpty(conditions.getDeviceSecondaryType())) {
            condition.put(new String[]{"d.document,deviceSecondaryType", "arrayRegex"}, conditions.getDeviceSecondaryType());
        }
        if(!Utils.isEmpty(conditions.getModuleType())) {
            condition.put(new String[]{"d.document,moduleType", "arrayRegex"}, conditions.getModuleType());
        }
        if(!Utils.isEmpty(conditions.getMacAddr())) {
            condition.put(new String[]{"d.document,macAddr", "arrayRegex"}, conditions.getMacAddr());
        }
        if(!Utils.isEmpty(conditions.getNetworkName())) {
            condition.put(new String[]{"d.document,networkName", "arrayRegex"}, conditions.getNetworkName());
        }
        if(!Utils.isEmpty(conditions.getSiteName())) {
            condition.put(new String[]{"d.document,siteName", "arrayRegex"}, conditions.getSiteName());
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = " SELECT  count(*)  FROM DView8_Device d "+
                " JOIN " + "DView8_DeviceTemplate" + " deviceTemplate " +
                " ON d.document->>'deviceTemId' = deviceTemplate.document->>'deviceTemId'" +
                whereClause + notNullPanelTemplateId ;
        return super.count(sqlString, params);
    }

    @Override
    public List<String> selectDeviceIdsByStatus(List<String> wirelessIds, Integer status) {
        Map<String[], Object> condition = new HashMap<>();
        if(status != null) {
            condition.put(new String[]{"status", "equal"}, status);
        }
        if(wirelessIds != null) {
            condition.put(new String[]{"id", "in"}, wirelessIds);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = " SELECT ID FROM DView8_Device " + whereClause;
        return executeQuery(sqlString,params);
    }

    @Override
    public List<Device> selectByDeviceTemplateIds(List<String> deviceTemplateIds, String... selectCols) {
        Map<String[],Object> condition = new HashMap<>();
        if(!Utils.isEmpty(deviceTemplateIds)) {
            condition.put(new String[]{"deviceTemId", "in"}, deviceTemplateIds);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = " SELECT document FROM DView8_Device " + whereClause;
        List<String> mSelectCols = new ArrayList<>();
        if(null != selectCols && selectCols.length > 0) {
            for(String col : selectCols) {
                if(!col.equals("")) {
                    mSelectCols.add(col);
                }
            }
        }
        return executeQuery(mSelectCols, sqlString, params);
    }
    @Override
    public Long countStandaloneApBy(List<String> deviceIds) {
        String deviceIdsString = "";
        for(String deviceId : deviceIds) {
            deviceIdsString = deviceIdsString + ",'" + deviceId.replace("'", "''") +"'";
        }
        String sqlString = " SELECT COUNT(*) FROM DView8_Device WHERE document -> 'deviceRunType' ? '1'  AND document -> 'deviceType' ? 'AP'  AND document -> 'extInfo' @> '{\"acManagedAp\":false}'  AND ID IN ( "+deviceIdsString.substring(1)+" )";
        return super.count(sqlString);
    }

    @Override
    public List<Device> selectSpecFields(List<String> fields, Map<String[], Object> condition, Map<String, String> sorts) {
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sortStr = sqlSortString(sorts, null, null);
        String sqlString = "SELECT document FROM DView8_Device " + whereClause + sortStr;

        return executeQuery(fields, sqlString, params);
    }

    /**
     * desc: 更新设备状态
     * @param devices 被更新设备
     * @return 更新成功的数量
     */
    @Override
    public long updateStatusAndPingTime(List<Device> devices) {
        long updateNum = 0;
        for(Device device : devices) {
            // All four fields are written even when null, overwriting stored values; the returned
            // count equals the list size because every device is sent.
            Map<String,Object> keyValues = new HashMap<>();
            keyValues.put("status",device.getStatus());
            keyValues.put("lastPingTime",device.getLastPingTime());
            keyValues.put("updateTime",device.getUpdateTime());
            keyValues.put("snmpPrivilege",device.getSnmpPrivilege());
            super.updateById(device.getId(),keyValues);
            updateNum++;
        }
        return updateNum;
    }

    @Override
    public long updateDeviceRunStatus(List<Device> devices) {
        int count = 0;
        for(Device device : devices) {
            Map<String,Object> keyValue = new HashMap<>();
            keyValue.put("deviceRunType",device.getDeviceRunType());
            super.updateById(device.getId(),keyValue);
            count++;
        }
        return count;
    }


    @Override
    public long modifyDevSysInfoById(List<Device> model) {
        int count = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        for(Device device : model){
            if(device == null){
                continue;
            }
            if(Utils.isEmpty(device.getId())){
                continue;
            }
            Map<String,Object> keyValue = new HashMap<>();
            keyValue.put("sysDescription",device.getSysDescription());
            keyValue.put("sysObjectId",device.getSysObjectId());
            keyValue.put("sysUpTime",device.getSysUpTime());
            keyValue.put("sysName",device.getSysName());
            keyValue.put("sysLocation",device.getSysLocation());
            keyValue.put("sysContact",device.getSysContact());
            // updateTime is stored as ISO-8601 text with milliseconds and offset, and is left
            // untouched when the device carries none.
            if(device.getUpdateTime()!=null){
                keyValue.put("updateTime",sdf.format(device.getUpdateTime()));
            }
            super.updateById(device.getId(),keyValue);
            count++;
        }

        return count;
    }


    @Override
    public List<Device> selectByDeviceIds(List<String> deviceIds, String deviceRunType, Integer status, List<String> deviceTypeList, String... selectCols) {
        List<String> mSelectCols = new ArrayList<>();
        for(String col : selectCols) {
            mSelectCols.add(col);
        }
        Map<String[],Object> condition = new HashMap<>();
        if(deviceIds != null) {
            condition.put(new String[]{"id","in"},deviceIds);
        }
        if(!Utils.isEmpty(deviceTypeList)) {
            condition.put(new String[]{"deviceType","in"},deviceTypeList);
        }
        if(!Utils.isEmpty(deviceRunType)) {
            condition.put(new String[]{"deviceRunType","equal"}, deviceRunType);
        }
        if(status != null) {
            condition.put(new String[]{"status","equal"}, status);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = "SELECT document FROM DView8_Device " + whereClause;
        return executeQuery(mSelectCols, sqlString, params);
    }

    @Override
    public List<Device> selectByNetworkIds(List<String> networkIds, String deviceRunType, Integer status, List<String> deviceTypeList, String... selectCols) {
        List<String> mSelectCols = new ArrayList<>();
        for(String col : selectCols) {
            mSelectCols.add(col);
        }
        Map<String[],Object> condition = new HashMap<>();
        if(networkIds != null) {
            condition.put(new String[]{"networkId","in"},networkIds);
        }
        if(!Utils.isEmpty(deviceTypeList)) {
            condition.put(new String[]{"deviceType","in"},deviceTypeList);
        }
        if(!Utils.isEmpty(deviceRunType)) {
            condition.put(new String[]{"deviceRunType","equal"}, deviceRunType);
        }
        if(status != null) {
            condition.put(new String[]{"status","equal"}, status);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = "SELECT document FROM DView8_Device " + whereClause;
        return executeQuery(mSelectCols, sqlString, params);
    }

    @Override
    public Map<String, Long> countNetworkAndDevTemByNetworkIds(List<String> networkIds) {
        // The jsonb ? operator tests the deviceRunType string, and the query runs through a plain
        // Statement with no bound parameters; a document without extInfo acManagedAp compares as
        // NULL and so fails the != test.
        String sqlString = " SELECT document->>'deviceTemId' deviceTemId ,document->>'networkId' networkId FROM DView8_Device WHERE document -> 'deviceRunType' ? '1'  AND document ->'extInfo'->'acManagedAp' != 'true' " ;
        if(!Utils.isEmpty(networkIds)) {
            String networks = "";
            for(String network : networkIds) {
                // Network ids are inlined as quoted literals with single quotes doubled; the
                // leading comma is removed by substring(1) below, which is only reached for a
                // non-empty list.
                networks = networks + ",'"+network.replace("'", "''")+"'";
            }
            sqlString = sqlString + " AND document ->> 'networkId' IN ( "+networks.substring(1)+" )";
        }
        Map<String, Long> result = Maps.newHashMap();
        try (Connection connection = getPostgresConnectionObj().getConn();
             Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery(sqlString);){
            while(rs.next()) {
                String deviceTemId = rs.getString("deviceTemId");
                String networkId = rs.getString("networkId");
                if(deviceTemId == null || networkId == null) {
                    continue;
                }
                // Example: rows (n1, t1), (n1, t1) and (n1, t2) give {n1#t1: 2, n1#t2: 1}; rows
                // lacking either value are skipped above.
                String key = networkId + "#" + deviceTemId;
                Long integer = result.get(key);
                if(integer == null) {
                    integer = 1L;
                }else {
                    integer++;
                }
                result.put(key,integer);
            }
        } catch (SQLException e) {
            // Errors are printed and the partial map is returned.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Set<String> queryDeviceTemIdsByNetworkIds(List<String> networkIds) {
        List<String> selectCols = new ArrayList<>();
        selectCols.add("deviceTemId");
        Map<String[], Object> condition = new HashMap<>();
        if(!Utils.isEmpty(networkIds)) {
            condition.put(new String[]{"networkId", "in"}, networkIds);
        }
        condition.put(new String[]{"deviceRunType", "equal"}, "1");
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = "SELECT document FROM DView8_Device " + whereClause;
        List<Device> deviceList = executeQuery(selectCols, sqlString, params);
        Set<String> result = new HashSet<>();
        for(Device device : deviceList) {
            if(Utils.isEmpty(device.getDeviceTemId())) {
                continue;
            }
            result.add(device.getDeviceTemId());
        }
        return result;
    }

    @Override
    public List<Device> queryDeviceByNetworkIds(List<String> networkIds, boolean managedOnly, String... selectCols) {
        List<String> mSelectCols = new ArrayList<>();
        for(String col : selectCols) {
            mSelectCols.add(col);
        }
        Map<String[], Object> condition = new HashMap<>();
        if(!Utils.isEmpty(networkIds)) {
            condition.put(new String[]{"networkId", "in"}, networkIds);
        }
        if(managedOnly) {
            condition.put(new String[]{"deviceRunType", "equal"}, "1");
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = "SELECT document FROM DView8_Device " + whereClause;
        return executeQuery(mSelectCols, sqlString, params);
    }

    @Override
    public List<Device> queryDeviceInNetworkIds(List<String> networkIds, List<String> deviceTemIds, String deviceRunType, String... selectCols) {
        List<String> mSelectCols = new ArrayList<>();
        for(String col : selectCols) {
            mSelectCols.add(col);
        }
        Map<String[], Object> condition = new HashMap<>();
        if(!Utils.isEmpty(networkIds)) {
            condition.put(new String[]{"networkId", "in"}, networkIds);
        }
        if(!Utils.isEmpty(deviceTemIds)) {
            condition.put(new String[]{"deviceTemId", "in"}, deviceTemIds);
        }
        if(!Utils.isEmpty(deviceRunType)) {
            condition.put(new String[]{"deviceRunType", "equal"}, deviceRunType);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = "SELECT document FROM DView8_Device " + whereClause;
        return executeQuery(mSelectCols, sqlString, params);
    }

    /**
     * Reduces a caller-supplied direction to DESC, ASC or an empty string, so no other text
     * reaches the hand-built ORDER BY clauses. Matching ignores case and surrounding spaces, e.g.
     * " desc " gives DESC, while null or any other word gives an empty string and thus
     * PostgreSQL's ascending default.
     */
    private String sortDirection(String direction) {
        if(direction == null) {
            return "";
        }
        String value = direction.trim();
        if("DESC".equalsIgnoreCase(value)) {
            return "DESC";
        }
        if("ASC".equalsIgnoreCase(value)) {
            return "ASC";
        }
        return "";
    }

    /**
     * Maps status names to integers through DeviceStatusEnum.getValueInt, keeping the list order;
     * a null list gives null rather than an empty list.
     */
    private List<Integer> toStatusValues(List<String> status) {
        List<Integer> statusValues = null;
        if(status != null) {
            statusValues = new ArrayList<>();
            for(String statu : status) {
                statusValues.add(DeviceStatusEnum.getValueInt(statu));
            }
        }
        return statusValues;
    }

    @Override
    public long updateSiteName(List<Device> networkDeviceList) {
        long updateNum = 0;
        for(Device device : networkDeviceList) {
            if(Utils.isEmpty(device.getNetworkName()) && Utils.isEmpty(device.getSiteName())) {
                continue;
            }
            Map<String,Object> keyValues = new HashMap<>();
            keyValues.put("siteName",device.getSiteName());
            keyValues.put("networkName",device.getNetworkName());
            super.updateById(device.getId(),keyValues);
            updateNum++;
        }
        return updateNum;
    }
    @Override
    public List<Device> selectDevicesByMap(Integer pageNum, Integer pageSize, Map<String, String> filterSorts, Map<String, Object> filterField) {
        List<String> selectCols = new ArrayList<>();
        selectCols.add("sysName");
        selectCols.add("ipAddr");
        selectCols.add("ipAlias");
        selectCols.add("networkName");
        selectCols.add("moduleType");
        selectCols.add("macAddr");
        selectCols.add("status");
        selectCols.add("siteName");
        selectCols.add("deviceType");
        Map<String[],Object> condition = new HashMap<>();
        if(!Utils.isEmpty(filterField)) {
            if(filterField.get("devicesIds") != null) {
                condition.put(new String[]{"id","in"},filterField.get("devicesIds"));
            }
            if(filterField.get("sysName") != null) {
                condition.put(new String[]{"sysName", "regex"}, filterField.get("sysName"));
            }
            if(filterField.get("ipAddr") != null) {
                condition.put(new String[]{"ipAddr", "regex"}, filterField.get("ipAddr"));
            }
            if(filterField.get("status") != null) {
                int status = DeviceStatusEnum.getValueInt(filterField.get("status").toString());
                condition.put(new String[]{"status", "equal"}, status);
            }
            if(filterField.get("networkName") != null) {
                condition.put(new String[]{"networkName", "regex"}, filterField.get("networkName"));
            }
            if(filterField.get("siteName") != null) {
                condition.put(new String[]{"siteName", "regex"}, filterField.get("siteName"));
            }
            if(filterField.get("moduleType") != null) {
                condition.put(new String[]{"moduleType", "regex"}, filterField.get("moduleType"));
            }
            if(filterField.get("macAddr") != null) {
                condition.put(new String[]{"macAddr", "regex"}, filterField.get("macAddr"));
            }
            if(filterField.get("deviceType") != null) {
                condition.put(new String[]{"deviceType", "regex"}, filterField.get("deviceType"));
            }
            if(filterField.get("deviceRunType") != null) {
                condition.put(new String[]{"deviceRunType", "equal"}, filterField.get("deviceRunType"));
            }
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String orderStr = "";
        if(Utils.isEmpty(filterSorts)||filterSorts==null){
            filterSorts = new HashMap<>();
            filterSorts.put("status","DESC");
        }
        orderStr = orderStr + sqlSortString(filterSorts,pageNum,pageSize);
        String sqlString = " SELECT document FROM DView8_Device " + whereClause + orderStr;
        return executeQuery(selectCols, sqlString, params);
    }

    @Override
    public Long conutDevicesByMap(Map<String, Object> filterFiled) {
        Map<String[],Object> condition = new HashMap<>();
        if(!Utils.isEmpty(filterFiled)) {
            if(filterFiled.get("devicesIds") != null) {
                condition.put(new String[]{"id","in"},filterFiled.get("devicesIds"));
            }
            if(filterFiled.get("status") != null) {
                int status = DeviceStatusEnum.getValueInt(filterFiled.get("status").toString());
                condition.put(new String[]{"status", "equal"}, status);
            }
            if(filterFiled.get("sysName") != null) {
                condition.put(new String[]{"sysName", "regex"}, filterFiled.get("sysName"));
            }
            if(filterFiled.get("ipAddr") != null) {
                condition.put(new String[]{"ipAddr", "regex"}, filterFiled.get("ipAddr"));
            }
            if(filterFiled.get("networkName") != null) {
                condition.put(new String[]{"networkName", "regex"}, filterFiled.get("networkName"));
            }
            if(filterFiled.get("siteName") != null) {
                condition.put(new String[]{"siteName", "regex"}, filterFiled.get("siteName"));
            }
            if(filterFiled.get("moduleType") != null) {
                condition.put(new String[]{"moduleType", "regex"}, filterFiled.get("moduleType"));
            }
            if(filterFiled.get("macAddr") != null) {
                condition.put(new String[]{"macAddr", "regex"}, filterFiled.get("macAddr"));
            }
            if(filterFiled.get("deviceType") != null) {
                condition.put(new String[]{"deviceType", "regex"}, filterFiled.get("deviceType"));
            }
            if(filterFiled.get("deviceRunType") != null) {
                condition.put(new String[]{"deviceRunType", "equal"}, filterFiled.get("deviceRunType"));
            }
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();

        String sqlString =  "SELECT COUNT(*) FROM DView8_Device " + whereClause;
        return count(sqlString,params);
    }

    @Override
    public List<Device> queryIn(List<String> deviceIds,String... selectCols) {
        Map<String,String> sorts = new HashMap<>();
        List<String> cols = new ArrayList<>();
        for(String col : selectCols) {
            cols.add(col);
            if ("ipAlias".equalsIgnoreCase(col)) {
                sorts.put("ipAlias", "ASC");
            }
        }
        Map<String[],Object> condition = new HashMap<>();
        condition.put(new String[]{"id","in"},deviceIds);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = "SELECT document FROM DView8_Device " + whereClause;
        return executeQuery(cols, sqlString, params);
    }

    @Override
    public Device queryBy(String id, String... selectCols) {
        if(Utils.isEmpty(id)) {
            return null;
        }
        List<String> mSelectCols = new ArrayList<>();
        if(null != selectCols && selectCols.length > 0) {
            for(String col : selectCols) {
                if(!col.equals("")) {
                    mSelectCols.add(col);
                }
            }
        }
        Map<String[],Object> condition = new HashMap<>();
        if(!Utils.isEmpty(id)) {
            condition.put(new String[]{"id","equal"}, id);
        }

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = "SELECT document FROM DView8_Device " + whereClause;
        List<Device> result = executeQuery(mSelectCols, sqlString,params);
        if(Utils.isEmpty(result)) {
            return null;
        }
        return result.get(0);
    }
    @Override
    public List<Device> queryIn(Map<String, Object> filter, String... selectCols) {
        List<String> cols = new ArrayList<>();
        for(String col : selectCols) {
            cols.add(col);
        }
        Map<String[],Object> condition = new HashMap<>();
        if(filter != null) {
            if(filter.get("siteName") != null) {
                condition.put(new String[]{"siteName", "equal"}, filter.get("siteName"));
            }
            if(filter.get("ip") != null) {
                condition.put(new String[]{"ipAddr", "in"}, filter.get("ip"));
            }

            if(filter.get("network") != null) {
                condition.put(new String[]{"networkId", "in"}, filter.get("network"));
            }

            if(filter.get("vendorName") != null) {
                condition.put(new String[]{"vendor", "equal"}, filter.get("vendorName"));
            }

            if(filter.get("networkName") != null) {
                condition.put(new String[]{"networkName", "regex"}, escapeSpecialWord(filter.get("networkName").toString()));
            }

            if(filter.get("deviceTemIds") != null) {
                condition.put(new String[]{"deviceTemId", "in"}, filter.get("deviceTemIds"));
            }
            if(filter.get("deviceSecondaryTypes") != null) {
                condition.put(new String[]{"deviceSecondaryType", "in"}, filter.get("deviceSecondaryTypes"));
            }
            if(filter.get("deviceRunType") != null) {
                condition.put(new String[]{"deviceRunType", "equal"}, filter.get("deviceRunType"));
            }
            if(filter.get("macAddr") != null) {
                condition.put(new String[]{"macAddr", "regex"}, escapeSpecialWord(filter.get("macAddr").toString()));
            }

            if(filter.get("upTime") != null) {
                condition.put(new String[]{"updateTime", "greater"}, filter.get("upTime"));
            }

            if(filter.get("status") != null) {
                List<Integer> statusList = toStatusValues((List<String>) filter.get("status"));
                condition.put(new String[]{"status", "in"}, statusList);
            }

            if(filter.get("modelName") != null) {
                condition.put(new String[]{"modelName", "regex"}, escapeSpecialWord(filter.get("modelName").toString()));
            }

            if(filter.get("deviceTypes") != null) {
                List<String> deviceTypes = (List<String>) filter.get("deviceTypes");
                if(deviceTypes.indexOf(DeviceCategoryEnum.Other.getValue()) >= 0) {
                    condition.put(new String[]{"deviceType","exists"},true);
                    condition.put(new String[]{"deviceType","notEqual"},"null");
                    if(deviceTypes.indexOf("Switch") < 0) {
                        condition.put(new String[]{"deviceType", "notEqual"}, "Switch");
                    }
                    if(deviceTypes.indexOf("Unified Switch") < 0) {
                        condition.put(new String[]{"deviceType", "notEqual"}, "Unified Switch");
                    }
                    if(deviceTypes.indexOf("Wireless Controller") < 0) {
                        condition.put(new String[]{"deviceType", "notEqual"}, "Wireless Controller");
                    }
                    if(deviceTypes.indexOf("Host") < 0) {
                        condition.put(new String[]{"deviceType", "notEqual"}, "Host");
                    }
                    if(deviceTypes.indexOf("AP") < 0) {
                        condition.put(new String[]{"deviceType", "notEqual"}, "AP");
                    }
                }else {
                    condition.put(new String[]{"deviceType", "in"}, deviceTypes);
                }
            }else {
                condition.put(new String[]{"deviceType", "exists"}, true);
                condition.put(new String[]{"deviceType", "notEqual"}, "null");
                condition.put(new String[]{"deviceType", "notEqual"}, "");
            }
            if(filter.get("deviceIds") != null) {
                condition.put(new String[]{"id", "in"}, filter.get("deviceIds"));
            }
            if(filter.get("id") != null) {
                condition.put(new String[]{"id", "equal"}, filter.get("id"));
            }
            if(filter.get("sysName") != null) {
                condition.put(new String[]{"sysName", "regex"}, filter.get("sysName"));
            }
            // Both time bounds give an inclusive range on discoveryTime; a single bound gives a
            // half-open one.
            if(filter.get("startTime") != null && filter.get("endTime") != null) {
                condition.put(new String[]{"discoveryTime", "greaterEqual"}, filter.get("startTime"));
                condition.put(new String[]{"discoveryTime", "lessEqual"}, filter.get("endTime"));
            }else if(filter.get("startTime") != null){
                condition.put(new String[]{"discoveryTime","greaterEqual"}, filter.get("startTime"));
            }else if(filter.get("endTime")!=null) {
                condition.put(new String[]{"discoveryTime","lessEqual"}, filter.get("endTime"));
            }
            if(filter.get("filterAcManagedAp") != null) {
                // This condition names the nested field in dotted form, extInfo.acManagedAp, with
                // the plain notIn operator.
                condition.put(new String[]{"extInfo.acManagedAp", "notIn"}, Lists.newArrayList(true));
            }
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();

        Object[] params = builder.getParameters();
        String sqlString = " SELECT document FROM DView8_Device " + whereClause;
        return executeQuery(cols, sqlString, params);
    }

    @Override
    public void updateDevices(List<Device> devices,String... selectCols) {
        for(Device device : devices){
            if(Utils.isEmpty(device.getId())){
                continue;
            }
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").create();
            HashMap<String,Object> mapJson = gson.fromJson(gson.toJson(device),HashMap.class);
            Map<String,Object> keyValue = new HashMap<>();
            Set<String> keySet = mapJson.keySet();
            for(String key : keySet){
                for(String col : selectCols){
                    if(key.equals(col)){
                        keyValue.put(key,mapJson.get(key));
                    }
                }
            }
            super.updateById(device.getId(),keyValue);
        }
    }

    @Override
    public void removeMigrationData() {
        String rePattern = "^000000-.*?-000000$";
        String sqlString = " SELECT document ->> 'id'  FROM DView8_Device   WHERE document ->> 'id' ~* '"+rePattern+"' ";
        try(Connection connection = getPostgresConnectionObj().getConn();
            PreparedStatement stmt = connection.prepareStatement(sqlString)){
            try(ResultSet rs = stmt.executeQuery()) {
                while(rs.next()) {
                    String id = rs.getString(1);
                    super.deleteById(id);
                }
            }
        } catch (SQLException e) {
            // Errors are printed; deletes that ran before the failure are kept.
            e.printStackTrace();
        }
    }

    @Override
    public List<Device> queryInMacs(List<String> macAddrs, String... selectCols) {
        List<String> cols = new ArrayList<>();
        for(String col : selectCols) {
            cols.add(col);
        }
        Map<String[],Object> condition = new HashMap<>();
        condition.put(new String[]{"macAddr","in"},macAddrs);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = "SELECT document FROM DView8_Device " + whereClause;
        return executeQuery(cols, sqlString, params);
    }

    @Override
    public Device queryByMac(String macAddr, String... selectCols) {
        List<String> cols = new ArrayList<>();
        for(String col : selectCols) {
            cols.add(col);
        }
        Map<String[],Object> condition = new HashMap<>();
        condition.put(new String[]{"macAddr","equal"}, macAddr);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = "SELECT document FROM DView8_Device " + whereClause;
        List<Device> sqlResult = executeQuery(cols, sqlString, params);
        if(sqlResult.size() > 0) {
            return sqlResult.get(0);
        }
        return null;
    }

    /***
     * desc: 修改设备相关字段
     * @param dto 修改对象
     */
    @Override
    public long modifyDeviceInfos(GeneralDeviceDto dto){
        // Builds a partial update of the editable device fields, writing each one even when null.
        // Keys such as extInfo.fwVersion use dotted names for keys inside extInfo, and several DTO
        // getters feed differently named document fields, e.g. getDeviceCategory into deviceType.
        Map<String,Object> keyValue = new HashMap<>();
        keyValue.put("sysName",dto.getSysName());
        keyValue.put("description",dto.getDescription());
        keyValue.put("sysLocation",dto.getSysLocation());
        keyValue.put("sysContact",dto.getSysContact());
        keyValue.put("extInfo.fwVersion",dto.getFwVersion());
        keyValue.put("extInfo.hwVersion",dto.getHwVersion());
        keyValue.put("deviceCategoryId",dto.getDeviceCategoryId());
        keyValue.put("deviceType",dto.getDeviceCategory());
        keyValue.put("deviceSecondaryTypeId",dto.getDeviceTypeId());
        keyValue.put("deviceSecondaryType",dto.getDeviceType());
        keyValue.put("moduleType",dto.getModuleType());
        List<Object> deviceList = new ArrayList<>();
        // The returned number is the size of a one-element list, so it is 1 whenever updateById
        // returns without throwing, whatever the update itself reported.
        deviceList.add(super.updateById(dto.getDeviceId(),keyValue));
        return deviceList.size();
    }

    @Override
    public List<Device> selectAll(String... selectCols) {
        // Delegates to the inherited field query, reading every device with only the named
        // columns.
        return super.queryFields(selectCols);
    }

    @Override
    public List<Device> queryDevcieByRunType(String deviceRunType, String... selectCols) {
        List<String> cols = new ArrayList<>();
        for(String col : selectCols) {
            cols.add(col);
        }
        Map<String[],Object> condition = new HashMap<>();
        condition.put(new String[]{"deviceRunType","equal"},deviceRunType);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = "SELECT document FROM DView8_Device " + whereClause;
        return executeQuery(cols, sqlString, params);
    }

    @Override
    public List<Device> queryByNetworkIdsSortIp(List<String> networkIdList, String... selectCols) {
        List<String> cols = new ArrayList<>();
        for(String col : selectCols) {
            cols.add(col);
        }
        Map<String[],Object> condition = new HashMap<>();
        condition.put(new String[]{"networkId","in"},networkIdList);
        condition.put(new String[]{"ipAlias", "notEqual"}, "");
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = " SELECT document FROM DView8_Device " + whereClause + " ORDER BY document ->> 'ipAlias' ASC";
        return executeQuery(cols, sqlString, params);
    }

    @Override
    public List<String> queryAPIdsByAcIds(List<String> acIds) {
        Map<String[],Object> condition = new HashMap<>();
        condition.put(new String[]{"document->'extInfo',acIdMngAp","arrayIn"},acIds);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = " SELECT document->>'id' FROM DView8_Device " + whereClause;
        return executeQuery(sqlString,params);
    }

    /***
     * desc: 修改设备基本字段
     * @param deviceId 设备id
     * @param sysName  主机名称
     * @param sysLocation 设备位置
     * @param sysContact 负责人
     */
    @Override
    public long modifyBasic(String deviceId, String sysName, String sysLocation, String sysContact) {
        Map<String,Object> keyValue = new HashMap<>();
        keyValue.put("sysName",sysName);
        keyValue.put("sysLocation",sysLocation);
        keyValue.put("sysContact",sysContact);
        List<Object> deviceList = new ArrayList<>();
        // As in modifyDeviceInfos, the result is 1 whenever updateById returns, and all three
        // fields are written even when null.
        deviceList.add(super.updateById(deviceId,keyValue));
        return deviceList.size();
    }

    @Override
    public Map<String, Long> countDeviceRunTypeDevice(List<String> networkIdList) {
        String sqlString = " SELECT document->>'deviceRunType' deviceRunType, " +
                " COUNT(document->>'deviceRunType') " +
                " FROM DView8_Device " +
                " WHERE document ->> 'networkId' IN ("+String.join(",", Collections.nCopies(networkIdList.size(),"?"))+" ) " +
                " GROUP BY document->>'deviceRunType'";
        Map<String,Long> deviceRunTypeDevice = new HashMap<>();
        try(Connection connection = getPostgresConnectionObj().getConn();
            PreparedStatement stmt = connection.prepareStatement(sqlString)){
            for(int i=0; i<networkIdList.size();i++){
                stmt.setString(i+1,networkIdList.get(i));
            }
            try(ResultSet rs = stmt.executeQuery()){
                while (rs.next()) {
                    String deviceRunType = rs.getString("deviceRunType");
                    int count = rs.getInt("count");
                    deviceRunTypeDevice.put(deviceRunType,(long)count);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deviceRunTypeDevice;
    }

    @Override
    public List<Device> queryByMacsAndRunType(List<String> macs, String deviceRunType, String... selectCols) {
        List<String> cols = new ArrayList<>();
        for(String col : selectCols) {
            cols.add(col);
        }
        Map<String[],Object> condition = new HashMap<>();
        if(!Utils.isEmpty(macs)) {
            condition.put(new String[]{"macAddr", "or"}, macs);
        }
        if(!Utils.isEmpty(deviceRunType)) {
            condition.put(new String[]{"deviceRunType", "equal"}, deviceRunType);
        }
        condition.put(new String[]{"ipAddr", "notEqual"}, null);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condition);
        String whereClause = builder.getWhereClause();
        Object[] params = builder.getParameters();
        String sqlString = " SELECT document FROM DView8_Device " + whereClause;
        return executeQuery(cols, sqlString, params);
    }
    @Override
    public int countDeviceBySiteHierarchys(List<SiteHierarchy> siteHierarchyList, Map<String, Object> filter) {
        String whereClause = buildSiteHierarchyWhere(siteHierarchyList,filter);
        String countStr = " SELECT count(*) FROM DView8_Device " + whereClause;
        return (int) count(countStr);
    }
    @Override
    public List<Device> pageDeviceBySiteHierarchys(List<SiteHierarchy> siteHierarchyList, Map<String, Object> filter, Integer pageNo, Integer pageSize, String... selectCols) {
        if(selectCols == null){
            return pageDeviceBySiteHierarchys(siteHierarchyList,filter,pageNo,pageSize).getContent();
        }
        if(pageNo == null) {
            pageNo = 1;
        }
        if(pageSize == null) {
            pageSize = 15;
        }

        String whereClause = buildSiteHierarchyWhere(siteHierarchyList,filter);
        List<String> mSelectCols = new ArrayList<>();
        if(null != selectCols && selectCols.length > 0) {
            for(String col : selectCols) {
                if(!col.equals("")) {
                    mSelectCols.add(col);
                }
            }
        }
        String sortStr = "";
        if(filter != null && filter.get("sorts") != null) {
            Map<String, String> sorts = (Map<String, String>) filter.get("sorts");
            if (sorts.containsKey("ipAddr")){
                sorts.put("ipAlias",sorts.get("ipAddr"));
                sorts.remove("ipAddr");
            }
            sortStr = sqlSortString(sorts, pageNo, pageSize);
        }else {
            Map<String, String> sorts = new HashMap<>();
            sorts.put("updateTime","DESC");
            sortStr = sqlSortString(sorts, pageNo, pageSize);
        }
        String sqlString = " SELECT document FROM DView8_Device " + whereClause  + sortStr;

        return executeQuery(mSelectCols, sqlString);
    }
    @Override
    public void setAllDeviceStatus(List<String> idList, DeviceStatusEnum status) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> condition = new HashMap<>();
        condition.put(new String[]{"networkId", "in"}, idList);
        Map<String, Object> keyValues = new HashMap<>();
        keyValues.put("updateTime", sdf.format(new Date()));
        keyValues.put("status", status.getValue());
        super.updateMulti(condition, keyValues);
    }
}
