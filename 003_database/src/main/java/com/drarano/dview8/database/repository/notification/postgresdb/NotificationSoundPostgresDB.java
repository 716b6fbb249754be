/*
 * Reads and updates notification sound settings stored as JSON documents in the
 * DView8_NotificationSoundSetting table, using the generic PostgreSQL persistence base for id
 * lookups and updates, and SqlConditionBuilder for the optional type and sound-file filter.
 */
package com.drarano.dview8.database.repository.notification.postgresdb;

import com.drarano.dview8.common.model.notification.NotificationSoundSetting;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.base.persistence.postgresdb.SqlConditionBuilder;
import com.drarano.dview8.database.repository.notification.NotificationSoundPersistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 通知声音持久化操作实现
 */
@Component
public class NotificationSoundPostgresDB extends DViewPersistencePostgresDB<NotificationSoundSetting, String> implements NotificationSoundPersistence {
    @Override
    public NotificationSoundSetting querySoundSettingByParam(String typeNow, String soundFileNow) {

        // Both filters are optional. If both are empty, no condition is added and the first row of
        // the whole table is returned.
        Map<String[], Object> condition = new HashMap<>();
        if (!Utils.isEmpty(typeNow)) {
            condition.put(new String[]{"type", "equal"}, typeNow);
        }
        if (!Utils.isEmpty(soundFileNow)) {
            condition.put(new String[]{"soundFile", "equal"}, soundFileNow);
        }
        SqlConditionBuilder sqlConditionBuilder = new SqlConditionBuilder();
        sqlConditionBuilder.addConditions(condition);
        String whereClause = sqlConditionBuilder.getWhereClause();
        Object[] parameters = sqlConditionBuilder.getParameters();
        String sql = " SELECT document FROM DView8_NotificationSoundSetting ";
        sql += whereClause;
        List<NotificationSoundSetting> list = executeQuery(new ArrayList<>(), sql, parameters);
        // Returns null when nothing matches. Without an ORDER BY, which match comes first is left
        // to the database.
        if (list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    @Override
    public void updateOne(NotificationSoundSetting notificationSoundSetting) {
        // The whole bean is converted to a map, so every mapped field is written back under the
        // setting's id.
        Map<String, Object> map = super.bean2Map(notificationSoundSetting);
        super.updateById(notificationSoundSetting.getId(), map);
    }

    @Override
    public NotificationSoundSetting queryById(String soundId) {
        return super.selectById(soundId);
    }

    @Override
    public List<NotificationSoundSetting> querySounds() {

        // Only documents whose type text equals exactly "Sound" are returned, with no ordering.
        String selectSql = " SELECT document FROM DView8_NotificationSoundSetting  WHERE document->>'type' = 'Sound' ";
        return executeQuery(new ArrayList<>(), selectSql);
    }
}
