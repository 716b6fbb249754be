/*
 * Stored in DView8_User_Alarm, one document per user and alarm pair, linked by userId and alarmId.
 * isRead is a boxed Boolean, so null stays distinct from false.
 */
package com.drarano.dview8.common.model.alarm;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/** Read state of one alarm for one user. */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_User_Alarm")
public class UserAlarm {

    @Id
    private String id;

    private String userId;

    private String alarmId;

    private Boolean isRead;

    private Date createTime;

    private Date updateTime;

}
