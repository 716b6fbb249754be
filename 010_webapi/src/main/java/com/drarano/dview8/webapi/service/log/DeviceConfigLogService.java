/*
 * Serves device configuration log pages, CSV export and per-log template details, limited by the
 * current user's read authority over networks. The page method combines the requested network ids
 * with that authority, resolves devices of run type "1" in those networks, then queries logs by
 * time, function, type, IP, system name, device and user. Each log is joined to its device's
 * fields and to a display name for its user. Export reuses the page method with one page of up to
 * 10000 rows and flattens it into CSV rows. The template method fetches one log by time, device
 * and task and converts its stored templates to JSON for the device's model.
 */
package com.drarano.dview8.webapi.service.log;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.maintenance.ProfileDTO;
import com.drarano.dview8.common.model.device.Device;
import com.drarano.dview8.common.model.log.DeviceConfigLog;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.utils.ConfigTemplateUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.device.DeviceDBService;
import com.drarano.dview8.database.service.log.DeviceConfigLogDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.log.DeviceConfigLogInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.dto.output.log.DeviceConfigLogExport;
import com.drarano.dview8.webapi.dto.output.log.DeviceConfigLogOutDto;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.ConfigTaskUtils;
import com.drarano.dview8.webapi.utils.ExportUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class DeviceConfigLogService extends AbstractAuthorityService {

  private static final Logger log = LoggerFactory.getLogger(DeviceConfigLogService.class);

  @Autowired
  private DeviceConfigLogDBService deviceConfigLogDBService;
  @Autowired
  private DeviceDBService deviceDBService;
  @Autowired
  private ExportUtils exportUtils;
  @Autowired
  private UserInfoDBService userInfoDBService;
  @Autowired
  private MessageSource messageSource;

  /**
   * Returns one page of logs plus a total from a separate count query; each early return yields an
   * empty list with total 0, and a null input or entity raises ServiceException carrying the
   * localized "common.param.empty" message.
   */
  public PageOutDto<DeviceConfigLogOutDto> listDeviceConfigLogByPage(
      PagesInDto<DeviceConfigLogInDto> input) throws Exception {
    // The locale is used only to build the error message at the end.
    Locale locale = LocaleContextHolder.getLocale();
    if (input != null && input.getEntity() != null) {
      DeviceConfigLogInDto configLogInDto = input.getEntity();
      PageOutDto<DeviceConfigLogOutDto> rs = new PageOutDto<>();
      List<DeviceConfigLogOutDto> dtos = new ArrayList<>();
      Long startTimeLong = configLogInDto.getStartTime();
      Date startTime = null;
      // A null or non-positive time leaves the bound null, so 0 and null are passed to the query
      // the same way.
      if (startTimeLong != null && startTimeLong > 0) {
        startTime = new Date(startTimeLong);
      }
      Long endTimeLong = configLogInDto.getEndTime();
      Date endTime = null;
      if (endTimeLong != null && endTimeLong > 0) {
        endTime = new Date(endTimeLong);
      }
      List<String> userIds = configLogInDto.getUserIds();
      // The list returned here, not the raw request, scopes every later device and log query.
      List<String> networkIdStrings = Utils
          .getListSameItem(getUserReadAuthority(), configLogInDto.getNetworkIds());
      //No network under permission
      //All log information is user related.
      //If userId is empty, there is no information on the interface.
      if (Utils.isEmpty(networkIdStrings) || Utils.isEmpty(userIds)) {
        rs.setList(dtos);
        rs.setTotal(0L);
        return rs;
      }

      //Query all equipment ID for all qualified networks
      List<String> deviceIds = deviceDBService
          .queryByNetworkIdsAndRunType(networkIdStrings, "1");
      if (Utils.isEmpty(deviceIds)) {
        rs.setList(dtos);
        rs.setTotal(0L);
        return rs;
      }
      // Query all users involved
      List<User> userInfoList = userInfoDBService
          .queryUserInfoParamsByIds(userIds, new String[]{"userName", "userId", "isDelete"});
      Map<String, String> mapToUser = new HashMap<>();
      if (!Utils.isEmpty(userInfoList)) {
        for (User user : userInfoList) {
          String name = user.getUserName();
          // Deleted users keep their name with a suffix, e.g. "admin" becomes "admin(Delete)".
          if (user.getIsDelete()) {
            name = name + "(Delete)";
          }
          mapToUser.put(user.getUserId(), name);
        }
      }
      // Paging and sort order are passed through, so this list holds at most one page.
      List<DeviceConfigLog> configLogs = deviceConfigLogDBService
          .queryDeviceConfigLogs(startTime, endTime, configLogInDto.getFunction(),
              configLogInDto.getConfigType(), configLogInDto.getIp(),
              configLogInDto.getSystemName(), deviceIds, userIds,
              input.getPageNo(), input.getPageSize(), input.getSorts());

      if (Utils.isEmpty(configLogs)) {
        rs.setList(dtos);
        rs.setTotal(0L);
        return rs;
      }

      Map<String, Device> mapToDevices = null;
      // Even when logs matched, an empty device list returns an empty page with total 0.
      List<Device> devices = deviceDBService.queryIn(deviceIds,
          new String[]{"ipAddr", "networkName", "siteName", "moduleType", "sysName"});
      if (Utils.isEmpty(devices)) {
        rs.setList(dtos);
        rs.setTotal(0L);
        return rs;
      }

      // Keyed by device id; a log whose device is absent from the map keeps null network, site,
      // system name, IP and model.
      mapToDevices = new HashMap<>();
      for (Device device : devices) {
        mapToDevices.put(device.getId(), device);
      }

      for (DeviceConfigLog deviceConfigLog : configLogs) {
        DeviceConfigLogOutDto dto = new DeviceConfigLogOutDto();
        Device device = mapToDevices.get(deviceConfigLog.getDeviceId());
        if (null != device) {
          dto.setNetWork(device.getNetworkName());
          dto.setSite(device.getSiteName());
          dto.setSystemName(device.getSysName());
          dto.setIP(device.getIpAddr());
          dto.setModelName(device.getModuleType());
        }
        // The user name is chosen in order: "DV8System" shows as "DV8 System", "Unknown User" uses
        // the name stored on the log, and anything else uses the looked-up name or falls back to
        // the raw user id.
        if (deviceConfigLog.getUserId().equals("DV8System")) {
          dto.setUserName("DV8 System");
        } else if (deviceConfigLog.getUserId().equals("Unknown User")) {
          dto.setUserName(deviceConfigLog.getUserName());
        } else {
          String userName = mapToUser.get(deviceConfigLog.getUserId());
          if (userName == null) {
            dto.setUserName(deviceConfigLog.getUserId());
          } else {
            dto.setUserName(mapToUser.get(deviceConfigLog.getUserId()));
          }
        }
        dto.setConfigTemplates(deviceConfigLog.getConfigTemplates());
        dto.setConfigType(deviceConfigLog.getConfigType());
        dto.setFunction(deviceConfigLog.getConfigFunction());
        dto.setLatestResult(deviceConfigLog.getConfigResult());
        // A missing log time becomes 0, which the export turns into an empty time cell.
        dto.setLogTime(deviceConfigLog.getLogTime() == null ? 0L
            : deviceConfigLog.getLogTime().getTime());
        dtos.add(dto);
      }
      // Same filters without paging, so the total can exceed the number of rows in the list.
      Long total = deviceConfigLogDBService
          .countDeviceConfigLogsByPage(startTime, endTime, configLogInDto.getFunction(),
              configLogInDto.getConfigType(), configLogInDto.getIp(),
              configLogInDto.getSystemName(), deviceIds, userIds);
      rs.setList(dtos);
      rs.setTotal(total);
      return rs;
    }
    // Reached only when the input or its entity is null.
    log.error("DeviceConfigLog by page ,input is null.");
    String message = messageSource.getMessage("common.param.empty", null, locale);
    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,
        "common.param.empty", null);
  }

  /**
   * Always writes a CSV through exportUtils; a null input or response, or an empty result,
   * produces a call with an empty row list.
   */
  public void exportDeviceConfigLogs(DeviceConfigLogInDto configLogInDto,
      HttpServletResponse response) throws Exception {
    List<DeviceConfigLogExport> dExports = new ArrayList<>();
    if (configLogInDto == null || response == null) {
      exportUtils
          .createCsv(dExports, "Device Config Log Information ", response);
      return;
    }
    // Only page 1 is read, so at most 10000 matching logs are exported and any beyond that are
    // left out.
    int pageSize = 10000;
    PagesInDto<DeviceConfigLogInDto> cDto = new PagesInDto<>();
    cDto.setPageNo(1);
    cDto.setPageSize(pageSize);
    cDto.setEntity(configLogInDto);
    // No sorts are set on this request, so the page uses whatever sorts PagesInDto holds by
    // default.
    PageOutDto<DeviceConfigLogOutDto> outDto = listDeviceConfigLogByPage(cDto);
    if (outDto == null || Utils.isEmpty(outDto.getList())) {
      exportUtils
          .createCsv(dExports, "Device Config Log Information ", response);
      return;
    }
    for (DeviceConfigLogOutDto dto : outDto.getList()) {
      DeviceConfigLogExport dExport = new DeviceConfigLogExport();
      dExport.setFunction(dto.getFunction());
      dExport.setIP(dto.getIP());
      dExport.setResult(dto.getLatestResult());
      // A log time of 0 gives a null cell; other times are formatted by convertDate2String with a
      // null second argument.
      dExport.setLog_Time(dto.getLogTime() == 0 ? null
          : exportUtils.convertDate2String(new Date(dto.getLogTime()), null));
      dExport.setNetWork(dto.getNetWork());
      dExport.setSite(dto.getSite());
      dExport.setSystem_Name(dto.getSystemName());
      dExport.setUserName(dto.getUserName());
      dExport.setConfiguration_Type(dto.getConfigType());
      dExport.setModel_Name(dto.getModelName());
      dExports.add(dExport);
    }
    exportUtils
        .createCsv(dExports, "Device Config Log Information ", response);

  }

  /**
   * The request's start time serves as the log's exact time, and the device id and task id
   * complete the lookup key; a start time of 0 passes a null time.
   */
  public Result<ProfileDTO> queryDeviceConfigLogTemplates(DeviceConfigLogInDto input)
      throws Exception {
    Date logTime = null;
    if (input.getStartTime() != 0) {
      logTime = new Date(input.getStartTime());
    }
    String taskId = input.getTaskId();
    String deviceId = input.getDeviceId();
    DeviceConfigLog configLog = deviceConfigLogDBService
        .queryDeviceConfigLogsBy(logTime, deviceId, taskId);
    // No matching log returns a success result with null data rather than an error.
    if (configLog == null) {
      return Utils.success(null);
    }
    Device device = deviceDBService.queryBy(configLog.getDeviceId(), new String[]{"moduleType"});
    // The model name stays empty when the device is not found and is passed as such to the
    // template conversion.
    String modelName = "";
    if (device != null) {
      modelName = device.getModuleType();
    }
    ProfileDTO profileDTO = new ProfileDTO();
    // Templates are converted only when present; otherwise a ProfileDTO with no templates is
    // returned.
    if (!Utils.isEmpty(configLog.getConfigTemplates())) {
      List<String> customViewCategories = ConfigTaskUtils.getCustomViewCategories();
      List<JSONObject> jsonObjects = ConfigTemplateUtils
          .convertTemplate2Json(configLog.getConfigTemplates(), modelName, customViewCategories);
      profileDTO.setConfigTemplates(jsonObjects);
    }
    return Utils.success(profileDTO);
  }
}
