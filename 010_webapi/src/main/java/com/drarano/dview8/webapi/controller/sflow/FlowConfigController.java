/*
 * Serves REST endpoints under /dview8/api for sFlow lookup settings: application protocol
 * addresses, DSCP entries, DNS mappings and user mappings, plus a one-off import of NIC vendor
 * records into MongoDB. Each create, update, delete and single-read handler takes the list or id
 * from its request, calls the matching injected service and returns that service's Result
 * unchanged; the name-list handlers wrap the service's collection with Utils.success. Several
 * resources share one path and are told apart by HTTP method: POST creates, PUT updates, DELETE
 * removes ids sent in the body, and GET returns names. Shiro permission checks run before each
 * handler.
 */
package com.drarano.dview8.webapi.controller.sflow;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.sflow.DiffServiceCodepointDTO;
import com.drarano.dview8.common.dto.sflow.DnsMappingDTO;
import com.drarano.dview8.common.dto.sflow.ProtocolAddressDTO;
import com.drarano.dview8.common.dto.sflow.UserMappingDTO;
import com.drarano.dview8.common.model.sflow.DiffServiceCodepoints;
import com.drarano.dview8.common.model.sflow.DnsMappings;
import com.drarano.dview8.common.model.sflow.NicVendorMapping;
import com.drarano.dview8.common.model.sflow.ProtocolAddresses;
import com.drarano.dview8.common.model.sflow.UserMappings;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.sflow.DiffServiceCodepointInDto;
import com.drarano.dview8.webapi.dto.input.sflow.DnsMappingInDto;
import com.drarano.dview8.webapi.dto.input.sflow.ProtocolAddressInDto;
import com.drarano.dview8.webapi.dto.input.sflow.UserMappingInDto;
import com.drarano.dview8.webapi.service.sflow.DiffServiceCodepointService;
import com.drarano.dview8.webapi.service.sflow.DnsMappingService;
import com.drarano.dview8.webapi.service.sflow.ProtocolAddressService;
import com.drarano.dview8.webapi.service.sflow.UserMappingService;
import com.google.common.collect.Lists;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.Valid;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * sFlow Config Controller
 *
 */
@RestController
@RequestMapping("/dview8/api")
@Api(tags = "sflow config", description = "sflow config")
public class FlowConfigController   {

    /**
     * Logger
     */
    private final static Logger log = LoggerFactory.getLogger(FlowConfigController.class);

    /**
     * Backs every mapping_app route and also the protocol list.
     */
    @Autowired
    private ProtocolAddressService protocolAddressService;//Inject Protocol Address Service

    /**
     * Backs every /sflow/dscp route, including the paged query and the name list.
     */
    @Autowired
    private DiffServiceCodepointService diffServiceCodepointService;//Inject Diff Service Code point Service

    /**
     * Backs the mapping_dns routes, including the list of names.
     */
    @Autowired
    private DnsMappingService dnsMappingService;//Inject Dns Mapping Service

    /**
     * Backs the mapping_user routes.
     */
    @Autowired
    private UserMappingService userMappingService;//Inject User Mapping Service

    /**
     * Used only by readFile, which saves NicVendorMapping documents directly instead of going
     * through a service.
     */
    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * Although mapped to GET, this handler writes to the database, so it requires the write
     * permission; it returns nothing, and failures only print a stack trace.
     */
    @RequiresPermissions("System_BasicSettings_SFlowSettingsWrite")
    @GetMapping("/sflow/readFlie")
    @ApiOperation(value ="read file and store db")
    public void readFile(){
        // The whole import sits in one try block: the first line that fails to parse or lacks
        // companyName throws, which ends the loop; documents saved before it stay stored and no
        // error reaches the caller.
        try {
            // The source path is fixed in code, and the file is read as UTF-8 text holding one
            // JSON object per line.
            File file = new File("D:\\macaddress.io-db.json");
            InputStreamReader inputReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            BufferedReader bf = new BufferedReader(inputReader);
            // 按行读取字符串
            String str;
            // Each line is echoed to standard output, parsed on its own and saved as a separate
            // document, so a file of N valid lines leads to N save calls.
            while ((str = bf.readLine()) != null) {
                System.out.println(str);
                JSONObject jsonObject = JSONObject.parseObject(str);
                NicVendorMapping nicVendorMapping = new NicVendorMapping();
                // A fresh UUID is used as the id for each line; no value from the file becomes the
                // id.
                nicVendorMapping.setNicId(Utils.getUUID());
                String companyName = jsonObject.getString("companyName");
                // Replaces the literal text of a backslash followed by u0026 with an ampersand, so
                // a name written as A, that escape, B is stored as A & B; names without it are
                // kept as they are.
                if(companyName.contains("\\u0026")){
                    companyName = companyName.replace("\\u0026","&");
                }
                // The remaining fields are copied as strings without checks, and a missing key
                // yields null.
                nicVendorMapping.setAssignmentBlockSize(jsonObject.getString("assignmentBlockSize"));
                nicVendorMapping.setCompanyName(companyName);
                nicVendorMapping.setCountryCode(jsonObject.getString("countryCode"));
                nicVendorMapping.setCompanyAddress(jsonObject.getString("companyAddress"));
                nicVendorMapping.setOui(jsonObject.getString("oui"));
                // The file's dateCreated and dateUpdated text becomes createTime and updateTime as
                // is, with no date parsing.
                nicVendorMapping.setCreateTime(jsonObject.getString("dateCreated"));
                nicVendorMapping.setUpdateTime(jsonObject.getString("dateUpdated"));
                // Each record is written as soon as it is built, so a later failure does not undo
                // earlier saves.
                mongoTemplate.save(nicVendorMapping);
            }
            bf.close();
            inputReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Add special application Result.
     *
     * @param inputs  special application info.
     * @return the result.
     */
    @RequiresPermissions("System_BasicSettings_SFlowSettingsWrite")
    @PostMapping("/sflow/mapping_app")
    @ApiOperation(value = "Create mapping app")
    public Result<Void> addProtocolAddress(@ApiParam(value = "ProtocolAddress  information.") @RequestBody ProtocolAddresses inputs) {
        // The request body is the ProtocolAddresses wrapper, and only its DTO list is used.
        log.info("REST-API: add ProtocolAddress! -({})", inputs);
        // The list goes on to the service unchanged; the controller adds no checks of its own, so
        // an empty list reaches the service as it is.
        List<ProtocolAddressDTO> protocolAddressDTOS = inputs.getProtocolAddressDTOS();
        Result<Void> rs = null;
        // The service builds the Result, including any failure status, and the controller returns
        // it untouched.
        rs = protocolAddressService.addProtocolAddress(protocolAddressDTOS);
        return rs;
    }

    /**
     * The update special application
     *
     * @param inputs
     * @return result
     */
    @RequiresPermissions("System_BasicSettings_SFlowSettingsWrite")
    @PutMapping("/sflow/mapping_app")
    @ApiOperation(value = "Update protocol addresses.")
    public Result<Void> updateProtocolAddress(@ApiParam("protocol addresses informations.") @RequestBody ProtocolAddresses inputs) {
        // Same path as create, but mapped to PUT, so the HTTP method alone selects update.
        log.info("update ProtocolAddress ,param--{}", inputs);
        List<ProtocolAddressDTO> protocolAddressDTOS = inputs.getProtocolAddressDTOS();
        Result<Void> rs = null;
        // The whole list is handed over in one call; how entries are matched to stored records is
        // up to the service.
        rs = protocolAddressService.updateProtocolAddress(protocolAddressDTOS);
        return rs;
    }

    /**
     * The delete special application
     *
     * @param ids
     * @return the result
     */
    @RequiresPermissions("System_BasicSettings_SFlowSettingsWrite")
    @DeleteMapping("/sflow/mapping_app")
    @ApiOperation(value = "Delete protocol addresses.")
    public Result<Void> removeProtocolAddresses(@ApiParam(value = "protocol addresses ids.") @RequestBody List<String> ids) {
        // The ids arrive as a JSON array in the DELETE request body, not as path or query
        // parameters.
        log.info("REST-API: Remove protocol addresses start!--{}", ids);
        Result<Void> result = null;
        // The id list is passed on as received, duplicates included.
        result = protocolAddressService.removeProtocolAddress(ids);
        return result;
    }

    /**
     * Show special application
     *
     * @param id
     * @return the protocol address
     */
    @RequiresPermissions("System_BasicSettings_SFlowSettingsRead")
    @GetMapping("/sflow/mapping_app/{id}")
    @ApiOperation(value = "Show protocol address.")
    @Deprecated
    public Result<ProtocolAddressDTO> showProtocolAddress(@ApiParam(value = "protocol address Id.") @PathVariable("id") String id) {
        // Reads one protocol address by the id taken from the URL path; the handler is marked
        // deprecated, and the paged query is the non-deprecated read for this data.
        log.info("show the protocol address ,id={}", id);
        Result<ProtocolAddressDTO> rs = null;
        rs = protocolAddressService.queryProtocolAddress(id);
        return rs;
    }

    /**
     * Get protocol addresses By Page
     *
     * @param pagesInDto the page input
     * @param result     the validates result
     * @return the Map<String,Object>
     */
    @RequiresPermissions("System_BasicSettings_SFlowSettingsRead")
    @PostMapping(value = "/sflow/mapping_app_page")
    public Result<Map<String, Object>> queryProtocolAddressByPage(@Valid @RequestBody @ApiParam("input param") PagesInDto<ProtocolAddressInDto> pagesInDto,
                                                                  BindingResult result) {
        // Because BindingResult follows the @Valid parameter, Spring records validation failures
        // here instead of throwing; the first field error's message is returned under
        // INVALID_VALUE and the service is never called.
        if (result.hasErrors()) {
            log.error(result.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, result.getFieldError().getDefaultMessage());
        }
        log.info("protocol address list start ---{}", pagesInDto);
        Result<Map<String, Object>> rs = null;
        // The service gets the whole page input, with paging values and the filter DTO together,
        // and returns the page as a map inside its Result.
        rs = protocolAddressService.queryProtocolAddressByPage(pagesInDto);
        return rs;
    }


    /**
     * Query all application names
     *
     * @return the Set<String>
     */
    @RequiresPermissions("System_BasicSettings_SystemPreferencesRead")
    @GetMapping("/sflow/mapping_app")
    public Result<Set<String>> queryProtocolAddresses() {
        // This handler wraps the service's set itself, so it reports success whenever the service
        // returns; an exception from the service propagates instead.
        Set<String> appNames = null;
        appNames = protocolAddressService.queryApplicationNames();
        log.debug("Show the appNames ,result={}", appNames);
        return Utils.success(appNames);
    }

    /**
     * Add setting Result.
     *
     * @param inputs DSCP
     * @return the result.
     */
    @RequiresPermissions("System_BasicSettings_SFlowSettingsWrite")
    @PostMapping("/sflow/dscp")
    @ApiOperation(value = "Create DSCP")
    @Deprecated
    public Result<Void> addDSCP(@ApiParam(value = "DSCP  information.") @RequestBody DiffServiceCodepoints inputs) {
        // Deprecated create for DSCP entries; like the other creates, it forwards the list taken
        // from its wrapper.
        log.info("REST-API: add DSCP! -({})", inputs);
        List<DiffServiceCodepointDTO> diffServiceCodepointDTOS = inputs.getDiffServiceCodepointDTOS();
        Result<Void> rs = null;
        rs = diffServiceCodepointService.addDSCP(diffServiceCodepointDTOS);
        return rs;
    }

    /**
     * The update DSCPs
     *
     * @param inputs
     * @return the result
     */
    @RequiresPermissions("System_BasicSettings_SFlowSettingsWrite")
    @PutMapping("/sflow/dscp")
    @ApiOperation(value = "Update DSCP.")
    @Deprecated
    public Result<Void> updateDSCP(@ApiParam(value = "DSCP informations.") @RequestBody DiffServiceCodepoints inputs) {
        // Update shares the /sflow/dscp path with create and delete and is chosen by PUT.
        log.info("update DSCP ,param--{}", inputs);
        List<DiffServiceCodepointDTO> diffServiceCodepointDTOS = inputs.getDiffServiceCodepointDTOS();
        Result<Void> rs = null;
        rs = diffServiceCodepointService.updateDSCP(diffServiceCodepointDTOS);
        return rs;
    }

    /**
     * The removing DSCPs
     *
     * @param ids
     * @return the result
     */
    @RequiresPermissions("System_BasicSettings_SFlowSettingsWrite")
    @DeleteMapping("/sflow/dscp")
    @ApiOperation(value = "Delete DSCP.")
    @Deprecated
    public Result<Void> removeDSCP(@ApiParam(value = "DSCP id.") @RequestBody List<String> ids) {
        // Unlike the other deletes, the ids are not logged; only the completion is logged, after
        // the service returns.
        Result<Void> result = null;
        result = diffServiceCodepointService.removeDSCP(ids);
        log.info("REST-API: Remove dscp end!");
        return result;
    }

    /**
     * queryring DSCP by id
     *
     * @param id
     * @return the DSCP
     */
    @RequiresPermissions("System_BasicSettings_SFlowSettingsRead")
    @GetMapping("/sflow/dscp/{id}")
    @ApiOperation(value = "Show dscp.")
    @Deprecated
    public Result<DiffServiceCodepointDTO> queryDSCP(@ApiParam(value = "dscp Id.") @PathVariable("id") String id) {
        // Single DSCP read by path id, also deprecated; the Result comes straight from the
        // service.
        log.info("show the dscp ,id={}", id);
        Result<DiffServiceCodepointDTO> rs = diffServiceCodepointService.queryDSCP(id);
        return rs;
    }

    /**
     * Get DSCP By Page
     *
     * @param pagesInDto the page input
     * @param result     the validates result
     * @return the Map<String,Object>
     */
    @RequiresPermissions("System_BasicSettings_SFlowSettingsRead")
    @PostMapping("/sflow/dscp_page")
    @ApiOperation(value = "Show dscp.")
    public Result<Map<String, Object>> queryDSCPByPage(@Valid @RequestBody @ApiParam("input param") PagesInDto<DiffServiceCodepointInDto> pagesInDto,
                                                       BindingResult result) {
        // Same validation gate as the other paged queries: field errors end the request before the
        // service runs.
        if (result.hasErrors()) {
            log.error(result.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, result.getFieldError().getDefaultMessage());
        }
        // The result is logged after the call, so the log shows the returned page rather than the
        // request.
        Result<Map<String, Object>> rs = diffServiceCodepointService.queryDSCPByPage(pagesInDto);
        log.info("show dscp by page ,result={}", rs);
        return rs;
    }

    /**
     * Query DSCP names
     *
     * @return the List<String>
     */
    @RequiresPermissions("System_BasicSettings_SystemPreferencesRead")
    @GetMapping("/sflow/dscp")
    public Result<List<String>> queryDSCPNames() {
        // The names come back as a list, so any order the service produces is kept in the
        // response.
        log.info("dscp list start ");
        List<String> dscpNames = diffServiceCodepointService.queryDSCPNames();
        log.debug("show dscp names ,result={}", dscpNames);
        return Utils.success(dscpNames);
    }

    /**
     * Add Dns Mapping Result.
     *
     * @param inputs the input
     * @return the result.
     */
    @RequiresPermissions("System_BasicSettings_SFlowSettingsWrite")
    @PostMapping("/sflow/mapping_dns")
    @ApiOperation(value = "Create mapping dns")
    public Result<Void> addDnsMappings(@ApiParam(value = "DnsMappings  information.") @RequestBody DnsMappings inputs) {
        // The DNS mappings are taken from the wrapper's list and created in one service call.
        log.info("REST-API: add DnsMappings! -({})", inputs);
        List<DnsMappingDTO> mappingDTOS = inputs.getDnsMappingDTOS();
        Result<Void> rs = dnsMappingService.addDnsMappings(mappingDTOS);
        return rs;
    }

    /**
     * The update Dns Mappings
     *
     * @param inputs
     * @return the result
     */
    @RequiresPermissions("System_BasicSettings_SFlowSettingsWrite")
    @PutMapping("/sflow/mapping_dns")
    @ApiOperation(value = "Update DnsMappings.")
    public Result<Void> updateDnsMappings(@ApiParam("DnsMappings information.") @RequestBody DnsMappings inputs) {
        // Update uses the same mapping_dns path as create, selected by PUT.
        log.info("update DnsMappings ,param--{}", inputs);
        List<DnsMappingDTO> dnsMappingDTOS = inputs.getDnsMappingDTOS();
        Result<Void> rs = dnsMappingService.updateDnsMappings(dnsMappingDTOS);
        return rs;
    }

    /**
     * The remove Dns Mappings
     *
     * @param ids
     * @return the result
     */
    @RequiresPermissions("System_BasicSettings_SFlowSettingsWrite")
    @DeleteMapping("/sflow/mapping_dns")
    @ApiOperation(value = "Delete DnsMappings.")
    public Result<Void> removeDnsMappings(@ApiParam(value = "DnsMapping ids.") @RequestBody List<String> ids) {
        // The start message is logged at debug level and the end message at info level, so with
        // default info logging only completion shows.
        log.debug("REST-API: Remove DnsMappings start!");
        Result<Void> result = dnsMappingService.removeDnsMappings(ids);
        log.info("REST-API: Remove DnsMappings end!");
        return result;
    }

    /**
     * Get Dns Mappings By Page
     *
     * @param pagesInDto the page input
     * @param result     the validates result
     * @return the Map<String,Object>
     */
    @RequiresPermissions("System_BasicSettings_SFlowSettingsRead")
    @PostMapping("/sflow/mapping_dns_page")
    @ApiOperation(value = "query DnsMappings by page.")
    public Result<Map<String, Object>> queryDnsMappingByPage(@Valid @RequestBody @ApiParam("input param") PagesInDto<DnsMappingInDto> pagesInDto,
                                                             BindingResult result) {
        // Invalid paging input is rejected here with the first field error, before anything is
        // logged at info level or sent to the service.
        if (result.hasErrors()) {
            log.error(result.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, result.getFieldError().getDefaultMessage());
        }
        log.info("Dns Mapping list start ----{}", pagesInDto);
        // The service receives both the paging values and the DNS filter in one object.
        Result<Map<String, Object>> rs = dnsMappingService.queryDnsMappingByPage(pagesInDto);
        return rs;
    }

    /**
     * The DNS Mapping server names.
     */
    @RequiresPermissions("System_BasicSettings_SFlowSettingsRead")
    @GetMapping("/sflow/mapping_dns")
    @ApiOperation(value = "query all DnsMappings.")
    public Result<List<String>> queryDnsMappings() {
        // Requires only the sFlow read permission, while the application, DSCP and protocol name
        // lists require the system preferences read permission.
        log.info("Dns Mapping list start ");
        List<String> ipAddresses = Lists.newArrayList();
        // The empty list made above is discarded; the response carries exactly what the service
        // returns.
        ipAddresses = dnsMappingService.queryDnsMappings();
        log.debug("show the Dns Mappings ,result={}", ipAddresses);
        return Utils.success(ipAddresses);
    }

    /**
     * Query protocols
     *
     * @return the List<String>
     */
    @RequiresPermissions("System_BasicSettings_SystemPreferencesRead")
    @GetMapping("/sflow/protocols")
    @ApiOperation(value = "query all protocols.")
    public Result<List<String>> queryProtocols() throws Exception {
        // The declared checked exception lets service errors propagate out of the handler instead
        // of being turned into a failed Result here.
        log.info("protocols list start ");
        // Protocol names are served by the protocol address service, since no separate protocol
        // service is injected.
        List<String> protocols = protocolAddressService.queryProtocols();
        log.debug("show the protocols ,result={}", protocols);
        return Utils.success(protocols);
    }

    /**
     * Add Mapping user Result.
     *
     * @param inputs the mapping user info
     * @return the result.
     */
    @RequiresPermissions("System_BasicSettings_SFlowSettingsWrite")
    @PostMapping("/sflow/mapping_user")
    @ApiOperation(value = "Create mapping user")
    public Result<Void> addUserMappings(@ApiParam(value = "UserMappings  information.") @RequestBody UserMappings inputs) {
        // The user mappings are taken from the wrapper and created in one service call.
        log.info("REST-API: add UserMappings! -({})", inputs);
        List<UserMappingDTO> userMappingDTOS = inputs.getUserMappingDTOS();
        Result<Void> rs = null;
        rs = userMappingService.addUserMappings(userMappingDTOS);
        // The service's Result is logged at debug level before it is returned unchanged.
        log.debug(" create UserMappings end, result--{}", rs);
        return rs;
    }

    /**
     * The update User Mappings
     *
     * @param inputs
     * @return the result
     */
    @RequiresPermissions("System_BasicSettings_SFlowSettingsWrite")
    @PutMapping("/sflow/mapping_user")
    @ApiOperation(value = "Update User Mappings.")
    public Result<Void> updateUserMappings(@ApiParam(value = "UserMappings information.") @RequestBody UserMappings inputs) {
        // Update uses the same mapping_user path as create, selected by PUT.
        log.info("update UserMappings ,param--{}", inputs);
        List<UserMappingDTO> userMappingDTOS = inputs.getUserMappingDTOS();
        Result<Void> rs = null;
        rs = userMappingService.updateUserMappings(userMappingDTOS);
        // The update outcome is logged at info level, so it appears with default logging.
        log.info("update userMapping, result--{}",rs);
        return rs;
    }

    /**
     * The remove User Mappings
     *
     * @param ids
     * @return the result
     */
    @RequiresPermissions("System_BasicSettings_SFlowSettingsWrite")
    @DeleteMapping("/sflow/mapping_user")
    @ApiOperation(value = "Delete userMappings.")
    public Result<Void> removeUserMappings(@ApiParam(value = "UserMapping ids.") @RequestBody List<String> ids) {
        // The ids come from a JSON array in the request body and are logged before the call.
        log.info("REST-API: Remove UserMappings start!--{}", ids);
        Result<Void> result = userMappingService.removeUserMappings(ids);
        return result;
    }

    /**
     * Get User Mappings By Page
     *
     * @param pagesInDto the page input
     * @param result     the validates result
     * @return the Map<String,Object>
     */
    @RequiresPermissions("System_BasicSettings_SFlowSettingsRead")
    @PostMapping("/sflow/mapping_user_page")
    public Result<Map<String, Object>> queryUserMappingByPage(@Valid @RequestBody @ApiParam("input param") PagesInDto<UserMappingInDto> pagesInDto,
                                                              BindingResult result) {
        // A BindingResult holding errors ends the request here with INVALID_VALUE and the first
        // field error's message.
        if (result.hasErrors()) {
            log.error(result.getFieldError().getDefaultMessage(), Utils.getLineInfo());
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, result.getFieldError().getDefaultMessage());
        }
        log.info("Dns Mapping list start ---{}", pagesInDto);
        Result<Map<String, Object>> rs = null;
        // The paged user query returns the service's map-shaped page without post-processing.
        rs = userMappingService.queryUserMappingByPage(pagesInDto);
        return rs;
    }

}
