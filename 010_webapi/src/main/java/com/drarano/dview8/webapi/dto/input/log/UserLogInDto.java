/*
 * Holds the filter criteria for a user operation log query: a time range, operation object types
 * as OperObjectTypeEnum values, action, source and user filters, one object ID and a free-form
 * string map of request parameters. The time bounds and sourceType are boxed, so each may be null
 * when unset.
 */
package com.drarano.dview8.webapi.dto.input.log;

import com.drarano.dview8.common.enums.OperObjectTypeEnum;

import java.io.Serial;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserLogInDto implements Serializable {

    @Serial
    private static final long serialVersionUID = 1L;

    /**
     * 开始时间
     */
    private Long startTime;

    /**
     * 结束时间
     */
    private Long endTime;

    /**
     * 操作对象类型
     */
    private List<OperObjectTypeEnum> operObjectTypes;

    /**
     * 操作动作
     */
    private String operActionType;

    /**
     * 来源类型
     */
    private Integer sourceType;

    /**
     * 用户ID
     */
    private List<String> userIds;

    /**
     * 操作对象ID
     */
    private String operObjectId;

    /**
     * 请求参数
     */
    private Map<String, String> params;

}
