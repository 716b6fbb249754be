/*
 * Validates and stores batches of user-to-MAC mapping entries, and also removes mappings by id and
 * returns filtered pages of them. Add and update share one pipeline. First comes a visitor-access
 * check using the configured access mode, then each entry is checked against stored rows. Next the
 * whole batch is checked for repeated names, ids or MACs, and finally each DTO is converted to a
 * model for a single batch write. Every rejection is a ServiceException whose text comes from the
 * message source in the current request locale. The paged query uses one filter model for both the
 * page and the match count.
 */
package com.drarano.dview8.webapi.service.sflow.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.sflow.UserMappingDTO;
import com.drarano.dview8.common.model.sflow.UserMapping;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.sflow.UserMappingDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.sflow.UserMappingInDto;
import com.drarano.dview8.webapi.service.sflow.UserMappingService;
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

/**
 * getUserId is inherited from AbstractAuthorityService and supplies the caller's id for the
 * visitor-access check.
 */
@Service
public class UserMappingServiceImpl extends AbstractAuthorityService implements UserMappingService{

    private static final Logger log = LoggerFactory.getLogger(UserMappingServiceImpl.class);
    /**
     * Its access mode is passed, with the caller's id, to the visitor-access check that add,
     * update and remove run first.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;

    @Autowired
    private UserMappingDBService userMappingDBService;

    /**
     * Resolves each error key used in this class to text for the request's locale.
     */
    @Autowired
    private MessageSource messageSource;

    @Override
    public Result<Void> addUserMappings(List<UserMappingDTO> inputs) {

        Utils.checkVisitorCanAccess(this.getUserId(),this.systemInfoConfig.getAccessMode());

        Locale locale = LocaleContextHolder.getLocale();

        List<UserMapping> userMappings = Lists.newArrayList();

        // Runs before ids are generated, so an entry sent without an id reaches the stored-row
        // lookup with its id still missing.
        checkEntityParam(inputs,true);

        // Assigns a random UUID to each entry lacking an id by mutating the input DTOs, which are
        // converted below; a repeat throws from inside this call.
        Result<Void> checkElementRepeat = checkMappingUserRepeat(inputs);

        if(!checkElementRepeat.isSuccess()){
            String message = messageSource.getMessage("common.data.duplicated", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.duplicated", null);
        }

        // Conversion comes after the repeat check so the generated ids are carried into the
        // models.
        inputs.forEach(e->{
            UserMapping userMapping = AssemblerUtils.getUserMappingDtoAssembler().toModel(e);
            userMappings.add(userMapping);
        });

        // A single batch write, reached only when every entry passed both checks.
        this.userMappingDBService.addUserMappings(userMappings);

        log.debug("Add user mappings --{}", inputs);
        return Utils.success(null);
    }

    /**
     * 判断输入的集合中是否有重复的user名称或id，没有id的元素会生成新的UUID
     * @param userMappingDTOS List<UserMappingDTO>
     * @return Result<Void>
     */
    private Result<Void> checkMappingUserRepeat(List<UserMappingDTO> userMappingDTOS) {

        Locale locale = LocaleContextHolder.getLocale();

        List<String> mappingNameList = Lists.newArrayList();
        List<String> mappingIdIdList = Lists.newArrayList();
        List<String> mappingMacList = Lists.newArrayList();

        for(UserMappingDTO element:userMappingDTOS){
            if(element.getUserName()!=null){
                mappingNameList.add(element.getUserName());
                mappingMacList.add(element.getMacAddress());
                // An empty id counts as missing, the same as null.
                if(element.getUserId()!=null && !"".equals(element.getUserId())){
                    mappingIdIdList.add(element.getUserId());
                }else{
                    element.setUserId(UUID.randomUUID().toString());
                    mappingIdIdList.add(element.getUserId());
                }
            }else{
                log.error("Please input the user name.--{}", Utils.getLineInfo());
                String message = messageSource.getMessage("common.name.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
            }
        }

        // A distinct count below the list size means a value occurs twice. For example, names [a,
        // b, a] give 2 distinct out of 3, and the batch is rejected. MACs are compared as plain
        // strings, so case differences count as different values.
        if (mappingNameList.stream().distinct().count() < mappingNameList.size() || mappingIdIdList.stream().distinct().count() < mappingIdIdList.size()
                || mappingMacList.stream().distinct().count() < mappingMacList.size()) {
            log.error("mapping repeats in list.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.data.duplicated", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.duplicated", null);
        }

        return Utils.success(null);
    }

    /**
     * 检验用户映射信息是否合理
     * @param inputs List<UserMappingDTO>
     * @param isAdd boolean 是否为增加
     */
    private void checkEntityParam(List<UserMappingDTO> inputs,boolean isAdd) {

        Locale locale = LocaleContextHolder.getLocale();

        for(UserMappingDTO input:inputs){

            // Spring's StringUtils.isEmpty(Object) is true for null or an empty string, so for a
            // DTO it catches only a null entry.
            if (StringUtils.isEmpty(input)) {
                String message = messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.param.empty", null);
            }
            if (input.getUserName() == null) {
                String message = messageSource.getMessage("common.name.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
            }
            if (!Utils.isValidMAC(input.getMacAddress())) {
                String message = messageSource.getMessage("sflow.usermapping.macAddress.invalid", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "sflow.usermapping.macAddress.invalid", null);
            }

            // Looked up once by id: the add branch requires no match, and the update branch
            // requires one.
            UserMapping userMapping = this.userMappingDBService.queryUserMapping(input.getUserId());

            if(isAdd){//增加时的判断
                if (userMapping != null) {
                    String message = messageSource.getMessage("common.data.exists", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.exists", null);
                }else{//库中是否有相同的用户名称或者macAddress
                    // Name and MAC are each looked up against stored mappings, one entry at a
                    // time. Clashes inside the batch itself are left to the repeat check.
                    userMapping = this.userMappingDBService.queryUerMappingByName(input.getUserName());
                    if(userMapping!=null){
                        String message = messageSource.getMessage("common.data.exists", null, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.exists", null);
                    }
                    userMapping = this.userMappingDBService.queryUerMappingByCondition(input.getMacAddress());
                    if(userMapping!=null){
                        String message = messageSource.getMessage("common.data.exists", null, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.exists", null);
                    }
                }
            }
            // Reached only when isAdd is false, so the add branch's reassignments of userMapping
            // never reach it.
            if(!isAdd){
                if (userMapping == null) {
                    String message = messageSource.getMessage("common.data.not.exist", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
                }else{//修改时如果查到的是其他userMapping，意味着名字或者mac已经存在
                    userMapping = this.userMappingDBService.queryUerMappingByName(input.getUserName());
                    // A match on the entry's own row is allowed. Keeping mapping X's current name
                    // passes, but a name held by mapping Y is rejected; the MAC check below works
                    // the same way.
                    if(userMapping!=null&& !userMapping.getUserId().equals(input.getUserId())){
                        String message = messageSource.getMessage("common.data.exists", null, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.exists", null);
                    }
                    userMapping = this.userMappingDBService.queryUerMappingByCondition(input.getMacAddress());
                    if(userMapping!=null&& !userMapping.getUserId().equals(input.getUserId())){
                        String message = messageSource.getMessage("common.data.exists", null, locale);
                        throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.exists", null);
                    }
                }
            }
        }
    }

    /**
     * Same pipeline as add, except that each entry must already exist and may keep its own name
     * and MAC.
     */
    @Override
    public Result<Void> updateUserMappings(List<UserMappingDTO> inputs) {

        Utils.checkVisitorCanAccess(this.getUserId(),this.systemInfoConfig.getAccessMode());

        // Entries are compared with stored rows first, so every entry must carry the id of an
        // existing mapping; the following repeat check therefore generates no ids.
        this.checkEntityParam(inputs,false);

        // Its Result is not read, because a repeat surfaces as a thrown exception.
        this.checkMappingUserRepeat(inputs);

        List<UserMapping> userMappingList = Lists.newArrayList();

        inputs.forEach(e->{
            UserMapping userMapping = AssemblerUtils.getUserMappingDtoAssembler().toModel(e);
            userMappingList.add(userMapping);
        });

        this.userMappingDBService.updateUserMappings(userMappingList);

        log.debug("Update user mappings --{}", inputs);
        return Utils.success(null);
    }


    @Override
    public Result<Void> removeUserMappings(List<String> ids) {

        Utils.checkVisitorCanAccess(this.getUserId(),this.systemInfoConfig.getAccessMode());

        Locale locale = LocaleContextHolder.getLocale();

        // Rejects a missing or empty id list; beyond that, the ids go straight to the database
        // service.
        if (Utils.isEmpty(ids)) {
            log.error("Please input the User Mapping id.--{}", Utils.getLineInfo());
            String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.id.empty", null);
        }

        log.debug("Remove  user mapping start ");
        this.userMappingDBService.removeUserMappings(ids);
        log.debug("Remove user mapping  --{}", ids);
        return Utils.success(null);
    }

    @Override
    public Result<Map<String, Object>> queryUserMappingByPage(PagesInDto<UserMappingInDto> pagesInDto) {

        UserMappingInDto dnsMappingInDto  = pagesInDto.getEntity();
        UserMapping userMapping = new UserMapping();

        // Same-named properties of the filter DTO are copied into a fresh model. That model
        // filters both the page query and the count, so both apply identical criteria.
        BeanUtils.copyProperties(dnsMappingInDto,userMapping);

        Integer pageNo = pagesInDto.getPageNo();
        Integer pageSize = pagesInDto.getPageSize();
        Map<String , String> sorts = pagesInDto.getSorts();
        // pageNo, pageSize and sorts are passed through unchanged.
        List<UserMapping> userMappings = this.userMappingDBService.queryUserMappingByPage(userMapping, pageNo, pageSize, sorts);
        Long total = this.userMappingDBService.likeCount(userMapping);

        // Null results from the database layer become an empty list here and a zero total below,
        // so both response keys always hold non-null values.
        if (Utils.isEmpty(userMappings)) {
            userMappings = Lists.newArrayList();
        }

        Map<String,Object> objectMap = Maps.newHashMap();

        if (total == null) {
            total = 0L;
        }

        List<UserMappingDTO> userMappingDTOS = Lists.newArrayList();

        userMappings.forEach(e-> userMappingDTOS.add(AssemblerUtils.getUserMappingDtoAssembler().toDto(e)));

        // Each model is converted back to a DTO before being placed in the response.
        objectMap.put("users",userMappingDTOS);
        objectMap.put("total",total);

        log.debug("Show user list--{}" , objectMap);
        return Utils.success(objectMap);
    }
}
