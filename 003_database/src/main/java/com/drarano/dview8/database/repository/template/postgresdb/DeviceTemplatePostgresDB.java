/*
 * Reads and writes device-template JSON documents held in the document column of
 * DView8_DeviceTemplate, on top of the generic PostgreSQL persistence base. Most lookups fill a
 * map keyed by field and operator pairs and hand it to SqlConditionBuilder for a WHERE clause and
 * bound parameters. They then run the SELECT through executeQuery together with a list built from
 * the caller's field names. Other lookups write JSONB operators straight into the SQL; there, ??
 * is the JDBC escape for PostgreSQL's jsonb ? operator, so the driver does not read it as a
 * placeholder. Updates load the matching templates, change one list or field in memory and write
 * each back by deviceTemId with updateById.
 */
package com.drarano.dview8.database.repository.template.postgresdb;

import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.template.DeviceTemplatePersistence;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class DeviceTemplatePostgresDB extends DViewPersistencePostgresDB<DeviceTemplate, String> implements DeviceTemplatePersistence {
    /**
     * 根据设备模板ID查询设备模板
     *
     * @param deviceTemId 设备模板ID
     * @param fields      要返回的字段
     */
    @Override
    public DeviceTemplate queryDeviceTemplateById(String deviceTemId, String... fields) {
        // deviceTemId is matched by equality with the given id.
        Map<String[], Object> condMap = new HashMap<>();
        condMap.put(new String[]{"deviceTemId", "equal"}, deviceTemId);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condMap);
        String rawCondition = builder.getWhereClause();
        Object[] rawParameters = builder.getParameters();

        String sql =
            " SELECT document FROM " +
                "DView8_DeviceTemplate " +
                rawCondition;
        // The varargs names are copied into a list for executeQuery. With no names given the list
        // is empty, the same as the new ArrayList passed by the plain lookups below.
        List<String> fieldList = new ArrayList<>();
        for (String field : fields) {
            fieldList.add(field);
        }

        List<DeviceTemplate> result = executeQuery(fieldList, sql, rawParameters);
        // Only the first matching row is returned, or null when nothing matches.
        if (result.size() == 0) {
            return null;
        }
        return result.get(0);
    }

    /**
     * 根据厂商名称查询所有设备列表
     * @param deviceTemplate
     * @return
     */
    @Override
    public List<DeviceTemplate> queryAllByVendorName(DeviceTemplate deviceTemplate) {
        Map<String[], Object> condMap = new HashMap<>();
        // A null template or vendor name leaves the map empty, so every template in the table is
        // returned.
        if (deviceTemplate != null && deviceTemplate.getVendorName() != null) {
            condMap.put(new String[]{"vendorName", "equal"}, deviceTemplate.getVendorName());
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condMap);
        String rawCondition = builder.getWhereClause();
        Object[] rawParameters = builder.getParameters();
        String sql =
            " SELECT document FROM " +
                "DView8_DeviceTemplate " +
                rawCondition;
        return executeQuery(new ArrayList<>(), sql, rawParameters);
    }
    @Override
    public List<DeviceTemplate> selectAllByVendorId(String vendorId) {
        Map<String[], Object> condMap = new HashMap<>();
        // A null vendorId adds no condition and returns every template.
        if (vendorId != null) {
            condMap.put(new String[]{"vendorId", "equal"}, vendorId);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condMap);
        String rawCondition = builder.getWhereClause();
        Object[] rawParameters = builder.getParameters();
        String sql =
            " SELECT document FROM " +
                "DView8_DeviceTemplate " +
                rawCondition;
        return executeQuery(new ArrayList<>(), sql, rawParameters);
    }
    /**
     * 根据模板名称查询所有设备列表
     * @param deviceTemplate
     * @return
     */
    @Override
    public List<DeviceTemplate> queryAllByDeviceTemplateName(DeviceTemplate deviceTemplate) {
        Map<String[], Object> condMap = new HashMap<>();
        // An empty or null modelName adds no condition, so every template is returned.
        if (deviceTemplate != null && !Utils.isEmpty(deviceTemplate.getModelName())) {
            condMap.put(new String[]{"modelName", "equal"}, deviceTemplate.getModelName());
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condMap);
        String rawCondition = builder.getWhereClause();
        Object[] rawParameters = builder.getParameters();
        String sql =
                " SELECT document FROM " +
                        "DView8_DeviceTemplate " +
                        rawCondition;
        return executeQuery(new ArrayList<>(), sql, rawParameters);
    }

    /**
     * 根据设备类别查询设备模板列表
     *
     * @param deviceCategory
     * @return
     */
    @Override
    public List<DeviceTemplate> queryAllByDeviceCategory(String deviceCategory) {
        Map<String[], Object> condMap = new HashMap<>();
        // A null category adds no condition and returns every template.
        if (deviceCategory != null) {
            condMap.put(new String[]{"deviceCategory", "equal"}, deviceCategory);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condMap);
        String rawCondition = builder.getWhereClause();
        Object[] rawParameters = builder.getParameters();
        String sql =
            " SELECT document FROM " +
                "DView8_DeviceTemplate " +
                rawCondition;
        return executeQuery(new ArrayList<>(), sql, rawParameters);
    }
    /**
     * 创建设备模板
     *
     * @param deviceTemplates 设备模板列表
     */
    @Override
    public void createDeviceTemplates(List<DeviceTemplate> deviceTemplates) {
        super.batchInsert(deviceTemplates);
    }

    /**
     * 逐一修改设备模板
     *
     * @param deviceTemplates 设备模板列表
     */
    @Override
    public void updateDeviceTemplates(List<DeviceTemplate> deviceTemplates) {
        // Each template is written separately under its own deviceTemId after bean2Map flattens
        // it. A null list throws NullPointerException from the loop.
        for (DeviceTemplate template : deviceTemplates) {
            super.updateById(template.getDeviceTemId(), super.bean2Map(template));
        }
    }

    /**
     * 删除设备模板
     *
     * @param deviceTemplates 要删除的设备模板列表
     */
    @Override
    public void deleteDeviceTemplates(List<DeviceTemplate> deviceTemplates) {
        // Ids are collected in list order and removed in a single deleteAll call.
        List<String> ids = new ArrayList<>();
        for (DeviceTemplate template : deviceTemplates) {
            ids.add(template.getDeviceTemId());
        }
        super.deleteAll(ids);
    }

    /**
     * 查询所有设备模板
     *
     * @return List<DeviceTemplate>
     */
    @Override
    public List<DeviceTemplate> queryAll() {
        return super.selectAll();
    }

    /**
     * 模糊查询设备模板列表（分页）
     *
     * @param deviceTemplate 查询条件：deviceTemId,modelName,deviceCategory,vendorName,isBuiltIn,deviceOid
     * @param pageSize       每页数量
     * @param pageNum        页码
     * @return List<DeviceTemplate>
     */
    @Override
    public List<DeviceTemplate> likeDeviceTemplates(DeviceTemplate deviceTemplate, Integer pageSize, Integer pageNum, Map<String, String> sort) {
        Map<String[], Object> condMap = new HashMap<>();
        if (deviceTemplate != null) {
            // Text filters are skipped when Utils.isEmpty holds. Only modelName uses regex; the
            // others use equality. isBuiltIn is kept whenever it is non-null, so a false value
            // still filters.
            if (!Utils.isEmpty(deviceTemplate.getDeviceTemId())) {
                condMap.put(new String[]{"deviceTemId", "equal"}, deviceTemplate.getDeviceTemId());
            }
            if (!Utils.isEmpty(deviceTemplate.getModelName())) {
                condMap.put(new String[]{"modelName", "regex"}, deviceTemplate.getModelName());
            }
            if (!Utils.isEmpty(deviceTemplate.getDeviceCategory())) {
                condMap.put(new String[]{"deviceCategory", "equal"}, deviceTemplate.getDeviceCategory());
            }
            if (!Utils.isEmpty(deviceTemplate.getVendorName())) {
                condMap.put(new String[]{"vendorName", "equal"}, deviceTemplate.getVendorName());
            }
            if (deviceTemplate.getIsBuiltIn() != null) {
                condMap.put(new String[]{"isBuiltIn", "equal"}, deviceTemplate.getIsBuiltIn());
            }
            if (!Utils.isEmpty(deviceTemplate.getDeviceOid())) {
                condMap.put(new String[]{"deviceOid", "equal"}, deviceTemplate.getDeviceOid());
            }
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condMap);
        String rawCondition = builder.getWhereClause();
        Object[] rawParameters = builder.getParameters();
        // sort must be non-null. An empty map gets updateTime DESC put into it, and the caller's
        // map keeps that entry afterwards.
        if (sort.size() == 0) {
            sort.put("updateTime", "DESC");
        }
        String limit = sqlSortString(sort, pageSize, pageNum);

        String sql =
            " SELECT document FROM " +
                "DView8_DeviceTemplate " +
                rawCondition +
                limit;
        return executeQuery(new ArrayList<>(), sql, rawParameters);
    }

    /**
     * 模糊查询设备模板总数
     *
     * @param deviceTemplate 查询条件：deviceTemId,modelName,deviceCategory,vendorName,isBuiltIn,deviceOid
     * @return int 数量
     */
    @Override
    public Integer likeCount(DeviceTemplate deviceTemplate) {
        // These filters mirror likeDeviceTemplates, so the count matches the rows that paging
        // returns.
        Map<String[], Object> condMap = new HashMap<>();
        if (deviceTemplate != null) {
            if (!Utils.isEmpty(deviceTemplate.getDeviceTemId())) {
                condMap.put(new String[]{"deviceTemId", "equal"}, deviceTemplate.getDeviceTemId());
            }
            if (!Utils.isEmpty(deviceTemplate.getModelName())) {
                condMap.put(new String[]{"modelName", "regex"}, deviceTemplate.getModelName());
            }
            if (!Utils.isEmpty(deviceTemplate.getDeviceCategory())) {
                condMap.put(new String[]{"deviceCategory", "equal"}, deviceTemplate.getDeviceCategory());
            }
            if (!Utils.isEmpty(deviceTemplate.getVendorName())) {
                condMap.put(new String[]{"vendorName", "equal"}, deviceTemplate.getVendorName());
            }
            if (deviceTemplate.getIsBuiltIn() != null) {
                condMap.put(new String[]{"isBuiltIn", "equal"}, deviceTemplate.getIsBuiltIn());
            }
            if (!Utils.isEmpty(deviceTemplate.getDeviceOid())) {
                condMap.put(new String[]{"deviceOid", "equal"}, deviceTemplate.getDeviceOid());
            }
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condMap);
        String rawCondition = builder.getWhereClause();
        Object[] rawParameters = builder.getParameters();

        String sql =
            " SELECT count(*) FROM " +
                "DView8_DeviceTemplate " +
                rawCondition;
        // The long count is narrowed to int, so a total above Integer.MAX_VALUE would wrap to a
        // wrong value.
        return (int) count(sql, rawParameters);
    }

    /**
     * 查询指定范围内的设备模板列表
     *
     * @param idList strIdList
     * @return List<DeviceTemplate>
     */
    @Override
    public List<DeviceTemplate> queryDeviceTemplateIn(List<String> idList) {
        return super.selectAllByIds(idList);
    }

    /**
     * 查询所有设备模板的id，模板名称置为null
     */
    @Override
    public List<Map<String, String>> queryAllDeviceTemplateIdAndName() {
        // Every template is loaded in full, and one map is built per template. Because HashMap
        // stores the null value, the modelName key is present in each map.
        List<Map<String, String>> result = new ArrayList<>();
        List<DeviceTemplate> all = super.selectAll();
        for (DeviceTemplate deviceTemplate : all) {
            Map<String, String> map = new HashMap<>();
            map.put("deviceTemId", deviceTemplate.getDeviceTemId());
            map.put("modelName", null);
            result.add(map);
        }
        return result;
    }

    /**
     * 根据属性模板id查询设备模板列表
     *
     * @param attributeTemplateId
     * @return
     */
    @Override
    public List<DeviceTemplate> queryAllByAttributeTemplateId(String attributeTemplateId) {
        // jsonb ? is true when the string is an element of the attributeTemplateIds array, a
        // top-level key, or equal to a scalar string. The id is bound as a parameter.
        String sql = " SELECT document FROM " + "DView8_DeviceTemplate" + " " +
            " WHERE document -> 'attributeTemplateIds' ?? ?";
        return executeQuery(new ArrayList<>(), sql, attributeTemplateId);
    }

    /**
     * 根据告警配置模板Id查询设备模板列表
     *
     * @param monitorTemplateId
     * @return
     */
    @Override
    public List<DeviceTemplate> queryAllByMonitorTemplateId(String monitorTemplateId) {
        // Same membership test as the attribute lookup, applied to the monitorTemplateIds array.
        String sql = " SELECT document FROM " +
            "DView8_DeviceTemplate" + " " +
            " WHERE document -> 'monitorTemplateIds' ?? ?";
        return executeQuery(new ArrayList<>(), sql, monitorTemplateId);
    }

    /**
     * 根据设备配置模板id查询设备模板列表
     *
     * @param configTemplateId
     * @return
     */
    @Override
    public List<DeviceTemplate> queryAllByConfigTemplateId(String configTemplateId) {
        // Same membership test, applied to the configTemplateIds array.
        String sql = " SELECT document FROM " +
            "DView8_DeviceTemplate" + " " +
            " WHERE document -> 'configTemplateIds' ?? ?";

        return executeQuery(new ArrayList<>(), sql, configTemplateId);
    }

    /**
     * 根据自定义面板配置模板id查询设备模板列表
     *
     * @param panelTemplateId
     * @return
     */
    @Override
    public List<DeviceTemplate> queryAllByPanelTemplateId(String panelTemplateId) {
        // ->> extracts panelTemplateId as text, so this is a plain string equality rather than the
        // array-membership test used above.
        String sql = " SELECT document FROM " +
            "DView8_DeviceTemplate" + " " +
            " WHERE document ->> 'panelTemplateId' = ?";
        return executeQuery(new ArrayList<>(), sql, panelTemplateId);
    }

    /**
     * 根据型号名称和 hardwareVersion 查询设备模板
     *
     * @param deviceTypeId
     * @param hardwareVersion
     * @return
     */
    @Override
    public DeviceTemplate selectByModuleTypeAndHwVersion(String deviceTypeId, String hardwareVersion) {
        Map<String[], Object> condMap = new HashMap<>();
        // The deviceTypeId argument is compared with the modelName field. Each empty argument is
        // left out, so with both empty every template qualifies and the first row is returned.
        if (!Utils.isEmpty(deviceTypeId)) {
            condMap.put(new String[]{"modelName", "equal"}, deviceTypeId);
        }
        if (!Utils.isEmpty(hardwareVersion)) {
            condMap.put(new String[]{"hardwareVersion", "equal"}, hardwareVersion);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condMap);
        String rawCondition = builder.getWhereClause();
        Object[] rawParameters = builder.getParameters();

        String sql =
            " SELECT document FROM " +
                "DView8_DeviceTemplate " +
                rawCondition;

        List<DeviceTemplate> result = executeQuery(new ArrayList<>(), sql, rawParameters);
        if (result.size() == 0) {
            return null;
        }
        return result.get(0);
    }

    /**
     * 根据oid查询唯一的设备模板
     *
     * @param oid
     * @return
     */
    @Override
    public DeviceTemplate selectOneTemplateBySoid(String oid) {
        String sql = " SELECT document FROM " +
            "DView8_DeviceTemplate" + " ";
        // With an oid given, ?? also matches a deviceOid array that contains it. Only the first
        // row comes back, or null when none match.
        if (oid != null) {
            sql = sql + " WHERE document -> 'deviceOid' ?? ? ";
        }
        List<DeviceTemplate> result = executeQuery(new ArrayList<>(), sql, oid);
        if (result.size() == 0) {
            return null;
        }
        return result.get(0);
    }

    /**
     * 按厂商(vendorId)、类别和设备类型(deviceTypeIds)查询
     *
     * @param deviceTypeIds
     * @return
     */
    @Override
    public List<DeviceTemplate> selectByVendorAndCategory(String vendorId, String categories, List<String> deviceTypeIds) {
        Map<String[], Object> condMap = new HashMap<>();
        // Each filter is added only when given. categories goes as a single string into an in
        // condition on deviceCategories. A non-null deviceTypeIds list is added even when it is
        // empty.
        if (!Utils.isEmpty(vendorId)) {
            condMap.put(new String[]{"vendorId", "equal"}, vendorId);
        }
        if (!Utils.isEmpty(categories)) {
            condMap.put(new String[]{"deviceCategories", "in"}, categories);
        }
        if (deviceTypeIds != null) {
            condMap.put(new String[]{"deviceTypeId", "in"}, deviceTypeIds);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condMap);
        String rawCondition = builder.getWhereClause();
        Object[] rawParameters = builder.getParameters();
        String sql =
            " SELECT document FROM " +
                "DView8_DeviceTemplate" + " "
                + rawCondition;
        return executeQuery(new ArrayList<>(), sql, rawParameters);
    }

    /**
     * 根据设备类型查询所有被引用的设备模板
     */
    @Override
    public List<DeviceTemplate> selectByDeviceTypeId(String deviceTypeId) {
        String sql = " SELECT document FROM " + "DView8_DeviceTemplate" + " ";
        // ?? matches a deviceTypeId equal to the argument, or an array that contains it.
        if (!Utils.isEmpty(deviceTypeId)) {
            sql = sql + " WHERE document -> 'deviceTypeId' ?? ?";
        }
        return executeQuery(new ArrayList<>(), sql, deviceTypeId);
    }

    /**
     * 更新设备oid对应的设备模板的额外信息节点
     *
     * @param oid
     * @param extendedInfos
     * @return
     */
    @Override
    public long updateExtendedInfos(String oid, List<OIDEnumValue> extendedInfos) {
        // Every template carrying this oid has its extendedInfos replaced with the same list. The
        // returned value is the number of templates found, whether or not each updateById returned
        // a bean.
        String sql = " SELECT document FROM " + "DView8_DeviceTemplate" + " " +
            " WHERE document -> 'deviceOid' ?? ? ";
        List<DeviceTemplate> result = executeQuery(new ArrayList<>(), sql, oid);
        // One update map is reused for every matching template, since each gets identical content.
        Map<String, Object> update = new HashMap<>();
        update.put("extendedInfos", extendedInfos);
        for (DeviceTemplate dt : result) {
            super.updateById(dt.getDeviceTemId(), update);
        }
        return result.size();
    }

    /**
     * 查询关联了任一指定告警配置模板的设备模板ID
     *
     * @param monitorTemplateIds
     * @return
     */
    @Override
    public List<String> selectIdsByMonitorTemplateIds(List<String> monitorTemplateIds) {
        String baseSql = " SELECT document FROM " + "DView8_DeviceTemplate" + " ";
        String idList = "";
        // Each id is wrapped in single quotes with any inner quote doubled, so it stays one SQL
        // literal. For example, ["a", "b'c"] becomes 'a' ,'b''c' . An empty list leaves ARRAY[]
        // empty.
        for (int i = 0; i < monitorTemplateIds.size(); i++) {
            if (i == 0) {
                idList = idList + "'" + monitorTemplateIds.get(i).replace("'", "''") + "' ";
            } else {
                idList = idList + ",";
                idList = idList + "'" + monitorTemplateIds.get(i).replace("'", "''") + "' ";
            }
        }

        // ?| is true when any listed string is an element of monitorTemplateIds. The ::text[] cast
        // gives the array literal a definite type, which matters when it is empty.
        String sql = baseSql +
            " WHERE document -> 'monitorTemplateIds' ?| ARRAY[" + idList + "]::text[] ";
        // No parameters are bound, because the ids are written into the SQL text itself.
        List<DeviceTemplate> templates = executeQuery(new ArrayList<>(), sql);
        List<String> result = new ArrayList<>();
        for (DeviceTemplate deviceTemplate : templates) {
            result.add(deviceTemplate.getDeviceTemId());
        }
        return result;
    }

    /**
     * 根据多个配置文件模板ID查询关联的设备模板.
     *
     * @param configTemplateIds
     * @return
     */
    @Override
    public List<DeviceTemplate> queryByConfigTemplateIds(List<String> configTemplateIds, String... fields) {
        String sql = " SELECT document FROM " + "DView8_DeviceTemplate" + " ";
        // With a null or empty list no WHERE clause is added and every template is read.
        if (!Utils.isEmpty(configTemplateIds)) {
            String idList = "";
            for (int i = 0; i < configTemplateIds.size(); i++) {
                if (i == 0) {
                    idList = idList + "'" + configTemplateIds.get(i).replace("'", "''") + "' ";
                } else {
                    idList = idList + ",";
                    idList = idList + "'" + configTemplateIds.get(i).replace("'", "''") + "' ";
                }
            }
            sql = sql + " WHERE document -> 'configTemplateIds' ?| ARRAY[" + idList + "] ";
        }

        List<String> fieldList = new ArrayList<>();
        for (String field : fields) {
            fieldList.add(field);
        }
        List<DeviceTemplate> result = executeQuery(fieldList, sql);
        return result;
    }

    /**
     * 查询指定范围内的设备模板列表
     *
     * @param idList strIdList
     * @return List<DeviceTemplate>
     */
    @Override
    public List<DeviceTemplate> queryDeviceTemplateIn(List<String> idList, String... fields) {
        Map<String[], Object> condMap = new HashMap<>();
        // A null or empty idList adds no condition, so every template is returned rather than
        // none.
        if (!Utils.isEmpty(idList)) {
            condMap.put(new String[]{"deviceTemId", "in"}, idList);
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condMap);

        String rawCondition = builder.getWhereClause();
        Object[] rawParameters = builder.getParameters();

        String sql =
            " SELECT document FROM " +
                "DView8_DeviceTemplate " +
                rawCondition;
        List<String> fieldList = new ArrayList<>();
        for (String field : fields) {
            fieldList.add(field);
        }
        List<DeviceTemplate> result = executeQuery(fieldList, sql, rawParameters);
        return result;
    }

    /**
     * 根据soid查询对应的设备模板.
     *
     * @param soid 查询条件，精确查找
     * @return DeviceTemplate
     */
    @Override
    public DeviceTemplate queryBySOID(String soid, List<String> fields) {
        // An empty soid returns null at once without running a query.
        if (Utils.isEmpty(soid)) {
            return null;
        }
        Map<String[], Object> condMap = new HashMap<>();
        condMap.put(new String[]{"deviceOid", "equal"}, soid);
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condMap);

        String rawCondition = builder.getWhereClause();
        Object[] rawParameters = builder.getParameters();

        String sql =
            " SELECT document FROM " +
                "DView8_DeviceTemplate " +
                rawCondition;
        ArrayList<String> fieldList = new ArrayList<>();
        // A null or empty fields list gives an empty field list. Blank names are dropped, so ["",
        // "modelName"] becomes ["modelName"].
        if (null != fields && fields.size() > 0) {
            for (String field : fields) {
                if (field.equals("")) {
                    continue;
                }
                fieldList.add(field);
            }
        }
        List<DeviceTemplate> result = executeQuery(fieldList, sql, rawParameters);
        if (result.size() == 0) {
            return null;
        } else {
            return result.get(0);
        }
    }

    /**
     * 移除旧版的配置模板文件
     */
    @Override
    public void removeMigrationData() {
        // ~* is a case-insensitive POSIX regex match. Any deviceTemId that starts with 000000-,
        // ends with -000000 and has any text between is deleted, for example 000000-abc-000000.
        String postFrontVersionsSafterRex = "^000000-.*?-000000$";
        deleteByCondition(
                " WHERE document ->> 'deviceTemId' ~* ? ",
                postFrontVersionsSafterRex);
    }

    @Override
    public void removeDeviceTempalteByOid(String oid) {
        // Deletes templates whose deviceOid is exactly this oid, or an array holding it as an
        // element.
        deleteByCondition(
                " WHERE document -> 'deviceOid' ?? ? ",
                oid);
    }

    @Override
    public long addMonitorTemplateId(String monitorTemplateId, Collection<String> deviceTemplateIds) {
        // Only templates whose deviceTemId is in the collection are loaded. The count covers just
        // those for which updateById returned a bean.
        Map<String[], Object> condMap = new HashMap<>();
        condMap.put(new String[]{"deviceTemId", "in"}, deviceTemplateIds);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condMap);
        String rawCondition = builder.getWhereClause();
        Object[] rawParameters = builder.getParameters();
        String sql =
                " SELECT document FROM " +
                        "DView8_DeviceTemplate " +
                        rawCondition;
        List<DeviceTemplate> allTemplates = executeQuery(new ArrayList<>(), sql, rawParameters);
        long count = 0L;
        for (DeviceTemplate deviceTemplate : allTemplates) {
            List<String> ids = deviceTemplate.getMonitorTemplateIds();
            // The id is appended without checking for an existing copy, so two calls leave it in
            // the list twice. getMonitorTemplateIds must return a non-null list here.
            ids.add(monitorTemplateId);

            Map<String, Object> update = new HashMap<>();
            update.put("monitorTemplateIds", ids);
            DeviceTemplate bean = super.updateById(deviceTemplate.getDeviceTemId(), update);
            if (bean != null) {
                count++;
            }
        }
        return count;
    }

    @Override
    public long deleteMonitorTemplateId(String monitorTemplateId, Collection<String> deviceTemplateIds) {
        Map<String[], Object> condMap = new HashMap<>();
        condMap.put(new String[]{"deviceTemId", "in"}, deviceTemplateIds);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condMap);
        String rawCondition = builder.getWhereClause();
        Object[] rawParameters = builder.getParameters();

        // The id is taken out of monitorTemplateIds of each template whose deviceTemId is in the
        // collection, and the number of updated templates is returned.
        String sql =
                " SELECT document FROM " +
                        "DView8_DeviceTemplate " +
                        rawCondition;
        List<DeviceTemplate> allTemplates = executeQuery(new ArrayList<>(), sql, rawParameters);
        long deleted = 0L;
        for (DeviceTemplate deviceTemplate : allTemplates) {
            List<String> ids = deviceTemplate.getMonitorTemplateIds();
            // removeIf drops every copy of the id. A template with no list, or without the id, is
            // skipped, is not written and is not counted.
            if (ids == null || !ids.removeIf(monitorTemplateId::equals)) {
                continue;
            }
            Map<String, Object> update = new HashMap<>();
            update.put("monitorTemplateIds", ids);
            if (super.updateById(deviceTemplate.getDeviceTemId(), update) != null) {
                deleted++;
            }
        }
        return deleted;
    }

    /**
     * 找出有panel的template
     *
     * @param fields
     * @return
     */
    @Override
    public List<DeviceTemplate> hasPanel(String... fields) {
        Map<String[], Object> condMap = new HashMap<>();
        // Array keys compare by identity, so both notEqual entries on panelTemplateId stay in the
        // map alongside the exists entry.
        condMap.put(new String[]{"panelTemplateId", "exists"}, true);
        condMap.put(new String[]{"panelTemplateId", "notEqual"}, "");
        condMap.put(new String[]{"panelTemplateId", "notEqual"}, "null");

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condMap);
        String rawCondition = builder.getWhereClause();
        Object[] rawParameters = builder.getParameters();

        List<String> fieldList = new ArrayList<>();
        for (String field : fields) {
            fieldList.add(field);
        }
        List<DeviceTemplate> result = executeQuery(fieldList,
                " SELECT document FROM " + "DView8_DeviceTemplate" + " " + rawCondition,
                rawParameters);
        return result;
    }

    /**
     * 批量查询SOID对应的设备模板.
     */
    @Override
    public List<DeviceTemplate> queryBySOIDs(List<String> soids, String... fields) {
        Map<String[], Object> condMap = new HashMap<>();
        // All given soids go into one in condition on deviceOid.
        condMap.put(new String[]{"deviceOid", "in"}, soids);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(condMap);
        String rawCondition = builder.getWhereClause();
        Object[] rawParameters = builder.getParameters();

        List<String> fieldList = new ArrayList<>();
        for (String field : fields) {
            fieldList.add(field);
        }
        List<DeviceTemplate> result = executeQuery(fieldList,
            " SELECT document FROM " + "DView8_DeviceTemplate" + " " + rawCondition,
            rawParameters);
        return result;
    }

    /**
     * 批量更新设备模板，指定字段时只逐一更新这些字段
     *
     * @param deviceTemplates 设备模板列表
     * @param fields          要更新的字段
     */
    @Override
    public void updateDeviceTemplates(List<DeviceTemplate> deviceTemplates, String... fields) {
        // Only a null fields array takes the batch path. A call with no field arguments passes an
        // empty array instead, which runs the loop and sends an empty update map for each
        // template.
        if (fields == null) {
            batchUpdateById(deviceTemplates);
            return;
        }
        for (DeviceTemplate dt : deviceTemplates) {
            // Templates without a deviceTemId are skipped, since there is no id to update them by.
            if (Utils.isEmpty(dt.getDeviceTemId())) {
                continue;
            }
            // Jackson converts the bean to a map keyed by its JSON property names, so each
            // requested field must use that name. A field missing from the map is written as null.
            Map<String, Object> templateMap = new ObjectMapper().convertValue(dt, Map.class);
            Map<String, Object> update = new HashMap<>();
            for (String field : fields) {
                update.put(field, templateMap.get(field));
            }
            super.updateById(dt.getDeviceTemId(), update);
        }
    }

    @Override
    public List<DeviceTemplate> queryMigrationData(String... fields) {
        // jsonb_array_elements_text expands configTemplateIds into text values. A template is
        // returned when any of them matches the same case-insensitive pattern used by
        // removeMigrationData.
        String sql = " SELECT document FROM " +
            "DView8_DeviceTemplate" +
            " WHERE EXISTS (SELECT 1 FROM jsonb_array_elements_text(document -> 'configTemplateIds') AS e" +
            " WHERE e ~* '^000000-.*?-000000$')";

        List<String> fieldList = new ArrayList<>();

        for (String field : fields) {
            fieldList.add(field);
        }

        List<DeviceTemplate> result = executeQuery(fieldList, sql);

        return result;
    }

    /**
     * 查询被旧版告警配置模板关联的设备模板
     *
     * @param fields
     * @return
     */
    @Override
    public List<DeviceTemplate> queryMonitorTemplateMigrationData(String... fields) {
        HashMap<String[], Object> conditions = new HashMap<>();
        // The same id pattern as the config migration, applied to monitorTemplateIds through the
        // generic condition query with the requested fields.
        conditions.put(new String[]{"monitorTemplateIds", "regex"}, "^000000-.*?-000000$");
        return super.querySpecFieldsByConditions(conditions, fields);
    }

    /**
     * 模糊,批量查询deviceTemplate的id是否存在
     *
     * @param deviceTemplateList strIdList
     * @return List<DeviceTemplate>
     */
    @Override
    public List<DeviceTemplate> fuzzyQueryDeviceTemplatesIn(List<String> deviceTemplateList, String... fields) {
        Map<String[], Object> condMap = new HashMap<>();
        String whereCond = "";
        Object[] rawParameters = null;
        // Each id gets its own regex entry, because every new String[] key is a distinct map key.
        // A null or empty list builds no WHERE clause, and all templates are read.
        if (!Utils.isEmpty(deviceTemplateList)) {
            for (String s : deviceTemplateList) {
                condMap.put(new String[]{"deviceTemId", "regex"}, s);
            }
            SqlConditionBuilder builder = new SqlConditionBuilder();
            builder.addConditions(condMap);

            String rawCondition = builder.getWhereClause();
            rawParameters = builder.getParameters();
            // 任一id匹配即可
            whereCond = rawCondition.replaceAll("AND", "OR");

        }

        ArrayList<String> fieldList = new ArrayList<>();
        if (null != fields && fields.length > 0) {
            for (String field : fields) {
                if (field.equals("")) {
                    continue;
                }
                fieldList.add(field);
            }
        }

        String sql =
                " SELECT document FROM " +
                        "DView8_DeviceTemplate " +
                        whereCond;
        List<DeviceTemplate> result;
        // Without conditions, executeQuery is called with no parameter array at all.
        if (Utils.isEmpty(whereCond) || rawParameters == null) {
            result = executeQuery(fieldList, sql);
        } else {
            result = executeQuery(fieldList, sql, rawParameters);
        }

        return result;
    }
}
