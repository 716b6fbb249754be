/*
 * Input holder for an alarm id and a read flag, with Lombok-generated accessors and constructors.
 */
package com.drarano.dview8.webapi.dto.input.user;

import com.drarano.dview8.common.core.base.DViewDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserAlarmInDto extends DViewDto {
    private static final long serialVersionUID = 1L;

    private String alarmId;
    /**
     * Boxed, so it can be null; Lombok names its accessors getIsRead and setIsRead.
     */
    private Boolean isRead;

}
