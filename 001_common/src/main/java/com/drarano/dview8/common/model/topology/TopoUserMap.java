/*
 * Describes one user-built topology map stored in the DView8_TopologyUserMap collection, holding
 * its nodes, links, pictures and display settings.
 */
package com.drarano.dview8.common.model.topology;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
@Document(collection="DView8_TopologyUserMap")
public class TopoUserMap implements Serializable{

	@Transient
	private static final long serialVersionUID = 1L;

	@Id
	private String customizedTopoId;

	private String name;

	private boolean sync = false;

	private boolean privateTopo = false;

	private Long index;

	private String displayType = "star";

	private String description;

	private List<String> pictures;

	private List<TopoUserNode> topoUserNodes;

	/**
	 * The list is typed as the parent TopoLinkElement, so it can also hold TopoUserLinkElement
	 * instances.
	 */
	private List<TopoLinkElement> topoUserLinks;

	private String level;

	private String levelId;

	/**
	 * As a boxed Boolean, recommend can be set to null, unlike sync and privateTopo.
	 */
	private Boolean recommend = false;

	private String userId;
}
