/*
 * Lombok data holder for one device's alarm input: device id and IP, template id, a single value,
 * a list of values and a creation timestamp.
 */
package com.drarano.dview8.coreserver.model.alarm;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class GeneralAlarmParam {
    private String deviceId;
    private String deviceIp;
    private String templateId;
    private Object value;
    private Long createTimestamp;
    /**
     * Raw List, so element types are not checked when values are added or read.
     */
    private List values;
}
