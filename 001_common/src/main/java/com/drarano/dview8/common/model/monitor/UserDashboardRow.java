/*
 * One dashboard row made of a list of UserDashboardNode entries; it is Serializable, and Lombok
 * generates its accessors, equals, hashCode and constructors.
 */
package com.drarano.dview8.common.model.monitor;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.annotation.Transient;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 *@ClassName: UserDashboardRow 
 * @param nodes
 *
 */

@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserDashboardRow implements Serializable{
	@Transient
	private static final long serialVersionUID = 1;
	 
	List<UserDashboardNode> nodes;
}
