/*
 * Declares the reads one store back end must supply: connection checks, counts, and whole, paged,
 * id-based, conditional and grouped selects that return BSON Documents. It also declares a file
 * lookup, index creation and paged error reads. Several operations come as overloads taking a
 * MongoURIParamsV2 object, a MongoClientParams object, or the raw address, port, database,
 * credentials and type strings, so an implementation must supply each form.
 */
package com.drarano.dview8.database.repository.migration;

import com.drarano.dview8.common.model.basic.QueryParam;
import com.drarano.dview8.common.model.maintenance.FsFiles;
import com.drarano.dview8.common.model.migration.MongoClientParams;
import com.drarano.dview8.common.model.migration.MongoURIParams;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.bson.Document;

public interface Dv7DataMovePersistence {

	void selectAllGtByPageTest(MongoURIParamsV2 uriParams, String tableName, long page, long size);
	
	void selectAllDBCursorByPageTest(MongoURIParamsV2 uriParams, String tableName, long page, long size);
	
	List<Document> selectFastByPage(MongoURIParamsV2 uriParams, String tableName, long page, long size, String type);
	
	/**
	 * Despite the method's name, the return type is a JDBC java.sql.Connection.
	 */
	Connection createMongoClientURI(MongoURIParamsV2 uriParams);
	
	boolean testConnection(MongoURIParamsV2 uriParams);
	
	long count(MongoURIParamsV2 uriParams, String tableName);
	
	List<Document> selectByPage(MongoURIParamsV2 uriParams, String tableName, long page, long size);
	
	List<Document> selectAll(MongoURIParamsV2 uriParams, String tableName);
	
	boolean check(MongoURIParams MongoURIParams);
	
	long count(MongoClientParams mongoUtils);
	

	List<Document> selectPageByTableName(MongoClientParams mongoUtils, long page, long size);

	List<Document> selectAllByTableName(String address, String port, String dbName, String username, String password, String type, String name);
	
	long count(String address, String port, String dbName, String username, String password,String tableName,String type);

	List<Document> selectPageByTableName(String address, String port, String dbName, String username, String password, String type, String name, long page, long size);

	List<Document> selectAll(MongoURIParamsV2 uriParams, java.lang.String collectionName, Map<String, Object> map);

	/**
	 * Here int batchSize comes before int page, while the long overload above takes page first, so
	 * the arguments are easy to swap.
	 */
	List<Document> selectByPage(MongoURIParamsV2 uriParams, String collectionName, int batchSize, int page,
			Map<String, Object> queryCondition);

	long count(MongoURIParamsV2 uriParams, java.lang.String collectionName, Map<String, Object> map);
	
	List<Document> selectByIds(MongoURIParamsV2 uriParams, String collectionName, List<String> ids);
	
	


	FsFiles queryFileByName(String nextName, MongoURIParamsV2 uriParams);

	List<Document> selectByCondition(MongoURIParamsV2 uriParams, String collName, List<QueryParam> params,Map<String, Integer> map);
	
	/**
	 * Returns a boxed Long, unlike the primitive long of every count overload, so callers that
	 * unbox it must allow for null.
	 */
	Long countByCondition(MongoURIParamsV2 uriParams,String collectionName,List<QueryParam> params);

	List<Document> selectByCondition(MongoURIParamsV2 uriParams, String name, List<QueryParam> queryParam,
			int currentPage, int pageSize, Map<String, String> map);

	void createIndex(String collectionName, MongoURIParamsV2 uriParams, String key, int sortType);
	

	List<Document>  selectByselectByGroup(MongoURIParamsV2 uriParams,String collectionName,List<QueryParam> queryParam,List<String> fields);

	List<Document> selectErrorsByPage(MongoURIParamsV2 uriParams, String errorCollectionName, long pageNumber, long pageSize, boolean errTable);
	

}
