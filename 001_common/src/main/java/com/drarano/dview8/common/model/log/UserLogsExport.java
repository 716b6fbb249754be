/*
 * Flat, all-string record of one user operation log entry, shaped for export; Lombok generates
 * accessors, equals and both constructors.
 */
package com.drarano.dview8.common.model.log;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserLogsExport {
	
    private String log_Time; // 操作日志时间

    private String terminal_Type; // 操作日志终端类别

    private String user; // 操作日志用户

    private String operation_Object; // 操作对象

    private String detail; // 操作详细
}
