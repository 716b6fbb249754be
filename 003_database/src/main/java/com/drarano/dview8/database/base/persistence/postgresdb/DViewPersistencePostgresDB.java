/*
 * Stores entities of type T as JSON documents in PostgreSQL tables with an id column followed by a
 * jsonb document column, the table name derived from the entity class through FieldNamesUtils.
 * Writes serialize with Gson under one date pattern and reads parse the document text back, so
 * stored dates, range filters and createTime deletions all compare text in that pattern. Filters
 * arrive as maps keyed by {field, operator} arrays and become WHERE text through
 * SqlConditionBuilder, whose parameters are bound in order, or through sqlConditionString, which
 * inlines quoted literals. Updates are read-merge-upsert cycles, and most SQL errors become logged
 * -1, 0, null or empty results.
 */
package com.drarano.dview8.database.base.persistence.postgresdb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.monitor.PingHour;
import com.drarano.dview8.common.model.monitor.PortTrafficHour;
import com.drarano.dview8.common.utils.FieldNamesUtils;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;
import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cglib.beans.BeanMap;
import org.springframework.context.MessageSource;

/**
 * Config库 DViewPersistence 抽象类
 *
 * @param <T>  Entity (Id为String类型)
 * @param <ID> Entity identifier
 */
public abstract class DViewPersistencePostgresDB<T, ID extends Serializable> implements DViewPersistenceRepository<T, ID> {
  private static final Logger logger = LoggerFactory.getLogger(DViewPersistencePostgresDB.class);
  // One formatter per thread: SimpleDateFormat is not thread-safe, and merges and deletions run on several threads at once.
  public static final ThreadLocal<SimpleDateFormat> sdf = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"));

  @Autowired
  protected MessageSource messageSource;
  /**
   * Pool that every operation draws its connection from; getPostgresConnectionObj returns this
   * field and setPostgresConnectionObj can replace it after injection, which changes the pool for
   * all later calls.
   */
  @Autowired
  private HikariCPDataSource dataSource;
  /**
   * Rows sent per flush in batchInsert, read from db.postgresql.server.batchInsertCount and 500
   * when the property is absent; it must be positive, because zero makes the modulo in batchInsert
   * throw ArithmeticException.
   */
  @Value("${db.postgresql.server.batchInsertCount:500}")
  private int batchInsertCount;

  /**
   * 单条插入
   *
   * @param entity 数据对象
   * @return T
   */
  @Override
  public T insert(T entity) {
    // A null entity is handed back as is, with no connection taken.
    if (entity == null) {
      return entity;
    }

    // The runtime class rather than T picks the table and key, so an instance of a subclass is
    // written to the table derived from its own class name.
    @SuppressWarnings("unchecked") Class<T> entityClass = (Class<T>) entity.getClass();
    String tableName = FieldNamesUtils.getTableName(entityClass.getName());
    String idFieldName = FieldNamesUtils.getPKColumnName(entityClass);
    // Columns are named explicitly: id receives the key text and document the whole serialized
    // entity.
    String sqlText = " INSERT INTO " + tableName + " (ID,DOCUMENT) VALUES (?,?); ";

    try (Connection conn = getPostgresConnectionObj().getConn(); PreparedStatement statement = conn.prepareStatement(sqlText);) {
      // Gson serializes with the shared date pattern, and fastjson re-parses the text so the key
      // can be read by its column name and, when missing, added before the document is written.
      JSONObject jsonObject = JSON.parseObject(new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").create().toJson(entity));

      // When the key field is absent or null, a random UUID becomes both the row id and the
      // document's key field; only the stored JSON carries it, and the object returned below is
      // the argument as passed.
      if (jsonObject.getString(idFieldName) != null) {
        statement.setString(1, jsonObject.getString(idFieldName));
      } else {//主键为空则手动生成
        String primaryKey = UUID.randomUUID().toString();
        statement.setString(1, primaryKey);
        jsonObject.put(idFieldName, primaryKey);
      }

      statement.setString(2, jsonObject.toString());
      statement.execute();
      statement.clearBatch();

    } catch (SQLException ex) {
      ex.printStackTrace();
    }

    return entity;
  }

  /**
   * 根据 查询条件 批量更新 数据
   *
   * @param matchDatas 查询条件
   * @param updateData 更新数据
   */
  @Override
  public Long updateMulti(Map<String[], Object> matchDatas, Map<String, Object> updateData) {
    // Either map being null returns null here, while updateFirst returns 0 for the same input.
    if (null == matchDatas || null == updateData) {
      return null;
    }

    long count = 0;
    Class<T> entityClass = getEntityClass();
    String tableName = FieldNamesUtils.getTableName(entityClass.getName());
    String idFieldName = FieldNamesUtils.getPKColumnName(entityClass);
    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(matchDatas);
    String whereString = sqlConditionBuilder.getWhereClause();
    Object[] params = sqlConditionBuilder.getParameters();
    // Only document is selected because executeQuery reads column 1 of each row as the JSON to
    // parse.
    String sqlText = " SELECT document FROM " + tableName + whereString;
    // An empty field list makes executeQuery keep every key, so the key field is present for the
    // lookup in the loop.
    List<T> recordList = executeQuery(new ArrayList<String>(), sqlText, params);
    // Each match is updated on its own through updateById, which reads the row again and upserts
    // the merged document; the count is matches found, not writes confirmed.
    for (T object : recordList) {
      // Re-serializing the entity recovers the key under its column name, whatever Java field
      // holds it.
      String id = JSON.parseObject(new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").create().toJson(object)).getString(idFieldName);
      updateById((ID) id, updateData);
      count++;
    }
    return count;

  }

  /**
   * 根据 查询条件 取第一条数据，并更新字段
   *
   * @param matchDatas 查询条件
   * @param updateData 更新数据
   */
  @Override
  public Long updateFirst(Map<String[], Object> matchDatas, Map<String, Object> updateData) {
    long count = 0;
    // Null input returns 0 with no query run.
    if (null == matchDatas || null == updateData) {
      return count;
    }
    Class<T> entityClass = getEntityClass();
    String tableName = FieldNamesUtils.getTableName(entityClass.getName());
    String idFieldName = FieldNamesUtils.getPKColumnName(entityClass);

    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(matchDatas);
    String whereString = sqlConditionBuilder.getWhereClause();
    Object[] params = sqlConditionBuilder.getParameters();

    // LIMIT 1 has no ORDER BY, so with several matches the row updated is whichever one PostgreSQL
    // returns first.
    String sqlText = " SELECT document FROM " + tableName + whereString + " LIMIT 1 ";
    List<T> recordList = executeQuery(new ArrayList<String>(), sqlText, params);
    for (T object : recordList) {
      String id = JSON.parseObject(new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").create().toJson(object)).getString(idFieldName);
      updateById((ID) id, updateData);
      count++;
    }
    return count;
  }


  /**
   * 清空table
   */
  @Override
  public void dropData() {
    // Delegates with the table derived from T, so the entity's whole table is emptied.
    dropTable(FieldNamesUtils.getTableName(getEntityClass().getName()));
  }

  /**
   * 清空table
   */
  public <N> void dropTable(Class<N> entityClass) {
    dropTable(FieldNamesUtils.getTableName(entityClass.getName()));
  }

  /**
   * 清空table
   */
  public void dropTable(String tableName) {
    long startTime = System.currentTimeMillis();
    // TRUNCATE takes no WHERE clause: all rows go at once, the table itself stays, and no row
    // count is reported.
    String sqlText = "TRUNCATE TABLE " + tableName;

    try (Connection conn = getPostgresConnectionObj().getConn(); Statement statement = conn.createStatement();) {
      statement.executeUpdate(sqlText);
    } catch (SQLException ex) {
      ex.printStackTrace();
    }

    long tmTime = System.currentTimeMillis() - startTime;
    // Only runs slower than five seconds are logged, keeping routine calls quiet.
    if (tmTime > 5000) {
      logger.info("[PostgreSQL @ dropData] \ntb:{},time:{}\nsql:{}", tableName, tmTime, sqlText);
    }
  }

  /**
   * 批量插入
   *
   * @param entities 数据列表
   * @return List<T>
   */
  @Override
  public List<T> batchInsert(List<T> entities) {
    // Nulls are filtered first so the class of the first remaining element can choose the table; a
    // null or empty list comes back as given, and a list of only nulls comes back as an empty
    // list, with nothing written.
    if (entities != null && entities.size() > 0) {
      List<T> entitieFilter = entities.stream()
        .filter(obj -> Objects.nonNull(obj))
        .collect(Collectors.toList());

      if (entitieFilter != null && entitieFilter.size() > 0) {
        // Every element goes to the table of the first element's class, even when later elements
        // are of another subclass.
        return batchInsert(entitieFilter, entitieFilter.get(0).getClass());
      } else {
        return entitieFilter;
      }
    } else {
      return entities;
    }
  }

  /**
   * 批量插入
   *
   * @param entities 数据列表
   * @return List<N>
   */
  public <N> List<N> batchInsert(List<N> entities, Class<? extends Object> entityClass) {
    if (entities != null && entities.size() > 0) {
      List<N> entitieFilter = entities.stream()
        .filter(obj -> Objects.nonNull(obj))
        .collect(Collectors.toList());

      if (entitieFilter != null && entitieFilter.size() > 0) {

        long startTime = System.currentTimeMillis();

        String tableName = FieldNamesUtils.getTableName(entityClass.getName());

        String idFieldName = FieldNamesUtils.getPKColumnName(entityClass);
        // Same two-column insert as insert(), reused for every row of the batch.
        String sqlText = " INSERT INTO " + tableName + " (ID,DOCUMENT) VALUES (?,?); ";

        try (Connection conn = getPostgresConnectionObj().getConn(); PreparedStatement statement = conn.prepareStatement(sqlText)) {
          // Autocommit is off so each flushed group below commits as one transaction; when a later
          // group fails, groups already committed stay in the table.
          conn.setAutoCommit(false);
          for (int i = 0; i < entitieFilter.size(); i++) {
            N nObj = entitieFilter.get(i);
            // Each row is serialized with the shared date pattern and gets a UUID key when its key
            // is missing, exactly as in insert().
            JSONObject jsonObject = JSON.parseObject(new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").create().toJson(nObj));

            if (jsonObject.getString(idFieldName) != null) {
              statement.setString(1, jsonObject.getString(idFieldName));
            } else {//主键为空则手动生成
              String primaryKey = UUID.randomUUID().toString();
              statement.setString(1, primaryKey);
              jsonObject.put(idFieldName, primaryKey);
            }

            statement.setString(2, jsonObject.toString());
            statement.addBatch();

            // Flushes when i is a multiple of batchInsertCount or i is the last index. With 500
            // and 1201 rows: i=0 sends 1 row, i=500 sends the next 500, i=1000 the next 500, and
            // i=1200 the last 200.
            if (i % batchInsertCount == 0 || i == entitieFilter.size() - 1) {
              statement.executeBatch();
              conn.commit();
              statement.clearBatch();
            }
          }

          statement.close();
          conn.close();
        } catch (SQLException ex) {
          ex.printStackTrace();
        }

        long tmTime = System.currentTimeMillis() - startTime;
        if (tmTime > 5000) {
          logger.info("[PostgreSQL @ batchInsert] \ntb:{},count:{},time:{}\nsql:{}", tableName, entitieFilter.size(), tmTime, sqlText);
        }

        return entitieFilter;

      } else {
        return entitieFilter;
      }
    } else {
      return entities;
    }
  }

  /**
   * 根据插入时间 删除数据
   *
   * @param date 日期
   */
  @Override
  public int deleteByCreateTime(Date date) {
    // -1 means nothing was deleted through this call, either because date was null or because the
    // statement failed.
    int deleteCount = -1;
    String tbName = FieldNamesUtils.getTableName(getEntityClass().getName());
    if (date == null) {
      logger.warn("[{} @ deleteByCreateTime] date is null.", tbName);
      return deleteCount;
    }

    // Formatted with the same pattern used when documents are written, so the text comparison
    // below follows time order only while stored createTime values share that pattern and offset.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    String inDBDate = dateFormat.format(date);
    // The extra argument selects the varargs overload, which binds the date string as parameter 1
    // rather than inlining it.
    return deleteByCondition("WHERE DOCUMENT ->> 'createTime' <= ?", inDBDate);
  }

  /**
   * 删除
   *
   * @param conditionSQL 查找条件SQL
   */
  @Override
  public int deleteByCondition(String conditionSQL) {
    String tbName = FieldNamesUtils.getTableName(getEntityClass().getName());
    int deleteCount = -1;
    // An empty condition is refused, so this path never deletes a whole table; dropTable does
    // that.
    if (conditionSQL == null || conditionSQL.isEmpty()) {
      logger.warn("[{} @ deleteByCondition] where is null.", tbName);
      return deleteCount;
    }

    long startTime = System.currentTimeMillis();

    // conditionSQL is appended verbatim, its WHERE keyword included, and runs with no bound
    // parameters.
    String sqlText = "DELETE FROM " + tbName + " " + conditionSQL;

    try (Connection conn = getPostgresConnectionObj().getConn(); Statement statement = conn.createStatement();) {
      // Holds the affected row count; it stays -1 when the statement throws.
      deleteCount = statement.executeUpdate(sqlText);
    } catch (SQLException ex) {
      ex.printStackTrace();
    }

    long tmTime = System.currentTimeMillis() - startTime;
    if (tmTime > 5000) {
      logger.info("[PostgreSQL @ delete] \ntb:{},deleteCount:{},time:{}\nsql:{}", tbName, deleteCount, tmTime, sqlText);
    }

    return deleteCount;
  }

  /**
   * 删除
   *
   * @param conditionSQL 查找条件SQL
   * @param objects      参数
   */
  public int deleteByCondition(String conditionSQL, Object... objects) {
    String tbName = FieldNamesUtils.getTableName(getEntityClass().getName());
    int deleteCount = -1;
    if (conditionSQL == null || conditionSQL.isEmpty()) {
      logger.warn("[{} @ deleteByCondition] where is null.", tbName);
      return deleteCount;
    }

    long startTime = System.currentTimeMillis();

    String sqlText = "DELETE FROM " + tbName + " " + conditionSQL;

    // The condition may contain ? placeholders, filled in order from objects starting at index 1;
    // the placeholder count must match objects.length.
    try (Connection conn = getPostgresConnectionObj().getConn(); PreparedStatement statement = conn.prepareStatement(sqlText)) {
      for (int i = 0; i < objects.length; i++) {
        statement.setObject(i + 1, objects[i]);
      }

      deleteCount = statement.executeUpdate();
    } catch (SQLException ex) {
      ex.printStackTrace();
    }

    long tmTime = System.currentTimeMillis() - startTime;
    if (tmTime > 5000) {
      logger.info("[PostgreSQL @ delete] \ntb:{},deleteCount:{},time:{}\nsql:{}", tbName, deleteCount, tmTime, sqlText);
    }

    return deleteCount;
  }

  /**
   * 删除数据，只保留指定条数
   *
   * @param numberToRetain 保留条数
   */
  public int deleteAndNumberToRetain(int numberToRetain) {
    // Keeps numberToRetain rows of T's table and deletes all others.
    String tbName = FieldNamesUtils.getTableName(getEntityClass().getName());

    return deleteAndNumberToRetain(tbName, numberToRetain);
  }

  /**
   * 删除数据，只保留指定条数
   *
   * @param tableName      表名
   * @param numberToRetain 保留条数
   */
  public int deleteAndNumberToRetain(String tableName, int numberToRetain) {
    long startTime = System.currentTimeMillis();
    int deleteCount = -1;

    // ctid is a row's physical location, so the rows kept are the first numberToRetain in storage
    // order, not by any document field. With 10 rows and numberToRetain 3, 3 rows stay and 7 is
    // returned.
    String sqlText = "DELETE FROM " + tableName + " WHERE ctid NOT IN (SELECT ctid FROM " + tableName + " ORDER BY ctid LIMIT ?)";

    try (Connection conn = getPostgresConnectionObj().getConn(); PreparedStatement statement = conn.prepareStatement(sqlText)) {
      // A zero limit leaves the subquery empty, so NOT IN holds for every row and the table is
      // emptied.
      statement.setInt(1, numberToRetain);

      deleteCount = statement.executeUpdate();
    } catch (SQLException ex) {
      ex.printStackTrace();
    }

    long tmTime = System.currentTimeMillis() - startTime;
    if (tmTime > 5000) {
      logger.info("[PostgreSQL @ delete] \ntb:{},deleteCount:{},time:{}\nsql:{}", tableName, deleteCount, tmTime, sqlText);
    }

    return deleteCount;
  }

  /**
   * 根据ID删除数据
   *
   * @param id 主键
   * @return T
   */
  @Override
  public T deleteById(ID id) {
    String tbName = FieldNamesUtils.getTableName(getEntityClass().getName());
    T deleteEntity = null;
    // A null id is logged and returns null without a query.
    if (id == null || id == "") {
      logger.warn("[{} @ deleteById] id is null.", tbName);
      return null;
    }

    String sqlText = "DELETE FROM " + tbName + " WHERE ID = ?";
    // The row is read before the delete so the removed entity can be returned; null comes back
    // when no row had this id.
    deleteEntity = selectById(id);
    try (Connection conn = getPostgresConnectionObj().getConn(); PreparedStatement statement = conn.prepareStatement(sqlText);) {
      // The key is sent as text through toString, so any Serializable ID works as long as its
      // string form equals the stored id.
      statement.setString(1, id.toString());
      statement.execute();
      statement.clearBatch();
    } catch (SQLException ex) {
      ex.printStackTrace();
    }

    return deleteEntity;
  }

  /**
   * 根据Id集合删除
   *
   * @param ids 主键
   * @return int
   */
  @Override
  public int deleteAll(List<ID> ids) {
    int deleteCount = 0;
    // Null ids are dropped; the remaining deletes run as one JDBC batch in a single transaction,
    // so they are committed together.
    if (ids != null && ids.size() > 0) {
      List<ID> idsFilter = ids.stream()
        .filter(obj -> Objects.nonNull(obj))
        .collect(Collectors.toList());

      if (idsFilter != null && idsFilter.size() > 0) {
        Class<T> entityClass = getEntityClass();
        // Without a resolvable entity class there is no table name, so 0 is returned.
        if (entityClass == null) {
          return deleteCount;
        }

        long startTime = System.currentTimeMillis();
        String tableName = FieldNamesUtils.getTableName(entityClass.getName());

        String sqlText = "DELETE FROM " + tableName + " WHERE ID = ?";

        try (Connection conn = getPostgresConnectionObj().getConn(); PreparedStatement statement = conn.prepareStatement(sqlText);) {
          conn.setAutoCommit(false);
          for (int j = 0; j < idsFilter.size(); j++) {
            statement.setString(1, idsFilter.get(j).toString());
            statement.addBatch();
          }

          int[] results = statement.executeBatch();
          conn.commit();
          statement.clearBatch();

          // Counts statements in the batch, one per id given, not rows removed; an id that matches
          // nothing still adds one.
          deleteCount = results.length;
        } catch (SQLException ex) {
          ex.printStackTrace();
        }

        long tmTime = System.currentTimeMillis() - startTime;
        if (tmTime > 5000) {
          logger.info("[PostgreSQL @ deleteAll] \ntb:{},deleteCount:{},time:{}\nsql:{}", tableName, deleteCount, tmTime, sqlText);
        }

      } else {
        return deleteCount;
      }
    }

    return deleteCount;
  }

  /**
   * 根据ID更新数据
   *
   * @param id         主键
   * @param updateData 更新数据
   * @return T
   */
  @Override
  public T updateById(ID id, Map<String, Object> updateData) {
    // A null or empty update map returns null and writes nothing.
    if (updateData != null && updateData.size() > 0) {
      Class<T> entityClass = getEntityClass();
      if (entityClass == null) {
        return null;
      }

      String tableName = FieldNamesUtils.getTableName(entityClass.getName());
      // Read-merge-write: the stored entity is loaded so keys absent from updateData keep their
      // values; with no stored row nothing is written and null is returned.
      T updateEntity = selectById(id);
      if (updateEntity != null) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").create();
        JSONObject document = JSON.parseObject(gson.toJson(updateEntity));

        // Each key is removed and then put, so an update value replaces the stored value
        // wholesale, nested objects included, and unknown keys are added.
        updateData.entrySet().forEach(e -> document.remove(e.getKey()));
        updateData.entrySet().forEach(e -> document.put(e.getKey(), e.getValue()));

        // fastjson writes any Date values in updateData with the pattern Gson reads, so the merged
        // text parses back into the entity returned below.
        String dataStr = JSON.toJSONStringWithDateFormat(document, "yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        updateEntity = gson.fromJson(dataStr, entityClass);
        // The upsert relies on the column order (id, document) and on a unique constraint on id;
        // when the row exists only document is replaced.
        String sqlText = " INSERT INTO " + tableName + " VALUES (?,?) "
          + " ON CONFLICT (id) DO UPDATE SET document = ?; ";

        try (Connection conn = getPostgresConnectionObj().getConn(); PreparedStatement statement = conn.prepareStatement(sqlText)) {
          // The merged JSON is bound twice, once for the insert branch and once for the conflict
          // update.
          statement.setString(1, String.valueOf(id));
          statement.setString(2, dataStr);
          statement.setString(3, dataStr);
          statement.executeUpdate();

        } catch (SQLException ex) {
          ex.printStackTrace();
        }

      }
      return updateEntity;

    } else {
      return null;
    }
  }

  /**
   * Partial updates from maps: each map must carry the key under the primary-key column name and
   * is merged into the stored document whole, the key entry included.
   */
  @Override
  public int batchMapUpdateById(List<Map<String, Object>> entities) {
    int updateCount = 0;
    if (entities != null && entities.size() > 0) {
      List<Map<String, Object>> idsFilter = entities.stream()
        .filter(obj -> Objects.nonNull(obj))
        .collect(Collectors.toList());

      if (idsFilter != null && idsFilter.size() > 0) {
        Class<T> entityClass = getEntityClass();
        if (entityClass == null) {
          return updateCount;
        }
        String idFieldName = FieldNamesUtils.getPKColumnName(entityClass);

        for (Map<String, Object> row : idsFilter) {
          // Maps whose key has no stored row are skipped and not counted; the key value is cast
          // straight to ID, so it must already have that type.
          if (null != selectById((ID) row.get(idFieldName))) {
            updateById((ID) row.get(idFieldName), row);
            updateCount++;
          }
        }

      } else {
        return updateCount;
      }
    }

    return updateCount;
  }

  /**
   * 根据ID批量更新数据
   *
   * @param entities 数据列表
   * @return int
   */
  @Override
  public int batchUpdateById(List<T> entities) {
    int updateCount = 0;
    if (entities != null && entities.size() > 0) {
      List<T> idsFilter = entities.stream()
        .filter(obj -> Objects.nonNull(obj))
        .collect(Collectors.toList());

      if (idsFilter != null && idsFilter.size() > 0) {
        Class<T> entityClass = getEntityClass();
        if (entityClass == null) {
          return updateCount;
        }
        String idFieldName = FieldNamesUtils.getPKColumnName(entityClass);

        for (T obj : idsFilter) {
          if (obj == null) {
            continue;
          }

          // bean2Map reads properties through getters and drops nulls, so only non-null properties
          // overwrite stored values. Entities without a stored row still add one to the count
          // although updateById writes nothing for them.
          Map<String, Object> fieldsMap = bean2Map(obj);
          updateById((ID) fieldsMap.get(idFieldName), fieldsMap);
          updateCount++;
        }

      } else {
        return updateCount;
      }
    }

    return updateCount;
  }

  /**
   * 根据ID查询数据
   *
   * @param id 主键
   * @return T
   */
  @Override
  public T selectById(ID id) {
    Class<T> entityClass = getEntityClass();
    String tbName = FieldNamesUtils.getTableName(entityClass.getName());
    // SELECT * returns id then document and column 2 is read below, so the table must keep that
    // column order.
    String sqlText = String.format("SELECT * FROM %s WHERE ID = ?", tbName);

    String valueStr = new String();
    try (Connection conn = getPostgresConnectionObj().getConn(); PreparedStatement statement = conn.prepareStatement(sqlText);) {
      statement.setString(1, id.toString());
      ResultSet rs = statement.executeQuery();
      // Only the first matching row is read; no row returns null at once.
      if (rs.next()) {
        valueStr = rs.getString(2);
        rs.close();
      } else {
        return null;
      }
    } catch (SQLException ex) {
      // After an SQL error valueStr stays empty, and Gson returns null for empty input, so a
      // failed read also looks like a missing row.
      ex.printStackTrace();
    }

    T entity = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").create().fromJson(valueStr.toString(), entityClass);

    return entity;
  }

  /**
   * 根据ID集合，批量查询
   *
   * @param ids 主键
   * @return List<T>
   */
  @Override
  public List<T> selectAllByIds(List<ID> ids) {
    // Runs one selectById query per id and skips ids with no row. A null or empty list, or one
    // holding only nulls, returns null rather than an empty list.
    if (ids != null && ids.size() > 0) {
      Class<T> entityClass = getEntityClass();
      List<ID> idsFilter = ids.stream()
        .filter(obj -> Objects.nonNull(obj))
        .collect(Collectors.toList());

      if (idsFilter != null && idsFilter.size() > 0 && entityClass != null) {
        List<T> entities = new ArrayList<>();
        for (ID id : idsFilter) {
          T entity = selectById(id);
          if (entity != null) {
            entities.add(entity);
          }
        }
        return entities;
      } else {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * 查询所有
   *
   * @return List<T>
   */
  @Override
  public List<T> selectAll() {
    Class<T> entityClass = getEntityClass();
    if (entityClass == null) {
      return null;
    }

    String tableName = FieldNamesUtils.getTableName(entityClass.getName());
    // Loads every document of the table in one query, keeping all keys.
    String sqlText = "SELECT document FROM " + tableName;
    return executeQuery(new ArrayList<String>(), sqlText);
  }

  /**
   * 所有数据数量
   *
   * @return long
   */
  @Override
  public long count() {
    Class<T> entityClass = getEntityClass();
    if (entityClass == null) {
      return 0;
    }

    String tableName = FieldNamesUtils.getTableName(entityClass.getName());
    // Counts the whole table through the overload below, which gives 0 on failure.
    String sqlText = "SELECT count(*) FROM " + tableName;
    return count(sqlText);
  }

  /**
   * 查询返回Long返回数据 例如 count
   *
   * @param sqlText sql 语句
   * @return long
   */
  public long count(String sqlText) {
    Class<T> entityClass = getEntityClass();
    // The entity-class check only gates the call; sqlText may query any table.
    if (entityClass == null) {
      return 0;
    }

    long startTime = System.currentTimeMillis();
    long recordCount = 0;

    // sqlText runs as written, with no parameters; the first column of the first row is read as a
    // long, and no rows or an error leave 0.
    try (Connection conn = getPostgresConnectionObj().getConn(); Statement statement = conn.createStatement();) {
      ResultSet rs = statement.executeQuery(sqlText);
      if (rs.next()) {
        recordCount = rs.getLong(1);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    long tmTime = System.currentTimeMillis() - startTime;
    if (tmTime > 5000) {
      logger.info("[PostgreSQL @ count] count:{},time:{}\nsql:{}", recordCount, tmTime, sqlText);
    }

    return recordCount;
  }

  /**
   * 查询返回Long返回数据 例如 count
   *
   * @param sqlText sql 语句
   * @return long
   */
  public long count(String sqlText, Object... objects) {
    Class<T> entityClass = getEntityClass();
    if (entityClass == null) {
      return 0;
    }

    long startTime = System.currentTimeMillis();
    long recordCount = 0;

    // Placeholders in sqlText are filled in order from objects, starting at 1.
    try (Connection conn = getPostgresConnectionObj().getConn(); PreparedStatement statement = conn.prepareStatement(sqlText)) {
      for (int i = 0; i < objects.length; i++) {
        statement.setObject(i + 1, objects[i]);
      }

      ResultSet rs = statement.executeQuery();
      if (rs.next()) {
        recordCount = rs.getLong(1);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    long tmTime = System.currentTimeMillis() - startTime;
    if (tmTime > 5000) {
      logger.info("[PostgreSQL @ count] count:{},time:{}\nsql:{}", recordCount, tmTime, sqlText);
    }

    return recordCount;
  }

  /**
   * 获取泛型class
   *
   * @return Class<T>
   */
  @SuppressWarnings("unchecked")
  private Class<T> getEntityClass() {
    // Resolves T from the class this instance extends directly. A concrete repository must extend
    // this class with real type arguments; if it extends another subclass, the superclass seen
    // here may not be parameterized and the cast below throws ClassCastException.
    Type type = getClass().getGenericSuperclass();
    if (type == null) {
      return null;
    }

    ParameterizedType param = (ParameterizedType) type;
    Type[] typeArguments = param.getActualTypeArguments();
    if (typeArguments != null && typeArguments.length > 0) {
      // The first type argument is T; ID is not needed to find the table.
      return (Class<T>) typeArguments[0];
    } else {
      return null;
    }
  }

  /**
   * 模糊查询字符串转义
   *
   * @param keyWord 被转义字符
   * @return String
   */
  public String escapeSpecialWord(String keyWord) {
    // Prefixes each regex metacharacter with a backslash so the word matches literally inside ~*
    // patterns. The backslash is handled first so backslashes added for later characters are not
    // escaped again: "a.b" becomes "a\.b". Null and empty input come back unchanged.
    if (keyWord != null && keyWord.length() > 0) {
      String[] fbsArr = {"\\", "$", "(", ")", "*", "+", ".", "[", "]", "?", "^", "{", "}", "|"};
      for (String key : fbsArr) {
        if (keyWord.contains(key)) {
          keyWord = keyWord.replace(key, "\\" + key);
        }
      }
    }
    return keyWord;
  }

  /**
   * 实体转换MAP
   *
   * @param bean 对象
   * @return Map<String, Object>
   */
  public Map<String, Object> bean2Map(T bean) {
    Map<String, Object> returnMap = null;
    if (bean == null) {
      return returnMap;
    }

    // cglib BeanMap exposes properties by getter, so keys are property names.
    BeanMap beanMap = BeanMap.create(bean);
    if (beanMap == null) {
      return returnMap;
    }

    Map<String, Object> map = new HashMap<>();
    for (Object key : beanMap.keySet()) {
      // Blank keys and null values are skipped, which lets the map act as a partial update without
      // clearing stored fields.
      if (key != null && key.toString().trim().isEmpty() == false && beanMap.get(key) != null) {
        map.put(key.toString(), beanMap.get(key));
      }
    }

    return map;
  }

  /**
   * 条件查询 返回指定字段
   *
   * @param conditions 过滤条件
   * @param fields     返回字段列表
   * @return List<T>
   */
  @Override
  public List<T> querySpecFieldsByConditions(Map<String[], Object> conditions, String... fields) {
    String tableName = FieldNamesUtils.getTableName(getEntityClass().getName());
    ArrayList<String> specFields = new ArrayList<String>();
    // Empty names are dropped; an empty list then makes executeQuery keep every key.
    if (null != fields && fields.length > 0) {
      for (String field : fields) {
        if (!field.equals("")) {
          specFields.add(field);
        }
      }
    }

    // Each condition is re-keyed with a new two-element array of field and operator, dropping any
    // further elements of the original key; arrays compare by identity, so each condition stays a
    // separate entry.
    Map<String[], Object> criterias = new HashMap<String[], Object>();
    Set<String[]> set = conditions.keySet();
    Iterator<String[]> iter = set.iterator();

    while (iter.hasNext()) {
      String[] strs = iter.next();

      String[] arrays = {strs[0], strs[1]};
      criterias.put(arrays, conditions.get(strs));
    }

    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(criterias);
    String whereString = sqlConditionBuilder.getWhereClause();
    Object[] params = sqlConditionBuilder.getParameters();

    String sqlText = "SELECT document FROM " + tableName + whereString;
    // executeQuery always adds the key field back, so projected entities can still be identified.
    List<T> objects = executeQuery(specFields, sqlText, params);

    return objects;
  }

  /**
   * 查询所有数据的指定字段
   *
   * @param fields 返回字段列表
   * @return List<T>
   */
  @Override
  public List<T> queryFields(String... fields) {
    String tableName = FieldNamesUtils.getTableName(getEntityClass().getName());
    List<String> specFields = new ArrayList<String>();
    // Names are passed as given; a name that matches no stored key contributes nothing.
    for (String field : fields) {
      specFields.add(field);
    }

    String sqlText = "SELECT document FROM " + tableName;
    List<T> objects = executeQuery(specFields, sqlText);

    return objects;
  }

  /**
   * 批量添加或修改方法
   *
   * @return int
   */
  @Override
  public int saveOrUpdate(List<T> list) {
    // Inserts entities that have no stored row and merges the rest into their stored documents,
    // adding one per entity handled.
    Class<T> entityClass = getEntityClass();
    int saveCount = 0;
    if (entityClass == null) {
      return saveCount;
    }

    String idFieldName = FieldNamesUtils.getPKColumnName(entityClass);
    if (list != null && list.size() > 0) {
      List<T> entitieFilter = list.stream()
        .filter(obj -> Objects.nonNull(obj))
        .collect(Collectors.toList());

      if (entitieFilter != null && entitieFilter.size() > 0) {
        for (T entitie : entitieFilter) {
          if (entitie == null) {
            continue;
          }

          // Serialized only to read the key by column name for the existence check.
          JSONObject jsonObject = JSON.parseObject(new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").create().toJson(entitie));
          T objEntitie = selectById((ID) jsonObject.getString(idFieldName));

          // Existing rows go through batchUpdateById, so null properties leave stored values
          // untouched instead of clearing them.
          if (objEntitie != null) {
            List<T> objectListFilter = new ArrayList<T>();
            objectListFilter.add(entitie);
            saveCount += batchUpdateById(objectListFilter);
          } else {
            // Counted before insert runs, so a failed insert still counts.
            saveCount++;
            insert(entitie);
          }
        }
      } else {
        return saveCount;
      }
    }

    return saveCount;
  }

  /**
   * 多条件 查询指定字段的 数据列表
   *
   * @param conditions 过滤条件
   * @param fields     返回字段列表
   * @return List<T>
   */
  @Override
  public List<T> query(Map<String[], Object> conditions, String... fields) {
    // Empty field names are dropped; with none left, every key of each document is kept.
    String tableName = FieldNamesUtils.getTableName(getEntityClass().getName());
    ArrayList<String> specFields = new ArrayList<>();
    if (null != fields && fields.length > 0) {
      for (String field : fields) {
        if (!field.equals("")) {
          specFields.add(field);
        }
      }
    }

    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(conditions);
    String whereString = sqlConditionBuilder.getWhereClause();
    Object[] params = sqlConditionBuilder.getParameters();
    // The builder's clause is appended right after the table name and its parameters are bound in
    // order by executeQuery.
    String sqlText = " SELECT document FROM " + tableName + whereString;
    List<T> objects = executeQuery(specFields, sqlText, params);
    return objects;
  }

  /**
   * 多条件 查询 数据列表
   *
   * @param conditions 过滤条件
   * @return List<T>
   */
  @Override
  public List<T> query(Map<String[], Object> conditions) {
    String tableName = FieldNamesUtils.getTableName(getEntityClass().getName());

    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(conditions);
    String whereString = sqlConditionBuilder.getWhereClause();
    Object[] params = sqlConditionBuilder.getParameters();
    String sqlText = " SELECT document FROM " + tableName + whereString;
    // No projection: each document is parsed whole.
    List<T> objects = executeQuery(new ArrayList<>(), sqlText, params);
    return objects;
  }

  /**
   * 多条件 删除 数据列表
   *
   * @param conditions 过滤条件
   * @return int
   */
  @Override
  public int delete(Map<String[], Object> conditions) {
    String tableName = FieldNamesUtils.getTableName(getEntityClass().getName());

    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(conditions);
    String whereString = sqlConditionBuilder.getWhereClause();
    Object[] params = sqlConditionBuilder.getParameters();
    String sqlText = " DELETE FROM " + tableName + whereString;
    int deleteCount = 0;
    // Builder parameters are bound in the order the builder returns them; the affected row count
    // is returned, or 0 when the statement fails.
    try (Connection conn = getPostgresConnectionObj().getConn(); PreparedStatement statement = conn.prepareStatement(sqlText);) {
      for (int i = 0; i < params.length; i++) {
        statement.setObject(i + 1, params[i]);
      }

      deleteCount = statement.executeUpdate();
    } catch (SQLException ex) {
      ex.printStackTrace();
    }

    return deleteCount;
  }

  /**
   * Builds ORDER BY and LIMIT/OFFSET clauses for a JSONB query.
   *
   * @param sortMap      Map of field names to sort directions (ASC/DESC)
   * @param page         1-based page number (optional)
   * @param pageSize     Number of records per page (optional)
   * @param fieldsCast   Variable arguments of field expression and cast type pairs (e.g., "level", "int", "updateTime", "timestamp")
   * @return Complete SQL clause with ORDER BY and LIMIT/OFFSET
   */
  public String sqlSortString(Map<String, ?> sortMap, Integer page, Integer pageSize, String... fieldsCast) {
    // Validate pagination parameters
    if (page != null && page < 1) {
      // Paging is checked before any other work, so invalid values fail with
      // IllegalArgumentException.
      throw new IllegalArgumentException("Page number must be greater than 0");
    }
    if (pageSize != null && pageSize < 1) {
      throw new IllegalArgumentException("Page size must be greater than 0");
    }

    // Allowed sort field names
    Set<String> allowedFields = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
      "status", "updateTime", "sysName", "id", "createTimestamp", "logTime", "index", "processIndex", "configName", "ipAlias",
      "macAddr", "deviceSecondaryType", "moduleType", "networkName", "vendor", "discoveryTime", "deviceRunType",
      "deviceSecondaryType", "snmpPrivilege", "sysUpTime", "modelName", "portIndex", "name", "intfMacAddr",
      "connectedMac", "connectedIfName", "lastUpdateTime", "groupName", "site", "createTime", "operTime",
      "latestResult", "taskName", "recurrent", "createUserName", "function", "nextExecuteTime", "fwVersion",
      "latestUpgradeResult", "baseLined", "latestBackupResult", "siteName", "latestRestoreResult", "deviceType",
      "fileName", "fileType", "moduleName", "fileLength", "usedStatus", "uploadTime", "level", "message",
      "archiveTime", "duration", "archiveMessage", "version", "genericType", "severity", "oid", "description",
      "type", "words", "isOpen", "deviceCount", "subscribersCount", "vendorName", "isBuiltIn", "deviceCategory",
      "panelName", "interfaceCount", "panelDescription", "monitorCategoryName", "valueUnit", "isSupportDataMerge", "monitorName", "monitorCategory", "monitorInterval", "reportName", "creator"
      , "specificDatestamp", "application", "portAlias", "protocol", "application", "portAlias", "dscpName", "codePointBinary", "codePointDecimalAlias"
      , "ipPrecedence", "dnsName", "userName", "macAddress", "effectiveTime", "probeName", "coreServerIpAlias"
      , "location", "configCategoryName", "quickConfigured", "configCategory", "method", "endTime", "alarmId", "installedDate", "serverType", "logType", "ipAddr"
      , "lastUpdate", "nmscardIfIndex", "nmscardIfCardIndex", "updateTimeStamp", "levelOrder", "ssid", "configResult", "configFunction", "aClass", "adminMode"
    )));

    // Allowed cast types
    Set<String> allowedCastTypes = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
      "int", "text", "timestamp", "numeric"
    )));

    // Parse fieldsCast into a map of field names to cast types
    Map<String, String> fieldCastMap = new HashMap<>();
    // A null varargs array means no casts.
    if (fieldsCast != null) {
      // Entries come as field then type, so an odd count cannot be paired and is rejected.
      if (fieldsCast.length % 2 != 0) {
        throw new IllegalArgumentException("fieldsCast must contain field-type pairs");
      }
      for (int i = 0; i < fieldsCast.length; i += 2) {
        String field = fieldsCast[i];
        // Lowercased before the check, so "INT" is accepted and written as int.
        String castType = fieldsCast[i + 1].toLowerCase();
        if (!allowedCastTypes.contains(castType)) {
          throw new IllegalArgumentException("Unsupported CAST type: " + castType);
        }
        // A field listed twice keeps the last type given.
        fieldCastMap.put(field, castType);
      }
    }

    StringBuilder sql = new StringBuilder();

    // Build ORDER BY clause
    if (!Utils.isEmpty(sortMap)) {
      List<String> orderByFields = new ArrayList<>();
      for (Map.Entry<String, ?> entry : sortMap.entrySet()) {
        String field = entry.getKey();
        // Direction is compared case-insensitively; anything else, null included, ends up as DESC.
        String sort = String.valueOf(entry.getValue()).toUpperCase();

        // Validate field name
        if (!allowedFields.contains(field)) {
          // One unknown field rejects the whole call.
          throw new IllegalArgumentException("Invalid sort field: " + field);
        }

        // Validate sort direction
        if (!"ASC".equals(sort) && !"DESC".equals(sort)) {
          sort = "DESC";
        }

        // Build field expression with optional CAST
        String fieldExpr;
        if (fieldCastMap.containsKey(field)) {
          String castType = fieldCastMap.get(field);
          // Stripping is a second guard after the allow-list. A cast makes numbers or times sort
          // by value; without one the text from ->> sorts lexically, so "10" comes before "9".
          fieldExpr = String.format("CAST(document ->> '%s' AS %s)", stripUnsafeChars(field), castType);
        } else {
          fieldExpr = String.format("document ->> '%s'", stripUnsafeChars(field));
        }

        orderByFields.add(fieldExpr + " " + sort);
      }

      if (!orderByFields.isEmpty()) {
        // Sort keys follow the map's iteration order, so a fixed priority needs an ordered map
        // such as LinkedHashMap.
        sql.append(" ORDER BY ").append(String.join(", ", orderByFields));
      }
    }

    // Build LIMIT/OFFSET clause (optional)
    StringBuilder limitOffsetSql = new StringBuilder();
    if (pageSize != null) {
      // page without pageSize is ignored, and pageSize without page gives LIMIT only.
      limitOffsetSql.append(" LIMIT ").append(pageSize);
      if (page != null) {
        // Page is 1-based: page 3 with pageSize 20 gives OFFSET 40, rows 41 to 60.
        int offset = (page - 1) * pageSize;
        limitOffsetSql.append(" OFFSET ").append(offset);
      }
    }

    // ORDER BY precedes LIMIT/OFFSET, as PostgreSQL requires.
    return sql.toString() + limitOffsetSql.toString();
  }

  /**
   * Strips all characters except letters, digits and underscore.
   *
   * @param input Input string
   * @return Sanitized string containing only alphanumeric and underscore characters
   */
  private String stripUnsafeChars(String input) {
    // Leaves only ASCII letters, digits and underscore, so the result cannot close the
    // single-quoted key literal it is placed in.
    return input.replaceAll("[^a-zA-Z0-9_]", "");
  }

  /**
   * 拆分数组查询条件key（表达式,字段名），字段名按SQL字符串字面量转义
   *
   * @param key 查询条件key
   * @return String[]
   */
  private String[] splitArrayKey(String key) {
    // Array keys have the form "expression,fieldName". Only the field name has quotes doubled,
    // since it goes inside a string literal; the expression is inserted as SQL text. "document ->
    // 'list',name" gives ["document -> 'list'", "name"].
    String[] parts = key.split(",");
    if (parts.length > 1) {
      parts[1] = parts[1].replace("'", "''");
    }
    return parts;
  }

  /**
   * 拼装多个查询条件SQL
   *
   * @param conditions 查询条件
   */
  public String sqlConditionString(Map<String[], Object> conditions) {
    List<String> whereSqlList = new ArrayList<>();

    for (String[] map : conditions.keySet()) {
      // Quotes are doubled because every branch places the key inside a single-quoted literal.
      String key = map[0].replace("'", "''");
      String condition = map[1];
      Object value = conditions.get(map);
      // A null value is only logged here; in the switch some operators turn it into a match on the
      // text 'null' and others add nothing.
      if (value == null) {
        logger.warn("[sqlConditionString] document ->> {} {} NULL.", key, condition);
      }

      // Only exact java.util.Date instances are formatted, into the stored pattern so they compare
      // with stored text; subclasses keep their toString form.
      if (value != null && value.getClass() == Date.class) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        value = dateFormat.format(value);
      }

      String condString = "";
      switch (condition) {
        case "equal":

          // A null value adds no condition. Strings use the jsonb ? operator, which matches a
          // string value equal to the text or an array containing it; numbers are cast to NUMERIC
          // so 5 and 5.0 compare equal; other values compare as text.
          if (value != null && value != "") {
            // The key ID targets the id column rather than the document.
            if ("ID".equalsIgnoreCase(key)) {
              condString = " ID = '" + value.toString().replace("'", "''") + "' ";
            } else {
              // 在PostgreSQL数据库中，->> 操作符通常表示从JSON对象中获取指定键对应的文本值，
              // 而 -> 操作符则获取指定键对应的JSON值。  -> ?  查询key是否存在数组中的元素
              condString = value instanceof String ?
                " document -> '" + key + "' ? '" + value.toString().replace("'", "''") + "' " :
                value instanceof Number ?
                  " CAST(document ->> '" + key + "' as NUMERIC) = '" + value + "' " :
                  " document ->> '" + key + "' = '" + value.toString().replace("'", "''") + "' ";
            }
          }
          break;
        case "equalJson":

          if (value != null && value != "") {
            // The value is wrapped in braces, so it must be the inner text of a JSON object, such
            // as "a":1, to equal a stored object.
            condString = " document -> '" + key + "' = '{" + value.toString().replace("'", "''") + "}' ";
          }
          break;
        case "in":
          if (value != null && value instanceof List) {
            // Null elements are skipped and the rest compared as text, so numbers must match their
            // stored text form.
            if (((List<?>) value).size() >= 2) {
              String str = "";
              for (Object obj : (List<?>) value) {
                if (obj == null) {
                  continue;
                }
                str += ",'" + obj.toString().replace("'", "''") + "'";
              }
              if ("ID".equalsIgnoreCase(key)) {
                condString = " ID IN ( " + str.substring(1) + " ) ";
              } else {
                condString = " document ->> '" + key + "' IN ( " + str.substring(1) + " ) ";
              }
            } else if (((List<?>) value).size() == 1) {
              // One element is compared directly; strings use ? as in equal.
              if ("ID".equalsIgnoreCase(key)) {
                condString = " ID = '" + ((List<?>) value).get(0).toString().replace("'", "''") + "' ";
              } else {
                condString = (((List<?>) value).get(0) instanceof String) ?
                  " document -> '" + key + "' ? '" + ((List<?>) value).get(0).toString().replace("'", "''") + "' " :
                  " document ->> '" + key + "' = '" + ((List<?>) value).get(0).toString().replace("'", "''") + "' ";
              }
            } else if (((List<?>) value).size() == 0) {
              // An empty list matches only documents whose field text is empty.
              condString = " document ->> '" + key + "' IN ('') ";
            }
          } else if (value == null) {
            // A null value matches only the stored text null.
            condString = " document ->> '" + key + "' IN ('null') ";
          }
          break;

        case "inIndex":
          if (value != null && value instanceof List) {
            int size = ((List<?>) value).size();

            // The first element alone decides whether every element uses ? or text equality.
            boolean ifString = size > 0 && ((List<?>) value).get(0) instanceof String;
            // in 通常不 存储JSON类型
            if (size >= 2) {
              // Builds one parenthesized comparison per element joined by OR: ["a","b"] on key k
              // gives ((document -> 'k' ? 'a')OR (document -> 'k' ? 'b')).
              String str = "(";
              for (int i = 0; i < size; ++i) {
                Object obj = ((List<?>) value).get(i);
                if (obj == null) {
                  continue;
                }
                str += ifString ? "( document -> '" + key + "' ? '" + obj.toString().replace("'", "''") + "' )"
                  : "( document ->> '" + key + "' = '" + obj.toString().replace("'", "''") + "' )";
                // The separator is skipped after the last index only, so a null last element
                // leaves a trailing OR.
                if (i != (size - 1)) {
                  str += " OR ";
                }
              }
              condString = str + ")";
            } else if (size == 1) {
              condString = ifString
                ? " document -> '" + key + "' ? ('" + ((List<?>) value).get(0).toString().replace("'", "''") + "') "
                : " document ->> '" + key + "' = ('" + ((List<?>) value).get(0).toString().replace("'", "''") + "') ";
            } else if (size == 0) {
              condString = " document ->> '" + key + "' = ('') ";
            }
          } else if (value == null) {
            condString = " document ->> '" + key + "' = ('null') ";
          }
          break;
        case "notIn":
          if (value != null && value instanceof List) {
            if (((List<?>) value).size() >= 2) {
              String str = "";
              for (Object obj : (List<?>) value) {
                if (obj == null) {
                  continue;
                }
                str += ",'" + obj.toString().replace("'", "''") + "'";
              }
              // Text comparison; documents lacking the field yield NULL from ->>, and NULL NOT IN
              // (...) is not true, so they are not returned.
              condString = " document ->> '" + key + "' NOT IN ( " + str.substring(1) + " ) ";
            } else if (((List<?>) value).size() == 1) {
              condString = " document ->> '" + key + "' NOT IN ('" + ((List<?>) value).get(0).toString().replace("'", "''") + "') ";
            } else if (((List<?>) value).size() == 0) {
              condString = " document ->> '" + key + "' NOT IN ('') ";
            }
          } else if (value == null) {
            condString = " document ->> '" + key + "' NOT IN ('null') ";
          }
          break;
        case "notEqual":

          if (value != null) {
            // As with notIn, documents lacking the field are excluded because the comparison with
            // NULL is not true.
            condString = " document ->> '" + key + "' != '" + value.toString().replace("'", "''") + "' ";
          }
          break;
        case "regex":
          if (value != null && value != "") {
            // Case-insensitive contains: quotes are doubled, metacharacters escaped, and the text
            // wrapped in .*? and .*, so "a.b" gives ~* '.*?a\.b.*'.
            condString = " document ->> '" + key + "' ~* '.*?" + escapeSpecialWord(value.toString().replace("'", "''")) + ".*' ";
          }
          break;
        case "greater":

          if (value != null) {
            // Range operators compare text, so numbers order lexically ('10' < '9') while dates in
            // the shared pattern order by time.
            condString = " document ->> '" + key + "' > '" + value.toString().replace("'", "''") + "' ";
          }
          break;
        case "greaterEqual":

          if (value != null) {
            condString = " document ->> '" + key + "' >= '" + value.toString().replace("'", "''") + "' ";
          }
          break;
        case "less":

          if (value != null) {
            condString = " document ->> '" + key + "' < '" + value.toString().replace("'", "''") + "' ";
          }
          break;
        case "lessEqual":
          if (value != null) {
            condString = " document ->> '" + key + "' <= '" + value.toString().replace("'", "''") + "' ";
          }
          break;
        case "exists":
          // 字段是否存在
          if (value != null && value instanceof Boolean) {
            // Tests only for a top-level key, whatever its value.
            if ((boolean) value)
              condString = " document ? '" + key + "' ";
            else
              condString = " NOT document ? '" + key + "' ";
          }
          break;
        case "regex2":
          if (value != null) {
            // Anchored with ^ and $, so the whole value must match, case-insensitively.
            condString = " document ->> '" + key + "' ~* '^" + escapeSpecialWord(value.toString().replace("'", "''")) + "$' ";
          }
          break;

        case "array":
          // ?& 包含数组所有元素
          if (value == null) {
            // ?& holds when every listed string is a top-level element or key; null checks for the
            // text 'null', a single non-list value becomes a one-element array, and null list
            // elements are skipped.
            condString = " document ->'" + key + "' ?& ARRAY['null'] ";
          } else if (value != null && value instanceof List) {
            if (((List<?>) value).size() >= 1) {
              String str = "";
              for (Object obj : (List<?>) value) {
                if (obj == null) {
                  continue;
                }
                str += ",'" + obj.toString().replace("'", "''") + "'";
              }
              condString = " document ->'" + key + "' ?& ARRAY[" + str.substring(1) + "] ";
            } else if (((List<?>) value).size() == 0) {
              condString = " document ->'" + key + "' ?& ARRAY[]::text[] ";
            }
          } else if (!(value instanceof List)) {
            // 支持单个元素
            condString = " document ->'" + key + "' ?& ARRAY['" + value.toString().replace("'", "''") + "'] ";
          }
          break;
        case "arrayRegex":
          // Unlike regex, the value is not escaped here, so its metacharacters act as regex.
          String[] va8 = splitArrayKey(map[0]);
          if (value != null) {
            // The expression part is used as SQL and its field read as text, then matched
            // case-insensitively as a contains pattern.
            condString = va8[0] + " ->> '" + va8[1] + "' ~* '.*?" + value.toString().replace("'", "''") + ".*' ";
          }
          break;
        case "arrayRegex2":
          String[] va9 = splitArrayKey(map[0]);
          if (value != null) {
            // Matches when any element of the jsonb array named by the expression has a field
            // whose text matches.
            condString = "EXISTS (SELECT 1 FROM jsonb_array_elements(" + va9[0] + ") AS arrtmp WHERE arrtmp->>'" + va9[1] + "' ~* '.*?" + value.toString().replace("'", "''") + ".*') ";
          }
          break;

        case "arrayEqual":
          // 数组查询单个元素 可选
          String[] key3 = splitArrayKey(map[0]);
          if (value != null) {
            // The expression must yield one JSON object whose field text equals the value.
            condString = key3[0] + " ->> '" + key3[1] + "' = '" + value.toString().replace("'", "''") + "' ";
          }
          break;
        case "arrayEqual2":
          // 多个json 数组pro查询是否存在某个字段
          // 如 SELECT * FROM DView8_ConfigCategory, json_array_elements(document -> 'parameterList' ) AS c WHERE c->>'paramName' = 'BACKUP_SCHEDULE_TIME'
          // SELECT * FROM DView8_ConfigCategory c WHERE EXISTS (SELECT 1 FROM jsonb_array_elements(c.document -> 'parameterList') AS arr WHERE arr->>'paramName' = 'BACKUP_SCHEDULE_TIME')
          String[] sqlStrs = splitArrayKey(map[0]);
          if (value != null) {
            // EXISTS over jsonb_array_elements matches when at least one array element has the
            // field equal to the value.
            condString = "EXISTS (SELECT 1 FROM jsonb_array_elements(" + sqlStrs[0] + ") AS arrtmp WHERE arrtmp->>'" + sqlStrs[1] + "' = '" + value.toString().replace("'", "''") + "')";
          }
          break;

        case "arrayIn":
          // 数组查询多个元素
          String[] key2 = splitArrayKey(map[0]);
          // Accepts a List or a Set; nulls inside are skipped, and a Set contributes its elements
          // in its own iteration order.
          if (value != null && value instanceof List) {
            if (((List<?>) value).size() >= 2) {
              String str = "";
              for (Object obj : (List<?>) value) {
                if (obj == null) {
                  continue;
                }
                str += ",'" + obj.toString().replace("'", "''") + "'";
              }
              condString = key2[0] + " ->> '" + key2[1] + "' IN ( " + str.substring(1) + " ) ";
            } else if (((List<?>) value).size() == 0) {
              condString = key2[0] + " ->> '" + key2[1] + "' IN ('') ";
            } else if (((List<?>) value).size() == 1) {
              condString = key2[0] + " ->> '" + key2[1] + "' IN ('" + ((List<?>) value).get(0).toString().replace("'", "''") + "') ";
            }
          } else if (value != null && value instanceof Set) {
            if (((Set<?>) value).size() >= 1) {
              String str = "";
              for (Object obj : (Set<?>) value) {
                if (obj == null) {
                  continue;
                }
                str += ",'" + obj.toString().replace("'", "''") + "'";
              }
              condString = key2[0] + " ->> '" + key2[1] + "' IN ( " + str.substring(1) + " ) ";
            } else if (((Set<?>) value).size() == 0) {
              condString = key2[0] + " ->> '" + key2[1] + "' IN ('') ";
            }
          } else if (value == null) {
            // A null value compares against the text 'null'.
            condString = key2[0] + " ->> '" + key2[1] + "' = 'null' ";
          }
          break;
        case "arrayNotIn":
          String[] key4 = splitArrayKey(map[0]);
          if (value != null && value instanceof List) {
            if (((List<?>) value).size() >= 2) {
              String str = "";
              for (Object obj : (List<?>) value) {
                if (obj == null) {
                  continue;
                }
                str += ",'" + obj.toString().replace("'", "''") + "'";
              }
              condString = key4[0] + " ->> '" + key4[1] + "' NOT IN ( " + str.substring(1) + " ) ";
            } else if (((List<?>) value).size() == 0) {
              condString = key4[0] + " ->> '" + key4[1] + "' NOT IN ('') ";
            } else if (((List<?>) value).size() == 1) {
              condString = key4[0] + " ->> '" + key4[1] + "' NOT IN ('" + ((List<?>) value).get(0).toString().replace("'", "''") + "') ";
            }
          } else if (value != null && value instanceof Set) {
            if (((Set<?>) value).size() >= 1) {
              String str = "";
              for (Object obj : (Set<?>) value) {
                if (obj == null) {
                  continue;
                }
                str += ",'" + obj.toString().replace("'", "''") + "'";
              }
              condString = key4[0] + " ->> '" + key4[1] + "' NOT IN ( " + str.substring(1) + " ) ";
            } else if (((Set<?>) value).size() == 0) {
              condString = key4[0] + " ->> '" + key4[1] + "' NOT IN ('') ";
            }
          } else if (value == null) {
            // A null value excludes only the text 'null'.
            condString = key4[0] + " ->> '" + key4[1] + "' != 'null' ";
          }
          break;

        case "or":
          if (value != null) {
            // Alternatives for the same key joined by OR and wrapped in parentheses so they bind
            // together before the outer AND; an empty list adds nothing.
            if ((value instanceof List) && ((List<?>) value).size() > 0) {
              String condOR = "";
              for (int i = 0; i < ((List<?>) value).size(); ++i) {
                if (i != 0)
                  condOR += " OR ";
                // Each alternative picks ? for strings and text equality otherwise, as in equal.
                condOR += ((((List<?>) value).get(i)) instanceof String)
                  ? "document -> '" + key + "' ? '" + ((List<?>) value).get(i).toString().replace("'", "''") + "' "
                  : "document ->> '" + key + "' = '" + ((List<?>) value).get(i).toString().replace("'", "''") + "' ";
              }
              condString = "( " + condOR + " ) ";
            }
          }
          break;

        default:
          // An unknown operator adds no condition and is logged only while SQL logging is on.
          if (LogPrintUtils.LogSql) {
            logger.info("[DViewPersistencePostgresDB] it something get wrong, sqlConditionString is losted. ");
          }
          break;
      }

      if (!condString.equals("")) {
        whereSqlList.add(condString);
      }

    }

    // With no usable condition an empty string is returned, so callers can append the result
    // without getting a bare WHERE.
    if (whereSqlList.size() <= 0) {
      return "";
    }

    String sql = "";
    for (String str : whereSqlList) {
      // Each condition gets "AND " in front and the first three characters are dropped: " a " and
      // " b " give "AND  a AND  b ", then " WHERE  a AND  b ".
      sql += "AND " + str;
    }

    return " WHERE " + sql.substring(3);

  }

  /**
   * 查询语句执行
   *
   * @param retFileds 查询字段列表
   * @param sqlText   查询SQL语句条件
   */
  public List<T> executeQuery(List<?> retFileds, String sqlText) {
    // The key column name is needed so projected results keep their key.
    String idFieldName = FieldNamesUtils.getPKColumnName(getEntityClass());
    long startTime = System.currentTimeMillis();

    List<T> resultValueList = new ArrayList<T>();
    // A null field list is treated as empty, meaning every key is kept.
    if (retFileds == null) {
      retFileds = new ArrayList<>();
    }

    try (Connection conn = getPostgresConnectionObj().getConn(); Statement statement = conn.createStatement();) {
      ResultSet rs = statement.executeQuery(sqlText);
      while (rs.next()) {
        // Column 1 must hold the document JSON text.
        String valueStr = rs.getString(1);
        // Gson reads the document into an untyped map, where JSON numbers become Double, before
        // the text is rebuilt for the entity.
        HashMap<String, Object> linkedTreeMap = new Gson().fromJson(valueStr, HashMap.class);
        JSONObject jsonObject = new JSONObject();
        if (retFileds.size() == 0) {
          for (String key : linkedTreeMap.keySet()) {
            jsonObject.put(key, linkedTreeMap.get(key));
          }
        } else {
          // For each requested name the matching key is copied; blank keys and "_id" are never
          // copied.
          for (int i = 0; i < retFileds.size(); ++i) {
            for (String key : linkedTreeMap.keySet()) {
              if (Utils.isEmpty(key) == false && key.equals("_id") == false) {
                if (retFileds.get(i).equals(key)) {
                  jsonObject.put(key, linkedTreeMap.get(key));
                }
              }
            }
          }
          // The key is added back from its column name, or from "id" when that is absent.
          jsonObject.put(idFieldName, linkedTreeMap.get(idFieldName) != null ? linkedTreeMap.get(idFieldName) : linkedTreeMap.get("id"));
        }

        // TypeToken built with getClass() resolves T against the concrete subclass so Gson creates
        // the right entity type.
        Type type = new TypeToken<T>(getClass()) {
        }.getType();
        T entity = new Gson().fromJson(jsonObject.toString(), type);
        resultValueList.add(entity);
      }

      rs.close();
    } catch (Exception ex) {
      // Any exception, parse errors included, is logged with the SQL and field list; rows read
      // before it are still returned.
      logger.error("[executeQuery] \nSQL:{}\nspecFields:{}\nException:{}", sqlText, retFileds, Utils.getErrorMsg(ex));
    }

    long tmTime = System.currentTimeMillis() - startTime;
    // This threshold is two seconds, tighter than the five used elsewhere.
    if (tmTime > 2000) {
      logger.info("[PostgreSQL @ executeQuery] data:{},time:{}\nsql:{}", resultValueList.size(), tmTime, sqlText);
    }

    return resultValueList;
  }

  /**
   * Returns column 1 of each row as raw text with no parsing; errors give the rows read so far.
   */
  public List<String> executeQuery(String sqlText) {
    List<String> resultValueList = new ArrayList<>();
    try (Connection conn = dataSource.getConn(); Statement statement = conn.createStatement();) {
      ResultSet rs = statement.executeQuery(sqlText);
      while (rs.next()) {
        String valueStr = rs.getString(1);
        resultValueList.add(valueStr);
      }

      rs.close();
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
    return resultValueList;
  }

  public List<String> test() {
    String sqlText = "SELECT document FROM DView8_ReportLatestQueryTrap WHERE document ->'latestQueryReportId' ?? ?";
    List<String> resultValueList = new ArrayList<>();
    try (Connection conn = dataSource.getConn(); PreparedStatement statement = conn.prepareStatement(sqlText)) {
      statement.setString(1, "17409909-2c8f-4fb0-ad02-1ba13efe6cfd");
      ResultSet rs = statement.executeQuery();
      while (rs.next()) {
        String valueStr = rs.getString(1);
        resultValueList.add(valueStr);
      }

      rs.close();
    } catch (SQLException ex) {
      ex.printStackTrace();
    }
    return resultValueList;
  }

  /**
   * 查询语句执行
   *
   * @param retFileds 查询字段列表
   * @param sqlText   查询SQL语句条件
   */
  public List<T> executeQuery(List<?> retFileds, String sqlText, Object... objects) {
    // Same projection and parsing as the unparameterized overload, with placeholders bound from
    // objects; only SQLException is caught here, so parse errors propagate to the caller.
    String idFieldName = FieldNamesUtils.getPKColumnName(getEntityClass());
    long startTime = System.currentTimeMillis();

    List<T> resultValueList = new ArrayList<T>();
    if (retFileds == null) {
      retFileds = new ArrayList<>();
    }

    try (Connection conn = getPostgresConnectionObj().getConn(); PreparedStatement statement = conn.prepareStatement(sqlText);) {
      for (int i = 0; i < objects.length; i++) {
        statement.setObject(i + 1, objects[i]);
      }

      ResultSet rs = statement.executeQuery();
      while (rs.next()) {
        String valueStr = rs.getString(1);
        HashMap<String, Object> linkedTreeMap = new Gson().fromJson(valueStr, HashMap.class);
        JSONObject jsonObject = new JSONObject();
        if (retFileds.size() == 0) {
          for (String key : linkedTreeMap.keySet()) {
            jsonObject.put(key, linkedTreeMap.get(key));
          }
        } else {
          for (int i = 0; i < retFileds.size(); ++i) {
            for (String key : linkedTreeMap.keySet()) {
              if (Utils.isEmpty(key) == false && key.equals("_id") == false) {
                if (retFileds.get(i).equals(key)) {
                  jsonObject.put(key, linkedTreeMap.get(key));
                }
              }
            }
          }
          jsonObject.put(idFieldName, linkedTreeMap.get(idFieldName) != null ? linkedTreeMap.get(idFieldName) : linkedTreeMap.get("id"));
        }

        Type type = new TypeToken<T>(getClass()) {
        }.getType();
        T entity = new Gson().fromJson(jsonObject.toString(), type);
        resultValueList.add(entity);
      }
    } catch (SQLException ex) {
      logger.error("[executeQuery] \nSQL:{}\nspecFields:{}\nException:{}", sqlText, retFileds, Utils.getErrorMsg(ex));
    }

    long tmTime = System.currentTimeMillis() - startTime;
    if (tmTime > 2000) {
      logger.info("[PostgreSQL @ executeQuery] data:{},time:{}\nsql:{}", resultValueList.size(), tmTime, sqlText);
    }

    return resultValueList;
  }

  /**
   * Raw first-column text with bound parameters; failures are logged and yield the rows read so
   * far.
   */
  public List<String> executeQuery(String sqlText, Object... objects) {
    List<String> resultValueList = new ArrayList<>();
    try (Connection conn = dataSource.getConn(); PreparedStatement statement = conn.prepareStatement(sqlText);) {
      for (int i = 0; i < objects.length; i++) {
        statement.setObject(i + 1, objects[i]);
      }
      ResultSet rs = statement.executeQuery();
      while (rs.next()) {
        String valueStr = rs.getString(1);
        resultValueList.add(valueStr);
      }
    } catch (SQLException ex) {
      logger.error("executeQuery error", ex);
    }

    return resultValueList;
  }

  /**
   * SQL 查询，返回object_list
   *
   * @param sqlText sql 语句
   */
  public List<T> queryToList(String sqlText, Object... objects) {
    // Each column becomes a property of the same name, so the SQL should alias columns to the
    // entity's property names.
    Class<T> entityClass = getEntityClass();
    List<T> objectList = new ArrayList<>();

    try (Connection conn = getPostgresConnectionObj().getConn(); PreparedStatement statement = conn.prepareStatement(sqlText)) {
      for (int i = 0; i < objects.length; i++) {
        statement.setObject(i + 1, objects[i]);
      }

      ResultSet rs = statement.executeQuery();
      ResultSetMetaData rsmd = rs.getMetaData();
      int columnCount = rsmd.getColumnCount();
      while (rs.next()) {
        JSONObject jsonObject = new JSONObject();
        for (int i = 1; i <= columnCount; i++) {
          String columnName = rsmd.getColumnName(i);
          Object columnValue = rs.getObject(i);
          jsonObject.put(columnName, columnValue);
        }

        // A row becomes an entity only when it produced at least one column.
        if (!jsonObject.isEmpty()) {
          objectList.add(jsonObject.toJavaObject(entityClass));
        }
      }

      rs.close();
    } catch (Exception ex) {
      logger.error("[queryToList exception] \nSQL:{}\nex:{}", sqlText, Utils.getErrorMsg(ex));
    }

    // The whole result is serialized into the log only while SQL logging is on.
    if (LogPrintUtils.LogSql) {
      logger.info("[queryToList] \nsize:{}\nsql:{}\nrs:{}\n", objectList.size(), sqlText, Utils.obj2JsonStr(objectList));
    }

    return objectList;
  }

  /**
   * 数据合并，将源表中符合条件的数据写入目标表
   *
   * @param queryFields      查询字段
   * @param groupField       时间分组字段
   * @param ips              查询设备列表，若为空则查询所有设备
   * @param mergeTime        合并时间
   * @param matchStartDate   查询起始时间
   * @param matchEndDate     查询结束时间
   * @param srcTableClass    源数据表实体类
   * @param targetTableClass 目标表实体类
   */
  public <M, N> void dataMergeLast(List<String> queryFields, String groupField, List<String> ips, Date mergeTime,
                                   Date matchStartDate, Date matchEndDate, Class<M> srcTableClass, Class<N> targetTableClass) {
    // Rows may be limited to the given devices; both createTime bounds are inclusive and formatted
    // in the shared pattern so they compare as text.
    Map<String[], Object> conditions = new HashMap<>();
    if (!Utils.isEmpty(ips)) {
      conditions.put(new String[]{"deviceId", "in"}, ips);
    }

    if (matchStartDate != null) {
      conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.get().format(matchStartDate));
    }

    if (matchEndDate != null) {
      conditions.put(new String[]{"createTime", "lessEqual"}, sdf.get().format(matchEndDate));
    }

    // Merged rows are stamped under updateTime.
    mergeData(queryFields, groupField, conditions, mergeTime, srcTableClass, targetTableClass, "updateTime");
  }

  /**
   * 数据合并，将当前时段数据合并到目标表中，并删除过期数据
   *
   * @param groupFields      查询字段
   * @param formatField      时间分组字段
   * @param mergeTime        合并时间
   * @param matchStartDate   查询起始时间
   * @param matchEndDate     查询结束时间
   * @param saveDate         目标表数据保留的起始时间
   * @param srcTableClass    源数据表实体类
   * @param targetTableClass 目标表实体类
   * @param isSaveCache      是否删除源表中过期的数据
   */
  public <M, N> void dataMerge(List<String> groupFields, String formatField, Date mergeTime, Date matchStartDate, Date matchEndDate, Date saveDate,
                               Class<M> srcTableClass, Class<N> targetTableClass, boolean isSaveCache) {
    Map<String[], Object> conditions = new HashMap<>();
    // Same inclusive createTime window as dataMergeLast, without a device filter.
    if (matchStartDate != null) {
      conditions.put(new String[]{"createTime", "greaterEqual"}, sdf.get().format(matchStartDate));
    }

    if (matchEndDate != null) {
      conditions.put(new String[]{"createTime", "lessEqual"}, sdf.get().format(matchEndDate));
    }

    // Merged rows are stamped under createTime, which deleteOlderThan later reads for target
    // retention; merging runs before deletion so source rows in the window are read first.
    mergeData(groupFields, formatField, conditions, mergeTime, srcTableClass, targetTableClass, "createTime");

    // 保存源数据的小时数
    if (isSaveCache) {
      // Source rows are kept for 48 hours before mergeTime, or 2 hours for PingHour and
      // PortTrafficHour sources: a merge at 10:00 then deletes PingHour rows with createTime at or
      // before 08:00.
      int srcSaveHour = -48;

      if (srcTableClass.equals(PingHour.class) || srcTableClass.equals(PortTrafficHour.class)) {
        srcSaveHour = -2;
      }

      Calendar calendar = Calendar.getInstance();
      calendar.setTime(mergeTime);
      calendar.add(Calendar.HOUR_OF_DAY, srcSaveHour);
      // Deletion is inclusive and compares createTime text.
      deleteOlderThan(srcTableClass, calendar.getTime());
    }

    // 保留目标表数据的 天数
    deleteOlderThan(targetTableClass, saveDate);
  }

  /**
   * The method's own T is the source class argument, independent of the repository's entity type.
   */
  private <T, N> int mergeData(List<String> selectFields, String groupField, Map<String[], Object> conditions, Date mergeTime,
                               Class<T> srcTableClass, Class<N> targetTableClass, String scanDatetimeField) {
    // An empty select list would leave nothing to select, so nothing runs and 0 is returned.
    if (Utils.isEmpty(selectFields)) {
      logger.error("[executeDateMerge] selects param is null.");
      return 0;
    }

    String srcTbName = FieldNamesUtils.getTableName(srcTableClass.getName());
    String destTbName = FieldNamesUtils.getTableName(targetTableClass.getName());
    // Expressions are joined by commas; each output column name becomes a document key, so
    // expressions should carry aliases.
    String queryFieldStr = selectFields.size() == 1 ? selectFields.get(0) : String.join(" , ", selectFields);

    SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
    sqlConditionBuilder.addConditions(conditions);
    String whereString = sqlConditionBuilder.getWhereClause();
    Object[] params = sqlConditionBuilder.getParameters();

    // The inner select yields a new uuid_generate_v4 id, the merge time as a text literal named by
    // scanDatetimeField, and the select fields; groupField is appended verbatim after the WHERE
    // clause. row_to_json turns each inner row into the document, so id and the stamp become keys
    // too. uuid_generate_v4 needs the uuid-ossp extension.
    String sqlSrc = String.format("INSERT INTO %s(id,document) SELECT sourceTable.id id," +
        "row_to_json(sourceTable)::jsonb AS document " +
        "From ( SELECT uuid_generate_v4() AS id, '%s' \"%s\", %s FROM %s %s %s ) as sourceTable", destTbName,
      sdf.get().format(mergeTime), scanDatetimeField, queryFieldStr, srcTbName, whereString, groupField);

    long startTime = System.currentTimeMillis();

    // Builder parameters are bound in the order of whereString; everything else was inlined by
    // format.
    int updateRet = executeUpdate2(sqlSrc, params);

    long tmTime = System.currentTimeMillis() - startTime;
    // Logged when slower than three seconds or while merge logging is on.
    if (tmTime > 3000 || LogPrintUtils.LogDataMerge) {
      logger.info("[DataMerge] {} to {},insert:{},times:{}\nsql:{}", srcTableClass.getSimpleName(), targetTableClass.getSimpleName(),
        updateRet, tmTime, sqlSrc);
    }

    return updateRet;
  }

  private <N> int deleteOlderThan(Class<N> targetTableClass, Date matchEndDate) {
    String tbName = FieldNamesUtils.getTableName(targetTableClass.getName());
    long startTime = System.currentTimeMillis();
    // The cutoff is inlined in the shared pattern and inclusive; documents without createTime
    // yield NULL and are kept.
    String sql = String.format("DELETE FROM %s WHERE DOCUMENT ->> 'createTime' <= '%s'", tbName, sdf.get().format(matchEndDate));

    int updateRet = -1;
    try (Connection conn = getPostgresConnectionObj().getConn(); Statement statement = conn.createStatement();) {
      updateRet = statement.executeUpdate(sql);
    } catch (SQLException ex) {
      // Failure is logged at info level and -1 returned.
      logger.info("[executeUpdate exception] \nSQL:{}\nex:{}", sql, Utils.getErrorMsg(ex));
    }

    long tmTime = System.currentTimeMillis() - startTime;
    if (tmTime > 3000 || LogPrintUtils.LogDataMerge) {
      logger.info("[DataMerge] deleteTable:{},deleteCount:{},times:{}\nsql:{}", tbName, updateRet, tmTime, sql);
    }

    return updateRet;
  }

  /**
   * 更新语句执行
   *
   * @param sqlText   SQL语句
   * @param objects   参数
   */
  private int executeUpdate2(String sqlText, Object... objects) {
    // Placeholders are bound in order from objects; the result is the affected row count, or -1
    // when the statement fails, with only the message logged.
    try (Connection conn = getPostgresConnectionObj().getConn(); PreparedStatement statement = conn.prepareStatement(sqlText);) {
      for (int j = 0; j < objects.length; j++) {
        statement.setObject(j + 1, objects[j]);
      }
      return statement.executeUpdate();
    } catch (SQLException ex) {
      logger.error("Database update failed: {}", ex.getMessage());
      return -1;
    }
  }

  /**
   * Every operation takes its connection from here, so replacing the pool through the setter
   * redirects all later calls.
   */
  public HikariCPDataSource getPostgresConnectionObj() {
    return dataSource;
  }

  public void setPostgresConnectionObj(HikariCPDataSource postgresConnectionObj) {
    this.dataSource = postgresConnectionObj;
  }
}
