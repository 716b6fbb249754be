/*
 * Offers paged listing, adding, removal and modification of trap and syslog keywords under
 * /dview8/api, each method guarded by a Shiro read or write permission and delegated to
 * SyslogKeyWordsService. All four methods follow the same order: the bean validation result is
 * checked first, an optional request log line follows, and then the service is called and its
 * outcome wrapped in a success Result. Service exceptions are not caught, so they leave the
 * controller as declared by throws Exception.
 */
package com.drarano.dview8.webapi.controller.mib;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.mib.SyslogKeyWords;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.alarm.KeyWordInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.alarm.SyslogKeyWordsService;
import com.drarano.dview8.webapi.utils.LogPrint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.validation.Valid;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Key words Controller class.
 * 
 */
@RestController
@RequestMapping(value = "/dview8/api")
@Api(tags = "Key Word", description = "Trap And Syslog Key Word Restful API.")
public class SyslogKeyWordsController {

	private static final Logger log = LoggerFactory.getLogger(SyslogKeyWordsController.class);

	@Autowired
	private SyslogKeyWordsService syslogKeyWordsService;

	/**
	 * page key words.
	 * 
	 * @param input
	 * @param bindingResult
	 * @return
	 * @throws Exception
	 */
	@RequiresPermissions("Alarm&Notification_trapSyslogEditor_SysLogRead")
	@PostMapping(value = {"/key/word/list"})
	@ApiOperation(value = "Query key word information by paging.")
	public Result<PageOutDto<SyslogKeyWords>> listKeyWordByPage(
			@Valid @ApiParam(value = "Input item . ") @RequestBody PagesInDto<KeyWordInDto> input,
			BindingResult bindingResult) throws Exception {

		// key check
		if (bindingResult.hasErrors()) {
			
			// Because the body is marked @Valid and a BindingResult follows it, validation
			// failures arrive here instead of aborting the request; only the first field error's
			// default message is logged and returned as an INVALID_VALUE failure.
			log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
		}
		// Logging is gated by the shared LogPrint.urlRequest flag, as in the other controllers.
		if (LogPrint.urlRequest) {
			log.info("Call service/key/word/list ");
		}
		
		// The service returns the page directly; a null page would still be wrapped as a success.
		PageOutDto<SyslogKeyWords> rs = syslogKeyWordsService.listKeyWordsByPage(input);

		return Utils.success(rs);
	}

	/**
	 * add key words.
	 * 
	 * @param syslogKeyWords
	 * @param bindingResult
	 * @return
	 * @throws Exception
	 */
	@RequiresPermissions("Alarm&Notification_trapSyslogEditor_SysLogWrite")
	@PutMapping(value = {"/key/word/add"})
	@ApiOperation(value = "add key word.")
	public Result<Void> addKeyWord(
			@Valid @ApiParam(value = "Input item . ") @RequestBody SyslogKeyWords syslogKeyWords,
			BindingResult bindingResult)
			throws Exception {

		// key check
		if (bindingResult.hasErrors()) {
			
			// Validation is handled as in the listing: the first field error becomes the failure
			// text and the service is not called.
			log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
		}
		if (LogPrint.urlRequest) {
			log.info("Call service/key/word/add ");
		}
		
		// Adding is mapped to PUT, while the other keyword endpoints use POST; on success the
		// response body carries no value.
		syslogKeyWordsService.addKeyWords(syslogKeyWords);
		return Utils.success(null);
	}

	/**
	 * remove key words.
	 * 
	 * @param ids
	 * @param bindingResult
	 * @return
	 * @throws Exception
	 */
	@RequiresPermissions("Alarm&Notification_trapSyslogEditor_SysLogWrite")
	@PostMapping(value = {"/key/word/remove"})
	@ApiOperation(value = "remove key word.")
	public Result<Void> removeKeyWord(
			@Valid @ApiParam(value = "Input item . ") @RequestBody List<String> ids,
			BindingResult bindingResult)
			throws Exception {
		// key check
		if (bindingResult.hasErrors()) {
			
			log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
		}
		if (LogPrint.urlRequest) {
			log.info("Call service/key/word/remove ");
		}
		
		// The ids go to the service as posted; an empty list or a list containing duplicates is
		// not checked here.
		syslogKeyWordsService.removeKeyWords(ids);
		return Utils.success(null);
	}
	
	/**
	 * modify key words.
	 * 
	 * @param syslogKeyWords
	 * @param bindingResult
	 * @return
	 * @throws Exception
	 */
	@RequiresPermissions("Alarm&Notification_trapSyslogEditor_SysLogWrite")
	@PostMapping(value = {"/key/word/modify"})
	@ApiOperation(value = "modify key word.")
	public Result<Void> modifyKeyWord(
			@Valid @ApiParam(value = "Input item . ") @RequestBody SyslogKeyWords syslogKeyWords,
			BindingResult bindingResult)
			throws Exception {
		// key check
		if (bindingResult.hasErrors()) {
			
			log.error(bindingResult.getFieldError().getDefaultMessage(), Utils.getLineInfo());
			return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, bindingResult.getFieldError().getDefaultMessage());
		}
		if (LogPrint.urlRequest) {
			log.info("Call service/key/word/modify ");
		}
		
		// The whole posted object is handed to the service, and success returns an empty Result.
		syslogKeyWordsService.updateKeyWords(syslogKeyWords);
		return Utils.success(null);
	}
}
