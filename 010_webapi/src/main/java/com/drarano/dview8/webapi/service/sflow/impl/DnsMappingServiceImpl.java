/*
 * Validates and stores DNS name-to-IP mappings, converting between DTOs and models with an
 * assembler and leaving persistence to DnsMappingDBService. Adds, updates and removals first call
 * Utils.checkVisitorCanAccess with the current user and access mode. Adds and updates then pass
 * through checkEntityParam, which checks each entry against the store. Adds also run
 * checkMappingDnsRepeat, which gives entries without an id a UUID and rejects repeats within the
 * batch. Failures are raised as ServiceException with a message resolved from MessageSource for
 * the current request locale.
 */
package com.drarano.dview8.webapi.service.sflow.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.sflow.DnsMappingDTO;
import com.drarano.dview8.common.model.sflow.DnsMapping;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.sflow.DnsMappingDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.sflow.DnsMappingInDto;
import com.drarano.dview8.webapi.service.sflow.DnsMappingService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class DnsMappingServiceImpl extends AbstractAuthorityService implements DnsMappingService {

    private static final Logger log = LoggerFactory.getLogger(DnsMappingServiceImpl.class);


    @Autowired
    private DnsMappingDBService dnsMappingDBService;

    @Autowired
    private MessageSource messageSource;

    @Autowired
    private SystemInfoConfig systemInfoConfig;

    @Override
    public Result<Void> addDnsMappings(List<DnsMappingDTO> inputs){
        // The access check runs before any input is read, so a visitor who is refused never
        // reaches the validation lookups or the store.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale =  LocaleContextHolder.getLocale();
        List<DnsMapping> dnsMappings =Lists.newArrayList();
        // Store checks run before checkMappingDnsRepeat, so the id lookup inside checkEntityParam
        // sees each dnsId exactly as the caller sent it, including null or empty, because UUIDs
        // are only filled in afterwards.
        checkEntityParam(inputs,true);
        // Besides checking for repeats, this call writes generated ids into the input DTOs, so the
        // DTOs handed to the assembler below already carry a dnsId.
        Result<Void> checkElementRepeat =  checkMappingDnsRepeat(inputs);
        if(!checkElementRepeat.isSuccess()){
            String message = messageSource.getMessage("common.data.duplicated",null,locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                    message,"common.data.duplicated",null);
        }
        inputs.forEach(e-> {
            DnsMapping dnsMapping= AssemblerUtils.getDnsMappingDtoAssembler().toModel(e);
            dnsMappings.add(dnsMapping);
        });
        // The whole batch is written in one call, and only after every entry has passed all
        // checks.
        dnsMappingDBService.addDnsMappings(dnsMappings);
        log.debug("add dns --{}",inputs);
        return Utils.success(null);
    }
    /**
     * Builds parallel lists of names, ids and IPs, one slot per entry. Any list whose distinct
     * count is smaller than its size means a repeat. On a repeat it throws rather than returning a
     * failed Result, so a normal return is always success.
     */
    private  Result<Void> checkMappingDnsRepeat(List<DnsMappingDTO> mappingDTOS) {
        Locale locale =  LocaleContextHolder.getLocale();
        List<String> mappingNameList = Lists.newArrayList();
        List<String> mappingIdIdList = Lists.newArrayList();
        List<String> mappingIpList = Lists.newArrayList();
        for (DnsMappingDTO element : mappingDTOS) {
            if(element.getDnsName()!=null){
                mappingNameList.add(element.getDnsName());
                mappingIpList.add(element.getIpAddress());
                // A null or empty id is replaced in place with a random UUID, mutating the
                // caller's DTO. Two random UUIDs are expected to differ, so only ids the caller
                // supplied can collide in the id check.
                if(element.getDnsId()!=null&&!"".equals(element.getDnsId())){
                    mappingIdIdList.add(element.getDnsId());
                }else {
                    element.setDnsId(UUID.randomUUID().toString());
                    mappingIdIdList.add(element.getDnsId());
                }
            }else {
                log.error("please input the dns name.--{}", Utils.getLineInfo());
                String message = messageSource.getMessage("common.name.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                        message, "common.name.empty", null);
            }

        }
        // Example: names [a, b, a] give a distinct count of 2 against a size of 3, so the batch is
        // rejected with common.data.duplicated even if ids and IPs are all different.
        if (mappingNameList.stream().distinct().count() < mappingNameList.size() ||
                mappingIdIdList.stream().distinct().count() < mappingIdIdList.size() ||
                mappingIpList.stream().distinct().count() < mappingIpList.size()) {
            log.error("mapping repeats in list.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.duplicated", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                    message, "common.data.duplicated", null);
        }

        return Utils.success(null);
    }

    /**
     * Shared by add and update: the name, IP presence and IP format rules apply to both, and isAdd
     * selects which store-conflict rules follow. The first failing entry throws, so later entries
     * are not checked.
     */
    private void checkEntityParam(List<DnsMappingDTO> inputs, boolean isAdd){
        Locale locale =  LocaleContextHolder.getLocale();
        // Reached before any entry is read, so a null list fails here with common.param.empty
        // rather than at the loop.
        if(StringUtils.isEmpty(inputs)){
            String message = messageSource.getMessage("common.param.empty",null,locale);
            throw  new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                    message,"common.param.empty",null);
       }
       for(DnsMappingDTO input :inputs) {
           if(input.getDnsName()==null){
               String message = messageSource.getMessage("common.name.empty",null,locale);
               throw  new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                       message,"common.name.empty",null);
           }
           if(input.getIpAddress()==null){
               String message = messageSource.getMessage("common.ip.empty",null,locale);
               throw  new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                       message,"common.ip.empty",null);
           }
           // Whether an address is accepted is decided entirely by IpUtils.isIPAddress; a failure
           // reports common.ip.invalid.
           boolean isIpAddress =   IpUtils.isIPAddress(input.getIpAddress());
           if(!isIpAddress){
               String message = messageSource.getMessage("common.ip.invalid",null,locale);
               throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                       message,"common.ip.invalid",null);
           }

           // Looked up once by the given id and reused by both branches below: for add it must be
           // absent, for update it must be present.
           DnsMapping dnsMapping =dnsMappingDBService.queryDns(input.getDnsId());
           // On add, any stored row with the same id, the same name, or the same IP rejects the
           // entry with common.data.exists.
           if(isAdd){
               if(dnsMapping!=null){
                   String message = messageSource.getMessage("common.data.exists",null,locale);
                   throw  new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                           message,"common.data.exists",null);
               }
               DnsMapping mapping =   dnsMappingDBService.queryDnsByName(input.getDnsName());
               if(mapping!=null){
                   String message = messageSource.getMessage("common.data.exists",null,locale);
                   throw  new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                           message,"common.data.exists",null);
               }
               // queryDnsByCondition is called with the IP address, and a non-null result means
               // that address is already mapped to some row.
               mapping =   dnsMappingDBService.queryDnsByCondition(input.getIpAddress());
               if(mapping!=null){
                   String message = messageSource.getMessage("common.data.exists",null,locale);
                   throw  new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                           message,"common.data.exists",null);
               }
           }
           // On update, the id must already exist. The name and IP may match a stored row only
           // when that row is the one being updated. Example: renaming row X to "web" passes if
           // "web" is held by X itself, and fails if it is held by row Y.
           if(!isAdd){
               if(dnsMapping==null){
                   String message = messageSource.getMessage("common.data.not.exist",null,locale);
                   throw  new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                           message,"common.data.not.exist",null);
               }
               DnsMapping mapping =   dnsMappingDBService.queryDnsByName(input.getDnsName());
               if(mapping!=null && !mapping.getDnsId().equals(input.getDnsId())){
                   String message = messageSource.getMessage("common.data.exists",null,locale);
                   throw  new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                           message,"common.data.exists",null);
               }
               mapping =   dnsMappingDBService.queryDnsByCondition(input.getIpAddress());
               if(mapping!=null &&  !mapping.getDnsId().equals(input.getDnsId())){
                   String message = messageSource.getMessage("common.data.exists",null,locale);
                   throw  new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                           message,"common.data.exists",null);
               }
           }

       }

    }

    @Override
    public Result<Void> updateDnsMappings(List<DnsMappingDTO> inputs){
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        log.debug("update dns  start ");
        // The update path checks each entry against the store, then the batch for repeated names or addresses.
        checkEntityParam(inputs,false);
        // Only names and IPs are compared within the batch; two entries with the same id are not
        // caught here. Example: two entries sharing one IP give a distinct count of 1 against a
        // size of 2, so the update is rejected.
        if (inputs.stream().map(DnsMappingDTO::getDnsName).distinct().count() < inputs.size() ||
                inputs.stream().map(DnsMappingDTO::getIpAddress).distinct().count() < inputs.size()) {
            log.error("mapping repeats in list.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.duplicated", null, LocaleContextHolder.getLocale());
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                    message, "common.data.duplicated", null);
        }
        List<DnsMapping> dnsMappingList = Lists.newArrayList();
        inputs.forEach(e->{
            DnsMapping dnsMapping=  AssemblerUtils.getDnsMappingDtoAssembler().toModel(e);
            dnsMappingList.add(dnsMapping);
        });
        // All models go to the store in a single call once the batch is known to be free of
        // conflicts.
        dnsMappingDBService.updateDns(dnsMappingList);
        log.debug("update dns --{}",inputs);
        return Utils.success(null);
    }

    @Override
    public Result<Void> removeDnsMappings(List<String> ids){
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale =  LocaleContextHolder.getLocale();
        // A null or empty id list is rejected with common.id.empty. Otherwise the ids go straight
        // to the store with no existence check, so unknown ids are not reported here.
        if(Utils.isEmpty(ids)){
            log.error("Please input the DnsMapping id.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.id.empty",null,locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,
                    message,"common.id.empty",null);
        }
        dnsMappingDBService.removeDnsMappings(ids);
        log.debug("Remove dns mapping  --{}",ids);
        return Utils.success(null);
    }

    @Override
    public Result<Map<String, Object>> queryDnsMappingByPage(PagesInDto<DnsMappingInDto> pagesInDto){
        DnsMappingInDto dnsMappingInDto= pagesInDto.getEntity();
        DnsMapping dnsMapping = new DnsMapping();
        BeanUtils.copyProperties(dnsMappingInDto,dnsMapping);
        Integer pageNo=  pagesInDto.getPageNo();
        Integer pageSize = pagesInDto.getPageSize();
        Map<String,String> sorts = pagesInDto.getSorts();
        List<DnsMapping> dnsMappingList= dnsMappingDBService.queryDnsMappingByPage(dnsMapping,pageNo,pageSize,sorts);
        // The total counts all rows matching the filter, not just the requested page, so callers
        // can work out the number of pages.
        Long total = dnsMappingDBService.likeCount(dnsMapping);
        if(Utils.isEmpty(dnsMappingList)){
            dnsMappingList = Lists.newArrayList();
        }
        Map<String, Object> objectMap = Maps.newHashMap();
        if(total==null){
            total = 0L;
        }
        List<DnsMappingDTO> dnsMappingDTOS = Lists.newArrayList();
       dnsMappingList.forEach(e->{
           dnsMappingDTOS.add(AssemblerUtils.getDnsMappingDtoAssembler().toDto(e)) ;
       });
        objectMap.put("dns",dnsMappingDTOS);
        objectMap.put("total",total);
        log.debug("show dns list--{}",objectMap);
        return Utils.success(objectMap);
    }

    @Override
    public List<String> queryDnsMappings(){
       List<DnsMapping> dnsMappingList=   dnsMappingDBService.queryDnsMappings();
       List<String> ipAdds = Lists.newArrayList();
       if(Utils.isEmpty(dnsMappingList))
           return ipAdds;
       dnsMappingList.forEach(e->{
           String ip = e.getIpAddress();
           ipAdds.add(ip);
       });
       log.debug("Qurey dns end--{}",ipAdds);
       return ipAdds;
    }

}
