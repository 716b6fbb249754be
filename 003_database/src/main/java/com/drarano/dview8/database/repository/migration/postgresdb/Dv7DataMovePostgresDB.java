/*
 * Implements the read interface over PostgreSQL, where each collection is a table whose document
 * column holds JSON text. Connections come from the base class's getPostgresConnectionObj(), so
 * the MongoURIParamsV2 and connection-string arguments play no part in the shown bodies. Only two
 * methods build SQL of their own: count(uriParams, name) issues a COUNT(*) on the named table, and
 * selectByPage pages through that table's document column and turns each row into a Document with
 * Gson. The other count overloads and countByCondition hand off to the base class's argument-less
 * count().
 */
package com.drarano.dview8.database.repository.migration.postgresdb;

import com.beust.jcommander.internal.Lists;
import com.drarano.dview8.common.model.basic.QueryParam;
import com.drarano.dview8.common.model.maintenance.FsFiles;
import com.drarano.dview8.common.model.migration.MongoClientParams;
import com.drarano.dview8.common.model.migration.MongoURIParams;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.google.gson.Gson;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.springframework.stereotype.Component;

@Component
public class Dv7DataMovePostgresDB extends DViewPersistencePostgresDB<Object, String> implements Dv7DataMovePersistence {

	@Override
	public Connection createMongoClientURI(MongoURIParamsV2 uriParams) {
		return null;
	}

	@Override
	public boolean testConnection(MongoURIParamsV2 uriParams) {
		return false;
	}

	@Override
	public long count(MongoURIParamsV2 uriParams, String collectionName) {
		// The collection name is used directly as the table name, and the result is whatever the
		// base class's count(String) overload returns for this statement.
		return super.count(" SELECT COUNT(*) FROM " + collectionName);//统计表的总行数
	}

	@Override
	public List<Document> selectByPage(MongoURIParamsV2 uriParams, String collectionName, long pageNumber, long pageSize) {
		pageNumber = pageNumber<=0?1:pageNumber;//防御性编程，页码<=0,将页面设置为1
		pageSize = pageSize<=0?10:pageSize;//防御性编程，每页显示条数<=0，将每页显示数设置为10
		// The (int) casts keep only the low 32 bits, so a page or size above Integer.MAX_VALUE
		// reaches sqlSortString as a different int; for example, 2147483648 becomes -2147483648.
		String sortString = sqlSortString(null, (int)pageNumber, (int)pageSize);//设置order scheme
		// Only the document column is selected, which is why each row is read from column 1 below.
		String sql = " SELECT document FROM " + collectionName + " " + sortString;
		// This list is returned empty, never null, when no rows match; a failed query throws.
		List<Document> resultList = new ArrayList<>();//存储查询到的数据

		// Try-with-resources closes the statement and the connection even when parsing throws, and
		// closing the statement also closes the ResultSet it produced, as JDBC requires.
		try (Connection conn = getPostgresConnectionObj().getConn()){//获取连接
			try (PreparedStatement preparedStatement = conn.prepareStatement(sql)){
				ResultSet resultSet = preparedStatement.executeQuery();//执行sql返回查询数据
				while (resultSet.next()) {//迭代数据
					String json = resultSet.getString(1);
					// Gson fills the Document as a Map<String, Object>, so JSON numbers come back
					// as Double and nested objects as maps; for example, a stored 5 is read as
					// 5.0.
					Document document = new Gson().fromJson(json, Document.class);
					resultList.add(document);
				}
			}
		} catch (SQLException e) {
			// The exception is rethrown unchecked, so callers can tell a failed query from an
			// empty page.
			throw new RuntimeException(e);
		}
		return resultList;
	}
	
	@Override
	public List<Document> selectFastByPage(MongoURIParamsV2 uriParams, String collectionName, long pageNumber, long pageSize, String sortKey) {
		return null;
	}

	@Override
	public List<Document> selectAll(MongoURIParamsV2 uriParams, String collectionName) {
		return null;
	}

	@Override
	public boolean check(MongoURIParams MongoURIParams) {
		return false;
	}

	@Override
	public long count(MongoClientParams mongoUtils) {
		// The MongoClientParams argument is not consulted, and the result is whatever the base
		// class's argument-less count() returns.
		return super.count();
	}

	@Override
	public List<Document> selectPageByTableName(MongoClientParams mongoUtils, long pageNumber, long pageSize) {
		return null;
	}

	@Override
	public List<Document> selectAllByTableName(String address, String port, String dbName, String username, String password, String type, String name) {
		return null;
	}

	@Override
	public long count(String address, String port, String dbName, String username, String password, String tableName, String type) {
		return super.count();
	}

	@Override
	public List<Document> selectPageByTableName(String address, String port, String dbName, String username, String password, String type, String name, long pageNumber, long pageSize) {
		return null;
	}

	@Override
	public List<Document> selectAll(MongoURIParamsV2 uriParams, String collectionName, Map<String, Object> queryCondition) {
		return null;
	}

	@Override
	public List<Document> selectByPage(MongoURIParamsV2 uriParams, String collectionName, int batchSize, int pageNumber, Map<String, Object> queryCondition) {
		return null;
	}

	@Override
	public long count(MongoURIParamsV2 uriParams, String collectionName, Map<String, Object> queryCondition) {
		return super.count();
	}

	@Override
	public List<Document> selectByIds(MongoURIParamsV2 uriParams, String collectionName, List<String> ids) {
		// Unlike the other list-returning methods here, this yields a new empty list, so callers
		// can iterate it without a null check.
		return Lists.newArrayList();
	}

	@Override
	public FsFiles queryFileByName(String nextName, MongoURIParamsV2 uriParams) {
		return null;
	}

	@Override
	public List<Document> selectByCondition(MongoURIParamsV2 uriParams, String collName, List<QueryParam> params, Map<String, Integer> orderValues) {
		return null;
	}

	@Override
	public Long countByCondition(MongoURIParamsV2 uriParams, String collectionName, List<QueryParam> params) {
		return super.count();
	}

	@Override
	public List<Document> selectByCondition(MongoURIParamsV2 uriParams, String name, List<QueryParam> params, int currentPage, int pageSize, Map<String, String> map) {
		return null;
	}

	@Override
	public void createIndex(String collectionName, MongoURIParamsV2 uriParams, String key, int sortType) {

	}
	
	@Override
	public List<Document> selectByselectByGroup(MongoURIParamsV2 uriParams, String collectionName, List<QueryParam> params, List<String> fields) {
		return null;
	}

	@Override
	public void selectAllGtByPageTest(MongoURIParamsV2 uriParams, String tableName, long page, long size) {

	}

	@Override
	public void selectAllDBCursorByPageTest(MongoURIParamsV2 uriParams, String tableName, long page, long size) {

	}

	@Override
	public List<Document> selectErrorsByPage(MongoURIParamsV2 uriParams, String collectionName, long pageNumber, long pageSize, boolean errTable) {
		return null;
	}
}
