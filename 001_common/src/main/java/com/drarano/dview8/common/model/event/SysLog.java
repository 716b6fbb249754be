/*
 * Records one syslog message from a device in DView8_Syslog: the source id and IP, the severity,
 * the text and an alarm id.
 */
package com.drarano.dview8.common.model.event;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_Syslog")
public class SysLog {

    @Id
    private String id;

    private String deviceId;

    private String deviceIp;

    private String severity;

    private String message;

    private String alarmId;

    private Date createTime;

    private Date updateTime;

}
