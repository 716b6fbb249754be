/*
 * Checks attribute categories before passing them to the database service. Create and modify first
 * check visitor access, then reject repeated attribute names inside the category and name clashes
 * with stored categories. Removal checks every id first and deletes nothing if any category is
 * still used by an attribute template. Ids that no longer exist are skipped without error. The
 * read methods pass straight through with no access check. Errors are thrown as ServiceException
 * with a message in the current request locale.
 */
package com.drarano.dview8.webapi.service.template.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.model.template.AttributeCategory;
import com.drarano.dview8.common.model.template.AttributeTemplate;
import com.drarano.dview8.common.model.template.BasicAttribute;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.template.AttributeCategoryDBService;
import com.drarano.dview8.database.service.template.AttributeTemplateDBService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.service.template.AttributeCategoryService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.google.common.collect.Lists;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class AttributeCategoryServiceImpl extends AbstractAuthorityService implements AttributeCategoryService {

    private static final Logger log = LoggerFactory.getLogger(AttributeCategoryServiceImpl.class);
    @Autowired
    private MessageSource messageSource;
    @Autowired
    private AttributeCategoryDBService attributeCategoryDBService;
    @Autowired
    private AttributeTemplateDBService attributeTemplateDBService;
    @Autowired
    private SystemInfoConfig systemInfoConfig;

    @Override
    public AttributeCategory create(AttributeCategory attributeCategory) {
        //check visitor authority
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

        //get current locale info
        Locale locale = LocaleContextHolder.getLocale();

        //Repetition of attribute names in attributeCategory
        List<BasicAttribute> attributes = attributeCategory.getAttributes();
        // Finds duplicates by comparing set size with list size. For attributes named a, b, a the
        // set holds 2 names against 3 entries, so the request fails. getAttributes() must not
        // return null, because the loop iterates it directly.
        Set<String> attributeNameSet = new HashSet<>();
        for (BasicAttribute basicAttribute : attributes) {
            attributeNameSet.add(basicAttribute.getName());
        }
        if (attributeNameSet.size() != attributes.size()) {
            log.error("Repetition of attribute names in attributeTemplate");
            String message = messageSource.getMessage("common.name.repeat", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
        }

        //data exists
        AttributeCategory attributeCategoryDB = attributeCategoryDBService.queryByName(attributeCategory.getName());
        // Any stored category with the same name blocks creation. This uses the same message key
        // as a repeat inside the category, so callers cannot tell the two cases apart.
        if (attributeCategoryDB != null) {
            log.error("Data already exists");
            String message = messageSource.getMessage("common.name.repeat", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
        }
        // Returns whatever the database service hands back from the insert.
        return attributeCategoryDBService.add(attributeCategory);
    }

    @Override
    public AttributeCategory modifyById(String id, AttributeCategory attributeCategory) {
        //check visitor authority
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

        //get current locale info
        Locale locale = LocaleContextHolder.getLocale();

        //Repetition of attribute names in attributeCategory
        List<BasicAttribute> attributes = attributeCategory.getAttributes();
        Set<String> attributeNameSet = new HashSet<>();
        for (BasicAttribute basicAttribute : attributes) {
            attributeNameSet.add(basicAttribute.getName());
        }
        // Same repeated-name check as in create, done before any database lookup so bad input
        // fails without a query.
        if (attributeNameSet.size() != attributes.size()) {
            log.error("Repetition of attribute names in attributeTemplate");
            String message = messageSource.getMessage("common.name.repeat", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
        }

        //get AttributeCategoryDB from db
        AttributeCategory attributeCategoryDB = attributeCategoryDBService.queryById(id);
        //data no exists
        if (attributeCategoryDB == null) {
            // The id must exist before the name check runs, so a missing record is reported as
            // DATA_MISSING even if its new name also clashes.
            log.error("data not exists in db");
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }
        //set createTime
        attributeCategory.setCreateTime(attributeCategoryDB.getCreateTime());
        //data exists
        AttributeCategory attributeCategoryName = attributeCategoryDBService.queryByName(attributeCategory.getName());
        // A name match is accepted only when its id equals the id parameter. The record
        // itself is updated under the id parameter.
        if (attributeCategoryName != null && !(attributeCategoryName.getId().equals(id))) {
            log.error("Data already exists");
            // Unlike create, a name clash here uses the common.data.exists key.
            String message = messageSource.getMessage("common.data.exists", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
        }

        return attributeCategoryDBService.modifyById(id, attributeCategory);
    }

    @Override
    public void removeByIds(List<String> ids) {
        //check visitor authority
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

        //get current locale info
        Locale locale = LocaleContextHolder.getLocale();

        //id is empty
        if (Utils.isEmpty(ids)) {
            log.error("id is empty");
            String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
        }

        //check these datas are referenced or not
        List<String> dataMissIds = Lists.newArrayList();
        // All ids are checked before anything is deleted. One referenced category therefore aborts
        // the whole batch, including ids checked earlier.
        for (String id : ids) {
            //check data is exists or not
            AttributeCategory attributeCategoryDB = attributeCategoryDBService.queryById(id);
            if (attributeCategoryDB == null) {
                dataMissIds.add(id);
                continue;
            }

            //check data is referenced or not
            List<AttributeTemplate> attributeTemplates = attributeTemplateDBService.queryTemplatesByCategoryId(id);
            if (!Utils.isEmpty(attributeTemplates)) {
                // Builds the single argument for the template.delete.invalid message. Templates T1
                // and T2 give "attribute template T1,T2,", trimmed to "attribute template T1,T2".
                // A single template T1 gives "attribute template T1".
                String[] str = new String[1];
                String s = "attribute template ";
                if (attributeTemplates.size() > 1) {
                    for (AttributeTemplate a : attributeTemplates) {
                        s += a.getName() + ",";
                    }
                    str[0] = s.substring(0, s.length() - 1);
                } else {
                    str[0] = s + attributeTemplates.get(0).getName();
                }
                log.error("operation  failed, -{}", Utils.getLineInfo());
                String message =  messageSource.getMessage("template.delete.invalid", str, locale);
                // The same argument array is passed as a list, so callers get the message key with
                // its arguments.
                throw new ServiceException(DViewError.ErrorTag.Resource_Denied, message, "template.delete.invalid", Lists.newArrayList(str));
            }
        }

        // This changes the caller's list in place, so it must be mutable. removeAll drops every
        // copy of a missing id. If all ids were missing, the delete below gets an empty list.
        ids.removeAll(dataMissIds);

        //delete data by ids
        attributeCategoryDBService.removeByIds(ids);
    }

    @Override
    public List<AttributeCategory> likeByNameAndDesc(String name, String description, Boolean isBuiltIn, Integer pageNo, Integer pageSize, Map<String, String> sorts) {
        // Passes the filters, page and sort map through unchanged. Any defaulting of null pageNo
        // or pageSize is left to the database service.
        return attributeCategoryDBService.likeByNameAndDesc(name, description, isBuiltIn, pageNo, pageSize, sorts);
    }

    @Override
    public long countByNameAndDesc(String name, String description, Boolean isBuiltIn) {
        // Counts with the same filters as likeByNameAndDesc but without paging, so the two
        // together give one page and the total.
        return attributeCategoryDBService.countByNameAndDesc(name, description, isBuiltIn);
    }

    @Override
    public List<AttributeCategory> queryAll() {
        return attributeCategoryDBService.queryAll();
    }

    @Override
    public AttributeCategory queryByName(String name) {
        // create and modifyById treat a null result from this lookup as no stored category with
        // that name.
        return attributeCategoryDBService.queryByName(name);
    }
}
