/*
 * Stores and serves the mail server settings for the web API, and can send a test message through
 * them. Writes, deletes and the test first pass Utils.checkVisitorCanAccess with the current user
 * and the configured access mode; the read methods skip it. Add and update run checkInputParam,
 * which throws a ServiceException on the first failed rule, with text resolved from MessageSource
 * for the request locale and the message key attached. Records are bound to the caller's
 * organization through getOrgId from AbstractAuthorityService. testMailServer uses that
 * organization's stored server to send a fixed message through MailUtils.
 */
package com.drarano.dview8.webapi.service.system.impl;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.dto.basic.MailServerDTO;
import com.drarano.dview8.common.model.basic.MailServer;
import com.drarano.dview8.common.utils.AssemblerUtils;
import com.drarano.dview8.common.utils.MailUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.settings.MailServerDBService;
import com.drarano.dview8.webapi.service.system.MailServerService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.WebApiUtils;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class MailServerServiceImpl extends AbstractAuthorityService implements MailServerService {
    
    private static final Logger log = LoggerFactory.getLogger(MailServerServiceImpl.class);
    
    /**
     * Supplies the access mode that checkVisitorCanAccess compares against the current user.
     */
    @Autowired
    private SystemInfoConfig systemInfoConfig;
    
    @Autowired
    private MailServerDBService mailServerDBService;
    
    /**
     * Turns error keys such as common.param.empty into text for the locale held by
     * LocaleContextHolder.
     */
    @Autowired
    private MessageSource messageSource;

    /**
     * Works as create-or-update: after validation, a caller-supplied id is looked up, and a match
     * is updated instead of inserted. Both timestamps are set to now, and orgId is always
     * overwritten with the caller's organization.
     */
    @Override
    public MailServer addMailServer(MailServer input) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        Result<Void> checkInputParam = checkInputParam(input);
        if(!checkInputParam.isSuccess()) {
            log.error("Check input param failed!--{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,  message, "common.param.check.failed", null);
        }
        
        // Keeping a client-sent id is what lets this method reach the update branch below.
        if(input.getMailServerId() == null) {//UUID有可能会主动传下来
            input.setMailServerId(UUID.randomUUID().toString());
        }
        input.setCreateTime(new Date());
        input.setUpdateTime(new Date());
        input.setOrgId(getOrgId());
        
        // Example: id null, so a random UUID is assigned, the lookup finds nothing, and
        // createMailServer runs. With a known id, updateMailServer runs instead.
        MailServer mailServer = mailServerDBService.queryMailServerById(input.getMailServerId());
        if(mailServer == null) {//新增
            mailServerDBService.createMailServer(input);
        }else {//更新
            mailServerDBService.updateMailServer(input);
        }
        return input;
    }

    /**
     * Unlike addMailServer, this requires the record to already exist. It keeps the stored
     * createTime and orgId, so whatever the input carries for them is ignored.
     */
    @Override
    public MailServer updateMailServer(MailServer input) throws Exception {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        Result<Void> checkInputParam = checkInputParam(input);
        if(!checkInputParam.isSuccess()) {
            log.error("Check input param failed!--{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.param.check.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS, message, "common.param.check.failed", null);
        }
        
        //如果mailServerId为空，返回提示“ID不能为空”
        if(Utils.isEmpty(input.getMailServerId())) {
            message = messageSource.getMessage("common.id.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING,  message, "common.id.empty", null);
        }
        MailServer mailServer = mailServerDBService.queryMailServerById(input.getMailServerId());
        if(mailServer == null) {//不存在此邮件服务器ID
            log.error("MailServer not exists in db!--{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING,  message, "common.data.not.exist", null);
        }
        // Only updateTime is new; the two lines after it copy values from the stored row before
        // the write.
        input.setUpdateTime(new Date());
        input.setCreateTime(mailServer.getCreateTime());
        input.setOrgId(mailServer.getOrgId());
        
        mailServerDBService.updateMailServer(input);
        return input;
    }

    /**
     * Deletes by id with no existence lookup in this method; the Void result is always null.
     */
    @Override
    public Void removeMailServer(String id) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        
        mailServerDBService.deleteMailServerById(id);
        return null;
    }

    /**
     * Returns an empty DTO rather than null when no record has this id, so callers can read it
     * without a null check.
     */
    @Override
    public MailServerDTO showMailServer(String id) {
        MailServerDTO mailServerDTO = new MailServerDTO();
        MailServer mailServer = mailServerDBService.queryMailServerById(id);
        if(mailServer != null) {
            mailServerDTO = AssemblerUtils.mailServerV2.toDto(mailServer);
        }
        return mailServerDTO;
    }

    /**
     * Returns every record from queryAll; when Utils.isEmpty reports the result empty, a new empty
     * list is returned instead.
     */
    @Override
    public List<MailServer> listMailServers() {
        List<MailServer> mailServers = mailServerDBService.queryAll();
        if(Utils.isEmpty(mailServers)) {
            mailServers = Lists.newArrayList();
        }
        return mailServers;
    }

	/**
	 * No access check here; it returns whatever queryByOrgId yields for the caller's organization.
	 */
	@Override
	public MailServer getMailServer() {
		String orgId = getOrgId();
		return mailServerDBService.queryByOrgId(orgId);
	}

	/**
	 * Checks run in order: access, address format via WebApiUtils.checkMailServer, and the
	 * organization's stored server, then the send. Any exception from sending is logged with
	 * Utils.getErrorMsg and replaced by a ServiceException keyed common.email.send.failed, so the
	 * cause appears only in the log.
	 */
	@Override
	public Void testMailServer(String address) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
        
        Boolean checkMail = WebApiUtils.checkMailServer(address);
        if(!checkMail) {
        	message = messageSource.getMessage("user.email.invalid", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,  message,  "user.email.invalid", null);
        }
        
        // Tests the stored configuration for the caller's organization, not one passed in by the
        // client, so settings must be saved first.
        MailServer mailServer = mailServerDBService.queryByOrgId(getOrgId());
        if(mailServer == null) {
        	message = messageSource.getMessage("common.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING,  message, "common.data.not.exist", null);
        }
        
        try {
            sendEmail(mailServer, address);
        } catch (Exception e) {
        	log.info("send email failed : {}", Utils.getErrorMsg(e));
            message = messageSource.getMessage("common.email.send.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.DATA_MISSING,  message, "common.email.send.failed", null);
        }
        
		return null;
	}

    /**
     * Batch form of removeMailServer; the whole id list goes to the database service in one call.
     */
    @Override
    public Void removeMailServers(List<String> mailServerIds) {
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        
        mailServerDBService.deleteMailServers(mailServerIds);
        return null;
    }
    
    /**
     * Rules are checked in this order: input present; webServerDomain, fromEmail and fromName
     * non-empty; credentials when authentication is SMTP; serverName non-empty; port present; port
     * in range. Only the first failure is reported, and a success Result comes back only when all
     * pass.
     */
    private Result<Void> checkInputParam(MailServer input){
        Locale locale = LocaleContextHolder.getLocale();
        String message = "";
    	if(input == null) {
            log.error("Mail server is null, -{}", Utils.getLineInfo());
            message = messageSource.getMessage("common.param.empty", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,  message, "common.param.empty", null);
    	}
    	if(Utils.isEmpty(input.getWebServerDomain())
    			|| Utils.isEmpty(input.getFromEmail()) 
    			|| Utils.isEmpty(input.getFromName())){//都是必填
    		message = messageSource.getMessage("common.param.empty", null, locale);
    		throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,  message, "common.param.empty", null);
    	}
    	// The match ignores case, so "smtp" also demands userName and password. Any other value,
    	// or none, lets empty credentials pass.
    	if(!Utils.isEmpty(input.getAuthentication()) && 
        		("SMTP".equalsIgnoreCase(input.getAuthentication()))) {//需要校验是否需填userName和password
        	if(Utils.isEmpty(input.getUserName()) 
        			|| Utils.isEmpty(input.getPassword())) {
        		message = messageSource.getMessage("common.param.empty", null, locale);
        		throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,  message, "common.param.empty", null);
        	}
        }
    	if(Utils.isEmpty(input.getServerName())) {
    		log.error("Mail server name is null, -{}", Utils.getLineInfo());
    		message = messageSource.getMessage("common.name.empty", null, locale);
    		throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,  message, "common.name.empty", null);
    	}
    	if(input.getPort() == null) {//端口号null
    		log.error("mail server port is null, -{}", Utils.getLineInfo());
    		message = messageSource.getMessage("common.port.empty", null, locale);
    		throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,  message, "common.port.empty", null);
    	}
    	// Example: port 0 is rejected with common.port.invalid, while 25 or 587 passes.
    	if(input.getPort() > 65536 || input.getPort() < 1) {//端口号范围1~65536
    		log.error("mail server port is invalid, -{}", Utils.getLineInfo());
    		message = messageSource.getMessage("common.port.invalid", null, locale);
    		throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE,  message, "common.port.invalid", null);
    	}
    	return Utils.success(null);
    }
    /**
     * @Title: sendEmail 
     * @Description: 测试邮件发送
     * @param mailServer
     * @param to
     */
    private void sendEmail(MailServer mailServer, String to) throws Exception {
        // Repeats the access check already done by testMailServer before sending.
        Utils.checkVisitorCanAccess(getUserId(), systemInfoConfig.getAccessMode());
        
        // Subject and body are fixed English text and are not resolved through MessageSource like
        // the error messages.
        String subject = "Welcome to D-View 8 System!";//主题
        String content = "This is a mail server test! You have saved a mail server successfully!";//内容
        MailUtils.sendEmail(mailServer, to, subject, content);//发送邮件
    }
}
