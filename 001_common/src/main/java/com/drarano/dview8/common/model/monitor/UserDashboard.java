/*
 * Persists one user's dashboard layout in DView8_UserDashboard, embedding its nodes as a list of
 * UserDashboardNode values inside the same document.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_UserDashboard")
public class UserDashboard {
	@Id
	private String id;
	private String dashboardName;
	private String description;
	private String userId;
	private String level;
	private String levelId;
	private String layoutType;
	/**
	 * The nodes live inside this document rather than in a separate collection.
	 */
	private List<UserDashboardNode> customizeDashboard;
	private Date updateTime;
}
