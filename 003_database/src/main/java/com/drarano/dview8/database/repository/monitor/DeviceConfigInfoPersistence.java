/*
 * Keeps one JSON document per device in device_config_info, found by the document's deviceId
 * field, through the parent PostgreSQL persistence class. updateConfigInfo ensures a document
 * exists before writing a named field plus a timestamp. getDeviceInfo reads one entry back as a
 * JSONObject. deleteByDeviceIds selects the matching documents and deletes them one by one.
 * Connections come from the data source set by injection or by the setter, whichever ran last.
 */
package com.drarano.dview8.database.repository.monitor;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.monitor.DeviceConfigInfo;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DeviceConfigInfoPersistence extends DViewPersistencePostgresDB<DeviceConfigInfo, String> {
    private final static String tableName = "device_config_info";

    @Autowired
    private HikariCPDataSource dataSource;


    /**
     * 更新配置信息
     */
    public void updateConfigInfo(String deviceId,String fieldName,JSONObject config) {
        // Built per call; the XXX part writes the zone offset as +hh:mm, or Z at UTC.
        SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        List<DeviceConfigInfo> infoList = executeQuery(new ArrayList<>()," SELECT document FROM device_config_info WHERE document ->> 'deviceId' = ? ",deviceId);
        // With no document for the device, one holding only the id is inserted first, so the
        // update below has a row to change.
        if(infoList.size() == 0){
            DeviceConfigInfo deviceConfigInfo = new DeviceConfigInfo();
            deviceConfigInfo.setDeviceId(deviceId);
            insert(deviceConfigInfo);
        }
        // Both entries go to updateById in one map: lastUpdateTime as formatted text and fieldName
        // mapped to the JSON config.
        Map<String, Object> updateParam = new HashMap<>();
        updateParam.put("lastUpdateTime",datetimeFormat.format(new Date()));
        updateParam.put(fieldName,config);
        super.updateById(deviceId,updateParam);
    }


    // Reads the SflowProfile entry of the device's document; the field argument is not used.
    public JSONObject getDeviceInfo(String deviceId,String field) {
        String SQL_SHOW_RECORDS = " SELECT document->>'SflowProfile' FROM device_config_info WHERE document ->> 'deviceId' = ?";
        try (Connection connection = getPostgresConnectionObj().getConn()) {
            try (PreparedStatement statement = connection.prepareStatement(SQL_SHOW_RECORDS)) {
                statement.setString(1, deviceId);

                ResultSet rs = statement.executeQuery();
                // Only the first matching row is read; with no row, or after a caught
                // SQLException, the method returns null.
                if (rs.next()) {
                    String val = rs.getString(1);
                    return new Gson().fromJson(val,JSONObject.class);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

	@Override
	public void dropData() {
		super.dropData();
	}

    public long deleteByDeviceIds(List<String> devicesId) {
        // A null or empty list returns 0 without touching the database.
        if(devicesId!=null && devicesId.size()>0){
            Map<String[], Object> conditions  = new HashMap<>();
            conditions.put(new String[]{"deviceId","in"},devicesId);

            SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
            sqlConditionBuilder.addConditions(conditions);
            String where = sqlConditionBuilder.getWhereClause();
            Object[] fields = sqlConditionBuilder.getParameters();
            String SQL_SHOW_RECORDS = " SELECT document FROM device_config_info" + where;
            // Matching documents are loaded first so each can be deleted by its own deviceId; ids
            // without a document are skipped.
            List<DeviceConfigInfo> list = executeQuery(new ArrayList<>(), SQL_SHOW_RECORDS, fields);
            for (DeviceConfigInfo deviceConfigInfo : list) {
                super.deleteById(deviceConfigInfo.getDeviceId());
            }
            // Counts documents found, not a result from the deletes: for ids a, b and c where only
            // a and c have documents, two deleteById calls run and 2 is returned.
            return list.size();
        }
        return 0;

    }

    @Override
    public HikariCPDataSource getPostgresConnectionObj() {
        return this.dataSource;
    }

    @Override
    public void setPostgresConnectionObj(HikariCPDataSource postgresConnectionObj) {
        this.dataSource = postgresConnectionObj;
    }
}
