package com.drarano.dview8.database.service.notification.impl;

import com.drarano.dview8.common.model.alarm.DeviceToPorts;
import com.drarano.dview8.common.model.notification.NotificationRule;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.notification.NotificationRulePersistence;
import com.drarano.dview8.database.service.notification.NotificationRuleDBService;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * All database related operations are implemented here
 *
 */
@Service
public class NotificationRuleDBServiceImpl implements NotificationRuleDBService {

	//region instance

	@Autowired
	private NotificationRulePersistence notificationRulePersistence;

	//endregion

	//region operations

	/**
	 * add new notification rule to database
	 * @param notificationRule the new record to be inserted
	 * @return inserted notification rule
	 */
    @Override
    public NotificationRule add(NotificationRule notificationRule) {
    	// A null rule is returned as null without an insert.
    	if(notificationRule != null) {
			// The persistence result replaces the argument, so the caller gets whatever insert
			// returns.
			notificationRule = notificationRulePersistence.insert(notificationRule);
		}
        return notificationRule;
    }

	/**
	 * query notification requirement by id.
	 * @param id the record's id
	 * @return the record with the id
	 */
    @Override
    public NotificationRule queryById(String id) {
    	// An id rejected by Utils.isEmpty gives null without querying.
    	if(!Utils.isEmpty(id)) {
			return notificationRulePersistence.queryById(id);
		}
        return null;
    }

	/**
	 * query notification requirement satisfying the conditions based on like operation.
	 * page size defaults to 10 and page number to 1 when not positive;
	 * without an order, records are sorted by update time descending.
	 * @param notificationRule the query condition
	 * @param pageNum which page
	 * @param pageSize how many records in one page
	 * @param orderBys field sequence
	 * @return list of notification rule
	 */
    @Override
    public List<NotificationRule> likeWithPage(NotificationRule notificationRule, Integer pageNum, Integer pageSize, Map<String, String> orderBys) {
		// Sizes that are missing, zero or negative fall back to 10, e.g. pageSize 0 becomes 10.
		if(pageSize == null || pageSize <= 0) {
    		pageSize = 10;
		}
		// Page numbers start at 1, so 0 or a negative number becomes the first page.
		if(pageNum == null || pageNum <= 0) {
    		pageNum = 1;
		}
		// Only a missing or empty order map is replaced. A caller's non-empty map is used
		// unchanged.
		if(orderBys == null || orderBys.isEmpty()) {
			// LinkedMap keeps insertion order, so the order of sort keys stays as put.
			orderBys = new LinkedMap<>();
			orderBys.put("updateTime", "DESC");
		}
		return notificationRulePersistence.likeWithPage(notificationRule, pageNum, pageSize, orderBys);
    }

	/**
	 * query notification requirement satisfying the conditions based on like operation.
	 * @param notificationRule the query condition
	 * @return number of records satisfying the query condition
	 */
	@Override
	public long countWtihPage(NotificationRule notificationRule) {
		return notificationRulePersistence.countWtihPage(notificationRule);
	}

	/**
	 * remove batch of notification rules by ids
	 * @param ids target ids
	 * @return number of actually removed records
	 */
    @Override
    public int removeByIds(List<String> ids) {
        return notificationRulePersistence.deleteAll(ids);
    }

	/**
	 * modify status of notification rules
	 * @param status <id, status> map
	 * @return number of actually modified records
	 */
	@Override
	public int offOrOpenByIds(Map<String, Boolean> status) {
		return notificationRulePersistence.offOrOpenByIds(status);
	}

	/**
	 * modify one notification rule
	 */
	@Override
	public void modifyOne(NotificationRule nr) {
		// A null rule is ignored and no update happens.
		if(nr != null) {
			notificationRulePersistence.updateOne(nr);
		}
	}

	/**
	 * query notification rules based on unique conditions
	 */
	@Override
    public List<NotificationRule> queryByCondition(String condition, boolean flag){
		return notificationRulePersistence.queryByCondition(condition, flag);
	}

	/**
	 * modify notification rules
	 */
	@Override
    public void modifyAll(List<NotificationRule> modifies){
		notificationRulePersistence.modifyAll(modifies);
	}

	/**
	 * get notification rule by device id, type id, category id
	 * @param deviceId id of device
	 * @param typeId type id of notification rule
	 * @param categoryId category id of notification rule
	 * @return notification rule
	 */
	@Override
	public NotificationRule queryByDeviceIdTypeAndCategoryId(String deviceId, String typeId, String categoryId) {
		// All three ids are required. If any is rejected by Utils.isEmpty, null is returned.
		if(!Utils.isEmpty(deviceId) && !Utils.isEmpty(typeId) && !Utils.isEmpty(categoryId)) {
			return notificationRulePersistence.queryByDeviceIdTypeAndCategoryId(deviceId, typeId, categoryId);
		}
		return null;
	}

	/**
	 * whether the notification name already exist
	 */
	@Override
	public Boolean isNameExist(String rid, String name) {
		// An empty name reports false without querying. rid is passed on unchecked.
		if(Utils.isEmpty(name)) {
			return false;
		}
		return notificationRulePersistence.isNameExist(rid, name);
	}

	/**
	 * query notification rule by category
	 */
	@Override
	public List<NotificationRule> queryByCategory(String name, String category, String subcategory, String userLanguage, DeviceToPorts deviceToPorts) {
		// null is returned only when both category and subcategory are empty. Either one alone is
		// enough to query.
		if(Utils.isEmpty(category) && Utils.isEmpty(subcategory)) {
			return null;
		}
		return notificationRulePersistence.selectByCategory(name, category, subcategory, userLanguage, deviceToPorts);
	}

	@Override
	public List<NotificationRule> queryByUserIds(List<String> userIds) {
		return notificationRulePersistence.queryByUserIds(userIds);
	}

	@Override
	public List<NotificationRule> queryByDeviceId(String deviceId) {
		return notificationRulePersistence.queryByDeviceId(deviceId);
	}

	@Override
	public List<NotificationRule> queryByScheduleRangeId(String scheduleRangeId) {
		return notificationRulePersistence.queryByScheduleRangeId(scheduleRangeId);
	}

	@Override
	public List<NotificationRule> queryByUserId(String userId) {
		return notificationRulePersistence.queryByUserId(userId);
	}

	@Override
	public void removeMigrationData() {
		this.notificationRulePersistence.removeMigrationData();
	}

	@Override
	public void adds(List<NotificationRule> notificationRules) {
		this.notificationRulePersistence.adds(notificationRules);
	}

	/**
	 * delete all data
	 */
	@Override
	public void dropData() {
		notificationRulePersistence.dropData();
	}

	@Override
	public long countByScheduleRangeId(String scheduleRangeId) {
		return notificationRulePersistence.countByScheduleRangeId(scheduleRangeId);
	}

	@Override
	public List<NotificationRule> queryByDeviceIds(List<String> deviceIds){
		// A list rejected by Utils.isEmpty gives null, not an empty list.
		if(!Utils.isEmpty(deviceIds)){
			return notificationRulePersistence.queryByDeviceIds(deviceIds);
		}
		return null;
	}

	@Override
	public List<NotificationRule> queryByIds(List<String> ids, String ... fields) {
		return notificationRulePersistence.queryByIds(ids, fields);
	}

	//endregion

}
