/*
 * Holds one syslog forwarding target as a destination host and port, together with its id and its
 * creation and update times.
 */
package com.drarano.dview8.common.dto.basic;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.Date;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ForwardSyslogDTO extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String forwardSyslogId;
    private String destinationHost;
    /**
     * The port is an Integer, so an unset port is null rather than 0.
     */
    private Integer destinationPort;
    private Date createTime;
    private Date updateTime;
}
