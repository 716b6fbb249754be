/*
 * Spring service that fronts APManagedPersistence for APManaged records. Each method checks its
 * key or list argument and, if the check passes, hands the call to the matching persistence method
 * and returns that result unchanged. The guards differ by method: deletions answer 0,
 * single-record add and update echo a null argument back, and most lookups answer null. The
 * field-restricted queryBySwitchId instead answers an empty list. queryDirectlyBySwitchIds and
 * dropData pass through with no guard. The injected persistence bean is the only state.
 */
package com.drarano.dview8.database.service.wireless.impl;

import com.drarano.dview8.common.model.monitor.APManaged;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.wireless.APManagedPersistence;
import com.drarano.dview8.database.service.wireless.APManagedDBService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class APManagedDBServiceImpl implements APManagedDBService {

    @Autowired
    private APManagedPersistence apManagedPersistence;

    @Override
    public APManaged removeById(String id) {
        // A null id returns null and no delete is issued; any other id goes to deleteById as its
        // own string value.
        if (id == null) {
            return null;
        }
        return apManagedPersistence.deleteById(id.toString());
    }

    @Override
    public int removeByIds(List<String> list) {
        // Returns 0 without a persistence call, so an empty list costs nothing and reports no
        // deletions.
        if (Utils.isEmpty(list)) {
            return 0;
        }
        // Each id is copied as a String into a new list for deleteAll. A null element throws
        // NullPointerException here.
        List<String> ids = new ArrayList<>(list.size());
        for (Object id : list) {
            ids.add(id.toString());
        }
        return apManagedPersistence.deleteAll(ids);
    }

    @Override
    public APManaged add(APManaged managed) {
        // A null record is returned as null and insert is never called.
        if (managed == null) {
            return managed;
        }
        return apManagedPersistence.insert(managed);
    }

    @Override
    public List<APManaged> adds(List<APManaged> managed) {
        // An empty list is handed back as the same object the caller passed, not a persistence
        // result.
        if (Utils.isEmpty(managed)) {
            return managed;
        }
        return apManagedPersistence.batchInsert(managed);
    }

    @Override
    public long removeBySwitchIds(List<String> switchId) {
        if (Utils.isEmpty(switchId)) {
            return 0;
        }
        return apManagedPersistence.deleteBySwitchIds(switchId);
    }

    @Override
    public List<APManaged> queryBySwitchId(String switchId) {
        // This overload answers null, not an empty list, for an empty switch id, so callers must
        // null-check the result.
        if (Utils.isEmpty(switchId)) {
            return null;
        }
        return apManagedPersistence.selectBySwitchId(switchId);
    }

    @Override
    public List<APManaged> queryByAPId(String apId) {
        if (Utils.isEmpty(apId)) {
            return null;
        }
        return apManagedPersistence.selectByAPId(apId);
    }

    @Override
    public List<String> queryDeviceIdsBySwitchIdOrApId(String switchIdOrAcMac) {
        if (Utils.isEmpty(switchIdOrAcMac)) {
            return null;
        }
        return apManagedPersistence.selectDeviceIdsBySwitchIdOrApId(switchIdOrAcMac);
    }

    @Override
    public List<APManaged> queryBySwitchIds(List<String> switchIds) {
        if (Utils.isEmpty(switchIds)) {
            return null;
        }
        return apManagedPersistence.selectBySwitchIds(switchIds);
    }

    @Override
    public long removeByAPIds(List<String> apIds) {
        if (Utils.isEmpty(apIds)) {
            return 0;
        }
        return apManagedPersistence.deleteByAPIds(apIds);
    }

    @Override
    public int batchUpdateById(List<APManaged> list) {
        if (Utils.isEmpty(list)) {
            return 0;
        }
        return apManagedPersistence.batchUpdateById(list);
    }

    @Override
    public long removeBySwitchId(String switchId) {
        if (Utils.isEmpty(switchId)) {
            return 0;
        }
        return apManagedPersistence.deleteBySwitchId(switchId);
    }

    @Override
    public APManaged updateById(APManaged managed) {
        if (managed == null) {
            return managed;
        }
        return apManagedPersistence.updateById(managed);
    }

    @Override
    public List<APManaged> queryBySwitchId(String switchId, String... fields) {
        // Unlike the overload without fields, an empty switch id yields a new empty list, so the
        // result can be iterated directly.
        if (Utils.isEmpty(switchId)) {
            return new ArrayList<APManaged>();
        }
        return apManagedPersistence.queryBySwitchId(switchId, fields);
    }

    @Override
    public APManaged queryByAPId(String apId, boolean connected, String... fields) {
        if (Utils.isEmpty(apId)) {
            return null;
        }
        return apManagedPersistence.queryByAPId(apId, connected, fields);
    }

    @Override
    public APManaged queryByAPIdOrSwitchId(String apId, String switchId, String... fields) {
        // Returns null only when both keys are empty; if either is present, both values go to
        // persistence, which decides how they are matched.
        if (Utils.isEmpty(apId) && Utils.isEmpty(switchId)) {
            return null;
        }
        return apManagedPersistence.queryByAPIdOrSwitchId(apId, switchId, fields);
    }

    @Override
    public void dropData() {
        apManagedPersistence.dropData();
    }

    @Override
    public List<String> queryDirectlyBySwitchId(String switchId) {
        if (Utils.isEmpty(switchId)) {
            return null;
        }
        return apManagedPersistence.queryDirectlyBySwitchId(switchId);
    }

    @Override
    public List<APManaged> queryDirectlyBySwitchIds(List<String> switchIds, String... fields) {
        // No guard: the list and field names go to persistence exactly as given, whether null or
        // empty.
        return apManagedPersistence.queryDirectlyBySwitchIds(switchIds, fields);
    }
}
