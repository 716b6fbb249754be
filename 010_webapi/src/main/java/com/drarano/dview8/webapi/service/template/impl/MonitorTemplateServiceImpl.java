/*
 * Implements the monitor template service: batch add and update, delete, lookup by id, paged
 * listing, and dry-run checks of OID expressions and of SNMP or HTTP monitor items. Add and update
 * first check each incoming DTO by protocol and convert the whole batch to models. They then
 * reject repeated names or ids within the batch and check each model against the database
 * (existence, name uniqueness, category lookup) before making one batch call to the DB service.
 * Every failure throws a ServiceException whose message comes from MessageSource in the request
 * locale, so one bad entry stops the batch before the write call. Lookup by id and listing fill in
 * the OID, and listing also the vendor name, from the linked vendor template.
 */
package com.drarano.dview8.webapi.service.template.impl;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.template.MonitorTemplateDTO;
import com.drarano.dview8.common.dto.template.MonitorTemplateItemDTO;
import com.drarano.dview8.common.dto.template.MonitorTemplateOIDDTO;
import com.drarano.dview8.common.enums.ProtocolEnum;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateOIDCopy;
import com.drarano.dview8.common.model.template.MonitorTemplateUrl;
import com.drarano.dview8.common.model.template.MonitorTemplateWmi;
import com.drarano.dview8.common.model.template.MonitorTemplates;
import com.drarano.dview8.common.model.template.RelationalOids;
import com.drarano.dview8.common.model.template.VendorTemplate;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.MonitorCategoryDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.database.service.template.VendorTemplateDBService;
import com.drarano.dview8.webapi.dto.input.monitor.MonitorOidExpressionInDto;
import com.drarano.dview8.webapi.dto.input.template.MonitorEventInDto;
import com.drarano.dview8.webapi.dto.input.template.MonitorTemplateInstanceEventInDto;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.service.template.MonitorTemplateService;
import com.drarano.dview8.webapi.service.template.TemplateCommonService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.TemplateUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * Spring service bean. getUserId, inherited from AbstractAuthorityService, feeds
 * Utils.checkVisitorCanAccess, which add, update, remove and the two test methods call first;
 * showMonitorTemplate and listMonitorTemplatesByPage do not call it.
 */
@Service
public class MonitorTemplateServiceImpl extends AbstractAuthorityService implements MonitorTemplateService{
    private static final Logger log = LoggerFactory.getLogger(MonitorTemplateServiceImpl.class);

    /**
     * Used only for the database-wide name uniqueness check at the end of
     * checkMointorTemplateAttr.
     */
    @Autowired
    private TemplateCommonService templateCommonService;

    /**
     * Supplies the access mode that is passed with the user id to each visitor access check.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;

    @Autowired
    private MonitorTemplateDBService monitorTemplateDBService;

    @Autowired
    private MonitorCategoryDBService monitorCategoryDBService;

    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;

    @Autowired
    private VendorTemplateDBService vendorTemplateDBService;

    /**
     * Holds the OID syntax check and the number and string expression grammars that the validators
     * and testMonitorOidExpression rely on.
     */
    @Autowired
    private TemplateUtils templateUtils;

    /**
     * Resolves each error message by key in the current request locale; the thrown
     * ServiceException carries the same key and placeholders.
     */
    @Autowired
    private MessageSource messageSource;

    /**
     * Rejects a batch in which two templates share a name or an id, and gives a fresh UUID to each
     * template that has none, so it must run before anything reads the ids. A null name throws at
     * once, even when earlier templates in the list have already received UUIDs.
     */
    private Result<Void> checkElementRepeat(List<MonitorTemplate> monitorTemplates)
    {
        Locale locale = LocaleContextHolder.getLocale();
        List<String> monitorTemplateNames = Lists.newArrayList();
        List<String> monitorTemplateIds = Lists.newArrayList();
        for(MonitorTemplate monitorTemplate:monitorTemplates) {
            if (monitorTemplate.getMonitorTemId()!=null)
            {
                monitorTemplateIds.add(monitorTemplate.getMonitorTemId());
            }
            else
            {
                monitorTemplate.setMonitorTemId(Utils.getUUID());
                monitorTemplateIds.add(monitorTemplate.getMonitorTemId());
            }
            if (monitorTemplate.getMonitorName()!=null)
            {
                monitorTemplateNames.add(monitorTemplate.getMonitorName());
            }
            else
            {
                log.error("Please input the monitor template name--{}",Utils.getLineInfo());
                String message = messageSource.getMessage("common.name.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
            }
        }
        // A distinct count below the list size means a repeat. For example, names [A, B, A] give 2
        // distinct values against 3 entries, and the batch is rejected. Ids are compared the same
        // way, generated ones included.
        if (monitorTemplateNames.stream().distinct().count() < monitorTemplates.size()
                ||monitorTemplateIds.stream().distinct().count()< monitorTemplates.size())
        {
            log.error("Monitor template attribute is same to other one in list--{}",Utils.getLineInfo());
            String message =messageSource.getMessage("common.data.duplicated",null,locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message,"common.data.duplicated",null);
        }
        return Utils.success(null);
    }

    /**
     * Throws on the first OID that fails templateUtils.checkOid, logging only the template name;
     * it returns success only when every OID in the list passed.
     */
    private Result<Void>  checkSnmpOidList(MonitorTemplateDTO monitorTemplateDTO,List<MonitorTemplateOIDDTO> snmpOidList) {
        Locale locale = LocaleContextHolder.getLocale();
        for (MonitorTemplateOIDDTO oid : snmpOidList) {
            if (!templateUtils.checkOid(oid.getOid())) {
                log.error("Oid is invalid.{}, {}", monitorTemplateDTO.getMonitorName(), Utils.getLineInfo());
                String[] placeholders = {"Oid"};
                String message = messageSource.getMessage("common.format.error", placeholders, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.format.error", Lists.newArrayList(placeholders));
            }
        }
        return Utils.success(null);
    }

    /**
     * Stores the given templates as one batch and returns them as DTOs. The order is: protocol
     * checks per DTO, conversion, the in-batch repeat check, vendor OID lookup, database checks
     * per model, then a single create. Each returned DTO carries its vendor template's OID when
     * that vendor id is found.
     */
    @Override
    public Result<MonitorTemplates> addMonitorTemplates(List<MonitorTemplateDTO> monitorTemplateDTOList) throws Exception {
        // Runs before any input is read, so a refused visitor reaches neither validation nor the
        // database.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        List<MonitorTemplate> inputs = Lists.newArrayList();
        List<String> vendorIds = Lists.newArrayList();
        Map<String, String> vendorId2Oid = Maps.newHashMap();
        for (MonitorTemplateDTO monitorTemplateDTO : monitorTemplateDTOList) {
            // A missing monitor item is refused before the protocol checks, which read the item's
            // lists.
            if (monitorTemplateDTO.getMonitorItem() == null) {
                log.error("Monitor item is null.{}", Utils.getLineInfo());
                String message = messageSource.getMessage("monitor.item.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "monitor.item.empty", null);
            }
            // Protocol is matched case-insensitively; templates with any protocol other than SNMP
            // or WMI get no item-list check here.
            if("SNMP".equalsIgnoreCase(monitorTemplateDTO.getProtocol())){
                List<MonitorTemplateOIDDTO> snmpOidList = Lists.newArrayList();
                snmpOidList.addAll(monitorTemplateDTO.getMonitorItem().getSnmpOidList());
                // On add, an empty SNMP OID list is refused here; updateMonitorTemplates only runs
                // the syntax check.
                if (Utils.isEmpty(snmpOidList)) {
                    log.error("Snmp oid is empty.{}", Utils.getLineInfo());
                    String message = messageSource.getMessage("snmp.oid.empty", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "snmp.oid.empty", null);
                }
                // 检测Oid是否有效
                checkSnmpOidList(monitorTemplateDTO, snmpOidList);
            }
            // A WMI template needs a non-empty list in which every entry has a name, namespace,
            // WQL and value type.
            if("WMI".equalsIgnoreCase(monitorTemplateDTO.getProtocol())){
                checkWmiList(monitorTemplateDTO.getMonitorItem().getWmiList());
            }

            // The model is built at this point; templates still without an id get one later in
            // checkElementRepeat.
            MonitorTemplate monitorTemplate = AssemblerUtils.getMonitorTemplateDTOAssembler().toModel(monitorTemplateDTO);
            inputs.add(monitorTemplate);
            vendorIds.add(monitorTemplate.getVendorId());
        }
        // 列表中模板名字和模板ID，不可以重复
        checkElementRepeat(inputs);
        List<MonitorTemplateDTO> monitorTemplateDTOS = new ArrayList<>();
        // One query resolves the vendor templates for the whole batch; the map filled below is
        // keyed by vendor template id so that each output DTO can look up its OID.
        List<VendorTemplate> vendorTemplates = vendorTemplateDBService.queryVendorTemplateByIds(vendorIds);
        if (!Utils.isEmpty(vendorTemplates)) {
            for (VendorTemplate vendorTemplate : vendorTemplates) {
                vendorId2Oid.put(vendorTemplate.getVendorTemId(), vendorTemplate.getOid());
            }
        }
        // Database checks run per model in list order. Each output DTO is converted only after its
        // check, so it reflects the timestamps and category id the check set on the model, as far
        // as the assembler maps them.
        for (MonitorTemplate input : inputs) {
            checkMointorTemplateAttr(input, true);
            MonitorTemplateDTO outputDTO = AssemblerUtils.getMonitorTemplateDTOAssembler().toDto(input);
            if (vendorId2Oid.containsKey(input.getVendorId())) {
                outputDTO.setOid(vendorId2Oid.get(input.getVendorId()));
            }
            monitorTemplateDTOS.add(outputDTO);
        }
        // Reached only when every template has passed all checks, so a rejected entry means no
        // create call is made for any template of the batch.
        monitorTemplateDBService.createMonitorTemplates(inputs);
        MonitorTemplates monitorTemplates = new MonitorTemplates();
        monitorTemplates.setMonitorTemplates(monitorTemplateDTOS);
        return Utils.success(monitorTemplates);
    }

    /**
     * A null or empty list, or any entry missing one of the four fields, throws the same
     * common.param.empty error; the first bad entry ends the check.
     */
    private void checkWmiList(List<MonitorTemplateWmi> wmiList){
        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(wmiList)){
            log.error("wmi param is empty.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        for (MonitorTemplateWmi monitorTemplateWmi : wmiList){
            if (Utils.isEmpty(monitorTemplateWmi.getName()) || Utils.isEmpty(monitorTemplateWmi.getNameSpace()) || Utils.isEmpty(monitorTemplateWmi.getWql()) || Utils.isEmpty(monitorTemplateWmi.getValueType())){
                log.error("wmi param is empty.{}", Utils.getLineInfo());
                String message = messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
            }
        }
    }

    /**
     * Turns the template's category name into an id by querying categories with that name; an
     * unknown name throws monitor.category.not.exist.
     */
    private void categoryRelation(MonitorTemplate template)
    {
        Locale locale = LocaleContextHolder.getLocale();
        MonitorCategory monitorCategory = new MonitorCategory();
        monitorCategory.setMonitorCategoryName(template.getMonitorCategory());
        List<MonitorCategory> monitorCategoryList = monitorCategoryDBService.queryAllByMonitorCategoryName(monitorCategory);
        if (Utils.isEmpty(monitorCategoryList))
        {
            log.error("MonitorTemplate'Category dose not exist in DB, -{} -{}", template.getMonitorCategory(), Utils.getLineInfo());
            String message = messageSource.getMessage("monitor.category.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "monitor.category.not.exist", null);
        }

        //有多个同名分类时，使用最后一个分类的ID
        for (MonitorCategory category:monitorCategoryList)
        {
            template.setMonitorCategoryId(category.getMonitorCategoryId());
        }
    }

    /**
     * Checks one model for required fields and against the database, and sets its timestamps.
     * isAdd selects the rule for the id: on add it must not exist yet, on update it must. The
     * method ends with the name uniqueness check and the category lookup, so the model is ready to
     * persist once it returns.
     */
    private void checkMointorTemplateAttr(MonitorTemplate input, boolean isAdd) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();

        //模板为空
        if (input == null) {
            log.error("Monitor template is null, -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        //模板名称为空
        if (Utils.isEmpty(input.getMonitorName())) {
            log.error("MonitorName is  null, -{}",Utils.getLineInfo());
            String message = messageSource.getMessage("common.name.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
        }
        //模板名称合法长度判断
        int length = input.getMonitorName().length();
        // Both bounds from DViewConstant.Common are inclusive, and both go into the message as
        // placeholders so that it can show the allowed range.
        if (length < DViewConstant.Common.LENGTH_MIN || length > DViewConstant.Common.LENGTH_MAX) {
            log.error("MonitorTemplate name length should be between {} and {}.{}", DViewConstant.Common.LENGTH_MIN, DViewConstant.Common.LENGTH_MAX, input.getMonitorName());
            String[] placeHolder = {DViewConstant.Common.LENGTH_MIN.toString(), DViewConstant.Common.LENGTH_MAX.toString()};
            String message = messageSource.getMessage("common.name.length", placeHolder, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.length", Lists.newArrayList(placeHolder));
        }
        //模板ID为空
        if (Utils.isEmpty(input.getMonitorTemId())) {
            log.error("MonitorTemId is  null, -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
        }
        //模板分类名称为空
        if (Utils.isEmpty(input.getMonitorCategory())) {
            log.error("MonitorCategory is  null, -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("monitor.category.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "monitor.category.empty", null);
        }
        //重复性检查
        MonitorTemplate monitorTemplate = monitorTemplateDBService.queryMonitorTemplateById(input.getMonitorTemId());
        if (isAdd) {

            if (monitorTemplate != null) {
                log.error("Data exists in db--{}", Utils.getLineInfo());
                String message = messageSource.getMessage("common.data.exists", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
            }
            // A new template gets the current time as both create time and update time.
            input.setCreateTime(new Date());
            input.setUpdateTime(new Date());
        }
        if (!isAdd) {
            if (monitorTemplate == null) {
                log.error("Data dose not exist in db--{}", Utils.getLineInfo());
                String message = messageSource.getMessage("common.data.not.exist", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
            }
            // On update, the stored create time replaces whatever the DTO carried, and only the
            // update time moves.
            input.setCreateTime(monitorTemplate.getCreateTime());
            input.setUpdateTime(new Date());
        }

        MonitorTemplate monitorTemplateTemp = new MonitorTemplate();
        monitorTemplateTemp.setMonitorName(input.getMonitorName());
        monitorTemplateTemp.setMonitorTemId(input.getMonitorTemId());
        // 模板名字重复性检查
        templateCommonService.checkMonitorNameExist(monitorTemplateTemp, isAdd);
        // The category lookup comes last, after the required fields, the existence check and the
        // name check have all passed.
        categoryRelation(input);
    }

    /**
     * Runs the update-mode checks, then compares the new model with the stored one. The returned
     * flag is true when a stored OID is missing from the new list or when the polling interval
     * differs.
     */
    private Result<Boolean> checkUpdateMonitorTemplateAttr(MonitorTemplate input) throws Exception {
        Locale locale = LocaleContextHolder.getLocale();
        boolean isNeedSubmit = false;
        checkMointorTemplateAttr(input, false);
        MonitorTemplate template = monitorTemplateDBService.queryMonitorTemplateById(input.getMonitorTemId());
        if (template == null) {
            log.error("MonitorTemplate dose not exist. -{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        } else {
            input.setCreateTime(template.getCreateTime());
            input.setUpdateTime(new Date());
        }

        try {

            // 判断是否发生OID修改
            List<String> snmpOidsBefore = Lists.newArrayList();
            List<String> snmpOidsTemp = Lists.newArrayList();

            // snmpOidsBefore receives the incoming OIDs and snmpOidsTemp the stored ones; removing
            // the first from the second leaves the stored OIDs that the update drops.
            snmpOidsBefore.addAll(input.getMonitorItem().getSnmpOidList().stream().map(snmpOid -> snmpOid.getOid()).collect(Collectors.toList()));
            snmpOidsTemp.addAll(template.getMonitorItem().getSnmpOidList().stream().map(snmpOid -> snmpOid.getOid()).collect(Collectors.toList()));
            // Example: stored [A, B, C] and new [A, C, D] leave [B], so the flag is set. Stored
            // [A] and new [A, D] leave nothing, so adding OIDs alone does not set it.
            snmpOidsTemp.removeAll(snmpOidsBefore);

            if (!Utils.isEmpty(snmpOidsTemp)) {
                isNeedSubmit = true;
            }

            // 如果轮询间隔不相等,发送
            if (input.getMonitorInterval() != null && !input.getMonitorInterval().equals(template.getMonitorInterval())) {
                isNeedSubmit = true;
            }
        }catch (Exception e)
        {
            // An exception during the comparison, for instance from a template without a monitor
            // item or OID list, is logged along with both templates. The method still returns
            // success, with the flag as set so far.
            log.info("QueryTemplate:{}",template);
            log.info("UpdateTemplate:{}",input);
            e.printStackTrace();
        }
        return Utils.success(isNeedSubmit);
    }

    /**
     * Follows the same validation flow as add, but each template must already exist and the batch
     * ends in one update call; it returns success with no payload.
     */
    @Override
    public Result<MonitorTemplates> updateMonitorTemplates(List<MonitorTemplateDTO> monitorTemplateDTOList) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        for (MonitorTemplateDTO monitorTemplateDTO : monitorTemplateDTOList) {
            if (monitorTemplateDTO.getMonitorItem() == null) {
                log.error("Monitor item is null.{}", Utils.getLineInfo());
                String message = messageSource.getMessage("monitor.item.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "monitor.item.empty", null);
            }

            // SNMP OID lists are only syntax-checked here; an empty list is not refused as it is
            // on add.
            if("SNMP".equalsIgnoreCase(monitorTemplateDTO.getProtocol())){
                List<MonitorTemplateOIDDTO> snmpOidList = Lists.newArrayList();
                snmpOidList.addAll(monitorTemplateDTO.getMonitorItem().getSnmpOidList());
                // 检测Oid是否有效
                checkSnmpOidList(monitorTemplateDTO, snmpOidList);
            }

            if("WMI".equalsIgnoreCase(monitorTemplateDTO.getProtocol())) {
                checkWmiList(monitorTemplateDTO.getMonitorItem().getWmiList());
            }
        }

        // Conversion starts only after every DTO in the list has passed the protocol checks.
        List<MonitorTemplate> inputs = monitorTemplateDTOList.stream().map(dto -> AssemblerUtils.getMonitorTemplateDTOAssembler().toModel(dto)).collect(Collectors.toList());

        // 列表中模板名字和模板ID，不可以重复
        checkElementRepeat(inputs);
        for (MonitorTemplate input : inputs) {
            //check过程中，是否需要提交到下位机排查
            Result<Boolean> rsBoolean = checkUpdateMonitorTemplateAttr(input);
            if (!rsBoolean.isSuccess()) {
                log.error("Update MonitorTemplates'parameter is invaild. -{}", Utils.getLineInfo());
                String message = messageSource.getMessage("common.param.check.failed", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
            }
        }
        //统一updated
        monitorTemplateDBService.updateMonitorTemplates(inputs);
        return Utils.success(null);
    }

    /**
     * Deletes the given templates in one call, but refuses the whole request when any of them is
     * still bound to a device template.
     */
    @Override
    public Result<Void> removeMonitorTemplate(List<String> ids) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(ids)) {
            log.error("Input is empty.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }

        // Ids are checked in order and the first bound id throws, so in that case none of the
        // listed ids is deleted.
        for (String id : ids) {
            List<DeviceTemplate> devTemplates = deviceTemplateDBService.queryAllByMonitorTemplateId(id);
            if (!Utils.isEmpty(devTemplates)) {
                String[] placeHolder = new String[1];
                String msg = "device template ";
                // Builds the list of bound device templates for the message: the model name, the
                // hardware version in brackets when present, " and " after the first entry, and
                // "," after each later one except the last. Example: M1 with version v1, then M2
                // and M3, gives "device template M1(v1) and M2,M3".
                for (int i = 0; i < devTemplates.size(); i++) {
                    msg = msg + devTemplates.get(i).getModelName();
                    if (!Utils.isEmpty(devTemplates.get(i).getHardwareVersion())) {
                        msg = msg + "(" + devTemplates.get(i).getHardwareVersion() + ")";
                    }
                    if (i < devTemplates.size() - 1) {
                        if (0 == i) {
                            msg = msg + " and ";
                        }else{
                            msg = msg + ",";
                        }

                    }
                }
                placeHolder[0] = msg;
                log.error("Bind device template, -{}", msg);
                String message = messageSource.getMessage("template.delete.invalid", placeHolder, locale);
                // The error tag here is Resource_Denied, unlike the INVALID_VALUE tag of the
                // format and field checks elsewhere in this class.
                throw new ServiceException(DViewError.ErrorTag.Resource_Denied, message, "template.delete.invalid", Lists.newArrayList(placeHolder));

            }
        }
        monitorTemplateDBService.deleteMonitorTemplates(ids);
        return Utils.success(null);
    }

    /**
     * Returns one template by id as a DTO; an empty id or an unknown template throws.
     */
    @Override
    public Result<MonitorTemplateDTO> showMonitorTemplate(String id) throws Exception {

        Locale locale = LocaleContextHolder.getLocale();
        if (Utils.isEmpty(id)) {
            log.error("Input is empty, {}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
        }

        MonitorTemplate monitorTemplate = monitorTemplateDBService.queryMonitorTemplateById(id);
        if (monitorTemplate == null) {
            log.error("MonitorTemplate dose not exist in db.{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }

        MonitorTemplateDTO monitorTemplateDTO = AssemblerUtils.getMonitorTemplateDTOAssembler().toDto(monitorTemplate);
        // The linked vendor template's OID is used only when the template has none of its own; if
        // no vendor template is found, the OID stays empty.
        if (Utils.isEmpty(monitorTemplateDTO.getOid())) {
            VendorTemplate vendorTemplate = vendorTemplateDBService.queryVendorTemplateById(monitorTemplateDTO.getVendorId());
            if (vendorTemplate != null) {
                monitorTemplateDTO.setOid(vendorTemplate.getOid());
            }
        }
        return Utils.success(monitorTemplateDTO);
    }

    /**
     * Pages through the templates that match the filter entity. Returns a map holding
     * "monitorTemplates" (the DTOs) and "total", after vendor names and OIDs are aligned with the
     * vendor templates.
     */
    @Override
    public Result<Map<String, Object>> listMonitorTemplatesByPage(PageUtils<MonitorTemplate> pageUtils) {
        List<MonitorTemplate> monitorTemplateList = monitorTemplateDBService.queryMonitorTemplates(pageUtils.getEntity(), pageUtils.getPageSize(), pageUtils.getPageNo(), pageUtils.getSorts());

        // The count uses the same filter entity without paging, so total is the number of all
        // matches, not the size of this page.
        Long total = monitorTemplateDBService.queryCount(pageUtils.getEntity());

        // A null page becomes an empty list and a null count becomes zero, so the map holds both
        // keys even when nothing matches.
        if (Utils.isEmpty(monitorTemplateList)) {
            monitorTemplateList = Lists.newArrayList();
        }

        if (total == null) {
            total = 0L;
        }

        List<MonitorTemplateDTO> monitorTemplateDTOS = Lists.newArrayList();
        for (MonitorTemplate monitorTemplate : monitorTemplateList) {
            MonitorTemplateDTO monitorTemplateDTO = new MonitorTemplateDTO();
            monitorTemplateDTO = AssemblerUtils.getMonitorTemplateDTOAssembler().toDto(monitorTemplate);
            monitorTemplateDTOS.add(monitorTemplateDTO);
        }

        Map<String, Object> objectMap = Maps.newHashMap();
        objectMap.put("monitorTemplates", monitorTemplateDTOS);
        // The DTO list goes into the map before it is changed below; the map holds the same list
        // object, so the vendor updates still reach the result.
        objectMap.put("total", total);
        //让厂商名和oid统一从厂商模板中获取.
        List<String> vendorIdList = Lists.newArrayList();

        // Collects distinct vendor ids, but only from DTOs that have both a vendor id and a vendor
        // name; all other DTOs keep their own OID and name. A null DTO makes the method return
        // success with no data instead of the map.
        for (MonitorTemplateDTO templateDTO : monitorTemplateDTOS) {
            if (templateDTO == null) {
                return Utils.success(null);
            }
            if (templateDTO.getVendorId() != null && templateDTO.getVendorName() != null) {
                String vendorId = templateDTO.getVendorId();
                if (vendorIdList.contains(vendorId)) {
                    continue;
                }
                vendorIdList.add(vendorId);
            }
        }

        List<VendorTemplate> vendorTemplates = vendorTemplateDBService.queryVendorTemplateByIds(vendorIdList);

        Map<String, VendorTemplate> vendorId2VendorTemplates = Maps.newHashMap();

        if (Utils.isEmpty(vendorTemplates)) {
            vendorTemplates = Lists.newArrayList();
        }
        for (VendorTemplate vendorTemplate : vendorTemplates) {
            vendorId2VendorTemplates.put(vendorTemplate.getVendorTemId(), vendorTemplate);
        }

        // For each DTO with a known vendor template, the vendor name is replaced when it differs
        // and the OID is replaced by the vendor's OID in every case; a vendor id with no vendor
        // template is skipped.
        for (MonitorTemplateDTO templateDTO : monitorTemplateDTOS) {
            if (templateDTO == null) {
                return Utils.success(null);
            }
            if (templateDTO.getVendorId() != null && templateDTO.getVendorName() != null) {
                VendorTemplate vendorTemplate = vendorId2VendorTemplates.get(templateDTO.getVendorId());
                if (vendorTemplate == null) {
                    continue;
                }
                if (!templateDTO.getVendorName().equals(vendorTemplate.getVendorName())) {
                    //更新到内存
                    templateDTO.setVendorName(vendorTemplate.getVendorName());
                }
                //强制统一OID
                templateDTO.setOid(vendorTemplate.getOid());
            }
        }
        return Utils.success(objectMap);
    }

    /**
     * Checks an OID expression without saving anything. Every listed OID must be valid, and the
     * expression, with the OIDs replaced, must then match the number or string grammar chosen by
     * the value type. It returns success(true) or throws.
     */
    @Override
    public Result<Boolean> testMonitorOidExpression(MonitorOidExpressionInDto input) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        boolean isValid = true;
        List<Map<String, String>> oidList = input.getSnmpOidList();
        // A null expression is treated as empty, so the replacement and the grammar check still
        // run.
        String oidExpression = input.getOidExpression() == null ? "" : input.getOidExpression();
        for (Map<String, String> oidMap : oidList) {
            // Reads each map's "oid" entry; the first invalid OID throws before the expression is
            // examined.
            if (!templateUtils.checkOid(oidMap.get("oid"))) {
                log.error("Oid list is invalid! --{}", Utils.getLineInfo());
                String[] placeHolder = {"OID"};
                String message = messageSource.getMessage("common.format.error", placeHolder, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.format.error", Lists.newArrayList(placeHolder));
            }
            // Each OID becomes the variable "a", so the grammar check sees only operators and
            // constants. The OID is matched literally and only as a whole OID, so with 1.3.6.1.2
            // listed before 1.3.6.1.2.1, the second is left for its own turn.
            oidExpression = oidExpression.replaceAll("(?<![\\d.])" + Pattern.quote(oidMap.get("oid")) + "(?![\\d.])", "a");
        }

        // Utils.checkNumberType decides from the monitor value type which grammar applies; any
        // type it does not accept as numeric is checked as a string expression.
        if (Utils.checkNumberType(input.getMonitorValueType())) {
            isValid = templateUtils.checkNumberOidExpression(oidExpression);
        } else {
            isValid = templateUtils.checkStringOidExpression(oidExpression);
        }

        if (!isValid) {
            log.error("Invalid oid expression --{} --{}", oidExpression, Utils.getLineInfo());
            String[] placeHolder = {"OIDExpression"};
            String message = messageSource.getMessage("common.format.error", placeHolder, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.format.error", Lists.newArrayList(placeHolder));
        }
        return Utils.success(isValid);
    }

    /**
     * Validates a monitor item by protocol. SNMP returns the map built by checkSnmpParam; HTTP,
     * HTTPS and HTTP2S are checked and return an empty map; other protocols return an empty map
     * without any checks.
     */
    @Override
    public Map<String, List<String>> testMonitors(MonitorTemplateItemDTO input) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        Map<String,List<String>> rs = new HashMap<>();

        // A null input or an empty protocol throws common.param.empty before dispatch.
        if(null == input || Utils.isEmpty(input.getProtocol())){
            log.info("MonitorTemplateItemDTO is invalid.");
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }else{
            String protocol = input.getProtocol();
            if(ProtocolEnum.SNMP.getValue().equalsIgnoreCase(protocol)){
                rs = checkSnmpParam(input);
            }else if(ProtocolEnum.HTTP.getValue().equalsIgnoreCase(protocol)
                    ||ProtocolEnum.HTTPS.getValue().equalsIgnoreCase(protocol)
                    ||ProtocolEnum.HTTP2S.getValue().equalsIgnoreCase(protocol)){
                checkHttpParam(input);
            }
        }

        return rs;
    }

    /**
     * Validates an SNMP item and returns the relational OIDs that do not lie under their entry
     * OID: each key is an entry's "name:oid" and each value a list of "subName:subOid" strings.
     * These mismatches are reported, not thrown; format errors and repeated names throw.
     */
    private Map<String,List<String>> checkSnmpParam(MonitorTemplateItemDTO input)
    {
        Map<String,List<String>> rs = new LinkedHashMap<>();
        Locale locale = LocaleContextHolder.getLocale();
        List<MonitorTemplateOIDDTO> snmpOidList = input.getSnmpOidList();
        // The item must have OIDs and no URLs; otherwise the check fails with common.param.empty.
        if(!Utils.isEmpty(snmpOidList) && Utils.isEmpty(input.getUrlList())){
            Set<String> names = new HashSet<>();
            Set<String> subNames = new HashSet<>();
            String oid = null;
            String name = null;
            String subOid = null;
            String subName = null;
            String key = null ;
            String value = null;
            for(MonitorTemplateOIDDTO snmpOid:snmpOidList){
                oid = snmpOid.getOid();
                name = snmpOid.getName();
                // Each entry needs a name and a valid OID; the placeholder shows the name and OID
                // pair so that the message points to the faulty entry.
                if(Utils.isEmpty(name) || Utils.isEmpty(oid) || !templateUtils.checkOid(oid)){
                    log.error("OID is invalid.-{}",oid);
                    String[] placeHolder = {"OID"+"("+name+":"+oid+")"};
                    String message = messageSource.getMessage("common.format.error", placeHolder, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.format.error", Lists.newArrayList(placeHolder));
                }else{
                    names.add(name);
                    RelationalOids relationalOids = snmpOid.getRelationalOids();
                    if(null != relationalOids && !Utils.isEmpty(relationalOids.getSnmpOidList())){
                        // The sub-name set is cleared for each entry, so relational names only
                        // have to be unique within one entry's list.
                        subNames.clear();
                        for(MonitorTemplateOIDCopy relationalOid:relationalOids.getSnmpOidList()){
                            //校验 oid name 是否为空,X类型必须为index
                            subOid = relationalOid.getOid();
                            subName = relationalOid.getName();
                            // && binds tighter than ||, so a sub-entry fails when its name or OID
                            // is empty, when it is the placeholder "X" but not an index, or when
                            // it is not "X" and not a valid OID. "X" is matched
                            // case-insensitively.
                            if(Utils.isEmpty(subName) || Utils.isEmpty(subOid) || ("X".equalsIgnoreCase(subOid)&&!relationalOid.getIsIndex())
                                    ||!"X".equalsIgnoreCase(subOid) &&!templateUtils.checkOid(subOid)){
                                log.error("RelationalOID is invalid.-{}",subOid);
                                String[] placeHolder = {"RelationalOID"+"("+name+":"+subName+":"+subOid+")"};
                                String message = messageSource.getMessage("common.format.error", placeHolder, locale);
                                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.format.error", Lists.newArrayList(placeHolder));
                            }else{
                                subNames.add(subName);

                                // 关联OID不在入口OID之下时，记录哪个oid和oid组不匹配
                                if (!"X".equalsIgnoreCase(subOid) && !subOid.startsWith(oid+".")){
                                    log.error("RelationalOID({}) dose not match with EntryOID({}).",subOid,oid);
                                    key = name+":"+oid;
                                    value = subName+":"+subOid;
                                    // A key's list is created at its first mismatch; the
                                    // LinkedHashMap keeps the keys in the order the entries were
                                    // met.
                                    List<String> temps = rs.get(key);
                                    if(null == temps){
                                        temps = new ArrayList<>();
                                        rs.put(key,temps);
                                    }
                                    temps.add(value);
                                }

                            }
                        }
                        // A set smaller than the list means two relational OIDs of this entry
                        // share a name.
                        if(subNames.size() != relationalOids.getSnmpOidList().size()){
                            // 关联OID名称有重复
                            log.info("SubOidList name duplication.");
                            String message = messageSource.getMessage("common.param.check.failed", null, locale);
                            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
                        }
                    }
                }
            }
            // Entry names are compared only after the loop, so a format error in any entry is
            // reported before a repeated name.
            if(names.size() != snmpOidList.size()){
                log.info("SnmpOidList name duplication.");
                String message = messageSource.getMessage("common.param.check.failed", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
            }
        }else{
            log.info("SnmpOid is invalid.");
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        return rs;
    }

    /**
     * Validates an HTTP-type item: URLs must be present and OIDs absent, and the URL names must be
     * distinct.
     */
    private void checkHttpParam(MonitorTemplateItemDTO input){
        Locale locale = LocaleContextHolder.getLocale();
        List<MonitorTemplateUrl> urlList = input.getUrlList();
        if(!Utils.isEmpty(urlList) && Utils.isEmpty(input.getSnmpOidList())){
            Set<String> names = new HashSet<>();
            for(MonitorTemplateUrl url:urlList){
                // Each URL needs a name, protocol, path and value type; a port of 0 passes, and
                // only negative ports are refused.
                if(Utils.isEmpty(url.getName())
                        ||Utils.isEmpty(url.getProtocol())
                        ||url.getPort()<0
                        ||Utils.isEmpty(url.getPath())
                        ||Utils.isEmpty(url.getValueType())
                ){
                    log.info("MonitorTemplateUrl is invalid. {}",url);
                    String message = messageSource.getMessage("common.param.check.failed", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
                }
                names.add(url.getName());
            }
            // A set smaller than the list means a repeated URL name.
            if(names.size() != urlList.size()){
                log.info("MonitorTemplateUrl name duplication.");
                String message = messageSource.getMessage("common.param.check.failed", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
            }
        }else{
            log.info("UrlList is invalid.");
            String message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
    }

    @Override
    public Map<String, Object> queryMonitorEvents(MonitorEventInDto monitorEventInDto) {
        Map<String, Object> rs = new HashMap<>();

        return rs;
    }

    @Override
    public Map<String, Object> saveMonitorEvents(MonitorTemplateInstanceEventInDto templateInstanceEventInDto) {
        return null;
    }

    @Override
    public Boolean resetMonitorEvents(MonitorEventInDto monitorEventInDto) {
        return true;
    }

    /**
     * These three lookups pass straight to MonitorTemplateDBService, without input checks or a
     * visitor access check.
     */
    @Override
    public MonitorTemplate queryById(String monitorTemId) {
        return monitorTemplateDBService.queryMonitorTemplateById(monitorTemId);
    }

    @Override
    public List<MonitorTemplate> queryByName(MonitorTemplate template){
        return monitorTemplateDBService.queryAllByMonitorName(template);
    }

    @Override
    public List<MonitorTemplate> queryMonitorTemplateIn(List<String> ids) {
        return monitorTemplateDBService.queryMonitorTemplateIn(ids);
    }
}
