/*
 * Each entry in log_user names the user and a numeric source type. It records the object acted on
 * with its type and id, the action, free-form string parameters and when it happened.
 */
package com.drarano.dview8.common.model.log;

import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;

import java.util.Date;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/** Operation log of a user. */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "log_user")
public class UserLog {

    @Id
    private String id;

    private String userId;

    private String userName;

    private Integer sourceType;

    /**
     * Spring Data stores enum fields by the constant's name.
     */
    private OperObjectTypeEnum operObjectType;

    private String operObjectId;

    private OperActionTypeEnum operActionType;

    private Map<String, String> params;

    private Date operTime;

}
