/*
 * Records a server event in DView8_SystemLog. It keeps the log type, server type, address and
 * status, the network and free-text detail, plus a list of IpMonitors entries. Times are kept both
 * as Dates and as long values.
 */
package com.drarano.dview8.common.model.log;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_SystemLog")
public class SystemLog {

    @Id
    private String id;

    private String logType;

    private String serverType;

    private String serverIp;

    private String serverStatus;

    private String networkId;

    private String detail;

    private List<IpMonitors> deviceIp2Categorys;

    private Date createTime;

    private Date updateTime;

    private long createTimestamp;

    private long updateTimestamp;

}
