/*
 * Settings input for monitoring a set of devices: a category, an open flag, an interval and
 * port-device references, carried as a serializable DViewDto.
 */
package com.drarano.dview8.webapi.dto.input.monitor;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.alarm.PortDevicesRef;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class MonitorSettingsInDto extends DViewDto {

    @Transient
    private static final long serialVersionUID = 1L;

    private List<String> deviceIds;

    private String categoryId;

    private Boolean isOpen;

    private Integer interval;

    private List<PortDevicesRef> portDevicesRefs;
}
