/*
 * Provides query and update operations for network records kept as JSON documents in the
 * DView8_Network table, on top of the generic PostgreSQL persistence base class. Plain create,
 * delete, update and select-by-id calls go straight to the base class. Filtered reads gather
 * conditions in a map keyed by a field/operator pair, let SqlConditionBuilder render the WHERE
 * clause and parameter array, then append sorting or raw SQL before calling executeQuery or count.
 * Raw jsonb predicates appended after the builder's clause need their parameters appended after
 * the builder's parameters, in placeholder order. Some id and site-name lookups load whole
 * documents and pick the field out in Java, while others read one text column with ->> through the
 * single-column executeQuery overload.
 */
package com.drarano.dview8.database.repository.network.postgresdb;

import com.drarano.dview8.common.model.network.Network;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.network.NetworkPersistence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.stereotype.Component;

@Component
public class NetworkPostgresDB extends DViewPersistencePostgresDB<Network, String> implements NetworkPersistence {

    @Override
    public void createNetwork(Network network) {
        super.insert(network);
    }

    @Override
    public void deleteNetworkById(String networkId) {
        super.deleteById(networkId);
    }

    @Override
    public void updateNetworkById(Network network) {
        // bean2Map turns the whole bean into a field map, and the update is keyed on
        // getNetworkId(), so the bean must carry its network id.
        Map<String, Object> conditionMap = super.bean2Map(network);
        super.updateById(network.getNetworkId(), conditionMap);
    }

    @Override
    public Network queryNetworkById(String networkId) {
        return super.selectById(networkId);
    }

    @Override
    public List<Network> queryAll() {
        return super.selectAll();
    }


    @Override
    public List<Network> selectAllBySite(String site) {
        // A null or empty site adds no condition to the builder, so the query is then not filtered
        // by site.
        Map<String[], Object> conditionMap = new HashMap<>();
        if (!Utils.isEmpty(site)){
            conditionMap.put(new String[]{"site", "equal"}, site);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM DView8_Network " + whereClause;
        return executeQuery(new ArrayList<>(),sql, parameters);
    }

    @Override
    public void createNetworks(List<Network> networkList) {
        super.batchInsert(networkList);
    }

    @Override
    public List<Network> queryAllByNetworkNameAndSite(String siteId, String networkName) {
        Map<String[], Object> conditionMap = new HashMap<>();
        // Only null skips a filter here, unlike the Utils.isEmpty checks elsewhere, so an empty
        // string still becomes an equality condition. The site is matched through siteId, not
        // through the site name.
        if (!Objects.isNull(networkName)){
            conditionMap.put(new String[]{"networkName", "equal"}, networkName);
        }
        if (!Objects.isNull(siteId)){
            conditionMap.put(new String[]{"siteId", "equal"}, siteId);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM DView8_Network " + whereClause;
        return executeQuery(new ArrayList<>(),sql, parameters);
    }

    @Override
    public List<String> selectAllSites() {
        // ->> extracts the site as text, and the single-argument executeQuery returns that one
        // column as strings, one per row. Repeats are kept because there is no DISTINCT.
        String sql = "SELECT document ->> 'site' site FROM DView8_Network";
        return executeQuery(sql);
    }

    /**
     * site and networkName go to the builder with the regex operator and autoManaged with equal. A
     * non-null networkId list adds an in condition even when it is empty.
     */
    @Override
    public List<Network> queryBySiteType(List<String> networkId, String site, String networkName, String discoveryRange, Boolean autoManaged, Integer page, Integer pageSize) {
        Map<String[], Object> conditionMap = new HashMap<>();
        if (!Utils.isEmpty(site)){
            conditionMap.put(new String[]{"site", "regex"}, site);
        }

        if (!Utils.isEmpty(networkName)){
            conditionMap.put(new String[]{"networkName", "regex"}, networkName);
        }

        if (autoManaged != null){
            conditionMap.put(new String[]{"autoManaged", "equal"}, autoManaged);
        }

        if (networkId != null){
            conditionMap.put(new String[]{"networkId", "in"}, networkId);
        }

        if (!Utils.isEmpty(discoveryRange)){
            // The field name carries the discoveryRanges alias defined in the FROM clause below,
            // so this condition depends on that join being present.
            conditionMap.put(new String[]{"discoveryRanges,value", "arrayRegex"}, discoveryRange);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        // Newest updateTime first; sqlSortString combines this ordering with page and pageSize.
        Map<String, String> sortMap = new HashMap<>();
        sortMap.put("updateTime", "DESC");
        String sqlSort = sqlSortString(sortMap, page, pageSize);

        // jsonb_array_elements yields one row per discovery range, so a network with three ranges
        // appears three times until GROUP BY document folds them back into one row. A network
        // whose discoveryRanges array is empty or missing produces no row and does not appear in
        // the result.
        String sql = " SELECT document FROM DView8_Network , jsonb_array_elements(document -> 'discoveryScope'-> 'discoveryRanges') discoveryRanges" + whereClause + " GROUP BY document " + sqlSort;
        return executeQuery(new ArrayList<>(),sql, parameters);
    }

    @Override
    public List<Network> selectAllBySiteId(String siteId) {
        String sql = " SELECT document FROM DView8_Network ";
        if (!Utils.isEmpty(siteId)){
            // The doubled ?? is the PostgreSQL JDBC escape for the jsonb ? operator. The driver
            // sends a single ? as the operator and binds the last ? to siteId, and a jsonb string
            // matches when it equals the bound text.
            sql += " WHERE document -> 'siteId' ?? ?";
            return executeQuery(new ArrayList<>(),sql, siteId);
        }
        // With an empty siteId, the unfiltered SELECT runs without parameters.
        return executeQuery(new ArrayList<>(),sql);
    }

    @Override
    public List<String> selectAllSiteIds() {
        String sql = "SELECT document ->> 'siteId' siteId FROM DView8_Network";
        return executeQuery(sql);
    }

    @Override
    public List<Network> selectAllBySiteName(String site) {
        return selectAllBySite(site);
    }

    @Override
    public List<Network> queryAllByProbeId(String probeId, List<String> networkIdList) {
        Map<String[], Object> conditionMap = new HashMap<>();

        // A null or empty id list adds no networkId filter. probeId is always added as an equality
        // condition, even when it is null.
        if (!Utils.isEmpty(networkIdList)){
            conditionMap.put(new String[]{"networkId", "in"}, networkIdList);
        }
        conditionMap.put(new String[]{"probeId", "equal"}, probeId);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();

        // Results are sorted by networkName compared as text.
        String sql = " SELECT document FROM DView8_Network " + whereClause + " ORDER BY document ->> 'networkName' ASC";
        return executeQuery(new ArrayList<>(),sql, parameters);
    }

    @Override
    public List<Network> queryAllByPrimaryProbeId(String primaryProbeId) {
        // This uses the same ?? escape: networks are matched on primaryProbeId and ordered by
        // name.
        String sql = " SELECT document FROM DView8_Network  WHERE document -> 'primaryProbeId' ?? ?" + " ORDER BY document ->> 'networkName' ASC";
        return executeQuery(new ArrayList<>(),sql, primaryProbeId);
    }

    @Override
    public List<Network> queryAllByStandbyProbeId(String standbyProbeId) {
        String sql = " SELECT document FROM DView8_Network  WHERE document -> 'standbyProbeId' ?? ?" + " ORDER BY document ->> 'networkName' ASC";
        return executeQuery(new ArrayList<>(),sql, standbyProbeId);
    }

    @Override
    public List<Network> selectAllBySiteNames(List<String> siteNames, String... extras) {
        Map<String[], Object> conditionMap = new HashMap<>();
        if (!Utils.isEmpty(siteNames)){
            conditionMap.put(new String[]{"site", "in"}, siteNames);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();

        // The extras are copied into a list that is handed to executeQuery as its field-list
        // argument. With no extras, the list is empty.
        List<String> noDataList = new ArrayList<>();
        for (String s : extras) {
            noDataList.add(s);
        }

        String sql = " SELECT document FROM DView8_Network " + whereClause;
        return executeQuery(noDataList, sql, parameters);
    }

    @Override
    public List<String> selectAllNetworkIds() {
        String sql = "SELECT document ->> 'networkId' networkId FROM DView8_Network";
        return executeQuery(sql);
    }

    @Override
    public List<Network> selectAllNetworksByNetworkIds(List<String> networkIds) {
        Map<String[], Object> conditionMap = new HashMap<>();
        // Only null skips the filter and returns every network. An empty list is still passed to
        // the builder as an in condition.
        if (networkIds != null){
            conditionMap.put(new String[]{"networkId", "in"}, networkIds);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        String sql = " SELECT document FROM DView8_Network " + whereClause;
        return executeQuery(new ArrayList<>(),sql, parameters);
    }

    @Override
    public List<Network> queryAllByPrimaryProbeIdAndStandbyProbeId(List<String> enbShadowProbeId) {
        // This stays empty when no ids are given, so the SELECT then has no WHERE and returns all
        // networks.
        String whereCondition = "";
        List<Object> probeIdParams = new ArrayList<>();
        if (!Utils.isEmpty(enbShadowProbeId)){
            String enbShadowWhereCondition = "";
            for (String probeId : enbShadowProbeId) {
                // Each id adds one placeholder prefixed with a comma, and substring(1) later drops
                // the first comma, so two ids give "?,?". A null entry raises NullPointerException
                // at toString().
                enbShadowWhereCondition += ",?";
                probeIdParams.add(probeId.toString());
            }
            whereCondition = " WHERE document ->> 'primaryProbeId' IN ( " + enbShadowWhereCondition.substring(1) + " ) OR  document ->> 'standbyProbeId' IN ( " + enbShadowWhereCondition.substring(1) + " )";
            // the same ids bind both IN lists
            probeIdParams.addAll(new ArrayList<>(probeIdParams));
        }
        String sql = " SELECT document FROM DView8_Network " + whereCondition;
        // For ids [a, b], the parameter array is [a, b, a, b], matching the primaryProbeId IN list
        // and then the standbyProbeId IN list.
        if (!probeIdParams.isEmpty()) {
            return executeQuery(new ArrayList<>(),sql, probeIdParams.toArray());
        }
        return executeQuery(new ArrayList<>(),sql);
    }

    @Override
    public List<Network> selectAllByPrimaryProbeIdOrStandbyProbeId(String probeId, List<String> networkIdList) {
        Map<String[], Object> conditionMap = new HashMap<>();
        if (!Utils.isEmpty(networkIdList)){
            conditionMap.put(new String[]{"networkId", "in"}, networkIdList);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        if(!Utils.isEmpty(probeId)){
            // The builder's parameters are copied first because the probe placeholders come after
            // its clause. For one builder parameter x and probe p, the final array is [x, p, p].
            List<Object> list = new ArrayList<>(Arrays.asList(parameters));
            // If the builder produced no clause, a WHERE is started; otherwise the probe test is
            // joined with AND. The probe id is bound twice, once for each side of the OR.
            if(whereClause.equals("")){
                whereClause += "WHERE ( document -> 'primaryProbeId' ?? ? OR  document -> 'standbyProbeId' ?? ? )";
                list.add(probeId);
                list.add(probeId);
            }else {
                whereClause += "AND ( document -> 'primaryProbeId' ?? ? OR document -> 'standbyProbeId' ?? ? )";
                list.add(probeId);
                list.add(probeId);
            }
             parameters = list.toArray();
        }
        String sql = " SELECT document FROM DView8_Network " + whereClause;
        return executeQuery(new ArrayList<>(),sql, parameters);
    }

    @Override
    public Long countSiteByNetwork(List<String> networkIds) {
        Map<String[], Object> conditionMap = new HashMap<>();
        // This counts network rows whose networkId is in the list. The in condition is added
        // whatever the list holds.
        conditionMap.put(new String[]{"networkId", "in"}, networkIds);

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        String sql = " SELECT count(*) FROM DView8_Network " + whereClause;
        return count(sql, parameters);
    }

    @Override
    public List<String> selectSiteNameByNetwork(List<String> networkIds) {
        Map<String[], Object> conditionMap = new HashMap<>();
        conditionMap.put(new String[]{"networkId", "in"}, networkIds);

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM DView8_Network " + whereClause;
        List<Network> queryNetworkList = executeQuery(new ArrayList<>(),sql, parameters);

        // Each matching network adds one site name in result order, so networks that share a site
        // repeat its name.
        List<String> siteNameList = new ArrayList<>();
        for (Network network : queryNetworkList) {
            siteNameList.add(network.getSite());
        }
        return siteNameList;
    }

    @Override
    public String queryProbeIdByNetworkId(String networkId) {
        String probeId = null;
        // This reads through queryById with a one-element field list. A network that is not found
        // gives a null probe id.
        Network network = queryById(networkId, Arrays.asList("probeId"));
        if(null != network){
            probeId = network.getProbeId();
        }
        return probeId;
    }

    @Override
    public List<Network> selectAllBySiteIds(List<String> siteIds) {
        Map<String[], Object> conditionMap = new HashMap<>();
        conditionMap.put(new String[]{"siteId", "in"}, siteIds);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        String sql = " SELECT document FROM DView8_Network " + whereClause;
        return executeQuery(new ArrayList<>(),sql, parameters);
    }

    @Override
    public List<String> selectNetworkIdsBySiteId(String siteId) {
        // This reads networkId as text straight from the matching rows, unlike
        // selectNetworkIdsBySiteIds, which loads whole documents and extracts ids in Java.
        String sql = "SELECT document ->> 'networkId' networkId FROM DView8_Network  WHERE document -> 'siteId' ?? ?";
        return executeQuery(sql, siteId);
    }

    @Override
    public List<String> selectNetworkIdsBySiteIds(List<String> siteIds) {
        Map<String[], Object> conditionMap = new HashMap<>();
        conditionMap.put(new String[]{"siteId", "in"}, siteIds);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        String sql = " SELECT document FROM DView8_Network " + whereClause;
        List<Network> queryNetworkList = executeQuery(new ArrayList<>(),sql, parameters);
        List<String> networkIdList = new ArrayList<>();
        for (Network network : queryNetworkList) {
            networkIdList.add(network.getNetworkId());
        }
        return networkIdList;
    }

    @Override
    public long countBySiteId(String siteId) {
        String sql = "SELECT count(*) FROM DView8_Network  WHERE document -> 'siteId' ?? ?";
        // count takes its parameters as an array, which here holds only siteId.
        return count(sql, new Object[]{siteId});
    }

    @Override
    public Long countBySiteType(List<String> networkId, String site, String networkName, String discoveryRange, Boolean autoManaged) {
        Map<String[], Object> conditionMap = new HashMap<>();
        if (!Utils.isEmpty(site)){
            conditionMap.put(new String[]{"site", "regex"}, site);
        }

        if (!Utils.isEmpty(networkName)){
            conditionMap.put(new String[]{"networkName", "regex"}, networkName);
        }

        if (autoManaged != null){
            conditionMap.put(new String[]{"autoManaged", "equal"}, autoManaged);
        }

        if (networkId != null){
            conditionMap.put(new String[]{"networkId", "in"}, networkId);
        }

        if (!Utils.isEmpty(discoveryRange)){
            conditionMap.put(new String[]{"discoveryRanges,value", "arrayRegex"}, discoveryRange);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        Map<String, String> sortMap = new HashMap<>();
        sortMap.put("updateTime", "DESC");
        // This builds the same ordering as queryBySiteType, but with null page and pageSize.
        String sqlSort = sqlSortString(sortMap, null, null);

        // Counting the grouped rows of the subquery gives one per network, however many of its
        // discovery ranges matched the filter.
        String sql = "SELECT count(*) FROM " +
                "( SELECT document FROM DView8_Network , jsonb_array_elements(document -> 'discoveryScope'-> 'discoveryRanges') discoveryRanges" + whereClause + " GROUP BY document " + sqlSort + ") tb";
        return count(sql, parameters);
    }

    @Override
    public List<String> selectNetworkIdsBySiteIdsAndProbeId(List<String> siteIds, String probeId) {
        Map<String[], Object> conditionMap = new HashMap<>();
        conditionMap.put(new String[]{"siteId", "in"}, siteIds);
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();

        // The probe test is appended with AND after the siteId clause. Its two parameters go after
        // the builder's parameters, in the same order as their placeholders.
        whereClause += "AND ( document -> 'primaryProbeId' ?? ? OR  document -> 'standbyProbeId' ?? ? )";
        List<Object> parameterList = new ArrayList<>(Arrays.asList(parameters));
        parameterList.add(probeId);
        parameterList.add(probeId);
        parameters = parameterList.toArray();
        String sql = " SELECT document FROM DView8_Network " + whereClause;
        List<Network> queryNetworkList = executeQuery(new ArrayList<>(),sql, parameters);
        List<String> networkIdList = new ArrayList<>();
        for (Network network : queryNetworkList) {
            networkIdList.add(network.getNetworkId());
        }
        return networkIdList;
    }

    @Override
    public void updateNetwork(String networkId, Map<String, Object> updateMap) {
        // A missing id, or a null or empty update map, returns without touching the database.
        if (Utils.isEmpty(networkId) || updateMap == null || updateMap.isEmpty()) {
            return;
        }
        super.updateById(networkId, updateMap);
    }

    @Override
    public List<Network> queryNetworksByNetworkIds(List<String> networkIds, String... extras) {
        Map<String[], Object> conditionMap = new HashMap<>();
        if (networkIds != null){
            conditionMap.put(new String[]{"networkId", "in"}, networkIds);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        // Newest createTime first, compared as text.
        String sql = " SELECT document FROM DView8_Network " + whereClause + " ORDER BY document ->> 'createTime' DESC";
        List<String> noDataList = new ArrayList<>();
        for (String s : extras) {
            noDataList.add(s);
        }
        return executeQuery(noDataList,sql, parameters);
    }

    @Override
    public Network queryOneNetwork(String... excludeFields) {
        // The query has no WHERE or ORDER BY and returns only the first row, so the database
        // decides which network comes back. The result is null when the table is empty.
        String sql = " SELECT document FROM DView8_Network ";
        List<String> noDataList = new ArrayList<>();
        for (String s : excludeFields) {
            noDataList.add(s);
        }
        List<Network> networkList = executeQuery(noDataList,sql);
        if(networkList.size() == 0){
            return null;
        }
        return networkList.get(0);
    }

    @Override
    public Network selectSimpleNetworkById(String networkId) {
        // Null short-circuits to null before selectById is reached; an empty string is still
        // looked up.
        if(networkId == null){
            return null;
        }
        return queryNetworkById(networkId);
    }

    @Override
    public Network queryById(String networkId, List<String> fields) {
        // This matches on the document's id field. With a null or empty networkId no condition is
        // added, and the first row of the whole table is returned.
        Map<String[], Object> conditionMap = new HashMap<>();
        if (!Utils.isEmpty(networkId)){
            conditionMap.put(new String[]{"id", "equal"}, networkId);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM DView8_Network " + whereClause;
        List<Network> networkList = executeQuery(fields, sql, parameters);
        if(networkList.size() == 0){
            return null;
        }
        return networkList.get(0);
    }

    @Override
    public void removeMigrationData() {
        // ~* is a case-insensitive regex match. It selects networks whose networkId starts with
        // 000000- and ends with -000000, and each match is then deleted separately by id.
        String sql = " SELECT document FROM DView8_Network  WHERE document ->> 'networkId' ~* '^000000-.*?-000000$'";
        List<Network> queryList = executeQuery(new ArrayList<>(), sql);
        for (Network network:queryList) {
            super.deleteById(network.getNetworkId());
        }
    }

    @Override
    public void updateProbeId(List<String> networkIdList, String probeId) {
        // One shared map sets only probeId and is applied to each id in turn. An empty list
        // changes nothing.
        Map<String, Object> conditionMap = new HashMap<>();
        conditionMap.put("probeId", probeId);
        for (String networkId:networkIdList) {
            super.updateById(networkId, conditionMap);
        }
    }

    @Override
    public List<Network> queryByProbeId(String probeId, String... extras) {
        Map<String[], Object> conditionMap = new HashMap<>();
        // An empty probeId drops the filter, so every network is returned.
        if (!Utils.isEmpty(probeId)){
            conditionMap.put(new String[]{"probeId", "equal"}, probeId);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(conditionMap);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        String sql = " SELECT document FROM DView8_Network " + whereClause;
        List<String> noDataList = new ArrayList<>();
        for (String s : extras) {
            noDataList.add(s);
        }
        return executeQuery(noDataList,sql, parameters);
    }

}
