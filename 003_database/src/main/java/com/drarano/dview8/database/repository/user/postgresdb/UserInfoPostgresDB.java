/*
 * Reads and writes User records stored as JSON documents in the DView8_User table, using a generic
 * PostgreSQL persistence base that supplies executeQuery, count, updateById, selectById and
 * deleteById. Many queries build a map of {field, operator} conditions and turn it into a WHERE
 * clause and bind values with SqlConditionBuilder. Some then append hand-written clauses, adding
 * their extra values to the same array in placeholder order. Privilege filters expand the
 * document's privilege array and its nested children levels with jsonb_array_elements, so one user
 * can yield several rows; DISTINCT or count(DISTINCT) collapses them where used. deleteAllByIds
 * only sets the isDelete flag, while removeMigrationData calls deleteById.
 */
package com.drarano.dview8.database.repository.user.postgresdb;

import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.user.UserInfoPersistence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Spring bean implementing UserInfoPersistence for User documents keyed by a String user ID; it
 * holds no state of its own, so every method starts from fresh local builders and lists.
 */
@Component
public class UserInfoPostgresDB extends DViewPersistencePostgresDB<User, String> implements UserInfoPersistence {


    /**
     * Delegates to the base updateById with the caller's field map unchanged.
     */
    @Override
    public void update(String userId, Map<String, Object> keyValue) {
        super.updateById(userId, keyValue);
    }

    @Override
    public User selectUserInfoByOpenID(String openIDUrl, String openIDUserId) {
        // Condition keys are {field, operator} arrays, and arrays hash by identity, so two entries
        // with the same pair never replace each other and every put adds a condition.
        Map<Object, Object> parameters = new HashMap<>();
        // This lookup excludes users whose isDelete is true, like most queries below.
        parameters.put(new String[]{"isDelete", "notEqual"}, true);
        // Each OpenID argument is optional; when both are null the map holds only the isDelete
        // condition, and the result is whichever non-deleted user comes back first.
        if (openIDUrl != null) {
            parameters.put(new String[]{"openIDUrl", "equal"}, openIDUrl);
        }
        if (openIDUserId != null) {
            parameters.put(new String[]{"openIDUserId", "equal"}, openIDUserId);
        }
        // The builder yields the WHERE text and its bind values together, so the values must come
        // from the same builder that produced the clause.
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(parameters);
        String sqlCondition = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();
        String sql = " SELECT document " +
                "FROM DView8_User " + sqlCondition;
        // An empty include list is passed as the first executeQuery argument; there is no ORDER
        // BY, so with several matches the database decides which row is first.
        List<User> result = executeQuery(new ArrayList<>(), sql, values);
        if (result.size() == 0) {
            return null;
        }
        return result.get(0);
    }

    @Override
    public void updateOpenIDById(String userId, String openIDUrl, String openIDUserId) {
        // Both OpenID fields are written even when null, since the map always holds both keys.
        Map<String, Object> fields = new HashMap<>();
        fields.put("openIDUrl", openIDUrl);
        fields.put("openIDUserId", openIDUserId);
        super.updateById(userId, fields);
    }

    /**
     * Returns every non-deleted user matching the builder's regex2 operator on email, not just the
     * first.
     */
    @Override
    public List<User> selectAllByEmail(String email) {
        Map<Object, Object> parameters = new HashMap<>();
        parameters.put(new String[]{"isDelete", "notEqual"}, true);
        parameters.put(new String[]{"email", "regex2"}, email);

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(parameters);
        String sqlCondition = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();
        String sql = " SELECT document " +
                "FROM DView8_User " + sqlCondition;
        List<User> result = executeQuery(new ArrayList<>(), sql, values);
        return result;
    }

    /**
     * Same as selectAllByEmail but applied to the userName field.
     */
    @Override
    public List<User> selectAllByUserName(String userName) {
        Map<Object, Object> parameters = new HashMap<>();
        parameters.put(new String[]{"isDelete", "notEqual"}, true);
        parameters.put(new String[]{"userName", "regex2"}, userName);

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(parameters);
        String sqlCondition = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();
        String sql = " SELECT document " +
                "FROM DView8_User " + sqlCondition;
        List<User> result = executeQuery(new ArrayList<>(), sql, values);
        return result;
    }

    @Override
    public User selectUserInfoByUserNameOrEmail(String userNameOrEmail, Integer userSource) {

        // The JDBC driver turns the doubled ?? into PostgreSQL's single ? key-existence operator,
        // so it is not a bind placeholder; only the two ~* operands and the optional type value
        // are bound.
        String sql = " SELECT document " +
                "FROM DView8_User " +
                " WHERE ( document ?? 'isDelete' ='false' OR document->>'isDelete' = 'false') " +
                " AND ( document ->> 'email' ~* ? OR document ->> 'userName' ~* ? )";
        List<User> result = null;
        // The input is escaped and anchored, so ~* matches the whole value ignoring case: for
        // "Ann.Lee" the pattern is ^Ann\.Lee$, which matches "ann.lee" but not "annxlee" or
        // "ann.lee2".
        String pattern = "^" + regexLiteral(userNameOrEmail) + "$";
        // The same pattern fills both placeholders, one for email and one for userName; the
        // optional type clause adds a third value after them, with the type cast to integer in
        // SQL.
        if (userSource != null) {
            sql += " AND (document ->> 'type')::integer = ?";
            result = executeQuery(new ArrayList<>(), sql, pattern, pattern, userSource);
        } else {
            result = executeQuery(new ArrayList<>(), sql, pattern, pattern);
        }
        // Returns null when nothing matches, otherwise the first row.
        if (result.size() == 0) {
            return null;
        }
        return result.get(0);

    }

    /**
     * Returns one page of non-deleted users matching the optional filters; each filter left null,
     * or empty for the text ones, adds no condition.
     */
    @Override
    public List<User> selectUserInfos(String siteId,Integer userSource, String userName, String nickName, String privilegeId, String email, Integer status, List<String> roleId, Integer start, Integer limit, Map<String, String> orderBy) {
        Map<Object, Object> parameters = new HashMap<>();
        parameters.put(new String[]{"isDelete", "notEqual"}, true);
        if (userSource != null) {
            parameters.put(new String[]{"type", "equal"}, userSource);
        }
        // Text filters use the builder's regex operator and are skipped for empty strings as well
        // as null, while numeric and list filters are skipped only for null.
        if (!Utils.isEmpty(userName)) {
            parameters.put(new String[]{"userName", "regex"}, userName);
        }
        if (!Utils.isEmpty(nickName)) {
            parameters.put(new String[]{"nickname", "regex"}, nickName);
        }
        if (!Utils.isEmpty(email)) {
            parameters.put(new String[]{"email", "regex"}, email);
        }
        if (status != null) {
            parameters.put(new String[]{"status", "equal"}, status);
        }
        // Only null is checked, so an empty roleId list still adds an arrayIn condition.
        if (roleId != null) {
            parameters.put(new String[]{"privilege,roleId", "arrayIn"}, roleId);
        }
        if (siteId != null){
            parameters.put(new String[]{"privilege,id","arrayEqual"},siteId);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(parameters);
        String sqlCondition = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();
        // The privilege id may sit at any of three levels: the privilege element itself, its
        // children, or their children; one OR clause tests all three.
        String privilege ="";
        if (privilegeId != null){
            privilege = "AND( jsonb_extract_path_text(privilege,'id') = ? OR jsonb_extract_path_text(child,'id') = ? OR jsonb_extract_path_text(children,'id') = ?)";
            // These values go after the builder's values because the clause is appended after the
            // WHERE text, which keeps placeholders and values in the same order.
            List<Object> valuesChild = new ArrayList<>(Arrays.asList(values));
            // one value per placeholder of the privilege clause
            valuesChild.add(privilegeId);
            valuesChild.add(privilegeId);
            valuesChild.add(privilegeId);
            values = valuesChild.toArray();
        }
        // Sorting and paging text comes from the base sqlSortString using the caller's start and
        // limit.
        String orderBySql = sqlSortString(orderBy, start, limit);
        // Joining jsonb_array_elements gives one row per privilege element, so DISTINCT is needed
        // to return each user once; PostgreSQL allows ORDER BY on a SELECT DISTINCT only for
        // selected expressions, which is why createTime is in the select list.
        String sql = " SELECT DISTINCT document ,document ->> 'createTime' document " +
                "FROM DView8_User ,jsonb_array_elements(document -> 'privilege') privilege ";
        // The child and children joins are added only when the privilege clause needs them; each
        // is an inner expansion, so with them a user appears only if some privilege element has
        // children that themselves have children.
        if(privilegeId != null){
            sql += ", jsonb_array_elements(privilege->'children') child , jsonb_array_elements(child->'children') children ";
        }
        // Concatenation order matters: WHERE text, then the privilege clause, then sorting and
        // paging.
        sql += sqlCondition + privilege + orderBySql;
        List<User> result = executeQuery(new ArrayList<>(), sql, values);
        return result;
    }



    /**
     * Counts what the paged selectUserInfos returns for the same filters, without paging; its
     * conditions, joins and bind order mirror that method, so the total agrees with its pages.
     */
    @Override
    public Long selectCount(String siteId,Integer userSource, String userName, String nickName, String privilegeId, String email, Integer status, List<String> roleId) {
        Map<Object, Object> parameters = new HashMap<>();
        parameters.put(new String[]{"isDelete", "notEqual"}, true);
        if (userSource != null) {
            parameters.put(new String[]{"type", "equal"}, userSource);
        }
        if (!Utils.isEmpty(userName)) {
            parameters.put(new String[]{"userName", "regex"}, userName);
        }
        if (!Utils.isEmpty(nickName)) {
            parameters.put(new String[]{"nickname", "regex"}, nickName);
        }
        if (!Utils.isEmpty(email)) {
            parameters.put(new String[]{"email", "regex"}, email);
        }
        if (status != null) {
            parameters.put(new String[]{"status", "equal"}, status);
        }
        if (roleId != null) {
            parameters.put(new String[]{"privilege,roleId", "arrayIn"}, roleId);
        }
        if (siteId != null){
            parameters.put(new String[]{"privilege,id","arrayEqual"},siteId);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(parameters);
        String sqlCondition = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();

        String privilege = "";
        if (privilegeId != null){
            privilege = "AND( jsonb_extract_path_text(privilege,'id') = ? OR jsonb_extract_path_text(child,'id') = ? OR jsonb_extract_path_text(children,'id') = ?)";
            List<Object> valuesChild = new ArrayList<>(Arrays.asList(values));
            // one value per placeholder of the privilege clause
            valuesChild.add(privilegeId);
            valuesChild.add(privilegeId);
            valuesChild.add(privilegeId);
            values = valuesChild.toArray();
        }

        // count(DISTINCT document) collapses the duplicate rows from the privilege expansions, so
        // each user counts once.
        String sql = " SELECT count(DISTINCT document) " +
                "FROM DView8_User ,jsonb_array_elements(document -> 'privilege') privilege ";
        if (privilegeId != null){
            sql +=  ",jsonb_array_elements(privilege->'children') child , jsonb_array_elements(child->'children') children ";
        }
        sql += sqlCondition + privilege;

        // The base count helper runs the statement with the assembled values.
        return count(sql, values);
    }

    /**
     * Same filters as the paged overload, but start and limit go to sqlSortString as null so all
     * matches are returned; roleId and status come in the opposite parameter order to that
     * overload.
     */
    @Override
    public List<User> selectUserInfos(String siteId,Integer userSource, String userName, String nickName, String privilegeId, String email, List<String> roleId, Integer status, Map<String, String> orderBy) {
        Map<Object, Object> parameters = new HashMap<>();
        parameters.put(new String[]{"isDelete", "notEqual"}, true);
        if (userSource != null) {
            parameters.put(new String[]{"type", "equal"}, userSource);
        }
        if (!Utils.isEmpty(userName)) {
            parameters.put(new String[]{"userName", "regex"}, userName);
        }
        if (!Utils.isEmpty(nickName)) {
            parameters.put(new String[]{"nickname", "regex"}, nickName);
        }
        if (!Utils.isEmpty(email)) {
            parameters.put(new String[]{"email", "regex"}, email);
        }
        if (status != null) {
            parameters.put(new String[]{"status", "equal"}, status);
        }
        if (roleId != null) {
            parameters.put(new String[]{"privilege,roleId", "arrayIn"}, roleId);
        }
        if (siteId != null){
            parameters.put(new String[]{"privilege,id","arrayEqual"},siteId);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(parameters);
        String sqlCondition = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();

        String privilege = "";
        if (privilegeId != null){
            privilege = "AND( jsonb_extract_path_text(privilege,'id') = ? OR jsonb_extract_path_text(child,'id') = ? OR jsonb_extract_path_text(children,'id') = ?)";
            List<Object> valuesChild = new ArrayList<>(Arrays.asList(values));
            // one value per placeholder of the privilege clause
            valuesChild.add(privilegeId);
            valuesChild.add(privilegeId);
            valuesChild.add(privilegeId);
            values = valuesChild.toArray();
        }
        String orderBySql = sqlSortString(orderBy, null, null);
        String sql = " SELECT DISTINCT document ,document ->> 'createTime' " +
                "FROM DView8_User ,jsonb_array_elements(document -> 'privilege') privilege ";
        if(privilegeId != null){
            sql += ",jsonb_array_elements(privilege->'children') child , jsonb_array_elements(child->'children') children ";
        }
        sql += sqlCondition + privilege  + orderBySql;

        List<User> result = executeQuery(new ArrayList<>(), sql, values);
        return result;
    }

    /**
     * Without a siteId, returns every non-deleted user with no privilege join; with one, it keeps
     * users where a first-level child of a privilege element has that id.
     */
    @Override
    public List<User> selectBySiteId(String siteId) {
        String sql = " SELECT document " +
                "FROM  DView8_User ";
        if(siteId != null){
            sql += ",jsonb_array_elements(document -> 'privilege') privilege ,jsonb_array_elements(privilege -> 'children') children ";
        }
        sql += " WHERE document ->> 'isDelete' != 'true' ";
        // The join and its bind value are added in separate steps under the same null test, so
        // both must change together.
        if (siteId != null) {
            sql += "AND children ->> 'id' = ? ";
            List<User> users = executeQuery(new ArrayList<>(), sql, siteId);
            return users;
        } else {
            List<User> result = executeQuery(new ArrayList<>(), sql);
            return result;
        }
    }

    /**
     * Returns IDs of non-deleted users filtered on entries nested two levels below a privilege
     * element; DISTINCT removes repeats from the three-level expansion.
     */
    @Override
    public List<String> selectByNetworkId(String networkId,  Boolean isWrite) {
        String sql ="WHERE document ->> 'isDelete' != 'true' ";
        // networkId takes precedence: when it is given, isWrite is ignored.
        if(networkId != null){
            sql += "AND jsonb_extract_path_text(children,'id') = ?";
        }else{
            // isWrite is concatenated only when it is true, so the literal is always 'true'; with
            // networkId null and isWrite null or false, every non-deleted user that has at least
            // one such nested entry is returned.
            if(isWrite != null && isWrite){
                sql += "AND jsonb_extract_path_text(children,'isWrite') = '"+ isWrite +"' ";
            }
        }
        String sqlAll = " SELECT DISTINCT document FROM "+
                 "DView8_User, jsonb_array_elements(document -> 'privilege') privilege, "+
                "jsonb_array_elements(privilege->'children') child , "+
                "jsonb_array_elements(child->'children') children "+
                sql;
        List<String> userIds  = new ArrayList<>();
        List<User> users;
        if (networkId != null) {
            users = executeQuery(new ArrayList<>(), sqlAll, networkId);
        } else{
            users = executeQuery(new ArrayList<>(), sqlAll);
        }
        // Only the userId of each matched document is kept.
        for(User u : users){
            userIds.add(u.getUserId());
        }
        return userIds;

    }

    /**
     * Filters non-deleted users by an optional role list and privilege id and passes the includes
     * on to executeQuery as a list.
     */
    @Override
    public List<User> selectUserInfoByRoleIds(String privilegeId,List<String> roleId,  String... includes) {
        Map<Object, Object> parameters = new HashMap<>();
        parameters.put(new String[]{"isDelete", "notEqual"}, true);
        if (roleId != null) {
            parameters.put(new String[]{"privilege,roleId", "arrayIn"}, roleId);
        }
        if (privilegeId != null){
            parameters.put(new String[]{"privilege,id","arrayEqual"},privilegeId);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(parameters);
        String sqlCondition = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();

        String sql = " SELECT document " +
                "FROM DView8_User ,jsonb_array_elements(document -> 'privilege') privilege " + sqlCondition;

        List<String> includeOther = new ArrayList<>();
        // includes is a varargs array, so a call with no includes gives an empty list.
        for(String include : includes){
            includeOther.add(include);
        }
        List<User> result = executeQuery(includeOther, sql, values);
        return result;
    }

    /**
     * True when selectBySiteId finds at least one user; a null argument therefore returns true
     * whenever any non-deleted user exists.
     */
    @Override
    public Boolean checkSiteId(String privilegeId) {
        if(selectBySiteId(privilegeId).size() > 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Matches roleId on first-level privilege elements only; there is no DISTINCT, so the list
     * holds one ID per matching privilege element.
     */
    @Override
    public List<String> selectUserIdByRoleId(String roleId) {
        String sql = " SELECT document " +
                "FROM  DView8_User ," +
                "jsonb_array_elements(document -> 'privilege') privilege " + " WHERE document ->> 'isDelete' != 'true' AND privilege ->> 'roleId' = ? ";
        List<User> users = executeQuery(new ArrayList<>(), sql, roleId);
        List<String> userIds = new ArrayList<>();
        for(User u : users){
            userIds.add(u.getUserId());
        }

        return userIds;
    }

    /**
     * Returns one page of non-deleted users filtered by status, name, email, roles, privilege id,
     * network IDs and site id; the three-level expansion is always joined, so only users with
     * nested children entries can match.
     */
    @Override
    public List<User> queryUsersByNetworkIds(String privilegeId, String siteId, Integer status, String userName, String email, String roleId, List<String> roleIds, List<String> networkIds, Integer startPage, Integer pageSize, Map<String, String> sortField) {
        Map<Object, Object> parameters = new HashMap<>();
        parameters.put(new String[]{"isDelete", "notEqual"}, true);
        if (status != null) {
            parameters.put(new String[]{"status", "equal"}, status);
        }
        if (!Utils.isEmpty(userName)) {
            parameters.put(new String[]{"userName", "regex"}, userName);
        }
        if (!Utils.isEmpty(email)) {
            parameters.put(new String[]{"email", "regex"}, email);
        }
        // A non-empty roleId wins over the roleIds list, which is used only when roleId is empty
        // or null.
        if (!Utils.isEmpty(roleId)) {
            parameters.put(new String[]{"privilege,roleId", "arrayEqual"}, roleId);
        } else if (roleIds != null) {
            parameters.put(new String[]{"privilege,roleId", "arrayIn"}, roleIds);
        }
        if (privilegeId != null){
            parameters.put(new String[]{"privilege,id","arrayEqual"},privilegeId);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(parameters);
        String sqlCondition = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();
        String network = "";
        // Builds an OR group with one placeholder per network ID: for [n1, n2] it yields AND ( ...
        // = ? OR ... = ? ) and appends n1 then n2 to the values.
        if (!Utils.isEmpty(networkIds)){
            List<Object> valuesNe = new ArrayList<>(Arrays.asList(values));
            for(String nid : networkIds){
                network += (network.isEmpty() ? " AND ( " : " OR ") + "jsonb_extract_path_text(children,'id') = ? ";
                valuesNe.add(nid);
            }
            network += ") ";
            values = valuesNe.toArray();
        }
        String privilege = "";
        // siteId is tested against the privilege element and its child, not the deeper children
        // level; its two values follow the network values because this clause is appended after
        // that group.
        if (siteId != null){
            privilege = " AND( jsonb_extract_path_text(privilege,'id') = ? OR jsonb_extract_path_text(child,'id') = ?) ";
            List<Object> valuesSiteId = new ArrayList<>(Arrays.asList(values));
            valuesSiteId.add(siteId);
            valuesSiteId.add(siteId);
            values = valuesSiteId.toArray();

        }
        // sqlSortString receives the caller's page start and size.
        String pageSql = sqlSortString(sortField,startPage,pageSize);
        // Clause order WHERE, network group, site clause, paging must match the order in which
        // values were appended.
        String sql = " SELECT DISTINCT document ,document ->> 'createTime' " +
                "FROM DView8_User, jsonb_array_elements(document -> 'privilege') privilege, jsonb_array_elements(privilege->'children') child , jsonb_array_elements(child->'children') children " +
                sqlCondition + network + privilege + pageSql;
        List<User> result = executeQuery(new ArrayList<>(), sql, values);
        return result;

    }

    /**
     * Counts matches for the same filters as queryUsersByNetworkIds by loading every distinct
     * matching document and taking the list size, so the work grows with the number of matches.
     */
    @Override
    public Long queryUsersByNetworkIdsCount(String privilegeId, String siteId, Integer status, String userName, String email, String roleId, List<String> roleIds, List<String> networkIds) {
        Map<Object, Object> parameters = new HashMap<>();
        parameters.put(new String[]{"isDelete", "notEqual"}, true);
        if (status != null) {
            parameters.put(new String[]{"status", "equal"}, status);
        }
        if (!Utils.isEmpty(userName)) {
            parameters.put(new String[]{"userName", "regex"}, userName);
        }
        if (!Utils.isEmpty(email)) {
            parameters.put(new String[]{"email", "regex"}, email);
        }
        if (!Utils.isEmpty(roleId)) {
            parameters.put(new String[]{"privilege,roleId", "arrayEqual"}, roleId);
        }else if (roleIds != null) {
            parameters.put(new String[]{"privilege,roleId", "arrayIn"}, roleIds);
        }
        if (privilegeId != null) {
            parameters.put(new String[]{"privilege,id", "arrayEqual"}, privilegeId);
        }

        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(parameters);
        String sqlCondition = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();
        String network = "";
        if (!Utils.isEmpty(networkIds)){
            List<Object> valuesNe = new ArrayList<>(Arrays.asList(values));
            for(String nid : networkIds){
                network += (network.isEmpty() ? " AND ( " : " OR ") + "jsonb_extract_path_text(children,'id') = ? ";
                valuesNe.add(nid);
            }
            network += ") ";
            values = valuesNe.toArray();
        }

        String privilege="";
        if (siteId != null){
            List<Object> valuesSiteId = new ArrayList<>(Arrays.asList(values));
            privilege = " AND( jsonb_extract_path_text(privilege,'id') = ? OR jsonb_extract_path_text(child,'id') = ? ) ";
            valuesSiteId.add(siteId);
            valuesSiteId.add(siteId);
            values = valuesSiteId.toArray();

        }

        String sql = " SELECT DISTINCT document " +
                "FROM DView8_User" +
                ", jsonb_array_elements(document -> 'privilege') privilege, jsonb_array_elements(privilege->'children') child , jsonb_array_elements(child->'children') children " + sqlCondition + network + privilege;
        List<User> result = executeQuery(new ArrayList<>(), sql, values);
        // Zero matches give 0, never null.
        Long count =  Long.valueOf(result.size());
        return count;
    }

    /**
     * Sets isDelete to true with one updateById call per ID, reusing the same field map for every
     * call; an empty list does nothing.
     */
    @Override
    public void deleteAllByIds(List<String> areaIds) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("isDelete", true);
        for (String areaId : areaIds) {
            super.updateById(areaId, fields);
        }

    }

    /**
     * Builds its SQL by hand, appending each optional clause together with its value so params
     * stays in placeholder order; with no filters it returns the first non-deleted user that has a
     * privilege element.
     */
    @Override
    public User selectUserByUserName(String privilegeId, Integer userSource, String userName) {
        String sql = " SELECT DISTINCT document ,document ->> 'createTime' " +
                "FROM  DView8_User ," +
                "jsonb_array_elements(document -> 'privilege') privilege " +
                " WHERE document ->> 'isDelete' != 'true' ";
        List<Object> params = new ArrayList<>();
        if (!Utils.isEmpty(privilegeId)) {
            sql += " AND privilege ->> 'id' = ? ";
            params.add(privilegeId);
        }
        if (userSource != null) {
            // type is compared as text, so the integer is bound in string form: userSource 2 binds
            // "2".
            sql += " AND document ->> 'type' = ? ";
            params.add(String.valueOf(userSource));
        }
        if (!Utils.isEmpty(userName)) {
            sql += " AND document ->> 'userName' ~* ? ";
            // Case-insensitive whole-value match with regex characters escaped, as in
            // selectUserInfoByUserNameOrEmail.
            params.add("^" + regexLiteral(userName) + "$");
        }

        List<User> users = executeQuery(new ArrayList<>(), sql, params.toArray());
        if (users.size() == 0) {
            return null;
        }
        return users.get(0);
    }

    /**
     * Returns true if any non-deleted user has an adId in the list, and null rather than false
     * when none does; with a null or empty list the adId condition is skipped, so any non-deleted
     * user makes it true.
     */
    @Override
    public Boolean selectByADIds(List<String> undeletableAdIds) {
        Map<Object, Object> parameters = new HashMap<>();
        parameters.put(new String[]{"isDelete", "notEqual"}, true);
        if (!Utils.isEmpty(undeletableAdIds)) {
            parameters.put(new String[]{"adId", "in"}, undeletableAdIds);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(parameters);
        String sqlCondition = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();

        String sql = " SELECT document " +
                "FROM  DView8_User " +
                sqlCondition;
        
        List<User> result = executeQuery(new ArrayList<>(), sql, values);
        if (result.size() == 0) {
            return null;
        }
        return true;
    }

    @Override
    public String selectNameById(String userId) {
        // A missing user yields an empty string rather than null.
        User user = super.selectById(userId);
        if (user != null)
            return user.getUserName();
        else
            return "";
    }

    /**
     * Finds users whose userId starts with 000000- and ends with -000000 and passes each to the
     * base deleteById, one call per user, instead of setting isDelete.
     */
    @Override
    public void removeMigrationData() {
        String sql = " SELECT document " +
                "FROM DView8_User " +
                " WHERE document ->> 'userId' ~* '^000000-.*?-000000$'";
        List<User> users = executeQuery(new ArrayList<>(), sql);
        for (User user : users) {
            super.deleteById(user.getUserId());
        }
    }

    /**
     * Case-insensitive exact userName match with regex characters escaped; unlike
     * selectUserInfoByUserNameOrEmail it has no isDelete condition, so deleted users can be
     * returned.
     */
    @Override
    public User queryUserByUsername(String username, String... includes) {
        String sql = " SELECT document FROM DView8_User "+
                " WHERE document ->> 'userName' ~* ?";
        List<String> includeOther = new ArrayList<>();
        for(String include : includes){
            includeOther.add(include);
        }
        List<User> users = executeQuery(includeOther, sql, "^"+regexLiteral(username)+"$");

        if(users.size() == 0){
            return null;
        }
        return users.get(0);
    }

    /**
     * When userIds is null or empty the condition map stays empty, so no userId condition is
     * added; isDelete is not filtered either.
     */
    @Override
    public List<User> queryUserInfoParamsByIds(List<String> userIds, String... includes) {
        Map<Object, Object> parameters = new HashMap<>();
        if (!Utils.isEmpty(userIds)) {
            parameters.put(new String[]{"userId", "in"}, userIds);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(parameters);
        String sqlCondition = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();

        String sql = " SELECT document FROM DView8_User " + sqlCondition;
        List<String> includeOther = new ArrayList<>();
        for(String include : includes){
            includeOther.add(include);
        }
        return executeQuery(includeOther, sql,values);
    }


    /**
     * Returns every row, deleted ones included, passing the includes through.
     */
    @Override
    public List<User> selectAll(String... includes) {
        String sql = " SELECT document FROM DView8_User ";
        List<String> includeOther = new ArrayList<>();
        for(String include : includes){
            includeOther.add(include);
        }
        List<User> users = executeQuery(includeOther, sql);
        return users;
    }

    /**
     * Like selectUserInfoByRoleIds but with no isDelete condition and with DISTINCT, so deleted
     * users are included and each user appears once despite the privilege expansion.
     */
    @Override
    public List<User> queryLongUserInfo(String privilegeId, List<String> roleId, String... includes) {
        Map<Object, Object> parameters = new HashMap<>();
        if (roleId != null) {
            parameters.put(new String[]{"privilege,roleId", "arrayIn"}, roleId);
        }
        if (privilegeId != null){
            parameters.put(new String[]{"privilege,id","arrayEqual"},privilegeId);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(parameters);
        String sqlCondition = sqlConditionBuilder.getWhereClause();
        Object[] values = sqlConditionBuilder.getParameters();

        String sql = " SELECT DISTINCT document " +
                "FROM DView8_User ,jsonb_array_elements(document -> 'privilege') privilege " + sqlCondition;

        List<String> includeOther = new ArrayList<>();
        for(String include : includes){
            includeOther.add(include);
        }
        List<User> result = executeQuery(includeOther, sql, values);
        return result;
    }

    /**
     * Exact, case-sensitive userName equality with no regex and no isDelete condition, unlike
     * queryUserByUsername.
     */
    @Override
    public User queryUserByUsername2(String userName, String... includes) {
        String sql = " SELECT document FROM DView8_User "+
                " WHERE document ->> 'userName' = ? ";
        List<String> includeOther = new ArrayList<>();
        for(String include : includes){
            includeOther.add(include);
        }
        List<User> users = executeQuery(includeOther, sql, userName);

        if(users.size() == 0){
            return null;
        }
        return users.get(0);
    }

    /**
     * Prefixes each regex metacharacter in the set with a backslash so the value matches literally
     * in a PostgreSQL regex: "a+b(1)" becomes a\+b\(1\); null input returns null.
     */
    private static String regexLiteral(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            if ("\\.^$|?*+()[]{}".indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }


}
