/*
 * Output record for one trap alarm setting row. Lombok generates accessors, both constructors, and
 * equals/hashCode that compare only these fields and skip inherited DViewDto state.
 */
package com.drarano.dview8.webapi.dto.output.alarm;

import com.drarano.dview8.common.core.base.DViewDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class TrapAlarmSettingRowOutDto extends DViewDto{
    private static final long serialVersionUID = 1L;

    private String deviceId;

    private String id;

    private String name;

    private String version;

    /**
     * 最后收到此类型的设备时间戳
     */
    private Long lastReceivedAtTimestamp;

    private String genericType;

    private String description;

    /**
     * Boxed Boolean, so it stays null after the no-arg constructor, and unboxing it without a
     * check throws.
     */
    private Boolean isOpen;

    private String message;

    private String trapOid;

}
