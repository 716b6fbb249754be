/*
 * Stores Task objects as JSON documents in the DView8_Task table through the generic
 * DViewPersistencePostgresDB base, keyed by taskId. Most lookups follow one path: non-empty
 * arguments become entries in a map keyed by {field, operator} pairs, SqlConditionBuilder turns
 * that map into a where clause plus bind parameters, and executeQuery runs the assembled SELECT.
 * Changes go through updateById with a map of only the fields to write, or through updateMulti for
 * condition-based updates. Time filters format a Date as ISO-8601 text with an offset and compare
 * it with the stored text. Single-result queries return the first row of an ordered result, or
 * null.
 */
package com.drarano.dview8.database.repository.task.postgres;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.task.TaskPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class TaskPostgresDB extends DViewPersistencePostgresDB<Task,String> implements TaskPersistence {

    @Override
    public Task queryTaskById(String taskId) {

        return super.selectById(taskId);
    }

    @Override
    public void addTask(Task task) {
        super.insert(task);
    }

    @Override
    public void modifyTaskById(Task task) {
        // bean2Map turns the whole task into a field map, so the update sends every bean field,
        // not only the changed ones.
        Map<String,Object> map = super.bean2Map(task);

        super.updateById(task.getTaskId(), map);
    }

    @Override
    public void removeTaskById(String taskId) {
        super.deleteById(taskId);
    }

    @Override
    public void addTasks(List<Task> tasks) {
        super.batchInsert(tasks);
    }

    @Override
    public void batchUpdateTaskStatus(List<String> taskIds, String status) {

        List<Task> tasks = super.selectAllByIds(taskIds);
        // selectAllByIds gives null for an empty id list: nothing to update
        if (tasks == null) {
            return;
        }

        // One map holding only taskStatus is shared by every update. Each task costs its own
        // updateById call, so n ids mean the select plus n round trips.
        Map<String, Object> updateMap = new HashMap<>();
        updateMap.put("taskStatus",status);

        for(Task task:tasks){
            super.updateById(task.getTaskId(),updateMap);
        }
    }

    @Override
    public Task queryByTypeAndBusinessId(String type, String businessId) {
        // Keys are new String arrays, which hash by identity, so iteration order over the
        // conditions is not fixed. The where clause and its parameters are both read from the same
        // builder below, which keeps them together.
        Map<String[],Object> conditionMap = new HashMap<>();

        // An empty type or business id adds no condition, so an empty argument widens the search
        // instead of matching empty values.
        if (!Utils.isEmpty(type)){
            conditionMap.put(new String[]{"taskType", "equal"}, type);
        }
        if (!Utils.isEmpty(businessId)){
            conditionMap.put(new String[]{"businessId", "equal"}, businessId);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        // updateTime is sorted as text, which follows time order only while the stored values
        // share this class's fixed-width format. The first row is therefore the oldest matching
        // task.
        String sql = " SELECT document FROM DView8_Task " + whereSql +
                " ORDER BY document->> 'updateTime' ASC ";
        List<Task> tasks = super.executeQuery(new ArrayList<>(), sql, params);

        if (tasks.size() == 0){
            return null;
        }

        Task task = tasks.get(0);
        return task;
    }

    @Override
    public List<Task> selectBytaskIds(List<String> taskIds) {

        return super.selectAllByIds(taskIds);
    }

    @Override
    public List<Task> queryByStatus(String status) {

        Map<String[],Object> conditionMap = new HashMap<>();

        if (!Utils.isEmpty(status)){
            conditionMap.put(new String[]{"taskStatus", "equal"}, status);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM DView8_Task " + whereSql;
        List<Task> tasks = super.executeQuery(new ArrayList<>(), sql, params);

        return tasks;
    }

    @Override
    public List<Task> queryByStatusAndTypes(String status, List<String> types,boolean flag) {

        Map<String[],Object> conditionMap = new HashMap<>();

        if (!Utils.isEmpty(status)){
            conditionMap.put(new String[]{"taskStatus", "equal"}, status);
        }
        if (!Utils.isEmpty(types)){
            // flag chooses between inclusion and exclusion. True keeps tasks whose taskType is in
            // the list, and false keeps the others.
            if (flag){
                conditionMap.put(new String[]{"taskType", "in"}, types);
            }else {
                conditionMap.put(new String[]{"taskType", "notIn"}, types);
            }
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM DView8_Task " + whereSql;
        List<Task> tasks = super.executeQuery(new ArrayList<>(), sql, params);

        return tasks;
    }

    @Override
    public List<Task> queryByStatusAndType(String status, String type) {
        Map<String[],Object> conditionMap = new HashMap<>();

        if (!Utils.isEmpty(status)){
            conditionMap.put(new String[]{"taskStatus", "equal"}, status);
        }
        if (!Utils.isEmpty(type)){
            conditionMap.put(new String[]{"taskType", "equal"}, type);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM DView8_Task " + whereSql;
        List<Task> tasks = super.executeQuery(new ArrayList<>(), sql, params);

        return tasks;
    }

    @Override
    public List<Task> queryByStatusAndTypeAndProbeId(String status, String type, String probeId) {
        Map<String[], Object> conditionMap = new HashMap<>();

        if (!Utils.isEmpty(status)) {
            conditionMap.put(new String[]{"taskStatus", "equal"}, status);
        }
        if (!Utils.isEmpty(type)) {
            conditionMap.put(new String[]{"taskType", "equal"}, type);
        }
        if (!Utils.isEmpty(probeId)) {
            conditionMap.put(new String[]{"probeId", "equal"}, probeId);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM DView8_Task " + whereSql;
        List<Task> tasks = super.executeQuery(new ArrayList<>(), sql, params);

        return tasks;
    }

    @Override
    public void removeTaskByCreateTimeAndStatus(Date createTime, String status) {
        // With neither filter the delete would have no condition at all, so the call returns
        // without touching the table.
        if (Utils.isEmpty(status) && createTime == null)
            return;

        Map<String[], Object> conditionMap = new HashMap<>();
        if (!Utils.isEmpty(status)) {
            conditionMap.put(new String[]{"taskStatus", "equal"}, status);
        }
        if (createTime != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(createTime);
            // The cutoff is two hours before createTime. For 10:00, only tasks created before
            // 08:00 are removed, together with the status match when a status is given.
            calendar.add(Calendar.MINUTE, -120);
            Date date = calendar.getTime();
            // A new SimpleDateFormat is made per call because the class is not thread-safe. The
            // pattern gives ISO-8601 with milliseconds and offset, e.g. T08:00:00.000+08:00, which
            // is compared as text with the stored createTime.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
            String timeString = sdf.format(date);
            conditionMap.put(new String[]{"createTime", "less"}, timeString);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        super.deleteByCondition(whereSql, params);
    }

    @Override
    public void updateTaskStatus(String taskId, String status) {

        Map<String, Object> updateMap = new HashMap<>();
        // Only taskStatus is placed in the update map for this task id.
        updateMap.put("taskStatus", status);

        super.updateById(taskId,updateMap);
    }

    @Override
    public Task queryTaskByStatusAndProbeIdAndDate(String status, String probeId, Date startTime, List<String> taskTypes,boolean flag) {

        Map<String[], Object> conditionMap = new HashMap<>();
        if (!Utils.isEmpty(status)){
            conditionMap.put(new String[]{"taskStatus", "equal"}, status);
        }
        if(startTime != null){
            Calendar calendar  =  Calendar.getInstance();
            calendar.setTime(startTime);
            // The look-back is 15 minutes: with a startTime of 10:00, tasks updated after 09:45
            // qualify.
            calendar.add(Calendar.MINUTE, -15);
            Date date = calendar.getTime();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
            String timeString = sdf.format(date);
            conditionMap.put(new String[]{"updateTime", "greater"}, timeString);
        }
        if (!Utils.isEmpty(probeId)){
            conditionMap.put(new String[]{"probeId", "equal"}, probeId);
        }
        if (!Utils.isEmpty(taskTypes)){
            if (flag){
                conditionMap.put(new String[]{"taskType", "in"}, taskTypes);
            }else {
                conditionMap.put(new String[]{"taskType", "notIn"}, taskTypes);
            }
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        // Ascending updateTime makes the returned task the one updated longest ago within that
        // window.
        String sql = " SELECT document FROM DView8_Task " + whereSql +
                " ORDER BY document ->> 'updateTime' ASC ";
        List<Task> tasks = super.executeQuery(new ArrayList<>(), sql, params);

        if (tasks.size() == 0){
            return null;
        }

        Task task = tasks.get(0);
        return task;
    }

    @Override
    public List<Task> selectByStatusAndProbeId(String status, String probeId, String taskType) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditionMap = new HashMap<>();
        if (!Utils.isEmpty(status)) {
            conditionMap.put(new String[]{"taskStatus", "equal"}, status);
        }
        if (!Utils.isEmpty(probeId)) {
            conditionMap.put(new String[]{"probeId", "equal"}, probeId);
        }
        if (!Utils.isEmpty(taskType)) {
            conditionMap.put(new String[]{"taskType", "equal"}, taskType);
        }

        // The window is always the last 15 minutes before now, whatever the arguments.
        // Calendar.getTime never returns null, so this createTime condition is always added.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.MINUTE, -15);
        Date date = calendar.getTime();

        if (date != null) {
            conditionMap.put(new String[]{"createTime", "greater"}, sdf.format(date));
        }


        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        // At most five rows come back, and with no ORDER BY, which five is up to the database.
        String sql = " SELECT document FROM DView8_Task " + whereSql +
                " LIMIT 5 ";

        List<Task> tasks = super.executeQuery(new ArrayList<>(), sql, params);
        return tasks;
    }

    @Override
    public List<Task> selectByConditions(Map<String, Object> condition) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> conditionMap = new HashMap<>();
        // taskStatus and taskTypes are used only when given as Lists; a single string value is
        // ignored. condition itself must not be null, or the first get throws.
        if (null != condition.get("taskStatus") && condition.get("taskStatus") instanceof List) {
            conditionMap.put(new String[]{"taskStatus","in"}, condition.get("taskStatus"));
        }

        if (null != condition.get("taskTypes") && condition.get("taskTypes") instanceof List) {
            conditionMap.put(new String[]{"taskType", "in"}, condition.get("taskTypes"));
        }
        if (null != condition.get("handlerId")) {
            // Any handlerId object is turned into text and tested against handlerIds with the
            // notIn operator.
            conditionMap.put(new String[]{"handlerIds", "notIn"}, condition.get("handlerId").toString());
        }
        // As in selectByStatusAndProbeId, only tasks created in the last 15 minutes before now are
        // considered.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.MINUTE, -15);
        Date date = calendar.getTime();
        if (date != null) {
            conditionMap.put(new String[]{"createTime", "greater"}, sdf.format(date));
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM DView8_Task " + whereSql;

        List<Task> tasks = super.executeQuery(new ArrayList<>(), sql, params);
        return tasks;

    }

    @Override
    public void addHandler(List<String> taskIds, String handlerId) {

        Map<String[], Object> conditionMap = new HashMap<>();

        // The listed tasks are selected first, so ids with no stored task are skipped without
        // error.
        conditionMap.put(new String[]{"taskId", "in"}, taskIds);

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM DView8_Task " + whereSql;

        List<Task> tasks = super.executeQuery(new ArrayList<>(), sql, params);

        for(Task task:tasks){
            List<String> handlerIds = task.getHandlerIds();
            // A task with no handlers gets a new list. The id is appended without checking whether
            // it is already there, so adding the same handler twice stores it twice. Each task is
            // then written back with its own update.
            if (handlerIds==null){
                handlerIds = new ArrayList<>();
            }
            handlerIds.add(handlerId);

            Map<String, Object> updateMap = new HashMap<>();
            updateMap.put("handlerIds",handlerIds);

            super.updateById(task.getTaskId(),updateMap);
        }
    }

    @Override
    public Task queryLastByTypeAndBusinessId(String type, String businessId) {
        Map<String[], Object> conditionMap = new HashMap<>();

        if (!Utils.isEmpty(businessId)) {
            conditionMap.put(new String[]{"businessId", "equal"}, businessId);
        }
        if (!Utils.isEmpty(type)) {
            conditionMap.put(new String[]{"taskType", "equal"}, type);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereSql = sqlConditionBuilder.getWhereClause();
        Object[] params = sqlConditionBuilder.getParameters();

        // Descending updateTime puts the most recently updated match first, the reverse of
        // queryByTypeAndBusinessId.
        String sql = " SELECT document FROM DView8_Task " + whereSql +
                " ORDER BY document ->> 'updateTime' DESC";

        List<Task> tasks = super.executeQuery(new ArrayList<>(), sql, params);
        if (tasks.size()==0){
            return null;
        }else {
            Task task = tasks.get(0);
            return task;
        }
    }

    @Override
    public List<Task> queryTaskByStatusAndProbeIdAndDate(String status, String probeId, Date nowDate, int update) {

        // update is placed into the SQL as the LIMIT through %d, which accepts only integer
        // values. Every other value is a bound parameter.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        // values are passed as bind parameters; jsonb_exists is the function form of the jsonb ? operator
        String sql = String.format("SELECT document FROM DView8_Task WHERE jsonb_exists(document-> 'taskStatus', ?) " +
                        "AND jsonb_exists(document-> 'probeId', ?) " +
                        "AND document->> 'updateTime' > ? LIMIT %d",
                update);

        // String.valueOf turns a null status or probeId into the text "null", and a null nowDate
        // makes format throw. updateTime is compared as text, so only tasks updated strictly after
        // nowDate match.
        List<Task> tasks = super.executeQuery(new ArrayList<>(), sql,
                String.valueOf(status), String.valueOf(probeId), sdf.format(nowDate));

        return tasks;
    }

    @Override
    public void updateTaskStatusByIds(List<String> taskIds, String taskStatus) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        Map<String[], Object> conditionMap = new HashMap<>();
        conditionMap.put(new String[]{"taskId", "in"}, taskIds);
        // Tasks whose status is already "2" are left out of the change, so they keep both their
        // status and their updateTime.
        conditionMap.put(new String[]{"taskStatus", "notEqual"}, "2");

        Map<String, Object> updateMap = new HashMap<>();
        // updateTime is set to the current time in the same text format that the queries in this
        // class compare against.
        updateMap.put("updateTime",sdf.format(new Date()));
        updateMap.put("taskStatus",taskStatus);

        super.updateMulti(conditionMap,updateMap);

    }


}
