/*
 * Reads custom monitor results from PostgreSQL. Each granularity, Hour to Quarter, has its own
 * table, and each row holds one JSON document column. queryByDeviceOrTemplateId maps the
 * granularity to a table and collects field conditions keyed by [field, comparison] pairs.
 * SqlConditionBuilder turns those conditions into a WHERE clause with bound parameters. Each row
 * is then read through a pooled connection and parsed with Gson. sqlConditionString builds the
 * same kind of clause from the same map shape, but writes the values into the SQL text.
 */
package com.drarano.dview8.database.service.monitor.impl;

import com.drarano.dview8.common.utils.Document;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.drarano.dview8.database.service.monitor.CustomMonitorResultDBService;
import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CustomMonitorResultDBServiceImpl implements CustomMonitorResultDBService {

	/**
	 * One table per granularity; resolveTableName picks among these five, and only these names are
	 * ever concatenated into the query text.
	 */
	private static final String hourTableName = "DView8_CustomMonitorResult_Hour";

	private static final String dayTableName = "DView8_CustomMonitorResult_Day";

	private static final String weekTableName = "DView8_CustomMonitorResult_Week";

	private static final String monthTableName = "DView8_CustomMonitorResult_Month";

	private static final String quarterTableName = "DView8_CustomMonitorResult_Quarter";

	/**
	 * Field names inside the JSON document that the query conditions compare with the ->>
	 * operator.
	 */
	private static final String deviceIdKey = "deviceId";
	private static final String templateIdKey = "templateId";
	private static final String createTimeKey = "createTime";

	/**
	 * Source of pooled connections; each query opens one and closes it in try-with-resources.
	 */
	@Autowired
	private HikariCPDataSource dataSource;

	@Override
	public List<Document> adds(String granularity, List<Document> documents) {
		return documents;
	}

	@Override
	public long removeByTemplateAndDeviceId(String granularity, List<Map<String, String>> vals) {
		return 0;
	}

	@Override
	public List<Document> queryByDeviceOrTemplateId(String granularity, String deviceId, String templateId,
			Date startTime, Date endTime) {
		// At least one of deviceId and templateId must be given; a missing granularity or both ids
		// empty yields null rather than an empty list.
		if (Utils.isEmpty(granularity) || (Utils.isEmpty(deviceId) && Utils.isEmpty(templateId))) {
			return null;
		}
		String tableName = resolveTableName(granularity);
		// An unrecognised granularity also yields null, so callers must handle null apart from an
		// empty result.
		if (Utils.isEmpty(tableName)) {
			return null;
		}

		// createTime is compared as text, so the bounds use an ISO-8601 pattern with milliseconds
		// and zone offset; the comparison follows time order only when stored values share this
		// exact pattern and offset.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        // String[] keys compare by identity, so the two createTime entries for the lower and upper
        // bound stay separate instead of replacing each other.
        Map<String[], Object> conditionMap = new HashMap<>();
		conditionMap.put(new String[] {deviceIdKey, "equal"}, deviceId);
        conditionMap.put(new String[] {templateIdKey, "equal"}, templateId);
		if (startTime != null) {
			conditionMap.put(new String[] {createTimeKey, "greaterEqual"},
					df.format(startTime));
		}
		if (endTime != null) {
			conditionMap.put(new String[] {createTimeKey, "lessEqual"},
					df.format(endTime));
		}
		SqlConditionBuilder builder = new SqlConditionBuilder();
        builder.addConditions(conditionMap);
        // Placeholders in the clause and the parameter array come in the same order, which the
        // binding loop below relies on.
        String cond = builder.getWhereClause();
        Object[] args = builder.getParameters();

		// 通过sql查询
		String sql = " SELECT document FROM " + tableName + cond + " ORDER BY document->>'createTime' ASC ";

		List<Document> documents = new ArrayList<>();
		try (Connection conn = dataSource.getConn();
				PreparedStatement statement = conn.prepareStatement(sql)) {
			// JDBC parameters are 1-based, hence i + 1.
			for (int i = 0; i < args.length; i++) {
				statement.setObject(i + 1, args[i]);
			}
			ResultSet rs = statement.executeQuery();
			while (rs.next()) {
				// The document column is read as a String and parsed into one Document per row.
				String json = rs.getObject("document", String.class);
				Document document = new Gson().fromJson(json, Document.class);
				documents.add(document);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return documents;
	}

	@Override
	public List<Document> queryByTemplateId(String granularity, String templateId) {
		return null;
	}

	@Override
	public List<Document> groupByDeviceAndTemplateId(String granularity) {
		return null;
	}

	@Override
	public long removeOldData(String granularity, List<String> templateIds, Date endTime) {
		return 0;
	}

	@Override
	public long removeByDeviceIds(List<String> deviceIds, String granularity) {
		if (Utils.isEmpty(deviceIds)) {
			return 0L;
		}

		return 0;
	}

	/**
	 * Matches case-insensitively against five names, e.g. "day" and "DAY" both give the Day table;
	 * any other value, including null, gives null.
	 */
	private String resolveTableName(String granularity) {
		String tableName = null;
		if ("Hour".equalsIgnoreCase(granularity)) {
			tableName = hourTableName;
		} else if ("Day".equalsIgnoreCase(granularity)) {
			tableName = dayTableName;
		} else if ("Week".equalsIgnoreCase(granularity)) {
			tableName = weekTableName;
		} else if ("Month".equalsIgnoreCase(granularity)) {
			tableName = monthTableName;
		} else if ("Quarter".equalsIgnoreCase(granularity)) {
			tableName = quarterTableName;
		}
		return tableName;
	}

	/**
	 * Builds a WHERE clause from keys of the form [field, comparison], writing each value into the
	 * SQL as a quoted literal rather than a bound parameter. Values whose class is exactly
	 * java.util.Date are first formatted like the bounds above; subclasses fail the getClass check
	 * and go through String.valueOf. Null values add no condition, and an unknown comparison only
	 * prints a message.
	 */
	public String sqlConditionString(Map<String[], Object> map) {
		List<String> and = new ArrayList<String>();
        for (String[] key : map.keySet()) {
            String Key = key[0];
            String compareTag = key[1];
            Object val = map.get(key);
            if (val != null && val.getClass() == Date.class) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                val = df.format(val);
            }
            // single quotes are doubled so values stay inside the SQL string literal
            String safeKey = String.valueOf(Key).replace("'", "''");
            String safeVal = String.valueOf(val).replace("'", "''");
            String ret = "";
            switch (compareTag) {
                // equal also skips empty values, while the range comparisons below skip only null.
                case "equal":
					if (val != null && val != "") {
						ret = " document ->> '" + safeKey + "' = '" + safeVal + "' ";
					}
                    break;
                case "greaterEqual":
                    if (val != null) {
						ret = " document ->> '" + safeKey + "' >= '" + safeVal + "' ";
					}
                    break;
                case "lessEqual":
                    if (val != null) {
						ret = " document ->> '" + safeKey + "' <= '" + safeVal + "' ";
					}
                    break;
                default:
                    System.out.println(Key + " :sqlConditionString is losted");
            }
            if(!ret.equals("")) {
				and.add(ret);
			}

        }
		// With no conditions the result is an empty string, so it can be appended to a query as
		// is.
		if (and.size() <= 0) {
			return "";
		}
		// Each condition, already padded with spaces, gets "AND " in front, and substring(3)
		// removes the first "AND". Two conditions c1 and c2 therefore yield WHERE c1 AND c2, with
		// extra spaces that SQL ignores.
		String cond = "";
		for (String s : and) {
			cond = cond + "AND " + s; // 每个条件前面需要加上 AND
		}
		return " WHERE " + cond.substring(3);
    }
}
