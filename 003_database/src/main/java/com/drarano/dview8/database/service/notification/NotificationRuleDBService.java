/*
 * Declares storage calls for NotificationRule records: inserts, paged search by example with a
 * count, removal and enabling or disabling by id, modification, and lookups by device, user,
 * category, schedule range or ids.
 */
package com.drarano.dview8.database.service.notification;

import com.drarano.dview8.common.model.alarm.DeviceToPorts;
import com.drarano.dview8.common.model.notification.NotificationRule;

import java.util.List;
import java.util.Map;

/**
 * Storage operations for NotificationRule records.
 */
public interface NotificationRuleDBService {

	NotificationRule add(NotificationRule notificationRule);

	NotificationRule queryById(String id);

	/**
	 * countWtihPage takes a NotificationRule filter too, so passing one instance to both keeps a
	 * page and its total in step.
	 */
	List<NotificationRule> likeWithPage(NotificationRule notificationRule, Integer pageNum, Integer pageSize, Map<String, String> orderBys);

	long countWtihPage(NotificationRule notificationRule);

	int removeByIds(List<String> ids);

	int offOrOpenByIds(Map<String, Boolean> status);

	void modifyOne(NotificationRule nr);

	List<NotificationRule> queryByCondition(String condition, boolean flag);

	void modifyAll(List<NotificationRule> modifies);

	NotificationRule queryByDeviceIdTypeAndCategoryId(String deviceId, String typeId, String categoryId);

	Boolean isNameExist(String rid, String name);

	/**
	 * Beyond the name and category fields, takes a user language and a DeviceToPorts value as
	 * further inputs to the match.
	 */
	List<NotificationRule> queryByCategory(String name, String category, String subcategory, String userLanguage, DeviceToPorts deviceToPorts);

	List<NotificationRule> queryByUserIds(List<String> userIds);

	List<NotificationRule> queryByDeviceId(String deviceId);

	List<NotificationRule> queryByScheduleRangeId(String scheduleRangeId);

	List<NotificationRule> queryByUserId(String userId);

	void removeMigrationData();

	void adds(List<NotificationRule> notificationRules);

	void dropData();

	long countByScheduleRangeId(String scheduleRangeId);

	List<NotificationRule> queryByDeviceIds(List<String> deviceIds);

	List<NotificationRule> queryByIds(List<String> ids, String... fields);
}
