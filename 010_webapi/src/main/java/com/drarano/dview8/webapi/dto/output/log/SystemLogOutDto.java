/*
 * Describes one system log entry of a paged result: its id, its creation time both as a Date and
 * as a number, the log and server types, the server IP and the detail lines.
 */
package com.drarano.dview8.webapi.dto.output.log;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 系统日志的分页输出: 每条日志一行, details 为日志的详细描述
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class SystemLogOutDto implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private Date createTime;
    private Long createTimestamp;
    private String logType;
    private String serverType;
    private String serverIp;
    private List<String> details;
}
