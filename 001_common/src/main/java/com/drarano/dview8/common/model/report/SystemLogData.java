/*
 * Records one system operation log entry: who acted, on which device and object, which action,
 * when and with what status. Its natural ordering puts the newest entries first, found by parsing
 * the time strings on each comparison.
 */
package com.drarano.dview8.common.model.report;

import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 系统日志信息
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SystemLogData implements Comparable<SystemLogData> {

    private String Name;//用户名称

    private String deviceIP;//设备IP

    private OperObjectTypeEnum operObjectType;//操作对象类型

    private OperActionTypeEnum operActionType;//操作动作类型

    private String operTime;//操作时间

    private String operObjectId;//操作关联对象id

    private String status;

    // 按操作时间倒序排列
    @Override
    public int compareTo(SystemLogData o) {
        // A new formatter is made on each call, so no SimpleDateFormat state is shared between
        // callers; both times are read with this pattern.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = formatter.parse(o.getOperTime());
            Date d2 = formatter.parse(operTime);
            // Comparing the other entry's time to this one reverses the natural order, so an entry
            // at 10:05:00 sorts ahead of one at 09:00:00 on the same day.
            return Long.compare(d1.getTime(), d2.getTime());
        } catch (ParseException e) {
            // If either time string fails to parse, the two entries are treated as equal.
            return 0;
        }
    }
}
