/*
 * Builds and sends HTML account emails for the organisation's mail server: password reset links,
 * forgot-password and edit-email codes, and user or OpenID activation links. Both public methods
 * take the same path. They load the mail server by orgId and the user by userId, then choose a
 * template and create a token or code from the email type. Next they store it through
 * createVerificationCode, keyed by recipient and code type, wrap the content in the user template
 * and send it. The deprecated method reads MailServerV and builds links from the configured server
 * IP and ports, while sendHtmlEmailV2 reads MailServer, checks more fields and builds links from
 * the server's web domain.
 */
package com.drarano.dview8.webapi.service.sendEmail.impl;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.core.exception.ServiceException;
import com.drarano.dview8.common.model.basic.MailServer;
import com.drarano.dview8.common.model.basic.MailServerV;
import com.drarano.dview8.common.model.email.EmailInfo;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.common.model.user.VerificationCode;
import com.drarano.dview8.common.utils.MailUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.email.EmailDBService;
import com.drarano.dview8.database.service.setting.TimeSettingDBService;
import com.drarano.dview8.database.service.settings.MailServerDBService;
import com.drarano.dview8.database.service.settings.MailServerVDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;
import com.drarano.dview8.database.service.user.VerificationCodeDBService;
import com.drarano.dview8.webapi.service.sendEmail.SendEmailService;
import com.drarano.dview8.webapi.utils.EmailContentUtils;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;
import com.drarano.dview8.webapi.utils.TokenUtils;
import com.drarano.dview8.webapi.utils.VerificationCodeUtils;

import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class SendEmailServiceImpl implements SendEmailService {
    private static final Logger log = LoggerFactory.getLogger(SendEmailServiceImpl.class);

    /**
     * Mail settings read only by the deprecated sendHtmlEmail.
     */
    @Autowired
    private MailServerVDBService mailServerDBService;

    /**
     * Mail settings of type MailServer, read only by sendHtmlEmailV2.
     */
    @Autowired
    private MailServerDBService mailServerDBServiceV2;

    /**
     * Backing store for createVerificationCode, which reuses the record found for a recipient and
     * code type rather than adding another.
     */
    @Autowired
    private VerificationCodeDBService verificationCodeDBService;

    @Autowired
    private EmailDBService emailDBService;

    /**
     * Supplies the Short_token and Long_token lifetimes, which are added to now.getTime() and so
     * are taken as milliseconds.
     */
    @Autowired
    private TimeSettingDBService timeSettingDBService;

    /**
     * Resolves error message keys in the request locale before they are thrown.
     */
    @Autowired
    private MessageSource messageSource;

    @Autowired
    private SystemInfoConfig systemInfoConfig;

    @Autowired
    private UserInfoDBService userInfoDBService;

    /**
     * Deprecated path that builds links from the server IP and port settings in SystemInfoConfig.
     */
    @Override
    @Deprecated
    public Boolean sendHtmlEmail(String orgId, String userId, String email, Integer type,  Boolean isEmailActivate) {
        // Locale of the current request, used only for the localized error messages.
        Locale locale = LocaleContextHolder.getLocale();
        String toEmail = email;

        String content = "";
        MailServerV mail= null;
        String code = "";

        Date expirationTime = null;

        // An empty orgId leaves mail null, so the call then fails with the not-configured error.
        if (!Utils.isEmpty(orgId)){
            mail = mailServerDBService.queryByOrgId(orgId);
        }
        if (mail == null){
            log.error("Mail service is not configured");
            String message = messageSource.getMessage("common.email.not.configure", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.email.not.configure", null);
        }
        // A missing user aborts the call before any token or code is created or stored.
        User user = userInfoDBService.queryUserInfoById(userId);
        if (user == null){
            log.error("user is null");
            String message = messageSource.getMessage("user.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user.data.not.exist", null);
        }

        // A Reset mail goes out only when isEmailActivate is true, and null counts as not
        // activated. Every other type passes this gate whatever the activation flag is.
        if ((isEmailActivate != null && isEmailActivate) || type != DViewConstant.EmailType.Reset) {
            // 重置密码邮件仅在邮箱已激活时发送
            Date now = new Date();
            EmailInfo emailinfo=new EmailInfo();
            // Reset sends a link to the front-end port that carries a token expiring after the
            // Short_token period.
            if (type == DViewConstant.EmailType.Reset) { //重置密码URL
                Date endTime = new Date(now.getTime() + timeSettingDBService.queryByName("Short_token"));
                //生成token
                String token = TokenUtils.createToken(userId, endTime, 3, orgId);
                // reset password
                emailinfo = emailDBService.queryByName("Reset Password");
                // token 放在URL
                String url = "https://" + systemInfoConfig.getServerIp() + ":" + systemInfoConfig.getFrontPort() + "/user/reset-password?token=" + token;
                content = EmailContentUtils.getUrlContent1(emailinfo.getTips(), url);
                // 保存token
                code = token;
                // From here on, type holds the code type stored with the verification record,
                // replacing the incoming email type.
                type = DViewConstant.CodeType.Reset;
                // The stored expiry is worked out again from the same now and lifetime. It
                // therefore equals the token's endTime unless the setting changes between the two
                // reads.
                expirationTime = new Date(now.getTime() + timeSettingDBService.queryByName("Short_token"));
            } else if (type == DViewConstant.EmailType.Forget) { //发送忘记密码验证码
                // Forget and EditEmail put a generated code in the body instead of a link, and
                // that code is what gets stored.
                emailinfo = emailDBService.queryByName("Retrieve Password");
                // 生成code
                code = VerificationCodeUtils.generateVerificationCode();

                content = EmailContentUtils.getCodeContent1(emailinfo.getTips(), code);
                type = DViewConstant.CodeType.Email;
                expirationTime = new Date(now.getTime() + timeSettingDBService.queryByName("Short_token"));
            } else if (type == DViewConstant.EmailType.EditEmail){ //编辑邮箱
                emailinfo = emailDBService.queryByName("Verify your email");
                // 生成code
                code = VerificationCodeUtils.generateVerificationCode();
                content = EmailContentUtils.getCodeContent1(emailinfo.getTips(), code);
                type = DViewConstant.CodeType.EditEmail;
                expirationTime = new Date(now.getTime() + timeSettingDBService.queryByName("Short_token"));
            } else if (type == DViewConstant.EmailType.ActivateUser) { //激活用户URL
                // Activation uses the longer Long_token lifetime and points at the web API port,
                // not the front-end port.
                Date endTime = new Date(now.getTime() + timeSettingDBService.queryByName("Long_token"));
                //生成token
                String token = TokenUtils.createToken(userId, endTime, 3, orgId);

                // 欢迎信息为 welcome
                emailinfo = emailDBService.queryByName("User Welcome to D-View 8");
                // token 放在URL
                String url = "https://" + systemInfoConfig.getServerIp() + ":" + systemInfoConfig.getWebApiPort() + "/dview8/api/activate?token=" + token;
                // token 放在URL中
                content = EmailContentUtils.getUrlContent1(emailinfo.getTips(), url);
                // 保存token
                code = token;
                type = DViewConstant.CodeType.ActivateUser;
                expirationTime = new Date(now.getTime() + timeSettingDBService.queryByName("Long_token"));
            }else if(type == DViewConstant.EmailType.ActivateOpenID) { //激活OpenID URL
                // Like user activation, but the link targets the front-end OpenID selection page
                // and the content comes from the OpenID builder.
                Date endTime = new Date(now.getTime() + timeSettingDBService.queryByName("Long_token"));
                //生成token
                String token = TokenUtils.createToken(userId, endTime, 3, orgId);

                // 欢迎信息为 welcome
                emailinfo = emailDBService.queryByName("OpenID Welcome to D-View 8");
                // token 放在URL
                String url = "https://" + systemInfoConfig.getServerIp() + ":" + systemInfoConfig.getFrontPort() + "/user/choose-openid?token=" + token;
                // token 放在URL中
                content = EmailContentUtils.getOpenIDUrlContent1(emailinfo.getTips(), url);
                // 保存token
                code = token;
                type= DViewConstant.CodeType.ActivateOpenID;
                expirationTime = new Date(now.getTime() + timeSettingDBService.queryByName("Long_token"));
            }else {
                // An unknown type returns false before anything is stored or sent.
                return false;
            }

            // The record is saved before sending, so a failed send still leaves the new code or
            // token stored. It replaces any earlier one for this address and code type.
            createVerificationCode(toEmail,code,expirationTime,type);
            // 将数据添加到 邮件/消息 模板当中.
            content = EmailContentUtils.getEmailContent1(user.getUserName(), content, emailinfo.getCopywriting());
            // 发送邮件
            return MailUtils.sendHtmlMail(mail.getFromEmail(),mail.getFromEmail(),mail.getPort(),mail.getServerName(),mail.getAuthenticationName(),mail.getPassword(),toEmail,emailinfo.getSubject(),content);
        }else{
            // Reached only for a Reset request whose email is not activated, and raised as a
            // SYSTEM_TIPS error rather than INVALID_VALUE.
            log.error("user email not verified");
            String message = messageSource.getMessage("user.data.not.verification",null,locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,message,"user.data.not.verification",null);
        }

    }

    /**
     * Upserts the record for this recipient and code type. An existing record is overwritten with
     * the new code and expiry, and a missing one is created with a fresh UUID. Either way isUse is
     * reset to false, so after a resend only the latest code is stored and unused.
     */
    private void createVerificationCode(String email,String code,Date expirationTime,Integer type) {
        boolean isCreste = false;
        VerificationCode vc = verificationCodeDBService.queryByReceiveAndType(email,type);
        if (vc == null) {
            isCreste = true;
            vc = new VerificationCode();
            vc.setId(Utils.getUUID());
        }

        vc.setCode(code);
        vc.setExpirationTime(expirationTime);
        vc.setReceive(email);
        vc.setType(type);
        vc.setIsUse(false);

        // isCreste records which branch was taken, so that create runs only for the new record and
        // update for the one that was found.
        if (isCreste) {
            verificationCodeDBService.create(vc);
        } else {
            verificationCodeDBService.update(vc);
        }
    }

    /**
     * Current path: the mail server settings supply both the send parameters and the base of every
     * link.
     */
    @Override
    public Boolean sendHtmlEmailV2(String orgId, String userId,String email, Integer type,  Boolean isEmailActivate) {
        Locale locale = LocaleContextHolder.getLocale();
        String toEmail = email;

        String content = "";
        MailServer mail = null;
        String code = "";
        Date expirationTime = null;

        if (!Utils.isEmpty(orgId)){
            mail = mailServerDBServiceV2.queryByOrgId(orgId);
        }

        // Unlike the deprecated method, this also rejects a server that lacks a server name, from
        // address, from name or port. All of these cases share the send-failed message.
        if (mail == null || Utils.isEmpty(mail.getServerName()) || Utils.isEmpty(mail.getFromEmail())
                 || Utils.isEmpty(mail.getFromName()) || mail.getPort() == null){
            log.error("email send failed , Please check mail server setting");
            String message = messageSource.getMessage("common.email.send.failed", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "common.email.send.failed", null);
        }
        User user = userInfoDBService.queryUserInfoById(userId);
        if (user == null){
            log.error("user is null");
            String message = messageSource.getMessage("user.data.not.exist", null, locale);
            throw new ServiceException(DViewError.ErrorTag.INVALID_VALUE, message, "user.data.not.exist", null);
        }

        // Same activation gate as the deprecated method: Reset needs a true isEmailActivate, and
        // other types always pass.
        if ((isEmailActivate != null && isEmailActivate) || type != DViewConstant.EmailType.Reset) {
            // 重置密码邮件仅在邮箱已激活时发送
            Date now = new Date();
            EmailInfo emailinfo=new EmailInfo();
            if (type == DViewConstant.EmailType.Reset) { //重置密码URL
                Date endTime = new Date(now.getTime() + timeSettingDBService.queryByName("Short_token"));
                //生成token
                String token = TokenUtils.createToken(userId, endTime, 3, orgId);
                // reset password
                emailinfo = emailDBService.queryByName("Reset Password");
                // token 放在URL
                String url = mail.getWebServerDomain() + "/user/reset-password?token=" + token;
                content = EmailContentUtils.getUrlContent1(emailinfo.getTips(), url);
                // 保存token
                code = token;
                type = DViewConstant.CodeType.Reset;
                expirationTime = new Date(now.getTime() + timeSettingDBService.queryByName("Short_token"));
            } else if (type == DViewConstant.EmailType.Forget) { //发送忘记密码验证码
                emailinfo = emailDBService.queryByName("Retrieve Password");
                // 生成code
                code = VerificationCodeUtils.generateVerificationCode();

                content = EmailContentUtils.getCodeContent1(emailinfo.getTips(), code);
                type = DViewConstant.CodeType.Email;
                expirationTime = new Date(now.getTime() + timeSettingDBService.queryByName("Short_token"));
            } else if (type == DViewConstant.EmailType.EditEmail){ //编辑邮箱
                emailinfo = emailDBService.queryByName("Verify your email");
                // 生成code
                code = VerificationCodeUtils.generateVerificationCode();
                content = EmailContentUtils.getCodeContent1(emailinfo.getTips(), code);
                type = DViewConstant.CodeType.EditEmail;
                expirationTime = new Date(now.getTime() + timeSettingDBService.queryByName("Short_token"));
            } else if (type == DViewConstant.EmailType.ActivateUser) { //激活用户URL
                // Activation goes to the API activate path on the same web server domain, with the
                // Long_token lifetime.
                Date endTime = new Date(now.getTime() + timeSettingDBService.queryByName("Long_token"));
                //生成token
                String token = TokenUtils.createToken(userId, endTime, 3, orgId);

                // 欢迎信息为 welcome
                emailinfo = emailDBService.queryByName("User Welcome to D-View 8");
                // token 放在URL
                String url = mail.getWebServerDomain() + "/dview8/api/activate?token=" + token;
                // token 放在URL中
                content = EmailContentUtils.getUrlContent1(emailinfo.getTips(), url);
                // 保存token
                code = token;
                type = DViewConstant.CodeType.ActivateUser;
                expirationTime = new Date(now.getTime() + timeSettingDBService.queryByName("Long_token"));
            }else if(type == DViewConstant.EmailType.ActivateOpenID) { //激活OpenID URL
                Date endTime = new Date(now.getTime() + timeSettingDBService.queryByName("Long_token"));
                //生成token
                String token = TokenUtils.createToken(userId, endTime, 3, orgId);

                // 欢迎信息为 welcome
                emailinfo = emailDBService.queryByName("OpenID Welcome to D-View 8");
                // token 放在URL
                String url = mail.getWebServerDomain() + "/user/choose-openid?token=" + token;
                // token 放在URL中
                content = EmailContentUtils.getOpenIDUrlContent1(emailinfo.getTips(), url);
                // 保存token
                code = token;
                type= DViewConstant.CodeType.ActivateOpenID;
                expirationTime = new Date(now.getTime() + timeSettingDBService.queryByName("Long_token"));
            }else {
                // An unrecognised type returns false, and nothing is stored or sent.
                return false;
            }
            // The order matches the deprecated path: the code or token is stored before sending.
            // SendHtmlMailV2 then also passes the server's encoding, security type and
            // authentication settings.
            createVerificationCode(toEmail,code,expirationTime,type);
            // 将数据添加到 邮件/消息 模板当中.
            content = EmailContentUtils.getEmailContent1(user.getUserName(), content, emailinfo.getCopywriting());
            // 发送邮件
            return MailUtils.sendHtmlMailV2(mail.getFromName(),mail.getFromEmail(),mail.getPort(),mail.getServerName(),mail.getUserName(),mail.getPassword(),toEmail,emailinfo.getSubject(),content, mail.getEncodingType(), mail.getSecurityType(), mail.getAuthentication());
        }else{
            // Thrown only when a Reset is requested for an email that is not activated.
            log.error("user email not verified");
            String message = messageSource.getMessage("user.data.not.verification",null,locale);
            throw new ServiceException(DViewError.ErrorTag.SYSTEM_TIPS,message,"user.data.not.verification",null);
        }

    }

}
