/*
 * Spring service that passes device-type create, read, update, delete and paging calls on to
 * DeviceTypePersistence after guarding its inputs. insert and batchInsert return their argument
 * unchanged when it is null or empty. Id lookups return null and batch deletes or updates return 0
 * when input is empty. selectByPage fills in a default page size, page number and sort before
 * querying.
 */
package com.drarano.dview8.database.service.template.impl;

import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.template.DeviceTypePersistence;
import com.drarano.dview8.database.service.template.DeviceTypeDBService;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeviceTypeDBServiceImpl implements DeviceTypeDBService{

	/**
	 * Injected by Spring; every method uses it.
	 */
	@Autowired
	private DeviceTypePersistence deviceTypePersistence;
	
	@Override
	public DeviceType insert(DeviceType dt) {
		// A null argument is returned as is, so the caller gets null back.
		if(dt == null)
			return dt;
		return deviceTypePersistence.insert(dt);
	}

	@Override
	public List<DeviceType> batchInsert(List<DeviceType> dt) {
		// The same null or empty list is returned untouched.
		if(Utils.isEmpty(dt))
			return dt;
		return deviceTypePersistence.batchInsert(dt);
	}

	@Override
	public DeviceType selectById(String id,String... exceptedColumn) {
		if(Utils.isEmpty(id))
			return null;
		return deviceTypePersistence.selectById(id,exceptedColumn);
	}

	@Override
	public DeviceType deleteById(String id) {
		if(Utils.isEmpty(id))
			return null;
		return deviceTypePersistence.deleteById(id);
	}

	@Override
	public int deleteByIds(List<String> ids) {
		if(Utils.isEmpty(ids))
			return 0;
		// The returned int comes from persistence.deleteAll.
		return deviceTypePersistence.deleteAll(ids);
	}

	@Override
	public DeviceType updateById(DeviceType dt) {
		if(dt == null)
			return null;
		// The id to update comes from the object itself, and the whole object is sent as the new
		// data.
		return deviceTypePersistence.updateById(dt.getId(), dt);
	}

	@Override
	public int batchUpdate(List<Map<String, Object>> updateMaps) {
		if(Utils.isEmpty(updateMaps))
			return 0;
		return deviceTypePersistence.batchMapUpdateById(updateMaps);
	}

	@Override
	public List<DeviceType> selectByIds(List<String> ids) {
		if(Utils.isEmpty(ids))
			return null;
		return deviceTypePersistence.selectAllByIds(ids);
	}

	@Override
	public DeviceType selectByName(String deviceTypeName) {
		if(Utils.isEmpty(deviceTypeName))
			return null;
		return deviceTypePersistence.selectByName(deviceTypeName);
	}
	
	@Override
	public List<DeviceType> selectByPage(Integer pageNum, Integer pageSize, Map<String, String> order,
	                DeviceType deviceType) {
		// Defaults: pageSize 10, pageNum 1, and, when order is null or empty, a LinkedMap with
		// updateTime DESC; for example (null, 0, null) asks for page 1 of 10 sorted by updateTime
		// descending.
		if(pageSize == null || pageSize<=0)
			pageSize = 10;
		if(pageNum == null || pageNum<=0)
			pageNum = 1;
		if(order == null || order.isEmpty()) {
			order = new LinkedMap<String,String>();
			order.put("updateTime", "DESC");
		}
		return deviceTypePersistence.selectByPage(pageNum, pageSize, order, deviceType);
	}

	@Override
	public long count(DeviceType deviceType) {
		return deviceTypePersistence.count(deviceType);
	}

	@Override
	public List<DeviceType> selectAll() {
		return deviceTypePersistence.selectAll();
	}

	@Override
	public List<DeviceType> queryByDeviceCategoryId(String deviceTypeCategoryId) {
		// An empty or null category id returns null without a query.
		if(!Utils.isEmpty(deviceTypeCategoryId))
			return deviceTypePersistence.selectByDeviceCategoryId(deviceTypeCategoryId);
		return null;
	}

	@Override
	public List<DeviceType> queryAllOrderByName(boolean ascending) {
		return deviceTypePersistence.selectAllOrderByName(ascending);
	}

	@Override
	public List<DeviceType> queryByDeviceCategoryIds(List<String> deviceTypeCategoryIds) {
		// An empty or null list returns null without a query.
		if(!Utils.isEmpty(deviceTypeCategoryIds))
			return deviceTypePersistence.selectByDeviceCategoryIds(deviceTypeCategoryIds);
		return null;
	}

    @Override
    public void removeMigrationData() {
        deviceTypePersistence.removeMigrationData();
    }

}
