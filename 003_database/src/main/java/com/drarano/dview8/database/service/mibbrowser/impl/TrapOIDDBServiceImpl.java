/*
 * Serves stored trap OID records through a persistence layer, and turns raw trap OIDs and binding
 * variables into readable descriptions. Most methods pass their arguments straight to the
 * persistence object; some first drop empty input, and lookups by OID return null for an empty
 * argument. translationTrapOid edits a live TrapInfo and a stored TrapLog in place, using a
 * caller-supplied list of TrapOID entries. Matching takes the first entry in list order whose OID
 * occurs in the target, so the list order decides the result. sortTrapOIDByLength puts longer,
 * more specific OIDs first, so it should run before translation.
 */
package com.drarano.dview8.database.service.mibbrowser.impl;

import com.drarano.dview8.common.model.event.TrapLog;
import com.drarano.dview8.common.model.mib.TrapBindingVariable;
import com.drarano.dview8.common.model.mib.TrapOID;
import com.drarano.dview8.common.model.report.TrapInfo;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.mibbrowser.TrapOIDPersistence;
import com.drarano.dview8.database.service.mibbrowser.TrapOIDDBService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TrapOIDDBServiceImpl implements TrapOIDDBService {

    @Autowired
    private TrapOIDPersistence trapOIDPersistence;

    @Override
    public List<TrapOID> queryTrapOidsByType(String type) {
        return trapOIDPersistence.selectTrapOIDsByType(type);
    }

    @Override
    public void sortTrapOIDByLength(List<TrapOID> trapOids) {
        // Sorts the caller's list in place, longest OID first; each element must have a non-null
        // OID or the comparator fails.
        Collections.sort(trapOids, new OidLengthComparator());
    }

    @Override
    public void translationTrapOid(TrapInfo trapInfo, TrapLog trapInfoDB, List<TrapOID> allTrapOids) {
        // An empty or null list returns at once, so neither target even gets its raw-OID default
        // name.
        if (Utils.isEmpty(allTrapOids)) {
            return;
        }

        // Only entries typed "Binding Variable OID" are tried against binding variables, while the
        // trap name search below uses the whole list.
        List<TrapOID> allTrapBindingVariableOids = new ArrayList<>();
        for (TrapOID trapOid: allTrapOids) {
            if("Binding Variable OID".equals(trapOid.getType())){
                allTrapBindingVariableOids.add(trapOid);
            }
        }

        if(trapInfo != null){
            // The raw OID is the default name, so a trap with no matching entry keeps it.
            trapInfo.setTrapOidName(trapInfo.getTrapOid());
            if (Utils.isEmpty(trapInfo.getContent())){
                // A fresh empty list replaces empty content, so the binding variable loop always
                // has a list to walk.
                trapInfo.setContent(new ArrayList<>());
            }
            //find the trap oid description
            for (TrapOID trapOID: allTrapOids) {
                if(trapOID.getOid() == null){
                    continue;
                }
                // This is a containment test, not equality: entries "1.3.6.1.4" and
                // "1.3.6.1.4.1.9" both match trap "1.3.6.1.4.1.9.1", and whichever comes first in
                // the list names it.
                if(trapInfo.getTrapOid() != null && trapInfo.getTrapOid().contains(trapOID.getOid())){
                    trapInfo.setTrapOidName(trapOID.getDescription());
                    break;
                }
            }

            //find the binding variable description
            for (TrapBindingVariable bindingVariable: trapInfo.getContent()) {
                // Both descriptions start as the raw OID and value, and they stay that way when
                // nothing matches.
                bindingVariable.setOidDescription(bindingVariable.getOid());
                bindingVariable.setValueDescription(bindingVariable.getValue());
                for (TrapOID trapOID: allTrapBindingVariableOids) {
                    if(trapOID.getOid() == null){
                        continue;
                    }
                    if(bindingVariable.getOid() != null && bindingVariable.getOid().contains(trapOID.getOid())) {
                        //get the index
                        String index = bindingVariable.getOid().substring(trapOID.getOid().length(), bindingVariable.getOid().length());
                        if (Utils.isEmpty(index)) {
                            bindingVariable.setOidDescription(trapOID.getDescription());
                        } else {
                            bindingVariable.setOidDescription(trapOID.getDescription()
                                    + index);
                        }

                        // With no value mappings, the search stops here and keeps the OID
                        // description set above.
                        if (Utils.isEmpty(trapOID.getBindingVariables())) {
                            break;
                        }
                        // Values are compared ignoring case, and the loop does not stop at a hit,
                        // so the last matching mapping sets the value description.
                        for (TrapBindingVariable var: trapOID.getBindingVariables()) {
                            if (null == var || var.getValue() == null) {
                                continue;
                            }
                            if (var.getValue().equalsIgnoreCase(bindingVariable.getValue())) {
                                bindingVariable.setValueDescription(var.getValueDescription());
                            }
                        }
                        // The first matching entry ends the search whether or not a value mapping
                        // was found.
                        break;
                    }
                }
            }
        }

        if(trapInfoDB != null){
            // Repeats the TrapInfo steps for the stored log; here the trap name goes into the trap
            // OID description field.
            trapInfoDB.setTrapOidDescription(trapInfoDB.getTrapOid());
            if (Utils.isEmpty(trapInfoDB.getContent())){
                trapInfoDB.setContent(new ArrayList<>());
            }
            //find the trap oid description
            for (TrapOID trapOID: allTrapOids) {
                if(trapOID.getOid() == null){
                    continue;
                }
                if(trapInfoDB.getTrapOid() != null &&
                        trapInfoDB.getTrapOid().contains(trapOID.getOid())){
                    trapInfoDB.setTrapOidDescription(trapOID.getDescription());
                    break;
                }
            }

            //find the binding variable description
            for (TrapBindingVariable bindingVariable: trapInfoDB.getContent()){
                bindingVariable.setOidDescription(bindingVariable.getOid());
                bindingVariable.setValueDescription(bindingVariable.getValue());
                for (TrapOID trapOID: allTrapBindingVariableOids) {
                    if(trapOID.getOid() == null){
                        continue;
                    }
                    // As above, a plain containment match on the first suitable entry, with the
                    // index taken from the matched entry's length.
                    if(bindingVariable.getOid() != null && bindingVariable.getOid().contains(trapOID.getOid())){
                        //get the index
                        String index = bindingVariable.getOid().substring(trapOID.getOid().length(), bindingVariable.getOid().length());
                        if (Utils.isEmpty(index)) {
                            bindingVariable.setOidDescription(trapOID.getDescription());
                        } else {
                            bindingVariable.setOidDescription(trapOID.getDescription()
                                    + index);
                        }

                        if (Utils.isEmpty(trapOID.getBindingVariables())) {
                            break;
                        }

                        for (TrapBindingVariable var : trapOID.getBindingVariables()) {
                            if (null == var || var.getValue() == null) {
                                continue;
                            }
                            if (var.getValue().equalsIgnoreCase(bindingVariable.getValue())) {
                                // The last case-insensitive match wins here too, and the raw value
                                // stays when there is none.
                                bindingVariable.setValueDescription(var.getValueDescription());
                            }
                        }

                        break;
                    }
                }
            }
        }
    }

    @Override
    public void createTrapOID(TrapOID trapOID) {
        trapOIDPersistence.insert(trapOID);
    }

    @Override
    public void createBatchTrapOID(List<TrapOID> trapOIDs) {
        trapOIDPersistence.batchInsert(trapOIDs);
    }

    @Override
    public void removeTrapOIDById(String id) {
        trapOIDPersistence.deleteById(id);
    }

    @Override
    public void removeBatchTrapOIDById(List<String> ids) {
        trapOIDPersistence.deleteAll(ids);
    }

    @Override
    public void modifyTrapOID(TrapOID trapOID) {
        // A record without an id is skipped, because the update is keyed by id.
        if (trapOID == null || Utils.isEmpty(trapOID.getId())) {
            return;
        }

        trapOIDPersistence.updateById(trapOID);
    }

    @Override
    public void modifyBatchTrapOID(List<TrapOID> trapOIDs) {
        // An empty batch does not reach persistence at all.
        if (Utils.isEmpty(trapOIDs)) {
            return;
        }

        trapOIDPersistence.batchUpdateById(trapOIDs);
    }

    @Override
    public TrapOID queryTrapOIDById(String id) {
        return trapOIDPersistence.selectById(id);
    }

    @Override
    public List<TrapOID> likeByOid(String oid) {
        if (Utils.isEmpty(oid)) {
            // An empty OID gives null, not an empty list, so callers must check for null.
            return null;
        }
        return trapOIDPersistence.selectTrapOIDByOid(oid);
    }

    @Override
    public List<TrapOID> queryTrapOIDByPage(String oid, String description, String type, Integer pageNo, Integer pageSize, Map<String, String> orderByMap) {
        // With no sort order given, results are newest update first; LinkedMap keeps sort keys in
        // the order they were put.
        if(orderByMap == null || orderByMap.isEmpty()){
            orderByMap = new LinkedMap<>();
            orderByMap.put("updateTime", "DESC");
        }
        return trapOIDPersistence.selectTrapOIDByPage(oid, description, type, pageNo, pageSize, orderByMap);
    }

    @Override
    public Long countTrapOIDByPage(String oid, String description, String type) {
        return trapOIDPersistence.countTrapOIDByPage(oid, description, type);
    }

    @Override
    public List<TrapOID> queryByOid(String oid) {
        // Returns null for an empty OID, the same as likeByOid.
        if (Utils.isEmpty(oid)) {
            return null;
        }
        return trapOIDPersistence.selectByOid(oid);
    }

    @Override
    public List<TrapOID> queryInOids(List<String> oids) {
        // An empty id list gives null and runs no query.
        if (Utils.isEmpty(oids)) {
            return null;
        }
        return trapOIDPersistence.selectTrapOIDInOids(oids);
    }

    @Override
    public TrapOID queryOneByOid(String oid) {
        return trapOIDPersistence.selectOneByOid(oid);
    }

    @Override
    public void removeMigrationData() {
        trapOIDPersistence.removeMigrationData();
    }

    // Orders trap OIDs from longest to shortest OID
    private class OidLengthComparator implements Comparator {

        /**
         * Returns -1 when o1 has the longer OID, so longer OIDs sort first; equal lengths give 0
         * and keep their relative order, since the sort is stable.
         */
        public int compareOidLength(TrapOID o1, TrapOID o2) {
            if (o1.getOid().length() > o2.getOid().length()) {
                return -1;
            } else if(o1.getOid().length() == o2.getOid().length()) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int compare(Object arg0, Object arg1) {
            // The raw Comparator takes Objects, so any element that is not a TrapOID throws
            // ClassCastException here.
            return compareOidLength((TrapOID) arg0, (TrapOID) arg1);
        }

    };

}
