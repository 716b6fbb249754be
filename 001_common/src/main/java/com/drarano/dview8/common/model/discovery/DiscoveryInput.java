package com.drarano.dview8.common.model.discovery;

import java.io.Serializable;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;

import lombok.Data;

/**
 * Discovery Scheduled Input
 *
 */

/**
 * For MongoDB DB file content
 */
@Data
public class DiscoveryInput implements Serializable
{
	@Transient
	private static final long serialVersionUID = 1L;

	//Identifier in MongoDB
	@Id
	protected String networkId;
	//Discovery Scheduled Name
	protected String networkName;
    protected String siteId;
    protected String site;
	protected String taskId;
	protected String probeId; //Discovery Profile ID
	protected DiscoveryScope discoveryScope;
	/**
	 * Boxed, so null means not set and must be told apart from false.
	 */
	private Boolean recurrent;
	private Boolean immediatelyExecute;
	private Long specificDatestamp;
	private String scheduleId;
	protected Integer ipCount; //the IP number in this subnet

	//Discovery automatic management mode
	protected Boolean autoManaged;

	//Discovery whether use ping command
	private boolean pingValid;

	/**
	 * Leaves every field unset: wrappers null and pingValid false.
	 */
	public DiscoveryInput()
	{
	}

	/**
	 * Sets only the identity, scope and management fields; recurrent, immediatelyExecute,
	 * specificDatestamp, scheduleId and pingValid keep their defaults (null, or false for
	 * pingValid).
	 */
	public DiscoveryInput(String networkId, String taskId, String probeId,
	                      DiscoveryScope discoveryScope,
	                      DiscoveryNotification notification, Integer ipCount,
	                      Boolean autoManaged, String networkName, String siteId, String site)
	{
		this.networkId = networkId;
		this.taskId = taskId;
		this.probeId = probeId;
		this.discoveryScope = discoveryScope;
		this.ipCount = ipCount;
		this.autoManaged = autoManaged;
		this.networkName = networkName;
		this.site = site;
		this.siteId = siteId;
	}
}
