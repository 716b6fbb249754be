/*
 * Declares UserLog writes and a paged search. selectUserLogs and countUserLogsByPage share every
 * filter, and only the select adds page, pageSize and sorts.
 */
package com.drarano.dview8.database.repository.log;

import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;
import com.drarano.dview8.common.model.log.UserLog;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Storage of UserLog documents.
 */
public interface UserLogPersistence {

    /**
     * Takes the user id, the object and action types, a source type, an object id and a varargs
     * keyValues list, so a caller of this form passes no UserLog object.
     */
    void buildAndCreateUserLog(String userId, OperObjectTypeEnum operObjectType, OperActionTypeEnum operActionType, Integer sourceType, String operObjectId, String... keyValues);

    void createUserLog(UserLog userLog);

    List<UserLog> selectUserLogs(Date startTime, Date endTime, List<OperObjectTypeEnum> operObjectType, OperActionTypeEnum operActionType, Integer sourceType, Map<String, String> params, List<String> userIds, String operObjectId, Integer page, Integer pageSize, Map<String, String> sorts);

    Long countUserLogsByPage(Date startTime, Date endTime, List<OperObjectTypeEnum> operObjectType, OperActionTypeEnum operActionType, Integer sourceType, Map<String, String> params, List<String> userIds, String operObjectId);

    void removeMigrationData();

    void createUserLogs(List<UserLog> userLogs);

    void retainUserLogs(int retainCount);
}
