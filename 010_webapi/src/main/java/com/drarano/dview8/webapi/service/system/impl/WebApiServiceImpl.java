/*
 * Pages, edits and exports the stored web API server records, all through WebApiDBService. Paging
 * copies the database page's total and content into a PageOutDto. Updating first checks visitor
 * access, then rejects blank input, then loads the stored record by server id. It overwrites only
 * the server name, location and update time on that stored record and saves it. Exporting queries
 * the matching records without paging, maps each one to a WebApiExport row, and streams the rows
 * as CSV into the HTTP response.
 */
package com.drarano.dview8.webapi.service.system.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.model.server.WebApi;
import com.drarano.dview8.common.model.server.WebApiExport;
import com.drarano.dview8.common.utils.PageUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.webapi.WebApiDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.system.WebApiService;
import com.drarano.dview8.webapi.utils.ExportUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

/**
 * The type Web api service.
 */
@Component
public class WebApiServiceImpl extends AbstractAuthorityService implements WebApiService {
	private static final Logger log = LoggerFactory.getLogger(WebApiServiceImpl.class);

	@Autowired
	private SystemInfoConfig systemInfoConfig;

	@Autowired
	private WebApiDBService webApiDBService;

	@Autowired
	private MessageSource messageSource;

	@Autowired
	private ExportUtils exportUtils;

	@Override
	public PageOutDto<WebApi> pageWebApis(PagesInDto<WebApi> pagesInDto) {
		// Page number, size, filter entity and sort map are passed to the database service
		// unchanged, so any defaults for null values are applied there.
		Integer pageNo = pagesInDto.getPageNo();
		Integer pageSize = pagesInDto.getPageSize();
		WebApi webApi = pagesInDto.getEntity();
		Map<String, String> sorts = pagesInDto.getSorts();
		PageUtils<WebApi> pages = webApiDBService.pageWebApis(pageNo, pageSize, webApi, sorts);

		PageOutDto<WebApi> pageOutDto = new PageOutDto<>();
		// The page total is converted to int for the output DTO.
		pageOutDto.setTotal(pages.getTotal().intValue());
		pageOutDto.setList(pages.getContent());

		return pageOutDto;
	}

	@Override
	public Void updateWebApi(WebApi webApi) {
		Utils.checkVisitorCanAccess(this.getUserId(), systemInfoConfig.getAccessMode());

		// The locale comes from the current request context and is used to localize the error
		// messages below.
		Locale locale = LocaleContextHolder.getLocale();

		// A null body or a blank server name or location is rejected as INVALID_VALUE with the
		// "common.param.empty" message. This check comes before the database lookup.
		if(webApi == null || Utils.isEmpty(webApi.getServerName()) || Utils.isEmpty(webApi.getLocation())){
			log.error("WebApi is null, -{}", Utils.getLineInfo());
			String message = messageSource.getMessage("common.param.empty", null, locale);
			throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
		}

		// A server id with no stored record fails as DATA_MISSING.
		WebApi webApiDB = webApiDBService.queryWebApiById(webApi.getServerId());
		if(Objects.isNull(webApiDB)){
			log.error("WebApi is not exists in db , -{}", Utils.getLineInfo());
			String message = messageSource.getMessage("common.data.not.exist", null, locale);
			throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
		}
		// Only these two fields from the input are applied. Every other field keeps its stored
		// value, so callers cannot change IP, port or status through this method.
		webApiDB.setServerName(webApi.getServerName());
		webApiDB.setLocation(webApi.getLocation());
		webApiDB.setUpdateTime(new Date());

		// The record is wrapped in a one-element list because the database service updates in
		// batches.
		webApiDBService.updateWebApis(Lists.newArrayList(webApiDB));

		return null;
	}

	@Override
	public void exportWebApis(WebApi pagesInDto, HttpServletResponse response) throws Exception {
		// The argument is used as a filter example, despite its name, and no paging is applied, so
		// every matching record is exported.
		List<WebApi> pages = webApiDBService.queryWebApi(pagesInDto, null);
		List<WebApiExport> webApiExports = new ArrayList<>();

		for (WebApi webApi : pages) {
			WebApiExport webApiExport = new WebApiExport();
			// The online flag becomes the text "Online" when true and "Offline" otherwise.
			webApiExport.setStatus(webApi.getIsOnline() ? "Online" : "Offline");
			webApiExport.setBinding_IP(webApi.getIp());
			webApiExport.setLocation(webApi.getLocation());
			webApiExport.setPort(webApi.getPort());
			webApiExport.setServer_Name(webApi.getServerName());
			webApiExport.setOS(webApi.getOsName());
			webApiExports.add(webApiExport);
		}

		// The rows are written as CSV straight to the servlet response under the given title, so
		// nothing is returned to the caller.
		exportUtils.createCsv(webApiExports, "webserver  Information ", response);
	}
}
