/*
 * Serves the MIB tree and MIB compiler REST endpoints under /dview8/api, each a thin wrapper over
 * MibCompileService guarded by a Shiro permission. Read endpoints query nodes, modules and loaded
 * MIBs; write endpoints insert nodes and modules, delete modules, accept an uploaded MIB file and
 * compile files named by path. Empty or missing input is rejected before the service is called by
 * throwing a ServiceException whose text is looked up in the request locale through MessageSource.
 * Service exceptions are handled in two ways: paged and plain module queries, trap listing,
 * inserts and lookup by name turn them into a SYSTEM_TIPS failure, while node listing, search,
 * delete, upload, compile and load listing let them propagate.
 */
package com.drarano.dview8.webapi.controller.mib;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.model.mib.MibModule;
import com.drarano.dview8.common.model.mib.MibNode;
import com.drarano.dview8.common.model.mib.MibUploadInfo;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.maintenance.LoadMIbIn;
import com.drarano.dview8.webapi.dto.output.maintenance.MibLoadOutDtos;
import com.drarano.dview8.webapi.service.mib.MibCompileService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Mib Compiler Controller class.
 * 
 */
@RestController
@RequestMapping(value = "/dview8/api")
@Api(tags = "MibCompile", description = "Mib Compile.")
public class MibCompileController {

	private static final Logger log = LoggerFactory.getLogger(MibCompileController.class);

	public static List<String> mibPath = new ArrayList<String>();

	@Autowired
	private MibCompileService mibCompileService;

	/**
	 * Resolves the localized text for the validation errors thrown below from message keys such as
	 * common.param.empty and common.name.empty.
	 */
	@Autowired
	private MessageSource messageSource;
	
	/**
	 * query mib nodes from database
	 * @param inDto
	 * @param bindingResult
	 * @return
	 */
	@RequiresPermissions("Tools_MIBBrowserRead")
	@PostMapping(value = "/mib/node/list")
	@ApiOperation(value = "query MIB nodes")
	public Result<List<MibNode>> listMibNodes(@RequestBody MibNode inDto, BindingResult bindingResult) {

		// There is no try/catch here, so a service exception propagates out of this method rather
		// than becoming a failed Result.
		List<MibNode> list = mibCompileService.queryMibNodes(inDto);
		return Utils.success(list);
	}
	@RequiresPermissions("Tools_MIBBrowserRead")
	@PostMapping(value = "/mib/node/search")
	@ApiOperation(value = "query MIB nodes")
	public Result<List<MibNode>> searchMibTree(@RequestBody MibNode inDto, BindingResult bindingResult) {
		// The search term is read only from the oid field of the posted node; the other fields of
		// the body are ignored.
		String searchValue = inDto.getOid();
		List<MibNode> result = mibCompileService.searchMibTree(searchValue);
		return Utils.success(result);
	}

	/**
	 * query mib by paging
	 * @param inDto
	 * @param bindingResult
	 * @return
	 */
	@RequiresPermissions("Tools_MIBBrowserRead")
	@PostMapping(value = "/mib/module/listByPage")
	@ApiOperation(value = "page MIB modules")
	public Result<PageOutDto<MibModule>> listMibModulesByPage(@RequestBody PagesInDto<MibModule> inDto, 
			BindingResult bindingResult) {
		
		PageOutDto<MibModule> rs = null;
		try {
			// The exception message becomes the failure text; a null page from the service would
			// still be wrapped as a success.
			rs = mibCompileService.listModulesByPage(inDto);
		} catch (Exception e) {
			return Utils.failed(DViewError.ErrorTag.SYSTEM_TIPS, e.getMessage());
		}
		return Utils.success(rs);
	}

	/**
	 * query mib modules information from database
	 * 
	 * @param mibModule query conditions
	 * @return
	 */
	@RequiresPermissions("Tools_MIBBrowserRead")
	@PostMapping(value = "/mib/module/list")
	@ApiOperation(value = "query MIB modules")
	public Result<List<MibModule>> listMibModules(@RequestBody MibModule mibModule) {

		List<MibModule> rs = null;
		try {
			rs = mibCompileService.listModules(mibModule);
		} catch (Exception e) {
			return Utils.failed(DViewError.ErrorTag.SYSTEM_TIPS, e.getMessage());
		}
		return Utils.success(rs);
	}

	@RequiresPermissions("Tools_MIBBrowserRead")
	@GetMapping(value = "/mib/module/hasTrap")
	public Result<List<MibModule>> listMibModulesHasTrap() {

		List<MibModule> rs = null;
		try {
			rs = mibCompileService.listMibModulesHasTrap();
		} catch (Exception e) {
			return Utils.failed(DViewError.ErrorTag.SYSTEM_TIPS, e.getMessage());
		}
		return Utils.success(rs);
	}
	
	@RequiresPermissions("Tools_MIBBrowserWrite")
	@PostMapping(value = "/mib/module/batchInsertMibNode")
	@ApiOperation(value = "Insert MIB Node")
	public Result<Boolean> batchInsertMibNode(@RequestBody List<MibNode> list, BindingResult bindingResult) {
		// The locale of the current request is used only to localize the error text when the list
		// is rejected.
		Locale locale = LocaleContextHolder.getLocale();
		// When Utils.isEmpty reports the list empty, the request is rejected by throwing, not by
		// returning the failed Result used for service errors below; the exception carries the
		// tag, the localized text and the message key.
		if (Utils.isEmpty(list)) {
			
			log.error("MibNode is null---{}", Utils.getLineInfo());
			String message = messageSource.getMessage("common.param.empty", null, locale);
			
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
		try {
			mibCompileService.batchInsertMibNode(list);
		} catch (Exception e) {
			return Utils.failed(DViewError.ErrorTag.SYSTEM_TIPS, e.getMessage());
		}
		return Utils.success(true);
	}

	
	@RequiresPermissions("Tools_MIBBrowserWrite")
	@PostMapping(value = "/mib/module/insertMibModule")
	@ApiOperation(value = "insert MibModule")
	public Result<Boolean> insertMibModule(@RequestBody MibModule mibModule, BindingResult bindingResult) {
		Locale locale = LocaleContextHolder.getLocale();
		// Only a null body is rejected here; a module with empty fields is passed on to the
		// service unchanged.
		if (mibModule == null) {
			
			log.error("MibNode is null---{}", Utils.getLineInfo());
			String message = messageSource.getMessage("common.param.empty", null, locale);
			
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}
		try {
			mibCompileService.insertMibModule(mibModule);
		} catch (Exception e) {
			return Utils.failed(DViewError.ErrorTag.SYSTEM_TIPS, e.getMessage());
		}
		return Utils.success(true);
	}
	/**
	 * find mib module by moduleName
	 * 
	 * @param moduleName query conditions
	 * @return
	 */
	@RequiresPermissions("Tools_MIBBrowserRead")
	@GetMapping(value = "/mib/module/queryMibModuleByName/{moduleName}")
	@ApiOperation(value = "query MIB modules by name")
	public Result<MibModule> queryMibModuleByName(@PathVariable("moduleName") String moduleName) {

		Locale locale = LocaleContextHolder.getLocale();
		// An empty path value is refused with the common.name.empty message before any lookup is
		// made.
		if (Utils.isEmpty(moduleName)) {
			
			log.error("Mib Module name is null---{}", Utils.getLineInfo());
			String message = messageSource.getMessage("common.name.empty", null, locale);
			
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
		}

		MibModule mibModule = null;
		try {
			// A missing module is not treated as an error here: whatever the service returns, null
			// included, is wrapped as a success.
			mibModule = mibCompileService.findMibModule(moduleName);
		} catch (Exception e) {
			return Utils.failed(DViewError.ErrorTag.SYSTEM_TIPS, e.getMessage());
		}
		return Utils.success(mibModule);
	}

	/**
	 * delete the selected mib compile module
	 * 
	 * @param moduleNames mib module names
	 * @return
	 */
	@RequiresPermissions("Tools_MIBCompilerWrite")
	@DeleteMapping(value = "/mib/module/modules")
	@ApiOperation(value = "Delete module.")
	public Result<Void> removeModules(@ApiParam(value = "moduleNames") @RequestBody List<String> moduleNames) {
		Locale locale = LocaleContextHolder.getLocale();
		// Deletion needs at least one name; the check runs before the service, so nothing is
		// removed for an empty request.
		if (Utils.isEmpty(moduleNames)) {
			
			log.error("MibNode is null---{}", Utils.getLineInfo());
			String message = messageSource.getMessage("common.name.empty", null, locale);
			
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
		}
		// Exceptions from the removal propagate; on success the response body carries no value.
		mibCompileService.removeModule(moduleNames);
		return Utils.success(null);
	}

	/**
	 * upload a new mib file to the service
	 * 
	 * @param file
	 * @return
	 * @throws Exception
	 */
	@RequiresPermissions("Tools_MIBCompilerWrite")
	@PostMapping(value = "/mib/upload")
	@ApiOperation(value = "upload MIB file")
	public Result<MibUploadInfo> uploadMib(
			@ApiParam(value = "upload Mib file.") @RequestParam("file") MultipartFile file) throws Exception {

		Locale locale = LocaleContextHolder.getLocale();
		// An upload with no content is refused with the file.empty message before the service sees
		// the file.
		if (file.isEmpty()) {
			MibUploadInfo mibUploadInfo = new MibUploadInfo();
			mibUploadInfo.setUpload(false);
			String message = messageSource.getMessage("file.empty", null, locale);
			
			log.error("Mib File is empty, -{}",Utils.getLineInfo());
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "file.empty", null);
		}

		// The service builds the whole Result, including the MibUploadInfo, and it is returned
		// unchanged.
		return mibCompileService.uploadMib(file);
	}

	/**
	 * compile mib file
	 * 
	 * @param src file path information
	 * @return
	 */
	@RequiresPermissions("Tools_MIBCompilerWrite")
	@PostMapping(value = "/mib/compile")
	@ApiOperation(value = "compile MIB file")
	public Result<MibLoadOutDtos> compileMib(@RequestBody List<String> src) {

		// The posted paths go to the service unchecked, with false as the second argument, and the
		// service's Result is returned as it is; an empty list is not rejected here.
		return mibCompileService.compileMib(src, false);
	}

	/**
	 * list loadMibs
	 * 
	 * @param inDto
	 * @param bindingResult
	 * @return
	 * @throws Exception
	 */
	@RequiresPermissions("Tools_MIBCompilerRead")
	@PostMapping(value = "/mib/loadmib/list")
	@ApiOperation(value = "list MIB file")
	public Result<PageOutDto<MibModule>> listLoadMibs(@RequestBody PagesInDto<LoadMIbIn> inDto,
			BindingResult bindingResult) throws Exception {
		// key check
		if (bindingResult.hasErrors()) {
			
			// Only the first field error is reported; its default message is passed as the log
			// format string with the line info as its argument, and is reused as the failure text.
			log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
			
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
		}

		if (LogPrint.urlRequest) {
			log.info("Call service/listLoadMibs ");
		}

		PageOutDto<MibModule> rs = null;
		// Exceptions from the service leave this method as declared by throws Exception.
		rs = mibCompileService.listLoadMibs(inDto);

		// This is logged at debug level, so the page is printed only when debug logging is on for
		// this class.
		log.debug("listLoadMibs, result--{}", rs);
		

		return Utils.success(rs);
	}
}
