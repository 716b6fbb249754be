/*
 * Declares batch create and update, single update, id lookup, full listing, deletion by id or ids,
 * and a port-and-host search by example for ForwardTrap records.
 */
package com.drarano.dview8.database.service.settings;

import com.drarano.dview8.common.model.basic.ForwardTrap;

import java.util.List;

/**
 * Storage operations for ForwardTrap records.
 */
public interface ForwardTrapDBService {

	void createForwardTraps(List<ForwardTrap> t);

	void updateForwardTraps(List<ForwardTrap> t);

	ForwardTrap queryForwardTrapById(String id);

	List<ForwardTrap> queryAll();

	void deleteForwardTrapById(String id);

	void updateForwardTrap(ForwardTrap forwardTrap);

	List<ForwardTrap> queryAllByPortAndHost(ForwardTrap forwardTrap);

	void deleteForwardTraps(List<String> ids);
}
