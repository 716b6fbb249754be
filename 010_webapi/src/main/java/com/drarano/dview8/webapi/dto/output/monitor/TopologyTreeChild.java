/*
 * Serializable topology child node carrying only a network id, which Spring Data's @Id marks as
 * the identifier.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import java.io.Serializable;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 功能描述：拓扑子节点对象
 * 
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TopologyTreeChild implements Serializable{
	@Transient
	private static final long serialVersionUID = 1L;
	
	/**
	 * id
	 */
	@Id
	private String networkId;
	
	

}
