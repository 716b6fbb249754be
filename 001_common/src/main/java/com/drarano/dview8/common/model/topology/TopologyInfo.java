/*
 * Stores one device's topology data as a MongoDB document in DView8_TopologyInfo. It holds
 * identity and address fields, string-keyed port and forwarding maps, LLDP local and remote port
 * tables, STP port states and LACP ports. Null fields are left out of JSON output.
 */
package com.drarano.dview8.common.model.topology;

import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_TopologyInfo")
public class TopologyInfo implements Serializable {
	@Transient
	private static final long serialVersionUID = 1L;

	/**
	 * Spring Data maps this field to the document's _id.
	 */
	@Id
	private String id;
	private String mac;
	private String devName;
	private String ip;
	private String networkId;
	private String siteId;
	private String bridgeAddress;
	private Map<String,String> mac2PortIndexForwardMap;
	private Map<String,String> portIndex2IfIndexMap;
	private String lldpLocChassisId;
	private String lldpLocChassisIdType;
	private List<LldpPortEntry> lldpLocPortTable;
	private List<LldpPortEntry> lldpRemPortTable;
	private Map<String,String> portIndex2StpStatusMap;
	private List<LacpPort> lacpPorts;
	/**
	 * Holds a single MonitorItem, unlike the lacpPorts list above it.
	 */
	private MonitorItem lacpMonitorItem;
}
