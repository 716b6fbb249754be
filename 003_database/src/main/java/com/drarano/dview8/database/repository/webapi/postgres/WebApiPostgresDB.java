/*
 * Reads and writes WebApi records in the DView8_WebApi table through persistence helpers inherited
 * from DViewPersistencePostgresDB. It supports lookup by id, single save, a partial update of
 * status fields, a filtered list and a paged query. The list and paged queries both filter through
 * buildQueryConditions, whose map is turned by SqlConditionBuilder into a WHERE clause plus
 * matching parameters. Before sorting, both queries rename an "ip" sort key to "ipAlias".
 */
package com.drarano.dview8.database.repository.webapi.postgres;

import com.drarano.dview8.common.model.server.WebApi;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.webapi.WebApiPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class WebApiPostgresDB extends DViewPersistencePostgresDB<WebApi, String> implements WebApiPersistence {

    @Override
    public WebApi queryWebApiById(String id) {
        return selectById(id);
    }

    @Override
    public void saveWebApi(WebApi webApi) {
        // The inherited saveOrUpdate takes a list, so the single entity is wrapped in a
        // one-element list.
        List<WebApi> entities = new ArrayList<>();
        entities.add(webApi);
        super.saveOrUpdate(entities);
    }

    @Override
    public void updateWebApiUpdateTime(WebApi webApi) {
        // The formatter is built on each call, so SimpleDateFormat, which is not thread-safe, is
        // never shared between threads. The pattern gives milliseconds and a zone offset, for
        // example a value ending in ".123+08:00".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        Map<String, Object> webApiMap = new HashMap<>();
        // updateTime is always the current server time; any time already set on the passed WebApi
        // is ignored.
        webApiMap.put("updateTime", simpleDateFormat.format(new Date()));
        webApiMap.put("port", webApi.getPort());
        webApiMap.put("serverType", webApi.getServerType());
        webApiMap.put("status", webApi.getStatus());
        webApiMap.put("isOnline", webApi.getIsOnline());

        // When ip is empty, both ip and ipAlias are left out of the map. ipAlias is the IpUtils
        // form of ip and is the column that sorting by "ip" actually uses.
        if (!Utils.isEmpty(webApi.getIp())) {
            webApiMap.put("ip", webApi.getIp());
            webApiMap.put("ipAlias", IpUtils.formatIp2Ipv6NoColon(webApi.getIp()));
        }

        // The row is keyed by serverId, so the passed WebApi must carry it.
        this.updateById(webApi.getServerId(), webApiMap);
    }

    @Override
    public List<WebApi> queryAllWebApi() {
        return selectAll();
    }

    @Override
    public PageUtils<WebApi> pageWebApis(Integer pageNum, Integer pageSize, WebApi webApi, Map<String, String> sortParams) {

        // Defaults for missing or non-positive paging: pageNum 0 with pageSize null becomes page 1
        // with 10 rows.
        if (pageNum == null || pageNum <= 0) {
            pageNum = 1;
        }

        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }

        if (sortParams == null) {
            sortParams = new HashMap<>();
        }

        // When the caller passes a map, it is changed in place: an "ip" entry moves to "ipAlias"
        // with the same direction.
        if (!Utils.isEmpty(sortParams)) {
            if (sortParams.containsKey("ip")){
                sortParams.put("ipAlias",sortParams.get("ip"));
                sortParams.remove("ip");
            }
        }else {
            //默认根据webApi状态降序排序
            sortParams.put("status", "DESC");
        }

        //sql语句排序与分页限制
        String sort_limit_Str = sqlSortString(sortParams, pageNum, pageSize);

        //查询条件Map
        Map<String[], Object> conditions = buildQueryConditions(webApi);


        // The WHERE clause and the parameter array come from the same builder after addConditions,
        // so the placeholders line up with the parameters in order.
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String sqlConditionStr = sqlConditionBuilder.getWhereClause();
        Object[] sqlParameters = sqlConditionBuilder.getParameters();
        String sql = " SELECT document FROM DView8_WebApi " + sqlConditionStr + sort_limit_Str;

        List pristineList =  new ArrayList();
        List<WebApi> webApiList = this.executeQuery(pristineList,sql,sqlParameters);

        // The total reuses the same WHERE clause and parameters without sort or limit, and is
        // counted by loading every matching row and taking its size.
        String totalSql = " SELECT document FROM DView8_WebApi " + sqlConditionStr;
        List<WebApi> allMatchList = this.executeQuery(new ArrayList(), totalSql, sqlParameters);

        PageUtils<WebApi> pageUtils = new PageUtils<>();
        pageUtils.setTotal(allMatchList.size());
        pageUtils.setContent(webApiList);

        return pageUtils;
    }



    @Override
    public void updateWebApis(List<WebApi> webApiList) {
        this.batchUpdateById(webApiList);
    }

    @Override
    public List<WebApi> queryWebApis(WebApi webApi,Map<String, String> sortParams) {

        //查询条件
        Map<String[], Object> conditions = buildQueryConditions(webApi);

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditions);
        String sqlStr = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();

        if (sortParams == null) {
            sortParams = new HashMap<>();
        }

        if (!Utils.isEmpty(sortParams)) {
            if (sortParams.containsKey("ip")){
                sortParams.put("ipAlias",sortParams.get("ip"));
                sortParams.remove("ip");
            }
        }else {
            // With no sort keys given, this list is ordered by updateTime descending, while
            // pageWebApis defaults to status descending.
            sortParams.put("updateTime","DESC");
        }

        //sql语句排序，不分页
        String sort_limit_Str = sqlSortString(sortParams, null, null);
        String sql = "SELECT document FROM DView8_WebApi " + sqlStr + sort_limit_Str;
        List pristineList = new ArrayList();
        List<WebApi> webApiList = executeQuery(pristineList, sql, parameters);

        return webApiList;
    }

    /**
     * 构建查询条件
     * @param webApi 查询条件对象，可为null
     * @return 以{字段名, 匹配方式}为键的条件Map
     */
    private Map<String[],Object> buildQueryConditions(WebApi webApi){
        // Each key is a fresh String[] of {field, match mode}; arrays hash by identity, so every
        // put adds a new entry. A null webApi or all-empty fields give an empty map. Text fields
        // use "regex" matching; isOnline, port and status use "equal".
        Map<String[],Object> conditions = new HashMap<>();
        if(webApi != null) {
            if(webApi.getIsOnline() != null){
                conditions.put(new String[]{"isOnline", "equal"}, webApi.getIsOnline());
            }

            if(!Utils.isEmpty(webApi.getIp())){
                conditions.put(new String[]{"ip", "regex"}, webApi.getIp());
            }

            if(webApi.getPort() != null){
                conditions.put(new String[]{"port", "equal"}, webApi.getPort());
            }

            if(!Utils.isEmpty(webApi.getLocation())){
                conditions.put(new String[]{"location", "regex"}, webApi.getLocation());
            }

            if(!Utils.isEmpty(webApi.getOsName())){
                conditions.put(new String[]{"osName", "regex"}, webApi.getOsName());
            }

            if(!Utils.isEmpty(webApi.getServerName())){
                conditions.put(new String[]{"serverName", "regex"}, webApi.getServerName());
            }

            if(!Utils.isEmpty(webApi.getStatus())){
                conditions.put(new String[]{"status", "equal"}, webApi.getStatus());
            }

            if(!Utils.isEmpty(webApi.getSysDescription())){
                conditions.put(new String[]{"sysDescription", "regex"}, webApi.getSysDescription());
            }
        }

        return conditions;
    }
}
