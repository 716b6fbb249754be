/*
 * Declares storage for DiffServiceCodepoint records. Search is paged and counted from a sample
 * record. Codepoints are inserted, created and updated in lists, and removed by ids. Lookups go by
 * id, by name together with binary code point, or by a set of binary code points.
 */
package com.drarano.dview8.database.repository.sflow;

import com.drarano.dview8.common.model.sflow.DiffServiceCodepoint;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Storage of DiffServiceCodepoint documents.
 */
public interface DiffServiceCodepointPersistence {

	/**
	 * start and pageSize set the page window and orderMap the sort. likeCount takes the same
	 * sample record, so the two calls together give one page and its total.
	 */
	List<DiffServiceCodepoint> queryDSCPByPage(DiffServiceCodepoint info, Integer start, Integer pageSize, Map<String, String> orderMap);

	Integer likeCount(DiffServiceCodepoint info);

	void insertDiffServiceCodepoints(List<DiffServiceCodepoint> dscpList);

	List<DiffServiceCodepoint> queryAll();

	DiffServiceCodepoint queryDSCP(String dscpId);

	void removeDSCPs(List<String> ids);

	void createDscps(List<DiffServiceCodepoint> codePoints);

	void updateDscps(List<DiffServiceCodepoint> codePoints);

	DiffServiceCodepoint queryDSCPByCondition(String dscpName, String codePointBinary);

	/**
	 * The trailing fields varargs can be left out when calling.
	 */
	List<DiffServiceCodepoint> queryDSCPByDscpCodeBPs(Set<String> dscpCodeBPs, String... fields);
}
