/*
 * Validates, stores, lists and removes vendor templates, each with an id, a name and an OID. Add
 * and update run the visitor access check first. They then run checkVendorsRepeat on the whole
 * batch, which also gives entries without an id a fresh UUID. Next comes per-entry validation,
 * which throws a localized ServiceException at the first failure. Only after all of that do they
 * write, so a rejected batch reaches no write call. An update also copies the new vendor name into
 * that vendor's device templates. Removal skips ids that are not stored and refuses vendors that
 * other templates still reference.
 */
package com.drarano.dview8.webapi.service.template.impl;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.template.VendorTemplateDTO;
import com.drarano.dview8.common.model.template.AttributeTemplate;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.VendorTemplate;
import com.drarano.dview8.common.model.template.VendorTemplates;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.template.AttributeTemplateDBService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.database.service.template.VendorTemplateDBService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.service.template.VendorTemplateService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.TemplateUtils;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * @Description: vendor template service implement<br>
 */
@Service
public class VendorTemplateServiceImpl extends AbstractAuthorityService implements VendorTemplateService {
    /**
     * Every rejection below is logged here before the localized ServiceException is thrown.
     */
    private static final Logger log = LoggerFactory.getLogger(VendorTemplateServiceImpl.class);

    /**
     * Resolves the error message keys against the locale of the current request, taken from
     * LocaleContextHolder.
     */
    @Autowired
    private MessageSource messageSource;
    @Autowired
    private VendorTemplateDBService vendorTemplateDBService;
    @Autowired
    private AttributeTemplateDBService attributeTemplateDBService;
    /**
     * Supplies the access mode that Utils.checkVisitorCanAccess compares with the current user
     * before any add, update or remove.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;
    @Autowired
    private DeviceTemplateDBService deviceTemplateDBService;
    @Autowired
    private MonitorTemplateDBService monitorTemplateDBService;
    @Autowired
    private ConfigurationTemplateDBService configTemplateDBService;
    /**
     * Provides checkOid, the format check applied to every OID on add and update.
     */
    @Autowired
    private TemplateUtils templateUtils;


    /**
     * Validates each entry of an add batch and, when it passes, appends its DTO to
     * vendorTemplateDTOS, which the caller returns. It either throws or returns success, so
     * callers ignore its result. Ids must already be set by checkVendorsRepeat, because both the
     * existence lookup and the DTO use them. The checks run in this order: null entry, empty name,
     * empty OID, name length, OID format, id already stored, OID already stored.
     */
    private Result<Void> checkAddVendorsAttrs(List<VendorTemplate> vendorTemplates, List<VendorTemplateDTO> vendorTemplateDTOS) throws Exception {
	Locale locale = LocaleContextHolder.getLocale();
	for (VendorTemplate input : vendorTemplates) {
	    // Although this loop checks for null, checkVendorsRepeat runs before it and already reads
	    // the name of each entry.
	    if (input == null) {
		log.error("Vendor is null, -{}", Utils.getLineInfo());
		String message = messageSource.getMessage("common.param.empty", null, locale);
		throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
	    }

	    if (Utils.isEmpty(input.getVendorName())) {
		log.error("Vendor name is null, -{}", Utils.getLineInfo());
		String message = messageSource.getMessage("common.name.empty", null, locale);
		throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
	    }

	    if (Utils.isEmpty(input.getOid())) {
		log.error("Vendor oid is null, -{}", Utils.getLineInfo());
		String message = messageSource.getMessage("vendor.oid.empty", null, locale);
		throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "vendor.oid.empty", null);
	    }

	    // Both bounds are inclusive, so a name exactly LENGTH_MIN or LENGTH_MAX characters long
	    // passes. Anything else falls to the else branch, which fills the two bounds into the
	    // message.
	    if ((input.getVendorName().length() >= DViewConstant.Common.LENGTH_MIN) && input.getVendorName().length() <= DViewConstant.Common.LENGTH_MAX) {
		if (!this.templateUtils.checkOid(input.getOid())) {
		    log.error("Input oid is invalid, -{}", Utils.getLineInfo());
		    String message = messageSource.getMessage("vendor.oid.invalid", null, locale);
		    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "vendor.oid.invalid", null);
		}
		// A missing built-in flag is stored as false. Only the add path applies this default.
		if (input.getIsBuiltIn() == null) {
		    input.setIsBuiltIn(false);
		}

		// An id that is already stored is rejected, so an add can never overwrite an existing row.
		VendorTemplate vendorTemplate = vendorTemplateDBService.queryVendorTemplateById(input.getVendorTemId());
		if (vendorTemplate != null) {
		    log.error("VendorTemplate exists in db.{}", Utils.getLineInfo());
		    String message = messageSource.getMessage("common.data.exists", null, locale);
		    throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
		}

		// The probe carries only the OID and no id. For checkOidExist that means any stored vendor
		// with this OID counts as a clash, including one with the same id.
		VendorTemplate vendorTemplateByOID = new VendorTemplate();
		vendorTemplateByOID.setOid(input.getOid());
		this.checkOidExist(vendorTemplateByOID);

                /* update createTime and updateTime */
		input.setCreateTime(new Date());
		// Both timestamps are set to the time of the add. The DTO built next therefore carries
		// them even though the row is written later.
		input.setUpdateTime(new Date());

                /* save dto data */
		VendorTemplateDTO vendorTemplateDTO1 = AssemblerUtils.getVendorTemplateDtoAssembler().toDto(input);
		vendorTemplateDTOS.add(vendorTemplateDTO1);
	    } else {
		log.error("Vendor name's length is not between {} and {}, -{}", DViewConstant.Common.LENGTH_MIN, DViewConstant.Common.LENGTH_MAX, input.getVendorName());
		String[] placeHolder = {DViewConstant.Common.LENGTH_MIN.toString(), DViewConstant.Common.LENGTH_MAX.toString()};
		String message = messageSource.getMessage("common.name.length", placeHolder, locale);
		throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.length", Lists.newArrayList(placeHolder));
	    }
	}

	return Utils.success(null);
    }

    /**
     * Returns DTOs built from the inputs before they were written, not rows read back from the
     * database.
     */
    @Override
    public Result<VendorTemplates> addVendors(List<VendorTemplate> inputs) throws Exception {
	Utils.checkVisitorCanAccess(this.getUserId(), this.systemInfoConfig.getAccessMode());

	// This call must come before checkAddVendorsAttrs. It assigns UUIDs to id-less inputs, and it
	// rejects names, OIDs or ids repeated within the batch, which the per-entry database checks
	// cannot see.
	this.checkVendorsRepeat(inputs);

	List<VendorTemplateDTO> vendorTemplateDTOS = Lists.newArrayList();
	this.checkAddVendorsAttrs(inputs, vendorTemplateDTOS);

	// The whole list is written in one call, and only after every entry has passed validation.
	this.vendorTemplateDBService.createVendorTemplates(inputs);

	VendorTemplates vendorTemplates = new VendorTemplates();
	vendorTemplates.setVendors(vendorTemplateDTOS);

	return Utils.success(vendorTemplates);
    }

    /**
     * Validates a single update entry and appends its DTO. An id generated by checkVendorsRepeat
     * for an input that arrived without one matches no stored row, so such an entry ends in the
     * data-not-exist error.
     */
    private Result<Void> checkUpdateVendorsAttrs(VendorTemplate input, List<VendorTemplateDTO> vendorTemplateDTOS) throws Exception {
	Locale locale = LocaleContextHolder.getLocale();
	if (input == null) {
	    log.error("Vendor is null, -{}", Utils.getLineInfo());
	    String message = messageSource.getMessage("common.param.empty", null, locale);
	    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
	}

	if (Utils.isEmpty(input.getVendorName())) {
	    log.error("Vendor name is null, -{}", Utils.getLineInfo());
	    String message = messageSource.getMessage("common.name.empty", null, locale);
	    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
	}

	if (Utils.isEmpty(input.getOid())) {
	    log.error("Vendor oid is null, -{}", Utils.getLineInfo());
	    String message = messageSource.getMessage("vendor.oid.empty", null, locale);
	    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "vendor.oid.empty", null);
	}

	// The name length bounds are the same inclusive ones used when adding.
	if ((input.getVendorName().length() >= DViewConstant.Common.LENGTH_MIN) && input.getVendorName().length() <= DViewConstant.Common.LENGTH_MAX) {
	    if (!this.templateUtils.checkOid(input.getOid())) {
		log.error("Input oid is invalid, -{}", Utils.getLineInfo());
		String message = messageSource.getMessage("vendor.oid.invalid", null, locale);
		throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "vendor.oid.invalid", null);
	    }

            /* check the oid is not used by another vendor */
	    VendorTemplate vendorTemplateByOID = new VendorTemplate();
	    // Unlike the add probe, this one carries the id. checkOidExist then accepts a vendor that
	    // keeps its own OID and rejects only an OID held by a different vendor.
	    vendorTemplateByOID.setVendorTemId(input.getVendorTemId());
	    vendorTemplateByOID.setOid(input.getOid());
	    this.checkOidExist(vendorTemplateByOID);

            /* get data from db */
	    VendorTemplate vendorTemplateDB = this.vendorTemplateDBService.queryVendorTemplateById(input.getVendorTemId());

	    // The stored row is looked up after the OID check. An unknown id therefore fails on an OID
	    // clash first, if there is one.
	    if (vendorTemplateDB != null) {
                /* update createTime and updateTime */
		input.setCreateTime(vendorTemplateDB.getCreateTime());
		// The original creation time is copied from the stored row, so an update never resets it;
		// only updateTime moves.
		input.setUpdateTime(new Date());

                /* save dto data */
		VendorTemplateDTO vendorTemplateDTO = AssemblerUtils.vendorTemplateDtoAssembler.toDto(input);
		vendorTemplateDTOS.add(vendorTemplateDTO);
	    } else {
		log.error("VendorTemplate update dose not exist in db, by id VendorId");
		String message = messageSource.getMessage("common.data.not.exist", null, locale);
		throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
	    }
	} else {
	    log.error("Vendor name's length is not between {} and {}, -{}", DViewConstant.Common.LENGTH_MIN, DViewConstant.Common.LENGTH_MAX, input.getVendorName());
	    String[] placeHolder = {DViewConstant.Common.LENGTH_MIN.toString(), DViewConstant.Common.LENGTH_MAX.toString()};
	    String message = messageSource.getMessage("common.name.length", placeHolder, locale);
	    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.length", Lists.newArrayList(placeHolder));
	}

	return Utils.success(null);
    }

    @Override
    public Result<VendorTemplates> updateVendors(List<VendorTemplate> inputs) throws Exception {
	Utils.checkVisitorCanAccess(this.getUserId(), this.systemInfoConfig.getAccessMode());

	// The same batch-level duplicate check as in add, which also fills in missing ids.
	this.checkVendorsRepeat(inputs);
	List<VendorTemplateDTO> vendorTemplateDTOS = Lists.newArrayList();

	// All entries are validated before the update call below, so a failure in any one of them
	// aborts the whole batch.
	for (VendorTemplate input : inputs) {

	    this.checkUpdateVendorsAttrs(input, vendorTemplateDTOS);
	}

	this.vendorTemplateDBService.updateVendorTemplates(inputs);

        /* update Vendor Name in templates that Vendor owned */
	for (VendorTemplate vendorTemplate : inputs) {
	    // Device templates keep their own copy of the vendor name. They are found by vendor id, so
	    // they can still be reached after the vendor name has changed and then overwritten with
	    // it.
	    List<DeviceTemplate> deviceTemplates = this.deviceTemplateDBService.queryAllByVendorId(vendorTemplate.getVendorTemId());
	    if (!Utils.isEmpty(deviceTemplates)) {
		for (DeviceTemplate deviceTemplate : deviceTemplates) {
		    deviceTemplate.setVendorId(vendorTemplate.getVendorTemId());
		    deviceTemplate.setVendorName(vendorTemplate.getVendorName());
		}
		// Each vendor's device templates are saved in one batch call, and vendors without any are
		// skipped.
		this.deviceTemplateDBService.updateDeviceTemplates(deviceTemplates);
	    }
	}

	VendorTemplates vendorTemplates = new VendorTemplates();
	vendorTemplates.setVendors(vendorTemplateDTOS);

	return Utils.success(vendorTemplates);
    }

    /**
     * Filters and guards the ids passed to removal. Ids with no stored vendor are collected and
     * then removed from the caller's own list, so they are skipped silently rather than reported.
     * A stored vendor that is still referenced aborts the whole removal.
     */
    private Result<Void> checkRemoveVendorsAttrs(List<String> ids) throws Exception {
	Locale locale = LocaleContextHolder.getLocale();
	List<String> dataMissIds = Lists.newArrayList();
	for (String id : ids) {
	    VendorTemplate vendorTemplate = this.vendorTemplateDBService.queryVendorTemplateById(id);
	    if (vendorTemplate == null) {
		dataMissIds.add(id);
	    } else { // check if vendor has relation with other element
		// checkElementRelates throws its own detailed error when the vendor is referenced, so the
		// error thrown below is never the one a caller sees from that path.
		Result<Void> checkElementRelation = this.checkElementRelates(vendorTemplate);
		if (!checkElementRelation.isSuccess()) {
		    String message = messageSource.getMessage("common.data.used", null, locale);
		    throw new ServiceException(DViewError.ErrorTag.Resource_Denied, message, "common.data.used", null);
		}
	    }
	}

	// The ids are stripped only after the loop, because removing items while the for-each loop is
	// still running would fail.
	ids.removeAll(dataMissIds);

	return Utils.success(null);
    }

    /**
     * Throws on a null or empty id list. A list whose ids are all unknown passes, is emptied by
     * checkRemoveVendorsAttrs, and is then passed to delete with nothing in it.
     */
    @Override
    public Result<Void> removeVendor(List<String> ids) throws Exception {
	Utils.checkVisitorCanAccess(this.getUserId(), this.systemInfoConfig.getAccessMode());

	Locale locale = LocaleContextHolder.getLocale();
	if (Utils.isEmpty(ids)) {
	    log.error("Please input the vendor template id.{}", Utils.getLineInfo());
	    String message = messageSource.getMessage("common.id.empty", null, locale);
	    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
	}

	// Validation happens before the delete, and the delete receives the list as this call has
	// trimmed it.
	this.checkRemoveVendorsAttrs(ids);

	this.vendorTemplateDBService.deleteVendorTemplates(ids);

	return Utils.success(null);
    }

    /**
     * 描述：当前vendor模板被引用的情况
     */
    private Result<Void> checkElementRelates(VendorTemplate vendorTemplate) {
	// Checks four kinds of dependents in turn: device, monitor, config, then attribute templates.
	// It throws at the first kind that has entries, so later kinds are not checked. The message
	// argument is the kind followed by the comma-joined names; for two devices with models M1 and
	// M2 it builds "device template M1,M2," and then cuts the last comma.
	Locale locale = LocaleContextHolder.getLocale();
	DeviceTemplate template = new DeviceTemplate();
	template.setVendorName(vendorTemplate.getVendorName());
	// Device templates are matched by vendor name here, while the three checks below match by
	// vendor id.
	List<DeviceTemplate> deviceTemplateList = this.deviceTemplateDBService.queryAllByVendorName(template);
	if (!Utils.isEmpty(deviceTemplateList)) {
	    String[] str = new String[1];
	    // A single match is named directly. Several matches are joined and have the trailing comma
	    // removed.
	    if (deviceTemplateList.size() > 1) {
		String s = "device template ";
		for (DeviceTemplate deviceTemplate : deviceTemplateList) {
		    s += deviceTemplate.getModelName() + ",";
		}
		str[0] = s.substring(0, s.length() - 1);
	    } else {
		str[0] = "device template " + deviceTemplateList.get(0).getModelName();
	    }
	    log.error("Operation failed, -{}", Utils.getLineInfo());
	    String message = messageSource.getMessage("template.delete.invalid", str, locale);
	    throw new ServiceException(DViewError.ErrorTag.Resource_Denied, message, "template.delete.invalid", Lists.newArrayList(str));
	}

	// Monitor and config templates keep the vendor name they were saved with, which a rename does
	// not change, so they are looked up by the vendor id.
	List<MonitorTemplate> monitorTemplateList = this.monitorTemplateDBService.queryByCategoryNameAndVendorId(null, vendorTemplate.getVendorTemId());
	if (!Utils.isEmpty(monitorTemplateList)) {
	    String[] str = new String[1];
	    String s = "monitor template ";
	    if (monitorTemplateList.size() > 1) {
		for (MonitorTemplate m : monitorTemplateList) {
		    s += (m.getMonitorName() + ",");
		}
		str[0] = s.substring(0, s.length() - 1);
	    } else {
		str[0] = s + monitorTemplateList.get(0).getMonitorName();
	    }
	    log.error("Operation failed, -{}", Utils.getLineInfo());
	    String message = messageSource.getMessage("template.delete.invalid", str, locale);
	    throw new ServiceException(DViewError.ErrorTag.Resource_Denied, message, "template.delete.invalid", Lists.newArrayList(str));
	}

	// Config templates are loaded in full and filtered in memory. equals is called on the vendor's
	// id, so a config with a null vendor id simply does not match.
	List<ConfigurationTemplate> configurationTemplateList = this.configTemplateDBService.queryAll().stream()
		.filter(c -> vendorTemplate.getVendorTemId().equals(c.getVendorId())).collect(Collectors.toList());
	if (!Utils.isEmpty(configurationTemplateList)) {
	    String[] str = new String[1];
	    String s = "config template ";
	    // The joining here works as in the device check, but the "config template " prefix is put
	    // in s before the branch.
	    if (configurationTemplateList.size() > 1) {
		for (ConfigurationTemplate c : configurationTemplateList) {
		    s += c.getConfigName() + ",";
		}
		str[0] = s.substring(0, s.length() - 1);
	    } else {
		str[0] = s + configurationTemplateList.get(0).getConfigName();
	    }
	    log.error("Operation failed, -{}", Utils.getLineInfo());
	    String message = messageSource.getMessage("template.delete.invalid", str, locale);
	    throw new ServiceException(DViewError.ErrorTag.Resource_Denied, message, "template.delete.invalid", Lists.newArrayList(str));
	}

	// Like the monitor and config checks, this lookup uses the vendor id, so a rename does not
	// affect it.
	List<AttributeTemplate> attributeTemplates = this.attributeTemplateDBService.queryTemplatesByVendorId(vendorTemplate.getVendorTemId());
	if (!Utils.isEmpty(attributeTemplates)) {
	    String[] str = new String[1];
	    String s = "attribute template ";
	    if (attributeTemplates.size() > 1) {
		for (AttributeTemplate attributeTemplate : attributeTemplates) {
		    s += attributeTemplate.getName() + ",";
		}
		str[0] = s.substring(0, s.length() - 1);
	    } else {
		str[0] = s + attributeTemplates.get(0).getName();
	    }
	    log.error("Operation failed, -{}", Utils.getLineInfo());
	    String message = messageSource.getMessage("template.delete.invalid", str, locale);
	    throw new ServiceException(DViewError.ErrorTag.Resource_Denied, message, "template.delete.invalid", Lists.newArrayList(str));
	}

	return Utils.success(null);
    }

    /**
     * Rejects an empty id, then converts whatever the id lookup returns.
     */
    @Override
    public Result<VendorTemplateDTO> showVendor(String id) throws Exception {
	Locale locale = LocaleContextHolder.getLocale();
	if (Utils.isEmpty(id)) {
	    log.error("Please input the vendor template id.{}", Utils.getLineInfo());
	    String message = messageSource.getMessage("common.id.empty", null, locale);
	    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
	}
	VendorTemplate vendorTemplate = this.vendorTemplateDBService.queryVendorTemplateById(id);
	VendorTemplateDTO vendorTemplateDTO = AssemblerUtils.getVendorTemplateDtoAssembler().toDto(vendorTemplate);
	return Utils.success(vendorTemplateDTO);
    }

    @Override
    public Result<VendorTemplates> listVendors() {
	// A null result from the query is treated as an empty list, and the result still wraps an
	// empty vendor list.
	List<VendorTemplate> vendorTemplateList = this.vendorTemplateDBService.queryAll();
	List<VendorTemplateDTO> vendorTemplateDTOS = Lists.newArrayList();
	if (vendorTemplateList != null) {
	    for (VendorTemplate vendorTemplate : vendorTemplateList) {
		VendorTemplateDTO vendorTemplateDTO = AssemblerUtils.getVendorTemplateDtoAssembler().toDto(vendorTemplate);
		// A missing OID is shown as "-" in this list only; the paged listing below leaves it null.
		if (vendorTemplateDTO.getOid() == null) {
		    vendorTemplateDTO.setOid("-");
		}
		vendorTemplateDTOS.add(vendorTemplateDTO);
	    }
	}
	VendorTemplates vendorTemplates = new VendorTemplates();
	vendorTemplates.setVendors(vendorTemplateDTOS);
	return Utils.success(vendorTemplates);
    }

    @Override
    public Result<Map<String, Object>> listVendorsByPage(PageUtils<VendorTemplate> pageUtils) {
	List<VendorTemplate> vendorTemplateList = this.vendorTemplateDBService.queryVendorTemplates(pageUtils.getEntity(), pageUtils.getPageSize(), pageUtils.getPageNo(), pageUtils.getSorts());
	Long cnt = this.vendorTemplateDBService.queryCount(pageUtils.getEntity());

	Map<String, Object> objectMap = new HashMap<String, Object>();
	// Null count and null list are both normalized, so the map always holds an empty list and a
	// total of 0 rather than nulls.
	if (cnt == null) {
	    cnt = 0l;
	}
	if (vendorTemplateList == null) {
	    vendorTemplateList = Lists.newArrayList();
	}

	List<VendorTemplateDTO> vendorTemplateDTOS = Lists.newArrayList();

	for (VendorTemplate vendor : vendorTemplateList) {
	    VendorTemplateDTO templateDTO = AssemblerUtils.getVendorTemplateDtoAssembler().toDto(vendor);
	    vendorTemplateDTOS.add(templateDTO);
	}
	// The map keys "vendors" and "total" are the names the response carries.
	objectMap.put("vendors", vendorTemplateDTOS);
	objectMap.put("total", cnt);
	return Utils.success(objectMap);
    }

    /**
     * Accepts an OID that no stored vendor has, or one held by the vendor whose id the probe
     * carries. A probe without an id, as built during add, is rejected whenever the OID exists at
     * all. The method throws on a clash, so its return value is always success.
     */
    private Result<Void> checkOidExist(VendorTemplate input) {
	Locale locale = LocaleContextHolder.getLocale();
	final VendorTemplate vendorTemplate = this.vendorTemplateDBService.queryByOid(input.getOid());
	if (vendorTemplate == null) {
	    return Utils.success(null);
	} else {
	    if (Utils.isEmpty(input.getVendorTemId())) {
		log.error("Oid has exists in db, -{}", Utils.getLineInfo());
		String message = messageSource.getMessage("common.data.exists", null, locale);
		throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
	    }
	    // On update this is what allows a vendor to keep its own OID while rejecting one taken
	    // from a different vendor.
	    if (!input.getVendorTemId().equals(vendorTemplate.getVendorTemId())) {
		log.error("Oid has exists in db!", Utils.getLineInfo());
		String message = messageSource.getMessage("common.data.exists", null, locale);
		throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "common.data.exists", null);
	    }
	}

	return Utils.success(null);
    }

    @Override
    public List<VendorTemplate> queryByName(VendorTemplate template) {
	return this.vendorTemplateDBService.queryAllByVendorName(template);
    }

    /**
     * Mutates its input: every entry without an id receives a random UUID, which later validation
     * and the stored row both use. Null names and null OIDs are rejected here, before the
     * per-entry checks.
     */
    public Result<Void> checkVendorsRepeat(List<VendorTemplate> vendorTemplates) {
	Locale locale = LocaleContextHolder.getLocale();
	List<String> vendorNameList = Lists.newArrayList();
	List<String> oidList = Lists.newArrayList();
	List<String> vendorTempIdList = Lists.newArrayList();
	for (VendorTemplate vendorTemplate : vendorTemplates) {
	    if (vendorTemplate.getVendorName() != null) {
		vendorNameList.add(vendorTemplate.getVendorName());
	    } else {
		log.error("Please input the template name, -{}", Utils.getLineInfo());
		String message = messageSource.getMessage("common.name.empty", null, locale);
		throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
	    }
	    if (vendorTemplate.getOid() != null) {
		oidList.add(vendorTemplate.getOid());
	    } else {
		log.error("Please input the oid, -{}", Utils.getLineInfo());
		String message = messageSource.getMessage("vendor.oid.empty", null, locale);
		throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "vendor.oid.empty", null);
	    }
	    if (vendorTemplate.getVendorTemId() != null) {
		vendorTempIdList.add(vendorTemplate.getVendorTemId());
	    } else {
		vendorTemplate.setVendorTemId(UUID.randomUUID().toString());
		vendorTempIdList.add(vendorTemplate.getVendorTemId());
	    }
	}

	// Comparing distinct counts with the batch size catches any repeat. For names A, B, A, the
	// distinct count is 2, which is less than 3, so the batch is rejected. Only exact repeats
	// within the batch count; clashes with stored rows are checked per entry later.
	if (vendorNameList.stream().distinct().count() < vendorTemplates.size() ||
		oidList.stream().distinct().count() < vendorTemplates.size() ||
		vendorTempIdList.stream().distinct().count() < vendorTemplates.size()) {
	    log.error("data repeats, -{}", Utils.getLineInfo());
	    String message = messageSource.getMessage("common.data.duplicated", null, locale);
	    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.duplicated", null);
	}
	return Utils.success(null);
    }
}
