/*
 * Keeps probe records as JSON documents in the DView8_Probe table, on top of the generic
 * PostgreSQL persistence base class that does the id-based reads, inserts, updates and deletes.
 * Search methods collect optional filters in a map keyed by a {field, operator} pair, let
 * SqlConditionBuilder turn it into a WHERE clause with a matching parameter array, and append that
 * to a fixed SELECT, with sqlSortString adding sort and paging text. Other lookups write the WHERE
 * text directly against the document column. Partial updates pass a map of only the changed fields
 * to updateById, updateFirst or updateMulti.
 */
package com.drarano.dview8.database.repository.probe.postgresdb;

import com.drarano.dview8.common.dto.monitor.ServiceInfoDto;
import com.drarano.dview8.common.model.probe.Probe;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.probe.ProbePersistence;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ProbePostgresDB  extends DViewPersistencePostgresDB<Probe,String> implements ProbePersistence {

    @Override
    public Probe selectProbeById(String probeId) {
        return super.selectById(probeId);
    }

    @Override
    public void updateProbes(List<Probe> updThisProbeList) {
        super.batchUpdateById(updThisProbeList);
    }

    /**
     * Converts the whole probe to a field map and updates the row keyed by its probeId; the result
     * is the constant 1, whatever the base update affected.
     */
    @Override
    public long updateProbeById(Probe probe) {
        Map<String, Object> params = super.bean2Map(probe);
        super.updateById(probe.getProbeId(), params);
        return 1;
    }

    @Override
    public void insertProbes(List<Probe> insertThisProbeList) {
        super.batchInsert(insertThisProbeList);
    }

    @Override
    public void deleteProbeById(String probeId) {
        super.deleteById(probeId);
    }

    @Override
    public List<Probe> queryAll() {
        return super.selectAll();
    }

    @Override
    public Integer likeCount(Probe condition) {
       // Each key is a fresh String[] of {field, operator}; arrays hash by identity, so keys never
       // collide and every filter that is set stays in the map. Text fields use regex, while
       // isOnline, probeId, port and status use equal. A null condition adds no filters.
       Map<Object, Object> map = new HashMap<>();
        if (condition != null) {
            if (!Utils.isEmpty(condition.getAssociationCode())) map.put(new String[]{"associationCode","regex"}, condition.getAssociationCode());
            if (condition.getIsOnline() != null) map.put(new String[]{"isOnline","equal"}, condition.getIsOnline());
            if (!Utils.isEmpty(condition.getCoreServerIp())) map.put(new String[]{"coreServerIp","regex"}, condition.getCoreServerIp());
            if (!Utils.isEmpty(condition.getIp())) map.put(new String[]{"ip","regex"}, condition.getIp());
            if (!Utils.isEmpty(condition.getLocation())) map.put(new String[]{"location","regex"}, condition.getLocation());
            if (!Utils.isEmpty(condition.getOsName())) map.put(new String[]{"osName","regex"}, condition.getOsName());
            if (!Utils.isEmpty(condition.getProbeId())) map.put(new String[]{"probeId","equal"}, condition.getProbeId());
            if (condition.getPort() != null) map.put(new String[]{"port","equal"}, condition.getPort());
            if (!Utils.isEmpty(condition.getProbeName())) map.put(new String[]{"probeName","regex"}, condition.getProbeName());
            if (!Utils.isEmpty(condition.getStatus())) map.put(new String[]{"status","equal"}, condition.getStatus());
            if (!Utils.isEmpty(condition.getSysDescription())) map.put(new String[]{"sysDescription","regex"}, condition.getSysDescription());
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String whereClause = builder.getWhereClause();
        Object[] parameters = builder.getParameters();
        String sql = " SELECT count(*) FROM DView8_Probe ";
        // The base count returns a long, narrowed here to int for the interface.
        return (int) count(sql + whereClause, parameters);
    }

    @Override
    public List<Probe> queryProbeWithPage(Probe condition, Integer page, Integer rows, Map<String, String> sortCondition){
        // Same filter set as likeCount, so a page and its total count agree for the same
        // condition.
        Map<Object, Object> map = new HashMap<>();
        if(condition != null) {
            if(!Utils.isEmpty(condition.getAssociationCode())) map.put(new String[]{"associationCode","regex"}, condition.getAssociationCode());
            if(condition.getIsOnline() != null) map.put(new String[]{"isOnline","equal"}, condition.getIsOnline());
            if(!Utils.isEmpty(condition.getCoreServerIp())) map.put(new String[]{"coreServerIp","regex"}, condition.getCoreServerIp());
            if(!Utils.isEmpty(condition.getIp())) map.put(new String[]{"ip","regex"}, condition.getIp());
            if(!Utils.isEmpty(condition.getLocation())) map.put(new String[]{"location","regex"}, condition.getLocation());
            if(!Utils.isEmpty(condition.getOsName())) map.put(new String[]{"osName","regex"}, condition.getOsName());
            if(!Utils.isEmpty(condition.getProbeId())) map.put(new String[]{"probeId","equal"}, condition.getProbeId());
            if(condition.getPort() != null) map.put(new String[]{"port","equal"}, condition.getPort());
            if(!Utils.isEmpty(condition.getProbeName())) map.put(new String[]{"probeName","regex"}, condition.getProbeName());
            if(!Utils.isEmpty(condition.getStatus())) map.put(new String[]{"status","equal"}, condition.getStatus());
            if(!Utils.isEmpty(condition.getSysDescription())) map.put(new String[]{"sysDescription","regex"}, condition.getSysDescription());
        }
        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String whereClause = builder.getWhereClause();
        Object[] parameters = builder.getParameters();
        // With no sort given, probes are ordered by status descending.
        if(Utils.isEmpty(sortCondition)){
            sortCondition = new HashMap<>();
            sortCondition.put("status","DESC");
        }
        // Sort keys ip and coreServerIp are renamed to ipAlias and coreServerIpAlias, keeping the
        // direction; for example {ip: ASC} becomes {ipAlias: ASC}. A non-empty map from the caller
        // is changed in place.
        if(sortCondition.containsKey("ip")){
            sortCondition.put("ipAlias",sortCondition.get("ip"));
            sortCondition.remove("ip");
        }
        if(sortCondition.containsKey("coreServerIp")){
            sortCondition.put("coreServerIpAlias",sortCondition.get("coreServerIp"));
            sortCondition.remove("coreServerIp");
        }
        // The sort and paging text is appended after the WHERE clause, so it must come last in the
        // statement.
        String sortString = sqlSortString(sortCondition, page, rows);
        String sql = " SELECT document FROM DView8_Probe ";
        return executeQuery(new ArrayList(), sql + whereClause + sortString, parameters);
    }

    @Override
    public Probe selectByName(String probeName) {
        String sql = " SELECT document FROM DView8_Probe ";
        // With an empty name no WHERE is added, so the method returns the first probe of the whole
        // table, or null if the table is empty.
        if(!Utils.isEmpty(probeName)) sql += " WHERE document -> 'probeName' ?? ?";
        List<Probe> lists = Utils.isEmpty(probeName) ? executeQuery(new ArrayList(), sql) : executeQuery(new ArrayList(), sql, probeName);
        if (lists.size()==0){
            return null;
        }else{
            return lists.get(0);
        }
    }

    @Override
    public void updateProbeLocationAndName(Probe probe) {
        // Only these two keys are written; both are put even when the value is null.
        Map<String,Object> modifyColumns =  new HashMap<>();
        modifyColumns.put("location",probe.getLocation());
        modifyColumns.put("probeName",probe.getProbeName());
        updateById(probe.getProbeId(),modifyColumns);
    }

    @Override
    public void modifyProbeDiscoverDeviceCount(String probeId, Integer discoverDeviceCount) {
        Map<String,Object> modifyColumn = new HashMap<>();
        modifyColumn.put("discoverDeviceCount",discoverDeviceCount);
        // The count change also stamps updateTime with the current time.
        modifyColumn.put("updateTime",new Date());
        updateById(probeId,modifyColumn);
    }

    @Override
    public Long countProbeByConditions(ServiceInfoDto serviceInfoDto) {
        Map<Object,Object> map = new HashMap<>();
        // The probeId in-filter is added unconditionally, unlike the other filters, which are
        // skipped when empty.
        map.put(new String[]{"probeId","in"}, serviceInfoDto.getIds());
        if(!Utils.isEmpty(serviceInfoDto.getName()))  map.put(new String[]{"probeName","regex"}, serviceInfoDto.getName());
        if(!Utils.isEmpty(serviceInfoDto.getIp())) map.put(new String[]{"ip","regex"}, serviceInfoDto.getIp());
        if (null != serviceInfoDto.getPort())  map.put(new String[]{"port","equal"}, serviceInfoDto.getPort());
        if (!Utils.isEmpty(serviceInfoDto.getStatus())) map.put(new String[]{"status","equal"}, serviceInfoDto.getStatus());
        if (!Utils.isEmpty(serviceInfoDto.getLocation())) map.put(new String[]{"location","regex"}, serviceInfoDto.getLocation());

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String whereClause = builder.getWhereClause();
        Object[] parameters = builder.getParameters();
        String sql = " SELECT count(*) FROM DView8_Probe ";
        return count(sql + whereClause, parameters);
    }

    @Override
    public List<Probe> selectProbeByConditions(ServiceInfoDto serviceInfoDto, Integer page, Integer rows) {
        Map<Object,Object> map = new HashMap<>();
        map.put(new String[]{"probeId","in"}, serviceInfoDto.getIds());
        if(!Utils.isEmpty(serviceInfoDto.getName()))  map.put(new String[]{"probeName","regex"}, serviceInfoDto.getName());
        if(!Utils.isEmpty(serviceInfoDto.getIp())) map.put(new String[]{"ip","regex"}, serviceInfoDto.getIp());
        if (null != serviceInfoDto.getPort())  map.put(new String[]{"port","equal"}, serviceInfoDto.getPort());
        if (!Utils.isEmpty(serviceInfoDto.getStatus())) map.put(new String[]{"status","equal"}, serviceInfoDto.getStatus());
        if (!Utils.isEmpty(serviceInfoDto.getLocation())) map.put(new String[]{"location","regex"}, serviceInfoDto.getLocation());

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String whereClause = builder.getWhereClause();
        Object[] parameters = builder.getParameters();
        // No sort fields are passed, only page and rows.
        String sortString = sqlSortString(null, page, rows);
        String sql = " SELECT document FROM DView8_Probe ";
        return executeQuery(new ArrayList(), sql + whereClause + sortString, parameters);
    }

    @Override
    public List<Probe> queryDV7UpgradeProbe() {
        String sql = " SELECT document FROM DView8_Probe ";
        // Selects probes whose source document value matches DView7; no parameter is bound here.
        String whereSql = " WHERE document -> 'source' ? 'DView7'";
        return executeQuery(new ArrayList(), sql + whereSql);
    }

    @Override
    public void removeMigrationData() {
        String sql = " SELECT document FROM DView8_Probe ";
        // ~* is a case-insensitive regex match on the probeId text: ids that start with 000000-
        // and end with -000000.
        String whereSql = " WHERE document ->> 'probeId' ~* '^000000-.*?-000000$'";
        List<Probe> lists = executeQuery(new ArrayList(), sql + whereSql);
        // Each match is deleted by id, one statement per probe.
        for(Probe accountTmp:lists){
            super.deleteById(accountTmp.getProbeId());
        }
    }

    @Override
    public List<Probe> selectByIp(String probeIp) {
        String sql = " SELECT document FROM DView8_Probe ";
        // An empty ip returns every probe.
        if(!Utils.isEmpty(probeIp)){
            String whereSql = " WHERE document -> 'ip' ?? ?";
            return executeQuery(new ArrayList(), sql + whereSql, probeIp);
        }else{
            return executeQuery(new ArrayList(), sql);
        }
    }

    @Override
    public List<Probe> queryByIds(List<String> ids, String ... fields) {
        Map<Object,Object> map = new HashMap<>();
        // With no ids the IN filter is left out, so every probe is read.
        if(!Utils.isEmpty(ids))  map.put(new String[]{"probeId","in"}, ids);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String whereClause = builder.getWhereClause();
        Object[] parameters = builder.getParameters();
        String sql = " SELECT document FROM DView8_Probe ";

        // The requested field names become the first argument of executeQuery; the other queries
        // pass an empty list in that place.
        List<String> fieldList = new ArrayList<>();
        for(String fieldTmp: fields){
            fieldList.add(fieldTmp);
        }
        return executeQuery(fieldList, sql + whereClause, parameters);
    }

    @Override
    public String queryLocalProbeId() {
        String sql = "SELECT document FROM DView8_Probe ";
        // Case-insensitive match on ids starting with LocalProbe-.
        String whereSql = " WHERE   document ->> 'probeId' ~* '^LocalProbe-.*?$' ";
        List<Probe> probeList= executeQuery(new ArrayList(), sql + whereSql);
        // Falls back to the literal LocalProbe when no such row exists; otherwise the first match
        // in database order.
        return probeList.size() == 0 ? "LocalProbe" : probeList.get(0).getProbeId();
    }

    @Override
    public Probe queryById(String probeId, String... fields) {
        // An empty id returns null without touching the database.
        if(Utils.isEmpty(probeId)){
            return null;
        }
        String sql = " SELECT document FROM DView8_Probe ";
        String whereSql = " WHERE document -> 'probeId' ?? ?";

        List<String> fieldList = new ArrayList<>();
        for(String fieldTmp: fields){
            fieldList.add(fieldTmp);
        }
        List<Probe> probeList = executeQuery(fieldList, sql + whereSql, probeId.replace("'","''"));
        if(probeList.size() == 0){
            return null;
        }else{
            return probeList.get(0);
        }
    }

    /**
     * 根据探针id刷新对应得探针的更新时间
     * @param probeIdAndUpdateTimeMap 探针id与更新时间的映射
     * @return 更新条数
     */
    @Override
    public int refreshProbeUpdateTime(Map<String, Date> probeIdAndUpdateTimeMap) {
        // One updateFirst per map entry, each matching on probeId and setting that probe's own
        // time; the returned counts are summed, so three ids of which one has no row give 2 if
        // each update reports the rows it changed. A null or empty map gives 0.
        int effectCount = 0;
        if(!Utils.isEmpty(probeIdAndUpdateTimeMap)){
            for(String probeId : probeIdAndUpdateTimeMap.keySet()){
                Map<String[], Object> whereMap = new HashMap<>();
                whereMap.put(new String[]{"probeId", "equal"}, probeId);
                Map<String, Object> upMap = new HashMap<>();
                upMap.put("updateTime",probeIdAndUpdateTimeMap.get(probeId));
                effectCount += updateFirst(whereMap,upMap);
            }
        }
        return effectCount;
    }

    /**
     * 将探针设为离线
     * @param toBeUpdateProbeIdList 探针id集合
     */
    @Override
    public void offlineProbe(List<String> toBeUpdateProbeIdList) {
        // updateTime is written as text in ISO-8601 form with milliseconds and a zone offset such
        // as +08:00, not as a Date object. A new SimpleDateFormat per call avoids sharing that
        // non-thread-safe class.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String[], Object> whereMap = new HashMap<>();
        // All listed probes get the same three fields in one updateMulti: current time, isOnline
        // false and status offline.
        whereMap.put(new String[]{"probeId", "in"}, toBeUpdateProbeIdList);
        Map<String, Object> setColumn = new HashMap<>();
        setColumn.put("updateTime",dateFormat.format(new Date()));
        setColumn.put("isOnline", false);
        setColumn.put("status", "offline");
        super.updateMulti(whereMap,setColumn);
    }

    /**
     *通过发现中心id查询探针
     */
    @Override
    public List<Probe> queryByCoreServerId(List<String> coreServerIds, String ... fields ) {
        Map<Object,Object> map = new HashMap<>();
        // With no ids, no filter is added and all probes are returned.
        if(!Utils.isEmpty(coreServerIds))  map.put(new String[]{"coreServerId", "in"}, coreServerIds);

        SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(map);
        String whereClause = builder.getWhereClause();
        Object[] parameters = builder.getParameters();
        String sql = " SELECT document FROM DView8_Probe ";

        List<String> fieldList = new ArrayList<>();
        for(String fieldTmp: fields){
            fieldList.add(fieldTmp);
        }
        return executeQuery(fieldList, sql + whereClause, parameters);
    }

    /**
     * 查询当前数据库连接数
     * @return 连接数
     */
    @Override
    public long getDBConnect(){
        // Counts server sessions whose application_name is the PostgreSQL JDBC driver's default
        // name, so sessions that set another name are not counted.
        String sqlSelectCount = "SELECT COUNT(*) FROM pg_stat_activity WHERE application_name = 'PostgreSQL JDBC Driver'";
        long recordCount = 0;
        try {
            // 获取连接
            try (Connection conn =  getPostgresConnectionObj().getConn();
                 Statement statementCount = conn.createStatement();
                 ResultSet resultSetCount = statementCount.executeQuery(sqlSelectCount)) {
                // 提取数据总数
                if (resultSetCount.next()) {
                    // count(*) yields one row, and its single column is the total.
                    recordCount = resultSetCount.getLong(1);
                }
                // Close the result set, statement, and connection
                resultSetCount.close();
                statementCount.close();
                conn.close();
            }
        } catch (SQLException e) {
            // Any SQLException yields 0, the same value as when no sessions are found.
            e.printStackTrace();
            return 0;
        }
        return recordCount;
    }
}
