/*
 * Declares one sensor setting migration call that takes MongoURIParamsV2 and returns a boolean
 * success flag.
 */
package com.drarano.dview8.webapi.service.migration;

import com.drarano.dview8.common.model.migration.MongoURIParamsV2;

public interface SensorSettingMigrateService {
    
    /**
     * 迁移自定义Sensor Setting数据（包括summary和detail数据）
     * @Title: migrateSensorSetting 
     */
    public boolean migrateSensorSetting(MongoURIParamsV2 sensorSettingTypesDTO);
    
}
