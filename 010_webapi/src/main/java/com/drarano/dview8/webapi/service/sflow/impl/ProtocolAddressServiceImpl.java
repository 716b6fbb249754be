/*
 * Serves the web API for address-mapping entries, each tying an application name to a port, a
 * protocol and an address setting (a type, plus an optional single IP and an optional IP range).
 * Reads fetch rows through the DB service and turn each model into a DTO. Add and update first
 * check access, then validate every input in checkEntityParam, which also assigns missing IDs and
 * looks up conflicting stored rows; only after that is the whole batch converted and handed to the
 * DB service in one call. Every rejection is a ServiceException carrying a message resolved for
 * the current request locale, together with the same message key. The read methods call no access
 * check.
 */
package com.drarano.dview8.webapi.service.sflow.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.sflow.ProtocolAddressDTO;
import com.drarano.dview8.common.model.sflow.AppIpRange;
import com.drarano.dview8.common.model.sflow.IpRangeSetting;
import com.drarano.dview8.common.model.sflow.ProtocolAddress;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.sflow.ProtocolAddressDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.sflow.ProtocolAddressInDto;
import com.drarano.dview8.webapi.service.sflow.ProtocolAddressService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/** 地址mapping配置接口service */

@Service
public class ProtocolAddressServiceImpl extends AbstractAuthorityService
        implements
            ProtocolAddressService
{
    private static final Logger log =
            LoggerFactory.getLogger(ProtocolAddressServiceImpl.class);
    /** 系统设定 */
    @Autowired
    private SystemInfoConfig systemInfoConfig;
    /** 地址mapping配置接口dbservice **/
    @Autowired
    private ProtocolAddressDBService protocolAddressDBService;
    /**
     * Turns each error key into text, using the locale taken from LocaleContextHolder at the start
     * of each method, so the thrown message matches the requesting user's language.
     */
    @Autowired
    private MessageSource messageSource;

    
    /**
     * 查询地址mapping配置各条目
     * 
     * @param pagesInDto <PagesInDto<ProtocolAddressInDto>> 分页对象
     * @return Result<Map<String, Object>> 地址mapping配置各条目
     */
    @Override
    public Result<Map<String, Object>> queryProtocolAddressByPage(
            PagesInDto<ProtocolAddressInDto> pagesInDto) {
        // 取得入参条件
        ProtocolAddressInDto protocolAddressInDto = pagesInDto.getEntity();
        ProtocolAddress protocolAddress = new ProtocolAddress();
        // Filter fields are copied by property name from the input DTO into a model, so only
        // properties present on both classes take part; the same model drives both the page query
        // and the count below.
        BeanUtils.copyProperties(protocolAddressInDto, protocolAddress);
        // 取得分页相关
        Integer pageNo = pagesInDto.getPageNo();
        // Page number, page size and the sorts map are passed to the DB service unchanged, and no
        // defaults are applied here, so null values reach it as they are.
        Integer pageSize = pagesInDto.getPageSize();
        // 排序相关
        Map<String, String> sorts = pagesInDto.getSorts();
        // 查询DB，取得对象
        List<ProtocolAddress> protocolAddresses = protocolAddressDBService
                .queryProtocolAddressByPage(protocolAddress, pageNo, pageSize,
                        sorts);
        // 构成条件数据数
        Integer total = protocolAddressDBService.likeCount(protocolAddress);
        // An empty or missing page becomes an empty list, so the mapping below always has a list
        // and the response always carries one under "protocolAddresses".
        if (Utils.isEmpty(protocolAddresses)) {
            protocolAddresses = Lists.newArrayList();
        }
        Map<String, Object> objectMap = Maps.newHashMap();
        // A null count is reported as 0, so the client sees total 0 rather than a missing value.
        if (total == null) {
            total = 0;
        }
        // Each model is mapped to a DTO through the shared assembler, keeping the order returned
        // by the DB service.
        List<ProtocolAddressDTO> protocolAddressDTOS = protocolAddresses.stream()
                .map(e -> AssemblerUtils.protocolAddressDTOAssembler.toDto(e))
                .collect(Collectors.toList());
        // The map has two keys: "protocolAddresses" holds only this page, while "total" counts
        // every row matching the filter; for example, a page size of 10 over 23 matches gives 10
        // DTOs and total 23.
        objectMap.put("protocolAddresses", protocolAddressDTOS);
        objectMap.put("total", total);
        log.debug("Show protocolAddresses list--{}", objectMap);
        return Utils.success(objectMap);
    }

    /**
     * 增加地址mapping配置各条目
     * 
     * @param inputs <List<ProtocolAddressDTO>> 添加的对象
     * @return Result<Void> 增加地址mapping配置各条目
     */
    @Override
    public Result<Void> addProtocolAddress(List<ProtocolAddressDTO> inputs) {
        // The access check comes before any validation or database work, so nothing else in this
        // method runs ahead of it.
        Utils.checkVisitorCanAccess(this.getUserId(),
                systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        // Validation has two stages: checkEntityParam checks each entry alone and against stored
        // rows, then checkElementRepeat checks entries against each other. The model list is
        // filled only after both pass, so one bad entry stops the whole batch before anything is
        // written.
        List<ProtocolAddress> protocolAddressList = Lists.newArrayList();
        // 检查入参各相关参数
        checkEntityParam(inputs, true);
        // 检查名字和ID不能重复
        Result<Void> checkElementRepeat = checkElementRepeat(inputs);
        // A failed Result here becomes the same duplicate-data exception that checkElementRepeat
        // throws itself.
        if (!checkElementRepeat.isSuccess()) {
        	String message = messageSource.getMessage("common.data.duplicated", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
            		message,"common.data.duplicated", null);
        }
        // Each DTO, now holding the ID assigned during validation if it came without one, is
        // converted to a model in input order.
        inputs.forEach(protocolAddressDTO -> {
            ProtocolAddress protocolAddress = AssemblerUtils
                    .getProtocolAddressDTOAssembler().toModel(protocolAddressDTO);
            protocolAddressList.add(protocolAddress);
        });
        // All entries go to the database in one create call; the log line afterwards records the
        // converted models.
        protocolAddressDBService.createProtocolAddresses(protocolAddressList);
        log.debug("Add protocolAddresses --{}", protocolAddressList);
        return Utils.success(null);
    }

    
    /**
     * 判断ProtocolAddress名字和ID不能重复
     * 
     * @param protocolAddressDTOS <List<ProtocolAddressDTO>> 添加的对象
     * @return Result<Void> 判断ProtocolAddress名字和ID不能重复
     */
    private Result<Void> checkElementRepeat(
            List<ProtocolAddressDTO> protocolAddressDTOS) {
        Locale locale = LocaleContextHolder.getLocale();
        // Names and IDs are collected in two parallel lists, so the test below can compare each
        // list's size with its count of distinct values.
        List<String> applicationList = Lists.newArrayList();
        List<String> applicationIdList = Lists.newArrayList();
        for (ProtocolAddressDTO element : protocolAddressDTOS) {
            if(element.getApplication() != null){
                applicationList.add(element.getApplication());
                // In the add path checkEntityParam has already replaced a null ID, so this branch
                // in practice fills in a random UUID for an empty-string ID; a random UUID is
                // effectively never equal to another, so it cannot create a duplicate on its own.
                if(element.getProtocolAddressId() == null || "".equals(element.getProtocolAddressId())){
                    element.setProtocolAddressId(UUID.randomUUID().toString());
                    applicationIdList.add(element.getProtocolAddressId());
                }else{
                    applicationIdList.add(element.getProtocolAddressId());
                }
            }else{
            	// An entry with no application name rejects the whole list as soon as it is
            	// reached, before the duplicate test.
            	String message = messageSource.getMessage("common.name.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                		message,"common.name.empty", null);
            }
        }
        // A repeat in either list rejects the batch: for names ["web", "mail", "web"] the size is
        // 3 but the distinct count is 2, and 2 < 3 throws. The comparison uses equals, so "Web"
        // and "web" count as different names.
        if (applicationList.stream().distinct().count() < applicationList
                .size() || applicationIdList.stream().distinct().count() < applicationIdList
                .size()) {
        	String message = messageSource.getMessage("common.data.duplicated", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
            		message,"common.data.duplicated", null);
        }
        // Reaching here means every entry has a name, and every name and every ID is unique within
        // the batch.
        return Utils.success(null);
    }

    /**
     * 检查ProtocolAddressDTO参数各属性
     * 
     * @param inputs <List<ProtocolAddressDTO>> 检查的ProtocolAddressDTO对象
     * @param isAdd <boolean> 是否为新增
     * @return void
     */
    private void checkEntityParam(List<ProtocolAddressDTO> inputs, boolean isAdd) {
        Locale locale = LocaleContextHolder.getLocale();
        // Entries are checked in list order and the first failure throws, so earlier entries may
        // already have had IDs assigned when a later one fails.
        for (ProtocolAddressDTO protocolAddressDTO : inputs) {
            // A null ID is replaced by a random UUID before the lookups below, so the existence
            // lookup always has an ID to query.
            if (protocolAddressDTO.getProtocolAddressId() == null) {
                protocolAddressDTO.setProtocolAddressId(UUID.randomUUID().toString());
            }
            if (StringUtils.isEmpty(protocolAddressDTO)) {
                String message = messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,
                		message,"common.param.empty", null);
            }
            // Required fields are checked in a fixed order (name, port, protocol, address
            // setting), and the first missing one decides which message the caller sees.
            if (protocolAddressDTO.getApplication() == null) {
                String message = messageSource.getMessage("common.name.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                		message,"common.name.empty", null);
            }
            if (protocolAddressDTO.getPort() == null) {
               	String message = messageSource.getMessage("common.port.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                		message,"common.port.empty", null);
            }
            if (protocolAddressDTO.getProtocol() == null) {
               	String message = messageSource.getMessage("sflow.application.protocol.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                		message,"sflow.application.protocol.empty", null);
            }
            if (protocolAddressDTO.getAppmapType() == null) {
               String message =	messageSource.getMessage("common.type.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"common.type.empty", null);
            }
            if (protocolAddressDTO.getAppmapType() != null) {
                // Inside the address setting the type is required, while the single IP and the
                // start/end range are each optional; whichever is present must pass
                // IpUtils.isIPAddress.
                IpRangeSetting appmapType = protocolAddressDTO.getAppmapType();
                if (appmapType.getType() == null){
                   String message = messageSource.getMessage("common.type.empty", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message, "common.type.empty", null);
                }
                if(appmapType.getIpAddress() != null){
                    boolean isIpAddress = IpUtils.isIPAddress(appmapType.getIpAddress());
                    if (!isIpAddress) {
                    	// A present but malformed single address is reported with the
                    	// "common.ip.empty" key, whereas a bad range below uses
                    	// "common.ip.invalid".
                    	String message = messageSource.getMessage("common.ip.empty", null, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message, "common.ip.empty", null);
                    }
                }
                if(appmapType.getAppIpRange() != null){
                    AppIpRange appIpRange = appmapType.getAppIpRange();
                    // Both ends of the range must pass the address check; the order of start and
                    // end is not compared here.
                    if (!IpUtils.isIPAddress(appIpRange.getStartIp()) || !IpUtils.isIPAddress(appIpRange.getEndIp())) {
                    	String message = messageSource.getMessage("common.ip.invalid", null, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message,"common.ip.invalid", null);
                    }
                }
            }
            // The stored row with this entry's ID decides the mode-specific rule below: on add it
            // must be absent, on update it must exist.
            ProtocolAddress protocolAddress = protocolAddressDBService.queryProtocolAddress(protocolAddressDTO.getProtocolAddressId());
            if(isAdd){
                if (protocolAddress != null) {
                	String message = messageSource.getMessage("common.data.exists", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                    		message,"common.data.exists", null);
                }
                // On add, an entry is refused if a stored row already has the same address
                // setting, port and protocol, or the same application name, so a new entry must be
                // unique on both counts.
                ProtocolAddress protocolAddressDb =
                        protocolAddressDBService.queryProtocolAddressByConditon(
                                protocolAddressDTO.getAppmapType(), protocolAddressDTO.getPort(), protocolAddressDTO.getProtocol());
                if (protocolAddressDb != null) {
                	String message = messageSource.getMessage("common.data.exists", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,message,"common.data.exists", null);
                }
                protocolAddressDb = protocolAddressDBService
                        .queryAppByName(protocolAddressDTO.getApplication());
                if (protocolAddressDb != null) {
                	String message = messageSource.getMessage("common.data.exists", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                    		message,"common.data.exists", null);
                }
            }
            if(!isAdd){
                if (protocolAddress == null) {
                	String message = messageSource.getMessage("common.data.not.exist", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                    		message,"common.data.not.exist", null);
                }
                // On update the same two lookups run, but a match is allowed when it is the row
                // being updated. If entry A keeps its own port, protocol and setting, the lookup
                // returns A itself, the IDs are equal and no error is raised; only a different row
                // with those values is a conflict.
                ProtocolAddress protocolAddressDb =
                        protocolAddressDBService.queryProtocolAddressByConditon(
                                protocolAddressDTO.getAppmapType(), protocolAddressDTO.getPort(), protocolAddressDTO.getProtocol());
                if (protocolAddressDb != null
                        && !protocolAddressDb.getProtocolAddressId().equals(protocolAddressDTO.getProtocolAddressId())) {
                	String message = messageSource.getMessage("common.data.exists", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                    		message,"common.data.exists", null);
                }
                protocolAddressDb = protocolAddressDBService
                        .queryAppByName(protocolAddressDTO.getApplication());
                // The name check follows the same rule, so renaming A to a name held by row B
                // fails, while keeping A's own name passes.
                if (protocolAddressDb != null
                        && !protocolAddressDb.getProtocolAddressId().equals(protocolAddressDTO.getProtocolAddressId())) {
                	String message = messageSource.getMessage("common.data.exists", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                    		message,"common.data.exists", null);
                }
            }
        }
    }

    /**
     * 更新地址mapping配置各条目
     * 
     * @param inputs <List<ProtocolAddressDTO>> 更新的对象
     * @return Result<Void> 更新地址mapping配置各条目
     */
    @Override
    public Result<Void> updateProtocolAddress(List<ProtocolAddressDTO> inputs) {
        // Same access check as in add, placed before validation.
        Utils.checkVisitorCanAccess(this.getUserId(),
                systemInfoConfig.getAccessMode());
        // Validation runs in update mode only. Unlike add, there is no check for repeated names or
        // IDs within the batch, so entries in one list are checked only against stored rows and
        // not against each other.
        List<ProtocolAddress> protocolAddressList = Lists.newArrayList();
        // 检查入参各相关参数
        checkEntityParam(inputs, false);
        inputs.forEach(protocolAddressDTO -> {
            ProtocolAddress protocolAddress = AssemblerUtils
                    .getProtocolAddressDTOAssembler().toModel(protocolAddressDTO);
            protocolAddressList.add(protocolAddress);
        });
        // All converted models go to the DB service in one update call; the log records the input
        // DTOs rather than the models.
        protocolAddressDBService.updateProtocolAddresses(protocolAddressList);
        log.debug("Update protocolAddresses --{}", inputs);
        return Utils.success(null);
    }

    
    /**
     * 删除地址mapping配置各条目
     * 
     * @param ids <List<String>> 删除的Id
     * @return Result<Void> 删除结果
     */
    @Override
    public Result<Void> removeProtocolAddress(List<String> ids) {
        // After the access check, only a list that Utils.isEmpty reports as empty is rejected; the
        // IDs are not looked up here before the DB service removes them.
        Utils.checkVisitorCanAccess(this.getUserId(),
                systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        // 判断ID是否为空
        if (Utils.isEmpty(ids)) {
        	String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
            		message,"common.id.empty", null);
        }
        // All IDs are passed in a single remove call.
        protocolAddressDBService.removeProtocolAddresses(ids);
        log.debug("Remove protocolAddres --{}", ids);
        return Utils.success(null);
    }

    /**
     * 通过地址mappingId取得地址mapping配置各条目
     * 
     * @param id <String> 地址mappingId
     * @return Result<ProtocolAddressDTO> 地址mapping配置各条目
     */
    @Override
    public Result<ProtocolAddressDTO> queryProtocolAddress(String id) {
        // Only a null ID is rejected below; an empty string goes on to the database lookup.
        Locale locale = LocaleContextHolder.getLocale();
        // 判断ID是否为空
        if (id == null) {
            log.error("please input the protocol address id.--{}",
                    Utils.getLineInfo());
            String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
            		message,"common.id.empty", null);
        }
        // 查询数据信息
        ProtocolAddress protocolAddress =
                protocolAddressDBService.queryProtocolAddress(id);
        // The lookup result goes straight to the assembler, and this method raises no separate
        // not-found error.
        ProtocolAddressDTO protocolAddressDTO = AssemblerUtils
                .getProtocolAddressDTOAssembler().toDto(protocolAddress);
        log.debug("Add protocolAddresses --{}", protocolAddressDTO);
        return Utils.success(protocolAddressDTO);
    }

    /**
     * 查询所有的地址mapping配置名Name
     * 
     * @return Set<String> 地址mapping配置名Name
     */
    @Override
    public Set<String> queryApplicationNames() {
        // The DB service is called with a null argument, and each returned entry's name goes into
        // a hash set, so a repeated name appears once and the set has no defined order.
        List<ProtocolAddress> protocolAddresses =
                protocolAddressDBService.queryProtocolAddresses(null);
        Set<String> appNames = Sets.newHashSet();
        // No rows gives an empty set rather than null.
        if (Utils.isEmpty(protocolAddresses)) {
            return appNames;
        }
        protocolAddresses.forEach(e -> {
            String appName = e.getApplication();
            appNames.add(appName);
        });
        log.debug("Add protocolAddresses names--{}", appNames);
        return appNames;
    }

    /**
     * Returns a fixed list of 95 protocol names in this exact order, with "N/A" last. A new list
     * is built on every call, so a caller that changes it does not affect later calls.
     * checkEntityParam only requires a protocol to be non-null and does not compare it with this
     * list.
     */
    @Override
    public List<String> queryProtocols() {
        List<String> protocolNames = new ArrayList<>();
        protocolNames.add("ARP");
        protocolNames.add("ICMP");
        protocolNames.add("ICMPv6");
        protocolNames.add("TCP");
        protocolNames.add("UDP");
        protocolNames.add("IP");
        protocolNames.add("HOPOPT");
        protocolNames.add("IGMP");
        protocolNames.add("GGP");
        protocolNames.add("ST");
        protocolNames.add("UCL");
        protocolNames.add("EGP");
        protocolNames.add("IGP");
        protocolNames.add("BBN-RCC-MON");
        protocolNames.add("NVP-II");
        protocolNames.add("PUP");
        protocolNames.add("ARGUS");
        protocolNames.add("EMCOM");
        protocolNames.add("XNET");
        protocolNames.add("CHAOS");
        protocolNames.add("MUX");
        protocolNames.add("DCN-MEAS");
        protocolNames.add("HMP");
        protocolNames.add("PRM");
        protocolNames.add("XNS-IDP");
        protocolNames.add("TRUNK-1");
        protocolNames.add("TRUNK-2");
        protocolNames.add("LEAF-1");
        protocolNames.add("LEAF-2");
        protocolNames.add("RDP");
        protocolNames.add("IRTP");
        protocolNames.add("ISO-TP4");
        protocolNames.add("NETBLT");
        protocolNames.add("MFE-NSP");
        protocolNames.add("MERIT-INP");
        protocolNames.add("SEP");
        protocolNames.add("3PC");
        protocolNames.add("IDPR");
        protocolNames.add("XTP");
        protocolNames.add("DDP");
        protocolNames.add("IDPR-CMTP");
        protocolNames.add("TP++");
        protocolNames.add("IL");
        protocolNames.add("SIP");
        protocolNames.add("SDRP");
        protocolNames.add("SIP-SR");
        protocolNames.add("SIP-FRAG");
        protocolNames.add("IDRP");
        protocolNames.add("RSVP");
        protocolNames.add("GRE");
        protocolNames.add("MHRP");
        protocolNames.add("BNA");
        protocolNames.add("SIPP-ESP");
        protocolNames.add("SIPP-AH");
        protocolNames.add("I-NLSP");
        protocolNames.add("SWIPE");
        protocolNames.add("NHRP");
        protocolNames.add("TLSP");
        protocolNames.add("CFTP");
        protocolNames.add("SAT-EXPAK");
        protocolNames.add("KRYPTOLAN");
        protocolNames.add("RVD");
        protocolNames.add("IPPC");
        protocolNames.add("SAT-MON");
        protocolNames.add("VISA");
        protocolNames.add("IPCV");
        protocolNames.add("CPNX");
        protocolNames.add("CPHB");
        protocolNames.add("WSN");
        protocolNames.add("PVP");
        protocolNames.add("BR-SAT-MON");
        protocolNames.add("SUN-ND");
        protocolNames.add("WB-MON");
        protocolNames.add("WB-EXPAK");
        protocolNames.add("ISO-IP");
        protocolNames.add("VMTP");
        protocolNames.add("SECURE-VMTP");
        protocolNames.add("VINES");
        protocolNames.add("TTP");
        protocolNames.add("NSFNET-IGP");
        protocolNames.add("DGP");
        protocolNames.add("TCF");
        protocolNames.add("IGRP");
        protocolNames.add("OSPFIGP");
        protocolNames.add("Sprite-RPC");
        protocolNames.add("LARP");
        protocolNames.add("MTP");
        protocolNames.add("AX.25");
        protocolNames.add("IPIP");
        protocolNames.add("MICP");
        protocolNames.add("SCC-SP");
        protocolNames.add("ETHERIP");
        protocolNames.add("ENCAP");
        protocolNames.add("GMTP");
        protocolNames.add("N/A");
        // The full list is logged at debug level on every call.
        log.debug("Qurey protocols end--{}", protocolNames);
        return protocolNames;
    }
}
