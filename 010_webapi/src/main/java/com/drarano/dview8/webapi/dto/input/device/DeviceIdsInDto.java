/*
 * Lombok-generated bean that carries a list of device ids together with single-valued device, IP,
 * name, site, network and model fields, a list of site hierarchies, and a config category id and
 * name.
 */
package com.drarano.dview8.webapi.dto.input.device;

import com.drarano.dview8.common.model.maintenance.SiteHierarchy;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceIdsInDto {
	private List<String> deviceIds;
	private String deviceIp;
	private String ipAddr;
	private String sysName;
	private String site;
	private String networkName;
	private String modelName;
	private List<SiteHierarchy> siteHierarchys;

	private String configCategoryId;
	private String configCategory;
}
