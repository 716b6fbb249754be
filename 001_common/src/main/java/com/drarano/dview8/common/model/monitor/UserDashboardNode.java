/*
 * Holds one entry of a UserDashboard customizeDashboard list; the fields are plain values and
 * string lists, and the class is Serializable.
 */
package com.drarano.dview8.common.model.monitor;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserDashboardNode implements Serializable {
	/**
	 * Fixed at 1 so serialized forms stay readable across compatible changes; change it only when
	 * older serialized nodes must be rejected.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String type;
	private String url;
	private String chart;
	private String description;
	private String indexType;
	private List<String> colors;
	private List<String> deviceCategorys;
	private List<String> devices;
	private List<String> values;
	private Integer port;
	private String style;
	private String time;
	private boolean full;
}
