/*
 * Looks up a time setting's Long value by name through TimeSettingPersistence, returning null
 * without a query when the name is empty, so a null result may come from a blank name as well as
 * from persistence.
 */
package com.drarano.dview8.database.service.setting.impl;

import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.setting.TimeSettingPersistence;
import com.drarano.dview8.database.service.setting.TimeSettingDBService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TimeSettingDBServiceImpl implements TimeSettingDBService {

    @Autowired
    private TimeSettingPersistence timeSettingPersistence;
    
    @Override
    public Long queryByName(String name) {
        if (Utils.isEmpty(name)) {
            return null;
        }
        return this.timeSettingPersistence.selectByName(name);
    }

}
