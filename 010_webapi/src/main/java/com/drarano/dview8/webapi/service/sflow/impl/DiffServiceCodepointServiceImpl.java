/*
 * Serves the DSCP catalogue to the web layer by converting between input or transfer objects and
 * stored DiffServiceCodepoint models, with persistence handed to DiffServiceCodepointDBService.
 * The add, update and remove methods first pass Utils.checkVisitorCanAccess with the current user
 * and the configured access mode, and only then validate and write in one batch call. Add and
 * update share checkEntityParam, which fills missing ids and checks existence and uniqueness
 * against stored rows. It stops at the first bad element with a ServiceException that carries a
 * message resolved for the request locale. The read methods convert models to DTOs through
 * AssemblerUtils.
 */
package com.drarano.dview8.webapi.service.sflow.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.sflow.DiffServiceCodepointDTO;
import com.drarano.dview8.common.model.sflow.DiffServiceCodepoint;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.sflow.DiffServiceCodepointDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.input.sflow.DiffServiceCodepointInDto;
import com.drarano.dview8.webapi.service.sflow.DiffServiceCodepointService;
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
 * getUserId, which the write methods pass to the access check, is not declared here, so it comes
 * from AbstractAuthorityService.
 */
@Service
public class DiffServiceCodepointServiceImpl extends AbstractAuthorityService implements DiffServiceCodepointService {
    private static final Logger log = LoggerFactory.getLogger(DiffServiceCodepointServiceImpl.class);
    @Autowired
    private DiffServiceCodepointDBService diffServiceCodepointDBService;
    /**
     * Resolves the message keys used in every thrown ServiceException into text for the caller's
     * locale.
     */
    @Autowired
    private MessageSource messageSource;
    /**
     * Supplies the access mode that decides whether the current user may perform write operations.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;

    @Override
    public Result<Map<String, Object>> queryDSCPByPage(PagesInDto<DiffServiceCodepointInDto> pagesInDto) {
        DiffServiceCodepointInDto diffServiceCodepointInDto = pagesInDto.getEntity();
        DiffServiceCodepoint diffServiceCodepoint = new DiffServiceCodepoint();
        // The filter entity is copied onto a model so the same object drives both the page query
        // and the count, keeping total consistent with the filter rather than the page size.
        BeanUtils.copyProperties(diffServiceCodepointInDto, diffServiceCodepoint);
        Integer pageNo = pagesInDto.getPageNo();
        Integer pageSize = pagesInDto.getPageSize();
        Map<String, String> sorts = pagesInDto.getSorts();
        // Sort keys and page numbers are passed through unchanged, so their meaning and range are
        // defined by the database service.
        List<DiffServiceCodepoint> diffServiceCodepointList = diffServiceCodepointDBService.queryDSCPByPage(diffServiceCodepoint, pageNo, pageSize, sorts);
        Integer total = diffServiceCodepointDBService.likeCount(diffServiceCodepoint);
        // An empty or missing page becomes an empty list, so the loop below and the "dscp" entry
        // are never null.
        if (Utils.isEmpty(diffServiceCodepointList)) {
            diffServiceCodepointList = Lists.newArrayList();
        }
        Map<String, Object> objectMap = Maps.newHashMap();
        // A null count is reported as 0, so the caller always gets a number under "total".
        if (total == null) {
            total = 0;
        }
        List<DiffServiceCodepointDTO> diffServiceCodepointDTOS = Lists.newArrayList();
        diffServiceCodepointList.forEach(e -> diffServiceCodepointDTOS.add(AssemblerUtils.diffServiceCodepointDTOAssembler.toDto(e)));
        // The response map has two keys: "dscp" holds this page of DTOs and "total" holds the
        // count of all matching rows, e.g. a page of 10 with total 37.
        objectMap.put("dscp", diffServiceCodepointDTOS);
        objectMap.put("total", total);
        log.debug("show diffServiceCodepoint list--{}", objectMap);
        return Utils.success(objectMap);
    }

    @Override
    public Result<Void> addDSCP(List<DiffServiceCodepointDTO> inputs) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        List<DiffServiceCodepoint> diffServiceCodepointList = Lists.newArrayList();
        // Validation runs before conversion because it writes generated ids into the DTOs, and the
        // models built below must carry those ids.
        checkEntityParam(inputs, true);
        inputs.forEach(diffServiceCodepointDTO -> {
            DiffServiceCodepoint diffServiceCodepoint = AssemblerUtils.getDiffServiceCodepointDTOAssembler().toModel(diffServiceCodepointDTO);
            diffServiceCodepointList.add(diffServiceCodepoint);
        });
        // Nothing is written unless every element passed validation, because checkEntityParam
        // throws on the first failure.
        diffServiceCodepointDBService.createDscps(diffServiceCodepointList);
        log.debug("add DSCP --{}", inputs);
        return Utils.success(null);
    }

    @Override
    public Result<Void> updateDSCP(List<DiffServiceCodepointDTO> inputs) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        // With isAdd false, each element must already exist by id and may share its name or binary
        // code point only with itself.
        checkEntityParam(inputs, false);
        List<DiffServiceCodepoint> diffServiceCodepointList = Lists.newArrayList();
        inputs.forEach(diffServiceCodepointDTO -> {
            DiffServiceCodepoint diffServiceCodepoint = AssemblerUtils.getDiffServiceCodepointDTOAssembler().toModel(diffServiceCodepointDTO);
            diffServiceCodepointList.add(diffServiceCodepoint);
        });
        diffServiceCodepointDBService.updateDscps(diffServiceCodepointList);
        log.debug("update DSCP --{}", inputs);
        return Utils.success(null);
    }

    /**
     * Checks each element in list order against stored data and may assign a dscpId, so it changes
     * the DTOs it is given.
     */
    private void checkEntityParam(List<DiffServiceCodepointDTO> inputs, boolean isAdd) {
        Locale locale = LocaleContextHolder.getLocale();
        for (DiffServiceCodepointDTO input : inputs) {
            //区分服务代码点对象
            if (StringUtils.isEmpty(input)) {
                String message = messageSource.getMessage("common.param.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.param.empty", null);
            }
            //uuid
            if (input.getDscpId() == null) {
                // A missing id gets a random UUID before the lookup below, so on add the new row
                // uses this id as its key.
                input.setDscpId(UUID.randomUUID().toString());
            }
            //区分服务代码点名称
            if (input.getDscpName() == null) {
                String message = messageSource.getMessage("common.name.empty", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.name.empty", null);
            }
            //验证对象是否存在
            DiffServiceCodepoint diffServiceCodepoint = diffServiceCodepointDBService.queryDSCP(input.getDscpId());
            //添加时数据库中不应有该数据，更新时应有该数据
            if (isAdd) {
                if (diffServiceCodepoint != null) {
                    String message = messageSource.getMessage("common.data.exists", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.exists", null);
                }
                //验证code ID数据库中是否有相同的数据
                DiffServiceCodepoint diffServiceCodepointDB = diffServiceCodepointDBService.queryDSCPByCondition(input.getDscpName(), input.getCodePointBinary());
                if (diffServiceCodepointDB != null) {
                    String message = messageSource.getMessage("common.data.exists", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.exists", null);
                }
            } else {
                if (diffServiceCodepoint == null) {
                    String message = messageSource.getMessage("common.data.not.exist", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.not.exist", null);
                }
                //如果配置的名字或者codeId和数据库中的有重复有不是自己的数据就抛出异常
                DiffServiceCodepoint diffServiceCodepointDB = diffServiceCodepointDBService.queryDSCPByCondition(input.getDscpName(), input.getCodePointBinary());
                // On update, a match is allowed only when it is the same row, e.g. renaming row A
                // to its current name passes, but taking row B's name fails.
                if (diffServiceCodepointDB != null && !diffServiceCodepointDB.getDscpId().equals(input.getDscpId())) {
                    String message = messageSource.getMessage("common.data.exists", null, locale);
                    throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.exists", null);
                }
            }
        }
    }

    @Override
    public Result<Void> removeDSCP(List<String> ids) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        // An empty id list is rejected with a localized message before any delete is attempted.
        if (Utils.isEmpty(ids)) {
            log.error("please input dscp id", Utils.getLineInfo());
            String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
        }
        diffServiceCodepointDBService.removeDSCPs(ids);
        log.debug("remove DSCP --{}", ids);
        return Utils.success(null);
    }

    @Override
    public Result<DiffServiceCodepointDTO> queryDSCP(String id) {
        Locale locale = LocaleContextHolder.getLocale();
        // Only a null id is rejected here; any other id goes straight to the lookup and the
        // assembler.
        if (id == null) {
            log.error("please input dscp id", Utils.getLineInfo());
            String message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
        }
        DiffServiceCodepoint diffServiceCodepoint = diffServiceCodepointDBService.queryDSCP(id);
        DiffServiceCodepointDTO diffServiceCodepointDTO = AssemblerUtils.getDiffServiceCodepointDTOAssembler().toDto(diffServiceCodepoint);
        log.debug("query DSCP --{}", id);
        return Utils.success(diffServiceCodepointDTO);
    }

    @Override
    public List<String> queryDSCPNames() {
        // 查询所有区别服务代码点
        List<DiffServiceCodepoint> diffServiceCodepoints = diffServiceCodepointDBService.queryAll();
        List<String> dscpNames = Lists.newArrayList();
        // With no stored rows the result is an empty list, not null.
        if (Utils.isEmpty(diffServiceCodepoints)) {
            return dscpNames;
        }
        // Names are collected in the order the store returns them, and nothing here removes
        // repeats.
        diffServiceCodepoints.forEach(e -> {
            String dscpName = e.getDscpName();
            dscpNames.add(dscpName);
        });
        log.debug("Query DSCP names--{}", dscpNames);
        return dscpNames;
    }
}
