/*
 * Maintains an organization's Radius authentication setup: a Radius record holding one or two
 * server entries, one marked primary. Saving validates the entries, then either creates the org's
 * record or updates one it already owns. One removal path deletes by id and the other deletes all
 * of the org's records; both refuse while Radius-type users exist, the by-id path only when it
 * removes the last record. Every lookup goes through queryAll for the caller's organization, and
 * isOwnRadius checks an id against that list. Write methods first run the visitor access check,
 * and failures throw ServiceException with localized text.
 */
package com.drarano.dview8.webapi.service.user.impl;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.user.RadiusDTO;
import com.drarano.dview8.common.enums.RadiusTypeEnum;
import com.drarano.dview8.common.model.user.BaseRadius;
import com.drarano.dview8.common.model.user.Radius;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.user.RadiusDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;
import com.drarano.dview8.webapi.service.system.impl.AbstractAuthorityService;
import com.drarano.dview8.webapi.service.user.RadiusService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/***
 * @Description : Radius认证服务
 */
@Service
public class RadiusServiceImpl extends AbstractAuthorityService implements RadiusService {

    private static final Logger log = LoggerFactory.getLogger(RadiusServiceImpl.class);

    /**
     * Holds Radius records; every lookup in this class goes through queryAll for the caller's
     * organization.
     */
    @Autowired
    private RadiusDBService radiusDBService;

    /**
     * Used to find users of the Radius user type in the organization before a configuration can be
     * removed.
     */
    @Autowired
    private UserInfoDBService userInfoDBService;

    /**
     * Supplies the access mode that checkVisitorCanAccess weighs against the current user id at
     * the start of each write method.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;

    /**
     * Resolves the localized text placed in each ServiceException next to its message key.
     */
    @Autowired
    private MessageSource messageSource;

    @Override
    public List<RadiusDTO> getRadiusList() {
        // Converts each of the organization's Radius records; an empty result gives an empty list.
        List<Radius> radiusList = this.radiusDBService.queryAll(getOrgId());
        List<RadiusDTO> outList = new ArrayList<RadiusDTO>();
        if (!Utils.isEmpty(radiusList)) {
            for (Radius radius : radiusList) {
                outList.add(AssemblerUtils.getRadiusDTOAssembler().toDto(radius));
            }
        }
        return outList;
    }

    @Override
    public void removeRadius(String id) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        String orgId = getOrgId();
        List<Radius> radiusList = this.radiusDBService.queryAll(orgId);
        // The id must match a record in the caller's organization; a null id or an org without
        // records fails the same way as a foreign id.
        if (!isOwnRadius(radiusList, id)) {
            log.error("Radius config not found in org, -{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        // Users of type Radius block removal only when this is the organization's last record;
        // with two or more records the delete goes ahead without the user check.
        if (!Utils.isEmpty(radiusList) && radiusList.size() == 1) {
            User user = this.userInfoDBService.queryUserByUserName(orgId, DViewConstant.UserType.Radius, null);
            if (user != null) {
                log.error("Please delete the third party user first, -{}", Utils.getLineInfo());
                message = messageSource.getMessage("radius.third.delete", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "radius.third.delete", null);

            }
        }
        this.radiusDBService.removeRadiusById(id);
    }

    /**
     * Shared field check for one server entry: port, server, secret and protocol are checked in
     * that order and the first missing one throws. Every field failure uses
     * common.param.check.failed; only a null entry uses common.param.empty.
     */
    private void checkRadius(BaseRadius input) {
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        if (input == null) {
            log.error("The parameter is empty, -{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        if (input.getPort() == null) { // 端口
            log.error("Radius port is empty , -{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        if (Utils.isEmpty(input.getServer())) {
            log.error("TRadius server is empty , -{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        if (Utils.isEmpty(input.getSecret())) {
            log.error("Radius secret is empty , -{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
        if (Utils.isEmpty(input.getProtocol())) {
            log.error("Radius protocol is empty , -{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
        }
    }

    @Override
    public void removeRadius() {
        // Deletes every Radius record of the organization at once, with no id needed, and only
        // after confirming no Radius-type user remains.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        String orgId = getOrgId();
        User user = this.userInfoDBService.queryUserByUserName(orgId, DViewConstant.UserType.Radius, null);
        if (user != null) {
            log.error("Please delete the third party user first, -{}", Utils.getLineInfo());
            message = messageSource.getMessage("radius.third.delete", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "radius.third.delete", null);
        }
        this.radiusDBService.removeRadiusByOrgId(orgId);
    }

    @Override
    public synchronized RadiusDTO savaRadius(RadiusDTO input) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());

        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        String orgId = getOrgId();
        if (input == null) {
            log.error("The parameter is empty, -{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        // The request carries a list of server entries; it must hold one or two of them.
        List<BaseRadius> radiusList = input.getRadius();
        if (Utils.isEmpty(radiusList)) {
            log.error("The parameter is empty, -{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.empty", null);
        }
        // More than two entries are rejected; with exactly two, their server addresses must
        // differ.
        if (radiusList.size() >= 2) {
            if (radiusList.size() > 2) {
                log.error("The number of configurations exceeded the limit, -{}", Utils.getLineInfo());
                message = messageSource.getMessage("radius.size.than", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "radius.size.than", null);
            }

            List<String> serverList = new ArrayList<String>();
            for (BaseRadius base : radiusList) {
                serverList.add(base.getServer());
            }
            if (serverList.stream().distinct().count() < radiusList.size()) {
                log.error("data repeats, -{}", Utils.getLineInfo());
                message = messageSource.getMessage("common.data.repeat", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.data.repeat", null);
            }
        }
        for (BaseRadius base : radiusList) {
            // An entry whose type equals the primary value, ignoring case, is always checked in
            // full; any other type, including null, is treated as optional.
            if (RadiusTypeEnum.primary.getValue().equalsIgnoreCase(base.getType())) {
                checkRadius(base);
            } else {
                // An optional entry left completely blank is skipped; once any of its four fields
                // is set, all four become required, e.g. an entry with only a port set fails on
                // the missing server.
                if (base.getPort() == null && Utils.isEmpty(base.getServer()) && Utils.isEmpty(base.getSecret())
                        && Utils.isEmpty(base.getProtocol())) {
                    continue;
                }
                checkRadius(base);
            }

        }
        Radius radius = AssemblerUtils.getRadiusDTOAssembler().toModel(input);
        // No id means create, which is allowed only while the org holds no Radius record, so this
        // path never gives an organization a second record.
        if (Utils.isEmpty(input.getId())) { // 新增
            List<Radius> radiusArray = this.radiusDBService.queryAll(orgId);
            if (!Utils.isEmpty(radiusArray)) {
                log.error("Radius server info already exists , -{}", Utils.getLineInfo());
                message = messageSource.getMessage("radius.server.exists", null, locale);
                throw new ServiceException(DViewError.ErrorTag.DATA_EXISTS, message, "radius.server.exists", null);
            }
            // Id and org are assigned here rather than taken from the request.
            radius.setId(Utils.getUUID());
            radius.setOrgId(orgId);
            this.radiusDBService.createRadius(radius);
        } else {
            // For an update the id must be one of the organization's own records; the org id is
            // then forced to the caller's.
            if (!isOwnRadius(this.radiusDBService.queryAll(orgId), radius.getId())) {
                log.error("Radius config not found in org, -{}", Utils.getLineInfo());
                message = messageSource.getMessage("common.param.check.failed", null, locale);
                throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.param.check.failed", null);
            }
            radius.setOrgId(orgId);
            this.radiusDBService.updateRadius(radius);
        }
        // The DTO is built from the model, so a newly created record's id is returned to the
        // caller.
        return AssemblerUtils.getRadiusDTOAssembler().toDto(radius);
    }

    /**
     * Linear search of the given records for the id; a null id or an empty list never counts as
     * owned.
     */
    private boolean isOwnRadius(List<Radius> radiusList, String id) {
        if (id == null || Utils.isEmpty(radiusList)) {
            return false;
        }
        for (Radius radius : radiusList) {
            if (id.equals(radius.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public RadiusDTO getRadius() {
        // Only the first record from queryAll is returned; with none, an empty RadiusDTO comes
        // back instead of null, so callers need no null check.
        List<Radius> radiusList = this.radiusDBService.queryAll(getOrgId());
        RadiusDTO out = new RadiusDTO();
        if (!Utils.isEmpty(radiusList)) {
            Iterator<Radius> iterator = radiusList.iterator();
            if (iterator.hasNext()) {
                Radius radius = iterator.next();
                out = AssemblerUtils.getRadiusDTOAssembler().toDto(radius);
            }
        }
        return out;
    }

}
