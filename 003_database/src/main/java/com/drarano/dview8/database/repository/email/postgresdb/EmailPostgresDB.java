/*
 * Looks up one email setting by name in the DView8_Email table, where each row keeps a JSON
 * document. The name filter is turned into a WHERE clause and bound parameters by
 * SqlConditionBuilder. Each matching document is parsed with Gson into EmailInfo.
 */
package com.drarano.dview8.database.repository.email.postgresdb;

import com.drarano.dview8.common.model.email.EmailInfo;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.email.EmailPersistence;
import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class EmailPostgresDB extends DViewPersistencePostgresDB<EmailInfo, String> implements EmailPersistence {

    /**
     * 根据名字查找邮件设置
     */
    @Override
    public EmailInfo selectByName(String name) {
        // 查询条件
        Map<String[], Object> filters = new HashMap<String[], Object>();
        // The key is a {field, operator} pair, and the "regex2" operator goes to
        // SqlConditionBuilder as given.
        filters.put(new String[]{"name", "regex2"}, name);

        SqlConditionBuilder conditionBuilder = new SqlConditionBuilder();
        conditionBuilder.addConditions(filters);
        String whereClause = conditionBuilder.getWhereClause();
        Object[] queryParams = conditionBuilder.getParameters();

        String sql = " SELECT document FROM DView8_Email " + whereClause;

        // This starts as an empty EmailInfo rather than null, so callers get a blank object when
        // nothing matches or the query fails.
        EmailInfo emailInfo = new EmailInfo();
        try (Connection conn = this.getPostgresConnectionObj().getConn();
             PreparedStatement preparedStatement = conn.prepareStatement(sql)) {
            // JDBC parameters are 1-based, so value i binds to placeholder i+1, in the order the
            // builder returned them.
            for (int i = 0; i < queryParams.length; i++) {
                preparedStatement.setObject(i+1, queryParams[i]);
            }
            ResultSet resultSet = preparedStatement.executeQuery();
            // 处理结果
            while (resultSet.next()) {
                String documentJson = resultSet.getString(1);
                Gson gson = new Gson();
                EmailInfo doc = gson.fromJson(documentJson, EmailInfo.class);
                // Each row overwrites the one before, so when several names match, the last row
                // returned wins.
                emailInfo = doc;
            }
        } catch (SQLException e) {
            // The exception is only printed, and the method still returns the blank or last-parsed
            // object.
            e.printStackTrace();
        }

        return emailInfo;
    }

}
