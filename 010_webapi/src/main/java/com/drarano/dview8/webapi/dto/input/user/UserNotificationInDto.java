/*
 * Input holder for a notification id, user id, subscribe method and read flag, with
 * Lombok-generated accessors and constructors.
 */
package com.drarano.dview8.webapi.dto.input.user;

import com.drarano.dview8.common.core.base.DViewDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @ClassName UserNotificationInDto
 * @Description 通知实体类
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserNotificationInDto extends DViewDto {
    private static final long serialVersionUID = 1L;

    private String notificationId;
    private String userId;
    private String subscribeMethod;
    /**
     * Boxed, so it can be null as well as true or false; Lombok exposes it as getIsRead and
     * setIsRead.
     */
    private Boolean isRead;
}
