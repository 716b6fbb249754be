/*
 * Manages the Active Directory server entries of the caller's organization: create, update, paged
 * and full listing, lookup by id and batch removal. Each write method first runs the visitor
 * access check, then validates input, throwing a ServiceException with localized text from the
 * message source on failure. Entries are converted between DTO and model with the shared assembler
 * and stored through the AD database service. The organization id is taken from getOrgId rather
 * than from the request. Removal also asks the user database whether users are still bound to the
 * entries, and refuses while they are.
 */
package com.drarano.dview8.webapi.service.user.impl;

import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.user.ActiveDirectoryDTO;
import com.drarano.dview8.common.model.user.ActiveDirectory;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.user.ActiveDirectoryDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.service.user.ActiveDirectoryService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * @Description : 活动的目录实现类
 */
@Service
public class ActiveDirectoryServiceImpl extends AbstractAuthorityService implements ActiveDirectoryService {

    private static final Logger log = LoggerFactory.getLogger(ActiveDirectoryServiceImpl.class);

    /**
     * Stores and looks up AD entries; every query here is scoped by the caller's organization id
     * except queryById, which takes only the id.
     */
    @Autowired
    private ActiveDirectoryDBService activeDirectoryDBService;

    /**
     * Consulted only on removal, to find users still bound to the AD entries being deleted.
     */
    @Autowired
    private UserInfoDBService userInfoDBService;

    /**
     * Resolves the localized text put into each ServiceException; the same message key is passed
     * to the exception alongside that text.
     */
    @Autowired
    private MessageSource messageSource;

    /**
     * Supplies the access mode that checkVisitorCanAccess weighs against the current user id at
     * the start of each write method.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;

    @Override
    public ActiveDirectoryDTO addActiveDirectory(ActiveDirectoryDTO input) {
        // The visitor access check runs before any input check, so it applies even to a null or
        // invalid request.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        if (input == null) {
            log.error("The parameter is empty, -{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        if (Utils.isEmpty(input.getServer())) {
            log.error("ActiveDirectory server is empty , -{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        if (Utils.isEmpty(input.getDomain())) {
            log.error("ActiveDirectory domain is empty , -{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        // The default port is filled in before the duplicate lookup, so an entry sent without a
        // port collides with a stored one on 389 for the same server and domain.
        if (input.getPort() == null) {
            input.setPort(389); // 默认端口389
        }

        // A fresh id and the caller's org always replace whatever the client sent, so the client
        // cannot choose the id or file the entry under another organization.
        input.setId(Utils.getUUID());
        String orgId = getOrgId();
        input.setOrgId(orgId);
        // Uniqueness is per organization on the triple server, port, domain; the same server and
        // domain on port 636 would be a separate entry.
        ActiveDirectory ad = activeDirectoryDBService.queryActiveDirectory(orgId, input.getServer(), input.getPort(),
                input.getDomain());
        if (ad != null) {
            log.error("ActiveDirectory info already exists , -{}", Utils.getLineInfo());
            message = messageSource.getMessage("activeDirectory.info.exists", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "activeDirectory.info.exists", null);
        }
        ad = AssemblerUtils.getActiveDirectoryDTOAssembler().toModel(input);
        activeDirectoryDBService.createActiveDirectory(ad);
        
		// The returned DTO is rebuilt from the saved model, so it carries the generated id and org
		// id.
		ActiveDirectoryDTO out = AssemblerUtils.getActiveDirectoryDTOAssembler().toDto(ad);
        return out;
    }

    @Override
    public ActiveDirectoryDTO updateActiveDirectory(ActiveDirectoryDTO input) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        if (input == null) {
            log.error("The parameter is empty, -{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }

        // Unlike add, update needs the id of an existing entry to know which record to overwrite.
        if (Utils.isEmpty(input.getId())) {
            log.error("ID is empty, -{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.id.empty", null);
        }
        if (Utils.isEmpty(input.getServer())) {
            log.error("ActiveDirectory server is empty , -{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        if (Utils.isEmpty(input.getDomain())) {
            log.error("ActiveDirectory domain is empty , -{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        if (input.getPort() == null) {
            input.setPort(389); // 默认端口389
        }
        String orgId = getOrgId();
        ActiveDirectory old = activeDirectoryDBService.queryById(input.getId());
        // A stored record with this id that belongs to another organization is reported with the
        // DATA_MISSING tag.
        if (old != null && !Objects.equals(orgId, old.getOrgId())) {
            log.error("ActiveDirectory info not exists in org , -{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING, message, "common.data.not.exist", null);
        }
        // The org is forced to the caller's, as in add.
        input.setOrgId(orgId);
        ActiveDirectory ad = activeDirectoryDBService.queryActiveDirectory(orgId, input.getServer(), input.getPort(), input.getDomain());
        // The duplicate query can return the very record being edited, e.g. when only other fields
        // change and server, port and domain stay the same; matching ids mean no conflict, any
        // other id means another entry already uses that triple.
        if (ad != null && !ad.getId().equals(input.getId())){
            log.error("ActiveDirectory info already exists , -{}", Utils.getLineInfo());
            message = messageSource.getMessage("activeDirectory.info.exists", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "activeDirectory.info.exists", null);
        }
        ad = AssemblerUtils.getActiveDirectoryDTOAssembler().toModel(input);
        activeDirectoryDBService.updateActiveDirectory(ad);
        ActiveDirectoryDTO out = AssemblerUtils.getActiveDirectoryDTOAssembler().toDto(ad);
        return out;
    }

    @Override
    public PageOutDto<ActiveDirectoryDTO> listActiveDirectoryByPage(PagesInDto<ActiveDirectoryDTO> pagesInDto) {
        // Filters come from the page entity's server, port and domain; the count uses the same
        // filters without paging, so total covers the whole filtered set, e.g. 23 matches at page
        // size 10 give at most 10 rows here but a total of 23.
        PageOutDto<ActiveDirectoryDTO> outDto = new PageOutDto<ActiveDirectoryDTO>();
        String orgId = getOrgId();
        String server = pagesInDto.getEntity().getServer();
        Integer port = pagesInDto.getEntity().getPort();
        String domain = pagesInDto.getEntity().getDomain();
        Integer pageNo = pagesInDto.getPageNo();
        Integer pageSize = pagesInDto.getPageSize();
        Map<String, String> sorts = pagesInDto.getSorts();
        List<ActiveDirectory> activeDirectorys = this.activeDirectoryDBService.queryActiveDirectory(orgId, server, port, domain, pageNo, pageSize,
                sorts);
        Long total = this.activeDirectoryDBService.countActiveDirectory(orgId, server, port, domain);

        // When the query returns nothing, the list stays empty rather than null.
        List<ActiveDirectoryDTO> list = new ArrayList<ActiveDirectoryDTO>();
        if (!Utils.isEmpty(activeDirectorys)) {
            for (ActiveDirectory activeDirectory : activeDirectorys) {
                list.add(AssemblerUtils.getActiveDirectoryDTOAssembler().toDto(activeDirectory));
            }
        }
        outDto.setList(list);
        outDto.setTotal(total);
        return outDto;
    }

    @Override
    public ActiveDirectoryDTO showActiveDirectoryById(String id) {
        // Returns null, without throwing, both for a blank id and for an id with no record.
        if (Utils.isEmpty(id)) {
            return null;
        }
        ActiveDirectory ad = this.activeDirectoryDBService.queryById(id);
        if (ad == null) {
            return null;
        }
        ActiveDirectoryDTO out = AssemblerUtils.getActiveDirectoryDTOAssembler().toDto(ad);
        return out;
    }

    @Override
    public void removeActiveDirectory(List<String> ids) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        // An empty id list is a no-op rather than an error.
        if (Utils.isEmpty(ids)) {
            return;
        }
        String orgId = getOrgId();
        // Only ids whose record exists and belongs to the caller's organization are kept; others
        // are skipped silently. Example: [a, b, c] with a owned, b in another org and c missing
        // leaves [a].
        List<String> ownIds = new ArrayList<String>();
        for (String id : ids) {
            ActiveDirectory ad = this.activeDirectoryDBService.queryById(id);
            if (ad != null && Objects.equals(orgId, ad.getOrgId())) {
                ownIds.add(id);
            }
        }
        if (ownIds.isEmpty()) {
            return;
        }
        // Rebinding ids makes the user check and the delete below act on the filtered list only.
        ids = ownIds;
        // If any user still references one of these AD entries, the whole batch is refused and
        // nothing is deleted; a null answer counts as no users.
        Boolean isExists = this.userInfoDBService.queryByADIds(ids);
        if (isExists != null && isExists) {
            log.error("Please delete the third party user first , -{}", Utils.getLineInfo());
            message = messageSource.getMessage("activeDirectory.third.delete", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "activeDirectory.third.delete", null);
        }
        this.activeDirectoryDBService.removeActiveDirectoryByIds(ids);

    }

    @Override
    public List<ActiveDirectoryDTO> getActiveDirectorys() {
        // Returns every AD entry of the caller's organization unpaged, or an empty list when there
        // are none.
        List<ActiveDirectory> activeDirectorys = this.activeDirectoryDBService.queryAll(getOrgId());
        List<ActiveDirectoryDTO> list = new ArrayList<ActiveDirectoryDTO>();
        if (!Utils.isEmpty(activeDirectorys)) {
            for (ActiveDirectory activeDirectory : activeDirectorys) {
                list.add(AssemblerUtils.getActiveDirectoryDTOAssembler().toDto(activeDirectory));
            }
        }
        return list;
    }

}
