/*
 * Server record that Spring Data MongoDB stores in the DView8_CoreServer collection, holding
 * address, description and state fields; Lombok supplies accessors, equality and both
 * constructors.
 */
package com.drarano.dview8.common.model.server;

import java.io.Serializable;
import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Document(collection = "DView8_CoreServer")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class CoreServer implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;

	/**
	 * Becomes the document's _id, and is the first argument of the all-args constructor.
	 */
	@Id
	private String serverId;

	/** 服务类型 */
	private String serverType;
	private String serverName;

	private String ip;

	private String ipAlias;

	private Integer port;

	private String sysDescription;

	private String location;

	private String status;

	private String osName;

	/**
	 * Boxed flags, so a record built with the no-args constructor holds null here rather than
	 * false.
	 */
	private Boolean isEnable;

	private Boolean isOnline;

	/**
	 * 更新时间
	 */
	@Indexed
	private Date updateTime;
}
