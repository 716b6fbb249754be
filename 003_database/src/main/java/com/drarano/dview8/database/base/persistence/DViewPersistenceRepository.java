package com.drarano.dview8.database.base.persistence;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Generic persistence contract for entities of type T keyed by a serializable ID: single and batch
 * inserts, deletes by id, time or condition, updates, selects and a count. The condition-based
 * methods take maps keyed by String arrays, the same key shape SqlConditionBuilder reads as a
 * field and an operator. Their optional field lists narrow what a query returns.
 */
public interface DViewPersistenceRepository<T, ID extends Serializable> {

    T insert(T object);

    void dropData();

    List<T> batchInsert(List<T> list);

    int deleteByCreateTime(Date startTime);

    int deleteByCondition(String id);

    T deleteById(ID id);

    int deleteAll(List<ID> id);

    T updateById(ID id, Map<String, Object> conditions);

    int batchMapUpdateById(List<Map<String, Object>> conditions);

    int batchUpdateById(List<T> conditions);

    T selectById(ID id);

    List<T> selectAllByIds(List<ID> id);

    List<T> selectAll();

    long count();

    List<T> querySpecFieldsByConditions(Map<String[], Object> conditions, String... fields);

    List<T> queryFields(String... fields);

    Long updateMulti(Map<String[], Object> conditions, Map<String, Object> nodes);

    Long updateFirst(Map<String[], Object> conditions, Map<String, Object> nodes);

    int saveOrUpdate(List<T> nodes);

    List<T> query(Map<String[], Object> conditions, String... fields);

    List<T> query(Map<String[], Object> conditions);

    int delete(Map<String[], Object> conditions);
}
