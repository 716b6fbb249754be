/*
 * Flattens a stored UserLog into the form sent to clients. Times become epoch milliseconds and
 * enum types become their constant names. userName and operObjectStr are not filled from the log
 * and stay null until a setter fills them.
 */
package com.drarano.dview8.webapi.dto.output.log;

import com.drarano.dview8.common.model.log.UserLog;

import java.io.Serializable;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 用户操作日志的分页输出. operTime is epoch milliseconds; the object and action types are the enum
 * constant names.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class UserLogOutDto implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private Long operTime;
    private String userId;
    private String userName;
    private String operObjectType;
    private String operActionType;
    private Integer sourceType;
    private String operObjectId;
    private String operObjectStr;
    private Map<String, String> params;

    /**
     * Copies the log field by field. A null time or enum stays null instead of failing: an
     * operTime of 1970-01-01T00:00:01Z becomes 1000.
     */
    public UserLogOutDto(UserLog userLog) {
        this.id = userLog.getId();
        this.operTime = userLog.getOperTime() == null ? null : userLog.getOperTime().getTime();
        this.userId = userLog.getUserId();
        this.operObjectType = userLog.getOperObjectType() == null ? null : userLog.getOperObjectType().name();
        this.operActionType = userLog.getOperActionType() == null ? null : userLog.getOperActionType().name();
        this.sourceType = userLog.getSourceType();
        this.operObjectId = userLog.getOperObjectId();
        this.params = userLog.getParams();
    }
}
