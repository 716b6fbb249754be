/*
 * Declares organization-level settings operations, grouped by area: the organization itself, a
 * deprecated mail-server set, SMS servers, syslog and SNMP trap forwarding, REST API keys, and the
 * organization's time zone. Most calls wrap their value in Result. The key serial, key page, key
 * status change, key removal and time-zone calls instead return plain values. Several add, update
 * and test methods declare throws Exception, so callers must handle checked exceptions there.
 */
package com.drarano.dview8.webapi.service.system;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.dto.basic.MailServerVDTO;
import com.drarano.dview8.common.dto.basic.RestApiKeyDTO;
import com.drarano.dview8.common.dto.basic.SmsServerDTO;
import com.drarano.dview8.common.model.basic.ForwardSyslog;
import com.drarano.dview8.common.model.basic.ForwardSyslogs;
import com.drarano.dview8.common.model.basic.ForwardTrap;
import com.drarano.dview8.common.model.basic.ForwardTraps;
import com.drarano.dview8.common.model.basic.MailServerV;
import com.drarano.dview8.common.model.basic.Organization;
import com.drarano.dview8.common.model.basic.RestApiKey;
import com.drarano.dview8.common.model.basic.SmsServer;
import com.drarano.dview8.webapi.dto.input.basic.RestApiKeyPageInDto;
import com.drarano.dview8.webapi.dto.input.common.PagesInDto;
import com.drarano.dview8.webapi.dto.output.common.PageOutDto;

import java.util.List;
import java.util.Map;

/**
 * For each area, a single-id removal usually sits beside a batch removal that takes a list of ids.
 */
public interface BasicSettingsService {

    /**
     * 更新当前组织
     * @param organization Organization
     * @return Result<Organization>
     */
    Result<Organization> updateOrganization(Organization organization) throws Exception;

    /**
     * 删除组织
     *
     * @param id String
     * @return Result<Void>
     */
    Result<Void> removeOrganization(String id);

    /**
     * 显示组织
     * @param id String
     * @return Result<Organization>
     */
    Result<Organization> showOrganization(String id);

    /**
     * Overload without an id, so the implementation itself must choose which organization to
     * return.
     */
    Result<Organization> showOrganization();

    /**
     * 获取组织列表
     * @return Result<List<Organization>>
     */
    Result<List<Organization>> listOrganizations();

    /**
     * Batch counterpart of removeOrganization.
     */
    Result<Void> removeOrganizations(List<String> idList);

    /**
     * Returns counts keyed by string. Unlike the organization calls around it, the result is not
     * wrapped in Result.
     */
    Map<String,Integer> listOrgHierarchyCount();

    //-----------------------------------   MailServer   邮件服务----------------------------------------------

    @Deprecated
    Result<MailServerV> addMailServer(MailServerV mailServer) throws Exception;

    /**
     * Deprecated like the rest of this group; MailServerService declares the same operations on
     * MailServer without the Result wrapper.
     */
    @Deprecated
    Result<MailServerV> updateMailServer(MailServerV mailServer) throws Exception;

    @Deprecated
    Result<Void> removeMailServer(String id);

    @Deprecated
    Result<MailServerVDTO> showMailServer(String id);

    @Deprecated
    Result<List<MailServerV>> listMailServers();

    @Deprecated
    MailServerV getMailServer();

    /**
     * Tests a stored server by id, whereas testSmsServer takes a whole SmsServer value.
     */
    @Deprecated
    Result<Void> testMailServer(String id) throws Exception;

    @Deprecated
    Result<Void> removeMailServers(List<String> idList);

    //-----------------------------------   SmsServer   短信服务----------------------------------------------

    Result<SmsServer> addSmsServer(SmsServer smsServer);

    /**
     * Takes and returns a single SmsServer, while the batch form exists only for removal.
     */
    Result<SmsServer> updateSmsServer(SmsServer smsServer);

    Result<Void> removeSmsServer(String id);

    Result<SmsServerDTO> showSmsServer(String id);

    Result<List<SmsServer>> listSmsServers();

    /**
     * Takes the full server object rather than a stored id.
     */
    Result<Void> testSmsServer(SmsServer smsServer);

    Result<Void> removeSmsServers(List<String> idList);

    //-----------------------------------   ForwardSyslog   转发Syslog----------------------------------------------

    /**
     * 添加转发Syslog
     * @param forwardSyslogs List<ForwardSyslog>
     * @return Result<ForwardSyslogs>
     */
    Result<ForwardSyslogs> addForwardSyslogs(List<ForwardSyslog> forwardSyslogs) throws Exception;

    /**
     * Update takes and returns one ForwardSyslog, while add takes a list and returns the
     * ForwardSyslogs wrapper.
     */
    Result<ForwardSyslog> updateForwardSyslogs(ForwardSyslog forwardSyslog) throws Exception;

    Result<Void> removeForwardSyslog(String id);

    Result<ForwardSyslog> showForwardSyslogs(String id);

    /**
     * 查询所有转发Syslog
     * @return Result<List<ForwardSyslog>>
     */
    Result<List<ForwardSyslog>> listForwardSyslogs();

    /**
     * Batch counterpart of removeForwardSyslog.
     */
    Result<Void> removeForwardSyslogs(List<String> idList);


    //-----------------------------------   ForwardTrap   转发Trap----------------------------------------------


    Result<ForwardTraps> addForwardTraps(List<ForwardTrap> forwardTraps) throws Exception;

    /**
     * Mirrors the syslog pair: add takes a list and returns ForwardTraps, while update takes one
     * ForwardTrap.
     */
    Result<ForwardTrap> updateForwardTraps(ForwardTrap forwardTraps) throws Exception;

    /**
     * Unlike removeForwardSyslog, single-trap removal declares throws Exception.
     */
    Result<Void> removeForwardTrap(String id) throws Exception;

    Result<ForwardTrap> showForwardTraps(String id);

    Result<List<ForwardTrap>> listForwardTraps();

    /**
     * Batch counterpart of removeForwardTrap; unlike the single form, it declares no checked
     * exception.
     */
    Result<Void> removeForwardTraps(List<String> idList);


    //-----------------------------------   RestApiKey   授权许可----------------------------------------------


    /**
     * 添加授权许可
     * @param restApiKey RestApiKey
     * @return Result<RestApiKey>
     */
    Result<RestApiKey> addRestApiKey(RestApiKey restApiKey);

    /**
     * 获得restApiKey序列号
     * @return  String
     */
    String getRestApiKey();

    /**
     * 分页显示多个授权许可
     * @param pagesInDto PagesInDto<RestApiKeyPageInDto>
     * @return PageOutDto<RestApiKeyDTO>
     */
    PageOutDto<RestApiKeyDTO> showRestApiKey(PagesInDto<RestApiKeyPageInDto> pagesInDto);

    /**
     * 启动或停用 API Key
     * @param id String
     * @param status Integer
     * @return Boolean
     */
    Boolean modifyRestApiKeyStatus(String id, Integer status);

    /**
     * 删除授权许可
     * @param id String
     * @return Boolean
     */
    Boolean removeRestApiKey(String id);

    /**
     * 查看组织时区
     * @return Organization
     */
    Organization showOrganizationTimeZone();
}
