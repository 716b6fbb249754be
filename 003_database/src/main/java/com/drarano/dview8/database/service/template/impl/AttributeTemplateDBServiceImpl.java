/*
 * Wraps AttributeTemplatePersistence for attribute templates. Single-record and id-list operations
 * return null, or do nothing, when Utils.isEmpty treats the key as empty. The category-based
 * lookups pass their argument on without a check. The paged search normalises page size, page
 * number and sort order. Its count takes the same five filters without paging, so a page and its
 * total should be built from one filter set.
 */
package com.drarano.dview8.database.service.template.impl;

import com.drarano.dview8.common.model.template.AttributeTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.template.AttributeTemplatePersistence;
import com.drarano.dview8.database.service.template.AttributeTemplateDBService;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 属性模板操作数据库层方法声明
 */
@Service
public class AttributeTemplateDBServiceImpl implements AttributeTemplateDBService {

    /**
     * Spring injects this persistence bean; every method below delegates to it, and the class
     * holds no other state.
     */
    @Autowired
    private AttributeTemplatePersistence attributeTemplatePersistence;

    /**
     * 添加属性模板到数据库
     *
     * @param attributeTemplate 待添加到属性模板
     * @return AttributeTemplate
     */
    @Override
    public AttributeTemplate add(AttributeTemplate attributeTemplate) {
        // A null template returns null without an insert.
        if (attributeTemplate == null) {
            return null;
        }
        return attributeTemplatePersistence.insert(attributeTemplate);
    }

    /**
     * 根据id查询属性模板信息
     *
     * @param id 属性模板id
     * @return AttributeTemplate
     */
    @Override
    public AttributeTemplate queryById(String id) {
        if (Utils.isEmpty(id)) {
            return null;
        }
        return attributeTemplatePersistence.selectById(id);
    }

    /**
     * 根据id修改属性模板
     *
     * @param id                属性模板id
     * @param attributeTemplate 属性模板
     * @return AttributeTemplate
     */
    @Override
    public AttributeTemplate modifyById(String id, AttributeTemplate attributeTemplate) {
        // The update needs both an id and content; if either is missing, nothing is written and
        // null is returned.
        if (Utils.isEmpty(id) || attributeTemplate == null) {
            return null;
        }
        return attributeTemplatePersistence.updateById(id, attributeTemplate);
    }

    /**
     * 根据id数组，删除属性模板
     *
     * @param ids 属性模板id数组
     */
    @Override
    public void removeByIds(List<String> ids) {
        // An empty list returns early instead of calling deleteAll.
        if (Utils.isEmpty(ids)) {
            return;
        }
        attributeTemplatePersistence.deleteAll(ids);
    }


    /**
     * Defaults apply before the query: a page size of null or ≤0 becomes 10, and a page number of
     * null or ≤0 becomes 1. For example, pageNum -3 and pageSize 0 become page 1 of 10. Without
     * orders, results sort by updateTime descending through an insertion-ordered LinkedMap.
     */
    @Override
    public List<AttributeTemplate> queryByCategoryIdAndVendorIdAndName(String categoryId, String vendorId, String likeName, Boolean isBuiltin, String vendorCategory, Integer pageNum, Integer pageSize, Map<String, String> orders) {
        if (pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if (pageNum == null || pageNum <= 0) {
            pageNum = 1;
        }
        if (orders == null || orders.isEmpty()) {
            orders = new LinkedMap<>();
            orders.put("updateTime", "DESC");
        }
        return attributeTemplatePersistence.queryByCategoryIdAndVendorIdAndName(categoryId, vendorId, likeName, isBuiltin, vendorCategory, pageNum, pageSize, orders);
    }

    /**
     * Uses the same category, vendor, name, builtin and vendor-category filters as the paged query
     * above, passed unchanged so the total matches the pages.
     */
    @Override
    public long countByNameAndDesc(String categoryId, String vendorId, String likeName, Boolean isBuiltin, String vendorCategory) {
        return attributeTemplatePersistence.countByNameAndDesc(categoryId, vendorId, likeName, isBuiltin, vendorCategory);
    }

    /**
     * 根据CategoryId查询属性模板信息
     *
     * @param categoryId 类别id
     * @return AttributeTemplate
     */
    @Override
    public AttributeTemplate queryByCategoryId(String categoryId) {
        // No guard, so a null or empty categoryId goes to the persistence query as given.
        return attributeTemplatePersistence.queryByCategoryId(categoryId);
    }


    /**
     * 根据名称查询属性模板信息
     *
     * @param templateName 属性模板名称
     * @return AttributeTemplate
     */
    @Override
    public AttributeTemplate queryByName(String templateName) {
        if (Utils.isEmpty(templateName)) {
            return null;
        }
        return attributeTemplatePersistence.selectByName(templateName);
    }

    /**
     * 根据属性模板Id In List查询多个
     *
     * @param ids id列表
     * @return List<AttributeTemplate>
     */
    @Override
    public List<AttributeTemplate> queryAttributeTemplateIn(List<String> ids) {
        // An empty id list yields null rather than an empty list.
        if (Utils.isEmpty(ids)) {
            return null;
        }
        return attributeTemplatePersistence.queryAttributeTemplateIn(ids);

    }

    /**
     * 根据categoryId 查询属性模板
     *
     * @param categoryId 类别Id
     * @return List<AttributeTemplate>
     */
    @Override
    public List<AttributeTemplate> queryTemplatesByCategoryId(String categoryId) {
        // Unlike the vendor lookup below, the categoryId is not checked before the query.
        return attributeTemplatePersistence.selectTemplatesByCategoryId(categoryId);
    }

    /**
     * 根据vendorId 查询属性模板
     *
     * @param vendorId 厂商Id
     * @return List<AttributeTemplate>
     */
    @Override
    public List<AttributeTemplate> queryTemplatesByVendorId(String vendorId) {
        // An empty vendorId returns null without querying.
        if (Utils.isEmpty(vendorId)) {
            return null;
        }
        return attributeTemplatePersistence.selectTemplatesByVendorId(vendorId);
    }

    /**
     * 查询所有属性模板信息
     *
     * @return List<AttributeTemplate>
     */
    @Override
    public List<AttributeTemplate> queryAll() {
        return attributeTemplatePersistence.selectAll();
    }




}
