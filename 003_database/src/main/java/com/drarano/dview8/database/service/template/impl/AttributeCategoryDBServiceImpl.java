/*
 * Guards each AttributeCategoryPersistence call so that missing input returns null, or does
 * nothing, instead of reaching the store. The injected persistence field is the only state, and
 * every method delegates to it. The paged search fills in default page size, page number and sort
 * order before querying. Its count counterpart passes the same name, description and builtin
 * filters through unchanged, so a caller builds a page from likeByNameAndDesc and a total from
 * countByNameAndDesc with identical filters.
 */
package com.drarano.dview8.database.service.template.impl;

import com.drarano.dview8.common.model.template.AttributeCategory;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.template.AttributeCategoryPersistence;
import com.drarano.dview8.database.service.template.AttributeCategoryDBService;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 属性模板操作数据库层方法声明
 */
@Service
public class AttributeCategoryDBServiceImpl implements AttributeCategoryDBService {


    @Autowired
    private AttributeCategoryPersistence attributeCategoryPersistence;

    /**
     * 添加属性模板到数据库
     *
     * @param attributeCategory 待添加到属性模板
     * @return AttributeCategory
     */
    @Override
    public AttributeCategory add(AttributeCategory attributeCategory) {
        // A null category never reaches insert, so callers must check the returned value for null.
        if (attributeCategory == null) {
            return null;
        }
        return attributeCategoryPersistence.insert(attributeCategory);
    }


    /**
     * 根据id修改属性模板
     *
     * @param id                属性模板id
     * @param attributeCategory 属性模板
     * @return AttributeCategory
     */
    @Override
    public AttributeCategory modifyById(String id, AttributeCategory attributeCategory) {
        // Both parts are required: an id that Utils.isEmpty treats as empty, or a null category,
        // skips the update and returns null.
        if (Utils.isEmpty(id) || attributeCategory == null) {
            return null;
        }
        return attributeCategoryPersistence.updateById(id, attributeCategory);
    }

    /**
     * 根据id数组，删除属性模板
     *
     * @param ids 属性模板id数组
     */
    @Override
    public void removeByIds(List<String> ids) {
        // Returns early on an empty id list, so deleteAll only runs with ids to delete.
        if (Utils.isEmpty(ids)) {
            return;
        }
        attributeCategoryPersistence.deleteAll(ids);
    }

    /**
     * A null or non-positive page size becomes 10 and page number becomes 1, so pageNum 0 with
     * pageSize null asks for page 1 of 10 rows. With no orders, a LinkedMap sorting by updateTime
     * descending puts the newest first.
     */
    @Override
    public List<AttributeCategory> likeByNameAndDesc(String name, String desc, Boolean isBuiltin, Integer pageNum, Integer pageSize, Map<String, String> orders) {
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
        return attributeCategoryPersistence.selectByNameAndDesc(name, desc, isBuiltin, pageNum, pageSize, orders);
    }

    /**
     * No defaults here; null filters go to the persistence count as they are.
     */
    @Override
    public long countByNameAndDesc(String likeName, String likeDescription, Boolean isBuiltin) {
        return attributeCategoryPersistence.countByNameAndDesc(likeName, likeDescription, isBuiltin);
    }

    /**
     * 根据id查询属性模板信息
     *
     * @param id 属性模板id
     * @return AttributeCategory
     */
    @Override
    public AttributeCategory queryById(String id) {
        if (Utils.isEmpty(id)) {
            return null;
        }
        return attributeCategoryPersistence.selectById(id);
    }

    /**
     * 查询所有属性模板信息
     *
     * @return List<AttributeCategory>
     */
    @Override
    public List<AttributeCategory> queryAll() {
        return attributeCategoryPersistence.selectAll();
    }

    /**
     * 根据名称查询属性模板信息
     *
     * @param name 属性模板名称
     * @return AttributeCategory
     */
    @Override
    public AttributeCategory queryByName(String name) {
        if (Utils.isEmpty(name)) {
            return null;
        }
        return attributeCategoryPersistence.selectByName(name);
    }

    /**
     * 根据Id List查询categoryIdList对应的属性模板信息
     *
     * @param categoryIds categoryId列表
     * @return List<AttributeCategory>
     */
    @Override
    public List<AttributeCategory> queryByIds(List<String> categoryIds) {
        // Empty input yields null, not an empty list.
        if (Utils.isEmpty(categoryIds)) {
            return null;
        }
        return attributeCategoryPersistence.selectByIds(categoryIds);
    }


}
