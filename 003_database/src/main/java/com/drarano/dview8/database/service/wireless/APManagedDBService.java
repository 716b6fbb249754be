/*
 * Declares storage operations for APManaged records: single and batch add; removal by id, ids,
 * switch id or AP id; lookups by switch or AP id; single and batch update by id; and a full data
 * drop.
 */
package com.drarano.dview8.database.service.wireless;

import com.drarano.dview8.common.model.monitor.APManaged;

import java.util.List;

public interface APManagedDBService {
	APManaged removeById(String id);
	int removeByIds(List<String> ids);
	APManaged  add(APManaged apManaged);
	List<APManaged> adds(List<APManaged> apManageds);
	long  removeBySwitchIds(List<String> switchIds);
	List<APManaged>  queryBySwitchId(String switchId);
	List<APManaged> queryBySwitchIds(List<String> switchIds);
	List<APManaged>  queryByAPId(String apId);
	List<String>  queryDeviceIdsBySwitchIdOrApId(String switchIdOrApId);
	long  removeByAPIds(List<String> apIds);
	int batchUpdateById(List<APManaged> apManageds);
	APManaged updateById(APManaged apmanaged);
	long removeBySwitchId(String switchId);
	/**
	 * A call that passes only a switchId binds to the fixed-arity queryBySwitchId above, not to
	 * this varargs overload; both return lists.
	 */
	List<APManaged>  queryBySwitchId(String switchId,String ... ids);
	APManaged  queryByAPId(String apId,boolean isMigration,String ... ids);
	APManaged queryByAPIdOrSwitchId(String switchId, String apId, String ... ids);
	void dropData();

    List<String> queryDirectlyBySwitchId(String switchId);

	List<APManaged> queryDirectlyBySwitchIds(List<String> switchIds, String... ids);
}
