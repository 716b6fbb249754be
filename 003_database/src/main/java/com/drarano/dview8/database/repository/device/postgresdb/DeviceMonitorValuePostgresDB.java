/*
 * Looks up and writes monitor value documents in DView8_DeviceMonitorValue. One lookup builds its
 * where clause with SqlConditionBuilder from the fields of a sample object. The others append
 * fixed JSON filters by hand: document ->> 'field' = ? for exact matches, and ~* with an anchored,
 * escapeSpecialWord-processed pattern for category names. Single-result lookups return the first
 * row of the list, or null.
 */
package com.drarano.dview8.database.repository.device.postgresdb;

import com.drarano.dview8.common.model.monitor.DeviceMonitorValue;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.device.DeviceMonitorValuePersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class DeviceMonitorValuePostgresDB extends DViewPersistencePostgresDB<DeviceMonitorValue, String> implements DeviceMonitorValuePersistence {

    @Override
    public DeviceMonitorValue selectByDeviceIdMonitorTemplateIdAndMonitorCategory(DeviceMonitorValue deviceMonitorValue) {
        // A null sample returns null before any query runs.
        if (deviceMonitorValue == null) {
            return null;
        }
        String deviceId = deviceMonitorValue.getDeviceId();
        String monitorTemplateId = deviceMonitorValue.getMonitorTemplateId();
        String monitorCategory = deviceMonitorValue.getMonitorCategory();

        // Each non-empty field of the sample narrows the search; if all three are empty, no
        // condition is added.
        Map<String[], Object> conditinMap = new HashMap<>();
        if (!Utils.isEmpty(deviceId)) {
            conditinMap.put(new String[]{"deviceId", "equal"}, deviceId);
        }
        if (!Utils.isEmpty(monitorTemplateId)) {
            conditinMap.put(new String[]{"monitorTemplateId", "equal"}, monitorTemplateId);
        }
        if (!Utils.isEmpty(monitorCategory)) {
            conditinMap.put(new String[]{"monitorCategory", "equal"}, monitorCategory);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditinMap);
        String sqlWhereClause = sqlConditionBuilder.getWhereClause(); // 获取生成的where子句
        Object[] parameters = sqlConditionBuilder.getParameters(); // 获取参数

        String selectSql = " SELECT document FROM DView8_DeviceMonitorValue ";
        List<DeviceMonitorValue> lst = super.executeQuery(new ArrayList<>(), selectSql + sqlWhereClause, parameters);
        if (!Utils.isEmpty(lst)) {
            return lst.get(0);
        }
        return null;
    }

    @Override
    public void add0rUpadate(List<DeviceMonitorValue> monitorValueList) {
        // Each element goes to the inherited insert, one call per value; a null list throws
        // NullPointerException at the loop.
        for (DeviceMonitorValue deviceMonitorValue : monitorValueList) {
            super.insert(deviceMonitorValue);
        }
    }

    /**
     * A deviceId with a monitorTemplateId filters on both. Otherwise only the first non-null
     * argument filters, checked in the order deviceId, monitorTemplateId, monitorCategory. The rest
     * are ignored. With all three null the whole table is read and its first row returned.
     */
    @Override
    public DeviceMonitorValue selectByDeviceIdAndMonitorTemplate(String deviceId, String monitorTemplateId,
                                                                 String monitorCategory) {
        String selectSql = " SELECT document FROM DView8_DeviceMonitorValue";
        List<DeviceMonitorValue> lst;
        if (deviceId != null && monitorTemplateId != null) {
            selectSql += " WHERE document ->> 'deviceId' = ? AND document ->> 'monitorTemplateId' = ?";
            lst = super.executeQuery(new ArrayList<>(), selectSql, deviceId, monitorTemplateId);
        } else if (deviceId != null) {
            selectSql += " WHERE document ->> 'deviceId' = ?";
            lst = super.executeQuery(new ArrayList<>(), selectSql, deviceId);
        } else if (monitorTemplateId != null) {
            selectSql += " WHERE document ->> 'monitorTemplateId' = ?";
            lst = super.executeQuery(new ArrayList<>(), selectSql, monitorTemplateId);
        } else if (monitorCategory != null) {
            // The ^ and $ anchors make the pattern span the whole stored category rather than any
            // part of it, and ~* ignores case.
            selectSql += " WHERE document ->> 'monitorCategory' ~* ?";
            lst = super.executeQuery(new ArrayList<>(), selectSql, "^" + escapeSpecialWord(monitorCategory.toString()) + "$");
        } else {
            lst = super.executeQuery(new ArrayList<>(), selectSql);
        }
        if (!Utils.isEmpty(lst)) {
            return lst.get(0);
        }
        return null;
    }

    @Override
    public List<DeviceMonitorValue> selectByMonitorCategoryName(String monitorCategoryName) {
        String selectSql = " SELECT document FROM DView8_DeviceMonitorValue";
        selectSql += " WHERE document ->> 'monitorCategory' ~* ?";
        // A null name throws NullPointerException at toString; otherwise every row whose category
        // matches the anchored, case-insensitive pattern is returned.
        return super.executeQuery(new ArrayList<>(), selectSql, "^" + escapeSpecialWord(monitorCategoryName.toString()) + "$");
    }

    @Override
    public List<DeviceMonitorValue> selectByDeviceIdAndMonitorCategoryName(String deviceId, String monitorCategoryName) {
        String selectSql = " SELECT document FROM DView8_DeviceMonitorValue";
        // deviceId takes priority: when it is non-null, the category name is ignored entirely.
        if (deviceId != null) {
            selectSql += " WHERE document ->> 'deviceId' = ?";
            return super.executeQuery(new ArrayList<>(), selectSql, deviceId);
        }
        if (monitorCategoryName != null) {
            selectSql += " WHERE document ->> 'monitorCategory' ~* ?";
            return super.executeQuery(new ArrayList<>(), selectSql, "^" + escapeSpecialWord(monitorCategoryName.toString()) + "$");
        }
        // With both arguments null, every row in the table is returned.
        return super.executeQuery(new ArrayList<>(), selectSql);
    }

}
