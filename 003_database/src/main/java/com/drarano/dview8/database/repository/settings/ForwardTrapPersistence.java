/*
 * Declares how ForwardTrap records are stored and read. A list of records is inserted or updated
 * in one call, and records are deleted one at a time or by a list of ids. Reads return one id, the
 * full set, or the matches on port and host taken from a sample ForwardTrap.
 */
package com.drarano.dview8.database.repository.settings;

import com.drarano.dview8.common.model.basic.ForwardTrap;

import java.util.List;

/**
 * Storage of ForwardTrap documents.
 */
public interface ForwardTrapPersistence {

    void insertForwardTraps(List<ForwardTrap> list);

    ForwardTrap selectForwardTrapById(String id);

    void updateForwardTraps(List<ForwardTrap> forwardTraps);

    List<ForwardTrap> queryAll();

    void deleteForwardTrapById(String id);

    void updateForwardTrap(ForwardTrap forwardTrap);

    List<ForwardTrap> queryAllByPortAndHost(ForwardTrap forwardTrap);

    void deleteForwardTraps(List<String> ids);
}
