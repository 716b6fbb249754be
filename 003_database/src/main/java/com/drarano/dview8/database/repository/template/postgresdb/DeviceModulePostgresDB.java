/*
 * Reads and updates device-module JSON documents in the DView8_DeviceModule table on top of the
 * generic PostgreSQL persistence base. Each query fills a map keyed by field and operator pairs.
 * SqlConditionBuilder turns that map into a WHERE clause and its bound parameters, which are
 * appended to a SELECT on the document column and run through executeQuery or count. selectByPage
 * and count build the same filters, so a page and its total cover the same rows.
 */
package com.drarano.dview8.database.repository.template.postgresdb;

import com.drarano.dview8.common.model.template.DeviceModule;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.template.DeviceModulePersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean, so it can be injected wherever DeviceModulePersistence is required.
 */
@Component
public class DeviceModulePostgresDB extends DViewPersistencePostgresDB<DeviceModule, String> implements DeviceModulePersistence {

    /**
     * 通过模块名查询
     *
     * @param name 模块名
     * @return DeviceModule
     */
    @Override
    public DeviceModule selectByName(String name) {
        // Each key is a two-element array of field name and match operator. Here the name is
        // matched with the regex2 operator, so the result list can hold more than one row.
        Map<String[], Object> condMap = new HashMap<>();
        condMap.put(new String[]{"name", "regex2"}, name);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condMap);
        String rawCondition = builder.getWhereClause();
        Object[] rawParameters = builder.getParameters();

        String sql =
            " SELECT document FROM " +
                "DView8_DeviceModule " +
                rawCondition;

        List<DeviceModule> list = executeQuery(new ArrayList<>(), sql, rawParameters);
        // When several rows match, only the first is returned. No match gives null rather than an
        // exception.
        if (list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    /**
     * 分页查询列表
     *
     * @param pageNum  页码
     * @param pageSize 每页数量
     * @param sort     排序字段和方式
     * @param module   查询条件
     * @return List<DeviceModule>
     */
    @Override
    public List<DeviceModule> selectByPage(Integer pageNum, Integer pageSize, Map<String, String> sort, DeviceModule module) {
        Map<String[], Object> condMap = new HashMap<>();
        // A null module adds no conditions, so the query spans the whole table and is limited only
        // by the sort and paging tail.
        if (module != null) {
            if (module.getSoid() != null) {
                condMap.put(new String[]{"soid", "regex"}, module.getSoid());
            }
            if (module.getName() != null) {
                condMap.put(new String[]{"name", "regex"}, module.getName());
            }
            if (module.getDescription() != null) {
                condMap.put(new String[]{"description", "regex"}, module.getDescription());
            }
            if (module.getHardwareVersion() != null) {
                condMap.put(new String[]{"hardwareVersion", "regex"}, module.getHardwareVersion());
            }
            // deviceTypeId is skipped whenever Utils.isEmpty holds and is matched by equality. The
            // four text fields above are skipped only on null and are matched by regex.
            if (!Utils.isEmpty(module.getDeviceTypeId())) {
                condMap.put(new String[]{"deviceTypeId", "equal"}, module.getDeviceTypeId());
            }
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condMap);

        String rawCondition = builder.getWhereClause();
        Object[] rawParameters = builder.getParameters();
        // sqlSortString builds the ordering and paging text that goes after the WHERE clause. It
        // receives the page number before the page size.
        String limit = sqlSortString(sort, pageNum, pageSize);

        String sql =
            " SELECT document FROM " +
                "DView8_DeviceModule " +
                rawCondition +
                limit;
        return executeQuery(new ArrayList<>(), sql, rawParameters);
    }

    /**
     * 查询符合条件的数量
     *
     * @param module 查询条件
     * @return 数量
     */
    @Override
    public long count(DeviceModule module) {
        // These filters must stay identical to the ones in selectByPage, or the reported total
        // would not match the rows that paging walks through.
        Map<String[], Object> condMap = new HashMap<>();
        if (module != null) {
            if (module.getSoid() != null) {
                condMap.put(new String[]{"soid", "regex"}, module.getSoid());
            }
            if (module.getName() != null) {
                condMap.put(new String[]{"name", "regex"}, module.getName());
            }
            if (module.getDescription() != null) {
                condMap.put(new String[]{"description", "regex"}, module.getDescription());
            }
            if (module.getHardwareVersion() != null) {
                condMap.put(new String[]{"hardwareVersion", "regex"}, module.getHardwareVersion());
            }
            if (!Utils.isEmpty(module.getDeviceTypeId())) {
                condMap.put(new String[]{"deviceTypeId", "equal"}, module.getDeviceTypeId());
            }
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condMap);

        String rawCondition = builder.getWhereClause();
        Object[] rawParameters = builder.getParameters();

        String sql =
            " SELECT count(*) FROM " +
                "DView8_DeviceModule " +
                rawCondition;
        return count(sql, rawParameters);
    }

    @Override
    public DeviceModule updateById(String id, DeviceModule module) {
        // The bean is turned into a field map first, because the base update takes an id and a map
        // of fields.
        Map<String, Object> newModule = super.bean2Map(module);
        return super.updateById(id, newModule);
    }
}
