/*
 * Stores and reads key/value records kept as JSON documents in the Base_CommonData table, using
 * the insert, delete, update and query helpers inherited from the generic PostgreSQL persistence
 * base. Lookups by key go either through a raw JSONB containment query or through
 * SqlConditionBuilder, which turns a map of {field, operator} pairs to values into a WHERE clause
 * plus its bound parameters.
 */
package com.drarano.dview8.database.repository.base.postgresdb;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.basic.BaseData;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.base.BasePersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class BasePostgresDB extends DViewPersistencePostgresDB<BaseData,String> implements BasePersistence {


    @Override
    public void add(BaseData baseData) {
        super.insert(baseData);
    }

    @Override
    public long removeByKey(String key) {
        // Finds the id of every document that contains {"key": key}. For key "a" the bound
        // parameter is the JSON text {"key":"a"}, which the JSONB @> operator matches.
        String sql =  " SELECT document ->> 'id' FROM Base_CommonData " +
                " WHERE document @> ? ";
        int size = 0;
        try (Connection conn = this.getPostgresConnectionObj().getConn();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            // 设置数据
            JSONObject jo = new JSONObject();
            jo.put("key",key);
            ps.setString(1,jo.toString());

            System.out.println("ps = "+ps);

            // 执行查询并获取结果
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Each matching row is deleted separately by id. If a SQLException is caught
                    // partway, rows already deleted stay deleted, and the returned count covers
                    // only those rows.
                    super.deleteById(rs.getString(1));
                    size++;
                }
            }

        }
        catch (SQLException e) {
            // 处理数据库相关异常
            e.printStackTrace();
        }
       return size;
    }

    @Override
    public long updateValueByKey(String key, String value) {
        Map<String[], Object> where = new HashMap<>();
        where.put(new String[] { "key", "equal" }, key);
        Map<String, Object> data = new HashMap<>();
        data.put("value", value);
        return super.updateFirst(where, data);

    }

    @Override
    public BaseData query(String key) {

        SqlConditionBuilder builder = new SqlConditionBuilder();
        Map<String[], Object> where = new HashMap<>();
        where.put(new String[]{"key", "equal"}, key);
        builder.addConditions(where);
        String whereClause = builder.getWhereClause();
        Object[] parameterValues = builder.getParameters();

        String sql = " SELECT document FROM Base_CommonData " + whereClause;


        List<BaseData> results = executeQuery(new ArrayList<>(),sql,parameterValues);
        // There is no ORDER BY, so when several documents share the key, which one is returned
        // depends on the row order the database yields. No match gives null.
        if(results.size()==0){
            return null;
        }else{
            return results.get(0);
        }

    }

}
