/*
 * Plain data holder for a port schedule plan that pairs a device, port and port group index with a
 * schedule range and execution flags. Lombok @Data supplies the accessors, toString, equals and
 * hashCode, and callSuper=true makes equality also compare the inherited DViewDto fields.
 */
package com.drarano.dview8.common.dto.monitor;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.dto.schedule.ScheduleRangeDto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper=true)
public class PoePortSchedulePlanDTO extends DViewDto {

    /**
     * Fixed serial version for Java serialization; changing it stops older serialized instances
     * from loading.
     */
    private static final long serialVersionUID = -7456608944842690074L;

    private Integer port;

    private String deviceId;

    private String scheduleRangeId;

    /**
     * The primitive flags default to false and specificDatestamp to 0 when they are not set.
     */
    private boolean oneTime;

    private boolean immediatelyExecute;

    private long specificDatestamp;

    private String portStatus;

    private ScheduleRangeDto scheduleRangeDto;

    private Integer portGroupIndex;

    public PoePortSchedulePlanDTO() {

    }

    /**
     * Assigns each of the nine arguments unchanged, with no null checks and no copy of
     * scheduleRangeDto.
     */
    public PoePortSchedulePlanDTO(Integer port, String deviceId, String scheduleRangeId, boolean oneTime, boolean immediatelyExecute, long specificDatestamp, String portStatus, ScheduleRangeDto scheduleRangeDto, Integer portGroupIndex) {
        this.port = port;
        this.deviceId = deviceId;
        this.scheduleRangeId = scheduleRangeId;
        this.oneTime = oneTime;
        this.immediatelyExecute = immediatelyExecute;
        this.specificDatestamp = specificDatestamp;
        this.portStatus = portStatus;
        this.scheduleRangeDto = scheduleRangeDto;
        this.portGroupIndex = portGroupIndex;
    }
}
