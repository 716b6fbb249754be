/*
 * A command string plus one id; Lombok's all-args constructor takes cmd first, then id.
 */
package com.drarano.dview8.common.model.alarm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class BasicAlarmServerCmd {

    private String cmd;

    private String id;

}
