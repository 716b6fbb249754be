/*
 * Report record for one SNMP trap, with lombok getters, setters and both constructors; eventTo
 * maps stored trap log entries into these records one to one, keeping input order.
 */
package com.drarano.dview8.common.model.report;

import com.drarano.dview8.common.model.event.TrapLog;
import com.drarano.dview8.common.model.mib.TrapBindingVariable;
import com.drarano.dview8.common.utils.Utils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TrapInfo {
    private String id;
    private String snmpVersion;
    private String genericType;
    private String level;
    private String trapOid;
    private String message;
    private String trapOidName;
    private List<TrapBindingVariable> content;
    private String org;
    private String ip;
    private Boolean associatedAlarm;
    private Long time;
    private Boolean isHistory;

    /**
     * Uses no state of its own object, so any instance can run it. An empty list gives an empty
     * result, and id, level, message, ip and isHistory stay null on every output.
     */
    public List<TrapInfo> eventTo(List<TrapLog> eventList) {
        List<TrapInfo> outList = new ArrayList<>();
        TrapInfo outDto = null;
        for (TrapLog event : eventList) {
            outDto = new TrapInfo();
            // 设置关联告警信息，如果不为空，就为true，代表有绑定，为空就未关联
            if (!Utils.isEmpty(event.getAlarmId())) {
                outDto.setAssociatedAlarm(true);
            } else {
                outDto.setAssociatedAlarm(false);
            }
            outDto.setContent(event.getContent());
            outDto.setGenericType(event.getGenericType());
            outDto.setOrg(null);
            outDto.setSnmpVersion(event.getVersion());
            // A log entry with no update time makes this throw, which ends the whole conversion.
            outDto.setTime(event.getUpdateTime().getTime());
            outDto.setTrapOid(event.getTrapOid());
            outDto.setTrapOidName(event.getTrapOidDescription());

            outList.add(outDto);
        }
        return outList;
    }
}
