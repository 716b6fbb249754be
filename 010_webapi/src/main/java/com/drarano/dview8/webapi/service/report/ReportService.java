/*
 * Declares the report operations the web API calls: reading a stored report, writing a report
 * download into an HTTP response, generating and saving reports, managing report generators with
 * lookup and paging, and listing devices and links for given network ids. Most methods wrap their
 * answer in Result, while a few return raw JSON, a map, a plain list or nothing.
 */
package com.drarano.dview8.webapi.service.report;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.report.ReportGeneratorDTO;
import com.drarano.dview8.common.dto.report.ReportInDto;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.report.Report;
import com.drarano.dview8.common.model.report.ReportGenerators;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.report.ReportDeviceInfoInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.report.ReportDeviceOutfoInDto;
import com.drarano.dview8.webapi.dto.output.sflow.LinkOutDto;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public interface ReportService {
	
	public Result<Report> queryReportData(String reportId);
	
	/**
	 * Returns nothing, because its output goes into the given response instead of a return value.
	 */
	public void downloadReport(JSONObject params, HttpServletResponse response) throws Exception;

	public JSONArray generateAvailableReport(JSONObject params, boolean local) throws Exception; 

	public void addToMyReport(JSONObject params) throws Exception;

	public Result<ReportGenerators> addReportGenerator(ReportGeneratorDTO report) throws Exception;

	public void updateReportGenerator(ReportGeneratorDTO report);

	/**
	 * Takes a list of ids, so several generators can be removed in one call.
	 */
	public Result<Void> removeReportGenerator(List<String> reportIds);

	public Result<ReportGeneratorDTO> queryReportGeneratorById(String reportId);

	public Result<String> queryReportGeneratorByName(String name);

	public Result<Map<String, Object>> reportGeneratorsByPage(PagesInDto<ReportInDto> pageDto);
	
	Map<String,Object> listReportCountsByUserId();
	
	Result<List<Device>> queryDevicesByNetworkIds(List<String> networkIds);

	public Result<List<Device>> queryDevicesByNetworkIdsAndType(List<String> ipConfigTables) throws Exception;
	
	public Result<PageOutDto<ReportDeviceOutfoInDto>> pageDevicesByNetworkIdsAndType(PagesInDto<ReportDeviceInfoInDto> pageInDto) throws Exception;
	
	Result<List<LinkOutDto>> queryLinkByNetworkIds(List<String> networkIds);
	
	/**
	 * Unlike the device queries above, returns a bare list without a Result wrapper.
	 */
	public List<String> getManagedDeviceIds(List<String> devicesTables);
}
