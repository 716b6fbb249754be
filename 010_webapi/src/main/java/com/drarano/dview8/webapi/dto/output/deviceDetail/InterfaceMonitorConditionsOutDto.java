/*
 * Holds one serializable monitoring condition: its poll interval, last poll time and value, open
 * flag and event conditions.
 */
package com.drarano.dview8.webapi.dto.output.deviceDetail;

import com.drarano.dview8.common.model.template.EventCondition;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class InterfaceMonitorConditionsOutDto implements Serializable {

    private static final long serialVersionUID = -7737546427044824541L;

    private String id;

    private String type;

    private int interval;

    private Date lastPolledAt;

    /**
     * This timestamp is a separate field from lastPolledAt, so the two are never synchronized and
     * each must be set.
     */
    private Long lastPolledAtTimestamp;

    /**
     * "N/A" survives only the no-args constructor.
     */
    private  String lastPolledValue = "N/A";

    private Boolean isOpen;

    private List<EventCondition> eventConditions;

}
