/*
 * Wraps PanelTemplatePersistence with argument guards and query defaults for panel templates. The
 * page and count queries build the same filter map from a PanelTemplate example. The page query
 * also defaults its paging and sort order before delegating. Single-item lookups answer missing
 * keys with null, the field-projection list lookup answers with an empty list, and the batch
 * writes skip empty lists.
 */
package com.drarano.dview8.database.service.template.impl;

import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.template.PanelTemplatePersistence;
import com.drarano.dview8.database.service.template.PanelTemplateDBService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PanelTemplateDBServiceImpl implements PanelTemplateDBService {

    /**
     * Injected by Spring; all calls in this class go through it.
     */
    @Autowired
    private PanelTemplatePersistence panelTemplatePersistence;

    /**
     * Only null is caught here, while the overload with fields also rejects an empty id.
     */
    @Override
    public PanelTemplate queryPanelTemplateById(String id) {
        if (id == null) {
            return null;
        }
        return panelTemplatePersistence.queryPanelTemplateById(id);
    }

    @Override
    public List<PanelTemplate> queryAll() {
        return panelTemplatePersistence.queryAll();
    }

    @Override
    public List<PanelTemplate> queryPanelTemplates(PanelTemplate condition, Integer pageSize, Integer pageNum, Map<String, String> orderBy) {
        Map parameters = null;
        if (condition != null) {
            parameters = new HashMap();
            // panelName and isBuiltIn are put even when null, so a non-null condition always
            // yields these two keys, possibly with null values. interfaceCount and
            // panelDescription are added only when set.
            parameters.put("panelName", condition.getPanelName());
            parameters.put("isBuiltIn", condition.getIsBuiltIn());
            if (null != condition.getInterfaceCount()) {
                parameters.put("interfaceCount", condition.getInterfaceCount());
            }
            if (!Utils.isEmpty(condition.getPanelDescription())) {
                parameters.put("panelDescription", condition.getPanelDescription());
            }
        }

        // Example: a null pageSize becomes 10 and pageNum 0 becomes 1; positive values are kept.
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }

        if (pageNum == null || pageNum <= 0) {
            pageNum = 1;
        }

        // 如果排序为空，则默认按照更新时间字段降序排序
        if (orderBy == null || orderBy.isEmpty()) {
            // A new LinkedMap sorting by updateTime descending stands in for a null or empty
            // orderBy. A non-empty caller map is passed on as is.
            orderBy = new LinkedMap<String, String>();
            orderBy.put("updateTime", "DESC");
        }


        return panelTemplatePersistence.queryPanelTemplates(parameters, pageSize, pageNum, orderBy);
    }

    /**
     * The create, update and delete methods each do nothing when Utils.isEmpty reports the list
     * empty.
     */
    @Override
    public void createPanelTemplates(List<PanelTemplate> panelTemplates) {
        if (!Utils.isEmpty(panelTemplates)) {
            panelTemplatePersistence.createPanelTemplates(panelTemplates);
        }
    }

    @Override
    public void updatePanelTemplates(List<PanelTemplate> panelTemplates) {
        if (!Utils.isEmpty(panelTemplates)) {
            panelTemplatePersistence.updatePanelTemplates(panelTemplates);
        }
    }

    @Override
    public void deletePanelTemplates(List<String> ids) {
        if (!Utils.isEmpty(ids)) {
            panelTemplatePersistence.deletePanelTemplates(ids);
        }
    }

    /**
     * Mirrors the filter map of queryPanelTemplates, including the unconditional panelName and
     * isBuiltIn keys, so both queries see the same conditions.
     */
    @Override
    public Long queryCount(PanelTemplate condition) {
        Map parameters = null;
        if (condition != null) {
            parameters = new HashMap();
            parameters.put("panelName", condition.getPanelName());
            parameters.put("isBuiltIn", condition.getIsBuiltIn());
            if (null != condition.getInterfaceCount()) {
                parameters.put("interfaceCount", condition.getInterfaceCount());
            }
            if (!Utils.isEmpty(condition.getPanelDescription())) {
                parameters.put("panelDescription", condition.getPanelDescription());
            }
       }

        return panelTemplatePersistence.queryCount(parameters);
    }

    /**
     * A null list yields null, and an empty list is still forwarded.
     */
    @Override
    public List<PanelTemplate> queryPanelTemplateIn(List<String> ids) {
        if (ids == null) {
            return null;
        }
        return panelTemplatePersistence.selectAllById(ids);
    }

    @Override
    public List<PanelTemplate> queryAllByPanelName(PanelTemplate condition) {
        if (condition == null || condition.getPanelName() == null) {
            return null;
        }
        return panelTemplatePersistence.queryAllByPanelName(condition);
    }

    /**
     * A blank panelId skips the update. interfaceCount is a primitive int, so any value, zero or
     * negative included, is passed straight through.
     */
    @Override
    public void modifyInterfaceCount(String panelId, int interfaceCount) {
        if (Utils.isEmpty(panelId)) {
            return;
        }
        panelTemplatePersistence.modifyInterfaceCount(panelId, interfaceCount);
    }

    @Override
    public PanelTemplate queryPanelTemplateById(String panelId, String... fields) {
        if (Utils.isEmpty(panelId)) {
            return null;
        }
        return panelTemplatePersistence.queryPanelTemplateById(panelId, fields);
    }

    /**
     * Returns a new empty list for empty ids so callers can iterate without a null check.
     */
    @Override
    public List<PanelTemplate> queryPanelTemplateByIds(List<String> panelIds, String... fields) {
        if (Utils.isEmpty(panelIds)) {
            return new ArrayList<PanelTemplate>();
        }
        return panelTemplatePersistence.queryPanelTemplateByIds(panelIds, fields);
    }

    @Override
    public void removeMigrationData() {
        panelTemplatePersistence.removeMigrationData();
    }

    /**
     * This method and saveOrUpdatePanelTemplates forward their lists exactly as received.
     */
    @Override
    public List<PanelTemplate> queryAllByPanelNames(List<String> panelNames) {
        return panelTemplatePersistence.queryAllByPanelNames(panelNames);
    }

    @Override
    public void saveOrUpdatePanelTemplates(List<PanelTemplate> panelTemplates) {
        panelTemplatePersistence.saveOrUpdatePanelTemplates(panelTemplates);
    }
}
