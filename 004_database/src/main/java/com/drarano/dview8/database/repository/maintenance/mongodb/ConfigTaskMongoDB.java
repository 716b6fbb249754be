/*
 * Stores and queries ConfigTask documents in MongoDB, using the inherited DViewPersistenceMongoDB
 * helpers for plain CRUD and the MongoTemplate for custom queries and bulk writes. Most read
 * methods pick "current" tasks, meaning status "1" or "2", and optionally narrow them by name,
 * type, device or profile. createPageQuery turns a key map into filter, paging and sort settings,
 * and it serves pageConfigTasks and countConfigTasks. createOverTimeQuery builds the overdue-task
 * condition used by countCurrentTasks and by the "overTime" page filter. The bulk writers queue
 * one unordered update per task that has an id, then send them all in a single execute call.
 */
package com.drarano.dview8.database.repository.maintenance.mongodb;

import com.beust.jcommander.internal.Lists;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.maintenance.QuickConfig;
import com.drarano.dview8.common.model.maintenance.SingleExecutionConfigResult;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.mongodb.DViewPersistenceMongoDB;
import com.drarano.dview8.database.repository.maintenance.ConfigTaskPersistence;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.BulkOperations;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

@Service
public class ConfigTaskMongoDB extends DViewPersistenceMongoDB<ConfigTask, String> implements ConfigTaskPersistence {

    @Override
    public void saveConfigTask(ConfigTask configTask) {
        super.insert(configTask);
    }

    @Override
    public ConfigTask queryConfigTaskById(String configTaskId) {
        return selectById(configTaskId);
    }

    @Override
    public void updateConfigTask(ConfigTask configTask) {
        // The task is converted by the inherited bean2Map, and that map is applied as the field
        // set for the document whose _id is the task id.
        Map<String, Object> updateFields = super.bean2Map(configTask);
        super.updateById(configTask.getConfigTaskId(), updateFields);
    }

    @Override
    public List<ConfigTask> pageConfigTasks(Map<String, Object> map) {
        Query query = new Query();
        createPageQuery(query, map);
        return getMongoTemplate().find(query, ConfigTask.class);
    }

    @Override
    public void deleteConfigTask(String configTaskId) {
        super.deleteById(configTaskId);
    }

    @Override
    public List<ConfigTask> queryCurrentConfigTaskByName(String taskName) {
        Query query = new Query();
        // The name must match exactly here, unlike the regex substring match used for "taskName"
        // in createPageQuery.
        query.addCriteria(Criteria.where("taskName").is(taskName));
        List<String> statues = new ArrayList<>();
        statues.add("1");
        statues.add("2");
        query.addCriteria(Criteria.where("status").in(statues));
        return getMongoTemplate().find(query, ConfigTask.class);
    }

    @Override
    public List<ConfigTask> queryCurrentTaskByConfigType(String configType) {
        Query query = new Query();
        // An empty or null configType adds no type filter, so every task with status "1" or "2" is
        // returned.
        if (!Utils.isEmpty(configType)) {
            query.addCriteria(Criteria.where("configType").is(configType));
        }
        List<String> statues = new ArrayList<>();
        statues.add("1");
        statues.add("2");
        query.addCriteria(Criteria.where("status").in(statues));
        return getMongoTemplate().find(query, ConfigTask.class);
    }

    @Override
    public List<ConfigTask> queryConfigTaskByIds(List<String> configTaskIds) {
        // A null or empty id list returns a new empty list without sending a query.
        if (Utils.isEmpty(configTaskIds)) {
            return new ArrayList<>();
        }
        return selectAllByIds(configTaskIds);
    }

    @Override
    public List<ConfigTask> queryTasksByStatusAndConfigType(List<String> taskStatus, List<String> configTypes) {
        Query query = new Query();
        // Each filter is added only when its list is non-empty, so two empty lists return every
        // ConfigTask.
        if (!Utils.isEmpty(taskStatus)) {
            query.addCriteria(Criteria.where("status").in(taskStatus));
        }
        if (!Utils.isEmpty(configTypes)) {
            query.addCriteria(Criteria.where("configType").in(configTypes));
        }
        return getMongoTemplate().find(query, ConfigTask.class);
    }

    @Override
    public void removeConfigTasks(int delNum) {
        // Trims the collection down to delNum documents by removing the surplus in batches of at
        // most 1000. For example, count 2500 and delNum 300 give a surplus of 2200, which is two
        // 1000-document passes followed by one pass of 200.
        long count = getMongoTemplate().count(new Query(), ConfigTask.class);
        if (count <= delNum) {
            return;
        }
        int num = (int) (count - delNum) / 1000;
        for (int i = 0; i < num; i++) {
            // The query is empty and has no sort, so each pass can remove any documents. It does
            // not target the oldest ones.
            Query query = new Query();
            query.limit(1000);
            getMongoTemplate().remove(query, ConfigTask.class);
        }
        // The remainder pass is skipped when the surplus is an exact multiple of 1000.
        num = (int) (count - delNum) % 1000;
        if (num == 0) {
            return;
        }
        Query query = new Query();
        query.limit(num);
        getMongoTemplate().remove(query, ConfigTask.class);
    }

    @Override
    public void updateConfigTasks(List<ConfigTask> configTasks) {
        super.batchUpdateById(configTasks);
        return;
    }

    @Override
    public void saveConfigTasks(List<ConfigTask> configTasks) {
        super.batchInsert(configTasks);
        return;
    }

    @Override
    public void removeMigrationData() {
        Query query = new Query();
        // The same case-insensitive _id pattern is applied to both the ConfigTask and QuickConfig
        // collections. It matches ids that start and end with the literal six-character blocks
        // shown.
        query.addCriteria(Criteria.where("_id").regex("^000000-.*?-000000$", "i"));
        getMongoTemplate().remove(query, ConfigTask.class);
        getMongoTemplate().remove(query,QuickConfig.class);
    }

    @Override
    public List<ConfigTask> queryProfileCurrentTasks(List<String> profileIds) {
        Query query = new Query();
        query.addCriteria(Criteria.where("configType").is("Advanced Config"));
        List<String> statues = new ArrayList<>();
        statues.add("1");
        statues.add("2");
        query.addCriteria(Criteria.where("status").in(statues));
        query.addCriteria(Criteria.where("configContentId").in(profileIds));
        // The projection loads only _id, configContentId and userRoleLevel, so every other field
        // of the returned tasks stays at its unloaded default.
        query.fields().include("_id");
        query.fields().include("configContentId");
        query.fields().include("userRoleLevel");
        return getMongoTemplate().find(query, ConfigTask.class);
    }

    @Override
    public void updateConfigTasks(List<ConfigTask> configTasks, String... fields) {
        // Only an explicit null array falls back to a full update by id. Calling with no varargs
        // gives an empty array, which queues an empty Update for each task.
        if (fields == null) {
            batchUpdateById(configTasks);
            return;
        }
        BulkOperations ops = getMongoTemplate().bulkOps(BulkOperations.BulkMode.UNORDERED, ConfigTask.class);
        for (ConfigTask configTask : configTasks) {
            // Tasks without an id are skipped because there is no _id to match.
            if (Utils.isEmpty(configTask.getConfigTaskId())) {
                continue;
            }
            Query query = new Query(Criteria.where("_id").is(configTask.getConfigTaskId()));
            Update update = new Update();
            for (String fieldName : fields) {
                if (fieldName == null) {
                    continue;
                }
                Field field = null;
                try {
                    // getDeclaredField only finds fields declared on the task's own runtime class,
                    // not inherited ones. A name that is not found throws, and that name is left
                    // out of the update.
                    field = configTask.getClass().getDeclaredField(fieldName);
                    field.setAccessible(true);
                    // The document field name is the Java field name, and the value is read
                    // directly from the object by reflection.
                    update.set(fieldName, field.get(configTask));
                } catch (Exception e) {
                    // fields that do not exist on ConfigTask are skipped
                }
            }
            ops.updateOne(query, update);
        }
        ops.execute();
    }

    @Override
    public long countCurrentTasks() {
        Query query = new Query();
        // Counts tasks that match the overdue condition from createOverTimeQuery. No other filter
        // is applied.
        query.addCriteria(createOverTimeQuery());
        long count = getMongoTemplate().count(query, ConfigTask.class);
        return count;
    }

    /**
     * Builds an OR of four cases. Status "1" Backup, Restore or Firmware Upgrade tasks qualify
     * when they were executed immediately and their executeDate is at least 10 minutes old. Other
     * status "1" immediate tasks qualify at 30 minutes. Any status "2" task qualifies, and so does
     * any status "1" task not executed immediately.
     */
    private Criteria createOverTimeQuery(){
        List<String> configTypes = Lists.newArrayList();
        configTypes.add("Backup");
        configTypes.add("Restore");
        configTypes.add("Firmware Upgrade");
        // Both cutoffs come from this single timestamp, so the two thresholds stay consistent. At
        // 12:00 the cutoffs are 11:50 and 11:30, so a Backup task with executeDate 11:45 matches
        // but one with 11:55 does not.
        Date date = new Date();

        //配置：10分钟还没执行完
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.SECOND, -10*60);

        //非配置：30分钟还没执行完
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date);
        calendar1.add(Calendar.SECOND, -30*60);

        Criteria[] criterias = new Criteria[4];
        // The lte comparisons make a task count as overdue when executeDate equals the cutoff
        // exactly.
        criterias[0]=  Criteria.where("status").is("1").and("configType").in(configTypes).and("executeDate").lte(calendar.getTime()).and("immediatelyExecute").is(true);
        criterias[1]= Criteria.where("status").is("1").and("configType").nin(configTypes).and("executeDate").lte(calendar1.getTime()).and("immediatelyExecute").is(true);
        criterias[2]=Criteria.where("status").is("2");
        criterias[3]=Criteria.where("status").is("1").and("immediatelyExecute").is(false);
        Criteria cr = new Criteria();
        cr.orOperator(criterias);
        return cr;
    }

    @Override
    public void deleteConfigTasks(List<String> ids) {
        super.deleteAll(ids);
        return;
    }

    @Override
    public List<ConfigTask> queryCurrentTaskByDeviceIds(List<String> deviceIds) {
        Query query = new Query();
        List<String> statues = new ArrayList<>();
        statues.add("1");
        statues.add("2");
        query.addCriteria(Criteria.where("status").in(statues));
        if (!Utils.isEmpty(deviceIds)) {
            // The dotted path matches a task when any element of its devices array has an _id in
            // the list. A null or empty list keeps only the status filter.
            query.addCriteria(Criteria.where("devices._id").in(deviceIds));
        }
        return getMongoTemplate().find(query, ConfigTask.class);
    }

    @Override
    public List<ConfigTask> queryCurrentTaskByConfigTypes(List<String> configTypes, String... fields) {
        Query query = new Query();
        List<String> statues = new ArrayList<>();
        statues.add("1");
        statues.add("2");
        query.addCriteria(Criteria.where("status").in(statues));
        if (!Utils.isEmpty(configTypes)) {
            query.addCriteria(Criteria.where("configType").in(configTypes));
        }
        // Null or empty names are skipped. With no usable names there is no projection and full
        // documents are returned.
        if (fields != null) {
            for (int i = 0; i < fields.length; i++) {
                String filed = fields[i];
                if (!Utils.isEmpty(filed)) {
                    query.fields().include(filed);
                }
            }
        }
        return getMongoTemplate().find(query, ConfigTask.class);
    }

    @Override
    public List<ConfigTask> pageConfigTasks(Map<String, Object> map, String... fields) {
        // A null array delegates to the unprojected version. An empty array also adds no includes,
        // so full documents come back either way.
        if (fields == null) {
            return pageConfigTasks(map);
        }
        Query query = new Query();
        createPageQuery(query, map);
        for (String field : fields) {
            query.fields().include(field);
        }
        List<ConfigTask> list = getMongoTemplate().find(query, ConfigTask.class);
        return list;
    }

    @Override
    public void addToSetConfigTasks(List<ConfigTask> configTasks, String... fields) {
        // Despite the method name, this appends with $push and $each, so values already in the
        // stored array are not deduplicated.
        BulkOperations ops = getMongoTemplate().bulkOps(BulkOperations.BulkMode.UNORDERED, ConfigTask.class);
        for (ConfigTask configTask : configTasks) {
            if (Utils.isEmpty(configTask.getConfigTaskId())) {
                continue;
            }
            Query query = new Query(Criteria.where("_id").is(configTask.getConfigTaskId()));
            Update update = new Update();
            for (String fieldName : fields) {
                // Only the name "allConfigResults" is acted on, and only when the task holds
                // results. Every other name is ignored. Each occurrence of that name in fields
                // queues its own push.
                if (fieldName == null  || !"allConfigResults".equals(fieldName) || Utils.isEmpty(configTask.getAllConfigResults())) {
                    continue;
                }
               // All of the task's in-memory results are appended in their list order to the end
               // of the stored allConfigResults array.
               update.push(fieldName).each(configTask.getAllConfigResults().toArray());
               ops.updateOne(query, update);
            }
        }
        ops.execute();
    }

    @Override
    public List<ConfigTask> queryEndUpgradeTasks(String... fields) {
        Query query =  new  Query();
        // Selects tasks with status "3" whose latestResult is one of these three exact strings.
        // The comparison is case-sensitive.
        List<String> status = Lists.newArrayList();
        status.add("Delivering");
        status.add("Upgrading: Waiting to reboot manually");
        status.add("Done");
        query.addCriteria(Criteria.where("latestResult").in(status));
        query.addCriteria(Criteria.where("status").is("3"));
        if (fields != null) {
            for (String field : fields) {
                query.fields().include(field);
            }
        }
        List<ConfigTask> list = getMongoTemplate().find(query, ConfigTask.class);
        return list;
    }

    @Override
    public void popLastResultTasks(List<ConfigTask> configTasks) {
        BulkOperations ops = getMongoTemplate().bulkOps(BulkOperations.BulkMode.UNORDERED, ConfigTask.class);
        for (ConfigTask configTask : configTasks) {
            // The local results list is used only to decide whether to pop. Its contents are not
            // compared with what is stored.
            if (Utils.isEmpty(configTask.getConfigTaskId()) || Utils.isEmpty(configTask.getAllConfigResults())) {
                continue;
            }
            Query query = new Query();
            query.addCriteria(Criteria.where("_id").is(configTask.getConfigTaskId()));
            Update update = new Update();
            // Removes exactly one element, the last one, from the stored allConfigResults array of
            // each listed task.
            update.pop("allConfigResults", Update.Position.LAST);
            ops.updateOne(query, update);
        }
        ops.execute();
    }

    @Override
    public long countConfigTasks(Map<String, Object> inputMap) {
        Query query = new Query();
        // The map is passed through the same builder as the page queries. Any pageNo, pageSize or
        // sorts entries it contains therefore also go onto the count query.
        createPageQuery(query, inputMap);
        return getMongoTemplate().count(query, ConfigTask.class);
    }

    /**
     * 已执行任务结果更新
     */
    @Override
    public void updateTaskResults(List<DeviceConfigResult> results) {
        BulkOperations ops = getMongoTemplate().bulkOps(BulkOperations.BulkMode.UNORDERED, ConfigTask.class);
        for (DeviceConfigResult result : results) {
            Update update = new Update();
            // The executeTime and deviceId conditions can be satisfied by different array
            // elements. The array filters below decide which elements are changed.
            Query query = new Query(Criteria.where("_id").is(result.getConfigScheduleId()));
            query.addCriteria(Criteria.where("allConfigResults.executeTime").is(result.getExecuteTime()));
            query.addCriteria(Criteria.where("allConfigResults.configResults.deviceId").is(result.getDeviceId()));
            // Every result batch whose executeTime matches gets the fixed deliverStatus "Failed To
            // Deliver", whatever the device outcome is.
            update.set("allConfigResults.$[r].deliverStatus", "Failed To Deliver");
            // The identifiers r and c bind to the filterArray criteria below. Only the config
            // result with this deviceId, inside a batch with this executeTime, gets the device's
            // configSuccess and deliverStatus.
            update.set("allConfigResults.$[r].configResults.$[c].configSuccess", result.getConfigSuccess());
            update.set("allConfigResults.$[r].configResults.$[c].deliverStatus", result.getDeliverStatus());
            update.filterArray(Criteria.where("r.executeTime").is(result.getExecuteTime()));
            update.filterArray(Criteria.where("c.deviceId").is(result.getDeviceId()));
            ops.updateOne(query, update);
        }
        ops.execute();
    }

    /**
     * Each non-null key adds one criterion, and all criteria are combined with AND. A null map
     * leaves the query empty, so it matches everything. The value types are assumed by casts:
     * "taskIds", "status" and "configTypes" must be Lists of strings, "relationDeviceIds" a Set,
     * the text keys Strings, and "pageNo" and "pageSize" Integers. Any other type throws
     * ClassCastException.
     */
    private void createPageQuery(Query query, Map<String, Object> map) {
        if (map != null) {
            if (map.get("taskIds") != null) {
                query.addCriteria(Criteria.where("_id").in((List<String>) map.get("taskIds")));
            }
            if (map.get("status") != null) {
                query.addCriteria(Criteria.where("status").in((List<String>) map.get("status")));
            }
            if (map.get("recurrent") != null) {
                query.addCriteria(Criteria.where("recurrent").is(map.get("recurrent")));
            }
            if (map.get("taskName") != null) {
                // The input is passed through the inherited escapeSpecialWord before being placed
                // in the pattern. Wrapped in wildcards and matched case-insensitively, it works as
                // a substring search, so "back" matches "Nightly Backup".
                query.addCriteria(Criteria.where("taskName").regex(".*?" + escapeSpecialWord((String) map.get("taskName")) + ".*", "i"));
            }
            if (map.get("createUserName") != null) {
                query.addCriteria(Criteria.where("createUserName").regex(".*?" + escapeSpecialWord((String) map.get("createUserName")) + ".*", "i"));
            }
            if (map.get("configTypes") != null) {
                query.addCriteria(Criteria.where("configType").in((List<String>) map.get("configTypes")));
            }
            if (map.get("function") != null) {
                query.addCriteria(Criteria.where("function").regex(".*?" + escapeSpecialWord((String) map.get("function")) + ".*", "i"));
            }
            if (map.get("latestResult") != null) {
                query.addCriteria(Criteria.where("latestResult").is(map.get("latestResult")));
            }
            if(map.get("userRoleLevel") != null){
                // userRoleLevel is a lower bound: tasks whose level is greater than or equal to
                // the given value match.
                query.addCriteria(Criteria.where("userRoleLevel").gte(map.get("userRoleLevel")));
            }
            if(map.get("relationDeviceIds") != null){
                query.addCriteria(Criteria.where("devices._id").in((Set<String>)map.get("relationDeviceIds")));
            }
            if(map.get("configContentId") != null){
                query.addCriteria(Criteria.where("configContentId").is(map.get("configContentId")));
            }
            if (map.get("maintenanceFileId") != null) {
                // A one-element array with $in matches tasks where any device carries that
                // maintenanceFileId.
                query.addCriteria(Criteria.where("devices.maintenanceFileId").in(new Object[]{(String) map.get("maintenanceFileId")}));
            }
            if (map.get("customViewConfig") != null) {
                // The flag is negated and excluded with $nin. For true this becomes nin [false],
                // which matches documents where the field is true or absent. For false it becomes
                // nin [true], which matches false or absent.
                query.addCriteria(Criteria.where("customViewConfig").nin(Lists.newArrayList(!(Boolean)map.get("customViewConfig"))));
            }
            // Each time range is inclusive at both ends, and either bound may be given alone. Both
            // bounds are chained onto one Criteria for the same field, so they form a single range
            // condition.
            if (map.get("createTimeFrom") != null || map.get("createTimeTo") != null) {
                Criteria criteria = Criteria.where("createTime");
                if (map.get("createTimeFrom") != null) {
                    criteria = criteria.gte(map.get("createTimeFrom"));
                }
                if (map.get("createTimeTo") != null) {
                    criteria.lte(map.get("createTimeTo"));
                }
                query.addCriteria(criteria);
            }
            if (map.get("startTimeFrom") != null || map.get("startTimeTo") != null) {
                Criteria criteria = Criteria.where("startTime");
                if (map.get("startTimeFrom") != null) {
                    criteria = criteria.gte(map.get("startTimeFrom"));
                }
                if (map.get("startTimeTo") != null) {
                    criteria = criteria.lte(map.get("startTimeTo"));
                }
                query.addCriteria(criteria);
            }
            if (map.get("nextExecuteTimeFrom") != null || map.get("nextExecuteTimeTo") != null) {
                Criteria criteria = Criteria.where("nextExecuteTime");
                if (map.get("nextExecuteTimeFrom") != null) {
                    criteria = criteria.gte(map.get("nextExecuteTimeFrom"));
                }
                if (map.get("nextExecuteTimeTo") != null) {
                    criteria = criteria.lte(map.get("nextExecuteTimeTo"));
                }
                query.addCriteria(criteria);
            }
            if (map.get("endTimeFrom") != null || map.get("endTimeTo") != null) {
                Criteria criteria = Criteria.where("endTime");
                if (map.get("endTimeFrom") != null) {
                    criteria = criteria.gte(map.get("endTimeFrom"));
                }
                if (map.get("endTimeTo") != null) {
                    criteria = criteria.lte(map.get("endTimeTo"));
                }
                query.addCriteria(criteria);
            }
            // The overdue condition is added as one $or criterion, so it is ANDed with all the
            // other filters.
            if(map.get("overTime") != null && Boolean.TRUE.equals(map.get("overTime"))){
                query.addCriteria(createOverTimeQuery());
            }
            Integer pageNo = null;
            Integer pageSize = null;
            // Paging is applied only when both values are positive. pageNo is 1-based, so pageNo 3
            // with pageSize 20 becomes PageRequest.of(2, 20), which skips 40 documents and returns
            // up to 20.
            if (map != null && map.get("pageNo") != null) {
                if ((int) map.get("pageNo") > 0) {
                    pageNo = (int) map.get("pageNo");
                }
            }
            if (map != null && map.get("pageSize") != null) {
                if ((int) map.get("pageSize") > 0) {
                    pageSize = (int) map.get("pageSize");
                }
            }
            if (pageNo != null && pageSize != null) {
                query.with(PageRequest.of(pageNo - 1, pageSize));
            }
            List<Sort.Order> orderList = new ArrayList<>();
            if (map != null && map.get("sorts") != null) {
                Map<String, String> sorts = (Map<String, String>) map.get("sorts");

                Iterator<Map.Entry<String, String>> it = sorts.entrySet().iterator();
                Sort.Order order = null;
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // Only "ASC", in any letter case, sorts ascending. Any other value, including
                    // null, sorts descending. Sort priority follows the iteration order of the
                    // supplied map.
                    if ("ASC".equalsIgnoreCase(value)) {
                        order = new Sort.Order(Sort.Direction.ASC, key);
                    } else {
                        order = new Sort.Order(Sort.Direction.DESC, key);
                    }
                    orderList.add(order);
                }
                query.with(Sort.by(orderList));
            }
        }
    }
}
