/*
 * Validates, stores, deletes and reads panel templates through PanelTemplateDBService, and wraps
 * results in Result objects. Each write first passes the visitor access check, then
 * checkElementRepeat over the whole list, which also gives a random UUID to every entry sent
 * without an id. Per-entry checks throw ServiceException carrying a MessageSource text localized
 * to the request locale, with the same message key as its code. Adds store the whole batch in one
 * call after every entry has passed, while updates write each entry inside the loop, one at a
 * time. Removal is refused while any device template references a panel template.
 */
package com.drarano.dview8.webapi.service.template.impl;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.template.PanelTemplateDTO;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.model.template.PanelTemplates;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.PanelTemplateDBService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.service.template.PanelTemplateService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class PanelTemplateServiceImpl extends AbstractAuthorityService implements PanelTemplateService {

    private static final Logger log = LoggerFactory.getLogger(PanelTemplateServiceImpl.class);

    @Autowired
    private MessageSource messageSource;

    @Autowired
    private PanelTemplateDBService panelTemplateDBService;

    @Autowired
    private SystemInfoConfig systemInfoConfig;

    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;


    /**
     * Every entry is checked before anything is stored: a null entry, an empty name, a name length
     * outside LENGTH_MIN..LENGTH_MAX, an id already in the database, or a name already in the
     * database each throws. A failure on any entry therefore stores none of the batch. The DTOs
     * are built from the inputs, not read back after the insert.
     */
    @Override
    public Result<PanelTemplates> addPanelTemplates(List<PanelTemplate> inputs) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        // Must run before the loop, because it fills in missing ids that the id lookup below
        // depends on, and it rejects null names and duplicate names or ids within the list itself.
        checkElementRepeat(inputs);
        Locale locale = LocaleContextHolder.getLocale();
        List<PanelTemplateDTO> panelTemplateDTOS = new ArrayList<>();
        for (PanelTemplate input : inputs) {
            if (input == null) {
                log.error("Panel template is null, -{}", Utils.getLineInfo());
                String message = messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
            }

            if (Utils.isEmpty(input.getPanelName())) {
                log.error("Panel template name is empty.{}", Utils.getLineInfo());
                String message = messageSource.getMessage("common.name.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
            }

            // String.length counts UTF-16 units, and both bounds are inclusive.
            int length = input.getPanelName().length();
            if (length < DViewConstant.Common.LENGTH_MIN || length > DViewConstant.Common.LENGTH_MAX) {
                log.error("PanelTemplate name length should be between {} and {}.{}",
                        DViewConstant.Common.LENGTH_MIN, DViewConstant.Common.LENGTH_MAX, input.getPanelName());
                String[] placeHolder = new String[]{DViewConstant.Common.LENGTH_MIN.toString(),
                        DViewConstant.Common.LENGTH_MAX.toString()};
                String message = messageSource.getMessage("common.name.length", placeHolder, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.length", Lists.newArrayList(placeHolder));
            }

            // The id is never null here, since checkElementRepeat has already assigned one. A row
            // with this id means the entry would overwrite existing data, so it is rejected as
            // DATA_EXISTS.
            PanelTemplate panelTemplate = panelTemplateDBService.queryPanelTemplateById(input.getPanelId());

            if (panelTemplate != null) {
                log.error("Data existed in db ---{}", Utils.getLineInfo());
                String message = messageSource.getMessage("common.data.exists", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
            }

            // With isAdd true, any stored row with the same name rejects the entry, whatever its
            // id.
            checkElementNameExist(input, true);

            // Two separate Date objects, so create and update times can differ by a millisecond.
            input.setCreateTime(new Date());
            input.setUpdateTime(new Date());
            PanelTemplateDTO panelTemplateDTO = AssemblerUtils.getPanelTemplateDTOAssembler()
                    .toDto(input);

            panelTemplateDTOS.add(panelTemplateDTO);
        }

        // Reached only after every entry passed, so the database insert sees a fully validated
        // list.
        panelTemplateDBService.createPanelTemplates(inputs);

        PanelTemplates panelTemplates = new PanelTemplates();
        panelTemplates.setPanelTemplates(panelTemplateDTOS);

        return Utils.success(panelTemplates);
    }

    /**
     * Requires a non-null entry with a non-empty id and name, then checks for a name clash with
     * other rows. The returned Result is always a success, because failures are thrown, and
     * callers ignore it.
     */
    private Result<Void> checkUpdatePanelTemplateAttr(PanelTemplate input) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        if (input == null) {
            log.error("Panel template is null, -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }

        // An entry sent without an id has already received a fresh UUID from checkElementRepeat,
        // so it passes here. It then fails as DATA_MISSING when updatePanelTemplate2Db looks the
        // row up.
        if (Utils.isEmpty(input.getPanelId())) {
            log.error("Panel template id is empty, -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
        }

        if (Utils.isEmpty(input.getPanelName())) {
            log.error("Panel template name is empty, -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.name.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
        }

        // With isAdd false, the name may already exist only on the row with this same id.
        checkElementNameExist(input, false);
        return Utils.success(null);
    }

    /**
     * Loads the stored row so that an unknown id throws DATA_MISSING and the stored createTime can
     * be carried over. It then writes the input as a one-element list.
     */
    private Result<PanelTemplate> updatePanelTemplate2Db(PanelTemplate input) {
        Locale locale = LocaleContextHolder.getLocale();
        List<PanelTemplate> panelTemplates = com.google.common.collect.Lists.newArrayList();

        PanelTemplate panelTemplate = panelTemplateDBService.queryPanelTemplateById(input.getPanelId());
        if (panelTemplate == null) {
            log.error("PanelTemplate not exists. -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }

        // Keeps the original creation time, so whatever createTime the client sent is discarded.
        input.setCreateTime(panelTemplate.getCreateTime());
        input.setUpdateTime(new Date());

        panelTemplates.add(input);
        panelTemplateDBService.updatePanelTemplates(panelTemplates);
        return Utils.success(input);
    }

    /**
     * Validation and writing alternate per entry: entry i is checked, turned into a DTO and
     * written before entry i+1 is checked. The DTO is built before updatePanelTemplate2Db sets the
     * timestamps on the input.
     */
    @Override
    public Result<PanelTemplates> updatePanelTemplates(List<PanelTemplate> inputs) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        checkElementRepeat(inputs);

        List<PanelTemplateDTO> panelTemplateDTOS = com.google.common.collect.Lists.newArrayList();

        for (PanelTemplate input : inputs) {

            checkUpdatePanelTemplateAttr(input);
            PanelTemplateDTO panelTemplateDTO = AssemblerUtils.panelTemplateDTOAssembler.toDto(input);
            panelTemplateDTOS.add(panelTemplateDTO);

            updatePanelTemplate2Db(input);
        }

        PanelTemplates panelTemplates = new PanelTemplates();
        panelTemplates.setPanelTemplates(panelTemplateDTOS);

        return Utils.success(panelTemplates);
    }

    /**
     * All ids are checked for referencing device templates before anything is deleted. The first
     * referenced id throws Resource_Denied naming the device templates' model names. Only when no
     * id is referenced are they all deleted in one call. Ids with no matching panel template are
     * not checked for existence.
     */
    @Override
    public Result<Void> removePanelTemplates(List<String> ids) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();

        if (Utils.isEmpty(ids)) {
            log.error("Please input the panel template id.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }

        for (String id : ids) {
            List<DeviceTemplate> devTemplates = deviceTemplateDBService.queryAllByPanelTemplateId(id);
            List<String> deviceTemplateIds = com.google.common.collect.Lists.newArrayList();
            if (!Utils.isEmpty(devTemplates)) {
                for (DeviceTemplate template : devTemplates) {
                    deviceTemplateIds.add(template.getDeviceTemId());
                }
            }

            // Builds the message placeholder. For model names A and B the loop gives "device
            // template A,B," and the substring drops the trailing comma, giving "device template
            // A,B". With a single template it is "device template A".
            if (!Utils.isEmpty(devTemplates)) {
                String[] placeHolder = new String[1];
                String s = "device template ";
                if (devTemplates.size() > 1) {
                    for (DeviceTemplate d : devTemplates) {
                        s += (d.getModelName() + ",");
                    }
                    placeHolder[0] = s.substring(0, s.length() - 1);
                } else {
                    placeHolder[0] = s + devTemplates.get(0).getModelName();
                }

                log.error("Operation  failed, -{}", Utils.getLineInfo());
                String message = messageSource.getMessage("template.delete.invalid", placeHolder, locale);
                throw new ServiceException(DViewError.ErrorTag.Resource_Denied, message, "template.delete.invalid", Lists.newArrayList(placeHolder));
            }
        }

        panelTemplateDBService.deletePanelTemplates(ids);

        return Utils.success(null);
    }

    /**
     * An empty id throws INVALID_VALUE, and an id with no stored row throws DATA_MISSING.
     */
    @Override
    public Result<PanelTemplateDTO> showPanelTemplates(String id) {
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(id)) {
            log.error("Please input the pane template id.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }

        PanelTemplate panelTemplate = panelTemplateDBService.queryPanelTemplateById(id);

        if (panelTemplate == null) {
            log.error("PanelTemplate dose not exist.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }

        PanelTemplateDTO panelTemplateDTO = AssemblerUtils.getPanelTemplateDTOAssembler().toDto(panelTemplate);

        return Utils.success(panelTemplateDTO);
    }

    @Override
    public Result<PanelTemplates> listPanelTemplates() {
        List<PanelTemplate> panelTemplateList = panelTemplateDBService.queryAll();
        List<PanelTemplateDTO> panelTemplateDTOS = new ArrayList<>();

        if (!Utils.isEmpty(panelTemplateList)) {
            for (PanelTemplate panelTemplate : panelTemplateList) {

                PanelTemplateDTO templateDTO = AssemblerUtils.getPanelTemplateDTOAssembler().toDto(panelTemplate);
                panelTemplateDTOS.add(templateDTO);
            }
        }

        PanelTemplates panelTemps = new PanelTemplates();

        panelTemps.setPanelTemplates(panelTemplateDTOS);

        return Utils.success(panelTemps);
    }

    @Override
    public Result<Map<String, Object>> listPanelTemplatesByPage(PageUtils<PanelTemplate> pageUtils) {

        List<PanelTemplate> panelTemplateList = panelTemplateDBService.queryPanelTemplates(pageUtils.getEntity(),
                pageUtils.getPageSize(), pageUtils.getPageNo(), pageUtils.getSorts());
        Long total = panelTemplateDBService.queryCount(pageUtils.getEntity());

        if (Utils.isEmpty(panelTemplateList)) {
            panelTemplateList = com.google.common.collect.Lists.newArrayList();
        }

        Map<String, Object> objectMap = new HashMap<>();

        if (total == null) {
            total = 0L;
        }

        List<PanelTemplateDTO> panelTemplateDTOS = com.google.common.collect.Lists.newArrayList();
        for (PanelTemplate template : panelTemplateList) {
            PanelTemplateDTO templateDTO = AssemblerUtils.getPanelTemplateDTOAssembler().toDto(template);
            panelTemplateDTOS.add(templateDTO);
        }
        objectMap.put("panelTemplates", panelTemplateDTOS);
        objectMap.put("total", total);

        return Utils.success(objectMap);
    }

    /**
     * Queries by name alone, using a probe object with only panelName set. On add, any match
     * rejects the name. On update, only a match with a different id rejects it: renaming row X to
     * "P1" while row Y is named "P1" throws, while X keeping its own name matches only X and
     * passes. Returns success when there is no clash.
     */
    private Result<Void> checkElementNameExist(PanelTemplate input, boolean isAdd) {
        Locale locale = LocaleContextHolder.getLocale();
        PanelTemplate panelTemplate = new PanelTemplate();
        panelTemplate.setPanelName(input.getPanelName());
        List<PanelTemplate> panelTemplateList = panelTemplateDBService.queryAllByPanelName(panelTemplate);

        if (Utils.isEmpty(panelTemplateList)) {
            return Utils.success(null);
        }
        if (isAdd) {
            log.error("PanelTemplate'name exists in DB. -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.name.repeat", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
        } else {
            for (PanelTemplate panelTemp : panelTemplateList) {
                // input.getPanelId() is non-null here, because checkUpdatePanelTemplateAttr has
                // already rejected an empty id.
                if (!input.getPanelId().equals(panelTemp.getPanelId())) {
                    log.error("PanelTemplate'name has existed in db.{}", Utils.getLineInfo());
                    String message = messageSource.getMessage("common.name.repeat", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.name.repeat", null);
                }
            }
        }
        return Utils.success(null);
    }

    /**
     * Unlike the other list methods, this returns the PanelTemplates directly instead of a Result.
     * Ids with no stored row are simply absent from the result.
     */
    @Override
    public PanelTemplates listPanelByIds(List<String> templateIds) {
        PanelTemplates result = new PanelTemplates();

        List<PanelTemplate> panelTemplateList = panelTemplateDBService.queryPanelTemplateIn(templateIds);

        List<PanelTemplateDTO> panelTemplateDTOs = new ArrayList<>();

        if (!Utils.isEmpty(panelTemplateList)) {
            for (PanelTemplate panelTemplate : panelTemplateList) {

                PanelTemplateDTO templateDTO = AssemblerUtils.getPanelTemplateDTOAssembler().toDto(panelTemplate);
                panelTemplateDTOs.add(templateDTO);
            }
        }

        result.setPanelTemplates(panelTemplateDTOs);

        return result;
    }

    @Override
    public List<PanelTemplate> queryPanelTemplateIn(List<String> ids) {
        return panelTemplateDBService.queryPanelTemplateIn(ids);
    }

    @Override
    public PanelTemplate queryById(String id) {
        return panelTemplateDBService.queryPanelTemplateById(id);
    }

    /**
     * Changes its input: each entry with a null id gets a random UUID, which callers rely on
     * afterwards. A null name throws at once. Duplicates are found by comparing distinct counts
     * with the list size: names [a, b, a] give 2 distinct against 3 entries, so it throws.
     * Generated UUIDs do not collide in practice, so only ids supplied by the client can trigger
     * the id test. An empty list passes, because 0 < 0 is false.
     */
    private Result<Void> checkElementRepeat(List<PanelTemplate> panelTemplates) {
        Locale locale = LocaleContextHolder.getLocale();

        List<String> panelTemplateNames = com.google.common.collect.Lists.newArrayList();
        List<String> panelTemplateIds = com.google.common.collect.Lists.newArrayList();

        for (PanelTemplate panelTemplate : panelTemplates) {
            // Only null is replaced; an empty-string id is kept and counted as given.
            if (panelTemplate.getPanelId() != null) {
                panelTemplateIds.add(panelTemplate.getPanelId());
            } else {
                panelTemplate.setPanelId(UUID.randomUUID().toString());
                panelTemplateIds.add(panelTemplate.getPanelId());
            }

            if (panelTemplate.getPanelName() != null) {
                panelTemplateNames.add(panelTemplate.getPanelName());
            } else {
                log.error("Please input the panel template name.{}", Utils.getLineInfo());
                String message = messageSource.getMessage("common.name.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
            }
        }

        if (panelTemplateNames.stream().distinct().count() < panelTemplates.size()
                || panelTemplateIds.stream().distinct().count() < panelTemplates.size()) {
            log.error("panel template name is same to other one in list.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.duplicated", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.duplicated", null);
        }

        return Utils.success(null);
    }
}
