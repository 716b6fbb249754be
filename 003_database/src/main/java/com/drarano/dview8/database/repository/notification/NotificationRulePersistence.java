/*
 * Declares NotificationRule storage on the shared repository. A rule object serves as the filter
 * for the paged likeWithPage and its count, and rules can be switched in bulk from an
 * id-to-Boolean map. Lookups run by device, user, schedule range, category and id, alongside bulk
 * add, bulk modify and migration cleanup.
 */
package com.drarano.dview8.database.repository.notification;

import com.drarano.dview8.common.model.alarm.DeviceToPorts;
import com.drarano.dview8.common.model.notification.NotificationRule;
import com.drarano.dview8.database.base.persistence.DViewPersistenceRepository;

import java.util.List;
import java.util.Map;

/**
 * Storage of NotificationRule documents.
 */
public interface NotificationRulePersistence extends DViewPersistenceRepository<NotificationRule, String> {

    List<NotificationRule> likeWithPage(NotificationRule notificationRule, Integer startIndex, Integer limit, Map<String, String> sortMap);

    long countWtihPage(NotificationRule notificationRule);

    /**
     * Returns an int rather than the long used by the counting methods, and the map values are
     * boxed Booleans, so an entry can hold null.
     */
    int offOrOpenByIds(Map<String, Boolean> rulesInfo);

    NotificationRule queryById(String id);

    void updateOne(NotificationRule rule);

    List<NotificationRule> queryByCondition(String mailWeixinOrSms, boolean isOpen);

    void modifyAll(List<NotificationRule> notificationRules);

    NotificationRule queryByDeviceIdTypeAndCategoryId(String deviceId, String typeNow, String categoryId);

    /**
     * Returns a boxed Boolean, so using a null result directly in an if condition would throw
     * NullPointerException.
     */
    Boolean isNameExist(String id, String name);

    /**
     * Takes a DeviceToPorts object after four String arguments, so argument order must be kept
     * exactly since the compiler cannot tell the Strings apart.
     */
    List<NotificationRule> selectByCategory(String deviceId, String categoryId, String type, String str, DeviceToPorts deviceToPorts);

    List<NotificationRule> queryByUserIds(List<String> userIds);

    List<NotificationRule> queryByDeviceId(String deviceId);

    List<NotificationRule> queryByScheduleRangeId(String scheduleRangeId);

    long countByScheduleRangeId(String scheduleRangeId);

    List<NotificationRule> queryByUserId(String userId);

    void removeMigrationData();

    void adds(List<NotificationRule> newNotificationRules);

    List<NotificationRule> queryByDeviceIds(List<String> deviceIds);

    List<NotificationRule> queryByIds(List<String> ruleIds, String... sort);

    /**
     * Takes no arguments, so what it updates is chosen wholly by the implementation.
     */
    void updateNotificationRuleBySubscribers();
}
