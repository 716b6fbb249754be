/*
 * Imports, exports, checks and removes attribute, configuration, monitor, panel and device
 * templates for the web API, handing storage work to the template services and database services.
 * Built-in templates are loaded from a server path by JsonUtils.buildTemplates, and the
 * BuildInTemplates cache is then cleared; deleting built-ins reads that cache to collect the ids
 * to remove. Uploads pass size, type, suffix and emptiness checks before
 * JsonUtils.parseTemplateFile yields an UploadTemplatesCache, whose per-type DTOs go to
 * TemplateMgr. Export fetches DTOs through TemplateMgr and writes them as a pretty-printed JSON
 * attachment, and a separate routine rewrites stored Trap and Syslog configuration templates in
 * place.
 */
package com.drarano.dview8.webapi.service.template.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.template.TemplateDTO;
import com.drarano.dview8.common.enums.OperActionTypeEnum;
import com.drarano.dview8.common.enums.OperObjectTypeEnum;
import com.drarano.dview8.common.enums.TemplateEnum;
import com.drarano.dview8.common.model.log.UserLog;
import com.drarano.dview8.common.model.template.AttributeTemplate;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.DeviceTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.model.template.config.RelationalConfigItem;
import com.drarano.dview8.common.model.user.LoginUser;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.log.UserLogPersistence;
import com.drarano.dview8.database.service.template.AttributeTemplateDBService;
import com.drarano.dview8.database.service.template.ConfigurationTemplateDBService;
import com.drarano.dview8.database.service.template.DeviceTemplateDBService;
import com.drarano.dview8.database.service.template.MonitorTemplateDBService;
import com.drarano.dview8.database.service.template.PanelTemplateDBService;
import com.drarano.dview8.webapi.base.cache.BuildInTemplates;
import com.drarano.dview8.webapi.base.cache.UploadTemplatesCache;
import com.drarano.dview8.webapi.dto.input.template.TemplateInDto;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.service.template.AttributeTemplateService;
import com.drarano.dview8.webapi.service.template.ConfigureTemplateService;
import com.drarano.dview8.webapi.service.template.DeviceTemplateService;
import com.drarano.dview8.webapi.service.template.MonitorTemplateService;
import com.drarano.dview8.webapi.service.template.TemplateBuild;
import com.drarano.dview8.webapi.utils.JsonUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
public class TemplateBuildImpl extends AbstractAuthorityService implements TemplateBuild {

	private static final Logger log = LoggerFactory.getLogger(TemplateBuildImpl.class);
	@Autowired
	private AttributeTemplateService attributeTemplateService;
	@Autowired
	private AttributeTemplateDBService attributeTemplateDBService;
	@Autowired
	private ConfigureTemplateService configTemplateService;
	@Autowired
	private ConfigurationTemplateDBService configTemplateDBService;
	@Autowired
	private MonitorTemplateService monitorTemplateService;
	@Autowired
	private MonitorTemplateDBService monitorTemplateDBService;
	@Autowired
	private DeviceTemplateService deviceTemplateService;
	/**
	 * Resolves every user-facing error text below against the locale taken from
	 * LocaleContextHolder at the start of each public method.
	 */
	@Autowired
	private MessageSource messageSource;
	@Autowired
	private PanelTemplateDBService panelTemplateDBService;
	@Autowired
	private DeviceTemplateDBService deviceTemplateDBService;
	@Autowired
	private UserLogPersistence userLogPersistence;
	/**
	 * Does the type-specific work for export (getTemplateDTO) and for upload (one upload method
	 * per template type).
	 */
	@Autowired
	private TemplateMgr templateMgr;
	@Autowired
	private SystemInfoConfig systemInfoConfig;

	/**
	 * Rejects an empty path with a localized INVALID_VALUE error. Otherwise it loads the
	 * templates, adds the VLAN monitor template to switch device templates, then clears
	 * BuildInTemplates. The list filled by JsonUtils.buildTemplates is returned unchanged.
	 */
	@Override
	public List<String> buildInTemplate(String path) {
		Locale locale = LocaleContextHolder.getLocale();
		if (Utils.isEmpty(path)) {
			log.error("Path is empty.");
			String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
		List<String> result = new ArrayList<String>();
		com.drarano.dview8.webapi.utils.JsonUtils.buildTemplates(path, result);
		// Runs after the build so that switch device templates loaded from the path also get the
		// VLAN monitor id.
		includeVlan2DevTemplate();
		// Cleared last, so the next read of BuildInTemplates reflects both the build and the
		// switch update.
		BuildInTemplates.clearCache();
		return result;
	}

	/**
	 * Appends the id "802.1Q VLAN_Common" to the monitor template id list of every stored device
	 * template whose category is "Switch", then saves them all in one update call. An update
	 * failure is printed and swallowed, so buildInTemplate still clears the cache and returns its
	 * result.
	 */
	private void includeVlan2DevTemplate() {
		List<DeviceTemplate> tempUpdate = deviceTemplateDBService.queryAllByDeviceCategory("Switch");
		for (DeviceTemplate devTem : tempUpdate) {
			List<String> monitorTemIds = devTem.getMonitorTemplateIds();
			monitorTemIds.add("802.1Q VLAN_Common");
		}
		try {
			deviceTemplateService.updateDeviceTemplates(tempUpdate);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Validates the path as buildInTemplate does and runs JsonUtils.buildTemplates to fill the
	 * returned list. It then removes, by type, every template that BuildInTemplates currently
	 * holds. Device templates go first, then attribute, monitor and configuration templates, and
	 * the cache is cleared at the end.
	 */
	@Override
	public List<String> deleteBuildInTemplate(String path) throws Exception {
		Locale locale = LocaleContextHolder.getLocale();
		if (Utils.isEmpty(path)) {
			log.error("Path is empty.");
			String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
		List<String> result = new ArrayList<String>();
		com.drarano.dview8.webapi.utils.JsonUtils.buildTemplates(path, result);

		log.info("**Start to Delete Device Template.**");
		// Device templates carry monitor template ids, so they are removed before the monitor
		// templates they point to. Unlike the three steps after it, this step logs its failure
		// instead of throwing it.
		deleteDeviceTemplate();

		log.info("**Start to deleteAttributeTemplate.**");
		// An exception from this step or the two after it propagates out of the method, which
		// leaves the later steps undone and the cache not cleared.
		deleteAttributeTemplate();

		log.info("**Start to deleteMonitorTemplate.**");
		deleteMonitorTemplate();

		log.info("**Start to deleteConfigTemplate.**");
		deleteConfigTemplate();

		BuildInTemplates.clearCache();

		return result;
	}

	/**
	 * Collects the ids of all cached built-in attribute templates. The service is called only when
	 * at least one id was found, so an empty or missing cache map makes this a no-op.
	 */
	private void deleteAttributeTemplate() throws Exception {
		List<String> ids = Lists.newArrayList();
		Map<String, AttributeTemplate> attributeTemplates = BuildInTemplates.getAttributeTemplates();
		if (!Utils.isEmpty(attributeTemplates)) {
			for (AttributeTemplate template : attributeTemplates.values()) {
				ids.add(template.getId());
			}
		}
		if (!Utils.isEmpty(ids)) {
			attributeTemplateService.removeByIds(ids);
		}
	}

	/**
	 * Same pattern as deleteAttributeTemplate, keyed by getMonitorTemId and removed through the
	 * monitor template service.
	 */
	private void deleteMonitorTemplate() throws Exception {
		List<String> ids = Lists.newArrayList();
		Map<String, MonitorTemplate> monitorTemplates = BuildInTemplates.getMonitorTemplates();
		if (!Utils.isEmpty(monitorTemplates)) {
			for (MonitorTemplate template : monitorTemplates.values()) {
				ids.add(template.getMonitorTemId());
			}
		}
		if (!Utils.isEmpty(ids)) {
			monitorTemplateService.removeMonitorTemplate(ids);
		}
	}


	/**
	 * Same pattern, keyed by getConfigId and removed through the configuration template service.
	 */
	private void deleteConfigTemplate() throws Exception {
		List<String> ids = Lists.newArrayList();
		Map<String, ConfigurationTemplate> configTemplates = BuildInTemplates.getConfigTemplates();
		if (!Utils.isEmpty(configTemplates)) {
			for (ConfigurationTemplate template : configTemplates.values()) {
				ids.add(template.getConfigId());
			}
		}
		if (!Utils.isEmpty(ids)) {
			configTemplateService.removeConfigurationTemplate(ids);
		}
	}

	/**
	 * Same id collection as the other delete helpers. A removal failure is logged with
	 * Utils.getErrorMsg and not rethrown, so the caller goes on to delete the other template
	 * types.
	 */
	private void deleteDeviceTemplate() {
		List<String> ids = Lists.newArrayList();
		Map<String, DeviceTemplate> deviceTemplates = BuildInTemplates.getDeviceTemplates();
		if (!Utils.isEmpty(deviceTemplates)) {
			for (DeviceTemplate template : deviceTemplates.values()) {
				ids.add(template.getDeviceTemId());
			}
		}
		if (!Utils.isEmpty(ids)) {
			try {
				deviceTemplateService.removeDeviceTemplate(ids);
			} catch (Exception e) {
				log.error("Delete DeviceTemplates failed-{}", Utils.getErrorMsg(e));
			}
		}
	}

	/**
	 * Requires a DTO whose type is one of TemplateEnum.getList() and whose id list is non-empty.
	 * If TemplateMgr finds nothing for those ids, a localized "data not exist" error is thrown.
	 * The result is written as "<type>.json".
	 */
	@Override
	public void exportTemplateFile(TemplateInDto templateInDto, HttpServletResponse response) throws Exception {
		Locale locale = LocaleContextHolder.getLocale();
		if (null == templateInDto || !TemplateEnum.getList().contains(templateInDto.getType())
				|| Utils.isEmpty(templateInDto.getIds())) {
			log.error("Param is invalid.");
			String message = messageSource.getMessage("common.param.check.failed", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
		}

		String type = templateInDto.getType();
		List<String> ids = templateInDto.getIds();
		// Ids that match no template simply yield fewer DTOs. Only an entirely empty result is
		// treated as an error.
		List<TemplateDTO> templateList = templateMgr.getTemplateDTO(ids, type);
		if (Utils.isEmpty(templateList)) {
			log.error("Ids is invalid.");
			String message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
		}

		// Wraps the DTO list under a single key equal to the type. For type T and two templates
		// the body is {"T":[{...},{...}]}.
		JSONObject node = new JSONObject();
		JSONArray array = JSONArray.parseArray(Utils.obj2JsonStr(templateList));
		node.put(type, array);
		String base = node.toJSONString();

		// Jackson re-parses the fastjson text into generic maps and lists only to pretty-print it;
		// the data itself is not changed.
		ObjectMapper mapper = new ObjectMapper();
		Object obj = mapper.readValue(base, Object.class);
		String formatted = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(obj);
		try {
			// headers must be set before the body may commit the response
			String utf = "UTF-8";
			response.setContentType("application/ms-txt.numberformat:@");
			response.setCharacterEncoding(utf);
			response.setHeader("Pragma", "public");
			response.setHeader("Cache-Control", "max-age=30");
			response.setHeader("Content-Disposition", "attachment; filename=" + type + ".json");

			OutputStream outputStream = response.getOutputStream();
			// Bytes are encoded as UTF-8 to match the character encoding declared above. Only
			// IOException is translated into a localized SYSTEM_TIPS error.
			outputStream.write(formatted.getBytes(Charset.forName("utf-8")));
		} catch (IOException e) {
			log.error("Export file failed: -{}", Utils.getErrorMsg(e));
			String message = messageSource.getMessage("file.export.error", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.export.error", null);
		}
	}

	/**
	 * Dry run of an upload. It applies the same checks and parsing as uploadTemplates, then
	 * returns the ids in the file that already exist in the database for the given type, without
	 * writing anything. Example: the file holds ids a and b and the database has a non-built-in a,
	 * so the result is [a]. If a were built in, the call throws instead.
	 */
	@Override
	public List<String> checkTemplateFile(MultipartFile file, String templateType) throws Exception {
		Locale locale = LocaleContextHolder.getLocale();

		// The limit is 200 * 1024 * 1024 = 209,715,200 bytes; a file of exactly that size passes.
		if (file.getSize() > 200 * 1024 * 1024) {
			log.error("Call service /upload/templates failed.");
			String message = messageSource.getMessage("maintenance.file.size.over.200MB", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "maintenance.file.size.over.200MB", null);
		}

		checkTemplateFile(file, templateType, locale);

		UploadTemplatesCache parseRs = JsonUtils.parseTemplateFile(file, templateType);
		// A file that parses but yields no template ids is reported as a parse error as well.
		if (null == parseRs || Utils.isEmpty(parseRs.getTemplateIds())) {
			log.error("Call service /upload/templates failed.");
			String message = messageSource.getMessage("file.parse.error", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null);
		}

		List<String> rs = new ArrayList<>();
		List<String> inputIds = parseRs.getTemplateIds();
		// templateType already passed the private checkTemplateFile, so it names one of the
		// TemplateEnum values handled by this switch.
		TemplateEnum templateEnum = TemplateEnum.valueBy(templateType);
		switch (templateEnum) {
			case ATTRIBUTE_TEMPLATES:
				List<AttributeTemplate> attributeTemplates = attributeTemplateDBService
						.queryAttributeTemplateIn(inputIds);
				if (!Utils.isEmpty(attributeTemplates)) {
					for (AttributeTemplate template : attributeTemplates) {
						// The first built-in match aborts the whole check. Ids gathered before it
						// are discarded along with the exception.
						if (template.getIsBuiltIn()) {
							log.error("Duplicated template id and the duplicated template in DB is default.");
							String message = messageSource.getMessage("template.id.invalid", null, locale);
							throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "template.id.invalid", null);
						}
						rs.add(template.getId());
					}
				}
				break;
			case CONFIG_TEMPLATES:
				List<ConfigurationTemplate> configTemplates = configTemplateDBService
						.queryConfigurationTemplateIn(inputIds);
				if (!Utils.isEmpty(configTemplates)) {
					for (ConfigurationTemplate template : configTemplates) {
						if (template.getIsBuiltIn()) {
							log.error("Duplicated template id and the duplicated template in DB is default.");
							String message = messageSource.getMessage("template.id.invalid", null, locale);
							throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "template.id.invalid", null);
						}
						rs.add(template.getConfigId());
					}
				}
				break;
			case MONITOR_TEMPLATES:
				List<MonitorTemplate> monitorTemplates = monitorTemplateDBService.queryMonitorTemplateIn(inputIds);
				if (!Utils.isEmpty(monitorTemplates)) {
					for (MonitorTemplate template : monitorTemplates) {
						if (template.getIsBuiltIn()) {
							log.error("Duplicated template id and the duplicated template in DB is default.");
							String message = messageSource.getMessage("template.id.invalid", null, locale);
							throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "template.id.invalid", null);
						}
						rs.add(template.getMonitorTemId());
					}
				}
				break;
			case PANEL_TEMPLATES:
				List<PanelTemplate> panelTemplates = panelTemplateDBService.queryPanelTemplateIn(inputIds);
				if (!Utils.isEmpty(panelTemplates)) {
					for (PanelTemplate template : panelTemplates) {
						if (template.getIsBuiltIn()) {
							log.error("Duplicated template id and the duplicated template in DB is default.");
							String message = messageSource.getMessage("template.id.invalid", null, locale);
							throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "template.id.invalid", null);
						}
						rs.add(template.getPanelId());
					}
				}
				break;
			case DEVICE_TEMPLATES:
				List<DeviceTemplate> deviceTemplates = deviceTemplateDBService.queryDeviceTemplateIn(inputIds);
				if (!Utils.isEmpty(deviceTemplates)) {
					for (DeviceTemplate template : deviceTemplates) {
						if (template.getIsBuiltIn()) {
							log.error("Duplicated template id and the duplicated template in DB is default.");
							String message = messageSource.getMessage("template.id.invalid", null, locale);
							throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "template.id.invalid", null);
						}
						rs.add(template.getDeviceTemId());
					}
				}
				break;
			default:
				break;
		}

		return rs;
	}

	/**
	 * Uploads one template file. The visitor-access check runs before anything else, then the size
	 * limit, the private file checks and parsing, the same as in checkTemplateFile. Saving is
	 * handed to the TemplateMgr method for the type, and a user log entry is written only when a
	 * logged-in principal exists. An unmatched type leaves the result empty.
	 */
	@Override
	public List<String> uploadTemplates(MultipartFile file, String templateType, boolean isBuiltin) throws Exception {
		Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

		Locale locale = LocaleContextHolder.getLocale();

		if (file.getSize() > 200 * 1024 * 1024) {
			log.error("Call service /upload/templates failed.");
			String message = messageSource.getMessage("maintenance.file.size.over.200MB", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "maintenance.file.size.over.200MB", null);
		}

		checkTemplateFile(file, templateType, locale);

		UploadTemplatesCache parseRs = JsonUtils.parseTemplateFile(file, templateType);
		if (null == parseRs || Utils.isEmpty(parseRs.getTemplateIds())) {
			log.error("Call service /upload/templates failed.");
			String message = messageSource.getMessage("file.parse.error", null, locale);
			throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "file.parse.error", null);
		}

		List<String> templateIds = parseRs.getTemplateIds();
		List<String> categoryIds = parseRs.getCategoryIds();
		List<String> vendorIds = parseRs.getVendorIds();
		List<String> rs = new ArrayList<>();
		TemplateEnum templateEnum = TemplateEnum.valueBy(templateType);
		switch (templateEnum) {
			case ATTRIBUTE_TEMPLATES:
				// isBuiltin is passed through unchanged to every TemplateMgr upload method.
				// Category, vendor and device type ids from the parse are passed only to the types
				// whose methods take them.
				rs = templateMgr.uploadAttributeTemplate(parseRs.getAttributeDtos(), templateIds, categoryIds,
						isBuiltin);
				break;
			case CONFIG_TEMPLATES:
				rs = templateMgr.uploadConfigTemplate(parseRs.getConfigDtos(), templateIds, categoryIds, vendorIds,
						isBuiltin);
				break;
			case MONITOR_TEMPLATES:
				rs = templateMgr.uploadMonitorTemplate(parseRs.getMonitorDtos(), templateIds, categoryIds, vendorIds,
						isBuiltin);
				break;
			case PANEL_TEMPLATES:
				rs = templateMgr.uploadPanelTemplate(parseRs.getPanelTemplates(), templateIds, isBuiltin);
				break;
			case DEVICE_TEMPLATES:
				rs = templateMgr.uploadDeviceTemplate(parseRs.getDeviceAllDtos(), templateIds, categoryIds, vendorIds,
						parseRs.getDeviceTypeIds(), isBuiltin);
				break;
			default:
				break;
		}

		// Logging happens only after the upload returned without an exception, so failed uploads
		// leave no log entry.
		LoginUser userObject = (LoginUser) org.apache.shiro.SecurityUtils.getSubject().getPrincipal();
		if (userObject != null) {
			UserLog userLog = new UserLog();
			userLog.setUserId(userObject.getUserId());
			userLog.setSourceType(1);
			userLog.setOperObjectType(OperObjectTypeEnum.FILE);
			userLog.setOperActionType(OperActionTypeEnum.UPLOAD);
			// Each upload gets a fresh random object id rather than one of the template ids.
			userLog.setOperObjectId(Utils.getUUID());
			HashMap<String, String> params = new HashMap<String, String>();
			String fileName = file.getOriginalFilename();
			// Keeps only the part after the last backslash, so "C:\dir\t.json" is logged as
			// "t.json".
			if (fileName.contains("\\")) {
				fileName = fileName.substring(fileName.lastIndexOf("\\") + 1, fileName.length());
			}
			params.put("Name", fileName);
			userLog.setParams(params);
			userLogPersistence.createUserLog(userLog);
		}

		return rs;
	}

	/**
	 * upload builtin templates
	 *
	 * @param files        list of template files to be uploaded
	 * @param templateType type of file
	 * @param isBuiltin    isBuiltin
	 * @return combined results of uploading each file
	 * @throws Exception exception
	 */
	@Override
	public List<String> uploadBuiltinTemplates(List<MultipartFile> files, String templateType, boolean isBuiltin) throws Exception {
		// Files are uploaded one by one in list order. If one fails, the exception stops the loop,
		// while files already processed stay uploaded. A null list returns an empty list.
		List<String> rs = new ArrayList<String>();
		if (files != null) {
			for (MultipartFile file : files) {
				List<String> rs2 = uploadTemplates(file, templateType, isBuiltin);
				rs.addAll(rs2);
			}
		}
		return rs;
	}

	/**
	 * Checks run in a fixed order, so the first failure decides the error: type, then ".json"
	 * suffix, then emptiness. The suffix match is case-sensitive, so "t.JSON" is rejected. The
	 * accepted format is passed both as the message argument and as the exception parameter list.
	 */
	private void checkTemplateFile(MultipartFile file, String templateType, Locale locale) {
		if (Utils.isEmpty(templateType) || !TemplateEnum.getList().contains(templateType)) {
			log.error("TemplateType is invalid.");
			String message = messageSource.getMessage("template.type.invalid", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "template.type.invalid", null);
		}

		// 校验文件
		String suffix = ".json";
		if (!file.getOriginalFilename().endsWith(suffix)) {
			log.error("File format error,Please input json file.");
			String[] format = {"json"};
			String message = messageSource.getMessage("file.format.error", format, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "file.format.error", Lists.newArrayList(format));
		}

		if (file.isEmpty()) {
			log.error("File is empty.");
			String message = messageSource.getMessage("file.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "file.empty", null);
		}
	}

	/**
	 * Rejects an empty path, then returns whatever JsonUtils.verifyJsons puts in the list for that
	 * path. Nothing is saved and no cache is cleared.
	 */
	@Override
	public List<String> verifyJsons(String path) {
		Locale locale = LocaleContextHolder.getLocale();
		if (Utils.isEmpty(path)) {
			log.error("input is empty.{}", Utils.getLineInfo());
			String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
		List<String> result = new ArrayList<String>();
		com.drarano.dview8.webapi.utils.JsonUtils.verifyJsons(path, result);
		return result;
	}

	/**
	 * Rewrites stored configuration templates so that the IP-type field of Trap manager entries
	 * and Syslog server entries becomes a select box with the choices IPv4 (value "1") and IPv6
	 * (value "2"). It returns early when no configuration templates are stored.
	 */
	@Override
	public void buildTrapSyslogMonitorTemplate() {
		List<ConfigurationTemplate> configTemplates = configTemplateDBService.queryAll();
		if (Utils.isEmpty(configTemplates)) {
			return;
		}

		// One list instance is shared by every patched item across all templates.
		List<OIDEnumValue> enumValues = Lists.newArrayList();
		OIDEnumValue enumIpv4 = new OIDEnumValue();
		enumIpv4.setDescription("IPv4");
		enumIpv4.setId("IPv4");
		enumIpv4.setName("IPv4");
		enumIpv4.setValue("1");

		OIDEnumValue enumIpv6 = new OIDEnumValue();
		enumIpv6.setDescription("IPv6");
		enumIpv6.setId("IPv6");
		enumIpv6.setName("IPv6");
		enumIpv6.setValue("2");

		enumValues.add(enumIpv4);
		enumValues.add(enumIpv6);

		List<ConfigurationTemplate> configTemplateStore = Lists.newArrayList();
		for (ConfigurationTemplate template : configTemplates) {
			// A template is added to the store when its category matches and it has config items,
			// even if no item matching the names below is found. Templates of other categories are
			// not written back.
			if (template.getConfigCategory().equals("Trap")) {
				List<ConfigItem> configItems = template.getConfigItems();
				if (Utils.isEmpty(configItems)) {
					continue;
				}
				for (ConfigItem item : configItems) {
					if ("trapManagerEntry".equals(item.getName())) {
						// Entries without relational OIDs or without nested items are skipped, not
						// treated as errors.
						if (item.getRelationalOids() != null && item.getRelationalOids().getConfigItems() != null) {
							List<RelationalConfigItem> configItemCopys = item.getRelationalOids().getConfigItems();
							for (RelationalConfigItem relaItem : configItemCopys) {
								if ("trapManagerIpType".equals(relaItem.getName())) {
									relaItem.setComponentType("select");
									relaItem.setEnumValues(enumValues);
								}
							}
						}
					}
				}

				configTemplateStore.add(template);
			}

			if (template.getConfigCategory().equals("Syslog")) {
				List<ConfigItem> configItems = template.getConfigItems();
				// A template with no config items is left out of the update, as in the Trap
				// branch.
				if (Utils.isEmpty(configItems)) {
					continue;
				}
				for (ConfigItem item : configItems) {
					if ("sysLogServerEntry".equals(item.getName())) {
						if (item.getRelationalOids() != null && item.getRelationalOids().getConfigItems() != null) {
							List<RelationalConfigItem> configItemCopys = item.getRelationalOids().getConfigItems();
							for (RelationalConfigItem relaItem : configItemCopys) {
								if ("sysLogServerType".equals(relaItem.getName())) {
									relaItem.setComponentType("select");
									relaItem.setEnumValues(enumValues);
								}
							}
						}
					}
				}

				configTemplateStore.add(template);
			}
		}

		// Saves all collected templates in one call. If no template matched, the list passed is
		// empty.
		configTemplateDBService.updateConfigurationTemplates(configTemplateStore);
	}
}
