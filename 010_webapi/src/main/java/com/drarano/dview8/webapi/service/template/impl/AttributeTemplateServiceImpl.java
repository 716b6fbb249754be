/*
 * Validates and stores attribute templates, each linked to a vendor template and to an attribute
 * category whose basic attributes the template selects and configures. create and modifyById run
 * the same name checks and then call checkAttributes. That method compares the submitted attribute
 * list with the category's own attributes, rejects unknown, repeated or incomplete items, and
 * clears unrecognised units in place. create also marks every attribute of the chosen category as
 * unchanged before saving the template, and removeByIds sets those marks back to false once no
 * stored template refers to the category. The read methods pass straight through to the database
 * service, except the paged query, which also fills in category and vendor names.
 */
package com.drarano.dview8.webapi.service.template.impl;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.enums.OIDUnitTypeEnum;
import com.drarano.dview8.common.model.template.AttributeCategory;
import com.drarano.dview8.common.model.template.AttributeTemplate;
import com.drarano.dview8.common.model.template.BasicAttribute;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.VendorTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.template.AttributeCategoryDBService;
import com.drarano.dview8.database.service.template.AttributeTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.VendorTemplateDBService;
import com.drarano.dview8.webapi.dto.output.template.AttributeTemplateOutDto;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.service.template.AttributeTemplateService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.TemplateUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * The attribute template service implement class
 *
 */

@Service
public class AttributeTemplateServiceImpl extends AbstractAuthorityService implements AttributeTemplateService {
    private static final Logger log = LoggerFactory.getLogger(AttributeTemplateServiceImpl.class);

    /**
     * Supplies the access mode passed to Utils.checkVisitorCanAccess, which each write method
     * (create, modifyById, removeByIds) calls before it does anything else.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;

    @Autowired
    private MessageSource messageSource;

    @Autowired
    private AttributeTemplateDBService attributeTemplateDBService;

    @Autowired
    private AttributeCategoryDBService attributeCategoryDBService;

    @Autowired
    private VendorTemplateDBService vendorTemplateDBService;

    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;

    @Autowired
    private TemplateUtils templateUtils;

    /**
     * Checks run in a fixed order (access, name, name uniqueness, vendor template, category,
     * attributes), and the first failure throws a ServiceException carrying a message key. Nothing
     * is written until every check has passed.
     */
    @Override
    public AttributeTemplate create(AttributeTemplate attributeTemplate) throws Exception {
        Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());
        // The locale is read once from the current request context and used for every error
        // message this call may raise.
        Locale locale = LocaleContextHolder.getLocale();

        // Check whether name of data param is empty or not.
        String attributeTemplateName = attributeTemplate.getName();
        if (Utils.isEmpty(attributeTemplateName)) {
            log.error("AttributeTemplate name is empty.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.name.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty",null);
        }
        // Check whether the length of name is valid or not.
        int length = attributeTemplateName.length();
        // Both bounds are inclusive: a name exactly LENGTH_MAX characters long passes, and one
        // character more fails.
        if (length < DViewConstant.Common.LENGTH_MIN || length > DViewConstant.Common.LENGTH_MAX) {
            log.error("AttributeTemplate Name length should be between {} and {}." + "{}",
                    DViewConstant.Common.LENGTH_MIN, DViewConstant.Common.LENGTH_MAX, attributeTemplateName);
            // The bounds are used as message arguments and are also attached to the exception as a
            // list, so the client gets both the localised text and the raw values.
            String[] placeHolder = {DViewConstant.Common.LENGTH_MIN.toString(), DViewConstant.Common.LENGTH_MAX.toString()};
            String message = messageSource.getMessage("common.name.length", placeHolder, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.length",Lists.newArrayList(placeHolder));
        }
        // Check whether data is exist or not.
        AttributeTemplate attributeTemplateDB = attributeTemplateDBService.queryByName(attributeTemplateName);
        // Any record with the same name blocks creation; modifyById differs, because there a match
        // on the record being edited is allowed.
        if (attributeTemplateDB != null) {
            log.error("Data already exists");
            String message = messageSource.getMessage("common.data.exists", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.data.exists",null);
        }

        String vendorTemId = attributeTemplate.getVendorTemId();
        // The vendor template must exist, because its vendor name is copied onto the new template
        // further down.
        VendorTemplate vendorTemplate = vendorTemplateDBService.queryVendorTemplateById(vendorTemId);
        if (vendorTemplate == null) {
            log.error("VendorTemplate dose not exist. {}", Utils.getLineInfo());
            String message = messageSource.getMessage("vendor.template.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "vendor.template.not.exist",null);
        }

        // The category's attribute list is the reference against which checkAttributes accepts or
        // rejects the submitted attributes.
        AttributeCategory attributeCategory = attributeCategoryDBService.queryById(attributeTemplate.getAttributeCategoryId());
        if (attributeCategory == null) {
            // Not found the Attribute Category by ID, return error code
            log.error("AttributeCategory dose not exist. {}", Utils.getLineInfo());
            String[] placeHolder = {"AttributeCategory"};
            String message = messageSource.getMessage("common.object.not.exist", placeHolder, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.object.not.exist", Lists.newArrayList(placeHolder));
        }

        // Validation runs before the category is changed, so a rejected attribute list leaves the
        // category's flags as they were.
        checkAttributes(attributeTemplate.getAttributes(), attributeCategory.getAttributes());

        //update Attribute Categories
        List<BasicAttribute> basicAttributeList = attributeCategory.getAttributes();
        // Sets isUnchanged to true on each category attribute. set(i, ...) puts each element back
        // at its own index and adds or removes nothing, so the list keeps its size while it is
        // iterated.
        int i = 0;
        for (BasicAttribute basicAttribute : basicAttributeList
        ) {
            basicAttribute.setIsUnchanged(true);
            basicAttributeList.set(i, basicAttribute);
            i++;
        }
        attributeCategory.setAttributes(basicAttributeList);
        // The category is saved before the template is added, so a failure in add leaves the
        // category already flagged.
        attributeCategoryDBService.modifyById(attributeTemplate.getAttributeCategoryId(), attributeCategory);
        // Category and vendor names are stored on the template itself so they can be read without
        // further lookups.
        attributeTemplate.setAttributeCategoryName(attributeCategory.getName());
        attributeTemplate.setVendorName(vendorTemplate.getVendorName());

        return attributeTemplateDBService.add(attributeTemplate);
    }

    /**
     * Unlike create, this does not check the vendor template and does not change the category's
     * isUnchanged flags. It keeps the stored creation time and stamps a new update time.
     */
    @Override
    public AttributeTemplate modifyById(String id, AttributeTemplate attributeTemplate) throws Exception {
        Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());

        Locale locale = LocaleContextHolder.getLocale();

        // Check whether name of data param is empty or null.
        String attributeTemplateName = attributeTemplate.getName();
        if (Utils.isEmpty(attributeTemplateName)) {
            log.error("AttributeTemplate name is empty.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.name.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty",null);
        }
        // Check the length of the attributeTemplate name is valid or not.
        int length = attributeTemplateName.length();
        if (length < DViewConstant.Common.LENGTH_MIN || length > DViewConstant.Common.LENGTH_MAX) {
            log.error("AttributeTemplate Name length should be between {} and {}." + "{}",
                    DViewConstant.Common.LENGTH_MIN, DViewConstant.Common.LENGTH_MAX, attributeTemplateName);
            String[] placeHolder = {DViewConstant.Common.LENGTH_MIN.toString(), DViewConstant.Common.LENGTH_MAX.toString()};
            String message = messageSource.getMessage("common.name.length", placeHolder, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.length",Lists.newArrayList(placeHolder));
        }

        // The existence check runs after the name checks, so an invalid name is reported even for
        // an unknown id.
        AttributeTemplate attributeTemplateDB = attributeTemplateDBService.queryById(id);
        if (attributeTemplateDB == null) {
            log.error("AttributeTemplate not exists in db");
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist",null);
        }
        // Whatever createTime the caller sent is overwritten with the stored value.
        attributeTemplate.setCreateTime(attributeTemplateDB.getCreateTime());
        attributeTemplate.setUpdateTime(new Date());

        AttributeTemplate attributeTemplateByName = attributeTemplateDBService.queryByName(attributeTemplateName);
        // A name match counts only if it belongs to another record. For example, saving record "a"
        // under its current name "X" passes, but using the name of record "b" fails with
        // DATA_EXISTS.
        if (attributeTemplateByName != null && !attributeTemplateByName.getId().equals(id)) {
            log.error("Data already exists.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.exists", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.data.exists",null);
        }

        // Check whether the attribute category is exist or not.
        AttributeCategory attributeCategory = attributeCategoryDBService.queryById(attributeTemplate.getAttributeCategoryId());
        if (attributeCategory == null) {
            // Not found the Attribute Category by ID, return error code
            log.error("AttributeCategory dose not exist. {}", Utils.getLineInfo());
            String[] placeHolder = {"AttributeCategory"};
            String message = messageSource.getMessage("common.object.not.exist", placeHolder, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.object.not.exist", Lists.newArrayList(placeHolder));
        }

        // Check the attribute template parameter is valid or not.
        checkAttributes(attributeTemplate.getAttributes(), attributeCategory.getAttributes());

        attributeTemplate.setAttributeCategoryName(attributeCategory.getName());

        // The category name is refreshed from the current category, but vendorName is whatever the
        // caller supplied.
        return attributeTemplateDBService.modifyById(id, attributeTemplate);
    }

    /**
     * Every item must have a non-empty id that exists among the category's attribute ids and
     * appears only once. It also needs a unique non-empty name, a non-empty value type, and a
     * non-empty OID that passes templateUtils.checkOid and is unique. The first failing item
     * throws. Uniqueness is judged only within the submitted list.
     */
    private void checkAttributes(List<BasicAttribute> input, List<BasicAttribute> attributesDB) {
        final Locale locale = LocaleContextHolder.getLocale();

        // This check comes before the empty-input shortcut, so a category without attributes is
        // rejected even when no attributes are submitted.
        if (Utils.isEmpty(attributesDB)) {
            log.error("Attribute Category attributes are empty.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("attribute.category.attributes.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "attribute.category.attributes.empty",null);
        }
        // An empty or null submission is accepted without further checks.
        if (Utils.isEmpty(input)) {
            return;
        }
        // Collects the allowed ids once, so each submitted id can be looked up against the
        // category.
        List<String> idsDB = new ArrayList<>();
        for (final BasicAttribute attribute : attributesDB) {
            idsDB.add(attribute.getId());
        }
        final List<String> ids = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        final List<String> oids = new ArrayList<>();
        for (final BasicAttribute attribute : input) {
            final String id = attribute.getId();
            if (Utils.isEmpty(id)) {
                log.error("Attribute item id is empty.{}", Utils.getLineInfo());
                String message = messageSource.getMessage("attribute.item.id.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "attribute.item.id.empty",null);
            }
            if (!idsDB.contains(id)) {
                log.error("Invalid Attribute item id.{}.{}", id, Utils.getLineInfo());
                String[] placeHolder = {id};
                String message = messageSource.getMessage("attribute.item.id.invalid", placeHolder, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "attribute.item.id.invalid",Lists.newArrayList(placeHolder));
            }
            // For example, two items with id "1" pass the first time, because "1" is added just
            // below, and the second raises the duplication error.
            if (ids.contains(id)) {
                log.error("Attribute item id duplication.{}.{}", id, Utils.getLineInfo());
                String[] placeHolder = {id};
                String message = messageSource.getMessage("attribute.item.id.duplication", placeHolder, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "attribute.item.id.duplication",Lists.newArrayList(placeHolder));
            }
            ids.add(id);
            final String name = attribute.getName();
            if (Utils.isEmpty(name)) {
                log.error("Attribute item name is empty.{}", Utils.getLineInfo());
                String message = messageSource.getMessage("attribute.item.name.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "attribute.item.name.empty",null);
            }
            if (names.contains(name)) {
                log.error("Attribute item name duplication.{}.{}", name, Utils.getLineInfo());
                String[] placeHolder = {name};
                String message = messageSource.getMessage("attribute.item.name.duplication", placeHolder, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "attribute.item.name.duplication",Lists.newArrayList(placeHolder));
            }
            names.add(name);

            if (Utils.isEmpty(attribute.getValueType())) {
                log.error("Attribute item type is empty.{}", Utils.getLineInfo());
                String message = messageSource.getMessage("attribute.item.type.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "attribute.item.type.empty",null);
            }

            final String oid = attribute.getOid();
            if (Utils.isEmpty(oid)) {
                log.error("Attribute item OID is empty.{}", Utils.getLineInfo());
                String message = messageSource.getMessage("attribute.item.oid.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "attribute.item.oid.empty",null);
            }

            // The format check comes before the duplicate check, so a malformed OID that is
            // repeated is reported as a format error.
            if (!this.templateUtils.checkOid(oid)) {
                log.error("Attribute item OID format error.{}.{}", oid, Utils.getLineInfo());
                String[] placeHolder = {oid};
                String message = messageSource.getMessage("attribute.item.oid.format.error", placeHolder, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "attribute.item.oid.format.error",Lists.newArrayList(placeHolder));
            }
            if (oids.contains(oid)) {
                log.error("Attribute item oid duplication.{}.{}", oid, Utils.getLineInfo());
                String[] placeHolder = {oid};
                String message = messageSource.getMessage("attribute.item.oid.duplication", placeHolder, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "attribute.item.oid.duplication",Lists.newArrayList(placeHolder));
            }
            oids.add(oid);
            final String unit = attribute.getUnit();
            // A unit outside OIDUnitTypeEnum's list is cleared rather than rejected. This changes
            // the caller's attribute object, so the empty unit is what gets saved.
            if (!Utils.isEmpty(unit) && !OIDUnitTypeEnum.getList().contains(unit)) {
                attribute.setUnit("");
            }
        }
    }

    /**
     * Runs in two passes. The first collects unknown ids and the categories of known ones, and
     * throws if any known template is used by a device template, before anything is deleted. The
     * second deletes the known ids and clears the isUnchanged flags of categories that no template
     * uses any more.
     */
    @Override
    public void removeByIds(List<String> ids) throws Exception {
        Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());

        Locale locale = LocaleContextHolder.getLocale();
        // The same category id can appear more than once when several deleted templates share it,
        // and the category is then checked once for each entry.
        List<String> attributeCategoryId = new ArrayList<String>();
        if (Utils.isEmpty(ids)) {
            log.error("id is empty");
            String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.id.empty",null);
        }

//        Check if attribute relate device template
        List<String> dataMissIds = Lists.newArrayList();
        // Unknown ids are skipped rather than reported, so a list of only unknown ids ends with an
        // empty delete.
        for (String id : ids
        ) {
            AttributeTemplate attributeTemplateDB = attributeTemplateDBService.queryById(id);
            if (attributeTemplateDB == null) {
                dataMissIds.add(id);
                continue;
            }
            attributeCategoryId.add(attributeTemplateDB.getAttributeCategoryId());
            List<DeviceTemplate> deviceTemplates = deviceTemplateDBService.queryAllByAttributeTemplateId(id);
            // Builds the message argument from the blocking device templates' model names. Two
            // models "A" and "B" give "device template A,B", with the trailing comma cut off by
            // substring, and a single model "A" gives "device template A".
            if (deviceTemplates.size() != 0) {
                String[] str = new String[1];
                String s = "device template ";
                if (deviceTemplates.size() > 1) {
                    for (DeviceTemplate d : deviceTemplates
                    ) {
                        s = s + d.getModelName() + ",";
                    }
                    str[0] = s.substring(0, s.length() - 1);
                } else {
                    str[0] = s + deviceTemplates.get(0).getModelName();
                }
                log.error("operation  failed, -{}", Utils.getLineInfo());
                String message = messageSource.getMessage("template.delete.invalid", str, locale);
                // Throwing here stops the whole request, and because deletion happens after the
                // loop, no id in the list has been removed.
                throw new ServiceException(DViewError.ErrorTag.Resource_Denied, message, "template.delete.invalid",Lists.newArrayList(str));
            }
        }
        // Removes the unknown ids from the list the caller passed in, which changes that list.
        ids.removeAll(dataMissIds);
        attributeTemplateDBService.removeByIds(ids);

//      if attribute category can not map to attribute template ,update Attribute Categories`s attributes isUnchanged to false
        for (String id : attributeCategoryId
        ) {
            // A null result means no stored template still uses this category, so its attributes
            // are marked as changeable again.
            AttributeTemplate attributeTemplateDBByCategoryId = attributeTemplateDBService.queryByCategoryId(id);
            if (attributeTemplateDBByCategoryId == null) {
                AttributeCategory attributeCategory = attributeCategoryDBService.queryById(id);
                List<BasicAttribute> basicAttributeList = attributeCategory.getAttributes();
                int i = 0;
                for (BasicAttribute basicAttribute : basicAttributeList
                ) {
                    basicAttribute.setIsUnchanged(false);
                    basicAttributeList.set(i, basicAttribute);
                    i++;
                }
                attributeCategory.setAttributes(basicAttributeList);
                attributeCategoryDBService.modifyById(id, attributeCategory);
            }
        }
    }

    /**
     * Copies each stored template into an output DTO and looks up the category and vendor names
     * fresh rather than using the copies stored on the template. This costs up to two extra
     * lookups per row.
     */
    @Override
    public List<AttributeTemplateOutDto> queryByCategoryIdAndVendorIdAndName(String attributeCategoryId, String vendorId, String name,
                                                                             Boolean isBuiltIn, String description, Integer pageNo,
                                                                             Integer pageSize, Map<String, String> sorts) throws Exception {
        List<AttributeTemplate> attributeTemplatesDB = attributeTemplateDBService.queryByCategoryIdAndVendorIdAndName(attributeCategoryId, vendorId, name, isBuiltIn, description, pageNo, pageSize, sorts);
        List<AttributeTemplateOutDto> attributeTemplates = new ArrayList<>();
        AttributeTemplateOutDto attributeTemplateOutDto = null;
        for (AttributeTemplate attributeTemplate : attributeTemplatesDB
        ) {
            attributeTemplateOutDto = new AttributeTemplateOutDto();
            attributeTemplateOutDto.setId(attributeTemplate.getId());
            attributeTemplateOutDto.setName(attributeTemplate.getName());
            attributeTemplateOutDto.setAttributes(attributeTemplate.getAttributes());
            attributeTemplateOutDto.setDescription(attributeTemplate.getDescription());
            attributeTemplateOutDto.setIsOpen(attributeTemplate.getIsOpen());
            attributeTemplateOutDto.setIsBuiltIn(attributeTemplate.getIsBuiltIn());
            String vendorTemId = attributeTemplate.getVendorTemId();
            String categoryId = attributeTemplate.getAttributeCategoryId();

            attributeTemplateOutDto.setAttributeCategoryId(categoryId);
            attributeTemplateOutDto.setVendorTemId(vendorTemId);

            // When the id is present but its record is gone, the name becomes "N/A". When the id
            // itself is empty, the name is left unset.
            if (!Utils.isEmpty(categoryId)) {
                AttributeCategory attributeCategory = attributeCategoryDBService.queryById(categoryId);
                if (attributeCategory != null) {
                    attributeTemplateOutDto.setAttributeCategoryName(attributeCategory.getName());
                } else {
                    attributeTemplateOutDto.setAttributeCategoryName("N/A");
                }
            }

            if (!Utils.isEmpty(vendorTemId)) {
                VendorTemplate vendorTemplate = vendorTemplateDBService.queryVendorTemplateById(vendorTemId);
                if (vendorTemplate != null) {
                    attributeTemplateOutDto.setVendorName(vendorTemplate.getVendorName());
                } else {
                    attributeTemplateOutDto.setVendorName("N/A");
                }
            }
            attributeTemplates.add(attributeTemplateOutDto);
        }
        return attributeTemplates;
    }

    /**
     * Like the read methods below, this passes the request straight to the database service
     * without the access check that the write methods perform.
     */
    @Override
    public long countByCategoryIdAndVendorIdAndName(String attributeCategoryId, String name, String vendorId, Boolean isBuiltIn, String description) {
        return attributeTemplateDBService.countByNameAndDesc(attributeCategoryId, name, vendorId, isBuiltIn, description);
    }

    @Override
    public AttributeTemplate queryById(String id) {
        return attributeTemplateDBService.queryById(id);
    }

    @Override
    public AttributeTemplate queryByName(String name) {
        return attributeTemplateDBService.queryByName(name);
    }

    @Override
    public List<AttributeTemplate> queryAttributeTemplateIn(List<String> ids) {
        return attributeTemplateDBService.queryAttributeTemplateIn(ids);
    }
}
