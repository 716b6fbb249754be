/*
 * Bundles one device with its custom attributes, monitor category names and labels for output.
 * Lombok generates accessors, a no-args constructor, an all-args constructor in field order, and
 * equals/hashCode that also compare the DViewDto fields.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.dto.device.DeviceDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * @ClassName: DeviceSummaryInfoOutDto
 * @Description: device summary
 */
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class DeviceSummaryInfoOutDto extends DViewDto {
	private static final long serialVersionUID = 670309690233345785L;

	private DeviceDto device;

	private List<DeviceCustomAttributeOutDto> customAttributes;

	private List<String> monitorCategories;

	private List<String> labels;

}
